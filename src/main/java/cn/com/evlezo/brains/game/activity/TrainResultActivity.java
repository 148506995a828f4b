/*
 * Shows the outcome of one training round and reports RESULT_OK to whoever opened it. Callers use
 * either start overload, which packs a TrainsResultParams into the intent under EXTRA_PARAMS and
 * starts this screen for a result. onCreate reads that extra back, binds the views, and then fills
 * them. The screen shows an optional icon chosen by level, the average seconds per question, the
 * correct rate and the score, each printed with exactly two decimals.
 */
package cn.com.evlezo.brains.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.utils.TrainsResultParams;
import cn.com.evlezo.brains.other.activity.NotBackableActivity;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.obvoto.frame.application.RKApplication;

import java.text.NumberFormat;

/**
 * 训练结果界面
 */
public class TrainResultActivity extends NotBackableActivity implements View.OnClickListener {

    /**
     * （{@link TrainsResultParams}{@code }）训练结果相关信息
     */
    public static final String EXTRA_PARAMS = "extraParams";

    /**
     * 开始训练结果
     *
     * @param activity    父 {@link Activity activity}
     * @param params      训练结果相关信息
     * @param requestCode 请求码
     */
    public static void start(@NonNull Activity activity, @NonNull TrainsResultParams params, int requestCode) {
        Intent _intent = new Intent(activity, TrainResultActivity.class);
        _intent.putExtra(EXTRA_PARAMS, params);
        // The caller's onActivityResult receives this requestCode with RESULT_OK once the continue
        // button is pressed.
        activity.startActivityForResult(_intent, requestCode);
    }

    /**
     * 开始训练结果
     *
     * @param fragment    父 {@link Fragment fragment}
     * @param params      训练结果相关信息
     * @param requestCode 请求码
     */
    public static void start(@NonNull Fragment fragment, @NonNull TrainsResultParams params, int requestCode) {
        // A fragment that is not attached returns null here. The application context then serves
        // only to resolve the component class, while the launch still goes through the fragment so
        // the result is delivered to it.
        Context _context = fragment.getActivity();

        if (_context == null) {
            _context = RKApplication.getInstance();
        }

        Intent _intent = new Intent(_context, TrainResultActivity.class);
        _intent.putExtra(EXTRA_PARAMS, params);
        fragment.startActivityForResult(_intent, requestCode);
    }

    private TrainsResultParams mTrainsParams;

    private ImageView ivIcon;
    private TextView tvScore;
    private TextView tvAvgTime;
    private TextView tvCorrect;
    private ImageButton btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_result);
        setTitle(R.string.train_result);
        // The intent must carry a TrainsResultParams with a non-null gameOverInfo, because
        // initData reads both directly.
        mTrainsParams = getIntent().getParcelableExtra(EXTRA_PARAMS);

        // findViews has to run first because initData writes into the view fields it assigns.
        findViews();
        initData();
    }

    private void initData() {
        // A negative imgLevel hides the icon; any other value selects a state of the drawable
        // through setImageLevel.
        if (mTrainsParams.imgLevel < 0) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageLevel(mTrainsParams.imgLevel);
        }

        // Default-locale formatter fixed to exactly two fraction digits and no thousands
        // separators, so 1234.5 prints as 1234.50 in an English locale.
        NumberFormat _nf = NumberFormat.getInstance();
        _nf.setGroupingUsed(false);
        _nf.setMaximumFractionDigits(2);
        _nf.setMinimumFractionDigits(2);

        GameOverInfo _goi = mTrainsParams.gameOverInfo;
        // battleTime is divided by 1000 to get seconds, then by the question count: 12345 and 5
        // give 2.469, printed as 2.47. A zero subjectNum yields Infinity (NaN if battleTime is
        // also zero) rather than an exception.
        float _avgTime = _goi.battleTime / 1000f / _goi.subjectNum;
        tvAvgTime.setText(getString(R.string.avg_time_second_, _nf.format(_avgTime)));
        // rightRate is formatted as-is with two decimals, so any scaling to a percentage must
        // already be in the value or in the string resource.
        tvCorrect.setText(getString(R.string.correct_percent_, _nf.format(mTrainsParams.gameOverInfo.rightRate)));

        // A negative score stands for a lost round and replaces the numeric score with a fixed
        // message; otherwise 85 prints as 85.00.
        if (_goi.score < 0) {
            tvScore.setText(R.string.game_info_lost);
        } else {
            tvScore.setText(getString(R.string.train_score_, _nf.format(_goi.score)));
        }
    }

    private void findViews() {
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvAvgTime = (TextView) findViewById(R.id.tv_avg_time);
        tvCorrect = (TextView) findViewById(R.id.tv_correct);
        btnContinue = (ImageButton) findViewById(R.id.btn_continue);
        // The activity itself handles clicks, and onClick tells buttons apart by identity.
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reports RESULT_OK to the request code given in start, then closes the screen.
        if (v == btnContinue) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
