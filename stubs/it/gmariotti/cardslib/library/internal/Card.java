/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib, not served by a registry): only the members
 * the project calls and overrides.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Card {

    /** Tap on the card. */
    public interface OnCardClickListener {
        void onClick();
    }

    /** The card was swiped out of its list. */
    public interface OnSwipeListener {
        void onSwipe(Card card);
    }

    /** A swiped card was put back by the undo bar. */
    public interface OnUndoSwipeListListener {
        void onUndoSwipe(Card card);
    }

    protected Context mContext;
    protected String title;
    protected int innerLayout;

    CardHeader header;
    CardThumbnail thumbnail;
    OnCardClickListener clickListener;
    OnSwipeListener swipeListener;
    OnUndoSwipeListListener undoListener;
    boolean swipeable;

    public Card(Context context) {
        this(context, 0);
    }

    /** innerLayout: the layout shown under the header instead of the plain title (0: the title). */
    public Card(Context context, int innerLayout) {
        mContext = context;
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public void addCardThumbnail(CardThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        clickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setOnUndoSwipeListListener(OnUndoSwipeListListener listener) {
        undoListener = listener;
    }

    /** Makes the card swipeable (in a CardListView). */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /** Sets the id that undo goes by; here undo goes by the card itself, so it is not kept. */
    public void setId(String id) {
    }

    /** Fills the inner layout's views; by default the inner view is a TextView showing the title. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view instanceof TextView)
            ((TextView) view).setText(getTitle());
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public CardThumbnail getCardThumbnail() {
        return thumbnail;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    public OnCardClickListener getOnClickListener() {
        return clickListener;
    }
}
