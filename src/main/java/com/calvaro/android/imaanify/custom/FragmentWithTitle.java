package com.calvaro.android.imaanify.custom;

import android.app.Fragment;

/**
 * One page of ActivityMain: its tab title and its Fragment.
 */
public class FragmentWithTitle {
	private final String title;
	private final Fragment fragment;

	public FragmentWithTitle(String title, Fragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}

	public String getTitle() {
		return title;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
