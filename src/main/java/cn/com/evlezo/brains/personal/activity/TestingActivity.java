/*
 * Runs the five-game initial test as a step-by-step screen. On creation it loads the five inner
 * games in shuffled order, and currentStep indexes both the game list and the stored result slots.
 * The start button plays the game at the current step. Each game returning RESULT_OK stores its
 * result in that step's slot, advances the step and shows a step message. Tapping the content then
 * plays the next game or, after the fifth, opens the report screen. A user with an account can
 * switch to login instead.
 */
package cn.com.evlezo.brains.personal.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.other.activity.NotBackableActivity;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.InnerGameUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.net.tcp.SocketHelpers;
import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 初始体验界面
 */

public class TestingActivity extends NotBackableActivity implements View.OnClickListener {

    private final int REQUEST_CODE_GAME = 1;
    private final int REQUEST_CODE_LOGIN = 2;
    /**
     * Number of test games, and the number of result slots that TestReportActivity reads.
     */
    private final int STEP_COUNT = 5;
    private ViewGroup containerContent;
    private ImageView ivIcon;
    private TextView tvMsg;
    private LinearLayout containerReady;
    private TextView tvTitle;
    private TextView tvExplain;
    private ImageButton btnStart;
    private Button btnHasAccount;

    private ArrayList<GameInfo> mGameInfos;
    private ArrayList<GameParams> mGames;
    /**
     * Starts at 0; after each finished game it equals the number of games done, so it also serves
     * as the index of the next game.
     */
    private int currentStep;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A game that does not end with RESULT_OK leaves the step unchanged, so tapping the
        // content replays the same game.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GAME) {
                // The finished game returns its summary as the "data" extra.
                GameOverInfo _goi = data.getParcelableExtra("data");
                saveGameResult(_goi);

                // The result is saved under the old step before the step is raised, so the first
                // game lands in slot 0.
                currentStep++;
                setStepMsg();
                setViewShow(false);
            } else {
                // A successful login closes the test.
                finish();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // When login comes back without RESULT_OK, the socket and the heartbeat are started
            // again for this account.
            SocketHelpers.startSocket(this);
            BrainsUtils.startCheckHeart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_step);
        setFullScreen(true);
        setTitlebarVisible(false);
        findViews();
        setFooterbarVisible(false);
        // The game list is built after findViews; the start view with its ready container is what
        // the user sees first.
        obtainTestGameInfo();
    }


    private void findViews() {
        containerContent = (ViewGroup) findViewById(R.id.container_content);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        containerReady = (LinearLayout) findViewById(R.id.container_ready);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        btnStart = (ImageButton) findViewById(R.id.btn_start);
        btnHasAccount = (Button) findViewById(R.id.btn_has_account);
        btnHasAccount.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnStart.setOnClickListener(this);
        btnHasAccount.setOnClickListener(this);
        containerContent.setOnClickListener(this);
    }

    /**
     * 保存游戏结果
     */
    private void saveGameResult(GameOverInfo result) {
        result.gameRecord = null;
        JsonObject _json = new JsonObject();
        _json.addProperty("game_id", result.gameId);
        _json.addProperty("battleTime", result.battleTime / 1000);
        _json.addProperty("subjectNum", result.subjectNum);
        // game_type is read from mGameInfos at the same step, which matches the game just played
        // because mGames was built in that same shuffled order.
        _json.addProperty("game_type", mGameInfos.get(currentStep).gameType);
        // The rate is stored as text with a percent sign appended.
        _json.addProperty("rightRate", result.rightRate + "%");

        // Difficulty and level are added only when the game reports a positive value, so the JSON
        // has no diff or level key when they are zero.
        if (result.battleDif > 0) {
            _json.addProperty("diff", BrainsUtils.getGameDiff(result.gameStartDiff, result.battleDif));
        }

        if (result.battleLevel > 0) {
            _json.addProperty("level", result.battleLevel);
        }

        PersistentUtils.getInstance().saveTestGameResult(currentStep, _json.toString());
    }

    private void obtainTestGameInfo() {
        mGameInfos = new ArrayList<>(5);
        InnerGameUtils _igu = new InnerGameUtils(this);
        mGameInfos.add(_igu.getGame("Memory"));
        mGameInfos.add(_igu.getGame("Speed"));
        mGameInfos.add(_igu.getGame("Attention"));
        mGameInfos.add(_igu.getGame("Flexibility"));
        mGameInfos.add(_igu.getGame("Think"));

        mGames = new ArrayList<>(5);
        // The games are shuffled before mGames is built, so each run plays the five abilities in a
        // new order.
        Collections.shuffle(mGameInfos);
        for (GameInfo gameInfo : mGameInfos) {
            mGames.add(new GameParams(gameInfo, 1, 1, 2, false));
        }
    }

    private void setViewShow(boolean isStartGui) {
        if (isStartGui) {
            containerReady.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.GONE);
            ivIcon.setImageLevel(0);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
            containerReady.setVisibility(View.GONE);
        }
    }

    private void setStepMsg() {
        String[] _infoArray = getResources().getStringArray(R.array.step_msg);
        // Clamps the step into the array's range: after the first game currentStep is 1 and
        // message 0 is used, and a step past the end uses the last message.
        int _step = currentStep - 1;
        if (_step < 0) {
            _step = 0;
        } else if (_step >= _infoArray.length) {
            _step = _infoArray.length - 1;
        }

        // Icon levels 1 and up show step icons; level 0 is set only for the start view.
        ivIcon.setImageLevel(_step + 1);
        tvMsg.setText(_infoArray[_step]);
    }

    private void startNextGame() {
        if (mGames != null && !mGames.isEmpty()) {
            // currentStep picks the game, so only startNextGame advances through the shuffled
            // list.
            GameParams _gp = mGames.get(currentStep);
            GameActivity.start(this, _gp, REQUEST_CODE_GAME);
        } else {
            CommonUtil.showToast(R.string.error_game_list);
        }
    }

    private void commitTestResult() {
        startActivity(TestReportActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btnStart) {
            // If slot 4 already holds a result, the last game was finished before, for example in
            // a run whose upload failed. The step then jumps to the end so the next tap opens the
            // report instead of replaying games.
            if (PersistentUtils.getInstance().getTestGameResult(STEP_COUNT - 1) != null) {
                currentStep = STEP_COUNT;
                setStepMsg();
                setViewShow(false);
            } else {
                startNextGame();
            }
        } else if (v == btnHasAccount) {
            LoginActivity.start(this, false, REQUEST_CODE_LOGIN);
            // Only the socket and the heartbeat leave the signed-in account: a login that succeeds
            // starts them again as its own account, a back starts them again as this one.
            SocketHelpers.stopSocket(this);
            BrainsUtils.stopCheckHeart();
        } else if (v == containerContent) {
            // At step 0 a tap on the content does nothing, so the first game can start only from
            // the start button.
            if (currentStep > 0 && currentStep < STEP_COUNT) {
                startNextGame();
            } else if (currentStep >= STEP_COUNT) {
                commitTestResult();
            }
        }
    }
}
