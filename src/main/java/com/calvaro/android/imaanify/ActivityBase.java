/*
 * Reloads the saved settings and applies their theme before the platform's onCreate runs, so
 * subclasses that call super.onCreate first inflate their layouts with that theme.
 */
package com.calvaro.android.imaanify;

import android.app.Activity;
import android.os.Bundle;

import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.utils.UtilsManager;

public class ActivityBase extends Activity {

	private UtilsManager utilsManager;
	private PrefManager prefManager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set Theme based on settings value
        utilsManager = new UtilsManager(getApplicationContext());
		
		prefManager = PrefManager.getInstance();
		prefManager.init(getApplicationContext());
		
		prefManager.getSettings().loadData();
		int theme = prefManager.getSettings().getTheme();
        
        utilsManager.setAppTheme(this, theme);
    	
		super.onCreate(savedInstanceState);
    }
}
