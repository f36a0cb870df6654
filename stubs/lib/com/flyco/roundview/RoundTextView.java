package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the round-cornered TextView library, which no registry serves: a plain TextView.
 */
public class RoundTextView extends TextView {

    /**
     * Ignores the corner and stroke attributes that the library draws.
     */
    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
