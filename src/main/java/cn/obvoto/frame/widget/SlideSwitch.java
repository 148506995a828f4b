/*
 * Draws a switch from its checked flag alone: onDraw fills a rounded track in green or grey, with
 * a white circle at the right or left end. A click goes through performClick, which flips the flag
 * via setChecked. setChecked redraws and notifies the listener only when the value really changes,
 * so setting the same value twice reports once.
 */
package cn.obvoto.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb at the left (off) or right (on). A tap
 * toggles it; every change of the checked state is reported to the OnCheckedChangeListener.
 */
public class SlideSwitch extends View {

    private static final int COLOR_ON = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // View's touch handling calls performClick only on clickable views, and performClick is
        // what toggles the switch.
        setClickable(true);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public SlideSwitch(Context context) {
        super(context);
        setClickable(true);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener already sees the new
        // state.
        setChecked(!mChecked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives 50dp x 28dp.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an EXACTLY size, caps the default by an AT_MOST size, and uses the
        // default otherwise. At density 2 the default is 100 by 56 pixels.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float margin = h / 10;
        // The thumb's centre sits one radius in from an end, and its radius shrinks by a tenth of
        // the height. For example, h of 56 gives a track radius of 28 and a thumb radius of 22.4.
        float cx = mChecked ? w - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - margin, mPaint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SlideSwitch view, boolean isChecked);
    }
}
