/*
 * Stand-in for cardslib's CardHeader (not served by a registry): a title shown above the card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardHeader {

    String title;

    public CardHeader(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
