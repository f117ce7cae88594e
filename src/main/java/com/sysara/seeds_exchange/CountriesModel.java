/*
 * Holds a list of countries parsed from a JSON array, each with an id and a name picked by
 * language code. The parsing constructor reads name_si, name_it or name_de for "sl", "it" or "de"
 * and the plain name field for any other code. An element missing its id or chosen name field
 * throws JSONException, which is printed; that element is skipped and parsing goes on with the
 * next.
 */
package com.sysara.seeds_exchange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesModel implements Serializable {

    public CountriesModel(){}

    public CountriesModel(JSONArray arrayCountries, String language) {
        for (int i = 0; i < arrayCountries.length(); i++) {
            try {
                JSONObject arrayJsonObject = arrayCountries.getJSONObject(i);
                CountryModel countryModel = new CountryModel();
                countryModel.setId(arrayJsonObject.getInt("id"));

                if (language.equals("sl")) {
                    countryModel.setName(arrayJsonObject.getString("name_si"));
                } else if (language.equals("it")) {
                    countryModel.setName(arrayJsonObject.getString("name_it"));
                } else if (language.equals("de")) {
                    countryModel.setName(arrayJsonObject.getString("name_de"));
                } else {
                    countryModel.setName(arrayJsonObject.getString("name"));
                }

                addCountry(countryModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getCountries returns this list itself, so callers share it and see later additions.
     */
    protected List<CountryModel> countries = new ArrayList<>();

    public void addCountry(CountryModel countryModel) {
        countries.add(countryModel);
    }

    public List<CountryModel> getCountries() {
        return countries;
    }
}
