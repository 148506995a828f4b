package cn.com.evlezo.brains.point.utils;

import cn.com.evlezo.brains.other.pojo.BillInfo;
import cn.com.evlezo.brains.other.pojo.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart shared by the goods, address and payment screens: the goods chosen to buy, the chosen
 * address id (set before the order is placed) and the bill the order request returned.
 */
public class ShopCar {

    private static ShopCar instance;

    private List<GoodsInfo> buys = new ArrayList<GoodsInfo>();
    public long addrId;
    public BillInfo billInfo;

    private ShopCar() {
    }

    public static synchronized ShopCar getInstance() {
        if (instance == null) {
            instance = new ShopCar();
        }
        return instance;
    }

    /**
     * Empties the chosen goods of the cart.
     */
    public static void clearBuys() {
        getInstance().buys.clear();
    }

    public List<GoodsInfo> getBuys() {
        return buys;
    }

    public void add(GoodsInfo info) {
        buys.add(info);
    }

    /**
     * Makes the chosen goods a copy of the given list, so later changes to either list don't
     * reach the other.
     */
    public void refresh(List<GoodsInfo> goods) {
        buys.clear();
        if (goods != null) {
            buys.addAll(goods);
        }
    }

    /**
     * Empties the whole cart after a payment: goods, address and bill.
     */
    public void clear() {
        buys.clear();
        addrId = 0;
        billInfo = null;
    }
}
