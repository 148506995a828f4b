// Replacement for com.bigkoo.pickerview.lib.WheelView (old android-wheel API of
// Android-PickerView): a vertical number wheel; a tap above or below the middle row turns it.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean isCyclic;
    private String label;
    private final List<OnWheelChangedListener> changingListeners =
            new ArrayList<OnWheelChangedListener>();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        itemPaint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** The current index stays as it is, as in the original wheel. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /** Shown after the current item, e.g. a unit such as "year". */
    public void setLabel(String newLabel) {
        label = newLabel;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range wraps around on a cyclic wheel and is ignored otherwise. A change
     * tells the changing listeners the old and the new index.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int _count = adapter.getItemsCount();
        if (index < 0 || index >= _count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % _count) + _count) % _count;
        }
        if (index != currentItem) {
            int _old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener _listener : changingListeners) {
                _listener.onChanged(this, _old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        return (int) (itemPaint.getTextSize() * 1.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int _height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int _width = (int) itemPaint.measureText("0000" + (label != null ? label : ""))
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(_width, widthMeasureSpec),
                resolveSize(_height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int _count = adapter.getItemsCount();
        int _itemHeight = getItemHeight();
        float _centerX = getWidth() / 2f;
        float _centerY = getHeight() / 2f;
        float _baseline = -(itemPaint.ascent() + itemPaint.descent()) / 2f;
        // Rows above and below the middle show the neighbouring items, in grey.
        int _half = visibleItems / 2;
        for (int i = -_half; i <= _half; i++) {
            int _index = currentItem + i;
            if (isCyclic) {
                _index = ((_index % _count) + _count) % _count;
            }
            String _text = adapter.getItem(_index);
            if (_text == null) {
                continue;
            }
            if (i == 0) {
                itemPaint.setColor(Color.BLACK);
                if (label != null) {
                    _text = _text + label;
                }
            } else {
                itemPaint.setColor(Color.GRAY);
            }
            canvas.drawText(_text, _centerX, _centerY + i * _itemHeight + _baseline, itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap above the middle row goes to the previous item, below it to the next one.
            float _offset = event.getY() - getHeight() / 2f;
            if (Math.abs(_offset) > getItemHeight() / 2f) {
                setCurrentItem(currentItem + (_offset < 0 ? -1 : 1));
            }
        }
        return true;
    }
}
