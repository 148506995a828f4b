/*
 * Adds a gap after each list item and paints it. getItemOffsets reserves mItemSize pixels below
 * each item (vertical) or to its right (any other orientation), and onDraw fills exactly that
 * strip with mPaint, starting just past the child's margin. Both use the one thickness, so
 * setItemSize changes the gap and the painted strip together.
 */
package cn.com.evlezo.brains.other.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain divider after every item of a list: below each item for LinearLayoutManager.VERTICAL (1),
 * to its right for HORIZONTAL (0). Its thickness is setItemSize pixels, 1dp by default.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation;
    private int mItemSize;
    private Paint mPaint;

    public DividerItemDecoration(Context context, int orientation) {
        this.mOrientation = orientation;
        // Whole pixels for 1dp, rounded down but never below 1: density 2.75 gives 2, and density
        // 0.75 gives 0, so 1.
        this.mItemSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Offsets are taken at layout, so a new size shows fully only once the list lays out again.
     */
    public void setItemSize(int itemSize) {
        this.mItemSize = itemSize;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int _count = parent.getChildCount();
        for (int i = 0; i < _count; i++) {
            View _child = parent.getChildAt(i);
            RecyclerView.LayoutParams _lp = (RecyclerView.LayoutParams) _child.getLayoutParams();
            // Only the children now on screen are drawn, and any orientation value other than
            // VERTICAL takes the horizontal branch.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int _top = _child.getBottom() + _lp.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), _top, parent.getWidth() - parent.getPaddingRight(),
                        _top + mItemSize, mPaint);
            } else {
                int _left = _child.getRight() + _lp.rightMargin;
                c.drawRect(_left, parent.getPaddingTop(), _left + mItemSize,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
