/*
 * A compass page that hosts a dial fragment and a text info fragment, placed in a row or a column
 * depending on orientation. onCreateView inflates the layout, adds both inner fragments and
 * applies the current orientation. onConfigurationChanged applies the orientation again when it
 * changes. Tapping the content area opens the system location settings, and the page's visibility
 * hint is passed to the text fragment to start or stop its clock.
 */
package com.calvaro.android.imaanify;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvaro.android.imaanify.fragments.FragmentDial;
import com.calvaro.android.imaanify.fragments.FragmentTextInfo;

public class FragCompass extends Fragment {

    View rootView;
    FragmentDial dialFragment;
    FragmentTextInfo textInfoFragment;
    private LinearLayout dialLayout, contentLayout;
    FrameLayout dialContainer, textInfoContainer;
    Activity activity;

    /**
     * Uses the activity stored in onAttach, which runs before the view and this listener's
     * registration exist.
     */
    View.OnClickListener locationSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
    };


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView has created textInfoFragment. The resulting
        // NullPointerException is caught and that hint is dropped, so the clock follows only later
        // calls.
        try {
        textInfoFragment.setClockTicking(isVisibleToUser);
        }
        catch (NullPointerException npex) {
            // the text fragment is not created yet
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientation(newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub_compass, container, false);

        dialLayout = (LinearLayout) rootView.findViewById(R.id.layout_compass_dial);
        dialContainer = (FrameLayout) rootView.findViewById(R.id.container_dial);
        textInfoContainer = (FrameLayout) rootView.findViewById(R.id.container_text_info);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        contentLayout.setOnClickListener(locationSettingsClickListener);

        dialFragment = new FragmentDial();
        textInfoFragment = new FragmentTextInfo();
        // The inner fragments live and pause with this page (nested fragments came with API 17).
        FragmentTransaction ft = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getFragmentManager()).beginTransaction();
        ft.replace(R.id.container_dial, dialFragment);
        ft.replace(R.id.container_text_info, textInfoFragment);
        ft.commit();

        // Apply orientation
        applyOrientation(getResources().getConfiguration().orientation);

        return rootView;
    }

    /**
     * Landscape lays the containers out in a row with zero width and wrapped height. Portrait
     * stacks them in a column with full width and zero height. Any other orientation value leaves
     * the layout and the heading offset unchanged.
     */
    private void applyOrientation(int orientation) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialContainer.getLayoutParams();
            lp.width = 0;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialContainer.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) textInfoContainer.getLayoutParams();
            lp.width = 0;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            textInfoContainer.setLayoutParams(lp);

            if (dialFragment != null)
                dialFragment.headingOffset = 90;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialContainer.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = 0;
            dialContainer.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) textInfoContainer.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = 0;
            textInfoContainer.setLayoutParams(lp);

            if (dialFragment != null)
                dialFragment.headingOffset = 0;
        }

    }
}
