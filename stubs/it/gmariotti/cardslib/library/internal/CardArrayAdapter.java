/*
 * Stand-in for cardslib's CardArrayAdapter (not served by a registry): shows each Card in a
 * CardView; a swipeable card swiped sideways leaves the list and calls its swipe listener; with
 * undo on, an undo bar takes its row until the next swipe, and tapping it puts the card back and
 * calls its undo listener.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

public class CardArrayAdapter extends BaseAdapter {

    protected List<Card> mCards;
    boolean undoEnabled;
    Card undoCard;

    public CardArrayAdapter(Context context, List<Card> cards) {
        mCards = cards;
    }

    /** Turns undo on for swiped cards. */
    public void enableUndo() {
        undoEnabled = true;
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Card getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        if (card == undoCard) {
            TextView undoBar = new TextView(parent.getContext());
            undoBar.setText("Removed. Tap to undo");
            undoBar.setPadding(32, 32, 32, 32);
            undoBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoCard = null;
                    if (card.undoListener != null)
                        card.undoListener.onUndoSwipe(card);
                    notifyDataSetChanged();
                }
            });
            return undoBar;
        }
        CardView view = convertView instanceof CardView ? (CardView) convertView : new CardView(parent.getContext());
        view.setTranslationX(0);
        view.setCard(card);
        view.setOnTouchListener(!card.swipeable ? null : new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getRawX() - downX;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(dx);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setTranslationX(0);
                        // Swiped past a third of its width: no click, the card leaves the list.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > v.getWidth() / 3f) {
                            v.setPressed(false);
                            swipe(card);
                            return true;
                        }
                }
                return false;
            }
        });
        return view;
    }

    void swipe(Card card) {
        if (undoCard != null)
            mCards.remove(undoCard);
        undoCard = undoEnabled ? card : null;
        if (!undoEnabled)
            mCards.remove(card);
        if (card.swipeListener != null)
            card.swipeListener.onSwipe(card);
        notifyDataSetChanged();
    }
}
