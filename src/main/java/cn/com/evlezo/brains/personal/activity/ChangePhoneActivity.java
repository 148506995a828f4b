package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.activity.BackableBaseActivity;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 修改手机号
 *
 */
public class ChangePhoneActivity extends BackableBaseActivity implements
        View.OnClickListener {
    //个人信息
    private RelativeLayout containerPortrait;
    private SimpleDraweeView ivPortrait;
    private ImageView ivGender;
    private TextView tvNick;
    //原手机号
    private EditText etPhoneNumber;
    private EditText etAuthCodeOld;
    private Button btnObtainOld;
    //新手机号
    private EditText etNewPhone;
    private EditText etAuthCodeNew;
    private Button btnObtainNew;
    //确认
    private ImageButton btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        setTitle(R.string.change_phone);
        findViews();
        // Must follow findViews, because it fills views found there.
        setData();
    }

    private void findViews() {
        containerPortrait = (RelativeLayout) findViewById(R.id.container_portrait);
        ivPortrait = (SimpleDraweeView) findViewById(R.id.iv_portrait);
        ivGender = (ImageView) findViewById(R.id.iv_gender);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etAuthCodeOld = (EditText) findViewById(R.id.et_auth_code_old);
        btnObtainOld = (Button) findViewById(R.id.btn_obtain_old);
        etNewPhone = (EditText) findViewById(R.id.et_new_phone);
        etAuthCodeNew = (EditText) findViewById(R.id.et_auth_code_new);
        btnObtainNew = (Button) findViewById(R.id.btn_obtain_new);
        btnConfirm = (ImageButton) findViewById(R.id.btn_confirm);
        // All three buttons share one listener, and onClick tells them apart by identity.
        btnObtainOld.setOnClickListener(this);
        btnObtainNew.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void setData() {
        // Hands the portrait, gender and nickname views to BrainsUtils.setUserInfo.
        BrainsUtils.setUserInfo(ivPortrait, ivGender, tvNick);
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by reference, not by id, so only the instances found in findViews
        // match.
        if (v == btnObtainOld) {
        } else if (v == btnObtainNew) {
        } else if (v == btnConfirm) {
        }
    }
}
