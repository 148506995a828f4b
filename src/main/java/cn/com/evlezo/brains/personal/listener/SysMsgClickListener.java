/*
 * Callback for system-message rows. It adds separate handlers for the accept and reject buttons on
 * top of the general row click listener.
 */
package cn.com.evlezo.brains.personal.listener;

import cn.com.evlezo.brains.other.listener.OnViewHolderClickListener;
import cn.com.evlezo.brains.other.pojo.SystemMsgInfo;

public interface SysMsgClickListener extends OnViewHolderClickListener {


    /**
     * item中的同意按钮点击
     *
     * @param info
     */
    void onApplyClick(SystemMsgInfo info);

    /**
     * item中的拒绝按钮点击
     *
     * @param info
     */
    void onRefuseClick(SystemMsgInfo info);

}
