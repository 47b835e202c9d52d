/*
 * Loads the country list from a raw JSON resource and searches it by calling code or by name.
 * Nothing is cached, so each lookup re-reads and re-parses the whole resource.
 */
package com.melvonix.android.framework.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.model.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryUtils {

    public static List<Country> getCountries(Context context) {
        List<Country> countries = new ArrayList<>();

        InputStream inputStream = context.getResources().openRawResource(R.raw.countries);
        try {
            // The buffer is sized by available() and filled by a single read, then decoded with
            // the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);

            String countriesJSONString = new String(buffer);

            JSONArray countryJSONArray = new JSONArray(countriesJSONString);
            for (int i = 0; i < countryJSONArray.length(); i++) {
                Country country = new Country((JSONObject) countryJSONArray.opt(i));
                // Entries whose calling code is the literal text "[]" are left out, so neither
                // lookup ever returns them.
                if (!country.getCallingCode().equals("[]")) {
                    countries.add(country);
                }
            }
        } catch (IOException | JSONException e) {
            // On a read or parse error, the list holds only the entries added before the failure,
            // possibly none.
            e.printStackTrace();
        }

        return countries;
    }

    public static Country getCountryByPhoneCode(@NonNull Context context, @NonNull String phoneCode) {
        List<Country> countries = getCountries(context);

        Country matchedCountry = null;

        //  remove +
        if (phoneCode.contains("+")) {
            // Every plus sign is removed, so "+44" and "44" match the same entry.
            phoneCode = phoneCode.replaceAll("\\+", "");
        }

        // The first match in resource order wins. Null means no country matched.
        for (Country country : countries) {
            if (!TextUtils.isEmpty(country.getCallingCode()) && country.getCallingCode().equals(phoneCode)) {
                matchedCountry = country;
                break;
            }
        }

        return matchedCountry;
    }

    public static List<Country> getCountriesByName(Context context, String nameQuery) {
        List<Country> countries = getCountries(context);

        List<Country> filteredCountries = new ArrayList<>();
        for (Country country : countries) {
            // Matches case-insensitively on substrings. An empty query returns every country that
            // has a name, and nameQuery must not be null.
            if (!TextUtils.isEmpty(country.getName()) && country.getName().toLowerCase().contains(nameQuery.toLowerCase())) {
                filteredCountries.add(country);
            }
        }

        return filteredCountries;
    }
}
