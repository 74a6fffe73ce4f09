/*
 * Tests the daily video refresh that ServicePeriodic runs, against a local YouTubeStubServer that
 * serves the files under YouTubeStubServer.DATA. setUp starts the server and points ListStreams at
 * it through a system property, and tearDown stops the server and puts the property back. Each
 * test starts the service once, waits on its videoRefresh thread, and reads the results back
 * through newly built VideoChannel objects.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calvaro.android.imaanify.cards.CardVideoItemList;
import com.calvaro.android.imaanify.custom.ListStreams;
import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.google.api.services.youtube.stub.YouTubeStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubeRefreshTest {
    private static final String FIRST = AppConstants.playlistIds[0];
    private YouTubeStubServer server;
    /**
     * Read when the instance is built, before setUp changes the property. JUnit builds a new
     * instance for each test, so tearDown gets the value from before this test.
     */
    private final String rootUrl = System.getProperty(ListStreams.ROOT_URL_PROPERTY);

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        server = new YouTubeStubServer(new File(YouTubeStubServer.DATA), 0);
        // Set before the service runs, so its requests go to the local server.
        System.setProperty(ListStreams.ROOT_URL_PROPERTY, server.getRootUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty(ListStreams.ROOT_URL_PROPERTY, rootUrl);
    }

    /** A daily start of the service (no prayer id), waiting for its video refresh. */
    private static void dailyRun() throws InterruptedException {
        // join() blocks until the refresh thread ends, so the stored lists are final when they are
        // read.
        Robolectric.buildService(ServicePeriodic.class).create().startCommand(0, 1).get().videoRefresh.join();
    }

    private static List<String> storedIds(String channelId) {
        VideoChannel c = new VideoChannel(RuntimeEnvironment.getApplication(), channelId, 0, 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < c.getVideoItemCount(); i++) ids.add(c.getVideoItem(i).getId());
        return ids;
    }

    @Test
    public void dailyRunAddsEachChannelsNewerVideosButNotOlderOrDeletedOnes() throws Exception {
        // Deleted before the run, so the refresh must not bring this video back.
        new VideoChannel(RuntimeEnvironment.getApplication(), FIRST, 0, 0).deleteVideoItem("qw3Tf8aLk2E");
        dailyRun();
        // The first channel, read back from storage, must hold exactly these four ids in this
        // order, without qw3Tf8aLk2E.
        assertEquals(List.of("qw6Yb2nTe8D", "qw4Rs7kVu1F", "qw9Hd2pXr7M", "qw1Lm5sNc4Q"), storedIds(FIRST));
        // The second channel was refreshed as well and now starts with a new video.
        assertEquals("nk3Qa9wEr5T", storedIds(AppConstants.playlistIds[1]).get(0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoList.class)
                .putExtra("com.calvaro.android.imaanify.CHANNEL_ID", FIRST);
        ListView list = Robolectric.buildActivity(ActivityVideoList.class, intent).setup().get()
                .findViewById(R.id.carddemo_list_base1);
        // The list screen shows the same four stored videos, in the same order.
        assertEquals(4, list.getAdapter().getCount());
        CardVideoItemList first = (CardVideoItemList) list.getAdapter().getItem(0);
        assertEquals("qw6Yb2nTe8D", first.getVideoId());
        VideoChannel channel = new VideoChannel(RuntimeEnvironment.getApplication(), FIRST, 0, 0);
        assertTrue(channel.getVideoItemInfo("qw6Yb2nTe8D").isNew());
        // The new video is marked as new, and its duration comes from the server in ISO 8601 form.
        assertEquals("PT10M20S", channel.getVideoItem(0).getDuration());
    }

    @Test
    public void anUnreachableServerLeavesTheStoredListsAsTheyWere() throws Exception {
        List<List<String>> before = new ArrayList<>();
        for (String id : AppConstants.playlistIds) before.add(storedIds(id));
        // Stopping the server before the run makes every request fail; each channel's list is then
        // compared with its earlier copy by index.
        server.stop();
        dailyRun();
        for (int i = 0; i < before.size(); i++) assertEquals(before.get(i), storedIds(AppConstants.playlistIds[i]));
    }
}
