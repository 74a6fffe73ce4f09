/*
 * A video page that shows a player fragment above the video's title and description. onAttach
 * initialises the shared VideoItemManager, onCreate reads the channel and video ids from the
 * arguments, and onCreateView inflates the layout. onCreateView also adds a FragmentVideo for the
 * video id, registers this fragment as its init listener and fills in the text from the channel's
 * video item. In landscape the title and description block is hidden. The nested
 * ActionBarPaddedFrameLayout pads its top by the action bar's height while the bar is showing.
 */
package com.calvaro.android.imaanify;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.calvaro.android.imaanify.fragments.FragmentVideo;

public class FragVideo extends Fragment implements OnPlayerInitSuccessListener {

    View rootView;
    Activity activity;
    private LinearLayout videoContainer;
    private LinearLayout infoLayout;
    private TextView titleView;
    private TextView descriptionView;
    private FragmentVideo videoFragment;
    private String channelId;
    private String videoId;
    private VideoItemManager videoItemManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        videoItemManager = VideoItemManager.getInstance();
        // The manager is initialised here, before onCreateView reads channels from it.
        videoItemManager.init(this.activity.getApplicationContext());

    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must supply arguments. Either id is null if its key is absent.
        channelId = getArguments().getString("com.calvaro.android.imaanify.CHANNEL_ID");
        videoId = getArguments().getString("com.calvaro.android.imaanify.VIDEO_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub_video, container, false);

        videoContainer = (LinearLayout) rootView.findViewById(R.id.container_video);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.layout_info);
        titleView = (TextView) rootView.findViewById(R.id.textview_title);
        descriptionView = (TextView) rootView.findViewById(R.id.textview_description);

        // The orientation is applied as soon as the views are found, because it only toggles the
        // info block's visibility.
        applyOrientation(getResources().getConfiguration().orientation);

        Bundle bundle = new Bundle();
        bundle.putString("com.calvaro.android.imaanify.VIDEO_ID", videoId);
        videoFragment = new FragmentVideo();
        videoFragment.setArguments(bundle);
        // The activity's fragment manager is used, not a child manager. The commit runs
        // asynchronously, after the root view returned below has been placed.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container_video, videoFragment);
        ft.commit();
        videoFragment.initListener = this;

        // initialize video information
        if (videoItemManager != null) {
            // Title and description come from the channel's item for videoId. The text views keep
            // their layout contents when the manager or the channel is missing.
            VideoChannel videoChannel =  videoItemManager.getVideoChannel(channelId);
            if (videoChannel != null) {
                String title = videoChannel.getVideoItem(videoId).getTitle();
                titleView.setText(title);
                String description = videoChannel.getVideoItem(videoId).getDescription();
                descriptionView.setText(description);
            }
        }
        return rootView;
    }


    private void applyOrientation(int orientation) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            infoLayout.setVisibility(View.GONE);
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            infoLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A FrameLayout whose top padding follows the action bar. Each measure pass sets the padding
     * to the bar's height when padding is enabled, a bar has been set and it is showing, and to
     * zero otherwise. Both setters request a new layout so that a change applies on the next pass.
     */
    public static final class ActionBarPaddedFrameLayout extends FrameLayout {

        public ActionBarPaddedFrameLayout(Context context) {
            this(context, null);
        }

        public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setActionBar(ActionBar actionBar) {
            mActionBar = actionBar;
            requestLayout();
        }

        public void setEnablePadding(boolean enablePadding) {
            mEnablePadding = enablePadding;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Pad the top by the action bar's height while it is showing.
            int paddingTop = 0;
            if (mEnablePadding && mActionBar != null && mActionBar.isShowing()) {
                paddingTop = mActionBar.getHeight();
            }
            // Left, right and bottom padding are reset to zero on every measure, replacing any
            // padding set elsewhere.
            setPadding(0, paddingTop, 0, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        private ActionBar mActionBar;
        /**
         * Padding is enabled by default but has no effect until setActionBar supplies a bar.
         */
        private boolean mEnablePadding = true;
    }
}
