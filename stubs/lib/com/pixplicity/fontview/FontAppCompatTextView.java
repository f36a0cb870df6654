package com.pixplicity.fontview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Stand-in for the custom-font TextView library, which no registry serves: an AppCompatTextView
 * in the theme's font.
 */
public class FontAppCompatTextView extends AppCompatTextView {

    /**
     * Ignores the font attribute that the library applies.
     */
    public FontAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
