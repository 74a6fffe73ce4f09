/*
 * On any broadcast it receives, builds a UtilsManager for the given context and schedules the
 * daily alarm again. The intent's action is not checked.
 */
package com.calvaro.android.imaanify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvaro.android.imaanify.utils.UtilsManager;

public class RebootEventReceiver extends BroadcastReceiver {
    private UtilsManager utilsManager;

    public RebootEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        utilsManager = new UtilsManager(context);
        utilsManager.scheduleDailyAlarm(context);
    }
}
