/*
 * Builds drawer rows by letting ArrayAdapter bind the label text, then attaching the icon for the
 * same position.
 */
package com.calvaro.android.imaanify.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvaro.android.imaanify.R;

import java.util.ArrayList;

/**
 * Rows of ActivityMain's navigation drawer: each label with the icon of the same index beside it.
 */
public class AdapterNavDrawer extends ArrayAdapter<String> {
	private final int[] iconIds;

	public AdapterNavDrawer(Context context, ArrayList<String> labels, int[] iconIds) {
		super(context, R.layout.list_item_nav_drawer, labels);
		this.iconIds = iconIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An ArrayAdapter given only a layout needs that layout's root to be a TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		// iconIds needs an entry for each label; the zeros leave top, right and bottom without a
		// drawable.
		row.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
		return row;
	}
}
