/*
 * Shows one video record passed in the intent and lets the user act on it. start puts a VedioInfo
 * into the intent and launches for a result; onCreate reads it back, finishing with a toast if it
 * is absent, otherwise binding views and calling initShow. initShow picks one of two layouts from
 * vedioLocationStatus: a positive status hides the author block and may allow the memo to be
 * edited and uploaded, while zero or below shows the author, counts and the friend, praise and
 * collect actions. Each button click goes through onClick to a method that shows progress, sends
 * one request and toasts the server's info on success.
 */
package cn.com.evlezo.brains.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.other.widget.PortraitView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class VedioDetailActivity extends BackableBaseActivity implements View.OnClickListener {

    /**
     * Key for the parcelable VedioInfo extra; start writes it and onCreate reads it back with
     * getParcelableExtra.
     */
    public static final String EXTRA_VEDIO = "extraVedio";

    private PortraitView pvPortrait;

    private RelativeLayout containerImg;

    private LinearLayout containerUserInfo;

    private SimpleDraweeView ivImg;

    private TextView tvNick;

    private Button btnMakeFriend;

    private Button btnPraise;

    private Button btnCollect;

    private EditText etTrainsExperience;

    private Button btnUpload;

    /**
     * Set once in onCreate and never null afterwards, since a null extra finishes the activity
     * before any view is bound; the upload success path changes its status in place.
     */
    private VedioInfo mVedioInfo;

    /**
     * requestCode goes to startActivityForResult unchanged, so the calling screen can match the
     * result to this launch.
     */
    public static final void start(@NonNull Activity activity, @NonNull VedioInfo vedioInfo, int requestCode) {
        Intent _intent = new Intent(activity, VedioDetailActivity.class);
        _intent.putExtra(EXTRA_VEDIO, vedioInfo);
        activity.startActivityForResult(_intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_detail);
        mVedioInfo = getIntent().getParcelableExtra(EXTRA_VEDIO);
        // On a missing extra onCreate returns without calling findViews, so none of the view
        // fields are set and no click handler can run.
        if (mVedioInfo == null) {
            CommonUtil.showToast("没有视频信息");
            finish();
        }else{
            setTitle(mVedioInfo.gameName);
            findViews();
            initShow();
        }
    }

    private void findViews() {
        containerImg = (RelativeLayout) findViewById(R.id.container_img);
        ivImg = (SimpleDraweeView) findViewById(R.id.iv_img);
        containerUserInfo = (LinearLayout) findViewById(R.id.container_user_info);
        pvPortrait = (PortraitView) findViewById(R.id.pv_portrait);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        btnMakeFriend = (Button) findViewById(R.id.btn_make_friend);
        btnPraise = (Button) findViewById(R.id.btn_praise);
        btnCollect = (Button) findViewById(R.id.btn_collect);
        etTrainsExperience = (EditText) findViewById(R.id.et_trains_experience);
        btnUpload = (Button) findViewById(R.id.btn_upload);

        btnMakeFriend.setOnClickListener(this);
        btnPraise.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
    }

    /**
     * Example: status 1 hides the author block and upload button and locks the memo; status 2
     * hides the author block but shows upload with the memo editable; status 0 shows the author,
     * nickname and counts, with upload hidden and the memo locked.
     */
    private void initShow() {
        if(mVedioInfo.vedioLocationStatus > 0){
            containerUserInfo.setVisibility(View.GONE);
            if(mVedioInfo.vedioLocationStatus == 1){//当状态是上传成功时
                btnUpload.setVisibility(View.GONE);
                etTrainsExperience.setEnabled(false);
            }else{
                btnUpload.setVisibility(View.VISIBLE);
            }
        }else{
            containerUserInfo.setVisibility(View.VISIBLE);
            btnUpload.setVisibility(View.GONE);
            etTrainsExperience.setEnabled(false);
            pvPortrait.setPortrait(mVedioInfo.userPortrait, mVedioInfo.authorGender);
            tvNick.setText(mVedioInfo.author);
            // Both buttons show their count through the same format string.
            btnCollect.setText(getString(R.string.how_much_ge, mVedioInfo.favoriteNum));
            btnPraise.setText(getString(R.string.how_much_ge, mVedioInfo.praiseNum));
        }
        // Image and memo are set whatever the status.
        RKUtil.displayImage(ivImg, mVedioInfo.gameIcon);
        etTrainsExperience.setText(mVedioInfo.memo);
    }

    /**
     * A null author becomes a single space so the format string always gets an argument; only the
     * dialog's confirm button goes on to confirmAddFriend, and the null second listener means
     * cancelling does nothing further.
     */
    public void addFriend() {
        String nick = mVedioInfo.author;
        if(nick == null){
            nick = " ";
        }
        getPDM().showAlertDialog(

                getString(R.string.confirm_add_friend_, nick),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        confirmAddFriend();
                    }
                }, null);
    }

    private void confirmAddFriend() {
        // Progress is shown before the request; the activity is handed to both listeners, and the
        // success handler here only toasts the server's message.
        getPDM().showProgress();
        RequestHelpers.addFriend(mVedioInfo.userId, getRequestQueue(),
                new CommonListener(this) {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        CommonUtil.showToast(resultInfo.info);
                    }
                }
                , new ErrorToastListener(this)
        );
    }

    /**
     * Same request pattern as confirmAddFriend, keyed by vedioId instead of userId.
     */
    private void praise(){
        getPDM().showProgress();
        RequestHelpers.praiseVedio(mVedioInfo.vedioId, getRequestQueue(),
                new CommonListener(this) {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        CommonUtil.showToast(resultInfo.info);
                    }
                }
                , new ErrorToastListener(this)
        );
    }

    /**
     * Same pattern again, sending the favourite request for vedioId.
     */
    private void collect(){
        getPDM().showProgress();
        RequestHelpers.videoFavorite(mVedioInfo.vedioId, getRequestQueue(),
                new CommonListener(this) {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        CommonUtil.showToast(resultInfo.info);
                    }
                }
                , new ErrorToastListener(this)
        );
    }

    private void uploadVedio(){
        getPDM().showProgress();
        // The memo is read from the field at click time, so any text the user typed is what gets
        // sent, together with gameRecord and gameId.
        RequestHelpers.uploadVideo(mVedioInfo.gameRecord,etTrainsExperience.getText().toString(),mVedioInfo.gameId, getRequestQueue(),
                new CommonListener(this) {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        CommonUtil.showToast(resultInfo.info);
                        // Marks the record as uploaded (1) both in memory and in local storage,
                        // keyed by dbId, so the local list sees the new status. As initShow does
                        // for status 1, upload goes and the memo is read-only.
                        mVedioInfo.vedioLocationStatus = 1;
                        PersistentUtils.getInstance().setGameVedioStatus(mVedioInfo.dbId, 1);
                        btnUpload.setVisibility(View.GONE);
                        etTrainsExperience.setEnabled(false);
                    }
                }
                , new ErrorToastListener(this)
        );
    }

    /**
     * Views are matched by identity against the four buttons; a click from any other view does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if(v == btnMakeFriend){
            addFriend();
        }else if(v == btnPraise){
            praise();
        }else if(v == btnCollect){
            collect();
        }else if(v == btnUpload){
            uploadVedio();
        }
    }
}
