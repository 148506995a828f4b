/*
 * Switches one container between two GoodsListFragment lists, mFollowGoodsFragment (type 0) and
 * mBuyGoodsFragment (type 1), chosen by two radio buttons. onCreate empties the cart's buys, wires
 * the buttons, then adds or restores both lists and shows one through setCurrentItem.
 * setCurrentItem is the single place that hides the current list, shows the chosen one, calls
 * their dispatchHide and dispatchShow, and keeps the buttons in step. mCurrentFragment records
 * which list is on top.
 */
package cn.com.evlezo.brains.point.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.point.fragment.GoodsListFragment;
import cn.com.evlezo.brains.point.utils.ShopCar;
import cn.obvoto.frame.activity.BackableBaseActivity;

public class MyGoodsActivity extends BackableBaseActivity implements View.OnClickListener {

    private RelativeLayout containerTag;
    private RadioButton btnFollow;
    private RadioButton btnMy;
    private TextView tvFooter;
    private GoodsListFragment mBuyGoodsFragment;
    private GoodsListFragment mFollowGoodsFragment;

    /* (non-Javadoc)
       * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
       */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        setFooterbarVisible(false);
        setTitle(R.string.my_goods);
        // Runs on every creation, including recreation after a configuration change, so the cart's
        // buys are emptied each time.
        ShopCar.clearBuys();
        // The buttons are looked up before initFragment, because setCurrentItem sets their checked
        // state.
        findViews();
        initFragment();
    }

    /**
     * 当前正在显示的商品列表
     */
    private GoodsListFragment mCurrentFragment;

    private void initFragment() {
        // Both lists are added hidden; only setCurrentItem shows one. The follow list starts on
        // top. A recreated activity takes back the lists restored under their tags, and goes on
        // with the one it showed.
        mFollowGoodsFragment = (GoodsListFragment) getSupportFragmentManager().findFragmentByTag("0");
        mBuyGoodsFragment = (GoodsListFragment) getSupportFragmentManager().findFragmentByTag("1");
        if (mFollowGoodsFragment == null) {
            mFollowGoodsFragment = GoodsListFragment.newInstance(0);
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container_fragment, mFollowGoodsFragment, "0")
                .hide(mFollowGoodsFragment)
                .commit();
        }
        if (mBuyGoodsFragment == null) {
            mBuyGoodsFragment = GoodsListFragment.newInstance(1);
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container_fragment, mBuyGoodsFragment, "1")
                .hide(mBuyGoodsFragment)
                .commit();
        }
        if (mCurrentFragment == null) {
            setCurrentItem(mBuyGoodsFragment.isAdded() && !mBuyGoodsFragment.isHidden()
                    ? mBuyGoodsFragment : mFollowGoodsFragment);
        }
    }

    private void findViews() {
        btnFollow = (RadioButton) findViewById(R.id.btn_follow);
        btnMy = (RadioButton) findViewById(R.id.btn_my);

        btnFollow.setOnClickListener(this);
        btnMy.setOnClickListener(this);

        btnFollow.setOnClickListener(this);
        btnMy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnFollow) {
            setCurrentItem(mFollowGoodsFragment);
        }
        else if (v == btnMy) {
            setCurrentItem(mBuyGoodsFragment);
        }
    }

    /**
     * 指定当前显示的商品列表
     * 
     * @param fragment
     */
    public void setCurrentItem(GoodsListFragment fragment) {
        // Choosing the list already shown skips the transaction but still resyncs the buttons.
        if (fragment != mCurrentFragment) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();

            if (mCurrentFragment != null) {
                // The outgoing list gets dispatchHide before its hide is queued. Because commit is
                // asynchronous, the incoming list's dispatchShow runs before the transaction is
                // actually applied.
                mCurrentFragment.dispatchHide();
                beginTransaction.hide(mCurrentFragment);
            }

            beginTransaction.show(fragment).commit();
            mCurrentFragment = fragment;
            mCurrentFragment.dispatchShow();
        }
        // btnMy always takes the opposite state, so exactly one button is checked. Passing the buy
        // list checks btnMy.
        btnFollow.setChecked(fragment == mFollowGoodsFragment);
        btnMy.setChecked(!btnFollow.isChecked());

    }

}
