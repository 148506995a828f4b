/*
 * Runs an HTML game full screen in a WebView and sends its final result back to whoever started
 * it. The caller's GameParams arrive as an intent extra. A "local:" url is served from a GameHttpd
 * on a random localhost port. The page talks to the app through the "client" JavaScript interface:
 * it fetches the parameters as JSON and reports game-over JSON. That JSON becomes a GameOverInfo,
 * which is posted on EventBus and, with a score calculated if needed, returned as the "data" extra
 * with RESULT_OK.
 */
package cn.com.evlezo.brains.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.utils.GameHttpd;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.utils.CommonUtil;

import com.android.volley.misc.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.apache.log4j.Logger;

public class GameActivity extends BaseActivity {

    /**
     * Intent extra key under which every start() overload stores the GameParams that onCreate
     * reads back.
     */
    public static final String EXTRA_GAME_PARAMS = "extraGameParams";

    private Logger log = Logger.getLogger("GameActivity");

    private WebView wvContent;


    /**
     * Created while the activity is constructed on the main thread, so its posts run there; the
     * JavaScript bridge uses it to get back onto that thread.
     */
    private Handler mHandler = new Handler();

    // 游戏参数
    private GameParams mGameParams;
    // 本地游戏服务器
    private GameHttpd mGameHttpd;

    private boolean isLocalhost;



    /**
     * Starts the game without asking for a result, so the "data" extra set on finish goes nowhere.
     */
    public static void start(Activity activity, GameParams gameParams) {
        Intent _intent = new Intent(activity, GameActivity.class);
        _intent.putExtra(EXTRA_GAME_PARAMS, gameParams);
        activity.startActivity(_intent);
    }

    public static void start(Activity activity, GameParams gameParams, int requestCode) {
        Intent _intent = new Intent(activity, GameActivity.class);
        _intent.putExtra(EXTRA_GAME_PARAMS, gameParams);
        activity.startActivityForResult(_intent, requestCode);
    }

    /**
     * If the fragment is detached, getActivity() is null and the application context builds the
     * intent; the result still comes back to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, GameParams gameParams, int requestCode) {
        Context _context = fragment.getActivity();
        if (_context == null)
            _context = RKApplication.getInstance();

        Intent _intent = new Intent(_context, GameActivity.class);
        _intent.putExtra(EXTRA_GAME_PARAMS, gameParams);
        fragment.startActivityForResult(_intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTitlebarVisible(false);
        setFooterbarVisible(false);


        mGameParams = getIntent().getParcelableExtra(EXTRA_GAME_PARAMS);
        // Without parameters there is nothing to load, so the activity closes at once.
        if (mGameParams == null) {
            finish();
            return;
        }

        // 调整游戏难度的范围
        mGameParams.gameDiff = mGameParams.gameDiff < 1 ? 1 : mGameParams.gameDiff;

        // 游戏路径
        String _url = mGameParams.url;

        // 初始化本地url
        if (mGameParams.url.startsWith("local:")) {
            isLocalhost = true;

            // 随机一个端口，启动失败则换一个端口重试
            Random _randomPort = new Random();
            // Retries with a new random port whenever creating or starting the server throws, and
            // leaves only once start() succeeds.
            while (true) {
                try {
                    // nextInt(10000) gives 0..9999, so the port falls in 10000..19999.
                    int _port = _randomPort.nextInt(10000) + 10000;
                    mGameHttpd = new GameHttpd(_port);
                    mGameHttpd.start();

                    String _urlFormat = "http://localhost:%1$d/%2$s/index.html";
                    _url = String.format(_urlFormat, _port, mGameParams.url.substring(6));

                    break;
                } catch (Exception e) {
                }
            }
        }

        // The WebView must be found and configured, including the "client" interface, before
        // loadUrl, or the page could call into a bridge that is not there yet.
        findViews();
        initWebView();
        wvContent.loadUrl(_url);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the handler stops later posts from JavaScript callbacks from reaching the main
        // thread after destruction; such calls would then fail on the null field.
        mHandler = null;

        // Only exists for "local:" games, so other urls have no server to stop.
        if (mGameHttpd != null)
            mGameHttpd.stop();

        if (wvContent != null)
            wvContent.destroy();
    }








    private void findViews() {
        wvContent = (WebView) findViewById(R.id.wv_content);
    }

    private void initWebView() {
        WebSettings settings = wvContent.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDomStorageEnabled(true);
        // JavaScript must be on for the page to run and to reach the "client" interface added
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(false);

        wvContent.setHapticFeedbackEnabled(false);

        // 增加JavaScript接口
        wvContent.addJavascriptInterface(new JavaScriptinterface(), "client");


        // Forwards console messages to the default handling unchanged.
        wvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Shared end point for both result paths: RESULT_OK with the given intent, and for
     * PLAY_TYPE_AFTER_REGISTER a custom right-in/fade-out transition replaces the default one.
     */
    private void finishThisActivity(Intent intent) {
        // 结束本activity
        setResult(Activity.RESULT_OK, intent);
        finish();

        if (mGameParams.playType == GameParams.PLAY_TYPE_AFTER_REGISTER)
            overridePendingTransition(R.anim.right_in, R.anim.fade_out);
    }




