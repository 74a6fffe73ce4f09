/*
 * Plays one YouTube video named by the VIDEO_ID argument and records its watch state in the
 * selected VideoChannel. onCreate reads the argument, clears the video's new mark and starts
 * player initialisation. onInitializationSuccess either loads the video from the start or, for a
 * paused video, shows FragmentDialogVideoResume; the dialog's answer arrives in onActivityResult,
 * which loads the video from the stored position or from 0. Pause and end events write the
 * position or the watched mark back to the channel. With no channel, nothing is recorded.
 */
package com.calvaro.android.imaanify.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.calvaro.android.imaanify.OnPlayerInitSuccessListener;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

/**
 * The player inside FragVideo's container_video. Plays VIDEO_ID of the channel the manager has
 * selected, offers to resume from a stored pause position, stores the position on pause and marks
 * the video watched at its end.
 */
public class FragmentVideo extends YouTubePlayerFragment implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    /**
     * Request code that the resume dialog returns with, through setTargetFragment.
     */
    static final int REQUEST_RESUME = 1;

    public OnPlayerInitSuccessListener initListener;
    String videoId;
    VideoChannel videoChannel;
    YouTubePlayer player;
    /**
     * Kept from showing the dialog until its answer, so onActivityResult can load from it.
     */
    int resumePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getArguments().getString("com.calvaro.android.imaanify.VIDEO_ID");
        VideoItemManager videoItemManager = VideoItemManager.getInstance();
        videoItemManager.init(getActivity().getApplicationContext());
        videoChannel = videoItemManager.getVideoChannel(videoItemManager.getSelectedChannelId());
        if (videoChannel != null) {
            // Opening the video clears its "new" badge
            videoChannel.setNewFalse(videoId);
        }
        initialize(getString(R.string.youtube_api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        player.setPlaybackEventListener(this);
        player.setPlayerStateChangeListener(this);
        if (videoChannel != null && videoChannel.isVideoPaused(videoId)) {
            // Ask first; the answer comes back in onActivityResult
            resumePosition = videoChannel.getVideoItemInfo(videoId).getPausePositionMillis();
            Bundle args = new Bundle();
            args.putInt("com.calvaro.android.imaanify.VIDEO_RESUME_POSITION", resumePosition);
            FragmentDialogVideoResume dialog = new FragmentDialogVideoResume();
            dialog.setArguments(args);
            dialog.setTargetFragment(this, REQUEST_RESUME);
            dialog.show(getFragmentManager(), "video_resume");
        } else {
            // The video was not paused, or there is no channel: play it from the start.
            player.loadVideo(videoId, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESUME) {
            // 1 = Resume, 0 = Start over
            player.loadVideo(videoId, resultCode == 1 ? resumePosition : 0);
        }
    }

    @Override
    public void onPaused() {
        if (videoChannel != null) {
            // The current playback time is stored, so the next opening of this video offers to
            // resume there.
            videoChannel.setPausePosition(videoId, player.getCurrentTimeMillis());
        }
    }

    @Override
    public void onVideoEnded() {
        if (videoChannel != null) {
            videoChannel.setWatched(videoId);
        }
    }
}
