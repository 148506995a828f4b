/*
 * Runs a caller's callback once, after the parent view's first global layout pass, when child and
 * parent have been measured.
 */
package cn.obvoto.frame.utils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class ViewUtils {
	private static SetOnViewSize mSetOnViewSize;
	private static LinearLayout.LayoutParams LinearLay_params;
	
	public interface SetOnViewSize{
		void setOnViewSize(View childView,View parentView);
		
	}
	public static void setOnViewSize(final View childView,final View parentView,final SetOnViewSize setOnViewSize){
		ViewTreeObserver vto=parentView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Unregisters itself first so later layout passes never call the callback again.
				parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The static field holds the callback only for this call and is cleared right
				// after.
				mSetOnViewSize=setOnViewSize;
				mSetOnViewSize.setOnViewSize(childView,parentView);
				mSetOnViewSize=null;
			}
		});
	}

}
