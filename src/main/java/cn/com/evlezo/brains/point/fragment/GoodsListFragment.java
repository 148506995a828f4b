/*
 * Shows a paged list of goods in one of two modes, chosen by the goodsType argument. Type 0 is a
 * selectable cart with a totals footer, a select-all mark and a continue button; any other type
 * strips the footer, shows a logistics label on each row and loads list 2 instead of list 1. The
 * selection lives in the ShopCar instance, and the money and integral totals live in rmb and
 * integral. The fragment rebuilds those totals in calcTotalSpend, the row holder adjusts them by
 * single units, and setSpendShow redraws the footer after such changes. Deleting a row asks for
 * confirmation, then calls the server, and only success removes the row and updates the cart.
 */
package cn.com.evlezo.brains.point.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.GoodsInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.DividerItemDecoration;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.point.activity.EditRecipientActivity;
import cn.com.evlezo.brains.point.utils.ShopCar;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.fragment.RecyclerViewFragment;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.RKUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daimajia.swipe.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public class GoodsListFragment extends RecyclerViewFragment<GoodsInfo> implements View.OnClickListener {
    private int goodsType; // 0 为可勾选的商品列表，其他值显示物流信息
    private CheckedTextView cbSelectAll;
    private TextView tvTotalInfo;
    private Button btnContinue;
    /**
     * Starts at ZERO so the holder's add and subtract calls work before any full recalculation has
     * run.
     */
    private BigDecimal rmb = BigDecimal.ZERO;
    private int integral;
    private UserInfo mUserInfo;
    /**
     * Shared cart whose getBuys list decides which rows are checked and what calcTotalSpend sums.
     */
    private ShopCar mShopCar = ShopCar.getInstance();

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_goods_list;
    }

    /**
     * The type goes into the arguments bundle so that a fragment recreated by the system gets it
     * back in onCreate, which defaults it to 0.
     */
    public static GoodsListFragment newInstance(int goodsType) {
        Bundle args = new Bundle();
        args.putInt("goodsType", goodsType);
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsType = getArguments().getInt("goodsType", 0);
    }

    @Override
    protected void initOnCreateView(boolean isFirst) {
        super.initOnCreateView(isFirst);
        // This is re-read on every view creation because all price and integral totals are
        // computed against this user, findViews' first total included.
        mUserInfo = PersistentUtils.getInstance().getCurrentUserInfo();
        // Views are wired and the divider is added only when isFirst, while the user above is
        // refreshed on every view creation.
        if (isFirst) {
            findViews();
            rvContent.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    private void findViews() {
        // In type 0 the footer controls are looked up and wired, and the totals are computed once
        // against the current user.
        if (goodsType == 0) {
            cbSelectAll = (CheckedTextView) findViewById(R.id.btn_selected_all);
            tvTotalInfo = (TextView) findViewById(R.id.tv_total_info);
            btnContinue = (Button) findViewById(R.id.btn_continue);
            cbSelectAll.setOnClickListener(this);
            btnContinue.setOnClickListener(this);
            calcTotalSpend();
        } else {
            // Other types remove the footer's children, so cbSelectAll, tvTotalInfo and
            // btnContinue stay null; this is why every footer update checks goodsType == 0.
            ViewGroup vgFooter = (ViewGroup) findViewById(R.id.footer_bar);
            vgFooter.removeAllViews();
            vgFooter.setBackgroundResource(R.color.bg_title_bar);
        }
    }

    @Override
    public void onClick(View v) {
        // CheckedTextView does not toggle itself on click, so this reads the state from before the
        // click. Checked empties the cart; unchecked refills it from the whole loaded list through
        // refresh. The mark is flipped only after the totals are done.
        if (v == cbSelectAll) {
            if (cbSelectAll.isChecked()) {
                if (mShopCar.getBuys() != null) {
                    mShopCar.getBuys().clear();
                }
            } else {
                mShopCar.refresh(getData());
            }
            // Rows are rebound so their checkboxes follow the new cart, then the totals are
            // rebuilt from the cart and the footer is redrawn.
            notifyDataChange();
            calcTotalSpend();
            setSpendShow();
            cbSelectAll.setChecked(!cbSelectAll.isChecked());
        } else if (v == btnContinue) {
            // Moves on only when the cart holds at least one item; otherwise a message dialog is
            // shown, and it is skipped when no activity is returned.
            if (mShopCar.getBuys() != null && !mShopCar.getBuys().isEmpty()) {
                startActivity(EditRecipientActivity.class);
            } else {
                BaseActivity activity = getBaseActivity();
                if (activity != null) {
                    activity.getPDM().showDialog(getString(R.string.you_not_select_goods));
                }
            }
        }
    }

    /**
     * Rebuilds both totals from scratch over the cart and counts only entries whose convertCount
     * is positive. For example, a cart with A at count 2 and B at count 0 yields A's getTotalPrice
     * and getTotalIntegral alone. With a null list, the previous totals are left as they were.
     */
    private void calcTotalSpend() {
        if (mShopCar.getBuys() != null) {
            rmb = new BigDecimal(0);
            integral = 0;
            for (GoodsInfo info : mShopCar.getBuys()) {
                if (info.convertCount > 0) {
                    rmb = rmb.add(info.getTotalPrice(mUserInfo));
                    integral += info.getTotalIntegral(mUserInfo);
                }
            }
        }
    }

    /**
     * Footer text is the total label, then the integral part, then the money part. Money shows
     * when rmb is nonzero, or as 0 when integral is 0 but the cart is non-empty. Integral shows
     * only when positive. With rmb 0, integral 0 and an empty cart, the text is cleared.
     */
    private void setSpendShow() {
        String total = getString(R.string.total_);
        String yuan = null;
        if (rmb != null && rmb.compareTo(BigDecimal.ZERO) != 0) {
            yuan = getString(R.string.how_much_yuan_, rmb);
        } else if (integral == 0 && mShopCar.getBuys() != null && !mShopCar.getBuys().isEmpty()) {
            yuan = getString(R.string.how_much_yuan_, 0f);
        }
        String jifen = null;
        if (integral > 0) {
            jifen = getString(R.string.how_much_integral_, integral);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(total);
        if (integral > 0) {
            ssb.append(jifen);
        }
        // The '+' joins the two parts only when both exist, so a money-only or integral-only total
        // has no separator.
        if (yuan != null && jifen != null) {
            ssb.append('+');
        }
        if (yuan != null) {
            ssb.append(yuan);
        }

        if (yuan == null && jifen == null) {
            tvTotalInfo.setText(null);
        } else {
            String info = ssb.toString();
            Resources res = getResources();
            float multiplier = 0.7f;
            int flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
            // The money part is appended last, so lastIndexOf finds its start and ssb.length() - 1
            // is its final character. Its first and last characters are drawn at 70% size, and
            // everything from its start up to but excluding the last character is orange.
            if (yuan != null) {
                int index = info.lastIndexOf(yuan);
                ssb.setSpan(new RelativeSizeSpan(multiplier), index, index + 1, flag);
                ssb.setSpan(new RelativeSizeSpan(multiplier), ssb.length() - 1, ssb.length(), flag);
                ssb.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_dark_orange)), index, ssb.length() - 1, flag);
            }
            // The integral part follows the label, so indexOf locates it. If it were 10 characters
            // starting at index 3, then end is 13, characters 11 and 12 shrink, and 3 through 10
            // are colored.
            if (integral > 0) {
                int index = info.indexOf(jifen);
                int end = index + jifen.length();
                ssb.setSpan(new RelativeSizeSpan(multiplier), end - 2, end, flag);
                ssb.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_dark_orange)), index, end - 2, flag);
            }
            tvTotalInfo.setText(ssb);
        }
    }

    @Override
    protected Type getListType() {
        return GoodsInfo.getListType();
    }

    @Override
    protected Request onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        // Type 0 requests list 1 and every other type requests list 2; confirmDeleteGoods uses the
        // same mapping for its delete type.
        if (goodsType == 0) {
            return RequestHelpers.getGoodsList(1, page, getRequestQueue(), listener, errorListener);
        } else {
            return RequestHelpers.getGoodsList(2, page, getRequestQueue(), listener, errorListener);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        return new GoodViewHolder(getBaseActivity().getLayoutInflater().inflate(R.layout.item_goods, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, GoodsInfo data, int position) {
        GoodViewHolder viewHolder = (GoodViewHolder) holder;
        // The holder keeps the bound item so that its click handler changes the row currently
        // shown.
        viewHolder.info = data;
        // In cart mode the checkbox mirrors membership in the cart list, and the count shows the
        // item's convertCount.
        if (goodsType == 0) {
            if (mShopCar.getBuys() != null) {
                if (mShopCar.getBuys().contains(data)) {
                    viewHolder.cbSelected.setChecked(true);
                } else {
                    viewHolder.cbSelected.setChecked(false);
                }
            }
            viewHolder.tvCount.setText(String.valueOf(data.convertCount));
        }
        RKUtil.displayImage(viewHolder.ivImg, data.img);
        viewHolder.tvName.setText(data.name);
        viewHolder.tvExplain.setText(data.explain);
    }

    /**
     * Row holder that wires every control to one click handler, which edits the bound item, the
     * cart and the fragment's running totals.
     */
    public class GoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SwipeLayout slContent;
        private CheckBox cbSelected;
        private SimpleDraweeView ivImg;
        private TextView tvName;
        private TextView tvExplain;
        private ImageButton btnSub;
        private TextView tvCount;
        private ImageButton btnAdd;
        private TextView tvLogistics;
        private Button btnDelete;
        private ViewGroup containerInfo;
        private GoodsInfo info;

        public GoodViewHolder(View itemView) {
            super(itemView);
            slContent = (SwipeLayout) itemView.findViewById(R.id.sl_content);
            cbSelected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            ivImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvExplain = (TextView) itemView.findViewById(R.id.tv_explain);
            btnSub = (ImageButton) itemView.findViewById(R.id.btn_sub);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            btnAdd = (ImageButton) itemView.findViewById(R.id.btn_add);
            tvLogistics = (TextView) itemView.findViewById(R.id.tv_logistics);
            btnDelete = (Button) itemView.findViewById(R.id.btn_delete);
            containerInfo = (ViewGroup) itemView.findViewById(R.id.container_info);
            btnSub.setOnClickListener(this);
            btnAdd.setOnClickListener(this);
            cbSelected.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            containerInfo.setOnClickListener(this);
            setVisibleType();
        }

        /**
         * The quantity controls start hidden in both modes; the checkbox shows only in type 0 and
         * the logistics label only in the other types.
         */
        private void setVisibleType() {
            int visForBuyFlag = goodsType == 0 ? View.VISIBLE : View.GONE;
            int visForLogisticsFlag = goodsType == 0 ? View.GONE : View.VISIBLE;
            btnSub.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
            cbSelected.setVisibility(visForBuyFlag);
            tvLogistics.setVisibility(visForLogisticsFlag);
        }

        @Override
        public void onClick(View v) {
            // Any click on a row first closes its swipe layout, so a revealed delete button does
            // not stay open.
            slContent.close(true);
            // Adds one unit and moves the totals only when the row is checked, because unchecked
            // rows are not part of them. A checked row with a price of 5 going from 2 to 3 units
            // adds 5.
            if (v == btnAdd) {
                ++info.convertCount;
                if (cbSelected.isChecked()) {
                    rmb = rmb.add(info.getPrice(mUserInfo));
                    integral += info.getIntegral(mUserInfo);
                }
                tvCount.setText(String.valueOf(info.convertCount));
            } else if (v == btnSub) {
                // The count never goes below 0. Money is taken off only when vipPrice is set,
                // while integral is always taken off for a checked row.
                if (info.convertCount > 0) {
                    --info.convertCount;
                    if (cbSelected.isChecked()) {
                        if (info.vipPrice != null) {
                            rmb = rmb.subtract(info.getPrice(mUserInfo));
                        }
                        integral -= info.getIntegral(mUserInfo);
                    }
                }
                tvCount.setText(String.valueOf(info.convertCount));
            } else if (v == cbSelected) {
                // Toggling always resets the count to 1, so a checked row adds exactly one unit's
                // price and integral. An unchecked row leaves the totals to be rebuilt from the
                // cart, which takes out no more than the row had added.
                info.convertCount = 1;
                BigDecimal totalPrice = new BigDecimal(0);
                if (info.convertCount > 0) {
                    totalPrice = info.getTotalPrice(mUserInfo);
                }
                // Cart membership, not the checkbox's self-toggled state, decides the direction,
                // and the checkbox is then set to match. Removal rebuilds the totals from the cart
                // and clears the select-all mark, since no longer everything is chosen.
                if ((mShopCar.getBuys() != null && !mShopCar.getBuys().isEmpty()) && mShopCar.getBuys().contains(info)) {
                    mShopCar.getBuys().remove(info);
                    cbSelected.setChecked(false);
                    calcTotalSpend();
                    cbSelectAll.setChecked(false);
                } else {
                    // Adding updates the totals step by step: with a count of 1, rmb grows by one
                    // getTotalPrice and integral by one getIntegral.
                    mShopCar.add(info);
                    cbSelected.setChecked(true);
                    rmb = rmb.add(totalPrice);
                    integral += info.getIntegral(mUserInfo) * info.convertCount;
                }
            } else if (v == btnDelete) {
                deleteGoods(info);
            } else if (v == containerInfo) {

            }
            // The footer is redrawn only in cart mode, since tvTotalInfo exists only there.
            if (goodsType == 0) {
                setSpendShow();
            }
        }
    }

    /**
     * The prompt wording depends on the mode and is formatted with the item's name. Only the
     * confirm button has a listener, and it leads to confirmDeleteGoods.
     */
    private void deleteGoods(final GoodsInfo info) {
        final BaseActivity activity = getBaseActivity();
        if (activity != null) {
            int resId;
            if (goodsType == 0) {
                resId = R.string.cancel_follow_goods_;
            } else {
                resId = R.string.delete_goods;
            }
            activity.getPDM().showAlertDialog(getString(resId, info.name), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    confirmDeleteGoods(info);
                }
            }, null);
        }
    }

    /**
     * Shows progress, then sends the item's id, type 1 or 2 and orderId to delGood. Errors go to
     * ErrorToastListener and leave the list and the cart unchanged.
     */
    private void confirmDeleteGoods(final GoodsInfo info) {
        final BaseActivity activity = getBaseActivity();
        if (activity != null) {
            int type;
            if (goodsType == 0) {
                type = 1;
            } else {
                type = 2;
            }
            activity.getPDM().showProgress();
            RequestHelpers.delGood(info.id, type, info.orderId, getRequestQueue(), new CommonListener(activity) {
                @Override
                public void onSuccess(ResultInfo resultInfo) {
                    // On success the row leaves the adapter data. In cart mode it also leaves the
                    // cart and the totals are rebuilt and redrawn before the list is refreshed.
                    removeItem(info);
                    if (goodsType == 0) {
                        mShopCar.getBuys().remove(info);
                        calcTotalSpend();
                        setSpendShow();
                    }
                    notifyDataChange();
                }
            }, new ErrorToastListener(activity));
        }
    }
}
