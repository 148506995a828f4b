/*
 * Lists the games saved by PersistentUtils and lets the user download or delete each one, showing
 * per-row progress. On a background thread, onLoadData builds a status for each game from files on
 * disk and the download queue, then hands the list to the base activity on the UI thread. Status
 * changes travel over EventBus: row buttons post DownloadStatus and DeleteGameEvent,
 * GameDownloadUtils posts progress events, and the main-thread handlers update the shared status
 * map and visible rows. Events are received only between onResume and onPause.
 */
package cn.com.evlezo.brains.other.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.DividerItemDecoration;
import cn.com.evlezo.brains.other.utils.GameDownloadUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.SimulationUtils;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.DataClearManager;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GameManagerActivity extends RecyclerViewActivity<GameInfo> {
    /**
     * Game id to current status; written from the loading and delete threads as well as the main
     * thread, so a concurrent map is used.
     */
    private ConcurrentHashMap<Long, DownloadStatus> downloadStatus;
    /**
     * Game id to the holder that last bound that game; since holders are recycled, one holder can
     * be listed under several ids and only the newest game is really shown in it.
     */
    private HashMap<Long, GMViewHolder> viewholders;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_manager);
        DividerItemDecoration dd = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dd.setItemSize(CommonUtil.dip2px(40));
        rvContent.addItemDecoration(dd);

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Type getListType() {
        return GameInfo.getListType();
    }

    @Override
    protected void onLoadData(final int page, final Response.Listener listener, final Response.ErrorListener errorListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultInfo resultInfo = SimulationUtils.baseResultInfo();
                JsonArray jsonArray = new JsonArray();
                List<GameInfo> gameInfos = PersistentUtils.getInstance().getGameInfos();
                // A fresh map is built on each load, so statuses posted before the reload are
                // replaced by what the disk and download queue show now.
                downloadStatus = new ConcurrentHashMap<>(gameInfos.size());
                for (int i = 0; i < gameInfos.size(); i++) {
                    GameInfo gameInfo = gameInfos.get(i);
                    downloadStatus.put(gameInfo.gameId, createDownloadStatus(gameInfo.gameId));
                    jsonArray.add(SimulationUtils.toJson(gameInfo));
                }
                resultInfo.data.getAsJsonObject().add("data", jsonArray);
                setResponse(listener, resultInfo);
            }
        }).start();
    }

    private void setResponse(final Response.Listener listener, final ResultInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(info);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GMViewHolder(getLayoutInflater().inflate(R.layout.item_game_manager, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, GameInfo data, int position) {
        GMViewHolder gmHolder = (GMViewHolder) holder;
        if (this.viewholders == null) {
            this.viewholders = new HashMap<>();
        }
        viewholders.put(data.gameId, gmHolder);

        gmHolder.mInfo = data;
        // Rows are reused, so every field and the button state below are set on each bind to clear
        // the previous game's values.
        RKUtil.displayImage(gmHolder.ivImg, data.imgUrl);
        gmHolder.tvName.setText(data.gameName + "(" + data.gameId + ")");
        gmHolder.tvUrl.setText(data.url);
        gmHolder.tvType.setText("游戏类型：" + data.gameTypeName + "\n" + "游戏相关能力：" + data.gameTypeName);

        DownloadStatus ds = downloadStatus.get(data.gameId);
        // A game with no recorded status is treated as not downloaded.
        if (ds == null || ds.downloadStatus == 0) {
            gmHolder.btnDownload.setText("下载");
            gmHolder.btnDownload.setVisibility(View.VISIBLE);
            gmHolder.tvStatus.setText("未下载");
        } else if (ds.downloadStatus == 1) {
            gmHolder.btnDownload.setText("删除");
            gmHolder.btnDownload.setVisibility(View.VISIBLE);
            gmHolder.tvStatus.setText("已下载， 大小：" + ds.sizeStr);
        } else {
            gmHolder.btnDownload.setVisibility(View.GONE);
            if (ds.sizeStr == null) {
                gmHolder.tvStatus.setText("下载中");
            } else {
                gmHolder.tvStatus.setText("下载中" + ds.sizeStr);
            }
        }
    }

    /**
     * Only updates the map; the visible row changes on the next bind or through the direct text
     * updates elsewhere.
     */
    public void onEventMainThread(DownloadStatus dStatus) {
        if (downloadStatus == null) {
            downloadStatus = new ConcurrentHashMap<>();
        }
        downloadStatus.put(dStatus.gameId, dStatus);
    }

    public void onEventMainThread(final DeleteGameEvent event) {
        // Action 0 is a delete request from a row; the worker thread posts action 1 when done,
        // which reaches the else branch and closes the progress dialog.
        if (event.action == 0) {
            getPDM().showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletion runs off the main thread because removing a game folder can take
                    // time; the progress dialog stays up until then.
                    DataClearManager.deleteFolderFile(BrainsUtils.getGamePath(event.gameId), true);
                    DownloadStatus status = downloadStatus.get(event.gameId);
                    if (status != null) {
                        status.downloadStatus = 0;
                    }
                    EventBus.getDefault().post(new DeleteGameEvent(0L, 1));
                }
            }).start();
        } else {
            getPDM().dismiss();
        }
    }

    public void onEventMainThread(GameDownloadUtils.GameDownloadEvent event) {
        // Action 2 re-reads the state from disk and rebinds all rows. Actions 4 and 5 only update
        // the bound row's status text; before the list loads, or for a row never bound, they do
        // nothing.
        if (event.actionId == 2) {
            onEventMainThread(createDownloadStatus(event.gameId));
            notifyDataChange();
        } else if (event.actionId == 4) {
            DownloadStatus status = downloadStatus == null ? null : downloadStatus.get(event.gameId);
            GMViewHolder viewHolder = viewholders == null ? null : viewholders.get(event.gameId);
            // The id check skips a holder that has since been recycled to show another game, so
            // progress is never written into the wrong row.
            if (status != null && viewHolder != null && viewHolder.mInfo.gameId == event.gameId) {
                status.sizeStr = CommonUtil.getSize(event.downloadSize, 2) + "/" + CommonUtil.getSize(event.wholeSize, 2);
                viewHolder.tvStatus.setText("下载中   " + status.sizeStr);
            }
        } else if (event.actionId == 5) {
            DownloadStatus status = downloadStatus == null ? null : downloadStatus.get(event.gameId);
            GMViewHolder viewHolder = viewholders == null ? null : viewholders.get(event.gameId);
            if (status != null && viewHolder != null && viewHolder.mInfo.gameId == event.gameId) {
                status.sizeStr = event.downloadSize + "/" + event.wholeSize;
                viewHolder.tvStatus.setText("正在解压");
            }
        }
    }

    /**
     * Works out a game's state from disk, checking in a fixed order: a download file present means
     * status 2 even if the game folder exists too; otherwise a game folder means status 1 with its
     * size; otherwise status 2 if GameDownloadUtils still has the game queued, else 0. For
     * example, with no download file but a game folder, the result is 1 with the formatted folder
     * size, or "未知" if measuring it throws.
     */
    public DownloadStatus createDownloadStatus(long gameId) {
        DownloadStatus downloadStatus = new DownloadStatus();
        File downloadFile = new File(BrainsUtils.getGameDownloadPath(gameId));
        File gameDirFile = new File(BrainsUtils.getGamePath(gameId));
        downloadStatus.gameId = gameId;
        if (downloadFile.exists()) {
            downloadStatus.downloadStatus = 2;
            // An empty size string shows as plain "下载中" in onBindViewHolder, the same as a null
            // one.
            downloadStatus.sizeStr = "";
        } else {
            if (gameDirFile.isDirectory()) {
                downloadStatus.downloadStatus = 1;
                try {
                    downloadStatus.sizeStr = CommonUtil.getSize(DataClearManager.getFolderSize(gameDirFile), 2);
                } catch (Exception e) {
                    downloadStatus.sizeStr = "未知";
                }
            } else {
                downloadStatus.downloadStatus = GameDownloadUtils.getInstance().isInTasks(gameId) ? 2 : 0;
            }
        }
        return downloadStatus;
    }

    /**
     * Holds one row's views and the game bound to it; mInfo is replaced on each bind so clicks act
     * on the game now shown.
     */
    private static class GMViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final SimpleDraweeView ivImg;
        public final TextView tvName;
        public final TextView tvUrl;
        public final TextView tvType;
        public final TextView tvStatus;
        public final Button btnDownload;
        public GameInfo mInfo;

        public GMViewHolder(View rootView) {
            super(rootView);
            this.ivImg = (SimpleDraweeView) rootView.findViewById(R.id.iv_img);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.tvUrl = (TextView) rootView.findViewById(R.id.tv_url);
            this.tvType = (TextView) rootView.findViewById(R.id.tv_type);
            this.tvStatus = (TextView) rootView.findViewById(R.id.tv_status);
            this.btnDownload = (Button) rootView.findViewById(R.id.btn_download);
            btnDownload.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The action is chosen by the button's label, so these strings must stay the same as
            // those set in onBindViewHolder.
            String btnStr = btnDownload.getText().toString();
            if (StringUtil.isEqualsString(btnStr, "删除")) {
                // The row shows "not downloaded" at once, while the folder is deleted later by the
                // activity's DeleteGameEvent handler.
                EventBus.getDefault().post(new DeleteGameEvent(mInfo.gameId, 0));
                tvStatus.setText("未下载");
                btnDownload.setText("下载");
            } else {
                if (StringUtil.isEmptyString(mInfo.url)) {
                    CommonUtil.showToast("下载地址不存在");
                } else {
                    BrainsUtils.downloadGame(mInfo.gameId, mInfo.url);
                    // Marks the game as downloading in the activity's map straight away, so a
                    // rebind before the first progress event keeps the button hidden.
                    DownloadStatus downloadStatus = new DownloadStatus();
                    downloadStatus.downloadStatus = 2;
                    downloadStatus.gameId = mInfo.gameId;
                    EventBus.getDefault().post(downloadStatus);
                    tvStatus.setText("下载中");
                    btnDownload.setVisibility(View.GONE);
                }
            }
        }
    }

    private static class DownloadStatus {
        // 状态 0表示未下载， 1表示已下载 2处于下载状态
        public int downloadStatus;
        public long gameId;
        public String sizeStr;
    }

    /**
     * Action 0 asks the activity to delete the game's folder; any other action only closes the
     * progress dialog, and its gameId is not read.
     */
    private static class DeleteGameEvent {
        public long gameId;
        public int action;

        DeleteGameEvent(long gameId, int action) {
            this.gameId = gameId;
            this.action = action;
        }
    }
}
