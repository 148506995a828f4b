package cn.com.evlezo.brains.discover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.fragment.VedioListFragment;
import cn.com.evlezo.brains.other.utils.FragmentReplaceUtils;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.fragment.BaseFragment;

/**
 * 我的视频
 *
 */
public class MyVedioActivity extends BackableBaseActivity implements View.OnClickListener {
    private RadioButton btnMyVedio;
    private RadioButton btnFavorite;
    private VedioListFragment mMyVedioFragment;
    private VedioListFragment mFavoriteFragment;
    private FragmentReplaceUtils mFRU;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vedio);
        setTitle(R.string.my_record_vedio);
        findViews();
        initFragment();
    }

    private void findViews() {
        btnMyVedio = (RadioButton) findViewById(R.id.btn_my_vedio);
        btnFavorite = (RadioButton) findViewById(R.id.btn_favorite);
        btnMyVedio.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
    }

    /**
     * Both lists are added once and hidden, so switching only shows one and hides the other, and
     * neither is recreated. Type 0 is the user's own videos and type 1 is favorites. A recreated
     * activity takes back the two lists restored under their tags instead of adding two more.
     */
    private void initFragment() {
        mMyVedioFragment = (VedioListFragment) getSupportFragmentManager().findFragmentByTag("0");
        mFavoriteFragment = (VedioListFragment) getSupportFragmentManager().findFragmentByTag("1");
        boolean favoriteShown = mFavoriteFragment != null && !mFavoriteFragment.isHidden();
        if (mMyVedioFragment == null) {
            mMyVedioFragment = new VedioListFragment();
            mFavoriteFragment = new VedioListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, mMyVedioFragment, "0")
                    .add(R.id.container_fragment, mFavoriteFragment, "1")
                    .hide(mMyVedioFragment).hide(mFavoriteFragment)
                    .commit();
        }
        mMyVedioFragment.setType(VedioListFragment.TYPE_MY_RECORD);
        mFavoriteFragment.setType(VedioListFragment.TYPE_FAVORITE_VEDIO);
        mFRU = new FragmentReplaceUtils();
        // Starts on the user's own videos, or on the favorites that a recreated activity showed.
        mFRU.setCurrentFragment(getSupportFragmentManager(), mMyVedioFragment);
        if (favoriteShown) {
            onClick(btnFavorite);
        }
    }


    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {
            RadioButton btn = (RadioButton) v;
            BaseFragment fragment = null;
            if (btn == btnMyVedio) {
                fragment = mMyVedioFragment;
                setTitle(R.string.my_record_vedio);
                // The other button is unchecked by hand so that only one stays checked.
                btnFavorite.setChecked(false);
            } else if (btn == btnFavorite) {
                fragment = mFavoriteFragment;
                setTitle(R.string.favorite_vedio);
                btnMyVedio.setChecked(false);
            }
            if (fragment != null) {
                mFRU.setCurrentFragment(getSupportFragmentManager(), fragment);
            }
        }
    }
}
