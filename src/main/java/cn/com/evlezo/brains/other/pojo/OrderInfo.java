/*
 * Holds one redemption order as returned by the server, parsed by Gson through the JSON key on
 * each field; it has no behaviour of its own.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderInfo {
    @SerializedName("order_id")
    public long orderId;

    @SerializedName("user_id")
    public long userId;

    /**
     * 商品价格
     */
    @SerializedName("good_price")
    public BigDecimal goodsPrice;	// 商品价格

    @SerializedName("sendname")
    public String contactName;		// 联系人

    @SerializedName("phone")
    public String phone;

    @SerializedName("addr")
    public String addr;             // 地址

    /**
     * 当前交易状态
     */
    @SerializedName("status")
    public short status;

    /**
     * Points spent on the order, kept apart from goodsPrice, which holds the money amount as an
     * exact BigDecimal.
     */
    @SerializedName("integral")
    public int integral;            // 消耗积分

    @SerializedName("vip_type")
    public short vipType;           // Vip 类型

    @SerializedName("remark")
    public String memo;

    @SerializedName("order_no")
    public String orderNo;             // 订单号
}
