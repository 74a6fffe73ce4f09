/*
 * Runs a location search for the string passed in the arguments, shows the distinct formatted
 * results in a single-choice list and posts the picked GeoLocation on the default EventBus.
 * onAttach creates the DataHelper and UtilsManager, and onCreate reads the search string and opens
 * the database. onCreateView shows that string in the search field, and onActivityCreated runs the
 * search. A later submit searches again and replaces both locations and the adapter's entries,
 * keeping list positions aligned with locations indexes.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.db.DataHelper;
import com.calvaro.android.imaanify.events.EventGeoLocation;
import com.calvaro.android.imaanify.utils.UtilsManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentGeoLocationSearch extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private Activity activity;
    private View rootView;

    private int position;

    private DataHelper dataHelper;
    UtilsManager utilsManager;

    SearchView searchView;
    /**
     * Current search string: taken from the arguments at first, then from each changed submitted
     * text; null means no search text.
     */
    String query;

    ArrayList<GeoLocation> locations;

    public FragmentGeoLocationSearch() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Without arguments the NullPointerException path shows a toast and query stays null.
            query = getArguments().getString("com.calvaro.android.imaanify.GEOLOCATION_SEARCH_STRING");
        } catch (NullPointerException e) {
            Toast.makeText(activity, "Arguments not found in the input", Toast.LENGTH_SHORT).show();
        }

        if (!dataHelper.isDatabaseOpen()) {
            dataHelper.openDatabase();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        dataHelper = new DataHelper(this.activity.getApplicationContext());
        utilsManager = new UtilsManager(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_geolocationlist, container, false);
        ButterKnife.inject(this, rootView);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconifiedByDefault(false);

        // set the search-string to the entered text in the text field
        searchView.setQuery(query, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built again in a recreated fragment, whose results are not saved.
        if (savedInstanceState == null || locations == null) {
            try {
                ArrayList<String> list = new ArrayList<>();
                String item;

                // search the entire database for all-matching-entries
                locations = dataHelper.searchLocations(query);

                // go through all locations and filter out the duplicates
                Iterator<GeoLocation> iter = locations.iterator();
                // Keeps the first location for each formatted string and also removes later ones
                // from locations, so list and locations keep the same order and size; two
                // locations that format the same leave one entry.
                while (iter.hasNext()) {
                    GeoLocation loc = iter.next();
                    item = utilsManager.formatLocation(loc);
                    if (list.contains(item)) {
                        iter.remove();
                    } else {
                        list.add(item);
                    }
                }
                setListAdapter(new ArrayAdapter<>(activity,
                                R.layout.list_item_geolocation, list));
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                getListView().setItemChecked(0, true);        // preselect first item in list
            } catch (NullPointerException e) {
                // A null anywhere, such as a null search result, ends the build with a toast.
                Toast.makeText(activity, "List not found in the input", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {

        // retrieve selected position
        position = pos;
        // pos indexes locations directly, which holds because the list entries are built from
        // locations one for one in the same order.
        EventBus.getDefault().post(new EventGeoLocation(locations.get(position)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        // Example: with query "ab" from the arguments, submitting "ab" unchanged returns here
        // without searching again; submitting "abc" goes on.
        if (this.query != null && this.query.equals(newFilter)) {
            return true;
        }
        this.query = newFilter;

        // hide keyboard upon enter key press
        utilsManager.hideKeyboard(activity, searchView);

        // look up the location in the database (if submit button is pressed)
        ArrayList<GeoLocation> searchLocations = dataHelper.searchLocations(this.query);
        this.locations = searchLocations;
        ArrayAdapter<String> adapter = (ArrayAdapter<String>)getListAdapter();
        // Refills the existing adapter in place with one formatted entry per result; unlike the
        // first build, duplicates are not removed, so entries still map to locations one for one.
        if (searchLocations != null && adapter != null) {
            adapter.clear();
            int size = searchLocations.size();
            for (int i=0; i<size; i++) {
                adapter.add(utilsManager.formatLocation(searchLocations.get(i)));
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing; results change only on submit.
        return true;
    }

    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            // Clearing with empty text does not submit; returning true keeps SearchView from its
            // default clear-and-collapse behaviour.
            searchView.setQuery(null, true);
        }
        return true;
    }


}
