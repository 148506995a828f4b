/*
 * Shows an animated splash, then opens either the home screen or the register screen, depending on
 * login state. If a stored login exists and the socket service is already running, the activity
 * binds to the service and opens the home screen at once when the socket reports connected.
 * Otherwise noSocket stamps the open time, starts a login attempt and loads the logo animation,
 * which posts NextActivityRunnable after SPLASH_DELAY. The login callbacks and the delayed
 * runnable share isAttemFinish, loginSuccess and openTime. Whichever of them finishes later does
 * the navigation, so on that path the splash lasts roughly SPLASH_DELAY or the login time,
 * whichever is longer.
 */
package cn.com.evlezo.brains.main.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.ImageView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.activity.NotBackableActivity;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.personal.activity.RegisterActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.net.tcp.SocketService;
import cn.obvoto.frame.net.tcp.SocketServiceAidl;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.RKUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SplashActivity extends NotBackableActivity {

    /**
     * Milliseconds; used both as the postDelayed delay and as the bound on the time elapsed since
     * openTime in the login callbacks.
     */
    private final int SPLASH_DELAY = 3285;

    private Handler mHandler = new Handler();

    private ImageView ivImg;

    private ServiceConnection conn;

    /**
     * Wall-clock milliseconds set in noSocket, before the login starts; the callbacks measure
     * elapsed splash time from it.
     */
    private long openTime;

    /**
     * Created in noSocket and posted by setLogoAnim; onDestroy removes pending posts and drops the
     * reference.
     */
    private NextActivityRunnable mNextActivityRunnable;

    /**
     * Becomes true once the login outcome is known; until then the delayed runnable does nothing.
     */
    private boolean isAttemFinish;

    /**
     * Read only after isAttemFinish is true; together with the stored login it chooses home over
     * register.
     */
    private boolean loginSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setTitlebarVisible(false);
        setFooterbarVisible(false);
        findViews();

        if (RKUtil.checkUserLogin(null, false) && SocketService.isServiceStarted) {
            conn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Cleared so that onDestroy does not unbind after the service has
                    // disconnected.
                    conn = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    SocketServiceAidl _s = SocketServiceAidl.Stub.asInterface(service);
                    try {
                        // A live socket means the user is already online, so the login request and
                        // the splash delay are both skipped and the runnable opens the home screen
                        // straight away.
                        if (_s.isConnect()) {
                            isAttemFinish = true;
                            loginSuccess = true;
                            runOnUiThread(new NextActivityRunnable());
                        } else {
                            noSocket();
                        }

                    } catch (RemoteException e) {
                        // A failed remote call is handled the same way as a socket that is not
                        // connected.
                        noSocket();
                    }
                }
            };

            // Without BIND_AUTO_CREATE this binding does not start the service; this branch is
            // taken only when isServiceStarted is already set.
            bindService(new Intent(SplashActivity.this, SocketService.class), conn, Context.BIND_NOT_FOREGROUND);
        } else {
            noSocket();
        }

    }

    private void findViews() {
        ivImg = (ImageView) findViewById(R.id.iv_img);
    }


    private void setLogoAnim() {

        // The drawable is loaded on a new thread and applied on the main thread. The success path
        // and the error path both start the animation and post the delayed runnable, so the splash
        // moves on even when loading fails.
        Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                subscriber.onNext(getResources().getDrawable(R.drawable.iv_loading));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Drawable>() {
                    @Override
                    public void call(Drawable drawable) {
                        // setBackground exists only from API 16 (Jelly Bean), so older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            ivImg.setBackgroundDrawable(drawable);
                        } else {
                            ivImg.setBackground(drawable);
                        }
                        ((AnimationDrawable) ivImg.getBackground()).start();
                        mHandler.postDelayed(mNextActivityRunnable, SPLASH_DELAY);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Fallback that sets the same resource directly on the main thread.
                        ivImg.setBackgroundResource(R.drawable.iv_loading);
                        ((AnimationDrawable) ivImg.getBackground()).start();
                        mHandler.postDelayed(mNextActivityRunnable, SPLASH_DELAY);
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conn != null) {
            unbindService(conn);
        }
        if (ivImg != null) {
            // The cast or the stop call throws if no AnimationDrawable background was ever set;
            // that exception is swallowed because then there is nothing to stop.
            try {
                ((AnimationDrawable) ivImg.getBackground()).stop();
            } catch (Exception e) {

            }
        }
        if (mHandler != null) {
            // Passing null removes every pending callback, so the delayed runnable cannot open a
            // screen after this activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mNextActivityRunnable != null) {
            mNextActivityRunnable = null;
        }
    }

    /**
     * openTime is set before attemptLogin, so a fast login callback already has a start time to
     * measure against.
     */
    private void noSocket() {
        mNextActivityRunnable = new NextActivityRunnable();
        openTime = System.currentTimeMillis();
        attemptLogin();
        setLogoAnim();
    }

    /**
     * Settles the login outcome in one of three ways: no stored login, stored login but offline,
     * or a network login request.
     */
    private void attemptLogin() {
        boolean _isLogin = RKUtil.checkUserLogin(null, false);
        boolean _hasNetwork = PhoneUtil.hasNetwork();
        if (!_isLogin) {
            // 未登录
            isAttemFinish = true;
            // No stored login: the outcome is known at once, and the runnable will open the
            // register screen.
            loginSuccess = false;
        } else if (_isLogin && !_hasNetwork) {
            // 离线
            isAttemFinish = true;
            // A stored login without network counts as success, so the user reaches the home
            // screen without contacting the server.
            loginSuccess = true;
        } else {
            // 有网络
            String _userName = RKUtil.getUserName();
            String _pwd = RKUtil.getPwd();
            // The reply is asynchronous. Each callback records the outcome, and it navigates only
            // if more than SPLASH_DELAY has passed since openTime. For example, a reply after 1200
            // ms leaves navigation to the runnable. With a reply after 4000 ms the runnable has
            // already found isAttemFinish false, so the callback opens the next screen itself.
            RequestHelpers.login(_userName, _pwd, getRequestQueue(), new CommonListener() {

                @Override
                public void onSuccess(ResultInfo resultInfo) {
                    loginSuccess = true;
                    isAttemFinish = true;

                    BrainsUtils.afterLogin(SplashActivity.this, null, null, resultInfo);
                    if (System.currentTimeMillis() - openTime > SPLASH_DELAY) {
                        startActivity(BrainsActivity.class);
                        finish();
                    }
                }

                @Override
                public void onOtherFlag(ResultInfo resultInfo) {
                    // Any other result flag counts as a failed login, and the user is sent to the
                    // register screen.
                    loginSuccess = false;
                    isAttemFinish = true;
                    if (System.currentTimeMillis() - openTime > SPLASH_DELAY) {
                        startActivity(RegisterActivity.class);
                        finish();
                    }

                }

            }, new ErrorToastListener() {

                @Override
                public void onErrorMessageShow(String msg) {
                    // A request error still sets loginSuccess, so with a stored login the user
                    // reaches the home screen, as in the offline case.
                    isAttemFinish = true;
                    loginSuccess = true;
                    if (System.currentTimeMillis() - openTime > SPLASH_DELAY) {
                        startActivity(BrainsActivity.class);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Used both as the delayed post from setLogoAnim and, through a fresh instance, for the
     * immediate jump when the socket is connected.
     */
    private class NextActivityRunnable implements Runnable {

        @Override
        public void run() {
            // While login is still pending this does nothing, and the login callback navigates
            // instead. Once the callback has started the next screen, this one is finishing and
            // starts none.
            if (isAttemFinish && !isFinishing()) {
                // The home screen needs both a stored login and a successful attempt; any other
                // combination opens the register screen.
                if (RKUtil.checkUserLogin(null, false) && loginSuccess) {
                    startActivity(BrainsActivity.class);
                } else {
                    startActivity(RegisterActivity.class);
                }
                finish();
            }
        }
    }
}
