/*
 * Per-video user state (pause position in milliseconds, favorite, watched and new flags).
 * VideoChannel keeps it in a map keyed by video id and stores it as Gson JSON in
 * SharedPreferences. A fresh entry reports 0 and false for everything.
 */
package com.calvaro.android.imaanify.custom;

public class VideoItemInfo {

    String mId;
    /**
     * VideoChannel treats a video as paused only when this value is above 0 and below its
     * duration.
     */
    int mPausePositionMillis;
    boolean mIsFavorite;
    boolean mIsWatched;
    boolean mIsNew;

    public VideoItemInfo(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public int getPausePositionMillis() {
        return mPausePositionMillis;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public boolean isNew() { return mIsNew; }

    public boolean isWatched() { return mIsWatched; }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setId(String id) {
        mId= id;
    }

    public void setNew(boolean isNew) { mIsNew = isNew; }

    public void setPausePositionMillis(int position) {
        mPausePositionMillis = position;
    }

    public void setWatched(boolean isWatched) { mIsWatched = isWatched; }
}
