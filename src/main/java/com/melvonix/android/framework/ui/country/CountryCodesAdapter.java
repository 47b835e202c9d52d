/*
 * Backs a RecyclerView of countries, each row showing a name and a plus-prefixed calling code. One
 * list is kept, sorted by Country's natural order on construction and on every updateDataSet call.
 * Each view holder sends taps to the listener the adapter held when that holder was built, passing
 * the Country last bound to its row.
 */
package com.melvonix.android.framework.ui.country;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.AafCellCountryCodeBinding;
import com.melvonix.android.framework.model.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCodesAdapter extends RecyclerView.Adapter<CountryCodesAdapter.CountryViewHolder> {

    private List<Country> mCountries = new ArrayList<>();

    private CountryViewHolder.OnCountryListener mOnCountryListener;

    public CountryCodesAdapter(List<Country> countries) {
        // Sorting happens in place, so the caller's list object is reordered too; Country must be
        // Comparable for this to compile.
        mCountries = countries;
        Collections.sort(mCountries);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.aaf__cell_country_code, parent,
                false);
        // The listener is captured here, so setOnCountryListener must run before holders are
        // built; earlier holders keep the old, possibly null, listener.
        return new CountryViewHolder(itemView, mOnCountryListener);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        holder.setCountry(mCountries.get(position));
    }

    @Override
    public int getItemCount() {
        return mCountries.size();
    }

    public void setOnCountryListener(CountryViewHolder.OnCountryListener onCountryListener) {
        mOnCountryListener = onCountryListener;
    }

    public void updateDataSet(List<Country> countries){
        // The list object is kept and refilled, so the list handed to the constructor is emptied
        // and refilled as well.
        mCountries.clear();
        mCountries.addAll(countries);
        Collections.sort(mCountries);
        notifyDataSetChanged();
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {

        private AafCellCountryCodeBinding mViewBinding;

        private Country mCountry;

        public CountryViewHolder(View itemView, final OnCountryListener onCountryListener) {
            super(itemView);
            mViewBinding = DataBindingUtil.bind(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mCountry is read at click time, so a recycled row reports the country bound
                    // to it most recently.
                    if (onCountryListener != null) onCountryListener.onCountryClick(mCountry);
                }
            });
        }

        public void setCountry(Country country) {
            mCountry = country;
            mViewBinding.nameTextView.setText(country.getName());
            // A calling code of 44 is shown as "+44".
            mViewBinding.codeTextView.setText(String.format("+%s", country.getCallingCode()));
        }

        public interface OnCountryListener {
            void onCountryClick(Country country);
        }
    }
}
