// Replacement for RoundCornerProgressBar 1.x's com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar:
// the plain bar, with nothing beyond the base's attributes.
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class RoundCornerProgressBar extends BaseRoundCornerProgressBar {

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setup(TypedArray typedArray, DisplayMetrics metrics) {
        // The plain bar has no attributes of its own (no icon or text).
    }
}
