/*
 * Base for outgoing chat messages: subclasses give the type and the target key, and toJson builds
 * the socket text.
 */
package cn.obvoto.frame.net.tcp.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public abstract class SendObject {
    @SerializedName("type")
    public String type = getType();//消息类型（single ——单聊、group ——群聊）
    @SerializedName("rk_id")
    public String rkId;
    public MessageContent content;

    public abstract String getType();

    public String toJson() {
        Gson mGson = new Gson();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(mGson.toJson(this)).getAsJsonObject();
        if (content != null) {
            // Replaces the nested object that Gson wrote with content's Base64 string.
            json.addProperty("content", content.toBase64());
        }
        return json.toString();
    }
}
