/*
 * Binds a contest system message to a row. It loads the message's image into a Fresco drawee and
 * shows the contest explanation text.
 */
package cn.com.evlezo.brains.personal.viewholder;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.SystemMsgInfo;
import cn.com.evlezo.brains.personal.listener.SysMsgClickListener;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.utils.RKUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class ContestViewHolder extends SysMsgViewHolder {
    public final SimpleDraweeView ivImg;
    public final TextView tvStick;
    public final TextView tvTime;
    public final TextView tvExplain;
    private Uri logoUri;


    public ContestViewHolder(View itemView, SysMsgClickListener listener) {
        super(itemView, listener);
        ivImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
        tvStick = (TextView) itemView.findViewById(R.id.tv_stick);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvExplain = (TextView) itemView.findViewById(R.id.tv_explain);

        logoUri = Uri.parse("res://"
                + RKApplication.getInstance().getPackageName()
                + "/" + R.mipmap.ic_launcher_brains);
    }

    @Override
    public void bindViewHolder(SystemMsgInfo info) {
        // info.portrait is loaded as the row image through RKUtil.displayImage; the other two text
        // views are left as they are.
        RKUtil.displayImage(ivImg, info.portrait);
        tvExplain.setText(info.contestExplain);
    }
}
