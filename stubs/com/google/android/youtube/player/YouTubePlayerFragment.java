// Stand-in for the YouTube Android Player API's YouTubePlayerFragment (not served; no video is
// rendered). Its player keeps the loaded video id and a position that advances with the clock
// while playing; tapping the fragment's view toggles play and pause, as the real player's control
// does. The length of a video comes from the video service, which is not here either: a caller
// (a test) gives it with setVideoLength; a video of unknown length plays on without an end.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private static final Map<String, Integer> videoLengths = new HashMap<>();

    private final Player player = new Player();

    /** Stand-in only: the length of a video the stand-in service can play. */
    public static void setVideoLength(String videoId, int millis) {
        videoLengths.put(videoId, millis);
    }

    /** The player is ready once the main thread is free again, as the real service answers later. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        player.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.BLACK);
        view.setMinimumHeight(200);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) player.pause();
                else player.play();
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        player.pause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        player.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static final class Player implements YouTubePlayer {
        final Handler handler = new Handler(Looper.getMainLooper());
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private String videoId;
        private int position;
        private long playingSince = -1;

        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                position = videoLengths.get(videoId);
                playingSince = -1;
                if (stateListener != null) stateListener.onVideoEnded();
            }
        };

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            handler.removeCallbacks(end);
            playingSince = -1;
            this.videoId = videoId;
            position = timeMillis;
            play();
        }

        void play() {
            if (videoId == null || isPlaying()) return;
            playingSince = SystemClock.uptimeMillis();
            Integer length = videoLengths.get(videoId);
            if (length != null) handler.postDelayed(end, Math.max(0, length - position));
        }

        void pause() {
            if (!isPlaying()) return;
            position = getCurrentTimeMillis();
            playingSince = -1;
            handler.removeCallbacks(end);
            if (playbackListener != null) playbackListener.onPaused();
        }

        boolean isPlaying() {
            return playingSince >= 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            return isPlaying() ? position + (int) (SystemClock.uptimeMillis() - playingSince) : position;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
