package cn.obvoto.frame.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the served ultra-ptr library (in.srain.cube.views.ptr), under
 * the framework's package name.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
