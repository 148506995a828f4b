/*
 * A common binding contract that lets adapters fill any friend row from a UserInfo.
 */
package cn.com.evlezo.brains.friends.viewholder;

import cn.com.evlezo.brains.other.pojo.UserInfo;

public interface IFriendViewHolder {
    void onBindViewHolder(UserInfo userInfo);
}
