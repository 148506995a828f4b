package cn.obvoto.frame.net.tcp.pojo;

public interface ChatMessageType {
    /**
     * Fixed integer values, not an ordinal. EXP is 8, so the set is not contiguous.
     */
    int TEXT = 1;//普通消息
    int VOICE = 2;//语音消息
    int IMAGE = 3;//图片
    int EXP = 8;//表情
}
