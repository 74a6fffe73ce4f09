/*
 * Process-wide singleton that starts one background thread per configured playlist to build its
 * VideoChannel. It hands channels out by id and waits for the loader thread when a channel is not
 * ready yet. It also does the file I/O for VideoChannel: the video list is JSON in a file named by
 * the channel id under the app's external files directory. When that file is missing, it is read
 * from a bundled asset under data/. It also holds the currently selected channel and video ids.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.calvaro.android.imaanify.utils.AppConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VideoItemManager {

    // Eagerly created singleton instance
    private static final VideoItemManager singleton = new VideoItemManager();
    public static VideoItemManager getInstance() {
        return singleton;
    }

    Context mContext;
    private Object initLock = new Object();
    /**
     * Guarded by initLock, so init starts the loader threads at most once.
     */
    boolean isInitDone = false;
    private String mSelectedChannelId;
    private String mSelectedVideoId;
    // Filled by the loader threads at once, so the map takes concurrent puts
    ConcurrentHashMap<String, VideoChannel> mVideoChannels = new ConcurrentHashMap<>();
    HashMap<String, LoadInBG> mThreads = new HashMap<>();

    public String getSelectedChannelId() {
        return mSelectedChannelId;
    }

    public String getSelectedVideoId() {
        return mSelectedVideoId;
    }

    /**
     * Returns null for an unknown id or before init. If the channel is not in the map yet, this
     * waits for its loader thread to finish (it may not have started its load), then the map is
     * read again.
     */
    public VideoChannel getVideoChannel(String id) {
        VideoChannel channel = mVideoChannels.get(id);
        if (channel == null) {
            Thread thread = mThreads.get(id);
            if (thread != null) {
                try {
                    // join returns once the loader has finished. If the wait is interrupted, the
                    // map is read anyway and the result may still be null.
                    thread.join();
                } catch (InterruptedException ie) {
                }
                channel = mVideoChannels.get(id);
            }
        }
        return channel;
    }

    /**
     * Keeps the application context, so the stored context does not hold on to the caller.
     */
    public void init(Context context) {
        synchronized (initLock) {
            if (!isInitDone) {
                mContext = context.getApplicationContext();
                // The same index i is used in all three arrays, so the icon and label arrays must
                // be at least as long as playlistIds.
                for (int i=0; i<AppConstants.playlistIds.length; i++) {
                    String channelId = AppConstants.playlistIds[i];
                    int iconId = AppConstants.iconDrawableIds[i];
                    int titleId = AppConstants.labelStringIds[i];
                    LoadInBG load = new LoadInBG(channelId, iconId, titleId);
                    // The thread is registered before it starts, so getVideoChannel can find and
                    // join it.
                    mThreads.put(channelId, load);
                    load.start();
                }
                isInitDone = true;
            }
        }
    }

    class LoadInBG extends Thread {

        String mChannelId;
        int mIconId;
        int mTitleId;

        public LoadInBG(String channelId, int iconId, int titleId) {
            super();
            mChannelId = channelId;
            mIconId = iconId;
            mTitleId = titleId;
        }

        @Override
        public void run() {
            // The monitor is held for the whole load; notify wakes any thread waiting on this
            // loader (getVideoChannel joins it instead).
            synchronized(this) {
                loadChannel(mChannelId, mIconId, mTitleId);
                notify();
            }
        }
    }

    /**
     * The VideoChannel constructor loads all data synchronously, and the put comes afterwards, so
     * any channel found in the map is already loaded.
     */
    public void loadChannel(String channelId, int iconId, int titleId) {
        VideoChannel channel = new VideoChannel(mContext, channelId, iconId, titleId);
        mVideoChannels.put(channelId, channel);
    }

    public void setSelectedChannelId(String id) {
        mSelectedChannelId = id;
    }

    public void setSelectedVideoId(String id) {
        mSelectedVideoId = id;
    }

    /**
     * Lines are joined without separators, so the result has no line breaks.
     */
    public String stringFromFile(Context context, String file) throws IOException {
        File f = new File(context.getExternalFilesDir(null), file);
        StringBuilder results = new StringBuilder();
        BufferedReader reader;
        if (f.exists() && f.canRead()) {
            FileReader fileReader = new FileReader(f);
            reader = new BufferedReader(fileReader);
        } else {
            // Falls back to the bundled asset; if that is also missing, open throws an
            // IOException.
            InputStream is = context.getAssets().open("data/"+file);
            InputStreamReader isReader = new InputStreamReader(is);
            reader = new BufferedReader(isReader);
        }
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                results.append(line);
            }
        } finally {
            reader.close();
        }
        return results.toString();
    }

    /**
     * FileWriter truncates, so each call replaces the whole file.
     */
    public void stringToFile(Context context, String file, String line) throws IOException {
        File f = new File(context.getExternalFilesDir(null), file);
        FileWriter fileWriter = new FileWriter(f);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        try {
            writer.write(line);
        } finally {
            writer.close();
        }
    }

    /**
     * Returns null if either the file or the asset cannot be read.
     */
    public ArrayList<VideoItem> videoListFromFile(Context context, String file) {
        ArrayList<VideoItem> videoList = null;
        try {
            String json = stringFromFile(context, file);
            videoList = videoListFromJSON(json);
        } catch (IOException ioe) {
        }
        return videoList;
    }

    /**
     * Gson builds the List type as an ArrayList, which lets the result be returned as ArrayList.
     */
    public ArrayList<VideoItem> videoListFromJSON(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<VideoItem>>(){}.getType();
        return gson.fromJson(json, type);
    }

    public void videoListToFile(Context context, String file, ArrayList<VideoItem> videoList) {
        try {
            String json = videoListToJSON(videoList);
            stringToFile(context, file, json);
        } catch (IOException ioe) {
        }
    }

    public String videoListToJSON(ArrayList<VideoItem> videoList) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<VideoItem>>(){}.getType();
        return gson.toJson(videoList, type);
    }

}
