package cn.obvoto.frame.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.application.RKApplication;

import com.android.volley.OkHttpStack;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用的基类fragment。
 * 根view只创建一次，view重建时沿用（initOnCreateView的参数表示是否第一次）。
 * 宿主用dispatchShow/dispatchHide切换显示，子类在onShow/onHide里处理；
 * view还不存在时的dispatchShow会记住，等view创建后再调用onShow。
 */
public abstract class BaseFragment extends Fragment {
    private View mRootView;
    private boolean isShown;
    private RequestQueue mRequestQueue;

    protected abstract int getContentViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean _isFirst = mRootView == null;
        if (_isFirst) {
            mRootView = inflater.inflate(getContentViewId(), container, false);
        } else if (mRootView.getParent() != null) {
            // The kept root may still sit in the container of the view destroyed before.
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        initOnCreateView(_isFirst);
        return mRootView;
    }

    /**
     * Called on each view creation, after the root exists; isFirst only for the first one.
     */
    protected void initOnCreateView(boolean isFirst) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isShown) {
            onShow();
        }
    }

    @Override
    public void onDestroyView() {
        if (isShown) {
            onHide();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    /**
     * The host shows this fragment; onShow runs now if the view exists, else once it does.
     */
    public void dispatchShow() {
        isShown = true;
        if (getView() != null) {
            onShow();
        }
    }

    /**
     * The host hides this fragment; onHide runs only if onShow ran.
     */
    public void dispatchHide() {
        if (isShown) {
            isShown = false;
            if (getView() != null) {
                onHide();
            }
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * null while the fragment is not attached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * This fragment's own queue, created on first use; its requests are cancelled in onDestroy.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(RKApplication.getInstance(), new OkHttpStack(
                    RKApplication.getInstance().getOkHttpClient()));
        }
        return mRequestQueue;
    }

    protected void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Started through the fragment, so the result comes to this fragment's onActivityResult.
     */
    protected void startActivityForResult(Class<? extends Activity> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }
}
