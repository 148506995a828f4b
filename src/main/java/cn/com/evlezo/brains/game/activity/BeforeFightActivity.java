/*
 * Shows the screen before a random or friend fight: the current player, the rival once known, and
 * the rule list. It then launches the game and, after it, the result screen. For a random fight
 * with no rival yet, it plays a placeholder portrait and cycles game names with two chained scroll
 * animations while randomRival polls the server. A rival comes either from that reply or from a
 * socket message delivered through EventBus to onEventMainThread. Both paths fill
 * mParams.rivalInfo and call prepareFight, which schedules startGameNow two seconds later.
 * Callbacks posted on mHandler are removed on back and on destroy.
 */
package cn.com.evlezo.brains.game.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.pojo.BattleMatchInfo;
import cn.com.evlezo.brains.game.pojo.BattleMessageContent;
import cn.com.evlezo.brains.game.pojo.FightParams;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.other.widget.PortraitView;
import cn.com.evlezo.brains.other.widget.ProgressView;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.NetHelpers;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;
import cn.obvoto.frame.widget.FocusTextView;
import cn.obvoto.frame.widget.container.HeightListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BeforeFightActivity extends BaseActivity {

	/**
	 * Request code for GameActivity; a RESULT_OK reply carries a GameOverInfo under "data".
	 */
	private static final int REQUEST_GAME = 1;

	/**
	 * Request code for FightResultActivity, whose reply may ask for another fight.
	 */
	private static final int REQUEST_RESULT = 2;

	/**
	 * Read from the intent and then updated as a match is found (rival, fight id, game fields,
	 * status). The whole object is handed on to the result screen.
	 */
	private FightParams mParams;

	public static final String EXTRA_PARAMS = "extraParams";

	private FocusTextView tvGameName;

	private TextView labelVs;

	private PortraitView pvPlayer1;

	private PortraitView pvPlayer2;

	private TextView tvNickPlayer1;

	private TextView tvNickPlayer2;

	private ProgressView pgvBrainsPlayer1;

	private ProgressView pgvBrainsPlayer2;

	private ProgressView pgvWinratePlayer1;

	private ProgressView pgvWinratePlayer2;

	private HeightListView lvRule;

	private Handler mHandler;

	/**
	 * Logged-in user, read once in onCreate; startGameNow and onEventMainThread do nothing while
	 * it is null.
	 */
	private UserInfo currentInfo;

	private TextView tvMsg;

	private Runnable randomRunnable = new Runnable() {

		@Override
		public void run() {
			randomRival();
		}
	};

	private Runnable startGameRunnable = new Runnable() {

		@Override
		public void run() {
			startGameNow();
		}
	};

	/**
	 * Starts at 0 and becomes 5 after the first poll finds no rival. At 5 the next poll sends 2
	 * instead of 1, and a second miss only shows a toast, so this path polls at most twice.
	 */
	private int matchStatus;

	/**
	 * Stored games loaded off the main thread by initGameList; while null the animation shows
	 * mParams.gameName.
	 */
	private List<GameInfo> gameList;

	private int currentIndex;

	/**
	 * Each scroll-in picks the text. While tvMsg is visible (still waiting) it shows a random
	 * stored game name; otherwise it shows the final mParams.gameName and sets isLast, which stops
	 * the cycle.
	 */
	Animation.AnimationListener animInListener = new Animation.AnimationListener() {

		// Never reset, so once the final name is shown the name cycle cannot restart on this
		// screen.
		boolean isLast = false;

		Random random = new Random();

		@Override
		public void onAnimationStart(Animation animation) {
			if (tvMsg.getVisibility() == View.VISIBLE) {
				// nextInt throws on zero, so a non-null gameList must hold at least one game.
				String gameName = gameList == null ? mParams.gameName
						: gameList.get(random.nextInt(gameList.size())).gameName;

				tvGameName.setText(gameName);
				currentIndex++;
				if (gameList != null && currentIndex >= gameList.size()) {
					currentIndex = 0;
				}
			} else {
				tvGameName.setText(mParams.gameName);
				isLast = true;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// A scroll-out follows, and its listener scrolls in again, so the two animations
			// alternate until isLast is set.
			if (!isLast) {
				gameNameScrollOut();
			}

		}
	};
	Animation.AnimationListener animOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			gameNameScrollIn();
		}
	};

	/**
	 * Started without a result; null params make onCreate finish at once.
	 */
	public static void start(BaseActivity activity, FightParams params) {
		Intent intent = new Intent(activity, BeforeFightActivity.class);
		intent.putExtra(EXTRA_PARAMS, params);
		activity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the progress that onGameOver showed before opening the result screen.
		getPDM().dismiss();

		// Any result other than RESULT_OK, for either request, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_GAME:
					GameOverInfo goi = data.getParcelableExtra("data");
					onGameOver(goi);
					break;

				case REQUEST_RESULT:
					// The result screen sets RESULT_AGAIN only from its left button in a friend
					// fight. Its right button returns no data, which closes this screen too.
					if (data != null && data.getBooleanExtra(FightResultActivity.RESULT_AGAIN, false)) {

						startGame();
					} else {
						finish();
					}
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Tells the server to stop matching, then drops the pending start and retry so nothing
		// launches after leaving.
		if (mParams.isRandom) {
			RequestHelpers.cancelRandomMatching(RKApplication.getInstance().getRequestQueue(), null, null);
		}
		mHandler.removeCallbacks(startGameRunnable);

		cancelRandom();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_fight);

		// 此页面必须传递参数
		mParams = getIntent().getParcelableExtra(EXTRA_PARAMS);
		// Nothing else is set up here, not even mHandler, which is why onDestroy and cancelRandom
		// check it for null.
		if (mParams == null) {
			finish();
		} else {
			currentInfo = PersistentUtils.getInstance().getCurrentUserInfo();
			mHandler = new Handler();

			if (mParams.isRandom) {
				setTitle(R.string.random_fight);
			} else {
				setTitle(R.string.friend_fight);
			}

			findViews();
			initData();

			EventBus eventBus = EventBus.getDefault();
			// EventBus refuses a second registration of the same subscriber, hence the check.
			if (!eventBus.isRegistered(this)) {
				eventBus.register(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus eventBus = EventBus.getDefault();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
		// A start or retry still pending runs from no destroyed screen.
		if (mHandler != null) {
			mHandler.removeCallbacks(startGameRunnable);
		}
		cancelRandom();
	}

	private void findViews() {
		tvGameName = (FocusTextView) findViewById(R.id.tv_game_name);
		labelVs = (TextView) findViewById(R.id.label_vs);
		pvPlayer1 = (PortraitView) findViewById(R.id.pv_player_1);
		pvPlayer2 = (PortraitView) findViewById(R.id.pv_player_2);
		tvNickPlayer1 = (TextView) findViewById(R.id.tv_nick_player_1);
		tvNickPlayer2 = (TextView) findViewById(R.id.tv_nick_player_2);
		pgvBrainsPlayer1 = (ProgressView) findViewById(R.id.pgv_brains_player_1);
		pgvBrainsPlayer2 = (ProgressView) findViewById(R.id.pgv_brains_player_2);
		pgvWinratePlayer1 = (ProgressView) findViewById(R.id.pgv_winrate_player_1);
		pgvWinratePlayer2 = (ProgressView) findViewById(R.id.pgv_winrate_player_2);
		lvRule = (HeightListView) findViewById(R.id.lv_rule);
		tvMsg = (TextView) findViewById(R.id.tv_msg);

		String[] rules;

		if (mParams.isRandom) {
			rules = getResources().getStringArray(R.array.random_fight_rule);
		} else {
			rules = getResources().getStringArray(R.array.friend_fight_rule);
		}
		lvRule.setAdapter(new ArrayAdapter<String>(BeforeFightActivity.this, R.layout.item_rule, R.id.tv_rule, rules));
	}

	private void initData() {
		UserInfo currentUser = PersistentUtils.getInstance().getCurrentUserInfo();
		UserInfo rival = mParams.rivalInfo;

		tvGameName.setText(mParams.gameName);
		tvNickPlayer1.setText(currentUser.userNick);
		pvPlayer1.setPortrait(currentUser.userPortrait, currentUser.gender);
		setValue(pgvBrainsPlayer1, currentUser.brainsPer);
		setValue(pgvWinratePlayer1, currentUser.winRate);

		if (mParams.isRandom && mParams.rivalInfo == null) {
			// 随机赛且尚无对手，开始匹配
			pvPlayer2.setGenderShow(false);
			// Starts the placeholder portrait and the game-name cycle, then sends the first
			// matching request.
			playRandomAnim();
			randomRival();
		} else {
			// 好友赛/随机赛
			setRivalData(rival);
		}

		// Status 1 means the fight is already accepted, so the game starts after the delay without
		// waiting.
		if (mParams.status == 1) {
			// 若已接受或者接受别人
			tvMsg.setVisibility(View.GONE);
			startGame();
		} else {
			// 若是随机赛
			if (mParams.isRandom) {
				tvMsg.setText(R.string.match_rival);
			} else {
				tvMsg.setText(R.string.wait_friend_accept);
			}
		}
	}

	private void gameNameScrollIn() {
		// Slides in from 20dp below; fillBefore holds the start offset until the animation runs.
		TranslateAnimation anim = new TranslateAnimation(0, 0, CommonUtil.dip2px(20), 0);
		anim.setDuration(200);
		anim.setFillBefore(true);
		anim.setAnimationListener(animInListener);
		tvGameName.startAnimation(anim);
	}

	private void gameNameScrollOut() {
		// Slides up 20dp; fillAfter keeps the text there until the next scroll-in resets it.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, CommonUtil.dip2px(-20));
		anim.setDuration(200);
		anim.setFillAfter(true);
		anim.setAnimationListener(animOutListener);
		tvGameName.startAnimation(anim);
	}

	private void initGameList() {
		// Reads the stored games on a new thread, then stores them and starts the name animation
		// on the main thread.
		Observable.create(new Observable.OnSubscribe<List<GameInfo>>() {

			@Override
			public void call(Subscriber<? super List<GameInfo>> subscriber) {
				subscriber.onNext(PersistentUtils.getInstance().getGameInfos());
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<GameInfo>>() {

					@Override
					public void call(List<GameInfo> gameInfos) {
						gameList = gameInfos;
						gameNameScrollIn();
					}
				});
	}

	private void playRandomAnim() {
		SimpleDraweeView sdv = pvPlayer2.getDraweeView();
		// Animated placeholder portrait from the app's assets, shown until a rival is set.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("asset:///touxiang02.gif")).build();
		DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
				.setAutoPlayAnimations(true).build();
		sdv.setController(controller);

		initGameList();
	}

	private void cancelRandom() {
		if (mHandler != null) {
			mHandler.removeCallbacks(randomRunnable);
		}
	}

	private void setRivalData(UserInfo rival) {
		tvNickPlayer2.setText(rival.userNick);
		pvPlayer2.setPortrait(rival.userPortrait, rival.gender);
		setValue(pgvBrainsPlayer2, rival.brainsPer);
		setValue(pgvWinratePlayer2, rival.winRate);
		pvPlayer2.setGenderShow(true);
	}

	/**
	 * Parses a percent string in the default locale's percent format. For example, "85%" parses to
	 * 0.85, and 0.85 * 100 gives 85. A null value, or one that fails to parse, leaves 0.
	 */
	private void setValue(ProgressView pgv, String value) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		int tempValue = 0;
		if (value == null) {
			tempValue = 0;
		} else {
			try {
				tempValue = (int) (nf.parse(value).floatValue() * 100);
			} catch (Exception e) {
			}
		}

		pgv.setProgressValue(tempValue);
	}

	private void startGame() {
		// The 2-second delay keeps the matched rival on screen before the game opens.
		// onBackPressed removes this callback. A random match is told both by the reply and by the
		// socket, so a pending start is replaced rather than doubled.
		mHandler.removeCallbacks(startGameRunnable);
		mHandler.postDelayed(startGameRunnable, 2000);
	}

	private void startGameNow() {
		UserInfo rivalInfo = mParams.rivalInfo;
		UserInfo currentUser = currentInfo;
		// Without a rival or a user, nothing launches.
		if (rivalInfo == null || currentUser == null) {
			return;
		}
		int playType;

		// Random fights and friend fights are sent to the game as different play types.
		if (mParams.isRandom) {
			playType = GameParams.PLAY_TYPE_FIGHT;
		} else {
			playType = GameParams.PLAY_TYPE_FRIEND;
		}
		GameParams params = new GameParams(BrainsUtils.getGameLocalPath(mParams.gameId), mParams.gameName,
				mParams.gameImg, mParams.gameId, 2, 0,
				playType);
		params.submitDataUrl = "http://www.fightsite.example/";
		params.battleId = mParams.fightId;

		// Only a BattleMatchInfo with matchStatus 1 is marked as a robot, with its right and wrong
		// counts passed to the game. Rivals built from socket messages are plain UserInfo and get
		// null.
		if (rivalInfo instanceof BattleMatchInfo) {
			BattleMatchInfo bmi = (BattleMatchInfo) rivalInfo;
			if (bmi.matchStatus == 1) {
				params.isRobot = 1;
				params.rightCount = bmi.rightCount;
				params.wrongCount = bmi.wrongCount;
			} else {
				params.isRobot = null;
			}
		} else {
			params.isRobot = null;
		}
		params.rivalUserNick = rivalInfo.userNick;
		params.rivalUserId = rivalInfo.id;
		params.rivalPortrait = NetHelpers.getUrl(rivalInfo.userPortrait);
		params.userId = currentUser.id;
		params.userNick = currentUser.userNick;
		params.userPortrait = NetHelpers.getUrl(currentUser.userPortrait);
		params.needCalcScore = true;

		// Started for REQUEST_GAME; its end arrives in onActivityResult.
		GameActivity.start(BeforeFightActivity.this, params, REQUEST_GAME);
	}

	private void prepareFight() {
		tvMsg.setVisibility(View.GONE);

		// 加载完成马上开始
		startGame();
	}

	private void randomRival() {
		// The first request sends 1; after one miss the retry sends 2.
		RequestHelpers.randomMatching(matchStatus == 5 ? 2 : 1, getRequestQueue(), new CommonListener() {

			@Override
			public void onSuccess(ResultInfo resultInfo) {
				// 此处做个过滤，防止push接收匹配成功消息之前，匹配的get接口还会继续执行，所以要过滤
				if (mParams.rivalInfo == null) {
					// A reply without data ends matching: the server's message is shown and the
					// screen closes.
					if (resultInfo.getDataData() == null) {
						CommonUtil.showToast(resultInfo.info);
						finish();
					} else {
						BattleMatchInfo rivalInfo = CommonUtil.getGson().fromJson(resultInfo.getDataData(),
								BattleMatchInfo.class);

						// A status of 2 or more means no rival yet. The first time, it retries in
						// 10 seconds; the second time it shows a toast but stays on screen.
						if (rivalInfo.matchStatus >= 2) {
							if (matchStatus == 5) {
								CommonUtil.showToast(R.string.no_match_rival);
							} else {
								matchStatus = 5;
								mHandler.postDelayed(randomRunnable, 10000);
							}
						} else {
							// Copies the battle and game from the match into mParams, so
							// startGameNow and the result screen use them.
							mParams.rivalInfo = rivalInfo;
							mParams.fightId = rivalInfo.battleId;
							mParams.gameId = rivalInfo.gameId;
							mParams.gameImg = rivalInfo.gameImg;
							mParams.gameName = rivalInfo.gameName;
							setRivalData(rivalInfo);
							prepareFight();
						}
					}
				}
			}
		}, null);
	}

	private void onGameOver(GameOverInfo goi) {
		// Dismissed in onActivityResult when the result screen replies.
		getPDM().showProgress();
		// 跳转到结果页面
		FightResultActivity.start(BeforeFightActivity.this, mParams, REQUEST_RESULT);
	}

	public void onEventMainThread(SocketEvent event) {
		UserInfo currentUser = currentInfo;

		if (currentUser == null) {
			return;
		}

		if (event.actionId == SocketEvent.ACTION_NEW_MESSAGE) {
			if (StringUtil.isEqualsString(event.receiveMsg.type, "unread_battle")) {
				if (event.receiveMsg.content.content instanceof BattleMessageContent) {
					boolean isThisBattle = false;

					// Any battle message stops a pending retry, even one that turns out not to be
					// for this fight.
					cancelRandom();
					// 获取信息
					BattleMessageContent bmc = (BattleMessageContent) event.receiveMsg.content.content;
					// In a random fight, every unread_battle message overwrites the fight, game
					// and status fields. The rival is taken only when bmc.userId equals the
					// current user's id.
					if (mParams.isRandom) {
						if (bmc.userId == currentUser.id) {
							// 若是随机赛时，则是匹配成功了
							isThisBattle = true;
						}

						// 更新参数
						mParams.fightId = bmc.fightId;
						mParams.gameId = bmc.gameId;
						// The message names no game, so its name and image come from the stored list.
						GameInfo game = PersistentUtils.getInstance().getGameInfo(bmc.gameId);
						if (game != null) {
							mParams.gameName = game.gameName;
							mParams.gameImg = game.imgUrl;
						}
						mParams.status = 1;
						mParams.friendId = bmc.userId;
					} else {
						// 若是好友赛时，用mParams中的fightId判断
						if (bmc.fightId == mParams.fightId) {
							isThisBattle = true;
						}
					}

					if (isThisBattle) {
						// The rival is built from the message alone; no gender is set on it.
						UserInfo info = new UserInfo();
						info.id = bmc.otherUserId;
						info.brainsPer = bmc.brainsPer;
						info.winRate = bmc.winRate;
						info.userNick = bmc.usernick;
						info.userPortrait = bmc.portrait;

						mParams.rivalInfo = info;
						setRivalData(info);
						prepareFight();
					}
				}
			}
		}
	}
}
