/*
 * Switches between fragments held in one FragmentManager by hiding the current one and showing the
 * new one rather than replacing it. It tracks the current fragment so a repeated call with the
 * same instance does nothing.
 */
package cn.com.evlezo.brains.other.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.obvoto.frame.fragment.BaseFragment;

/**
 * 切换fragment，通过hide和show来进行显示和切换
 */
public class FragmentReplaceUtils {
    private BaseFragment mCurrentFragment;

    public void setCurrentFragment(@NonNull FragmentManager fragmentManager, @NonNull BaseFragment newFragment) {
        // Identity comparison: only a different fragment instance triggers a transaction.
        if (mCurrentFragment != newFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mCurrentFragment != null){
                // dispatchHide runs on the outgoing fragment before the commit; dispatchShow on
                // the incoming one runs after the commit and after mCurrentFragment is updated.
                mCurrentFragment.dispatchHide();
                transaction.hide(mCurrentFragment);
            }
            transaction.show(newFragment).commit();
            mCurrentFragment = newFragment;
            mCurrentFragment.dispatchShow();
        }
    }

}
