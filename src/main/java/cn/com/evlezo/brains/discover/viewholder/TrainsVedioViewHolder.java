/*
 * Binds the views of one list row that can be swiped open to reveal a delete button, and turns
 * taps into callbacks. The constructor looks up every child view once and registers itself as the
 * click listener of the content area and the delete button. onClick then closes the swipe and
 * reports the row's current info to the listener, choosing the callback by which of the two views
 * was tapped.
 */
package cn.com.evlezo.brains.discover.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.VedioInfo;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;

public class TrainsVedioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public OnVedioClickListener mListener;
    public SimpleDraweeView ivImg;
    public TextView tvName;
    public LinearLayout containerOther;
    public TextView tvCheckCount,tvPraiseCount,tvFavCount;
    public SwipeLayout slContent;
    public ViewGroup containerContent;
    public Button btnDelete;
    /**
     * Set by whoever binds the row. onClick passes it on as it is, so a row tapped before binding
     * reports null.
     */
    public VedioInfo info;

    public interface OnVedioClickListener {
        void onVedioClick(VedioInfo info);

        void onDelClick(VedioInfo info);
    }

    public TrainsVedioViewHolder(View itemView, OnVedioClickListener listener) {
        super(itemView);
        ivImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        containerOther = (LinearLayout) itemView.findViewById(R.id.container_other);
        tvCheckCount = (TextView) itemView.findViewById(R.id.tv_check_count);
        tvPraiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
        tvFavCount = (TextView) itemView.findViewById(R.id.tv_fav_count);
        slContent = (SwipeLayout) itemView.findViewById(R.id.sl_content);
        containerContent = (ViewGroup) itemView.findViewById(R.id.container_content);
        btnDelete = (Button) itemView.findViewById(R.id.btn_delete);

        mListener = listener;
        // Only these two views get this holder as their listener, so onClick sees no other view.
        containerContent.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The swipe is closed before the callback, and even when no listener is set, so the row
        // never stays swiped open after either tap.
        slContent.close();
        if (mListener != null){
            if (v == containerContent){
                mListener.onVedioClick(info);
            }else if (v == btnDelete){
                mListener.onDelClick(info);
            }
        }
    }
}
