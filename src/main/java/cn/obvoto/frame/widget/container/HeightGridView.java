/*
 * GridView that measures to the full height of all its rows instead of a height limited by its
 * parent.
 */
package cn.obvoto.frame.widget.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HeightGridView extends GridView{
	
	
	
	@SuppressLint("NewApi")
	public HeightGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public HeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightGridView(Context context) {
		super(context);
	}

	@Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  
      
        // Integer.MAX_VALUE >> 1 is 1073741823, the largest size the 30 size bits of a MeasureSpec
        // can hold; with AT_MOST the grid may grow to whatever height its content needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1,  
                MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
  

}
