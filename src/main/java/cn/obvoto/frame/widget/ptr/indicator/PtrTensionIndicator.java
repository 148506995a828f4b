package cn.obvoto.frame.widget.ptr.indicator;

/**
 * The pull indicator of the served ultra-ptr library whose pull slows as it lengthens, under the
 * framework's package name.
 */
public class PtrTensionIndicator extends in.srain.cube.views.ptr.indicator.PtrTensionIndicator {
}
