/*
 * Shows an online user's portrait, gender, nickname and two stat bars in a list row, offering only
 * an add-friend action. The constructor wires just the add button to this holder, so the row
 * reports no friend or long-press callbacks. onBindViewHolder stores the bound UserInfo, which the
 * add-friend callback then passes on.
 */
package cn.com.evlezo.brains.friends.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.listener.OnFriendClickListener;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.utils.RKUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 在线好友用户信息
 */
public class OnlineFriendViewHolder extends RecyclerView.ViewHolder implements IFriendViewHolder, View.OnClickListener {

    public final SimpleDraweeView ivPortrait;
    public final ImageView ivGender;
    public final TextView tvNick;
    public final TextView labelBrains;
    public final RoundCornerProgressBar pbBrains;
    public final TextView tvBrainsValue;
    public final TextView labelWinRate;
    public final RoundCornerProgressBar pbWinRate;
    public final TextView tvWinRate;
    public final ImageButton btnAddFriend;
    /**
     * Public and overwritten on each bind; addFriend receives whichever user was bound last.
     */
    public UserInfo mUserInfo;
    private OnFriendClickListener mOnFriendClickListener;

    /**
     * Same as the one-argument constructor followed by setOnFriendClickListener.
     */
    public OnlineFriendViewHolder(View itemView, OnFriendClickListener onFriendClickListener) {
        this(itemView);
        mOnFriendClickListener = onFriendClickListener;
    }

    /**
     * Unlike MyFriendViewHolder, this constructor gives the item view no click or long-click
     * handler.
     */
    public OnlineFriendViewHolder(View itemView) {
        super(itemView);
        ivPortrait = (SimpleDraweeView) itemView.findViewById(R.id.iv_portrait);
        ivGender = (ImageView) itemView.findViewById(R.id.iv_gender);
        tvNick = (TextView) itemView.findViewById(R.id.tv_nick);

        labelBrains = (TextView) itemView.findViewById(R.id.label_brains);
        pbBrains = (RoundCornerProgressBar) itemView.findViewById(R.id.pb_brains);
        tvBrainsValue = (TextView) itemView.findViewById(R.id.tv_brains_value);
        labelWinRate = (TextView) itemView.findViewById(R.id.label_win_rate);
        pbWinRate = (RoundCornerProgressBar) itemView.findViewById(R.id.pb_win_rate);
        tvWinRate = (TextView) itemView.findViewById(R.id.tv_win_rate);
        btnAddFriend = (ImageButton) itemView.findViewById(R.id.btn_add_friend);
        btnAddFriend.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(UserInfo userInfo) {
        mUserInfo = userInfo;
        BrainsUtils.setGenderShow(ivPortrait, ivGender, userInfo.gender);
        RKUtil.displayImage(ivPortrait, userInfo.userPortrait);
        tvNick.setText(userInfo.userNick);

        // Brains percentage and win rate each drive a text and a progress bar through
        // BrainsUtils.setValue.
        BrainsUtils.setValue(tvBrainsValue, pbBrains, userInfo.brainsPer);
        BrainsUtils.setValue(tvWinRate, pbWinRate, userInfo.winRate);
    }

    @Override
    public void onClick(View v) {
        // Only a tap on btnAddFriend while a listener is set leads to addFriend; with no listener
        // the tap is ignored.
        if (mOnFriendClickListener != null && v == btnAddFriend) {
            mOnFriendClickListener.addFriend(mUserInfo);
        }
    }

    /**
     * Replaces the listener at any time; passing null silences the add button.
     */
    public void setOnFriendClickListener(OnFriendClickListener onFriendClickListener) {
        mOnFriendClickListener = onFriendClickListener;
    }
}
