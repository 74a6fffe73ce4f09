// Stand-in for the YouTube Android Player API's YouTubePlayer (the library is not served and no
// video is rendered here): only the members the project calls. See YouTubePlayerFragment.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads a video and starts playing it at timeMillis. */
    void loadVideo(String videoId, int timeMillis);

    int getCurrentTimeMillis();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
    }

    interface PlaybackEventListener {
        /** Playback was paused (by the user or by a call to pause()). */
        void onPaused();
    }

    interface PlayerStateChangeListener {
        /** The loaded video played to its end. */
        void onVideoEnded();
    }
}