    /**
     * Static so it holds no hidden reference to the activity; it keeps only the one passed in, and
     * drops it after finishing. The progress dialog is shown in onPreExecute and dismissed in
     * onPostExecute around the background score calculation.
     */
    private static class CalcScoreTask extends AsyncTask<GameOverInfo, Void, GameOverInfo> {
        BaseActivity activity;

        CalcScoreTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.getPDM().showProgress();
        }

        @Override
        protected GameOverInfo doInBackground(GameOverInfo... params) {
            GameOverInfo _goi = params[0];

            try {
                _goi.score = BrainsUtils.calcGameScore(_goi);
            } catch (Exception e) {
                // Any failure in the calculation is reported as score -1 rather than aborting, so
                // the activity still finishes with a result.
                _goi.score = -1;
            }

            return _goi;
        }

        @Override
        protected void onPostExecute(GameOverInfo showInfo) {
            super.onPostExecute(showInfo);

            activity.getPDM().dismiss();

            Intent _result = new Intent();
            _result.putExtra("data", showInfo);

            // A GameActivity goes through finishThisActivity to get its special transition; any
            // other BaseActivity just sets RESULT_OK and finishes.
            if (activity instanceof GameActivity)
                ((GameActivity) activity).finishThisActivity(_result);
            else {
                activity.setResult(Activity.RESULT_OK, _result);
                activity.finish();
            }

            activity = null;
        }
    }


























    /**
     * JavaScript接口
     */
    public class JavaScriptinterface {

        /**
         * 获取游戏参数
         */
        public void getGameData() {
            // Not marked @JavascriptInterface; it only calls the String overload with null, which
            // ignores its argument.
            getGameData(null);
        }

        /**
         * 获取游戏参数
         */
        @JavascriptInterface
        public void getGameData(String data) {
            log.info("getGameData");

            // Bridge methods run off the main thread, but loadUrl on the WebView must run on the
            // main thread, hence the post.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String _gameData = JavaScriptinterface.this.obtainGameData();
                    // Hands the JSON back by calling the page's SetGameData function with it
                    // inside single quotes.
                    wvContent.loadUrl("javascript:SetGameData('" + _gameData + "')");
                }
            });
        }

        /**
         * 获取游戏参数
         */
        @JavascriptInterface
        public String obtainGameData() {
            // With setVersion(2.0), Gson leaves out fields whose @Since version is above 2.0.
            return new GsonBuilder().setVersion(2.0).create().toJson(mGameParams);

        }

        /**
         * 游戏结束
         */
        @JavascriptInterface
        public void onGameOver(String result) {
            log.info("[onGameOver] result == " + result);

            Gson _gson = CommonUtil.getGson();

            // The page's JSON supplies the play result; the fields set below come from the launch
            // parameters and the device clock, overriding anything the page sent for them.
            GameOverInfo _goi = _gson.fromJson(result, GameOverInfo.class);
            _goi.imgUrl = mGameParams.imgUrl;
            _goi.gameName = mGameParams.gameName;
            _goi.gameId = mGameParams.gameId;
            _goi.playType = mGameParams.playType;
            _goi.gameStartDiff = mGameParams.gameDiff;
            // 时间戳用java的本地时间
            _goi.time = System.currentTimeMillis();

            // 发布游戏结果给订阅者
            EventBus.getDefault().post(_goi);

            // 是否需要计算游戏分数
            if (mGameParams.needCalcScore)
                // 在这里计算分数，本地化计算
                // The page calls on its own thread, and the task shows its dialog first, so it
                // starts on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new CalcScoreTask(GameActivity.this).execute(_goi);
                    }
                });
            else {
                // No scoring needed: the result goes back at once with whatever score the page
                // reported.
                Intent _result = new Intent();
                _result.putExtra("data", _goi);
                finishThisActivity(_result);
            }
        }

        @JavascriptInterface
        public void exitGame() {
            // Closes without setResult, so a caller waiting for a result gets no "data" extra.
            finish();
        }
    }
}
