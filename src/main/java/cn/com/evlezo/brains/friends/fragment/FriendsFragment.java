/*
 * Hosts the friends screen: a title bar, two radio buttons and a container with two
 * FriendsListFragment children, of types 0 and 1, with only one shown at a time. On a recreated
 * view, findViews binds widgets and listeners and initFragment adds both children hidden. onShow
 * then has setCurrentItem reveal the last selected child, or the type 0 one on first show. Radio
 * clicks switch children and toggle the search button and footer. The random-fight button runs
 * RandomFightTask, which checks every stored game in the background before opening the pre-fight
 * screen.
 */
package cn.com.evlezo.brains.friends.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.activity.SearchUserActivity;
import cn.com.evlezo.brains.game.activity.BeforeFightActivity;
import cn.com.evlezo.brains.game.pojo.FightParams;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.ShareUtils;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.fragment.BaseFragment;
import cn.obvoto.frame.utils.PhoneUtil;

import com.android.volley.misc.AsyncTask;

import java.util.List;

/**
 * 好友Fragment
 */
public class FriendsFragment extends BaseFragment implements View.OnClickListener {
    private Button btnTitleLeft;
    private TextView tvTitle;
    private Button btnTitleRight;
    private RadioButton btnOnlineFriends;
    private RadioButton btnMyFriends;
    private ImageButton btnSearch;
    private ImageButton btnRandomFight;
    private RelativeLayout containerTag;
    private FriendsListFragment mOnlineFriendsFragment;
    private FriendsListFragment mMyFriendsFragment;
    private FriendsListFragment mCurrentFragment;
    private TextView tvFooter;
    /**
     * Request code sent with the search screen launch so its result can be told apart from other
     * activity results.
     */
    private final int REQUEST_SEARCH_USER = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_friends;
    }


    @Override
    protected void initOnCreateView(boolean recreate) {
        super.initOnCreateView(recreate);
        // Views and child fragments are set up only when the base class reports a fresh view;
        // otherwise the existing fields are kept.
        if (recreate) {
            findViews();
            initFragment();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // mCurrentFragment stays null until the first setCurrentItem, so the first show defaults
        // to the type 0 list. Later shows pass the same child again, which dispatches hide then
        // show to it.
        if (mCurrentFragment == null) {
            setCurrentItem(mOnlineFriendsFragment);
        } else {
            setCurrentItem(mCurrentFragment);
        }
    }

    private void initFragment() {
        // Both children go into the same container and are hidden at once, so nothing is visible
        // until setCurrentItem shows one. The null checks stop a child being added twice when the
        // view is rebuilt while these fields still hold it.
        if (mOnlineFriendsFragment == null) {
            mOnlineFriendsFragment = FriendsListFragment.newInstance(0);
            getChildFragmentManager().beginTransaction().add(R.id.container_fragment, mOnlineFriendsFragment)
                    .hide(mOnlineFriendsFragment).commit();
        }

        if (mMyFriendsFragment == null) {
            mMyFriendsFragment = FriendsListFragment.newInstance(1);
            getChildFragmentManager().beginTransaction().add(R.id.container_fragment, mMyFriendsFragment)
                    .hide(mMyFriendsFragment).commit();
        }
    }

    private void findViews() {
        btnTitleLeft = (Button) findViewById(R.id.btn_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnTitleRight = (Button) findViewById(R.id.btn_title_right);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        btnRandomFight = (ImageButton) findViewById(R.id.btn_random_fight);
        containerTag = (RelativeLayout) findViewById(R.id.container_tag);
        btnOnlineFriends = (RadioButton) findViewById(R.id.btn_online_friends);
        btnMyFriends = (RadioButton) findViewById(R.id.btn_my_friends);
        tvFooter = (TextView) findViewById(R.id.tv_footer);

        tvTitle.setText(R.string.brains_friends);
        btnTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haoyou_icon01, 0, 0, 0);

        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setOnClickListener(this);
        btnOnlineFriends.setOnClickListener(this);
        btnMyFriends.setOnClickListener(this);
        btnRandomFight.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    private void setButtonShow(boolean isOnlineFriends) {
        // true hides the search button and footer (GONE) and false shows them; the random-fight
        // button is GONE in both cases.
        int buttonVisibility = isOnlineFriends ? View.GONE : View.VISIBLE;
        btnRandomFight.setVisibility(View.GONE);
        btnSearch.setVisibility(buttonVisibility);
        tvFooter.setVisibility(buttonVisibility);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOnlineFriends) {
            setCurrentItem(mOnlineFriendsFragment);
            setButtonShow(true);
        } else if (v == btnMyFriends) {
            setCurrentItem(mMyFriendsFragment);
            setButtonShow(false);
        } else if (v == btnTitleRight) {
            //分享
            new ShareUtils(getActivity()).defaultShare();
        } else if (v == btnRandomFight) {
            //随机PK
            new RandomFightTask().execute();
        } else if (v == btnSearch) {
            //搜索
            startActivityForResult(SearchUserActivity.class, REQUEST_SEARCH_USER);
        }
    }

    public void setCurrentItem(FriendsListFragment currentFragment) {
        boolean isOnlineFriendsCheck;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The outgoing child gets dispatchHide and is hidden in the same transaction that shows
        // the new one, so the swap commits as one step. On the first call there is nothing to
        // hide.
        if (mCurrentFragment != null) {
            mCurrentFragment.dispatchHide();
            transaction.hide(mCurrentFragment);
        }
        transaction.show(currentFragment).commit();
        mCurrentFragment = currentFragment;
        mCurrentFragment.dispatchShow();

        // The two radio buttons are set from each other, so exactly one ends up checked: the
        // online one when the type 0 child is current, the other one otherwise.
        isOnlineFriendsCheck = currentFragment == mOnlineFriendsFragment;
        btnOnlineFriends.setChecked(isOnlineFriendsCheck);
        btnMyFriends.setChecked(!btnOnlineFriends.isChecked());
    }

    private class RandomFightTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<GameInfo> gameInfos = PersistentUtils.getInstance().getGameInfos();
            for (GameInfo gameInfo : gameInfos) {
                if (!BrainsUtils.isGameDown(gameInfo.gameId, gameInfo.url)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            BaseActivity baseActivity = getBaseActivity();
            // The fragment may have lost its activity while the task ran, so the result is dropped
            // when getBaseActivity returns null.
            if (baseActivity != null) {
                if (!result) {
                    // When a game fails the check, the message shown depends on whether the phone
                    // is on Wi-Fi.
                    if (PhoneUtil.isWifi()) {
                        baseActivity.getPDM().showDialog(R.string.game_not_download_done);
                    } else {
                        baseActivity.getPDM().showDialog(R.string.only_wifi_download);
                    }
                } else {
                    // On success the pending dialog is dismissed, and a FightParams with isRandom
                    // set and no rival is handed to BeforeFightActivity.
                    baseActivity.getPDM().dismiss();
                    FightParams params = new FightParams();
                    params.isRandom = true;
                    BeforeFightActivity.start(baseActivity, params);
                }
            }
        }
    }
}
