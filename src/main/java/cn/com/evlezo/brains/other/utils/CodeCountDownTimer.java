/*
 * Counts down on a button: each tick, about once per second, shows the remaining whole seconds
 * through a format string, and onFinish restores the label the button had when the timer was built
 * and re-enables it.
 */
package cn.com.evlezo.brains.other.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 计时验证码时间
 */
public class CodeCountDownTimer extends CountDownTimer {

	private Button btn;
	private CharSequence finishText;
	private String format = "%ss";
	
	/**	
	 * 计时验证码时间
	 * @param millisInFuture
	 * @param btn
	 */
	public CodeCountDownTimer(long millisInFuture, Button btn) {
		super(millisInFuture, 1000);
		this.btn = btn;
		// Captured at construction, so whatever text the button shows at that moment is what
		// onFinish puts back.
		finishText = btn.getText();
	}
	
	/**	
	 * 计时验证码时间
	 * @param millisInFuture
	 * @param btn
	 * @param format
	 */
	public CodeCountDownTimer(long millisInFuture, Button btn, String format) {
		this(millisInFuture, btn);
		this.format = format;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4999 ms left shows "4s" with the default "%ss" format.
		btn.setText(String.format(format, millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		btn.setText(finishText);
		btn.setEnabled(true);
	}

}
