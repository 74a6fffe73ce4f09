/*
 * Hosts a single video: hides the action bar, reads the channel and video ids from the launching
 * intent, and hands them to a FragVideo placed in the shared content container.
 */
package com.calvaro.android.imaanify;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityVideoPlayer extends ActivityBase {

    FragVideo videoFragment;
    String channelId;
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        // hides the action bar
        getActionBar().hide();

        Bundle extras = getIntent().getExtras();
        assert extras != null;
        channelId = extras.getString("com.calvaro.android.imaanify.CHANNEL_ID");
        videoId = extras.getString("com.calvaro.android.imaanify.VIDEO_ID");

        // The fragment is added only on a fresh start. After the activity is recreated, the
        // fragment manager restores the existing fragment, and videoFragment stays null in that
        // case.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.calvaro.android.imaanify.CHANNEL_ID", channelId);
            bundle.putString("com.calvaro.android.imaanify.VIDEO_ID", videoId);
            videoFragment = new FragVideo();
            videoFragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_dynamic_content, videoFragment);
            ft.commit();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
