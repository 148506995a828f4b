/*
 * Keeps at most one SweetAlertDialog on screen for a Context. Every show call first dismisses the
 * current dialog, then builds, titles and shows a new one and holds it in mDialog. The progress,
 * message, error and confirm dialogs differ only by type and buttons. setContext changes the
 * Context used for later dialogs, and dismiss closes and forgets the current one.
 */
package cn.obvoto.frame.utils;

import android.content.Context;

import cn.com.evlezo.brains.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 一个界面的对话框管理：同一时间只显示一个（进度、提示、错误或确认），新的替换旧的。
 */
public class ProgressDialogManager {
    private Context mContext;
    private SweetAlertDialog mDialog;

    private ProgressDialogManager(Context context) {
        mContext = context;
    }

    public static ProgressDialogManager newInstance(Context context) {
        return new ProgressDialogManager(context);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void showProgress() {
        // An empty title replaces the library's placeholder text, so only the spinner shows.
        show(SweetAlertDialog.PROGRESS_TYPE, "");
    }

    public void showDialog(int resId) {
        showDialog(mContext.getString(resId));
    }

    public void showDialog(String msg) {
        show(SweetAlertDialog.NORMAL_TYPE, msg);
    }

    public void showError(int resId) {
        show(SweetAlertDialog.ERROR_TYPE, mContext.getString(resId));
    }

    /**
     * A question with confirm and cancel buttons. Either button closes it first; a null listener
     * only closes it.
     */
    public void showAlertDialog(String msg, final SweetAlertDialog.OnSweetClickListener confirm,
            final SweetAlertDialog.OnSweetClickListener cancel) {
        // show returns the dialog already on screen, so the texts, buttons and listeners are added
        // after it appears.
        show(SweetAlertDialog.WARNING_TYPE, msg)
                .setConfirmText(mContext.getString(R.string.ok))
                .setCancelText(mContext.getString(R.string.cancel))
                .showCancelButton(true)
                .setConfirmClickListener(closeThen(confirm))
                .setCancelClickListener(closeThen(cancel));
    }

    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a later dismiss does
            // nothing.
            mDialog = null;
        }
    }

    private SweetAlertDialog show(int type, String title) {
        dismiss();
        mDialog = new SweetAlertDialog(mContext, type);
        mDialog.setTitleText(title);
        mDialog.show();
        return mDialog;
    }

    private SweetAlertDialog.OnSweetClickListener closeThen(
            final SweetAlertDialog.OnSweetClickListener listener) {
        return new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The field is cleared only if it still refers to this dialog, so a dialog shown
                // since then stays tracked.
                if (mDialog == sweetAlertDialog) {
                    mDialog = null;
                }
                // The dialog closes before the listener runs. A listener that shows a new dialog
                // through this manager keeps it open.
                sweetAlertDialog.dismiss();
                if (listener != null) {
                    listener.onClick(sweetAlertDialog);
                }
            }
        };
    }
}
