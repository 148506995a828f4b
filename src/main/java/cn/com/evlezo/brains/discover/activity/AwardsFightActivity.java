/*
 * Lists the prize contests for the city stored in PersistentUtils, one page at a time through
 * RecyclerViewActivity's onLoadData. Each row shows its date range, explanation, game icon and an
 * underway or ended status. A row that was underway at bind time re-checks isUnderway when its
 * start button is pressed, remembers the contest in mFightInfo and launches GameActivity if the
 * game is already downloaded. Other rows and plain row clicks open AwardsResultActivity in ranking
 * mode. When the game returns RESULT_OK, onActivityResult passes its GameOverInfo with mFightInfo
 * to AwardsResultActivity in game-over mode.
 */
package cn.com.evlezo.brains.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.other.listener.OnViewHolderClickListener;
import cn.com.evlezo.brains.other.pojo.AwardsFightInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.ClickableViewHolder;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AwardsFightActivity extends RecyclerViewActivity<AwardsFightInfo> {
    private final static int REQUEST_GAME = 1;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Reference time for every status check. It is set when the activity object is created and
     * never reassigned here, so a contest that starts or ends while the list is open keeps the
     * status it had.
     */
    private Date currentTime = new Date();
    /**
     * Contest whose game was launched last. onGameOver needs it because the returned game result
     * carries no contest.
     */
    private AwardsFightInfo mFightInfo;
    private FightClickListener mFightClickListener = new FightClickListener() {
        @Override
        public void onStartClick(AwardsFightViewHolder holder, AwardsFightInfo info) {
            final AwardsFightInfo _info = holder.info;
            // isStart was computed at bind time. Rows that were not underway then show the ranking
            // button, so a click on them opens results instead of a game.
            if (holder.isStart) {
                if (isUnderway(currentTime, holder.info)) {
                    mFightInfo = _info;
                    // The game starts only when its local files already exist; otherwise a
                    // downloading notice is shown and nothing is launched. The GameParams
                    // arguments match those in AwardsResultActivity.playAgain, so a replay runs
                    // the same setup.
                    if (BrainsUtils.isGameDown(_info.gameId, _info.url)) {
                        GameParams _params = new GameParams(BrainsUtils.getGameLocalPath(_info.gameId),
                                _info.contestName, _info.img, _info.gameId, 1, 0, 3, true);
                        GameActivity.start(AwardsFightActivity.this, _params, REQUEST_GAME);
                    } else {
                        getPDM().showDialog(R.string.game_downloading);
                    }
                } else {
                    getPDM().showDialog(R.string.contest_not_underway);
                }
            } else {
                AwardsResultActivity.start(AwardsFightActivity.this, _info, null, false);
            }
        }

        @Override
        public void OnViewHolderClick(RecyclerView.ViewHolder holder) {
            AwardsFightViewHolder _holder = (AwardsFightViewHolder) holder;
            AwardsResultActivity.start(AwardsFightActivity.this, _holder.info, null, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only on RESULT_OK, so a cancelled game leaves the list as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GAME) {
            GameOverInfo _goi = data.getParcelableExtra("data");
            onGameOver(_goi);
        }
    }

    private void onGameOver(GameOverInfo goi) {
        AwardsResultActivity.start(this, mFightInfo, goi, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.awards_fight);
    }

    @Override
    protected Type getListType() {
        return AwardsFightInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        // Contests are filtered by the stored city and paged by the page number the framework
        // supplies.
        RequestHelpers.getPrizeContest(PersistentUtils.getInstance().getCity(), page,
                getRequestQueue(), listener, errorListener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AwardsFightViewHolder(getLayoutInflater().inflate(R.layout.item_awards_fight,
                parent, false), mFightClickListener);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, AwardsFightInfo info, int position) {
        AwardsFightViewHolder _holder = (AwardsFightViewHolder) viewHolder;
        _holder.info = info;
        // startDate and endDate are in seconds, hence the factor 1000; for example 1500000000
        // becomes 1500000000000 ms before formatting.
        _holder.tvTime.setText(dateFormat.format(info.startDate * 1000L) + "-" + dateFormat.format(info.endDate * 1000L));
        String[] status = getResources().getStringArray(R.array.awards_fight_status);
        _holder.tvExplain.setText(info.explain);
        RKUtil.displayImage(_holder.ivImg, info.gameIcon);
        // Stored on the holder so the click handler knows which button the user saw. When underway
        // the row gets status entry 0 with the start image; otherwise it gets entry 1 with the
        // ranking image.
        _holder.isStart = isUnderway(currentTime, info);
        if (_holder.isStart) {
            _holder.tvStatus.setText(status[0]);
            _holder.btnStart.setImageResource(R.drawable.btn_start);
        } else {
            _holder.tvStatus.setText(status[1]);
            _holder.btnStart.setImageResource(R.drawable.btn_paiming);
        }
    }

    /**
     * Combines the date window with the optional time slots in info.active. Outside the window the
     * result is false. Inside it, a comma-separated value is true if CommonUtil.isInTime accepts
     * the current time for any one slot, and a single value must be accepted on its own.
     */
    private boolean isUnderway(Date current, AwardsFightInfo info) {
        // No active time configured means the contest is underway throughout its dates
        boolean isUnderway = isInDate(current, info);
        if (!StringUtil.isEmptyString(info.active)) {
            if (isInDate(current, info)) {
                if (info.active.contains(",")) {
                    String[] _times = info.active.split(",");
                    isUnderway = false;
                    for (String snip : _times) {
                        if (CommonUtil.isInTime(current, snip)) {
                            isUnderway = true;
                            break;
                        }
                    }
                } else {
                    isUnderway = CommonUtil.isInTime(current, info.active);
                }
            } else {
                isUnderway = false;
            }
        }
        return isUnderway;
    }

    /**
     * The window runs from startDate inclusive to one day past endDate exclusive, so the whole end
     * day counts. For example, startDate 0 and endDate 86400 give [0, 172800000) ms, and 172800000
     * itself is already outside.
     */
    private boolean isInDate(Date current, AwardsFightInfo info) {
        final long _start = info.startDate * 1000L;
        final long _end = info.endDate * 1000L + DateUtils.DAY_IN_MILLIS;
        final long _cur = current.getTime();
        return _cur >= _start && _cur < _end;
    }

    /**
     * Adds the start-button callback to the row-click callback, so one listener object serves
     * both.
     */
    private interface FightClickListener extends OnViewHolderClickListener {
        void onStartClick(AwardsFightViewHolder holder, AwardsFightInfo info);
    }

    private class AwardsFightViewHolder extends ClickableViewHolder {
        public final TextView tvStatus;
        public final SimpleDraweeView ivImg;
        public final TextView tvTime;
        public final TextView tvExplain;
        public final ImageButton btnStart;
        public AwardsFightInfo info;
        public boolean isStart;

        public AwardsFightViewHolder(View itemView, FightClickListener listener) {
            super(itemView, listener);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            ivImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvExplain = (TextView) itemView.findViewById(R.id.tv_explain);
            btnStart = (ImageButton) itemView.findViewById(R.id.btn_start);
            btnStart.setOnClickListener(this);
        }

        /**
         * Clicks on btnStart go to onStartClick. Any other click, or any click while no listener
         * is set, falls back to ClickableViewHolder's handling. The cast relies on the constructor
         * having received the listener as a FightClickListener.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                final FightClickListener _fcl = (FightClickListener) mListener;
                if (v == btnStart) {
                    _fcl.onStartClick(this, info);
                } else {
                    super.onClick(v);
                }
            } else {
                super.onClick(v);
            }
        }
    }
}
