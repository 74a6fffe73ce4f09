/*
 * TextView that applies the helvetica_neue.ttf asset font in every constructor, so the font holds
 * whether the view is built in code or inflated from XML.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHelveticaNeue extends TextView {

    public TextViewHelveticaNeue(Context context) {
        super(context);

        createFont();
    }

    public TextViewHelveticaNeue(Context context, AttributeSet attrs) {
        super(context, attrs);

        createFont();
    }

    public TextViewHelveticaNeue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createFont();
    }

    /**
     * Loads a new Typeface from assets on each call, once per view instance.
     */
    public void createFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "helvetica_neue.ttf");
        setTypeface(tf);
    }
}
