/*
 * Binds a friend-request system message to a row that shows the sender's portrait, the message
 * text and two value bars, and forwards accept and reject taps. The constructor looks up the views
 * and registers this holder as the click handler for both buttons. bindViewHolder fills the views
 * from a SystemMsgInfo. onClick runs the base-class handling and then picks the callback by which
 * button was pressed.
 */
package cn.com.evlezo.brains.personal.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.SystemMsgInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.widget.PortraitView;
import cn.com.evlezo.brains.personal.listener.SysMsgClickListener;
import cn.obvoto.frame.widget.FocusTextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class ApplyFriendViewHolder extends SysMsgViewHolder {


    public final PortraitView pvPortrait;
    public final LinearLayout containerInfo;
    public final FocusTextView tvInfo;
    public final RoundCornerProgressBar pbBrains;
    public final TextView tvBrainsValue;
    public final RoundCornerProgressBar pbWinRate;
    public final TextView tvWinRate;
    public final ImageButton btnApply;
    public final ImageButton btnRefuse;

    public ApplyFriendViewHolder(View itemView, SysMsgClickListener listener) {
        super(itemView, listener);
        pvPortrait = (PortraitView) itemView.findViewById(R.id.pv_portrait);
        containerInfo = (LinearLayout) itemView.findViewById(R.id.container_info);
        tvInfo = (FocusTextView) itemView.findViewById(R.id.tv_info);
        pbBrains = (RoundCornerProgressBar) itemView.findViewById(R.id.pb_brains);
        tvBrainsValue = (TextView) itemView.findViewById(R.id.tv_brains_value);
        pbWinRate = (RoundCornerProgressBar) itemView.findViewById(R.id.pb_win_rate);
        tvWinRate = (TextView) itemView.findViewById(R.id.tv_win_rate);
        btnApply = (ImageButton) itemView.findViewById(R.id.btn_apply);
        btnRefuse = (ImageButton) itemView.findViewById(R.id.btn_refuse);

        // Both buttons share this holder's onClick, which tells them apart by view identity.
        btnApply.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
    }

    @Override
    public void bindViewHolder(SystemMsgInfo info) {
        pvPortrait.setPortrait(info.portrait, info.gender);
        tvInfo.setText(info.content);
        // Each label and its bar are filled from one value through BrainsUtils.setValue, once for
        // the brains value and once for the win rate.
        BrainsUtils.setValue(tvBrainsValue, pbBrains, info.brainsPer);
        BrainsUtils.setValue(tvWinRate, pbWinRate, info.winRate);
    }

    @Override
    public void onClick(View v) {
        // Base-class click handling runs first for every tap, including taps on the two buttons.
        super.onClick(v);
        SysMsgClickListener _listener = getSysMsgClickListener();
        // With no listener, the button taps do nothing beyond the base handling.
        if (_listener != null) {
            if (v == btnApply) {
                // Passes the holder's info field to the listener, which acts on that message.
                _listener.onApplyClick(info);
            } else if (v == btnRefuse) {
                _listener.onRefuseClick(info);
            }

        }
    }
}
