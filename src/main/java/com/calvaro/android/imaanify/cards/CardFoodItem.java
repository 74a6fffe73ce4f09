package com.calvaro.android.imaanify.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaro.android.imaanify.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Card built on R.layout.cardviewitem_foodnumber. The card's title (set by setTitle()) and the
 * description field are read each time setupInnerViewElements() runs, so set them before the card
 * is bound.
 */
public class CardFoodItem extends Card {

    public String description;
    public String status;

    TextView titleView;
    TextView descriptionView;

    /**
     * Constructor with a custom inner layout.
     *
     * @param context The application's context.
     */
    public CardFoodItem(Context context) {
        this(context, R.layout.cardviewitem_foodnumber);
    }

    /**
     * Constructor with a custom inner layout.
     *
     * @param context The application's context.
     * @param innerLayout The id of a layout.
     */
    private CardFoodItem(Context context, int innerLayout) {
        super(context, innerLayout);
    }


    @Override
    public final void setupInnerViewElements(ViewGroup rootView, View convertView) {

        // The layout may lack either view, so each lookup is null-checked before its text is set.
        titleView = (TextView) rootView.findViewById(R.id.cardId_foodnumber);
        descriptionView = (TextView) rootView.findViewById(R.id.cardId_description);

        if (titleView != null)
            titleView.setText(title);

        if (descriptionView != null)
            descriptionView.setText(description);

    }


}
