/*
 * Stand-in for cardslib's CardView (not served by a registry): shows a Card's header title, its
 * thumbnail, and its inner layout (the card's title, or the card's own layout filled by its
 * setupInnerViewElements(parent, view)); a tap goes to the card's click listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * setCard rebuilds every child from the given Card on each call, using an 8dp pad: an optional
 * bold header line above a row that holds an optional 80dp square thumbnail beside an inner frame
 * taking the remaining width.
 */
public class CardView extends LinearLayout {

    protected Card mCard;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCard != null && mCard.getOnClickListener() != null)
                    mCard.getOnClickListener().onClick();
            }
        });
    }

    public void setCard(Card card) {
        mCard = card;
        removeAllViews();
        Context context = getContext();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        if (card.getCardHeader() != null) {
            TextView header = new TextView(context);
            header.setText(card.getCardHeader().getTitle());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            addView(header);
        }
        LinearLayout row = new LinearLayout(context);
        addView(row);
        if (card.getCardThumbnail() != null) {
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(thumbnail, new LayoutParams(pad * 10, pad * 10));
            card.getCardThumbnail().show(thumbnail);
        }
        FrameLayout inner = new FrameLayout(context);
        inner.setPadding(pad, 0, 0, 0);
        row.addView(inner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        View innerView = card.getInnerLayout() != 0
                ? LayoutInflater.from(context).inflate(card.getInnerLayout(), inner, false) : new TextView(context);
        inner.addView(innerView);
        card.setupInnerViewElements(inner, innerView);
    }
}
