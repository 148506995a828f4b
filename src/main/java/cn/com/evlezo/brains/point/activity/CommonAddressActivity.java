/*
 * Lists the user's saved recipient addresses, lets one be selected, and places an order for the
 * shopping-car goods to that address. The list is loaded in one request and bound by
 * onBindViewHolder, which makes the first address the default selection. Row taps go through one
 * shared listener that moves the checked radio button and records the chosen address. The confirm
 * button stores the address id in ShopCar, posts the order, saves the returned bill there and
 * finishes with RESULT_OK.
 */
package cn.com.evlezo.brains.point.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.AddrInfo;
import cn.com.evlezo.brains.other.pojo.BillInfo;
import cn.com.evlezo.brains.other.pojo.GoodsInfo;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.point.utils.ShopCar;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.android.volley.Response;
import com.daimajia.swipe.SwipeLayout;

import java.lang.reflect.Type;

/**
 * 选择常用地址界面
 */
public class CommonAddressActivity extends RecyclerViewActivity<AddrInfo>
        implements View.OnClickListener {

    private ImageButton btnConfirm;
    /**
     * The address the order will go to. It is null until the first row is bound, or after the
     * selected address is deleted, and it is compared to list items by reference.
     */
    private AddrInfo selectedAddr;
    /**
     * The holder currently showing a checked radio button, kept so that selecting another row can
     * uncheck it.
     */
    private AddrViewHolder selectedAddrHolder;

    private OnAddressClickListener mOnAddressClickListener = new OnAddressClickListener() {
        @Override
        public void onClick(AddrViewHolder holder, AddrInfo info) {
            // Tapping the row that is already checked changes no buttons. Tapping another row
            // unchecks the old holder, if any, and checks the new one.
            if (selectedAddrHolder != holder) {
                if (selectedAddrHolder != null) {
                    selectedAddrHolder.rbtnSelected.setChecked(false);
                }
                selectedAddrHolder = holder;
                selectedAddrHolder.rbtnSelected.setChecked(true);
            }
            // Set on every tap, because one holder may show a different address after being
            // rebound.
            selectedAddr = info;
        }

        @Override
        public void onDeleteClick(AddrInfo info) {
            deleteAddr(info);
        }
    };

    /**
     * 删除地址
     *
     * @param info
     */
    private void deleteAddr(final AddrInfo info) {
        // The message includes the contact name. Only the confirm button triggers the delete; the
        // cancel side gets no listener.
        getPDM().showAlertDialog(getString(R.string.confirm_delete_contact_, info.contactName),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        confirmDeleteAddr(info);
                    }
                }, null);
    }

    private void confirmDeleteAddr(final AddrInfo info) {
        getPDM().showProgress();
        RequestHelpers.delRecipientInfo(info.id, getRequestQueue(),
                new CommonListener(this) {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        // Clearing the selection keeps the confirm button from ordering to a
                        // deleted address. After the refresh, binding position 0 picks the new
                        // first address if any remain.
                        removeItem(info);
                        if (selectedAddr == info) {
                            selectedAddr = null;
                            selectedAddrHolder = null;
                        }
                        notifyDataChange();
                    }
                }, new ErrorToastListener(this));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_commonly_addr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.commonly_address);
        btnConfirm = (ImageButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected Type getListType() {
        return AddrInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        // The page number is ignored: the whole address list comes back from one call.
        RequestHelpers.getRecipientInfoList(getRequestQueue(), listener, errorListener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        // Every holder shares the activity's one address listener.
        return new AddrViewHolder(view, mOnAddressClickListener);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, AddrInfo info, int position) {
        AddrViewHolder _holder = (AddrViewHolder) viewHolder;
        _holder.info = info;
        _holder.tvAddr.setText(info.addr);
        _holder.tvName.setText(info.contactName);
        _holder.tvPhone.setText(info.phone);
        // the first address is treated as the default one
        if (position == 0) {
            _holder.tvIsDefault.setVisibility(View.VISIBLE);
            // This only fills an empty selection, so a choice made by tapping survives later
            // rebinds of the first row.
            if (selectedAddr == null) {
                selectedAddr = info;
                selectedAddrHolder = _holder;
            }
        } else {
            _holder.tvIsDefault.setVisibility(View.GONE);
        }
        // Compared by reference, and set in both branches because recycled holders keep their old
        // checked state. selectedAddrHolder follows the holder that shows the selected address.
        if (selectedAddr == info) {
            _holder.rbtnSelected.setChecked(true);
            selectedAddrHolder = _holder;
        } else {
            _holder.rbtnSelected.setChecked(false);
            if (selectedAddrHolder == _holder) {
                selectedAddrHolder = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no address selected, for example when the list is empty, the tap does nothing.
        if (selectedAddr != null) {
            ShopCar.getInstance().addrId = selectedAddr.id;
            placeOrder();
        }
    }

    private void placeOrder() {
        getPDM().showProgress();
        ShopCar _sc = ShopCar.getInstance();
        StringBuilder _sb = new StringBuilder();
        // Joins the ids of the goods to buy with commas. For example, ids 3, 5 and 8 give
        // "3,5,8,", and the trailing comma is then cut to give "3,5,8".
        for (GoodsInfo goodsInfo : _sc.getBuys()) {
            _sb.append(goodsInfo.id).append(',');
        }
        // This requires getBuys() to hold at least one item, since on an empty builder the index
        // becomes -1 and deleteCharAt throws.
        _sb.deleteCharAt(_sb.length() - 1);
        RequestHelpers.placeOrder(_sb.toString(), _sc.addrId, getRequestQueue(),
                new CommonListener(this) {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        // The response data is parsed as a BillInfo and kept in ShopCar for the
                        // next screen. RESULT_OK then tells EditRecipientActivity to open the
                        // payment screen.
                        ShopCar.getInstance().billInfo =
                                CommonUtil.getGson().fromJson(resultInfo.getDataData(), BillInfo.class);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new ErrorToastListener(this));
    }

    /**
     * Callbacks from an address row: a row tap selects the address, and the delete button removes
     * it.
     */
    private interface OnAddressClickListener {

        /**
         * 地址item的点击监听
         *
         * @param info 当前地址对象
         */
        void onClick(AddrViewHolder holder, AddrInfo info);

        /**
         * 删除地址
         *
         * @param info
         */
        void onDeleteClick(AddrInfo info);

    }

    /**
     * The row for one address, with a swipe layout, a delete button, a radio button and the
     * address text fields; info is the address it currently shows.
     */
    public static class AddrViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnAddressClickListener listener;

        public AddrInfo info;
        public final SwipeLayout slContent;
        public final Button btnDelete;
        public final RadioButton rbtnSelected;
        public final TextView tvName;
        public final TextView tvPhone;
        public final TextView tvAddr;
        public final TextView tvIsDefault;

        public AddrViewHolder(View itemView, OnAddressClickListener listener) {
            this(itemView);
            this.listener = listener;
        }

        /**
         * Holders built with only this constructor have no listener, so their taps are ignored.
         */
        public AddrViewHolder(View itemView) {
            super(itemView);
            slContent = (SwipeLayout) itemView.findViewById(R.id.sl_content);
            btnDelete = (Button) itemView.findViewById(R.id.btn_delete);
            rbtnSelected = (RadioButton) itemView.findViewById(R.id.rbtn_selected);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            tvAddr = (TextView) itemView.findViewById(R.id.tv_addr);
            tvIsDefault = (TextView) itemView.findViewById(R.id.tv_is_default);

            // The whole row selects the address and the delete button deletes it; both clicks land
            // in onClick below.
            itemView.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The delete button is checked by identity; any other click is on the row itself.
                if (v == btnDelete) {
                    listener.onDeleteClick(info);
                } else {
                    listener.onClick(this, info);
                }
            }
        }
    }
}
