/*
 * Plain data holder for one video, filled through setters and written to and read from the
 * channel's JSON list file by Gson. Gson uses the field names as JSON keys, so renaming a field
 * changes the stored format.
 */
package com.calvaro.android.imaanify.custom;

import com.google.api.client.util.DateTime;

public class VideoItem {

    String mId;
    String mTitle;
    String mDescription;
    String mThumbnail;
    String mDuration;
    /**
     * VideoChannel and VideoItemDeletedRecord compare this by getValue(), in milliseconds.
     */
    DateTime mPublishedAt;

    public String getDescription() {
        return mDescription;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getId() {
        return mId;
    }

    public DateTime getPublishedAt() { return mPublishedAt; }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getTitle() {
        return mTitle;
    }


    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setPublishedAt(DateTime publishedAt) {
        mPublishedAt = publishedAt;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
