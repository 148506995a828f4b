package cn.obvoto.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A RadioButton (used with button="@null") whose left drawable and text are drawn together in the
 * middle of the button instead of at its left edge.
 */
public class CenterRadioButton extends RadioButton {

    public CenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterRadioButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Content with a left drawable is laid out from the left, and onDraw shifts it by half the
        // free space.
        if (getCompoundDrawables()[0] != null) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
            canvas.translate(free / 2, 0);
        }
        super.onDraw(canvas);
    }
}
