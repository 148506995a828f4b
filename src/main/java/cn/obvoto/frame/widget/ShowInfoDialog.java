/*
 * Alert dialog with a custom inflated layout that shows a message, an optional title and one OK
 * button. Both constructors inflate the layout and bind the views, the setters adjust the message
 * and title, and a tap on OK is forwarded to a listener set by the caller.
 */
package cn.obvoto.frame.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;

public class ShowInfoDialog extends AlertDialog{
	private Context mContext;
	private TextView textMessage;
	private Button btnOk;
	/**
	 * Optional; when it is null an OK tap does nothing, and this code never dismisses the dialog
	 * itself.
	 */
	private OnOkclickListener mOkclickListener;
	
	public void setOnOkclickListener(OnOkclickListener okclickListener) {
		this.mOkclickListener = okclickListener;
	}

	public ShowInfoDialog(Context context, int theme) {
		super(context, theme);
		mContext=context;
		init();
	}

	protected ShowInfoDialog(Context context) {
		super(context);
		mContext=context;
		init();
	}
	private LinearLayout layoutTitle;
	private TextView textTitle;
	/**
	 * Called by both constructors, so every view field is set before any setter runs.
	 */
	private void init(){
		View view= View.inflate(mContext, R.layout.dialog_show_message, null);
		textMessage=(TextView) view.findViewById(R.id.text_message);
		btnOk=(Button) view.findViewById(R.id.btn_ok);
		layoutTitle=(LinearLayout) view.findViewById(R.id.layout_title);
		textTitle=(TextView) view.findViewById(R.id.text_title);
		this.setView(view);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOkclickListener!=null)mOkclickListener.onClick();
			}
		});
		
	}
	public void setMessageSize(int size){
		textMessage.setTextSize(size);
	}
	public void setMessageGravity(int gravity){
		textMessage.setGravity(gravity);
	}
	public void setMessage(String message){
		textMessage.setText(message);
	}
	public void setTitle(String title){
		// Makes the title row visible each time a title is set.
		layoutTitle.setVisibility(View.VISIBLE);
		textTitle.setText(title);
	}
	public interface OnOkclickListener{
		public void onClick();
	}

}
