/*
 * Base screen for the app: it wraps every content view in a relative layout, with a title bar on
 * top, an initially empty footer bar at the bottom and the content between them. The title and
 * footer helpers act on views built in setContentView, so that call must come first. The activity
 * also owns a Volley request queue and a progress dialog manager, both built on first use and
 * released in onDestroy. It forwards resume and pause to the analytics and push libraries, and
 * offers small dialog, keyboard and navigation helpers.
 */
package cn.obvoto.frame.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.jpush.android.api.JPushInterface;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.ProgressDialogManager;
import cn.obvoto.frame.utils.Reflector;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.OkHttpStack;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 为应用的基类activity
 */
public abstract class BaseActivity extends FragmentActivity
{
	private FrameLayout footerbar;
	private ViewGroup titlebar;
	/**
	 * The custom view now inside the title bar, or null; kept so the next setCustomTitlebar can
	 * remove it.
	 */
	private View customTitlebar;
	private ProgressDialogManager pdm;
	/**
	 * Null until getRequestQueue is first called, and set back to null in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// The decor view is given as parent without attaching, so the layout root's own width and
		// height attributes become its layout params, which the other overload keeps.
		setContentView(getLayoutInflater().inflate(layoutResID,
				(ViewGroup) getWindow().getDecorView(), false));
	}

	@Override
	public void setContentView(View view)
	{
		RelativeLayout rlLayout = new RelativeLayout(this);
		// The wrapper takes the standard content id, so lookups of android.R.id.content reach it.
		rlLayout.setId(android.R.id.content);
		titlebar = (ViewGroup) getLayoutInflater().inflate(
				R.layout.layout_title, null);
		titlebar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
		titlebar.setId(R.id.titleview);
		footerbar = new FrameLayout(this);
		footerbar.setBackgroundResource(R.color.bg_title_bar);
		footerbar.setId(R.id.footerview);

		// addView converts each child's params to RelativeLayout.LayoutParams, keeping the title
		// bar's height, which is why the casts below hold.
		rlLayout.addView(titlebar);
		rlLayout.addView(view);
		rlLayout.addView(footerbar);

		// The footer had no params of its own, so it got wrap-content defaults; here it is
		// widened, given the title bar's height and pinned to the bottom.
		RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) footerbar.getLayoutParams();
		fParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		fParams.height = getResources()
				.getDimensionPixelSize(R.dimen.title_bar_height);
		fParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		vParams.addRule(RelativeLayout.BELOW, titlebar.getId());
		vParams.addRule(RelativeLayout.ABOVE, footerbar.getId());

		// Goes to the window directly, because calling setContentView here would re-enter this
		// override.
		getWindow().setContentView(rlLayout);
		getWindow().setBackgroundDrawableResource(R.color.bg_white);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes any open progress dialog and drops the manager's reference to this activity.
		if (pdm != null)
		{
			pdm.dismiss();
			pdm.setContext(null);
		}
		if (mRequestQueue != null)
		{
			// A filter that accepts every request cancels all pending ones before the queue is
			// stopped; nulling the field makes a later getRequestQueue build a fresh queue.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter()
			{

				@Override
				public boolean apply(Request<?> request)
				{
					return true;
				}
			});
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		fixInputMethodManager(this);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Sets the title bar's text view, not the window title, so setContentView must have run
		// first.
		getTvTitle().setText(title);
	}

	@Override
	public void setTitle(int titleId)
	{
		getTvTitle().setText(titleId);
	}

	public RequestQueue getRequestQueue()
	{
		// One queue per activity, built on the HTTP client that the application instance shares.
		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(this, new OkHttpStack(
					RKApplication.getInstance().getOkHttpClient()));
		}
		return mRequestQueue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only touches that no child view consumed arrive here, so tapping empty space hides the
		// keyboard.
		hideKeyboard();
		return super.onTouchEvent(event);
	}

	/**
	 * 设置是否是全屏全屏效果
	 * 
	 */
	public void setFullScreen(boolean isFullScreen)
	{
		// setFlags changes only the bits in the mask; with true, the flag and the mask are both
		// FLAG_FULLSCREEN, so that flag gets set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				isFullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN
						: WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	/**
	 * 设置整个窗口的背景
	 */
	public void setBackground(int resId)
	{
		getWindow().setBackgroundDrawableResource(resId);
	}

	/**
	 * 设置整个窗口的背景
	 */
	public void setBackground(Bitmap img)
	{
		getWindow().setBackgroundDrawable(
				new BitmapDrawable(getResources(), img));
	}

	/**
	 * 设置整个窗口的背景
	 */
	public void setBackground(Drawable drawable)
	{
		getWindow().setBackgroundDrawable(drawable);
	}

	/**
	 * 点击屏幕其他地方隐藏键盘
	 */
	protected void hideKeyboard()
	{
		CommonUtil.hideKeyboard(this);
	}

	/**
	 * 弹出输入键盘
	 * 
	 */
	protected void showKeyboard(View v)
	{
		CommonUtil.showKeyboard(this, v);
	}

	/**
	 * 判断键盘是否显示
	 * 
	 */
	protected boolean isKeyboardShow()
	{
		return CommonUtil.isKeyboardShow(this);
	}

	/**
	 * 跳转页面，不带Intent
	 * 
	 */
	protected void startActivity(Class<? extends Activity> cls)
	{
		startActivity(new Intent(this, cls));
	}

	/**
	 * 跳转页面，不带Intent，并且获取返回信息
	 * 
	 */
	protected void startActivityForResult(Class<? extends Activity> cls,
						int requestCode)
	{
		startActivityForResult(new Intent(this, cls), requestCode);
	}


	public boolean hasPDM()
	{
		return pdm != null;
	}

	public ProgressDialogManager getPDM()
	{
		if (pdm == null)
		{
			pdm = ProgressDialogManager.newInstance(this);
		}
		return pdm;
	}

	public final void showMessage(String message, String title,
			String positiveBtnText, DialogInterface.OnClickListener listener)
	{
		// A null button text falls back to the ok string; the cancel button only dismisses the
		// dialog.
		String btnText = positiveBtnText == null ? StringUtil
				.getText(R.string.ok) : positiveBtnText;
		new AlertDialog.Builder(this, R.style.AppAlertDialog)
				.setMessage(message).setTitle(title)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(btnText, listener).show();
	}

	public final void showAlertMessage(String message, String title,
			String positiveBtnText, DialogInterface.OnClickListener listener)
	{
		String btnText = positiveBtnText == null ? StringUtil
				.getText(R.string.ok) : positiveBtnText;
		new AlertDialog.Builder(this, R.style.AppAlertDialog)
				.setMessage(message).setTitle(title)
				.setPositiveButton(btnText, listener).show();
	}

	public void setTitlebarVisible(boolean show)
	{
		if (show)
		{
			titlebar.setVisibility(View.VISIBLE);
		} else
		{
			titlebar.setVisibility(View.GONE);
		}
	}

	public ViewGroup getTitlebar()
	{
		return titlebar;
	}

	public TextView getTvTitle()
	{
		return (TextView) titlebar.findViewById(R.id.tv_title);
	}

	public Button getTitleLeftBtn()
	{
		return (Button) titlebar.findViewById(R.id.btn_title_left);
	}

	public Button getTitleRightBtn()
	{
		return (Button) titlebar.findViewById(R.id.btn_title_right);
	}

	public void setCustomTitlebar(View ctb)
	{
		// Removing the previous view keeps at most one custom view in the title bar.
		if (customTitlebar != null)
		{
			titlebar.removeView(customTitlebar);
		}
		customTitlebar = ctb;
		titlebar.addView(customTitlebar);
		showCustomTitlebar(true);
	}

	public void showCustomTitlebar(boolean show)
	{
		// The custom view is visible only if one exists, and the default title and both buttons
		// take the opposite state; with show true but no custom view, they stay visible.
		int cVisible = show && customTitlebar != null ? View.VISIBLE
				: View.GONE;
		int oVisible = (cVisible == View.VISIBLE) ? View.GONE : View.VISIBLE;
		getTvTitle().setVisibility(oVisible);
		getTitleLeftBtn().setVisibility(oVisible);
		getTitleRightBtn().setVisibility(oVisible);
		if (customTitlebar != null)
		{
			customTitlebar.setVisibility(cVisible);
		}
	}

	public void setFooterbarVisible(boolean show)
	{
		if (show)
		{
			footerbar.setVisibility(View.VISIBLE);
		} else
		{
			footerbar.setVisibility(View.GONE);
		}
	}

	public void setFooterbar(View footerview)
	{
		// Views are added, not replaced, so repeated calls stack them inside the footer frame.
		footerbar.addView(footerview);
	}

	public void setFooterbar(int footerview)
	{
		footerbar.addView(getLayoutInflater().inflate(footerview, footerbar,
				false));
	}

	// 解决输入法造成内存泄露
	private void fixInputMethodManager(Context context)
	{
		// Reads three private input method manager fields by reflection; each one holding a view
		// of this activity is set to null, and the manager is then told that this window was
		// dismissed and that focus is being regained with no view.
		final Object imm = context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		final String[] arr = new String[] { "mCurRootView", "mServedView",
				"mNextServedView" };
		for (int i = 0; i < arr.length; i++)
		{
			String param = arr[i];
			try
			{
				// If a field does not exist on the running platform, this throws; the catch prints
				// the error and the loop tries the next name.
				Field f = imm.getClass().getDeclaredField(param);
				if (!f.isAccessible())
				{
					f.setAccessible(true);
				}
				Object obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View)
				{
					View v_get = (View) obj_get;
					// A view belonging to another context ends the loop, so the fields after it
					// are not checked.
					if (v_get.getContext() == context)
					{
						f.set(imm, null);
					} else
					{
						break;
					}
					// Runs after every cleared field and passes this window's token.
					Reflector.invokeMethodExceptionSafe(imm,
							"windowDismissed",
							new Reflector.TypedObject(getWindow()
									.getDecorView().getWindowToken(),
									IBinder.class));
					Reflector.invokeMethodExceptionSafe(imm,
							"startGettingWindowFocus",
							new Reflector.TypedObject(null, View.class));
				}
			} catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

}
