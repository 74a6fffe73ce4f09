/*
 * Holds one channel's video list and its per-video user state (pause position, favorite, watched,
 * new) and keeps both on disk. The video list is stored through VideoItemManager in a file named
 * by the channel id. The state map and the latest-deleted timestamp are stored as Gson JSON in the
 * default SharedPreferences, under keys that end with the channel id. The constructor loads all of
 * this before returning, and most other methods use the list and map without null checks. Each
 * change is saved at once. A deletion keeps a one-step undo record, and its timestamp stops
 * addNewVideos from bringing back videos the user removed.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvaro.android.imaanify.utils.UtilsManager;
import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoChannel {

    Context mContext;
    String mName;
    String mId;
    boolean isLoaded;
    int mIconResourceId;
    int mTitleResourceId;
    UtilsManager mUM;
    VideoItemManager mVM;
    ArrayList<VideoItem> mVideos;
    /**
     * Keyed by video id; entries are created lazily by the setters and toggles, or eagerly for
     * videos accepted in addNewVideos.
     */
    HashMap<String, VideoItemInfo> mVideoItemInfoStore;
    VideoItemDeletedRecord mVideoItemDeletedRecord;
    /**
     * Publish time of the newest deleted video; the value 0 means nothing has been deleted, so
     * every publish time passes the check in addNewVideos.
     */
    DateTime mLatestDeleted;

    public VideoChannel(Context context, String id, int iconResId, int titleResId) {
        mContext = context;
        mId = id;
        mIconResourceId = iconResId;
        mTitleResourceId = titleResId;

        // This must exist before load() runs, because loadLatestDeleted copies the saved timestamp
        // into it.
        mVideoItemDeletedRecord = new VideoItemDeletedRecord();
        // These are the defaults that load() keeps when SharedPreferences has no saved entry for
        // this channel.
        mVideoItemInfoStore = new HashMap<>();
        isLoaded = false;
        mLatestDeleted = new DateTime(0);

        mUM = new UtilsManager(mContext);
        mVM = VideoItemManager.getInstance();

        load();
    }

    /**
     * Requires mVideos to be non-empty, since index 0 is taken as the newest video. A video is
     * accepted only if it is newer than both that video and the latest deletion. Example: newest
     * 100, latest deleted 150; a video at 120 is rejected, one at 200 is accepted.
     */
    public void addNewVideos(ArrayList<VideoItem> newVideos) {
        DateTime latestVideo = mVideos.get(0).getPublishedAt();
        DateTime latestDeleted = mLatestDeleted;
        boolean hasNewVideos = false;
        for (VideoItem vi : newVideos) {
            DateTime publishedAt = vi.getPublishedAt();
            if ((publishedAt.getValue() > latestVideo.getValue()) &&
                    (publishedAt.getValue() > latestDeleted.getValue())) {
                // Each accepted video goes to the front, so accepted videos end up in the reverse
                // of their order in newVideos.
                mVideos.add(0, vi);
                String id = vi.getId();
                VideoItemInfo vii = new VideoItemInfo(id);
                // The new flag stays set until setNewFalse clears it.
                vii.setNew(true);
                mVideoItemInfoStore.put(id, vii);
                hasNewVideos = true;
            }
        }
        if (hasNewVideos) {
            save();
        }
    }

    /**
     * Removes the first video with this id. The index is recorded so undo can put the video back
     * in the same position. Each deletion overwrites the record, so only the latest one can be
     * undone.
     */
    public void deleteVideoItem(String videoId) {
        VideoItemDeletedRecord tempRecord = mVideoItemDeletedRecord;
        ArrayList<VideoItem> tempVideos = mVideos;
        HashMap<String, VideoItemInfo> tempInfoStore = mVideoItemInfoStore;
        boolean deletionDone = false;
        try {
            int len = tempVideos.size();
            VideoItem vi = null;
            for (int i=0; i<len; i++) {
                vi = tempVideos.get(i);
                if (vi.getId().equals(videoId)) {
                    tempVideos.remove(i);
                    VideoItemInfo vii = tempInfoStore.remove(videoId);
                    tempRecord.storeDeletedRecord(mId, i, vi, vii);
                    // The channel keeps its own copy of the marker, because addNewVideos and
                    // saveLatestDeleted read this field and not the record.
                    mLatestDeleted = tempRecord.getLatestDeleted();
                    deletionDone = true;
                    break;
                }
            }
            if (deletionDone) {
                save();
            }
        } catch(NullPointerException npe) {
        }
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getTitleResourceId() {
        return mTitleResourceId;
    }

    public VideoItem getVideoItem(int position) {
        return mVideos.get(position);
    }

    /**
     * Returns the last video with a matching id, or null if there is none or the list failed to
     * load.
     */
    public VideoItem getVideoItem(String id) {
        VideoItem vi = null;
        if (mVideos != null) {
            for (VideoItem temp : mVideos) {
                if (temp.getId().equals(id)) {
                    vi = temp;
                }
            }
        }
        return vi;
    }

    public int getVideoItemCount() {
        return mVideos.size();
    }

    public VideoItemInfo getVideoItemInfo(String id) {
        return mVideoItemInfoStore.get(id);
    }

    /**
     * A video counts as paused only when it has an info entry and its saved position lies strictly
     * between 0 and the parsed duration. Example: with a duration of 60000 ms, 30000 is paused; 0
     * and 60000 are not.
     */
    public boolean isVideoPaused(String id) {
        boolean paused = false;
        VideoItem vi = getVideoItem(id);
        VideoItemInfo vii = getVideoItemInfo(id);
        if (vii != null) {
            long durationMillis = UtilsManager.parseDurationMillis(vi.getDuration());
            int pos = vii.getPausePositionMillis();
            if ((pos > 0) && (pos < durationMillis)) {
                paused = true;
            }
        }
        return paused;
    }

    /**
     * isLoaded becomes true only after all three parts have been read.
     */
    public void load() {
        loadVideos();
        loadVideoInfo();
        loadLatestDeleted();
        isLoaded = true;
    }

    public void loadLatestDeleted() {
        Gson gson = new Gson();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sPref.contains("com.calvaro.android.imaanify.VIDEO_LATEST_DELETED"+mId)) {
            String json = sPref.getString("com.calvaro.android.imaanify.VIDEO_LATEST_DELETED"+mId, null);
            if (json != null) {
                Type type = new TypeToken<DateTime>(){}.getType();
                mLatestDeleted = gson.fromJson(json, type);
                mVideoItemDeletedRecord.setLatestDeleted(mLatestDeleted); // a later deletion never moves it back
            }
        }
    }

    /**
     * Replaces the whole map with the saved one; if no key is saved, the empty map from the
     * constructor stays.
     */
    public void loadVideoInfo() {
        Gson gson = new Gson();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sPref.contains("com.calvaro.android.imaanify.VIDEO_INFO_HASH"+mId)) {
            String json = sPref.getString("com.calvaro.android.imaanify.VIDEO_INFO_HASH"+mId, null);
            if (json != null) {
                Type type = new TypeToken<HashMap<String, VideoItemInfo>>(){}.getType();
                mVideoItemInfoStore = gson.fromJson(json, type);
            }
        }
    }

    /**
     * The result is null when neither the stored file nor the bundled asset could be read.
     */
    public void loadVideos() {
        mVideos = mVM.videoListFromFile(mContext, mId);
    }

    /**
     * Writes the list file first, then the two SharedPreferences entries; each write stands alone,
     * so a failure partway leaves the earlier ones saved.
     */
    public void save() {
        saveVideos();
        saveVideoInfo();
        saveLatestDeleted();
    }

    public void saveLatestDeleted() {
        Gson gson = new Gson();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor ed = sPref.edit();
        Type type = new TypeToken<DateTime>(){}.getType();
        String json = gson.toJson(mLatestDeleted, type);
        ed.putString("com.calvaro.android.imaanify.VIDEO_LATEST_DELETED"+mId, json);
        // commit writes synchronously, so the value is on disk when this method returns.
        ed.commit();
    }

    public void saveVideoInfo() {
        Gson gson = new Gson();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor ed = sPref.edit();
        Type type = new TypeToken<HashMap<String, VideoItemInfo>>(){}.getType();
        String json = gson.toJson(mVideoItemInfoStore, type);
        ed.putString("com.calvaro.android.imaanify.VIDEO_INFO_HASH"+mId, json);
        ed.commit();
    }

    public void saveVideos() {
        mVM.videoListToFile(mContext, mId, mVideos);
    }

    public void setIconResourceId(int iconResourceId) {
        this.mIconResourceId = iconResourceId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Does nothing for a video with no info entry; unlike the setters below, it never creates one.
     */
    public void setNewFalse(String id) {
        VideoItemInfo vii = mVideoItemInfoStore.get(id);
        if (vii != null) {
            vii.setNew(false);
            saveVideoInfo();
        }
    }

    /**
     * Creates the info entry on first use, as setWatched and both toggles do.
     */
    public void setPausePosition(String id, int position) {
        VideoItemInfo vii = mVideoItemInfoStore.get(id);
        if (vii == null) {
            vii = new VideoItemInfo(id);
            mVideoItemInfoStore.put(id, vii);
        }
        vii.setPausePositionMillis(position);
        saveVideoInfo();
    }

    public void setTitleResourceId(int titleResourceId) {
        this.mTitleResourceId = titleResourceId;
    }

    public void setWatched(String id) {
        VideoItemInfo vii = mVideoItemInfoStore.get(id);
        if (vii == null) {
            vii = new VideoItemInfo(id);
            mVideoItemInfoStore.put(id, vii);
        }
        vii.setWatched(true);
        saveVideoInfo();
    }

    /**
     * Returns the new state; the first toggle on a fresh entry returns true.
     */
    public boolean toggleFavorite(String id) {
        VideoItemInfo vii = mVideoItemInfoStore.get(id);
        if (vii == null) {
            vii = new VideoItemInfo(id);
            mVideoItemInfoStore.put(id, vii);
        }
        boolean newState = !vii.isFavorite();
        vii.setFavorite(newState);
        saveVideoInfo();
        return newState;
    }

    public boolean toggleWatched(String id) {
        VideoItemInfo vii = mVideoItemInfoStore.get(id);
        if (vii == null) {
            vii = new VideoItemInfo(id);
            mVideoItemInfoStore.put(id, vii);
        }
        boolean newState = !vii.isWatched();
        vii.setWatched(newState);
        saveVideoInfo();
        return newState;
    }

    /**
     * Restores the video only if the record is still valid, belongs to this channel and holds this
     * video id. The video goes back at its old index, so deleting at index 3 and then undoing puts
     * it at index 3 again.
     */
    public void undoDeleteVideoItem(String videoId) {
        VideoItemDeletedRecord tempRecord = mVideoItemDeletedRecord;
        ArrayList<VideoItem> tempVideos = mVideos;
        HashMap<String, VideoItemInfo> tempInfoStore = mVideoItemInfoStore;
        boolean undoDeletionDone = false;
        try {
            if (tempRecord.hasValidRecord()) {
                if (tempRecord.getChannelId().equals(mId)) {
                    if (tempRecord.getVideoItem().getId().equals(videoId)) {
                        tempVideos.add(tempRecord.getArrayIndex(), tempRecord.getVideoItem());
                        tempInfoStore.put(videoId, tempRecord.getVideoItemInfo());
                        tempRecord.removeDeletedRecord();
                        // The record may have rolled its marker back to the second-latest
                        // deletion, and this copies that value.
                        mLatestDeleted = tempRecord.getLatestDeleted();
                        undoDeletionDone = true;
                    }
                }
            }
            if (undoDeletionDone) {
                save();
            }
        } catch(NullPointerException npe) {
        }
    }
}
