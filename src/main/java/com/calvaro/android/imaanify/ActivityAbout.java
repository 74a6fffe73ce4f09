/*
 * Shows the about screen by placing a FragmentAbout into the single-container layout, with up
 * navigation enabled in the action bar and the saved theme applied by the base class.
 */
package com.calvaro.android.imaanify;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calvaro.android.imaanify.fragments.FragmentAbout;

public class ActivityAbout extends ActivityBase {

	FragmentAbout fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fragment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		fragment = new FragmentAbout();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
	}

}
