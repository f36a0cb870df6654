package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the loading-animation library, which no registry serves: an indeterminate
 * ProgressBar that show() and hide() make visible and gone.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    /**
     * Ignores the indicator style and colour attributes that the library draws with.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
