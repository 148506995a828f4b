/*
 * Binds a friend's profile, stats and counters into a list row and turns taps into
 * OnFriendClickListener callbacks. The constructor looks up the views and registers this holder as
 * click handler for the two buttons, and as click and long-click handler for the whole row.
 * onBindViewHolder stores the UserInfo that later callbacks pass on, so a bind must come before
 * any tap for a callback to carry a user. The listener can be supplied at construction or replaced
 * later.
 */
package cn.com.evlezo.brains.friends.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.listener.OnFriendClickListener;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.utils.RKUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyFriendViewHolder extends RecyclerView.ViewHolder implements IFriendViewHolder, View.OnClickListener, View.OnLongClickListener {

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

    public final TextView tvTrainsCount;
    public final LinearLayout containerBtn;

    public final Button btnPraise;
    public final Button btnFight;

    private UserInfo mUserInfo;
    private OnFriendClickListener mOnFriendClickListener;

    /**
     * Passing the listener here is the same as calling setOnFriendClickListener right after the
     * one-argument constructor.
     */
    public MyFriendViewHolder(View itemView, OnFriendClickListener onFriendClickListener) {
        this(itemView);
        mOnFriendClickListener = onFriendClickListener;
    }

    /**
     * Every view looked up here must exist in the row layout, because btnPraise and btnFight are
     * dereferenced at once to attach listeners.
     */
    public MyFriendViewHolder(View itemView) {
        super(itemView);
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

        tvTrainsCount = (TextView) itemView.findViewById(R.id.tv_trains_count);

        containerBtn = (LinearLayout) itemView.findViewById(R.id.container_btn);
        btnPraise = (Button) itemView.findViewById(R.id.btn_praise);
        btnFight = (Button) itemView.findViewById(R.id.btn_fight);

        btnPraise.setOnClickListener(this);
        btnFight.setOnClickListener(this);
        // The row itself is made clickable so that taps outside the buttons reach onClick and fall
        // through to the friend callback.
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onBindViewHolder(UserInfo userInfo) {
        // Kept so that clicks report the user of the current bind; a recycled holder reports the
        // newly bound user.
        mUserInfo = userInfo;
        BrainsUtils.setGenderShow(ivPortrait, ivGender, userInfo.gender);
        RKUtil.displayImage(ivPortrait, userInfo.userPortrait);
        tvNick.setText(userInfo.userNick);

        BrainsUtils.setValue(tvBrainsValue, pbBrains, userInfo.brainsPer);
        BrainsUtils.setValue(tvWinRate, pbWinRate, userInfo.winRate);

        // The weekly trains count is formatted into the string resource's placeholder.
        tvTrainsCount.setText(tvTrainsCount.getResources().getString(R.string.trains_count_this_week_, userInfo.trainsCount));

        // The button labels show the raw fight and praise counts.
        btnFight.setText(String.valueOf(userInfo.fightCount));
        btnPraise.setText(String.valueOf(userInfo.praiseCount));
    }

    @Override
    public void onClick(View v) {
        if (mOnFriendClickListener != null) {
            if (v == btnPraise) {
                mOnFriendClickListener.praise(mUserInfo);
            } else if (v == btnFight) {
                mOnFriendClickListener.fight(mUserInfo);
            } else {
                // Any other registered view, which here is the whole row, opens the friend.
                mOnFriendClickListener.friend(mUserInfo);
            }
        }
    }

    public void setOnFriendClickListener(OnFriendClickListener onFriendClickListener) {
        mOnFriendClickListener = onFriendClickListener;
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnFriendClickListener != null) {
            mOnFriendClickListener.longFriend(mUserInfo);
        }
        // Returns true even when no listener is set, so the long press is consumed and no click
        // follows it.
        return true;
    }
}
