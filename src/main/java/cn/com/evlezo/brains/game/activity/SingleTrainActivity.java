/*
 * Lists single-training games and edits the training reminder on one screen. Game rows come from
 * RecyclerViewActivity paging (onLoadData) with a local cache; tapping a downloaded game opens
 * GameActivity for a result. The result opens TrainResultActivity, while a background thread
 * uploads the training record or stores it for later. The reminder form keeps an edited bitmask
 * and hour/minute alongside the last saved copies; setSaveBtnShow compares the two pairs after
 * every change so Save appears only when they differ, and a successful save makes the edited
 * values the new saved ones.
 */
package cn.com.evlezo.brains.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.utils.TrainsResultParams;
import cn.com.evlezo.brains.other.listener.OnViewHolderClickListener;
import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.pojo.NotifyTrainsInfo;
import cn.com.evlezo.brains.other.pojo.TRCommitInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.ClickableViewHolder;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.widget.SlideSwitch;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.lib.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.OnWheelChangedListener;
import com.bigkoo.pickerview.lib.WheelView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SingleTrainActivity
        extends RecyclerViewActivity<GameInfo>
        implements View.OnClickListener,
                   SlideSwitch.OnCheckedChangeListener,
                   OnViewHolderClickListener,
                   OnWheelChangedListener {

    /**
     * Request code for GameActivity; only this one is handled in onActivityResult.
     */
    private static final int REQUEST_GAME = 1;

    private static final int REQUEST_SHOW_RESULT = 2;

    private SwipeRefreshLayout srlContent;
    private RecyclerView rvContent;

    private Button btnSave;

    /**
     * Bit i is set when ctvDays[i] is checked (0 = Sunday … 6 = Saturday), and bit 10 when the
     * reminder switch is on. For example Sunday and Wednesday with the switch on give 1 + 8 + 1024
     * = 1033.
     */
    private int notifyMask;
    /**
     * Mask as last loaded or saved; Save is hidden while notifyMask equals it and the times match.
     */
    private int notifyMaskDefault;
    /**
     * {hour, minute} as chosen on the wheels, hour in 1..24 and minute in 0..59; notifyTimeDefault
     * holds the saved pair. initNotifyShow makes sure both arrays exist, as setSaveBtnShow reads
     * them without null checks.
     */
    private int[] notifyTime;
    private int[] notifyTimeDefault;

    private CheckedTextView ctvMonday;
    private CheckedTextView ctvTuesday;
    private CheckedTextView ctvWednesday;
    private CheckedTextView ctvThursday;
    private CheckedTextView ctvFriday;
    private CheckedTextView ctvSaturday;
    private CheckedTextView ctvSunday;
    /**
     * Index order matches the day numbers used in the stored NotifyTrainsInfo dates and in the
     * mask bits, starting with Sunday.
     */
    CheckedTextView[] ctvDays;
    private WheelView wvHour;
    private WheelView wvMinute;

    private SlideSwitch ssToggle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful game runs are handled; returns from TrainResultActivity
        // (REQUEST_SHOW_RESULT) are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GAME) {
            GameOverInfo _goi = data.getParcelableExtra("data");
            onGameOver(_goi);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.single_train);

        findViews();
    }


    private void findViews() {
        ctvMonday = (CheckedTextView) findViewById(R.id.ctv_monday);
        ctvTuesday = (CheckedTextView) findViewById(R.id.ctv_tuesday);
        ctvWednesday = (CheckedTextView) findViewById(R.id.ctv_wednesday);
        ctvThursday = (CheckedTextView) findViewById(R.id.ctv_thursday);
        ctvFriday = (CheckedTextView) findViewById(R.id.ctv_friday);
        ctvSaturday = (CheckedTextView) findViewById(R.id.ctv_saturday);
        ctvSunday = (CheckedTextView) findViewById(R.id.ctv_sunday);

        ssToggle = (SlideSwitch) findViewById(R.id.ss_toggle);

        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinute = (WheelView) findViewById(R.id.wv_minute);

        srlContent = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);


        btnSave = getTitleRightBtn();
        btnSave.setText(R.string.save);
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.INVISIBLE);

        // Sunday comes first so that an index here is the day number saved in dateStr by
        // saveNotify.
        ctvDays = new CheckedTextView[] {
                ctvSunday,
                ctvMonday,
                ctvTuesday,
                ctvWednesday,
                ctvThursday,
                ctvFriday,
                ctvSaturday
        };

        ctvMonday.setOnClickListener(this);
        ctvTuesday.setOnClickListener(this);
        ctvWednesday.setOnClickListener(this);
        ctvThursday.setOnClickListener(this);
        ctvFriday.setOnClickListener(this);
        ctvSaturday.setOnClickListener(this);
        ctvSunday.setOnClickListener(this);

        // Hours run 1..24, so item index = hour − 1; initNotifyShow subtracts 1 for this.
        wvHour.setAdapter(new NumericWheelAdapter(1, 24));
        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));

        wvHour.setVisibleItems(3);
        wvMinute.setVisibleItems(3);

        wvHour.setLabel(getString(R.string.hour_of_day));
        wvMinute.setLabel(getString(R.string.minute_of_hour));

        wvHour.setCyclic(true);
        wvMinute.setCyclic(true);

        // Default position before any saved reminder: item 12 of 1..24 is hour 13, and item 30 is
        // minute 30.
        wvHour.setCurrentItem(12);
        wvMinute.setCurrentItem(30);

        // Loading the saved reminder may turn the switch on, so the days are enabled from the
        // switch state only after that.
        initNotifyShow();
        setDateEnable(ssToggle.isChecked());


        // Listeners are attached after the wheels and switch are positioned, so the setup above is
        // not handled as user edits.
        wvHour.addChangingListener(this);
        wvMinute.addChangingListener(this);

        ssToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Restores the saved reminder into the views and builds notifyMaskDefault from it; notifyMask
     * starts as a copy, so Save begins hidden.
     */
    private void initNotifyShow() {
        NotifyTrainsInfo _nti = PersistentUtils.getInstance().getNotifyTrainsInfo();
        if (_nti != null) {
            int[] _date = _nti.getDates();
            if (_date != null) {
                for (int _d : _date) {
                    try {
                        // A day number outside 0..6 throws here before its bit is set and is
                        // skipped.
                        ctvDays[_d].setChecked(true);
                        notifyMaskDefault |= (1 << _d);
                    } catch (Exception e) {
                    }
                }
            }

            notifyTimeDefault = _nti.getTimes();
            notifyTime = new int[2];

            if (notifyTimeDefault != null) {
                // A saved hour of 13 selects item 12, because the hour wheel starts at 1.
                wvHour.setCurrentItem(notifyTimeDefault[0] - 1);
                wvMinute.setCurrentItem(notifyTimeDefault[1]);

                notifyTime[0] = notifyTimeDefault[0];
                notifyTime[1] = notifyTimeDefault[1];
            }

            if (_nti.remindStatus == 1) {
                ssToggle.setChecked(true);
                notifyMaskDefault |= 1 << 10;
            }

            notifyMask = notifyMaskDefault;
        }

        // With no saved reminder, both time arrays fall back to {0, 0}, so setSaveBtnShow can run
        // without null checks.
        if (notifyTime == null)
            notifyTime = new int[2];
        if (notifyTimeDefault == null)
            notifyTimeDefault = new int[2];
    }

    /**
     * Shows the result screen at once while the record is built and sent on a separate thread.
     */
    private void onGameOver(GameOverInfo _goi) {
        TrainsResultParams _params = new TrainsResultParams(_goi, 5);
        TrainResultActivity.start(this, _params, REQUEST_SHOW_RESULT);

        // 计算游戏结果
        new Thread(new GameOverBackground(_goi)).start();
    }

    /**
     * Runs on a plain thread; the upload's error callback saves the record, and with no network it
     * is saved straight away.
     */
    private class GameOverBackground implements Runnable {

        private GameOverInfo goi;

        GameOverBackground(GameOverInfo goi) {
            this.goi = goi;
        }

        @Override
        public void run() {
            Logger log = Logger.getLogger("GameOverBackground");

            PersistentUtils _pu = PersistentUtils.getInstance();
            // The game's stored GameInfo supplies the weights of the record; without it nothing is
            // sent or saved.
            GameInfo _gi = _pu.getGameInfo(goi.gameId);
            if (_gi == null) {
                log.debug("未能找到游戏参数，游戏结果保存失败，gameId == " + goi.gameId);
                return;
            }

            // battleTime / 1000 uses integer division, so 45300 becomes 45.
            TRCommitInfo _ci = new TRCommitInfo(
                    goi.gameId,
                    goi.score,
                    _gi.memoryOcc,
                    _gi.speedOcc,
                    _gi.attentionOcc,
                    _gi.flexibilityOcc,
                    _gi.thinkOcc,
                    goi.battleTime / 1000,
                    CommonUtil.getNowTimePhp(),
                    0
            );
            // Combines the difficulty the game started at with goi.battleDif.
            _ci.diff = BrainsUtils.getGameDiff(goi.gameStartDiff, goi.battleDif);

            if (PhoneUtil.hasNetwork()) {
                List<TRCommitInfo> _info = new ArrayList<>(1);
                _info.add(_ci);
                // A failed upload is stored, as an offline one is, for the next upload.
                RequestHelpers.commitTrainingResult(_info, RKApplication.getInstance().getRequestQueue(), null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _pu.saveTRCommitInfo(_ci);
                    }
                });
            } else {
                _pu.saveTRCommitInfo(_ci);
            }
        }
    }










    /**
     * Cache key "singleTrainsList" must match the one read by getCache.
     */
    @Override
    protected void saveCache() {
        PersistentUtils.getInstance().saveCache("singleTrainsList", getData());
    }

    @Override
    protected List<GameInfo> getCache() {
        return PersistentUtils.getInstance().getCache("singleTrainsList", GameInfo.getListType());
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_single_train;
    }

    @Override
    protected Type getListType() {
        return GameInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        RequestHelpers.getTrainingList(page, getRequestQueue(), listener, errorListener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activity is the holder's click listener, so row taps arrive in OnViewHolderClick.
        return new GameViewHolder(getLayoutInflater().inflate(R.layout.item_game, parent, false), this);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, GameInfo info, int position) {
        GameViewHolder _holder = (GameViewHolder) viewHolder;
        // Storing the bound GameInfo on the holder is what lets OnViewHolderClick know which game
        // was tapped.
        _holder.info = info;

        _holder.tv.setText(info.gameName);
        RKUtil.displayImage(_holder.ivImg, info.imgUrl);
    }











    @Override
    public void onClick(View v) {
        if (v instanceof CheckedTextView) {
            CheckedTextView _ctv = (CheckedTextView) v;
            // The view does not toggle by itself; the new checked state decides the mask change
            // below.
            _ctv.setChecked(!_ctv.isChecked());

            // Finds the day's index: checking sets its bit, and unchecking XORs off the bit that
            // checking set.
            for (int i = 0; i < ctvDays.length; i++) {
                if (ctvDays[i] == _ctv) {
                    // 对掩码进行相应的处理
                    if (_ctv.isChecked())
                        notifyMask |= (1 << i);
                    else
                        notifyMask ^= (1 << i);

                    break;
                }
            }

            setSaveBtnShow();
        }
        else if (v == btnSave) {
            saveNotify();
        }
    }

    private void setDateEnable(boolean checkable) {
        ctvMonday.setEnabled(checkable);
        ctvTuesday.setEnabled(checkable);
        ctvWednesday.setEnabled(checkable);
        ctvThursday.setEnabled(checkable);
        ctvFriday.setEnabled(checkable);
        ctvSaturday.setEnabled(checkable);
        ctvSunday.setEnabled(checkable);
    }

    /**
     * Save is visible only while the mask or either time value differs from the saved copy.
     */
    private void setSaveBtnShow() {
        if (notifyMaskDefault == notifyMask && notifyTime[0] == notifyTimeDefault[0] && notifyTime[1] == notifyTimeDefault[1])
            btnSave.setVisibility(View.INVISIBLE);
        else
            btnSave.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the reminder from the views, sends it to the server, and only on success stores it
     * locally and makes it the saved state.
     */
    private void saveNotify() {
        StringBuilder _sbDate = new StringBuilder();
        for (int i = 0; i < ctvDays.length; i++) {
            if (ctvDays[i].isChecked()) {
                _sbDate.append(String.valueOf(i));
                _sbDate.append(",");
            }
        }

        String _time = wvHour.getAdapter().getItem(wvHour.getCurrentItem())
                + ":"
                + wvMinute.getAdapter().getItem(wvMinute.getCurrentItem());

        final NotifyTrainsInfo _nti = new NotifyTrainsInfo();
        // Drops the trailing comma: Sunday and Wednesday give "0,3," → "0,3"; with no day checked
        // the string stays empty.
        _nti.dateStr = _sbDate.length() > 1 ? _sbDate.substring(0, _sbDate.length() - 1) : _sbDate.toString();
        _nti.timeStr = _time;
        _nti.remindStatus = ssToggle.isChecked() ? 1 : 0;

        RequestHelpers.settingTrainingRemind(
                _nti.dateStr,
                _nti.timeStr,
                _nti.remindStatus,
                getRequestQueue(),
                new CommonListener(this) {

                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        CommonUtil.showToast(resultInfo.info);

                        PersistentUtils.getInstance().saveNotifyTrainsInfo(_nti);
                        BrainsUtils.invalidateTrainsNotify(_nti);

                        // Makes the just-saved values the baseline, so the setSaveBtnShow call
                        // below hides Save.
                        notifyMaskDefault = notifyMask;
                        notifyTimeDefault[0] = notifyTime[0];
                        notifyTimeDefault[1] = notifyTime[1];

                        setSaveBtnShow();
                    }

                },
                new ErrorToastListener(this)
        );
    }

    /**
     * 提醒按钮发生改变时触发
     * @param view 按钮控件
     * @param isChecked true：打开，false：关闭
     */
    @Override
    public void onCheckedChanged(SlideSwitch view, boolean isChecked) {
        setDateEnable(isChecked);

        // Keeps bit 10 in step with the switch, so toggling it back restores the saved mask and
        // hides Save again.
        if (isChecked)
            notifyMask |= 1 << 10;
        else
            notifyMask ^= 1 << 10;

        setSaveBtnShow();
    }

    /**
     * 点击游戏列表项
     * @param holder ViewHolder
     */
    @Override
    public void OnViewHolderClick(RecyclerView.ViewHolder holder) {
        GameViewHolder _holder = (GameViewHolder) holder;
        GameInfo _info = _holder.info;

        // Only a downloaded game is launched; otherwise a dialog reports that it is downloading on
        // Wi-Fi or that it downloads on Wi-Fi only.
        if (BrainsUtils.isGameDown(_info.gameId, _info.url)) {

            PersistentUtils _pu = PersistentUtils.getInstance();
            GameOverInfo _goi = _pu.getLastGameOverInfoById(_info.gameId, GameParams.PLAY_TYPE_SINGLE, GameParams.PLAY_TYPE_TRAINS);
            GameDiffInfo _gdi = _pu.getGameDiffInfo(_info.gameId);
            // Difficulty comes from the stored difficulty info and the last single or training
            // result for this game.
            int _diff = BrainsUtils.getGameDiff(_gdi, _goi);

            String url = BrainsUtils.getGameLocalPath(_info.gameId);
            GameParams _gp = new GameParams(
                    url,
                    _info.gameName,
                    _info.imgUrl,
                    _info.gameId,
                    1,
                    _diff,
                    GameParams.PLAY_TYPE_SINGLE,
                    true
            );

            // Started for REQUEST_GAME so its result reaches onActivityResult and then onGameOver.
            GameActivity.start(this, _gp, REQUEST_GAME);
        }
        else if (PhoneUtil.isWifi())
            getPDM().showDialog(getString(R.string.game_downloading));
        else
            getPDM().showDialog(getString(R.string.only_wifi_download));
    }



    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the shown item text, not newValue, so the hour wheel yields the real hour (item 12
        // → 13).
        int _val = Integer.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
        if (wheel == wvHour)
            notifyTime[0] = _val;
        else if (wheel == wvMinute)
            notifyTime[1] = _val;

        setSaveBtnShow();
    }



    /**
     * Row view holder for one game, showing its name and image.
     */
    private class GameViewHolder extends ClickableViewHolder {

        GameInfo info;

        TextView tv;
        SimpleDraweeView ivImg;

        public GameViewHolder(View itemView, OnViewHolderClickListener listener) {
            super(itemView, listener);

            tv = (TextView) itemView.findViewById(R.id.tv_name);
            ivImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
        }
    }

}
