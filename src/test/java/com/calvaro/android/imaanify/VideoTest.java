/*
 * Robolectric tests of the video screens: the channels page in ActivityMain, the card list in
 * ActivityVideoList and ActivityVideoPlayer. Each test resets the singletons and then works on the
 * first playlist through the VideoItemManager channel that the screens also use, so changes made
 * on screen can be read back from that object or from a newly loaded VideoChannel. openList opens
 * the list and lays it out so its cards are children. The player tests pair a stored pause
 * position with YouTubePlayerFragment.setVideoLength and move the main looper's clock forward to
 * let playback time pass.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItem;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.calvaro.android.imaanify.fragments.FragmentVideo;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.api.client.util.DateTime;

import it.gmariotti.cardslib.library.view.CardListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Extra keys that the list and player activities read from their intents.
     */
    private static final String CHANNEL_ID = "com.calvaro.android.imaanify.CHANNEL_ID";
    private static final String VIDEO_ID = "com.calvaro.android.imaanify.VIDEO_ID";
    private static final String FIRST = AppConstants.playlistIds[0];

    @Before
    public void setUp() {
        TestState.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(int seconds) {
        // Moves the main looper's clock forward by this many seconds and runs whatever becomes
        // due; in these tests that is how playback time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int drawable(View image) {
        // The resource id the drawable was created from, so icons can be compared with R.drawable
        // ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static VideoChannel channel() {
        VideoItemManager manager = VideoItemManager.getInstance();
        // Calls init with the current application, because the reset cleared the manager. The
        // returned channel is the same instance the screens change, as the swipe test depends on.
        manager.init(RuntimeEnvironment.getApplication());
        return manager.getVideoChannel(FIRST);
    }

    /** Adds a video newer than the stored ones, so it carries the "new" mark. */
    private static VideoItem addFresh(VideoChannel channel) {
        VideoItem v = new VideoItem();
        v.setId("fresh");
        v.setTitle("Fresh talk");
        v.setDescription("Just published");
        v.setDuration("PT1H2M3S");
        // One millisecond newer than the first stored video, so addNewVideos takes it and marks it
        // as new.
        v.setPublishedAt(new DateTime(channel.getVideoItem(0).getPublishedAt().getValue() + 1));
        channel.addNewVideos(new ArrayList<>(Collections.singletonList(v)));
        return v;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work that was posted while the activity started.
        idle();
        return activity;
    }

    private static CardListView openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoList.class);
        CardListView list = open(ActivityVideoList.class, intent.putExtra(CHANNEL_ID, FIRST))
                .findViewById(R.id.carddemo_list_base1);
        // An explicit measure and layout at 480 × 4000 px gives the list room for every card, so
        // getChildAt(i) finds the i-th card.
        layout(list);
        return list;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    @Test
    public void channelsPageShowsFourChannelsAndATapOpensThatChannelsList() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        int[] cards = {R.id.custom_card1, R.id.custom_card2, R.id.custom_card3, R.id.custom_card4};
        for (int i = 0; i < 4; i++) {
            List<String> texts = FoodListTest.texts(main.findViewById(cards[i]));
            // A card's first text is the channel label and its second is a description longer than
            // 20 characters.
            assertEquals(main.getString(AppConstants.labelStringIds[i]), texts.get(0));
            assertTrue(texts.get(1).length() > 20);
        }
        // The thumbnail is the first child of the card's second child.
        ImageView thumbnail = (ImageView) ((ViewGroup) ((ViewGroup) main.findViewById(cards[0])).getChildAt(1)).getChildAt(0);
        assertEquals(R.drawable.channel_thumb_quran, drawable(thumbnail));

        // The second card opens the second playlist.
        main.findViewById(R.id.custom_card2).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AppConstants.playlistIds[1], started.getStringExtra(CHANNEL_ID));
        ActivityVideoList list = open(ActivityVideoList.class, started);
        assertEquals("Hadith", list.getActionBar().getTitle());
        assertEquals(R.drawable.main_button_pic_hadith, drawable(list.findViewById(android.R.id.home)));
    }

    @Test
    public void listShowsTitleDurationBadgeHeartAndTickThatToggleAndPersist() {
        VideoChannel channel = channel();
        // The fresh video makes four entries: the bundled three plus this one.
        addFresh(channel);
        // The video that is now second gets a pause position, which the assertion below shows as a
        // white tick.
        channel.setPausePosition(channel.getVideoItem(1).getId(), 1000);
        CardListView list = openList();
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // The duration PT1H2M3S is shown as 01:02:03.
        assertTrue(FoodListTest.texts(first).containsAll(List.of("Fresh talk", "01:02:03")));
        assertEquals(View.VISIBLE, first.findViewById(R.id.cardId_newBadge).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.cardId_newBadge).getVisibility());
        assertEquals(R.drawable.white_tick, drawable(second.findViewById(R.id.cardId_watched)));

        View heart = first.findViewById(R.id.cardId_favorite);
        View tick = first.findViewById(R.id.cardId_watched);
        assertEquals(R.drawable.gray_heart, drawable(heart));
        assertEquals(R.drawable.grey_tick, drawable(tick));
        // The clicks toggle favourite and watched, and the icons change at once.
        heart.performClick();
        tick.performClick();
        assertEquals(R.drawable.blue_heart, drawable(heart));
        assertEquals(R.drawable.green_tick, drawable(tick));
        // A new VideoChannel reads from storage, so both flags must have been saved.
        VideoChannel stored = new VideoChannel(RuntimeEnvironment.getApplication(), FIRST, 0, 0);
        assertTrue(stored.getVideoItemInfo("fresh").isFavorite());
        assertTrue(stored.getVideoItemInfo("fresh").isWatched());
    }

    @Test
    public void swipingACardDeletesItsVideoAndUndoPutsItBack() {
        CardListView list = openList();
        // Called after openList, so it returns the channel instance the list already uses.
        VideoChannel channel = channel();
        String second = channel.getVideoItem(1).getId();
        View card = list.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A synthetic swipe moves from x = 5 to x = 400 in 100 ms. That is 395 px across a 480 px
        // card, enough for the list to dismiss the card.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 5, 0));
        assertEquals(2, channel.getVideoItemCount());
        assertNull(channel.getVideoItem(second));

        // The list has changed since the dismiss, so it is laid out again before its children are
        // read.
        layout(list);
        list.getChildAt(1).performClick(); // the undo bar
        assertEquals(3, channel.getVideoItemCount());
        // Undo puts the video back at its old index, 1.
        assertEquals(second, channel.getVideoItem(1).getId());
    }

    @Test
    public void videoCardOpensThePlayerWithTitleAndDescription() {
        VideoItem fresh = addFresh(channel());
        CardListView list = openList();
        // The first card is the fresh video, since it is the newest.
        list.getChildAt(0).performClick();
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Activity player = open(ActivityVideoPlayer.class, started);
        assertEquals(fresh.getTitle(), ((TextView) player.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(fresh.getDescription(), ((TextView) player.findViewById(R.id.textview_description)).getText().toString());
        assertTrue(player.getFragmentManager().findFragmentById(R.id.container_video) instanceof FragmentVideo);
        // Opening the player clears the video's new mark.
        assertFalse(channel().getVideoItemInfo("fresh").isNew());
    }

    /**
     * The controller is kept so the rotation test can change the configuration and compare
     * instances.
     */
    private ActivityController<ActivityVideoPlayer> player;

    /** Opens the player on the channel's first video (PT12M5S) and answers the resume question. */
    private View openPlayer(String videoId, int answer) {
        VideoItemManager.getInstance().setSelectedChannelId(FIRST);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class)
                .putExtra(CHANNEL_ID, FIRST).putExtra(VIDEO_ID, videoId);
        player = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The question ends with 00:01:05? because the stored pause is at 65 s.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("00:01:05?"));
        // The tests use POSITIVE to resume from the pause and NEGATIVE to start over.
        dialog.getButton(answer).performClick();
        idle();
        // The fragment's view; clicking it switches between play and pause.
        return player.get().getFragmentManager().findFragmentById(R.id.container_video).getView();
    }

    private VideoChannel pausedAt65s() {
        VideoChannel channel = channel();
        // A length of 725000 ms (12:05) tells the player where the end is.
        YouTubePlayerFragment.setVideoLength(channel.getVideoItem(0).getId(), 725000);
        // 65000 lies strictly between start and end, so the resume question is asked.
        channel.setPausePosition(channel.getVideoItem(0).getId(), 65000);
        return channel;
    }

    @Test
    public void playerResumesOrStartsOverStoresThePauseAndMarksTheEnd() {
        VideoChannel channel = pausedAt65s();
        String id = channel.getVideoItem(0).getId();

        View video = openPlayer(id, AlertDialog.BUTTON_POSITIVE);
        play(5);
        video.performClick(); // pause
        // Resumed at 65 s, plus 5 s of play, gives 70000 ms, within 100 ms.
        assertEquals(70000, channel.getVideoItemInfo(id).getPausePositionMillis(), 100);

        // The pause is set back to 65 s so that the question is asked again.
        channel.setPausePosition(id, 65000);
        video = openPlayer(id, AlertDialog.BUTTON_NEGATIVE);
        play(2);
        video.performClick();
        // Starting over at 0, plus 2 s of play, gives 2000 ms.
        assertEquals(2000, channel.getVideoItemInfo(id).getPausePositionMillis(), 100);
        assertFalse(channel.getVideoItemInfo(id).isWatched());
        video.performClick(); // play on to the end
        // Play resumes at 2 s, and 723 s later it reaches 725 s, the end, which marks the video as
        // watched.
        play(723);
        assertTrue(channel.getVideoItemInfo(id).isWatched());
    }

    @Test
    public void turningThePhoneRelaysThePlayerAndPlayGoesOnWithoutAQuestion() {
        VideoChannel channel = pausedAt65s();
        String id = channel.getVideoItem(0).getId();
        View video = openPlayer(id, AlertDialog.BUTTON_POSITIVE);
        Activity before = player.get();
        AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
        play(5);
        // Adds the landscape qualifier. configurationChange then keeps the same activity instance,
        // so no new resume question is shown.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        idle();
        assertSame(before, player.get());
        assertSame(answered, ShadowAlertDialog.getLatestAlertDialog());
        // The info layout is hidden in landscape.
        assertEquals(View.GONE, before.findViewById(R.id.layout_info).getVisibility());
        play(2);
        video.performClick(); // pause
        // 65 s + 5 s + 2 s = 72000 ms, so playback went on across the rotation.
        assertEquals(72000, channel.getVideoItemInfo(id).getPausePositionMillis(), 100);
    }
}
