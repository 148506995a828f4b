package cn.obvoto.frame.widget.ptr;

/**
 * The refresh callbacks of the served ultra-ptr library (checkCanDoRefresh, onRefreshBegin),
 * under the framework's package name.
 */
public interface PtrHandler extends in.srain.cube.views.ptr.PtrHandler {
}
