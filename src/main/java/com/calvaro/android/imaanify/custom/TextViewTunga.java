/*
 * TextView that sets the tunga.ttf asset font in every constructor, covering views built in code
 * and views inflated from layout XML.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTunga extends TextView {

    public TextViewTunga(Context context) {
        super(context);

        createFont();
    }

    public TextViewTunga(Context context, AttributeSet attrs) {
        super(context, attrs);

        createFont();
    }

    public TextViewTunga(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createFont();
    }

    /**
     * Creates a new Typeface from assets each call, once per view instance.
     */
    public void createFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "tunga.ttf");
        setTypeface(tf);
    }
}
