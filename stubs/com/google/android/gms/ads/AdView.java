package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner (the ad service is not rebuilt): once loadAd gets a
 * request it shows a plain grey box with the word "Ad"; destroy takes the box away again.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** Shows the banner box for the request. */
	public void loadAd(AdRequest request) {
		if (request == null) return;
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	/** Nothing is fetched, so there is nothing to hold back while paused. */
	public void pause() {
	}

	public void resume() {
	}

	/** Clears the banner box. */
	public void destroy() {
		setText("");
		setBackgroundColor(Color.TRANSPARENT);
	}
}
