/*
 * Shows one friends list whose data source and row layout depend on the friendType read from the
 * fragment arguments. Type 0 loads the online-friend request with paging and any other value loads
 * the full friend list; type 1 picks the my-friend row holder. Row holders report taps back
 * through the OnFriendClickListener methods, which add, praise, chat with, delete or fight a
 * friend through RequestHelpers and BrainsUtils, each first checking that the hosting BaseActivity
 * is still attached. Fighting runs FightTask, which checks every stored game in the background,
 * then asks the server for battle parameters and opens the pre-fight screen.
 */
package cn.com.evlezo.brains.friends.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.activity.ChatActivity;
import cn.com.evlezo.brains.friends.listener.OnFriendClickListener;
import cn.com.evlezo.brains.friends.viewholder.IFriendViewHolder;
import cn.com.evlezo.brains.friends.viewholder.MyFriendViewHolder;
import cn.com.evlezo.brains.friends.viewholder.OnlineFriendViewHolder;
import cn.com.evlezo.brains.game.activity.BeforeFightActivity;
import cn.com.evlezo.brains.game.pojo.FightParams;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.fragment.RecyclerViewFragment;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.pojo.ChatParams;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.misc.AsyncTask;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 好友列表Fragment
 */
public class FriendsListFragment extends RecyclerViewFragment<UserInfo> implements OnFriendClickListener {
    /**
     * Request code for the chat screen launched from friend().
     */
    private static final int REQUEST_CHAT = 11;
    private int friendType;

    /**
     * The type is stored in the arguments Bundle rather than a field so it is restored with the
     * fragment; onCreate copies it into friendType.
     */
    public static FriendsListFragment newInstance(int friendType) {
        Bundle bundle = new Bundle();
        bundle.putInt("friendType", friendType);
        FriendsListFragment fragment = new FriendsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key defaults to 0, the online list.
        friendType = getArguments().getInt("friendType", 0);
    }

    @Override
    protected Type getListType() {
        return UserInfo.getListType();
    }

    @Override
    protected Request onLoadData(int flipFlag, Response.Listener listener, Response.ErrorListener errorListener) {
        // Only the online request receives flipFlag; the friend-list request takes no paging
        // argument.
        if (friendType == 0) {
            return RequestHelpers.getOnlineBrainFriend(flipFlag, getRequestQueue(), listener, errorListener);
        } else {
            return RequestHelpers.getFriendsList(getRequestQueue(), listener, errorListener);
        }
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = getBaseActivity().getLayoutInflater();
        // Type 1 gets the my-friend row and every other value gets the online row; both holders
        // receive this fragment as their click listener.
        return friendType == 1 ? new MyFriendViewHolder(inflater.inflate(R.layout.item_my_friends, parent, false), this)
                : new OnlineFriendViewHolder(inflater.inflate(R.layout.item_online_friend, parent, false), this);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, UserInfo data, int position) {
        // The cast relies on every holder made in onCreateViewHolder implementing
        // IFriendViewHolder, which then fills its own views from the UserInfo.
        IFriendViewHolder viewHolder = (IFriendViewHolder) holder;
        viewHolder.onBindViewHolder(data);
    }

    public void setFriendType(int friendType) {
        // Replaces the arguments, but friendType is only reread in onCreate, so a change made
        // after creation affects neither loading nor row type until the fragment is created again.
        Bundle bundle = new Bundle();
        bundle.putInt("friendType", friendType);
        setArguments(bundle);
    }

    //添加好友
    @Override
    public void addFriend(UserInfo friendInfo) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            BrainsUtils.addFriend(friendInfo, baseActivity, null);
        }
    }

    @Override
    public void praise(UserInfo friendInfo) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // A progress dialog is shown before the request. On success the server's info message
            // is toasted, and failures go to ErrorToastListener.
            baseActivity.getPDM().showProgress();
            RequestHelpers.praiseFriend(friendInfo.id, getRequestQueue(), new CommonListener(baseActivity) {
                        @Override
                        public void onSuccess(ResultInfo result) {
                            CommonUtil.showToast(result.info);
                        }
                    },
                    new ErrorToastListener(baseActivity));
        }
    }

    //对战
    @Override
    public void fight(final UserInfo friendInfo) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.getPDM().showProgress();
            new FightTask(friendInfo).execute();

        }
    }

    @Override
    public void friend(UserInfo friendInfo) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // Opens a one-to-one chat keyed by the friend's id, with the nick and portrait for
            // display.
            ChatParams params = new ChatParams(friendInfo.id, friendInfo.userNick,
                    friendInfo.userPortrait, ChatType.CHAT_ONE);
            ChatActivity.start(baseActivity, params, REQUEST_CHAT);
        }
    }

    @Override
    public void longFriend(final UserInfo friendInfo) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // The friend's nick fills the confirmation text. Only the confirm button has a
            // listener, so dismissing the dialog leaves the friend in place.
            baseActivity.getPDM().showAlertDialog(
                    baseActivity.getString(R.string.confirm_delete_friend_, friendInfo.userNick),
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            confirmDelFriend(friendInfo);
                        }
                    },
                    null);
        }
    }

    private void confirmDelFriend(final UserInfo friendInfo) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.getPDM().showProgress();
            RequestHelpers.delFriend(friendInfo.id, getRequestQueue(), new CommonListener(baseActivity) {
                        @Override
                        public void onSuccess(ResultInfo result) {
                            CommonUtil.showToast(result.info);
                            // After the server confirms, the row is removed locally and the
                            // adapter is notified, so the list updates without reloading.
                            removeItem(friendInfo);
                            notifyDataChange();
                        }
                    },
                    new ErrorToastListener(baseActivity)
            );
        }
    }

    /**
     * 对战好友异步任务
     */
    private class FightTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Friend to fight, kept so the success callback can attach it as rivalInfo.
         */
        UserInfo info;

        FightTask(UserInfo info) {
            this.info = info;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<GameInfo> gameInfos = PersistentUtils.getInstance().getGameInfos();
            for (GameInfo gameInfo : gameInfos) {
                // Same gate as the random fight: false at the first stored game that fails
                // BrainsUtils.isGameDown, true for an empty list.
                if (!BrainsUtils.isGameDown(gameInfo.gameId, gameInfo.url)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            final BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                if (!result) {
                    if (PhoneUtil.isWifi()) {
                        baseActivity.getPDM().showDialog(R.string.game_not_download_done);
                    } else {
                        baseActivity.getPDM().showDialog(R.string.only_wifi_download);
                    }
                } else {
                    // The battle is requested only once all games pass. The response data is
                    // parsed as FightParams, marked non-random and given the rival before
                    // BeforeFightActivity starts.
                    RequestHelpers.battlesWithFriend(info.id, getRequestQueue(),
                            new CommonListener(baseActivity) {
                                @Override
                                public void onSuccess(ResultInfo result) {
                                    FightParams params = CommonUtil.getGson().fromJson(result.getDataData(), FightParams.class);
                                    params.isRandom = false;
                                    params.rivalInfo = FightTask.this.info;
                                    BeforeFightActivity.start(baseActivity, params);
                                }
                            }, new ErrorToastListener(baseActivity));
                }
            }
        }
    }
}
