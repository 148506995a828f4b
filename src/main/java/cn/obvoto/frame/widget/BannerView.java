package cn.obvoto.frame.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.obvoto.frame.utils.RKConfig;

/**
 * A pager of banner pages (any PagerAdapter). startAutoScroll moves to the next page every
 * RKConfig.BANNER_PLAY_DELAY ms, wrapping from the last page to the first; a tap on a page is
 * reported to the OnBannerClickListener with the page's position.
 */
public class BannerView extends ViewPager {

    private OnBannerClickListener mOnBannerClickListener;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter _adapter = getAdapter();
            if (_adapter != null && _adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % _adapter.getCount());
            }
            postDelayed(this, RKConfig.BANNER_PLAY_DELAY);
        }
    };

    private final GestureDetector mTapDetector;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                PagerAdapter _adapter = getAdapter();
                if (mOnBannerClickListener != null && _adapter != null && _adapter.getCount() > 0) {
                    mOnBannerClickListener.onClick(BannerView.this, getCurrentItem());
                }
                return false;
            }
        });
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        mOnBannerClickListener = listener;
    }

    /**
     * Starts (or restarts) the timer; calling it again does not speed the scrolling up.
     */
    public void startAutoScroll() {
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, RKConfig.BANNER_PLAY_DELAY);
    }

    public void stopAutoScroll() {
        removeCallbacks(mScrollRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public interface OnBannerClickListener {
        void onClick(BannerView view, int num);
    }
}
