/*
 * TextView that sets the roboto_thin.ttf asset font in every constructor, covering views built in
 * code and views inflated from layout XML.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRoboto extends TextView {

    public TextViewRoboto(Context context) {
        super(context);

        createFont();
    }

    public TextViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);

        createFont();
    }

    public TextViewRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createFont();
    }

    /**
     * Creates a new Typeface from assets each call, once per view instance.
     */
    public void createFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "roboto_thin.ttf");
        setTypeface(tf);
    }
}
