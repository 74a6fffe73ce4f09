/*
 * Lists the videos of one channel as swipeable cards with lazily loaded thumbnails. Android calls
 * onAttach, onCreate, onCreateView, onActivityCreated and onResume in that order. So the
 * VideoItemManager is initialised and the channel id read before the image loader is configured,
 * and all of them are ready before onResume builds the list. onResume asks VideoItemManager for
 * the channel and wraps each video item in a CardVideoItemList that shares the one ImageLoader and
 * DisplayImageOptions. It then hands the cards to a CardArrayAdapter on the CardListView.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.cards.CardVideoItemList;
import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class FragmentVideoList extends Fragment {

    private Context context;
    private View rootView;

    String channelId;
    ArrayList<Card> cards;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    VideoItemManager videoItemManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StorageUtils.getCacheDirectory(this.getActivity());
        // Configures the process-wide ImageLoader singleton with an LRU memory cache capped at 2 *
        // 1024 * 1024 = 2,097,152 bytes, disk cache files named by the MD5 of the image URI, and
        // debug logging.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getActivity())
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Per-card display options: images are cached both in memory and on disk,
        // video_thumb_loading shows while a thumbnail loads, and video_thumb_failed shows if it
        // cannot be loaded.
        displayOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .displayer(new SimpleBitmapDisplayer())
                        .showImageOnFail(R.drawable.video_thumb_failed)
                        .showImageOnLoading(R.drawable.video_thumb_loading).build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        videoItemManager = VideoItemManager.getInstance();
        // init receives the application context rather than the activity, since the manager is a
        // shared instance that outlives this fragment.
        videoItemManager.init(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created without arguments, and this line
        // then throws NullPointerException. The key must match the one FragmentVideoChannels puts
        // on its Intent.
        channelId = getArguments().getString("com.calvaro.android.imaanify.CHANNEL_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflator.inflate(R.layout.fragment_videolist, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The card list is rebuilt from VideoItemManager on every resume, so returning to the
        // fragment picks up whatever items the channel holds at that point.
        cards = new ArrayList<Card>();
        VideoChannel videoChannel = videoItemManager.getVideoChannel(channelId);
        int videoCount = videoChannel.getVideoItemCount();

        for (int i = 0; i < videoCount; i++) {

            CardVideoItemList card = new CardVideoItemList(context);

            card.setChannelId(channelId);
            card.setVideoId(videoChannel.getVideoItem(i).getId());
            card.setTitle(videoChannel.getVideoItem(i).getTitle());
            card.setThumbnailUrl(videoChannel.getVideoItem(i).getThumbnail());
            card.setDuration(videoChannel.getVideoItem(i).getDuration());

            card.setSwipeable(true);
            // Each card's id is its video id, so two items with the same video id would yield
            // cards with equal ids.
            card.setId(card.getVideoId());
            card.setPlaceholderResource();
            card.setImageLoader(imageLoader);
            card.setImageOptions(displayOptions);
            card.setupCardListeners();

            cards.add(card);
        }

        CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(context, cards);

        cardArrayAdapter.enableUndo();

        // The list is looked up in the fragment's own view. If the layout lacks this id, no
        // adapter is set and the screen stays empty.
        CardListView listView = (CardListView) getView().findViewById(R.id.carddemo_list_base1);

        if (listView != null) {
            listView.setAdapter(cardArrayAdapter);
        }
    }
}
