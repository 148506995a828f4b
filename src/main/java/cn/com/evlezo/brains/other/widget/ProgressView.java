/*
 * Lays out a flat horizontal progress bar with a percentage label at its right, both created in
 * code inside a RelativeLayout. The bar's maximum is fixed at 100, so values are percentages, and
 * setProgressValue writes the same number to both the label and the bar. Constructors that receive
 * attributes read text size, text colour, bar colour, bar height and starting value from the
 * ProgressView styleable. The context-only constructor skips that step and keeps the TextView and
 * bar defaults. The nested bar subclass strips the library's padding and corner radius and gives
 * the bar a fixed background colour.
 */
package cn.com.evlezo.brains.other.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.utils.CommonUtil;

import com.akexorcist.roundcornerprogressbar.BaseRoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.lang.reflect.Field;

/**
 * 带进度的进度控件
 *
 */
public class ProgressView extends RelativeLayout {
    private TextView tvValue;
    private CustomProgressBar pb;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context) {
        pb = new CustomProgressBar(context, null);
        tvValue = new TextView(context);
        pb.setId(CommonUtil.generateId());
        tvValue.setId(CommonUtil.generateId());
        // Children are added before their layout params are read below: addView supplies default
        // RelativeLayout params, and before that getLayoutParams would return null.
        addView(pb);
        addView(tvValue);
        Resources _res = getResources();
        pb.setMax(100);
        LayoutParams _plp = (LayoutParams) pb
                .getLayoutParams();
        _plp.width = LayoutParams.MATCH_PARENT;
        _plp.addRule(CENTER_VERTICAL);
        // The bar fills whatever width is left of the label, which is pinned to the right edge;
        // both are centred vertically.
        _plp.addRule(LEFT_OF, tvValue.getId());
        tvValue.setSingleLine(true);
        tvValue.setGravity(Gravity.RIGHT);
        LayoutParams _vlp = (LayoutParams) tvValue
                .getLayoutParams();
        _vlp.leftMargin = _res
                .getDimensionPixelSize(R.dimen.content_margin_small);
        _vlp.addRule(ALIGN_PARENT_RIGHT);
        _vlp.addRule(CENTER_VERTICAL);
        _vlp.width = LayoutParams.WRAP_CONTENT;
        tvValue.setEms(2);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressView);
        Resources _res = getResources();
        try {
            // Each attribute falls back to an app resource when absent: normal text size, grey
            // text, a blue bar, a 20 dp bar height and a starting value of 0.
            setValueTextSize(typedArray.getDimensionPixelSize(
                    R.styleable.ProgressView_pvTextSize,
                    _res.getDimensionPixelSize(R.dimen.text_normal)));
            setValueTextColor(typedArray.getColor(
                    R.styleable.ProgressView_pvTextColor, _res
                            .getColor(R.color.color_text_grey)));
            setProgressColor(typedArray.getColor(
                    R.styleable.ProgressView_pvProgressColor,
                    _res.getColor(R.color.color_text_blue)));
            setProgressHeight(typedArray.getDimensionPixelOffset(
                    R.styleable.ProgressView_pvProgressHeight,
                    CommonUtil.dip2px(20f)));
            setProgressValue(typedArray.getInteger(
                    R.styleable.ProgressView_pvValue, 0));
        } finally {
            // Recycling in finally returns the typed array even if one of the setters throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * 设置值显示文字大小
     *
     * @param size
     */
    public void setValueTextSize(float size) {
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置值显示文字颜色
     *
     * @param color
     */
    public void setValueTextColor(int color) {
        tvValue.setTextColor(color);
    }

    /**
     * 设置显示值和进度
     *
     * @param value
     */
    public void setProgressValue(int value) {
        // No clamping happens here: 85 shows "85%" and sets the bar to 85 of its maximum of 100,
        // and values outside 0–100 are passed to the bar unchanged.
        tvValue.setText(value + "%");
        pb.setProgress(value);
    }

    public void setProgressValue(String value) {
        BrainsUtils.setValue(tvValue, pb, value);
    }

    public float getProgressValue() {
        return pb.getProgress();
    }

    public void setProgressColor(int color) {
        pb.setProgressColor(color);
    }

    public void setProgressHeight(int height) {
        // Only the stored height changes; during construction this happens before the first layout
        // pass, so the bar is measured with it.
        pb.getLayoutParams().height = height;
    }

    /**
     * Progress bar whose setup runs the library's own setup, then removes padding and rounding,
     * sets the app's background colour, and reapplies colours, maximum and progress from the
     * RoundCornerProgress attributes.
     */
    private static class CustomProgressBar extends RoundCornerProgressBar {

        public CustomProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void setup(Context context, AttributeSet attrs) {
            super.setup(context, attrs);
            setPadding(0);
            setRadius(0);
            // ProgressView creates this bar with null attrs, so every read below falls back to its
            // default: background bg_progress, the library's default colours, a max of 100 and a
            // progress of 0.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            layoutBackground.setPadding(0, 0, 0, 0);
            layoutBackground.setBackgroundResource(R.color.bg_progress);
            layoutBackground = (LinearLayout) findViewById(R.id.round_corner_progress_background);
            // Each attribute value is applied only when the library's boolean field of the
            // matching name reads false, so values the library marks as already set are kept.
            if (!getFieldValue("isBackgroundColorSetBeforeDraw")) {
                setBackgroundLayoutColor(typedArray.getColor(com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress_rcBackgroundColor, getResources().getColor(R.color.bg_progress)));
            }
            layoutProgress = (LinearLayout) findViewById(R.id.round_corner_progress_progress);
            layoutSecondaryProgress = (LinearLayout) findViewById(R.id.round_corner_progress_secondary_progress);
            if (!getFieldValue("isProgressColorSetBeforeDraw")) {
                setProgressColor(typedArray.getColor(com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress_rcProgressColor, DEFAULT_PROGRESS_COLOR),
                        typedArray.getColor(com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress_rcSecondaryProgressColor, DEFAULT_SECONDARY_PROGRESS_COLOR));
            }
            if (!getFieldValue("isMaxProgressSetBeforeDraw")) {
                max = typedArray.getFloat(com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress_rcMax, 100f);
            }
            if (!getFieldValue("isProgressSetBeforeDraw")) {
                progress = typedArray.getFloat(com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress_rcProgress, 0f);
                secondaryProgress = typedArray.getFloat(com.akexorcist.roundcornerprogressbar.R.styleable.RoundCornerProgress_rcSecondaryProgress, 0f);
            }
            // The library's two-argument setup finishes with the same typed array and display
            // metrics, which is why the array is recycled only afterwards.
            setup(typedArray, metrics);
            typedArray.recycle();
        }

        /**
         * Reads a boolean field declared on BaseRoundCornerProgressBar through reflection. Any
         * failure, such as a missing or inaccessible field, returns false, which makes setup apply
         * the attribute value.
         */
        private boolean getFieldValue(String fieldName) {
            boolean value = false;
            try {
                Field field = BaseRoundCornerProgressBar.class.getDeclaredField(fieldName);
                value = field.getBoolean(this);
            } catch (Exception ignored) {
            }
            return value;
        }
    }
}
