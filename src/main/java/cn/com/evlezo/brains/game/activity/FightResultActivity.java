/*
 * Shows both players and the scores of a finished fight, fetched from the server by fight id, and
 * reports a choice back to the screen that started it. It expects a FightParams extra and is
 * started for a result. In a random fight the left button adds the rival as a friend; in a friend
 * fight it asks to play again. The right button just closes. mInfo holds the fetched result and
 * stays null until the request succeeds.
 */
package cn.com.evlezo.brains.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.pojo.BattleResultInfo;
import cn.com.evlezo.brains.game.pojo.FightParams;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.other.widget.PortraitView;
import cn.com.evlezo.brains.other.widget.ProgressView;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

public class FightResultActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_FIGHT_PARAMS = "extraFightParams";

	private FightParams mParams;

	private TextView centerDivider;

	private TextView tvScorePlayer1;

	private TextView tvScorePlayer2;

	private TextView tvWinPlayer1;

	private TextView tvWinPlayer2;

	private Button btnLeft;

	private Button btnRight;

	private TextView labelVs;

	private PortraitView pvPlayer1;

	private PortraitView pvPlayer2;

	private TextView tvNickPlayer1;

	private TextView tvNickPlayer2;

	private ProgressView pgvBrainsPlayer1;

	private ProgressView pgvBrainsPlayer2;

	private ProgressView pgvWinratePlayer1;

	private ProgressView pgvWinratePlayer2;

	private BattleResultInfo mInfo;

	/**
	 * Boolean extra set true when the player asks for another friend fight.
	 */
	public static final String RESULT_AGAIN = "again";

	/**
	 * Needs startActivityForResult, since the caller reads the reply.
	 */
	public static void start(Activity activity, FightParams fightParams, int requestCode) {
		Intent intent = new Intent(activity, FightResultActivity.class);
		intent.putExtra(EXTRA_FIGHT_PARAMS, fightParams);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fight_result);
		setTitle(R.string.fight_result);

		// Must be non-null: findViews and obtainData read it straight away.
		mParams = getIntent().getParcelableExtra(EXTRA_FIGHT_PARAMS);

		findViews();
		obtainData();
	}

	private void findViews() {
		centerDivider = (TextView) findViewById(R.id.center_divider);
		tvScorePlayer1 = (TextView) findViewById(R.id.tv_score_player1);
		tvScorePlayer2 = (TextView) findViewById(R.id.tv_score_player2);
		tvWinPlayer1 = (TextView) findViewById(R.id.tv_win_player1);
		tvWinPlayer2 = (TextView) findViewById(R.id.tv_win_player2);
		labelVs = (TextView) findViewById(R.id.label_vs);
		pvPlayer1 = (PortraitView) findViewById(R.id.pv_player_1);
		pvPlayer2 = (PortraitView) findViewById(R.id.pv_player_2);
		tvNickPlayer1 = (TextView) findViewById(R.id.tv_nick_player_1);
		tvNickPlayer2 = (TextView) findViewById(R.id.tv_nick_player_2);
		pgvBrainsPlayer1 = (ProgressView) findViewById(R.id.pgv_brains_player_1);
		pgvBrainsPlayer2 = (ProgressView) findViewById(R.id.pgv_brains_player_2);
		pgvWinratePlayer1 = (ProgressView) findViewById(R.id.pgv_winrate_player_1);
		pgvWinratePlayer2 = (ProgressView) findViewById(R.id.pgv_winrate_player_2);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// The left button's meaning depends on the fight type, and onClick branches the same way.
		if (mParams.isRandom) {
			btnLeft.setText(R.string.make_friend);
		} else {
			btnLeft.setText(R.string.play_again);
		}
	}

	private void obtainData() {
		// Failures show a toast through ErrorToastListener, and the screen keeps its empty state.
		RequestHelpers.getBattlesResult(mParams.fightId, getRequestQueue(),
				new CommonListener(FightResultActivity.this) {

					@Override
					public void onSuccess(ResultInfo resultInfo) {
						BattleResultInfo info = CommonUtil.getGson().fromJson(resultInfo.getDataData(),
								BattleResultInfo.class);

						setData(info);
					}
				}, new ErrorToastListener(FightResultActivity.this));

	}

	/**
	 * 更新数据
	 */
	private void setData(BattleResultInfo info) {
		// Kept for the make-friend button, which needs the rival's id and nick.
		mInfo = info;

		pvPlayer1.setPortrait(info.portrait, info.gender);
		tvNickPlayer1.setText(info.nickName);
		pgvBrainsPlayer1.setProgressValue(info.brainsPer);
		pgvWinratePlayer1.setProgressValue(info.winRate);
		pvPlayer2.setPortrait(info.otherPortrait, info.otherGender);
		tvNickPlayer2.setText(info.otherNickName);
		pgvBrainsPlayer2.setProgressValue(info.otherBrainsPer);
		pgvWinratePlayer2.setProgressValue(info.otherWinRate);

		setScore(info.score, info.otherScore);
	}

	/**
	 * Formats both scores, then labels winner and loser by comparing them. Random fights append
	 * the rating change, +10 to the win and -5 to the loss label; friend fights show plain win or
	 * lose. Equal scores, such as 30 and 30, show draw on both sides.
	 */
	private void setScore(int score1, int score2) {
		tvScorePlayer1.setText(getString(R.string.points_, score1));
		tvScorePlayer2.setText(getString(R.string.points_, score2));

		String winStr = getString(R.string.win);
		if (mParams.isRandom) {
			winStr += "+10";
		}
		String loseStr = getString(R.string.lose);
		if (mParams.isRandom) {
			loseStr += "-5";
		}

		if (score1 > score2) {
			tvWinPlayer1.setText(winStr);
			tvWinPlayer2.setText(loseStr);
		} else if (score1 < score2) {
			tvWinPlayer1.setText(loseStr);
			tvWinPlayer2.setText(winStr);
		} else {
			tvWinPlayer1.setText(R.string.draw);
			tvWinPlayer2.setText(R.string.draw);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			if (mParams.isRandom) {
				// The rival is known from the result only, so a tap before it arrives, or after it
				// failed, does nothing.
				if (mInfo == null) {
					return;
				}
				UserInfo info = new UserInfo();
				info.id = mInfo.otherUserId;
				info.userNick = mInfo.otherNickName;

				BrainsUtils.addFriend(info, this, new CommonListener(this) {

					@Override
					public void onSuccess(ResultInfo resultInfo) {
						CommonUtil.showToast(resultInfo.info);
					}
				});
			} else {
				// BeforeFightActivity reads this flag and schedules a new start.
				Intent intent = new Intent();
				intent.putExtra(RESULT_AGAIN, true);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (v == btnRight) {
			// Returns no data, so BeforeFightActivity finishes as well.
			setResult(RESULT_OK);
			finish();
		}
	}
}
