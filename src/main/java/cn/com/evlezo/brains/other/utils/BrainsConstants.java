/*
 * Shared constants: a heartbeat check delay, notification ids, codes grouped under the PENDING_
 * names, and an extra key.
 */
package cn.com.evlezo.brains.other.utils;

/**
 * @Description: 脑力天下全局变量
 */
public interface BrainsConstants {
    
    /**
     * 检查心跳延迟时间
     */
    int CHECK_HEART_DELAY = 10000;
    
    /**
     * 单次通知
     */
    int NOTIFICATION_SINGLE = 2;
    
    /**
     * 训练通知
     */
    int NOTIFICATION_TRAINS = 3;

    int PENDING_NOTIFY_TRAINS = 1;
    
    /**
     * 单次通知
     */
    int PENDING_NOTIFICATION_SINGLE = 4;
    /**
     * 训练通知
     */
    int PENDING_NOTIFICATION_TRAINS_NOTIFY = 5;
    /**
     * 检查心跳
     */
    int PENDING_CHECK_HEART = 6;
    
    /**
     * Key string "data" used for an extra value.
     */
    String EXTRA_DATA = "data"; 
}
