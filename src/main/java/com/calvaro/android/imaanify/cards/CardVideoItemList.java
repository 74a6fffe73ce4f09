/*
 * Shows one video as a swipeable card with a thumbnail, title, formatted duration, a new badge,
 * and tappable favourite and watched icons. The state of each video lives in the shared
 * VideoItemManager, keyed by channel id and video id, so the card holds only those ids plus the
 * display data given through its setters. setupCardListeners() builds the thumbnail and the tap,
 * swipe and undo listeners. setupInnerViewElements() re-reads the channel's VideoItemInfo each
 * time a view is bound. A tap opens ActivityVideoPlayer, a swipe deletes the video from its
 * channel, and an undo restores it.
 */
package com.calvaro.android.imaanify.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaro.android.imaanify.ActivityVideoPlayer;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItemInfo;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.calvaro.android.imaanify.utils.UtilsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

/**
 * Card for one video of a channel. Set the channel id, video id, title, duration, thumbnail URL,
 * image loader and image options first: setupCardListeners() and setupInnerViewElements() both
 * read them.
 */
public class CardVideoItemList extends Card {

    // Title of the Card
    protected String title;
    // Description of the Card
    protected String description;
    /**
     * thumbnailUrl is read once, when setupCardListeners() creates the thumbnail; duration is
     * passed to formatIsoDuration() on every bind.
     */
    protected String thumbnailUrl;
    protected String duration;

    /**
     * VideoThumbnail reads imageLoader and imageOptions only when its view is set up, not when it
     * is created, so both must be set before the card is shown.
     */
    protected ImageLoader imageLoader;

    protected DisplayImageOptions imageOptions;

    /**
     * videoId and channelId are the keys into VideoItemManager; the listeners read them when they
     * fire, so changing them later redirects taps and swipes.
     */
    protected String videoId;

    protected String channelId;

    protected int placeholderResId;

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView durationView;

    /**
     * These view references are replaced on every bind; the click listeners read favoriteButton
     * and watchedButton through the card at tap time, so they act on the views from the latest
     * bind.
     */
    RelativeLayout layout;
    ImageView newBadge;
    ImageView favoriteButton;
    ImageView watchedButton;

    VideoItemManager videoItemManager;

    UtilsManager utilsManager;

    /**
     * Constructor with a custom inner layout.
     *
     * @param context The application's context.
     */
    public CardVideoItemList(Context context) {
        this(context, R.layout.cardviewitem_videolist_horizontal);
    }

    /**
     * Constructor with a custom inner layout.
     *
     * @param context The application's context.
     * @param innerLayout The id of a layout.
     */
    private CardVideoItemList(Context context, int innerLayout) {
        super(context, innerLayout);


        // init() receives the application context rather than the context passed to the card.
        videoItemManager =  VideoItemManager.getInstance();

        videoItemManager.init(context.getApplicationContext());

        utilsManager = new UtilsManager(context);


    }

    /**
     * Draws a blue heart for a favourite and a gray heart otherwise; the favourite tap also calls
     * it to redraw after a toggle.
     */
    static void setFavoriteIcon(ImageView imageFavorite, boolean isFavorite) {

        if (isFavorite)
            imageFavorite.setImageResource(R.drawable.blue_heart);
        else
            imageFavorite.setImageResource(R.drawable.gray_heart);

    }
    /**
     * Two-state tick only: green when watched, grey otherwise. The white "paused" tick is set only
     * in setupInnerViewElements().
     */
    static void setWatchedIcon(ImageView imageWatched, boolean isWatched) {

        if (isWatched)
            imageWatched.setImageResource(R.drawable.green_tick);
        else
            imageWatched.setImageResource(R.drawable.grey_tick);

    }

    public final void setupCardListeners() {


        // The thumbnail captures thumbnailUrl now, so the URL must be set before this method; a
        // later setThumbnailUrl() does not reach a thumbnail that already exists.
        VideoThumbnail thumb = new VideoThumbnail(mContext, thumbnailUrl);


        // Marks the image as loaded by the app itself, which
        // VideoThumbnail.setupInnerViewElements() does through the image loader.
        thumb.useExternalImage();

        //Add thumbnail to a card
        addCardThumbnail(thumb);


        OnCardClickListener mOnCardClickListener = new OnCardClickListener() {


            @Override
            public void onClick() {

                // The ids are copied when the card is tapped, not when the listener is made, so
                // the card's current channel and video are opened.
                String tappedChannelId = channelId;
                String tappedVideoId = videoId;

                Intent intent = new Intent(mContext, ActivityVideoPlayer.class);
                intent.putExtra("com.calvaro.android.imaanify.CHANNEL_ID", tappedChannelId);
                intent.putExtra("com.calvaro.android.imaanify.VIDEO_ID", tappedVideoId);

                // The selection is stored in the shared manager as well as in the intent extras,
                // before the activity starts.
                videoItemManager.setSelectedChannelId(tappedChannelId);
                videoItemManager.setSelectedVideoId(tappedVideoId);

                mContext.startActivity(intent);

            }

        };

        setOnClickListener(mOnCardClickListener);


        OnSwipeListener mySwipeListener = new Card.OnSwipeListener() {
            @Override
            public void onSwipe(Card card)
            {
                // The card passed in is cast to CardVideoItemList and its own ids are used, so the
                // listener acts on the swiped card rather than on the card it was registered on.
                VideoChannel videoChannel = videoItemManager.getVideoChannel(((CardVideoItemList) card).getChannelId());

                videoChannel.deleteVideoItem(((CardVideoItemList) card).getVideoId());
            }
        };
        //Set the swipeable listener
        setOnSwipeListener(mySwipeListener);

        OnUndoSwipeListListener mUndoSwipeListListener = new Card.OnUndoSwipeListListener(){
            @Override
            public void onUndoSwipe(Card card) {
                VideoChannel videoChannel = videoItemManager.getVideoChannel(((CardVideoItemList) card).getChannelId());

                // Undo restores the same video id that the swipe deleted from that channel.
                videoChannel.undoDeleteVideoItem(((CardVideoItemList) card).getVideoId());
            }
        };
        setOnUndoSwipeListListener(mUndoSwipeListListener);

    }

