/*
 * Shows a contest's ranking list under a header that depends on how the screen was opened. In
 * game-over mode the header shows the last score, average answer time and correct rate, with
 * replay and share buttons; otherwise it shows the game icon and the contest date range. The
 * footer button only displays the user's own rank, which parseList fills in from each ranking
 * response. In game-over mode the score is uploaded on creation and after every replay, and a
 * successful upload calls onRefresh so the ranking is reloaded with it. A replay returns through
 * onActivityResult, which stores the new GameOverInfo before uploading and redrawing the header.
 */
package cn.com.evlezo.brains.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.other.pojo.AwardsFightInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.other.utils.ShareUtils;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class AwardsResultActivity extends RecyclerViewActivity<UserInfo> implements View.OnClickListener {
    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    public static final String EXTRA_GOI = "extraGoi";
    public static final String EXTRA_GAME_OVER = "extraGameOver";
    public static final String EXTRA_INFO = "extraInfo";
    /**
     * Request code for replays started from the header's again button.
     */
    private final static int REQUEST_REGAME = 1;
    private TextView tvScore, tvAvgTime, tvCorrect;
    private Button btnAgain, btnShare;
    /**
     * Chooses the header layout and whether a score is uploaded. It is fixed for the activity's
     * lifetime once read from the intent.
     */
    private boolean isGameOver;
    private GameOverInfo mGameOverInfo;
    private Button btnMyRank;
    private AwardsFightInfo mInfo;
    private OnAwardsViewHolderClick mOnViewHolderClickListener = new OnAwardsViewHolderClick() {
        @Override
        public void onAddFriend(UserInfo info) {
            BrainsUtils.addFriend(info, AwardsResultActivity.this, null);
        }
    };

    /**
     * onCreate finishes at once when info is null. goi may be null only when isGameOver is false,
     * because game-over mode reads its score immediately.
     */
    public static void start(@NonNull Activity activity, @NonNull AwardsFightInfo info, GameOverInfo goi, boolean isGameOver) {
        Intent _intent = new Intent(activity, AwardsResultActivity.class);
        _intent.putExtra(EXTRA_INFO, info);
        _intent.putExtra(EXTRA_GOI, goi);
        _intent.putExtra(EXTRA_GAME_OVER, isGameOver);
        activity.startActivity(_intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGAME) {
            // Replaces the previous result so that the upload and the header both use the new run.
            // This path is reachable only from the again button, which exists only in the
            // game-over header, so the views used by setGameOverData are set.
            mGameOverInfo = data.getParcelableExtra("data");
            commitScore();
            setGameOverData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent _intent = getIntent();
        mInfo = _intent.getParcelableExtra(EXTRA_INFO);
        mGameOverInfo = _intent.getParcelableExtra(EXTRA_GOI);
        isGameOver = _intent.getBooleanExtra(EXTRA_GAME_OVER, false);
        // Without contest info nothing below can load, so the activity closes before building the
        // header and footer.
        if (mInfo == null) {
            finish();
        } else {
            if (isGameOver) {
                setTitle(R.string.awards_fight_result);
                // The upload starts before the header is built. The header is filled from
                // mGameOverInfo directly, not from the upload's reply.
                commitScore();
            }
            initHeader();
            initFooter();
        }
    }

    private void initFooter() {
        setFooterbar(R.layout.footer_btn);
        btnMyRank = (Button) findViewById(R.id.footer_btn);
        // The button serves as a label for the rank text set in parseList, not as an action.
        btnMyRank.setClickable(false);
    }

    private void commitScore() {
        // On success the ranking is reloaded, so the uploaded score can appear in the list;
        // failures go to ErrorToastListener.
        RequestHelpers.uploadContestResult(mInfo.contestId, mGameOverInfo.score, getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                AwardsResultActivity.this.onRefresh();
            }
        }, new ErrorToastListener(this));
    }

    private void setGameOverData() {
        // Always two decimals without grouping: 1234.5 is shown as 1234.50 and 3 as 3.00.
        final NumberFormat _nf = NumberFormat.getInstance();
        _nf.setGroupingUsed(false);
        _nf.setMaximumFractionDigits(2);
        _nf.setMinimumFractionDigits(2);
        // A negative score is shown as a lost message instead of a number.
        if(mGameOverInfo.score < 0) {
            tvScore.setText(R.string.game_info_lost);
        } else {
            tvScore.setText(getString(R.string.train_score_, _nf.format(mGameOverInfo.score)));
        }
        // battleTime is in milliseconds and is divided by the number of subjects: 30000 ms over 10
        // subjects gives 3.00 seconds. The division is done in float, so a subjectNum of 0 yields
        // infinity or NaN rather than an exception.
        final float _avgTime = mGameOverInfo.battleTime / 1000f / mGameOverInfo.subjectNum;
        tvAvgTime.setText(getString(R.string.avg_time_second_, _nf.format(_avgTime)));
        tvCorrect.setText(getString(R.string.correct_percent_, _nf.format(mGameOverInfo.rightRate)));
    }

    private void initHeader() {
        final View _headerView;
        if (isGameOver) {
            // Inflating with rvContent as parent, without attaching, gives the view RecyclerView
            // layout params; the cast below depends on this.
            _headerView = getLayoutInflater().inflate(R.layout.layout_head_awards_fight, rvContent, false);
            tvScore = (TextView) _headerView.findViewById(R.id.tv_score);
            tvAvgTime = (TextView) _headerView.findViewById(R.id.tv_avg_time);
            tvCorrect = (TextView) _headerView.findViewById(R.id.tv_correct);
            btnAgain = (Button) _headerView.findViewById(R.id.btn_again);
            btnShare = (Button) _headerView.findViewById(R.id.btn_share);
            btnAgain.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            // The score views exist only in this branch, so setGameOverData must never run for the
            // other header layout.
            setGameOverData();
        } else {
            _headerView = getLayoutInflater().inflate(R.layout.item_trains_vedio, rvContent, false);
            final SimpleDraweeView _ivImg = (SimpleDraweeView) _headerView.findViewById(R.id.iv_img);
            final TextView tvName = (TextView) _headerView.findViewById(R.id.tv_name);
            RKUtil.displayImage(_ivImg, mInfo.gameIcon);
            final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy.MM.dd");
            // Contest dates are in seconds and are converted to milliseconds here, as in
            // AwardsFightActivity.
            tvName.setText(_dateFormat.format(mInfo.startDate * 1000L) + "-" + _dateFormat.format(mInfo.endDate * 1000L));
        }
        final RecyclerView.LayoutParams _lpHV = (RecyclerView.LayoutParams) _headerView.getLayoutParams();
        // Adds spacing below the header on top of any margin the layout already defines.
        _lpHV.bottomMargin += getResources().getDimensionPixelSize(R.dimen.content_margin_brains);
        setHeaderView(_headerView);
    }

    private void playAgain() {
        // Replays use the same local game path and fixed arguments as the start button in
        // AwardsFightActivity. The result comes back under REQUEST_REGAME.
        final GameParams _params = new GameParams(BrainsUtils.getGameLocalPath(mInfo.gameId), mInfo.contestName,
                mInfo.img, mInfo.gameId, 1, 0, 3, true);
        GameActivity.start(this, _params, REQUEST_REGAME);
    }

    private void share() {
        new ShareUtils(this).defaultShare();
    }

    @Override
    public void onClick(View v) {
        if (v == btnAgain) {
            playAgain();
        } else if (v == btnShare) {
            share();
        }
    }

    @Override
    protected List<UserInfo> parseList(ResultInfo resultInfo) {
        // The response data is an object holding the winner list and, optionally, the user's own
        // entry under my.
        final JsonObject _dataJson = resultInfo.getDataData().getAsJsonObject();
        final List<UserInfo> _newData =
                CommonUtil.getGson().fromJson(_dataJson.get("winner"), getListType());
        if (_dataJson.has("my")) {
            final JsonObject _myJson = _dataJson.get("my").getAsJsonObject();
            if (_myJson.has("rank")) {
                final String _rank = _myJson.get("rank").getAsString();
                // A purely numeric rank such as 12 uses the my_rank_ text. Anything else, for
                // example a dash or a negative number, is shown through my_rank_no_. When my or
                // rank is missing, the footer keeps its previous text.
                if (_rank.matches("\\d+")) {
                    btnMyRank.setText(getString(R.string.my_rank_, _rank));
                } else {
                    btnMyRank.setText(getString(R.string.my_rank_no_, _rank));
                }
            }
        }
        return _newData;
    }

    @Override
    protected Type getListType() {
        return UserInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        RequestHelpers.getContestRanking(mInfo.contestId, getRequestQueue(), listener, errorListener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AwardsResultViewHolder _vh = new AwardsResultViewHolder(getLayoutInflater()
                .inflate(R.layout.item_awards_result, parent, false));
        // The holder class is static, so the activity's listener is assigned here rather than
        // captured.
        _vh.mListener = mOnViewHolderClickListener;
        return _vh;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, UserInfo info, int position) {
        final AwardsResultViewHolder _holder = (AwardsResultViewHolder) viewHolder;
        _holder.info = info;
        BrainsUtils.setGenderShow(_holder.ivPortrait, _holder.ivGender, info.gender);
        // The score goes through the points_ format string; gender and both progress bars are set
        // by BrainsUtils helpers.
        _holder.tvScore.setText(getString(R.string.points_, info.score));
        RKUtil.displayImage(_holder.ivPortrait, info.userPortrait);
        _holder.tvNick.setText(info.userNick);
        BrainsUtils.setValue(_holder.tvBrainsValue, _holder.pbBrains, info.brainsPer);
        BrainsUtils.setValue(_holder.tvWinRate, _holder.pbWinRate, info.winRate);
    }

    private interface OnAwardsViewHolderClick {
        void onAddFriend(UserInfo info);
    }

    private static class AwardsResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final RelativeLayout containerPortrait;
        public final SimpleDraweeView ivPortrait;
        public final ImageView ivGender;
        public final TextView tvNick;
        public final LinearLayout containerValue;
        public final TextView labelBrains;
        public final RoundCornerProgressBar pbBrains;
        public final TextView tvBrainsValue;
        public final TextView labelWinRate;
        public final RoundCornerProgressBar pbWinRate;
        public final TextView tvWinRate;
        public final TextView tvScore;
        public final ImageButton btnAddFriend;
        public OnAwardsViewHolderClick mListener;
        public UserInfo info;

        public AwardsResultViewHolder(View itemView) {
            super(itemView);
            containerPortrait = (RelativeLayout) itemView.findViewById(R.id.container_portrait);
            ivPortrait = (SimpleDraweeView) itemView.findViewById(R.id.iv_portrait);
            ivGender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
            containerValue = (LinearLayout) itemView.findViewById(R.id.container_value);
            labelBrains = (TextView) itemView.findViewById(R.id.label_brains);
            pbBrains = (RoundCornerProgressBar) itemView.findViewById(R.id.pb_brains);
            tvBrainsValue = (TextView) itemView.findViewById(R.id.tv_brains_value);
            labelWinRate = (TextView) itemView.findViewById(R.id.label_win_rate);
            pbWinRate = (RoundCornerProgressBar) itemView.findViewById(R.id.pb_win_rate);
            tvWinRate = (TextView) itemView.findViewById(R.id.tv_win_rate);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
            btnAddFriend = (ImageButton) itemView.findViewById(R.id.btn_add_friend);
            btnAddFriend.setOnClickListener(this);
        }

        /**
         * Only the add-friend button is handled. Other clicks, and any click while no listener is
         * set, do nothing.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (v == btnAddFriend) {
                    mListener.onAddFriend(info);
                }
            }
        }
    }
}
