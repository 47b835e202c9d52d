package com.melvonix.android.framework.ui.country;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.MenuItem;

import com.melvonix.android.framework.BaseActivity;
import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.AafActivityCountryCodesBinding;

/**
 * The container for {@link CountryCodesFragment}.
 *
 * @see CountryCodesFragment
 */
public class CountryCodesActivity extends BaseActivity {

    /**
     * Request code for picking a country
     */
    public static final int REQUEST_COUNTRY_CODE = 100;

    /**
     * Intent extra key of the selected country
     */
    public static final String SELECTED_COUNTRY_CODE = "SELECTED_COUNTRY_CODE";

    private AafActivityCountryCodesBinding mViewBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewBinding = DataBindingUtil.setContentView(this, R.layout.aaf__activity_country_codes);
        setSupportActionBar(mViewBinding.toolbar);
        // getSupportActionBar() returns the toolbar set on the line above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.apt__select_country_code));

        // The fragment is placed into the binding's container view. After re-creation the
        // fragment manager has restored it there already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(mViewBinding.container.getId(),
                    CountryCodesFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation reports RESULT_OK with no data intent. Callers must allow the
            // SELECTED_COUNTRY_CODE extra to be missing.
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
