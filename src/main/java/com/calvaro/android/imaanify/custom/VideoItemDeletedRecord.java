/*
 * Keeps the most recent deletion for one-step undo: the channel id, the list index, the video and
 * its info. It also tracks the newest and second-newest publish times among deleted videos.
 * storeDeletedRecord overwrites any earlier record, and removeDeletedRecord marks the record
 * invalid and may roll the newest marker back one step.
 */
package com.calvaro.android.imaanify.custom;

import com.google.api.client.util.DateTime;

public class VideoItemDeletedRecord {

    DateTime latestDeleted;
    String channelId;
    int arrayIndex;
    VideoItem videoItem;
    VideoItemInfo videoItemInfo;
    boolean hasValidRecord;
    /**
     * Only one step of history is kept; after a rollback this value is left as it is.
     */
    DateTime SecondLatestDeleted;

    public VideoItemDeletedRecord() {
        latestDeleted = new DateTime(0);
        SecondLatestDeleted = new DateTime(0);
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public String getChannelId() {
        return channelId;
    }

    public DateTime getLatestDeleted() {
        return latestDeleted;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public VideoItemInfo getVideoItemInfo() {
        return videoItemInfo;
    }

    public boolean hasValidRecord() {
        return hasValidRecord;
    }

    public void removeDeletedRecord() {
        if (hasValidRecord) {
            if (latestDeleted.getValue() == videoItem.getPublishedAt().getValue()) {
                // Roll the latest-deleted marker back only if it came from this item
                latestDeleted = SecondLatestDeleted;
            }
            hasValidRecord = false;
        }
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLatestDeleted(DateTime latestDeleted) {
        this.latestDeleted = latestDeleted;
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public void setVideoItemInfo(VideoItemInfo videoItemInfo) {
        this.videoItemInfo = videoItemInfo;
    }

    /**
     * Example: with latestDeleted at 50, deleting a video published at 80 gives second 50 and
     * latest 80; deleting one at 30 afterwards leaves both unchanged.
     */
    public void storeDeletedRecord(String channelId, int arrayIndex, VideoItem videoItem, VideoItemInfo videoItemInfo) {
        this.channelId = channelId;
        this.arrayIndex = arrayIndex;
        this.videoItem = videoItem;
        this.videoItemInfo = videoItemInfo;
        // The marker only moves forward here; an older deletion leaves it alone.
        if (latestDeleted.getValue() < this.videoItem.getPublishedAt().getValue()) {
            SecondLatestDeleted = latestDeleted;
            latestDeleted = this.videoItem.getPublishedAt();
        }
        hasValidRecord = true;
    }

}
