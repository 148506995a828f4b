/*
 * Single-method callback that hands a RecyclerView view holder to its implementer.
 */
package cn.com.evlezo.brains.other.listener;

import android.support.v7.widget.RecyclerView;

public interface OnViewHolderClickListener {

    void OnViewHolderClick(RecyclerView.ViewHolder holder);
}
