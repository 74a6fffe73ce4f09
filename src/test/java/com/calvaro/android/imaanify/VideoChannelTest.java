/*
 * Tests the stored video list of the first playlist in VideoChannel: deleting and undoing, adding
 * fetched videos, and pause positions. Most checks go through reload(), which builds a new
 * VideoChannel from storage, so they test what was saved rather than the object in memory. The
 * assertions assume the bundled list holds exactly three videos, the first of them 12 minutes 5
 * seconds long.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItem;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.google.api.client.util.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoChannelTest {
    private Context context;
    private VideoChannel channel;

    @Before
    public void setUp() {
        // Resets the singletons, including the video manager's channels and threads, before this
        // test's channel is loaded.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        channel = reload();
    }

    /** The channel as stored (the bundled list until the app saves its own). */
    private VideoChannel reload() {
        return new VideoChannel(context, AppConstants.playlistIds[0], 0, 0);
    }

    private static List<String> ids(VideoChannel c) {
        List<String> ids = new ArrayList<>();
        // Collects the ids in the channel's list order.
        for (int i = 0; i < c.getVideoItemCount(); i++) ids.add(c.getVideoItem(i).getId());
        return ids;
    }

    private static VideoItem video(String id, long publishedAt) {
        VideoItem v = new VideoItem();
        v.setId(id);
        v.setDuration("PT1M");
        // publishedAt is the value addNewVideos compares with the stored videos, so each call sets
        // its own time.
        v.setPublishedAt(new DateTime(publishedAt));
        return v;
    }

    @Test
    public void deleteIsSavedAndOnlyTheLastDeletionIsUndoneAtItsPlace() {
        List<String> all = ids(channel);
        // The second video is marked as a favourite before it is deleted, so the undo must bring
        // its info back too.
        channel.toggleFavorite(all.get(1));
        channel.deleteVideoItem(all.get(0));
        channel.deleteVideoItem(all.get(1));
        // After videos 0 and 1 are deleted, storage holds only video 2.
        assertEquals(all.subList(2, 3), ids(reload()));
        // Undoing the earlier of the two deletions does nothing, so the count stays at 1.
        channel.undoDeleteVideoItem(all.get(0));
        assertEquals(1, channel.getVideoItemCount());
        // Undoing the last deletion puts the video back at index 1, ahead of video 2.
        channel.undoDeleteVideoItem(all.get(1));
        assertEquals(all.subList(1, 3), ids(reload()));
        assertTrue(reload().getVideoItemInfo(all.get(1)).isFavorite());
    }

    @Test
    public void addNewVideosTakesOnlyThoseNewerThanTheNewestAndTheLatestDeleted() {
        VideoItem newest = channel.getVideoItem(0);
        // t is the publish time of the newest stored video, which is deleted next.
        long t = newest.getPublishedAt().getValue();
        channel.deleteVideoItem(newest.getId());
        // Three candidates: the deleted newest at t (not added back), "older" at t − 1 (ignored)
        // and "newer" at t + 1 (added). That gives 3 − 1 + 1 = 3 videos.
        channel.addNewVideos(new ArrayList<>(Arrays.asList(
                video(newest.getId(), t), video("older", t - 1), video("newer", t + 1))));
        VideoChannel stored = reload();
        assertEquals("newer", stored.getVideoItem(0).getId());
        assertEquals(3, stored.getVideoItemCount());
        assertTrue(stored.getVideoItemInfo("newer").isNew());
    }

    @Test
    public void aDeletionAfterARestartKeepsTheNewerDeletedVideoOut() {
        VideoItem newest = channel.getVideoItem(0);
        channel.deleteVideoItem(newest.getId());
        // A new instance stands for a restart. Deleting the video that is now first (an older one)
        // must not make the channel forget the newer deletion.
        reload().deleteVideoItem(channel.getVideoItem(0).getId()); // an older one, after a restart
        reload().addNewVideos(new ArrayList<>(Arrays.asList(newest)));
        assertFalse(ids(reload()).contains(newest.getId()));
    }

    @Test
    public void pausedOnlyStrictlyBetweenStartAndEnd() {
        // 12 minutes 5 seconds is 725000 ms, the end used below.
        String id = channel.getVideoItem(0).getId(); // PT12M5S
        assertFalse(channel.isVideoPaused(id));
        // 60000 ms lies between start and end, so the video counts as paused, and reload() shows
        // that this was saved.
        channel.setPausePosition(id, 60000);
        assertTrue(reload().isVideoPaused(id));
        // Exactly 0 and exactly 725000 both count as not paused.
        channel.setPausePosition(id, 0);
        assertFalse(channel.isVideoPaused(id));
        channel.setPausePosition(id, 725000);
        assertFalse(channel.isVideoPaused(id));
    }
}
