package cn.obvoto.frame.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The classic arrow-and-text refresh header of the served ultra-ptr library, under the
 * framework's package name.
 */
public class PtrClassicDefaultHeader extends in.srain.cube.views.ptr.PtrClassicDefaultHeader {

    public PtrClassicDefaultHeader(Context context) {
        super(context);
    }

    public PtrClassicDefaultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicDefaultHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
