package cn.com.evlezo.brains.other.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.evlezo.brains.other.listener.OnViewHolderClickListener;

/**
 * A ViewHolder whose item view (and any view a subclass hands this holder as click listener)
 * reports a click as mListener.OnViewHolderClick(this).
 */
public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected OnViewHolderClickListener mListener;

    public ClickableViewHolder(View itemView, OnViewHolderClickListener listener) {
        super(itemView);
        this.mListener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.OnViewHolderClick(this);
        }
    }
}
