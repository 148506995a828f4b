/*
 * Payment outcome callbacks. A true return from a boolean method stops AlipayHelpers from showing
 * its own toast.
 */
package cn.obvoto.frame.pay;

public interface OnPayFinish {
    void onPaySuccess();
    boolean onComfirmPayState();
    boolean onPayFailure(String msg);
}
