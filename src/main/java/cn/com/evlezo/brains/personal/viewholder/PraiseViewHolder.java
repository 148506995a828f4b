/*
 * Binds praise-style system messages to a row with a portrait, a nickname and a text. The message
 * type decides whether the row shows the app's praise icon or the sender's portrait with gender
 * and nickname. The icon URI is built once in the constructor and reused on every bind.
 */
package cn.com.evlezo.brains.personal.viewholder;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.SystemMsgInfo;
import cn.com.evlezo.brains.other.widget.PortraitView;
import cn.com.evlezo.brains.personal.listener.SysMsgClickListener;
import cn.obvoto.frame.application.RKApplication;

public class PraiseViewHolder extends SysMsgViewHolder {
    public final PortraitView pvPortrait;
    public final TextView tvNick;
    public final TextView tvInfo;
    public final TextView tvPraiseCount;
    private Uri logoUri;


    public PraiseViewHolder(View itemView, SysMsgClickListener listener) {
        super(itemView, listener);
        pvPortrait = (PortraitView) itemView.findViewById(R.id.pv_portrait);
        tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
        tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
        tvPraiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);

        logoUri = Uri.parse("res://"
                + RKApplication.getInstance().getPackageName()
                + "/" + R.drawable.ic_praise_msg);
    }

    @Override
    public void bindViewHolder(SystemMsgInfo info) {
        tvNick.setText(info.userNick);
        tvInfo.setText(info.content);
        // message types 1, 3, 4 and 6 show the app logo instead of a user portrait
        if (info.type == 1
                || info.type == 3
                || info.type == 4
                || info.type == 6) {
            // Gender 0 is passed with the icon, and the gender badge is then hidden.
            pvPortrait.setPortrait(logoUri, 0);
            pvPortrait.setGenderShow(false);
            tvNick.setVisibility(View.GONE);
        } else if (info.type == 7) {
            tvNick.setVisibility(View.GONE);
            pvPortrait.setGenderShow(true);
            pvPortrait.setPortrait(info.portrait, info.gender);
        } else {
            // Every branch sets both the gender badge and the nickname visibility, so a reused row
            // never keeps the state left by a previous message type.
            pvPortrait.setGenderShow(true);
            tvNick.setVisibility(View.VISIBLE);
            pvPortrait.setPortrait(info.portrait, info.gender);
        }
    }
}
