/*
 * Looks up the placed widget ids of the multiline and singleline providers and passes them to a
 * new instance's onUpdate, so widgets can be redrawn without an update broadcast. The shared
 * instance holds no state of its own.
 */
package com.calvaro.android.imaanify.custom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import com.calvaro.android.imaanify.widget.WidgetProviderMultiline;
import com.calvaro.android.imaanify.widget.WidgetProviderSingleline;

/**
 * Redraws every placed home-screen widget of both providers, e.g. after the alarms or the day's
 * times changed.
 */
public class WidgetManager {
	private static final WidgetManager singleton = new WidgetManager();

	public static WidgetManager getInstance() {
		return singleton;
	}

	public void updateWidgets(Context context) {
		update(context, new WidgetProviderMultiline());
		update(context, new WidgetProviderSingleline());
	}

	private void update(Context context, AppWidgetProvider provider) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
		// A provider with no placed widget is skipped, so onUpdate never runs with an empty id
		// list.
		if (ids != null && ids.length > 0) provider.onUpdate(context, manager, ids);
	}
}
