/*
 * Hosts the four-page home screen after login and records the user's city from a location fix.
 * onCreate builds the pager and starts a location request, and onDestroy releases the location
 * proxy. The location listener saves the city through PersistentUtils. One fragment array in
 * getItem feeds both the pager adapter and onPageSelected, which hides the fragment shown before
 * and shows the newly selected one. onResume closes the activity whenever the login check fails.
 */
package cn.com.evlezo.brains.main.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.fragment.DiscoverFragment;
import cn.com.evlezo.brains.discover.fragment.GoAwardsContestFragment;
import cn.com.evlezo.brains.friends.fragment.FriendsFragment;
import cn.com.evlezo.brains.main.fragment.MainFragment;
import cn.com.evlezo.brains.other.utils.NotificationUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.fragment.BaseFragment;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class BrainsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager vpContent;

    private MainFragment mMainFragment;
    private GoAwardsContestFragment mAwardsContestFragment;
    private FriendsFragment mFriendsFragment;
    private DiscoverFragment mDiscoverFragment;

    /**
     * Fragment last shown by onPageSelected; it stays null until the first selection, so that
     * first call has nothing to hide.
     */
    private BaseFragment currentFragment;

    /**
     * Kept as a field so onDestroy can release the proxy that initLocation obtained.
     */
    private LocationManagerProxy mLocationManagerProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brains);
        setTitlebarVisible(false);
        setFooterbarVisible(false);
        findViews();

        NotificationUtils.clearTrainsNotification();
        initLocation();
    }

    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // The listener is a static nested class, so it holds no reference to this activity; the
        // numeric arguments are passed as they stand.
        mLocationManagerProxy.requestLocationData("lbs", -1, 0, new LocationListener());
    }

    /**
     * Only the AMapLocation callback does any work; the four android.location callbacks are left
     * empty.
     */
    private static class LocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            String _city = aMapLocation.getCity();
            // Empty city names are skipped, so they never replace a city already saved.
            if (!StringUtil.isEmptyString(_city)) {
                PersistentUtils _pu = PersistentUtils.getInstance();
                // Every 市 character is removed before saving, so a name ending in it is stored
                // without that suffix.
                _pu.saveCity(_city.replace("市", ""));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so a session that is no longer logged in also closes
        // the home screen.
        if (!RKUtil.checkUserLogin(this, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The proxy is only set in initLocation, so it stays null if onCreate did not get that
        // far.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.destroy();
        }
    }

    private void findViews() {
        vpContent = (ViewPager) findViewById(R.id.vp_content);
        // 初始化
        mFriendsFragment = new FriendsFragment();
        // The four fragments are created once per activity instance and reused; getItem only
        // indexes into them.
        mAwardsContestFragment = new GoAwardsContestFragment();
        mMainFragment = new MainFragment();
        mDiscoverFragment = new DiscoverFragment();

        BrainsPagerAdapter _adapter = new BrainsPagerAdapter(getSupportFragmentManager());
        vpContent.setAdapter(_adapter);
        // Page changes are routed to onPageSelected below, which switches the shown fragment.
        vpContent.setOnPageChangeListener(this);

        // The start page is (count + 1) / 2 - 1 in integer arithmetic. With 4 pages that is 5 / 2
        // - 1 = 1, so the pager opens on the main page. Recheck this if getCount changes.
        vpContent.setCurrentItem((_adapter.getCount() + 1) / 2 - 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (currentFragment != null) {
            // The outgoing fragment is hidden before currentFragment is replaced, so each switch
            // pairs one hide with one show.
            currentFragment.dispatchHide();
        }
        currentFragment = getItem(position);
        currentFragment.dispatchShow();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager and calls getItem
     * only for positions it has not created yet.
     */
    private class BrainsPagerAdapter extends FragmentPagerAdapter {

        public BrainsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BrainsActivity.this.getItem(position);
        }

        @Override
        public int getCount() {
            // Must match the array length in getItem; a larger count would index past the array
            // and throw.
            return 4;
        }

    }

    /**
     * Builds a new four-element array on each call and indexes it; a position outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private BaseFragment getItem(int position) {
        // Friends, main (the start page), awards contest, discover. The adapter and onPageSelected
        // both go through this method, so they always see the same fragment instances.
        return new BaseFragment[]{mFriendsFragment, mMainFragment, mAwardsContestFragment, mDiscoverFragment}[position];
    }

}
