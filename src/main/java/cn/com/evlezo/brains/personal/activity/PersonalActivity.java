/*
 * Shows the signed-in user's profile screen and sends its buttons to other screens, a share action
 * and a web page. On creation it logs in again with the stored credentials, saves the returned
 * UserInfo through PersistentUtils and redraws. Every redraw reads that cached UserInfo, and the
 * screen closes if none exists. Tapping the portrait opens a camera-or-gallery dialog. Its results
 * come back through onActivityResult, where they are cropped, shown and then uploaded as a
 * multipart POST whose reply updates the cached portrait.
 */
package cn.com.evlezo.brains.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.other.utils.ShareUtils;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.activity.WebViewActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.net.NetHelpers;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhotoUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PersonalActivity extends BackableBaseActivity implements View
        .OnClickListener {

    private SimpleDraweeView ivPortrait;
    private ImageView ivGender;
    private TextView tvNick;
    private Button btnMyAccount;
    private Button btnMyIntegral;
    private Button btnInviteFriend;
    private Button btnBrainsPromote;
    private Button btnFaq;
    private Button btnContactServer;
    /**
     * Created lazily the first time a choice is made in the portrait dialog; onActivityResult
     * relies on it being set by then for the photo request codes.
     */
    private PhotoUtil mPhotoUtil;
    private RelativeLayout containerPortrait;
    /**
     * Request code for the account screen; when that screen returns RESULT_OK, this screen also
     * reports RESULT_OK and closes.
     */
    private final int REQUEST_MY_ACCOUNT = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            // picked from gallery
            if (requestCode == PhotoUtil.REQUEST_PICK_PHOTO) {
                mPhotoUtil.cropPhoto(data.getData());
            // taken with the camera
            } else if (requestCode == PhotoUtil.REQUEST_TAKE_PHOTO) {
                // The camera result is read from PhotoUtil's temp file rather than the returned
                // Intent, and that file is handed to the crop step.
                Uri uri = Uri.fromFile(mPhotoUtil.getTempPath());
                mPhotoUtil.cropPhoto(uri);
            // cropped image ready
            } else if (requestCode == PhotoUtil.REQUEST_CROP_PHOTO) {
                // The crop output is read from the same temp path, shown at once in the portrait
                // view, then converted to a file path for upload.
                Uri uri = Uri.fromFile(mPhotoUtil.getTempPath());
                ivPortrait.setImageURI(uri);
                String path = CommonUtil.uri2Path(uri);
                uploadPortrait(path);
            } else if (requestCode == REQUEST_MY_ACCOUNT) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        setTitle(R.string.personal_center);
        findViews();
        // Views are bound before refreshData so that setData can fill them from either callback.
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the cached UserInfo on each resume, without a network call, so edits saved
        // by screens opened from here show when the user comes back.
        setData();
    }

    private void findViews() {
        containerPortrait = (RelativeLayout) findViewById(R.id
                .container_portrait);
        ivPortrait = (SimpleDraweeView) findViewById(R.id.iv_portrait);
        ivGender = (ImageView) findViewById(R.id.iv_gender);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        btnMyAccount = (Button) findViewById(R.id.btn_my_account);
        btnMyIntegral = (Button) findViewById(R.id.btn_my_integral);
        btnInviteFriend = (Button) findViewById(R.id.btn_invite_friend);
        btnBrainsPromote = (Button) findViewById(R.id.btn_brains_promote);
        btnFaq = (Button) findViewById(R.id.btn_faq);
        btnContactServer = (Button) findViewById(R.id.btn_contact_server);

        btnMyAccount.setOnClickListener(this);
        btnMyIntegral.setOnClickListener(this);
        btnInviteFriend.setOnClickListener(this);
        btnBrainsPromote.setOnClickListener(this);
        btnFaq.setOnClickListener(this);
        btnContactServer.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
        tvNick.setOnClickListener(this);
    }

    private void refreshData() {
        // Logs in again with the stored user name and password to get fresh profile data. Success
        // overwrites the cached UserInfo, while failure still calls setData, so the screen falls
        // back to whatever is cached.
        RequestHelpers.login(
                RKUtil.getUserName(),
                RKUtil.getPwd(),
                getRequestQueue(),
                new CommonListener() {
                    @Override
                    public void onSuccess(ResultInfo resultInfo) {
                        UserInfo userInfo = CommonUtil.getGson()
                                .fromJson(resultInfo.getDataData(), UserInfo
                                        .class);
                        PersistentUtils persistentUtils =
                                PersistentUtils.getInstance();
                        persistentUtils.saveCurrentUserInfo(userInfo);
                        setData();
                    }
                },
                new ErrorToastListener() {
                    @Override
                    public void onErrorMessageShow(String msg) {
                        setData();
                    }
                }
        );
    }

    private void setData() {
        UserInfo userInfo =
                PersistentUtils.getInstance().getCurrentUserInfo();
        // No cached user means nothing to display, so the screen closes instead of showing empty
        // views.
        if (userInfo == null) {
            finish();
        } else {
            BrainsUtils.setUserInfo(ivPortrait, ivGender, tvNick);
            // The label comes from a format string resource filled with the user's integral value.
            btnMyIntegral.setText((getString(R.string.my_integral_,
                    userInfo.integral)));
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in findViews; a click on any
        // other view does nothing.
        if (v == btnMyAccount) {
            startActivityForResult(MyAccountActivity.class,
                    REQUEST_MY_ACCOUNT);
        } else if (v == btnMyIntegral) {
            startActivity(MyIntegralActivity.class);
        } else if (v == btnInviteFriend) {
            inviteFriend();
        } else if (v == btnBrainsPromote) {
            startPromotePrinciple();
        } else if (v == btnFaq) {
            startActivity(QuestionActivity.class);
        } else if (v == btnContactServer) {
            startActivity(ContactServiceActivity.class);
        } else if (v == ivPortrait) {
            onPortraitClick();
        } else if (v == tvNick) {
            startActivity(EditInfoActivity.class);
        }
    }

    private void startPromotePrinciple() {
        // Builds the page URL by appending the encoded user parameters plus type=1 to the
        // getnaoliquestion/game endpoint with "&". It then opens that URL in WebViewActivity,
        // titled with the promote-principle string.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("type", "1");
        WebViewActivity.start(
                this,
                getString(R.string.brains_promote_principle),
                NetHelpers.getUrl("getnaoliquestion", "game") +
                        "&" + NetHelpers.generatyParams(params, false),
                false
        );
    }

    private void inviteFriend() {
        new ShareUtils(this).defaultShare();
    }

    private void onPortraitClick() {
        // The array order fixes the dialog's which index: 0 takes a photo, 1 picks from the
        // gallery, and 2 (cancel) falls through with no action.
        String[] way = {
                getString(R.string.take_picture),
                getString(R.string.select_from_gallery),
                getString(R.string.cancel)};
        DialogInterface.OnClickListener wayListener = new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPhotoUtil == null) {
                    mPhotoUtil = new PhotoUtil(PersonalActivity.this);
                }
                if (which == 0) {
                    // takePhoto declares IllegalAccessException, which is only logged, so the user
                    // sees no message in that case.
                    try {
                        mPhotoUtil.takePhoto();
                    } catch (IllegalAccessException e) {
                        Logger.getLogger(PersonalActivity.class.getSimpleName
                                ()).error(e);
                    }
                } else if (which == 1) {
                    mPhotoUtil.pickPhoto();
                }
            }
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.item_choice_way, R.id.tv, way);
        new AlertDialog.Builder(this).setAdapter(adapter, wayListener).show();
    }

    private void uploadPortrait(String path) {
        // Progress is shown before the request and dismissed in the response listener.
        getPDM().showProgress();
        String url = NetHelpers.getUrl("updateHead", "User");
        String params = NetHelpers.generatyParams(
                NetHelpers.getUserParams(),
                false
        );
        // User parameters travel in the query string, while the image goes in the multipart body
        // under the field name "image".
        url = url + "&" + params;
        SimpleMultiPartRequest request = new SimpleMultiPartRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getPDM().dismiss();
                        Gson gson = CommonUtil.getGson();
                        PersistentUtils persistentUtils =
                                PersistentUtils.getInstance();
                        UserInfo userInfo =
                                persistentUtils.getCurrentUserInfo();
                        ResultInfo resultInfo =
                                gson.fromJson(response, ResultInfo.class);
                        // Only a "success" flag replaces the cached portrait with the string from
                        // the data field and persists it. With any other flag the cache is left as
                        // it was, and the previously stored portrait is displayed again over the
                        // local preview set in onActivityResult.
                        if (StringUtil.isEqualsString("success",
                                resultInfo.flag)) {
                            userInfo.userPortrait = resultInfo.getDataData()
                                    .getAsString();
                            persistentUtils.saveCurrentUserInfo(userInfo);
                        }
                        if (userInfo != null)
                            RKUtil.displayImage(ivPortrait, userInfo
                                    .userPortrait);
                    }
                },
                new ErrorToastListener(this)
        );
        request.addFile("image", path);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }
}
