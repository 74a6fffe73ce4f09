/*
 * Shows four fixed video channel cards and opens the video list for whichever card is tapped.
 * onCreateView inflates the layout. onActivityCreated, which runs after that view exists, builds
 * each cardslib Card with a header title from AppConstants.labelStringIds, a description, a
 * drawable thumbnail and a click listener, then binds it to one of four CardViews found through
 * the activity. Every click goes through startVideoList with a hard-coded channel id, which starts
 * ActivityVideoList with that id as an extra. The activity field set in onActivityCreated is
 * shared by the card setup and by startVideoList.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calvaro.android.imaanify.ActivityVideoList;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.utils.AppConstants;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.CardView;

public class FragmentVideoChannels extends Fragment {

    /**
     * Set in onActivityCreated and read later by startVideoList to build the Intent, so it is null
     * until that callback has run.
     */
    Activity activity;
    CardView cardView1;
    CardView cardView2;
    CardView cardView3;
    CardView cardView4;

    protected ScrollView scrollView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Views are looked up through the activity rather than the fragment's own view. This works
        // because by onActivityCreated the inflated layout is part of the activity's view
        // hierarchy.
        scrollView = (ScrollView) activity.findViewById(R.id.video_channels_scroll);

        Card crd1 = new Card(activity);
        CardHeader crdHeader1 = new CardHeader(activity);
        // labelStringIds is read at indexes 0 to 3, so it needs at least four entries or this
        // throws ArrayIndexOutOfBoundsException.
        crdHeader1.setTitle(activity.getResources().getString(AppConstants.labelStringIds[0]));
        crd1.addCardHeader(crdHeader1);
        crd1.setTitle("Quran Weekly's vision is to become the primary contributor for enlivening hearts and enriching minds through Qur\'anic advocacy.");
        CardThumbnail thumbnail1 = new CardThumbnail(activity);
        thumbnail1.setDrawableResource(R.drawable.channel_thumb_quran);
        crd1.addCardThumbnail(thumbnail1);
        // Each card's listener captures one channel id literal, so changing which channel a card
        // opens means changing only that string. The other three cards follow the same pattern.
        crd1.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick() {
                startVideoList("UUV7aA2UxRf3SHyxRoeYb9TQ");
            }
        });

        // findViewById returns null if custom_card1 is missing from the inflated layout, and
        // setCard would then throw NullPointerException; the same holds for the other three card
        // views.
        cardView1 = (CardView) activity.findViewById(R.id.custom_card1);
        cardView1.setCard(crd1);

        // Card 2
        Card crd2 = new Card(activity);
        CardHeader crdHeader2 = new CardHeader(activity);
        crdHeader2.setTitle(activity.getResources().getString(AppConstants.labelStringIds[1]));
        crd2.addCardHeader(crdHeader2);
        crd2.setTitle("We are a group of volunteers exclusively dedicated to uploading brother Nouman Ali Khan\'s lectures onto one channel for easier access and referencing.");
        CardThumbnail thumbnail2 = new CardThumbnail(activity);
        thumbnail2.setDrawableResource(R.drawable.channel_thumb_hadith);
        crd2.addCardThumbnail(thumbnail2);
        crd2.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick() {
                startVideoList("UUNdUFOtzSx3FS71pHkQLxhQ");
            }
        });

        cardView2 = (CardView) activity.findViewById(R.id.custom_card2);
        cardView2.setCard(crd2);

        // Card 3
        Card crd3 = new Card(activity);
        CardHeader crdHeader3 = new CardHeader(activity);
        crdHeader3.setTitle(activity.getResources().getString(AppConstants.labelStringIds[2]));
        crd3.addCardHeader(crdHeader3);
        crd3.setTitle("This is Shaykh Dr. Yasir Qadhi\'s Official YouTube Channel.");
        CardThumbnail thumbnail3 = new CardThumbnail(activity);
        thumbnail3.setDrawableResource(R.drawable.channel_thumb_scholars);
        crd3.addCardThumbnail(thumbnail3);
        crd3.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick() {
                startVideoList("UUlUa7-iHJNKEM2e_zWYSPQg");
            }
        });

        cardView3 = (CardView) activity.findViewById(R.id.custom_card3);
        cardView3.setCard(crd3);

        // Card 4
        Card crd4 = new Card(activity);
        CardHeader crdHeader4 = new CardHeader(activity);
        crdHeader4.setTitle(activity.getResources().getString(AppConstants.labelStringIds[3]));
        crd4.addCardHeader(crdHeader4);
        crd4.setTitle("Selected videos from various Muslim speakers.");
        CardThumbnail thumbnail4 = new CardThumbnail(activity);
        thumbnail4.setDrawableResource(R.drawable.channel_thumb_lectures);
        crd4.addCardThumbnail(thumbnail4);
        crd4.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick() {
                startVideoList("UUX4kkW2kc-x_3EbbkxhZZLw");
            }
        });

        cardView4 = (CardView) activity.findViewById(R.id.custom_card4);
        cardView4.setCard(crd4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_channels, container, false);
    }

    /**
     * Only reached from card clicks, which can happen only after onActivityCreated has set
     * activity. The extra key is the same string FragmentVideoList reads from its arguments as the
     * channel id.
     */
    final void startVideoList(String id) {
        Intent intent = new Intent(activity, ActivityVideoList.class);
        intent.putExtra("com.calvaro.android.imaanify.CHANNEL_ID", id);
        startActivity(intent);
    }
}
