/*
 * Integer codes for system notice kinds, numbered 0 to 14 without gaps. Being plain ints, they do
 * not stop other values from appearing.
 */
package cn.obvoto.frame.net.tcp.pojo;

public interface SystemNoticeType {
    int ACCEPT_JOIN_GUILD = 0;
    int ACCEPT_MAKE_FRIEND = 1;
    int GUILD_NOTICE = 2;
    int ACCEPT_JOIN_GROUP = 3;
    int DISSOLVE_GUILD = 4;
    int DISSOLVE_GROUP = 5;
    int BE_MANAGER = 6;
    int BE_CANCEL_MANAGER = 7;
    int KICK_GUILD = 8;
    int KICK_GROUP = 9;
    int INVITE_JOIN_GUILD = 10;
    int INVITE_JOIN_GROUP = 11;
    int PASS_JOIN = 12;
    int PASS_INVITE = 13;
    int PASS_MAKE_FRIEND = 14;
}
