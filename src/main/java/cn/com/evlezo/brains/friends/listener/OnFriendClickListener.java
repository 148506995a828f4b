/*
 * Callbacks that a friend-list row fires on user taps, each one carrying the UserInfo bound to
 * that row.
 */
package cn.com.evlezo.brains.friends.listener;

import cn.com.evlezo.brains.other.pojo.UserInfo;

public interface OnFriendClickListener {
    void praise(UserInfo userInfo);

    void fight(UserInfo userInfo);

    void friend(UserInfo userInfo);

    void addFriend(UserInfo userInfo);

    void longFriend(UserInfo userInfo);
}
