/*
 * Drives the home page: it shows the user's nick and portrait, opens the other screens from the
 * title and buttons, and runs the daily training session. Starting a session generates a plan on a
 * background thread, and the plan comes back as a list of GameInfo through the default EventBus in
 * onEvent, which shuffles it and launches the first game. Each finished game returns through
 * onActivityResult to onGameOver, which records the score and opens the result screen. When that
 * screen closes the next game starts, until five games are done and trainsFinish saves the session
 * locally and submits it when a network is available.
 */
package cn.com.evlezo.brains.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.game.activity.SingleTrainActivity;
import cn.com.evlezo.brains.game.activity.TrainResultActivity;
import cn.com.evlezo.brains.game.utils.GenPlanUtils;
import cn.com.evlezo.brains.game.utils.TrainsResultParams;
import cn.com.evlezo.brains.other.activity.GameManagerActivity;
import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.pojo.PTCommitInfo;
import cn.com.evlezo.brains.other.pojo.TRCommitInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.personal.activity.BrainsReportActivity;
import cn.com.evlezo.brains.personal.activity.PersonalActivity;
import cn.com.evlezo.brains.personal.activity.SystemMessageActivity;
import cn.com.evlezo.brains.personal.activity.TestingActivity;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.fragment.BaseFragment;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the three flows apart by
     * them.
     */
    private final int REQUEST_PERSONAL = 21;
    private final int REQUEST_GAME = 22;
    private final int REQUEST_TRAINS_RESULT = 23;
    private Button btnTitleLeft; // 左侧按钮
    private Button btnTitleRight; // 右侧按钮
    private TextView tvTitle; // 标题文字
    private Button btnSingleTrain; // 单项训练
    private Button btnBrainReport; // 脑筋报告
    private ImageButton btnStartTrain; // 开始训练按钮
    private SimpleDraweeView ivPortrait; // 头像
    private ImageView ivGender; // 性别标志
    private TextView tvNick; // 昵称
    private TextView tvMsg;
    /**
     * Computed by setStartBtnShow on each resume and set true when a session finishes; while it is
     * true, startTrains shows a dialog instead of starting a session.
     */
    private boolean isAlreadyTrains; // 是否已经训练过了

    /**
     * Index of the next game in trains and of its result slot in mGameResults; after each game it
     * also equals the number of games finished in this session.
     */
    private int currentTrains; // 当前训练
    private List<GameInfo> trains; // 训练内容

    private TRCommitInfo[] mGameResults; // 训练结果
    /**
     * Sum of GameOverInfo.integral over this session's games. It is reset in onEvent, shown in the
     * finish toast and stored in the commit record.
     */
    private int integral; // 历次得分的总和

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled game or result screen leaves the session
        // where it stopped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PERSONAL) { // 更多按钮跳转返回
                Activity _activity = getActivity();
                if (_activity != null) {
                    // A RESULT_OK from the personal screen closes the host activity as well.
                    _activity.finish();
                }
            } else if (requestCode == REQUEST_GAME) { // 游戏activity关闭
                // A RESULT_OK from the game is expected to carry a GameOverInfo under the key
                // "data"; a null intent here would throw.
                GameOverInfo _goi = data.getParcelableExtra("data");
                onGameOver(_goi);
            } else if (requestCode == REQUEST_TRAINS_RESULT) { // 训练结果关闭
                // Five is the fixed session length. After the fifth result screen closes the
                // session finishes; before that, the next game of the plan starts.
                if (currentTrains >= 5) {
                    trainsFinish();
                } else {
                    nextGame();
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Paired with unregisterEventBus in onHide and onPause; the isRegistered checks make
        // repeated calls harmless.
        registerEventBus();
    }

    @Override
    public void onHide() {
        super.onHide();
        unregisterEventBus();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initOnCreateView(boolean isCreate) {
        super.initOnCreateView(isCreate);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made on other screens appear when the user returns.
        initData();
        registerEventBus();
        // Despite its name, this only recomputes isAlreadyTrains from stored data; it runs on
        // every resume.
        setStartBtnShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public void onClick(View v) {
        if (v == btnStartTrain) {
            startTrains();
        } else if (v == btnTitleLeft) {
            startActivityForResult(PersonalActivity.class, REQUEST_PERSONAL);
        } else if (v == btnTitleRight) {
            startActivity(SystemMessageActivity.class);
        } else if (v == btnSingleTrain) {
            startActivity(SingleTrainActivity.class);
        } else if (v == btnBrainReport) {
            startActivity(BrainsReportActivity.class);
        } else if (v == ivPortrait) {
            // 点击头像不做处理
        } else if (v == tvNick) {
            // Tapping the nick opens GameManagerActivity, while a tap on the portrait is ignored.
            startActivity(GameManagerActivity.class);
        }
    }

    private void findViews() {
        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        btnStartTrain = (ImageButton) findViewById(R.id.btn_start_train);
        ivPortrait = (SimpleDraweeView) findViewById(R.id.iv_portrait);
        ivGender = (ImageView) findViewById(R.id.iv_gender);
        btnBrainReport = (Button) findViewById(R.id.btn_brains_report);
        btnSingleTrain = (Button) findViewById(R.id.btn_single_trains);
        btnTitleLeft = (Button) findViewById(R.id.btn_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnTitleRight = (Button) findViewById(R.id.btn_title_right);

        tvTitle.setText(R.string.brains);
        btnTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_liaotian, 0, 0, 0);
        btnTitleLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shouye_gengduo, 0);

        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setOnClickListener(this);
        btnStartTrain.setOnClickListener(this);
        btnBrainReport.setOnClickListener(this);
        btnSingleTrain.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
        tvNick.setOnClickListener(this);
    }

    // 加载数据
    private void initData() {
        UserInfo _ui = PersistentUtils.getInstance().getCurrentUserInfo();
        tvNick.setText(_ui.userNick);
        // An empty portrait URL is not loaded.
        BrainsUtils.setGenderShow(ivPortrait, ivGender, _ui.gender);
        if (!StringUtil.isEmptyString(_ui.userPortrait)) {
            RKUtil.displayImage(ivPortrait, _ui.userPortrait);
        }
    }

    /**
     * 判断开始训练的按钮是否显示
     */
    private void setStartBtnShow() {
        PTCommitInfo _pi = PersistentUtils.getInstance().getLastPTCommitInfo();
        long _lt = 0;
        if (_pi != null) {
            // The stored time is in seconds, so 1,500,000,000 s becomes 1,500,000,000,000 ms
            // before the isToday check.
            _lt = _pi.time * 1000L; // 转换成毫秒
        }
        // With no local record _lt stays 0, which is the epoch and never today, so the stored user
        // flag decides.
        if (CommonUtil.isToday(_lt)) {
            isAlreadyTrains = true;
        } else {
            isAlreadyTrains = false; // 本地无训练数据

            UserInfo _ui = PersistentUtils.getInstance().getCurrentUserInfo();
            // isTodayPlan equal to 1 marks today's plan as done in the stored user info.
            isAlreadyTrains = _ui.isTodayPlan == 1;
        }
    }

    private void startTrains() {
        PersistentUtils _pu = PersistentUtils.getInstance();
        UserInfo _ui = _pu.getCurrentUserInfo();
        if (_ui.isInit == 1) { // 已做过智能测试则执行开始训练
            BaseActivity _ba = getBaseActivity();
            if (isAlreadyTrains) {
                if (_ba != null) {
                    _ba.getPDM().showDialog(R.string.alread_trains_today);
                }
            } else {
                if (_ba != null) {
                    // The progress dialog stays up until onEvent dismisses it. GenPlanUtils runs
                    // on its own thread, and its plan reaches this fragment only while it is
                    // registered on EventBus.
                    _ba.getPDM().showProgress();
                }
                // 后台生成训练计划
                new Thread(new GenPlanUtils()).start();
            }
        } else { // 没做过智能测试则开始做智能测试
            startActivity(TestingActivity.class);
        }
    }

    // 显示完成任务积分的toast
    private void showTrainsToast(int integral) {
        BaseActivity _ba = getBaseActivity();
        if (_ba != null) {
            Toast _toast = Toast.makeText(_ba, getString(R.string.get_integral_, integral), Toast.LENGTH_SHORT);
            // Centred on screen and moved up by 30 dp through the negative y offset.
            _toast.setGravity(Gravity.CENTER, 0, CommonUtil.dip2px(-30));
            // The default toast view is restyled here; if any step fails the exception is
            // swallowed and the plain toast is still shown.
            try {
                View _msgRoot = _toast.getView();

                // 背景透明
                _msgRoot.setBackgroundColor(Color.TRANSPARENT);
                // 动画
                TextView _tvMsg = (TextView) _msgRoot.findViewById(android.R.id.message);
                _tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                _tvMsg.setTextColor(_ba.getResources().getColor(R.color.color_text_red));

                int _paddingVertical = CommonUtil.dip2px(70);
                _tvMsg.setPadding(0, _paddingVertical, 0, _paddingVertical);

                // Moves the text 200 px upward over 500 ms, starting 2 s after it is set, and
                // fillAfter keeps it at the end position.
                TranslateAnimation _ta = new TranslateAnimation(0, 0, 0, -200);
                _ta.setRepeatCount(0);
                _ta.setDuration(500);
                _ta.setStartOffset(2000); // 2秒钟后开始
                _ta.setFillAfter(true);
                _tvMsg.setAnimation(_ta);
            } catch (Exception e) {
            }
            _toast.show();
        }
    }

    // 进入下一小游戏
    private void nextGame() {
        BaseActivity _ba = getBaseActivity();
        // Does nothing without an activity or a plan, or once currentTrains has reached the plan
        // size.
        if (_ba != null && trains != null && currentTrains < trains.size()) {
            GameInfo _gi = trains.get(currentTrains);
            PersistentUtils _pu = PersistentUtils.getInstance();
            // The difficulty comes from BrainsUtils.getGameDiff, which combines the stored
            // difficulty info with the last single or training result for this game.
            GameOverInfo _goi = _pu.getLastGameOverInfoById(_gi.gameId, GameParams.PLAY_TYPE_SINGLE, GameParams.PLAY_TYPE_TRAINS);
            GameDiffInfo _gdi = _pu.getGameDiffInfo(_gi.gameId);
            int _diff = BrainsUtils.getGameDiff(_gdi, _goi);
            GameParams _gp = new GameParams(_gi, 1, _diff, GameParams.PLAY_TYPE_TRAINS, true);
            GameActivity.start(this, _gp, REQUEST_GAME);
        }
    }

    // 完成训练
    private void trainsFinish() {
        // Set at once, so a second session is refused while the save thread is still running.
        isAlreadyTrains = true;
        // The toast shows the session total; storage and network work then run off the main
        // thread.
        showTrainsToast(integral);
        // 保存数据
        new Thread(new FinishTrainsBackground()).start();
    }

    private void showTrainsResult(GameOverInfo gameOverInfo) {
        BaseActivity _ba = getBaseActivity();
        if (_ba != null) {
            // currentTrains has already been incremented, so the result screen gets the number of
            // games done, for example 1 after the first game.
            TrainResultActivity.start(this, new TrainsResultParams(gameOverInfo, currentTrains), REQUEST_TRAINS_RESULT);
        }
    }

    /* ========== EventBus ========== */

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 生成好训练计划
    public void onEvent(ArrayList<GameInfo> games) {
        BaseActivity _ba = getBaseActivity();
        if (_ba != null) {
            _ba.getPDM().dismiss();
        }
        // 游戏顺序随机
        trains = new ArrayList<GameInfo>(games.size());
        // A copy is shuffled, so the posted list keeps its own order.
        trains.addAll(games);
        Collections.shuffle(trains);
        // 游戏提交结果
        mGameResults = new TRCommitInfo[trains.size()];
        // The session restarts from the first game with a zero total, and each game of the plan
        // has one result slot.
        currentTrains = 0;
        integral = 0;
        nextGame();
    }

    // 游戏结束回调
    private void onGameOver(GameOverInfo goi) {
        // A plan made before the fragment was recreated is gone, so the result has no place.
        if (trains == null) {
            // No result is recorded and the result screen does not open, so no further game
            // follows.
            return;
        }
        if (mGameResults == null) {
            // With no result array yet, one is allocated with five slots, the fixed session
            // length.
            mGameResults = new TRCommitInfo[5];
        }
        // The index is read before it is incremented: the first game's result goes to slot 0, and
        // currentTrains then becomes 1.
        GameInfo _gi = trains.get(currentTrains);
        integral += goi.integral;
        // The finish time is stored in Unix seconds.
        mGameResults[currentTrains] = new TRCommitInfo(_gi, goi, System.currentTimeMillis() / 1000);
        currentTrains++;
        showTrainsResult(goi);
    }

    /**
     * 保存数据
     *
     */
    private class FinishTrainsBackground implements Runnable {

        /**
         * Builds the session record from integral and mGameResults, saves it, marks today's plan
         * done and, when online, submits it.
         */
        @Override
        public void run() {
            // 生成对象
            final PTCommitInfo _ci = new PTCommitInfo(integral, mGameResults, CommonUtil.getNowTimePhp());
            // The record and the isTodayPlan flag are saved locally first, so setStartBtnShow sees
            // today's session even if the submit never happens.
            PersistentUtils _pu = PersistentUtils.getInstance();
            _pu.savePTCommitInfo(_ci);
            UserInfo _ui = _pu.getCurrentUserInfo();
            _ui.isTodayPlan = 1;
            _pu.saveCurrentUserInfo(_ui);

            // Without a network the record stays saved locally, and nothing here sets isCommit.
            if (PhoneUtil.hasNetwork()) {
                RequestHelpers.commitTrainingPlan(_ci, RKApplication.getInstance().getRequestQueue(), new CommonListener() {

                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        // Only a successful submit marks the record committed and stores it again;
                        // with a null error listener, a failed submit leaves it unmarked.
                        _ci.isCommit = true;
                        PersistentUtils.getInstance().updatePTCommitInfo(_ci);
                    }

                }, null);
            }

            isAlreadyTrains = true;
        }

    }
}
