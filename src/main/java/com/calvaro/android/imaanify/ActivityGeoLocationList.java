/*
 * Lets the user pick a location by swapping fragments inside geolocation_container. onCreate
 * installs a custom action bar with done and cancel, registers on the EventBus and shows the
 * top-level list. EventGeoLocation events from the fragments either drill into one country's list
 * or open a search fragment. Each event's location becomes userLocation, which done saves to the
 * preferences and cancel discards. The EventBus registration made in onCreate is removed in
 * onDestroy.
 */
package com.calvaro.android.imaanify;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.events.EventGeoLocation;
import com.calvaro.android.imaanify.fragments.FragmentGeoLocationList;
import com.calvaro.android.imaanify.fragments.FragmentGeoLocationSearch;

import de.greenrobot.event.EventBus;

public class ActivityGeoLocationList extends ActivityBase {
	
	FragmentGeoLocationList locationListFragment;
	FragmentGeoLocationSearch searchFragment;
	
	PrefManager prefs;
	GeoLocation userLocation;
	
	FrameLayout doneLayout;
	/**
	 * If no event has set userLocation yet, done behaves like cancel.
	 */
	public void actionBarDone(View view) {
		// save the selected location
		if (userLocation != null) prefs.setUserLocation(userLocation, null);
		
		finish();
	}
	
	FrameLayout cancelLayout;
	public void actionBarCancel(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflating with the action bar's themed context gives the custom view the action bar's
		// styling.
		LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View customActionBarView = inflater.inflate(R.layout.activity_geo_location_actionbar, null);
	    
	    // Injects against the custom action-bar view, because the done and cancel views live there
	    // and not in the content layout.
	    ButterKnife.inject(this, customActionBarView);
	    
	    final ActionBar actionBar = getActionBar();
	    // Within the mask of home, title and custom, only custom is turned on, so the home icon
	    // and title are hidden.
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
	            ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM
	            | ActionBar.DISPLAY_SHOW_TITLE);
	    
	    actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	     
		setContentView(R.layout.activity_geolocation);

		// register to your event bus
		EventBus.getDefault().register(this); 
		
		getActionBar().setDisplayHomeAsUpEnabled( true );
		
		prefs = PrefManager.getInstance();
		prefs.init(this.getApplicationContext());

		// On recreation the fragment manager restores the fragments, so the first list is added
		// only on a fresh start.
		if (savedInstanceState == null) showGeoLocationList(0, null, null, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// take your object out of the bus when done
        EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Type 1 with extra 0 opens that country's list (list type 1). Type 2 with non-empty text
	 * opens a search. Any other event only updates userLocation. A NullPointerException, for
	 * example from a null location on a type 1 event, is ignored.
	 */
	public void onEvent(EventGeoLocation event){
        try {
        	int eventType = event.type;
        	
        	userLocation = event.location;
        	
        	if (eventType == 1) {
        		if (event.extra == 0) {
	        		showGeoLocationList(1, userLocation.getCountrycode(), userLocation.getCountryName(), false);
	        	}
        	}
        	else if (eventType == 2) {
        		String searchString = event.text;
        		if (searchString == null || searchString.isEmpty()) return;
        		
        		Bundle args = new Bundle();
        		args.putString("com.calvaro.android.imaanify.GEOLOCATION_SEARCH_STRING", searchString);

        		searchFragment = new FragmentGeoLocationSearch();
        		searchFragment.setArguments(args);
        		
        		FragmentTransaction transaction = getFragmentManager().beginTransaction();
        		transaction.replace(R.id.geolocation_container, searchFragment);
        		// Added to the back stack so Back returns to the list that was showing.
        		transaction.addToBackStack(null);
        		// Commit the transaction
        		transaction.commit();
        	}
        }
        catch (NullPointerException e) {
        	// do nothing
        }
	}

	/**
	 * Passes the list type and country to the new fragment through its arguments. The first list
	 * is kept off the back stack, so Back from it leaves the activity instead of emptying the
	 * container.
	 */
	private void showGeoLocationList(int type, String countryCode, String countryName, boolean isFirst) {
		Bundle args = new Bundle();
		args.putInt("com.calvaro.android.imaanify.GEOLOCATION_TYPE", type);
		args.putString("com.calvaro.android.imaanify.GEOLOCATION_COUNTRYCODE", countryCode);
		args.putString("com.calvaro.android.imaanify.GEOLOCATION_COUNTRYNAME", countryName);

		locationListFragment = new FragmentGeoLocationList();
		locationListFragment.setArguments(args);
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.geolocation_container, locationListFragment);
		if (!isFirst) transaction.addToBackStack(null);
		transaction.commit();
	}
}
