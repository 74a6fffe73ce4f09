/*
 * Stand-in for cardslib's CardThumbnail (not served by a registry): the image beside the card's
 * content, from a drawable, or loaded by the card itself in setupInnerViewElements(View).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class CardThumbnail {

    int drawableId;
    boolean external;

    public CardThumbnail(Context context) {
    }

    /** Shows this drawable. */
    public void setDrawableResource(int drawableId) {
        this.drawableId = drawableId;
    }

    /** The image is loaded by setupInnerViewElements(View) instead of from a drawable. */
    public void useExternalImage() {
        external = true;
    }

    /** Loads the image into the thumbnail's ImageView (overridden where useExternalImage() is set). */
    public void setupInnerViewElements(View view) {
    }

    /** Shows the thumbnail in its ImageView. */
    public void show(ImageView view) {
        if (external)
            setupInnerViewElements(view);
        else
            view.setImageResource(drawableId);
    }
}
