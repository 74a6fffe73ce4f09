package com.calvaro.android.imaanify;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class FragVideo$ActionBarPaddedFrameLayout extends FrameLayout {

        public FragVideo$ActionBarPaddedFrameLayout(Context context) {
            this(context, null);
        }

        public FragVideo$ActionBarPaddedFrameLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FragVideo$ActionBarPaddedFrameLayout(Context context, AttributeSet attrs,
                                     int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setActionBar(ActionBar actionBar) {
            mActionBar = actionBar;
            requestLayout();
        }

        public void setEnablePadding(boolean enablePadding) {
            mEnablePadding = enablePadding;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Pad the top by the action bar's height while it is showing.
            int paddingTop = 0;
            if (mEnablePadding && mActionBar != null && mActionBar.isShowing()) {
                paddingTop = mActionBar.getHeight();
            }
            setPadding(0, paddingTop, 0, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        private ActionBar mActionBar;
        private boolean mEnablePadding = true;
    }
