/*
 * Gson-mapped bill with goods count, integral and order id, price as a BigDecimal for exact
 * decimals, and the nested order object parsed into OrderInfo.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BillInfo {
    @SerializedName(value = "goodnum")
    public int goodsNum;
    @SerializedName(value = "integral")
    public int integral;
    @SerializedName(value = "price")
    public BigDecimal price;
    @SerializedName(value = "order_id")
    public long orderId;
    @SerializedName(value = "order")
    public OrderInfo orderInfo;
}
