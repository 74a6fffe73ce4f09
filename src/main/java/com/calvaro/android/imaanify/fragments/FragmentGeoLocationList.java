/*
 * Lists either countries or the cities of one country from the local database, lets the user pick
 * one and posts the choice on the default EventBus. Submitted search text is posted as a separate
 * event instead of filtering the list. Arguments read in onCreate choose the list type and
 * country. The DataHelper made in onAttach, which runs first, is opened in onCreate and closed in
 * onDestroy. List positions match indexes in locations, which onListItemClick relies on.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.db.DataHelper;
import com.calvaro.android.imaanify.events.EventGeoLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FragmentGeoLocationList extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private Activity activity;
    private View rootView;

    /**
     * 1 selects the city list of one country; any other value selects the country list.
     */
    private int type;
    private String countryCode;
    private String countryName;
    private int position;

    private DataHelper dataHelper;

    SearchView searchView;
    /**
     * Last submitted query, null when none; it is reset to null after each posted search.
     */
    String query;

    ArrayList<GeoLocation> locations;


    public FragmentGeoLocationList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments returns null when none were set, so the NullPointerException path shows a
        // toast and leaves type at 0, which selects countries, with both country fields null.
        try {
            type = getArguments().getInt("com.calvaro.android.imaanify.GEOLOCATION_TYPE");
            countryCode = getArguments().getString("com.calvaro.android.imaanify.GEOLOCATION_COUNTRYCODE");
            countryName = getArguments().getString("com.calvaro.android.imaanify.GEOLOCATION_COUNTRYNAME");

        } catch (NullPointerException e) {
            Toast.makeText(activity, "Arguments not found in the input", Toast.LENGTH_SHORT).show();
        }

        // dataHelper was created in onAttach, which the framework calls before onCreate.
        if (!dataHelper.isDatabaseOpen()) {
            dataHelper.openDatabase();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        dataHelper = new DataHelper(this.activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_geolocationlist, container, false);
        ButterKnife.inject(this, rootView);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconifiedByDefault(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is built when there is no saved state, and again in a recreated fragment.
        if (savedInstanceState == null || locations == null) {
            try {
                ArrayList<String> list = new ArrayList<>();
                String item;

                if (type == 1) {
                    // get cities by country-code and country-name
                    locations = dataHelper.getCitiesByCountry(countryCode, countryName);
                } else {
                    // get countries
                    locations = dataHelper.getCountries();
                }

                int size = locations.size();
                for (int i=0; i<size; i++) {

                    String name = locations.get(i).getName();
                    String regioncode = locations.get(i).getRegioncode();

                    // A region code is appended only when it is made of letters alone: name "A"
                    // with region "XY" gives "A, XY", with region "05" just "A".
                    if (regioncode != null && !regioncode.isEmpty() && regioncode.matches("[a-zA-Z]+")) {
                        item = name + ", " + regioncode;
                    } else {
                        item = name;
                    }
                    // Exactly one entry per location, in the same order, so a list position is
                    // also an index into locations.
                    list.add(item);
                }
                setListAdapter(new ArrayAdapter<>(activity,
                                R.layout.list_item_geolocation, list));
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Single choice mode with the first entry checked as the initial selection.
                getListView().setItemChecked(0, true);
            } catch (NullPointerException e) {
                // A null anywhere in the build, such as a null result from dataHelper, ends it
                // here with a toast.
                Toast.makeText(activity, "List not found in the input", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {

        // retrieve selected position
        String timezone = null;

        position = pos;
        GeoLocation geoLocation = locations.get(position);

        // Cities need a timezone looked up first; countries are posted as they are.
        if (type == 1) {
            // the location has no timezone-ID yet, look it up by country-code and region-code
            String sql = "SELECT " + dataHelper.timezoneColumns[2] + " FROM " + dataHelper.tableNames[2]
                    + " WHERE " + dataHelper.timezoneColumns[0] + "=? AND (" + dataHelper.timezoneColumns[1] + "=? OR "
                    + dataHelper.timezoneColumns[1] + " is null OR " + dataHelper.timezoneColumns[1] + "='' )";
            // Selects the timezone of rows whose country code matches and whose region code either
            // matches or is null or empty, so a country-wide row also matches; only the first
            // returned row is read.
            Cursor cursor = dataHelper.database.rawQuery(sql, new String[] {
                    String.valueOf(geoLocation.getCountrycode()), String.valueOf(geoLocation.getRegioncode()) });
            if (cursor != null && cursor.moveToFirst()) {
                timezone = cursor.getString(cursor.getColumnIndex(dataHelper.timezoneColumns[2]));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // No event is posted when no timezone row was found.
            if (timezone != null) {
                geoLocation.setTimezone(timezone);
                EventBus.getDefault().post(new EventGeoLocation(1, geoLocation, type));
            }
        } else {
            EventBus.getDefault().post(new EventGeoLocation(1, geoLocation, type));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes through openHelper, which pairs with openDatabase in onCreate.
        if (dataHelper.isDatabaseOpen()) {
            dataHelper.openHelper.close();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // called when the search text is submitted. Update the search filter.
        String newFilter = !TextUtils.isEmpty(query) ? query : null;

        // Don't do anything if the filter hasn't actually changed.
        if (this.query == null && newFilter == null) {
            return true;
        }
        // Example: with query null, submitting "ab" passes both checks; empty text gives newFilter
        // null and returns at the first check.
        if (this.query != null && this.query.equals(newFilter)) {
            return true;
        }
        this.query = newFilter;

        // send entire query string to the eventbus
        if (!TextUtils.isEmpty(searchView.getQuery())) {

            // hide keyboard upon enter key press
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

            // The event carries the query text alone, not a selected location.
            EventBus.getDefault().post(new EventGeoLocation(this.query));

            // Clears the field and the stored query after posting, so the same text can be
            // searched again. With empty text, setQuery does not submit again.
            searchView.setQuery(null, true);
            this.query = null;
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing; only a submit acts on the text.
        return true;
    }

    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            // Returning true keeps SearchView from its default clear-and-collapse behaviour; the
            // field is cleared here only when it holds text.
            searchView.setQuery(null, true);
        }
        return true;
    }


}
