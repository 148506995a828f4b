package cn.obvoto.frame.net.tcp.entity;

/**
 * Chat kinds: the "type" strings of socket messages (MSG_*) and the int kinds stored with messages
 * and chat screens (CHAT_*).
 */
public class ChatType {

    public static final String MSG_SINGLE = "single";
    public static final String MSG_GROUP = "group";
    public static final String MSG_SYSTEM = "system";
    public static final String MSG_UNREAD_SYSTEM = "unread_system";

    public static final int CHAT_ONE = 1;
    public static final int CHAT_GROUP = 2;
    public static final int CHAT_SYSTEM = 3;

    /**
     * The int kind of a message type string: single -> CHAT_ONE, group -> CHAT_GROUP, system and
     * unread_system -> CHAT_SYSTEM, anything else (or null) -> 0.
     */
    public static int getTypeInt(String type) {
        if (MSG_SINGLE.equals(type)) {
            return CHAT_ONE;
        } else if (MSG_GROUP.equals(type)) {
            return CHAT_GROUP;
        } else if (MSG_SYSTEM.equals(type) || MSG_UNREAD_SYSTEM.equals(type)) {
            return CHAT_SYSTEM;
        }
        return 0;
    }
}
