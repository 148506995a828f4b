/*
 * Shows the signed-in user's system messages as a paged list and acts on them. The base list
 * activity loads each page through onLoadData, parses it with getListType, and asks for a view
 * type per row, so one message type can pick among three row layouts. Every row holder gets this
 * activity as its SysMsgClickListener and keeps its bound message. A tap routes by message type to
 * another screen, a promotion web page or a fight acceptance. Friend-request answers and accepted
 * fights remove the message from the list once the server confirms.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.AwardsFightActivity;
import cn.com.evlezo.brains.game.activity.BeforeFightActivity;
import cn.com.evlezo.brains.game.activity.SingleTrainActivity;
import cn.com.evlezo.brains.game.pojo.FightParams;
import cn.com.evlezo.brains.other.pojo.SystemMsgInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.personal.listener.SysMsgClickListener;
import cn.com.evlezo.brains.personal.viewholder.ApplyFriendViewHolder;
import cn.com.evlezo.brains.personal.viewholder.ContestViewHolder;
import cn.com.evlezo.brains.personal.viewholder.PraiseViewHolder;
import cn.com.evlezo.brains.personal.viewholder.SysMsgViewHolder;
import cn.jpush.android.api.JPushInterface;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.activity.WebViewActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.net.NetHelpers;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SystemMessageActivity extends RecyclerViewActivity<SystemMsgInfo> implements SysMsgClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first creation, so JPush local
        // notifications still on display are cleared whenever the user views the messages.
        JPushInterface.clearLocalNotifications(getApplicationContext());
    }

    @Override
    protected Type getListType() {
        return SystemMsgInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        // The base class supplies the page number and its own listeners, so the parsed page
        // reaches the list without any code here.
        RequestHelpers.getSysMsgList(page, getRequestQueue(), listener, errorListener);
    }

    @Override
    protected int getViewType(int position) {
        // Maps message type to row layout: type 2 gives 1 (friend request), type 4 gives 2
        // (contest), and any other type, such as 7, gives 0 (praise layout).
        SystemMsgInfo info = getItem(position);
        switch (info.type) {
            case 2:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The final fallback also builds the praise holder, so a view type outside 0 to 2 still
        // gets a row.
        return viewType == 0 ?
                new PraiseViewHolder(getLayoutInflater().inflate(R.layout.item_sysmsg_praise, parent, false), this) :
                (viewType == 1 ? new ApplyFriendViewHolder(getLayoutInflater().inflate(R
                        .layout.item_sysmsg_apply_friend, parent, false), this) :
                        (viewType == 2 ? new ContestViewHolder(getLayoutInflater().inflate(R
                                .layout.item_sysmsg_contest, parent, false), this) : new PraiseViewHolder
                                (getLayoutInflater().inflate(R.layout.item_sysmsg_praise, parent, false),
                                        this)));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final SystemMsgInfo info, int position) {
        SysMsgViewHolder _holder = (SysMsgViewHolder) viewHolder;
        _holder.bindViewHolder(info);
        // The holder keeps the message so that OnViewHolderClick can later learn which message a
        // tapped row shows.
        _holder.info = info;
    }


    @Override
    public void onApplyClick(final SystemMsgInfo info) {
        getPDM().showProgress();
        // Passes 1 as the answer to accept the request; onRefuseClick sends 0 for the same user
        // id.
        RequestHelpers.agreedOrRefuseFriend(info.userId, 1, getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                CommonUtil.showToast(resultInfo.info);
                // The request is dropped from the list only after the server reports success; on
                // an error a toast is shown and the row stays.
                removeItem(info);
                notifyDataChange();
            }
        }, new ErrorToastListener(this));
    }

    @Override
    public void onRefuseClick(final SystemMsgInfo info) {
        getPDM().showProgress();
        RequestHelpers.agreedOrRefuseFriend(info.userId, 0, getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                CommonUtil.showToast(resultInfo.info);
                removeItem(info);
                notifyDataChange();
            }
        }, new ErrorToastListener(this));
    }

    @Override
    public void OnViewHolderClick(RecyclerView.ViewHolder holder) {
        SysMsgViewHolder _holder = (SysMsgViewHolder) holder;
        // A holder that has not yet been bound has no message, and the tap is then ignored.
        if (_holder.info != null) {
            int type = _holder.info.type;
            // Only types 1, 3, 4, 6 and 7 lead anywhere; a tap on any other type, such as 2 or 5,
            // does nothing.
            if (type == 1) {
                startActivity(SingleTrainActivity.class);
            } else if (type == 3) {
                startActivity(BrainsReportActivity.class);
            } else if (type == 4) {
                startActivity(AwardsFightActivity.class);
            } else if (type == 6) {
                openPromotion(_holder.info);
            } else if (type == 7) {
                agreeFight(_holder.info);
            }
        }
    }

    private void openPromotion(SystemMsgInfo info) {
        // Builds the page query from the user parameters plus this message's id, so the web page
        // can look the promotion up by message.
        HashMap<String, String> _params = NetHelpers.getUserParams(3);
        _params.put("message_id", String.valueOf(info.msgId));
        String _url = NetHelpers.getApiUrl("querybymessageid", "system") + "&" + NetHelpers.generatyParams(_params,
                false);
        // The message content is passed along with the built URL to the web view.
        WebViewActivity.start(this, info.content, _url, false);
    }

    /**
     * 同意挑战请求
     */
    private void agreeFight(final SystemMsgInfo info) {
        // When BrainsUtils.isGameDown returns false for the message's game, only the
        // R.string.game_downloading dialog is shown and no request is sent.
        if (BrainsUtils.isGameDown(info.gameId, null)) {
            getPDM().showProgress();
            RequestHelpers.agreeBattles(info.fightId, 1, getRequestQueue(), new CommonListener(this) {
                @Override
                public void onSuccess(ResultInfo resultInfo) {
                    // The challenger comes from the sender fields of the message itself, so the
                    // fight screen needs no further lookup.
                    UserInfo _rivalInfo = new UserInfo();
                    _rivalInfo.userNick = info.userNick;
                    _rivalInfo.userPortrait = info.portrait;
                    _rivalInfo.id = info.userId;
                    _rivalInfo.gender = info.gender;
                    _rivalInfo.winRate = info.winRate;
                    _rivalInfo.brainsPer = info.brainsPer;

                    FightParams _params = new FightParams();
                    _params.rivalInfo = _rivalInfo;
                    _params.gameId = info.gameId;
                    _params.gameName = info.gameName;
                    _params.gameImg = info.gameImg;
                    _params.fightId = info.fightId;
                    // Marks the fight as a direct challenge rather than a random match, with
                    // status 1 for an accepted battle.
                    _params.isRandom = false;
                    _params.status = 1;
                    BeforeFightActivity.start(SystemMessageActivity.this, _params);

                    // Removing the message after launching the fight screen keeps an accepted
                    // challenge from staying in the list.
                    removeItem(info);
                    notifyDataChange();
                }
            }, new ErrorToastListener(this));
        } else {
            getPDM().showDialog(R.string.game_downloading);
        }
    }
}
