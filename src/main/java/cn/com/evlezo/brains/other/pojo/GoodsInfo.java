/*
 * Describes a redeemable goods item from the server together with the quantity being redeemed, and
 * is Parcelable so it can be passed between screens. Price and points depend on the user: getPrice
 * and getIntegral pick the VIP or the regular value from UserInfo.level, and the total methods
 * multiply that value by convertCount. The Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * convertCount starts at 1, so a new item totals one unit's price until a quantity is set.
 */
public class GoodsInfo implements Parcelable {
    /**
     * 商品id
     */
    @SerializedName("good_id")
    public long id;
    /**
     * 商品名称
     */
    @SerializedName("good_name")
    public String name;
    /**
     * 商品图片URL
     */
    @SerializedName("good_pic")
    public String img;
    /**
     * vip价格
     */
    @SerializedName("vip_price")
    public BigDecimal vipPrice;
    /**
     * 市场价格
     */
    @SerializedName("good_price")
    public BigDecimal price;
    /**
     * V用户积分
     */
    @SerializedName("good_vip_integral")
    public int vipIntegral;
    /**
     * 普通用户积分
     */
    @SerializedName("good_customer_integral")
    public int integral;
    /**
     * 商品详情
     */
    @SerializedName("good_content")
    public String content;
    /**
     * 商品链接
     */
    @SerializedName("good_link")
    public String link;
    /**
     * 说明
     */
    @SerializedName("good_spec")
    public String explain;

    /**
     * 兑换的数量, data子项
     */
    @SerializedName("dh_num")
    public int convertCount = 1;

    /**
     * 订单ID, 兑换完成后返回
     */
    @SerializedName("order_id")
    public long orderId;

    /**
     * 订单商品关系ID, 兑换完成后返回
     */
    @SerializedName("order_item_id")
    public int orderItemId;

    public GoodsInfo() {
    }

    protected GoodsInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        img = in.readString();
        // BigDecimal goes through writeValue and readValue, which write it as an object and bring
        // a null price back as null.
        vipPrice = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        price = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        vipIntegral = in.readInt();
        integral = in.readInt();
        content = in.readString();
        link = in.readString();
        explain = in.readString();
        convertCount = in.readInt();
        orderId = in.readLong();
        orderItemId = in.readInt();
    }

    /**
     * 获取商品用户对应用户的价格
     */
    public BigDecimal getPrice(UserInfo userInfo) {
        // Any nonzero level counts as VIP, while a null user or level 0 gets the regular price; a
        // missing price yields zero rather than null.
        if (userInfo != null && userInfo.level != 0) {
            return vipPrice == null ? BigDecimal.ZERO : vipPrice;
        }

        return price == null ? BigDecimal.ZERO : price;
    }

    /**
     * 获取商品积分, 对应用户的积分
     */
    public int getIntegral(UserInfo userInfo) {
        if (userInfo != null && userInfo.level != 0) {
            return vipIntegral;
        }
        return integral;
    }

    /**
     * 获取总价格
     */
    public BigDecimal getTotalPrice(UserInfo userInfo) {
        // Example: a VIP price of 9.90 with convertCount 3 gives 29.70, and the BigDecimal
        // multiply keeps the exact decimal.
        return getPrice(userInfo).multiply(BigDecimal.valueOf(convertCount));
    }

    /**
     * 获取总积分
     */
    public int getTotalIntegral(UserInfo userInfo) {
        // Example: a regular user redeeming 2 items at 200 points each pays 400 points.
        return getIntegral(userInfo) * convertCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeValue(vipPrice);
        dest.writeValue(price);
        dest.writeInt(vipIntegral);
        dest.writeInt(integral);
        dest.writeString(content);
        dest.writeString(link);
        dest.writeString(explain);
        dest.writeInt(convertCount);
        dest.writeLong(orderId);
        dest.writeInt(orderItemId);
    }

    public static final Parcelable.Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel in) {
            return new GoodsInfo(in);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };

    /**
     * Supplies ArrayList<GoodsInfo> as a full generic type so Gson keeps the element class when
     * parsing a JSON array.
     */
    public static Type getListType() {
        return new TypeToken<ArrayList<GoodsInfo>>() {
        }.getType();
    }
}
