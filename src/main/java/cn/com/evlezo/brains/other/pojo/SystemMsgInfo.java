/*
 * Holds one system message from the server as a Gson model; beside its text it carries fields for
 * a linked contest or fight, a game and the other user's profile.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SystemMsgInfo {
    @SerializedName("message_id")
    public long msgId;
    @SerializedName("content")
    public String content;
    /**
     * Rate values arrive as strings and are kept unparsed.
     */
    @SerializedName("chances")
    public String winRate;
    @SerializedName("naoli_per")
    public String brainsPer;
    @SerializedName("contest_spec")
    public String contestExplain;
    @SerializedName("other_user_id")
    public long otherUserId;
    /**
     * The JSON key brain_id is read into fightId.
     */
    @SerializedName("brain_id")
    public long fightId;
    @SerializedName("type")
    public int type;
    @SerializedName("is_read")
    public int isRead;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_id")
    public long gameId;
    @SerializedName("game_face")
    public String gameImg;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("nickname")
    public String userNick;
    @SerializedName("face")
    public String portrait;
    @SerializedName("sex")
    public int gender;
    @SerializedName("username")
    public String userName;

    /**
     * Supplies ArrayList<SystemMsgInfo> so Gson can parse a JSON array of messages.
     */
    public static Type getListType() {
        return new TypeToken<ArrayList<SystemMsgInfo>>() {
        }.getType();
    }
}