    @Override
    public final void setupInnerViewElements(ViewGroup rootView, View convertView) {

        // Channel state is fetched fresh on each bind, so the favourite, watched and new flags
        // reflect toggles made elsewhere.
        VideoChannel videoChannel = videoItemManager.getVideoChannel(channelId);


        layout = (RelativeLayout) rootView.findViewById(R.id.cardId_videolayout);

        titleView = (TextView) rootView.findViewById(R.id.cardId_title);
        durationView = (TextView) rootView.findViewById(R.id.cardId_duration);

        if (titleView != null)
            titleView.setText(title);

        if (subtitleView != null)
            subtitleView.setText(description);

        if (durationView != null)
        {
            durationView.setText(utilsManager.formatIsoDuration(duration));
        }

        // If the video has no VideoItemInfo, every flag stays false: the badge is hidden, the
        // heart is gray and the tick is grey.
        boolean favorite = false;
        boolean watched = false;
        boolean updated = false;

        int tickState = 0;
        VideoItemInfo videoItemInfo = videoChannel.getVideoItemInfo(videoId);
        if (videoItemInfo != null)
        {
            favorite = videoItemInfo.isFavorite();
            watched = videoItemInfo.isWatched();
            updated = videoItemInfo.isNew();



            // Watched takes priority over paused. A watched video that is also paused gets
            // tickState 2, the green tick; only an unwatched paused video gets 1, the white tick.
            if (watched)
                tickState = 2;
            else if (videoChannel.isVideoPaused(videoId))
                tickState = 1;
            else
                tickState = 0;
        }

        newBadge = (ImageView) rootView.findViewById(R.id.cardId_newBadge);

        if (newBadge != null) {

            if (updated)
                newBadge.setVisibility(View.VISIBLE);
            else
                newBadge.setVisibility(View.GONE);
        }

        favoriteButton = (ImageView) rootView.findViewById(R.id.cardId_favorite);

        if (favoriteButton != null) {

            setFavoriteIcon(favoriteButton, favorite);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ImageView favoriteView = favoriteButton;

                    String channelId = CardVideoItemList.this.channelId;
                    String videoId = CardVideoItemList.this.videoId;

                    VideoChannel videoChannel = videoItemManager.getVideoChannel(channelId);

                    // If the channel cannot be found, the icon is drawn as not favourite and no
                    // state changes.
                    boolean isFavorite = false;
                    if (videoChannel != null) {
                        // toggleFavorite() returns the new state, so a video that was not a
                        // favourite before the tap yields true and a blue heart.
                        isFavorite = videoChannel.toggleFavorite(videoId);
                    }

                    setFavoriteIcon(favoriteView, isFavorite);

                }
            });
        }

        watchedButton = (ImageView) rootView.findViewById(R.id.cardId_watched);

        if (watchedButton != null) {

            ImageView watchedView = watchedButton;
            // Three states are drawn here: 2 is green, 1 is white for paused, and 0 is grey.
            if (tickState==2)
                watchedView.setImageResource(R.drawable.green_tick);
            else if (tickState==1)
                watchedView.setImageResource(R.drawable.white_tick);
            else
                watchedView.setImageResource(R.drawable.grey_tick);

            watchedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ImageView watchedView = watchedButton;

                    String channelId = CardVideoItemList.this.channelId;
                    String videoId = CardVideoItemList.this.videoId;

                    VideoChannel videoChannel = videoItemManager.getVideoChannel(channelId);

                    boolean isWatched = false;
                    if (videoChannel != null) {
                        isWatched = videoChannel.toggleWatched(videoId);
                    }

                    // After a tap only green or grey can be shown; the white tick returns on the
                    // next bind if the channel still reports the video as paused.
                    setWatchedIcon(watchedView, isWatched);


                }
            });
        }


    }


    /**
     * Because this is an inner class, each thumbnail reads its own card's imageLoader and
     * imageOptions.
     */
    public class VideoThumbnail extends CardThumbnail {

        String imageUrl;

        public VideoThumbnail(Context context, String imageUrl) {
            super(context);
            this.imageUrl = imageUrl;
        }

        @Override
        public final void setupInnerViewElements(View view)
        {
            // Loads imageUrl into the thumbnail view, using the options set on the card.
            imageLoader.displayImage(imageUrl, (ImageView) view, imageOptions);

        }
    }


    // set the video item info

    public final void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public final void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final String getChannelId()
    {
        return channelId;
    }

    /**
     * Stores the title in the field declared in this class, which setupInnerViewElements() writes
     * into the title view.
     */
    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String getTitle()
    {
        return title;
    }

    public final void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Always sets R.drawable.placeholder; it takes no argument.
     */
    public final void setPlaceholderResource()
    {
        this.placeholderResId = R.drawable.placeholder;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getVideoId()
    {
        return videoId;
    }

    public final void setDuration(String duration) {

        this.duration = duration;
    }

}
