package com.braravio.windmeter.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of a running reading on the take-reading screen.
 */
public class TextProgressBar extends ProgressBar {

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
