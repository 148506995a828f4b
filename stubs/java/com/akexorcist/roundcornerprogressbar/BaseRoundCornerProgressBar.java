// Replacement for RoundCornerProgressBar 1.x's com.akexorcist.roundcornerprogressbar.BaseRoundCornerProgressBar:
// a background with a progress and a secondary progress, each as wide as its share of max.
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays out a padded, rounded background that holds a progress layout and a secondary progress
 * layout. Each is coloured from XML attributes or setters, and each colour gets a new
 * GradientDrawable with the corner radius current at that moment. onMeasure sizes the two inner
 * layouts to their share of the width left inside both paddings, measuring again only when a width
 * changed: for example, an inner width of 200 px with max 100 and progress 30 gives 60 px.
 */
public abstract class BaseRoundCornerProgressBar extends LinearLayout {
    protected static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#ff7f7f7f");
    protected static final int DEFAULT_SECONDARY_PROGRESS_COLOR = Color.parseColor("#7f7f7f7f");
    protected static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#ffdfdfdf");

    protected LinearLayout layoutBackground;
    protected LinearLayout layoutProgress;
    protected LinearLayout layoutSecondaryProgress;

    protected float max;
    protected float progress;
    protected float secondaryProgress;

    private int radius;
    private int padding;

    // True once a setter has changed the value before the bar was first measured.
    private boolean isProgressBarCreated;
    private boolean isProgressSetBeforeDraw;
    private boolean isMaxProgressSetBeforeDraw;
    private boolean isBackgroundColorSetBeforeDraw;
    private boolean isProgressColorSetBeforeDraw;

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_round_corner_progress_bar, this);
        setup(context, attrs);
    }

    /** Reads the RoundCornerProgress attributes; subclasses read theirs in setup(TypedArray, ...). */
    protected void setup(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgress);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        radius = (int) typedArray.getDimension(R.styleable.RoundCornerProgress_rcBackgroundRadius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics));
        padding = (int) typedArray.getDimension(R.styleable.RoundCornerProgress_rcBackgroundPadding,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
        max = typedArray.getFloat(R.styleable.RoundCornerProgress_rcMax, 100f);
        progress = typedArray.getFloat(R.styleable.RoundCornerProgress_rcProgress, 0f);
        secondaryProgress = typedArray.getFloat(R.styleable.RoundCornerProgress_rcSecondaryProgress, 0f);

        layoutBackground = (LinearLayout) findViewById(R.id.round_corner_progress_background);
        layoutBackground.setPadding(padding, padding, padding, padding);
        applyColor(layoutBackground,
                typedArray.getColor(R.styleable.RoundCornerProgress_rcBackgroundColor, DEFAULT_BACKGROUND_COLOR));
        layoutProgress = (LinearLayout) findViewById(R.id.round_corner_progress_progress);
        layoutSecondaryProgress = (LinearLayout) findViewById(R.id.round_corner_progress_secondary_progress);
        applyColor(layoutProgress,
                typedArray.getColor(R.styleable.RoundCornerProgress_rcProgressColor, DEFAULT_PROGRESS_COLOR));
        applyColor(layoutSecondaryProgress, typedArray.getColor(
                R.styleable.RoundCornerProgress_rcSecondaryProgressColor, DEFAULT_SECONDARY_PROGRESS_COLOR));

        setup(typedArray, metrics);
        typedArray.recycle();
    }

    protected abstract void setup(TypedArray typedArray, DisplayMetrics metrics);

    private void applyColor(ViewGroup layout, int color) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setColor(color);
        gradient.setCornerRadius(radius);
        layout.setBackground(gradient);
    }

    public void setBackgroundLayoutColor(int color) {
        applyColor(layoutBackground, color);
        if (!isProgressBarCreated) {
            isBackgroundColorSetBeforeDraw = true;
        }
    }

    public void setProgressColor(int color) {
        applyColor(layoutProgress, color);
        if (!isProgressBarCreated) {
            isProgressColorSetBeforeDraw = true;
        }
    }

    public void setProgressColor(int color, int secondaryColor) {
        applyColor(layoutSecondaryProgress, secondaryColor);
        setProgressColor(color);
    }

    /** Space between the background's edge and the progress. */
    public void setPadding(int padding) {
        this.padding = padding;
        layoutBackground.setPadding(padding, padding, padding, padding);
        requestLayout();
    }

    /** Corner radius of the colours set from now on. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public float getProgress() {
        return progress;
    }

    /** Kept between 0 and max. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, max));
        if (!isProgressBarCreated) {
            isProgressSetBeforeDraw = true;
        }
        requestLayout();
    }

    public void setMax(float max) {
        this.max = max;
        if (!isProgressBarCreated) {
            isMaxProgressSetBeforeDraw = true;
        }
        setProgress(progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The progress layouts get their share of the width inside the background's padding.
        int _width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - layoutBackground.getPaddingLeft() - layoutBackground.getPaddingRight();
        boolean _changed = setShareWidth(layoutProgress, _width, progress);
        _changed |= setShareWidth(layoutSecondaryProgress, _width, secondaryProgress);
        if (_changed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        isProgressBarCreated = true;
    }

    private boolean setShareWidth(LinearLayout layout, int width, float value) {
        int _share = max > 0 && width > 0 ? (int) (width * Math.min(value, max) / max) : 0;
        ViewGroup.LayoutParams _params = layout.getLayoutParams();
        if (_params.width == _share) {
            return false;
        }
        // Changed in place: the second measure pass of onMeasure picks it up.
        _params.width = _share;
        return true;
    }
}
