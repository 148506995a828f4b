/*
 * Collects a new recipient's name, phone, address and remark, saves it to the server, and then
 * leads through address selection and payment. Saving, or tapping the common-address button, opens
 * CommonAddressActivity for a result. When it returns RESULT_OK after placing an order,
 * EnsurePayActivity is opened. When that returns RESULT_OK, this activity passes RESULT_OK to its
 * own caller and finishes.
 */
package cn.com.evlezo.brains.point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.StringUtil;

public class EditRecipientActivity extends BackableBaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which screen returned.
     */
    private final int REQUEST_COMMON_ADDR = 1;
    private final int REQUEST_ENSURE_PAY = 2;

    private EditText etRecipientName;
    private EditText etRecipientPhone;
    private EditText etRecipientAddress;
    private EditText etRecipientRemarks;
    private Button btnCommonAddress;
    private Button btnEnsure;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, leave this screen open and do
        // nothing.
        if (resultCode == RESULT_OK) {
            // Payment has finished, so the whole flow reports success upward and this screen
            // closes.
            if (requestCode == REQUEST_ENSURE_PAY) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_COMMON_ADDR) {
                // An order was placed from the address list, so the next step is the payment
                // screen. This screen stays below it until the payment screen reports OK.
                orderFinish();
            }
        }
    }

    /**
     * 跳转到订单确认页面
     */
    private void orderFinish() {
        startActivityForResult(EnsurePayActivity.class, REQUEST_ENSURE_PAY);
    }

    private void findViews() {
        etRecipientName = (EditText) findViewById(R.id.et_recipient_name);
        etRecipientPhone = (EditText) findViewById(R.id.et_recipient_phone);
        etRecipientAddress = (EditText) findViewById(R.id.et_recipient_address);
        etRecipientRemarks = (EditText) findViewById(R.id.et_recipient_remarks);
        btnCommonAddress = (Button) findViewById(R.id.btn_common_address);
        btnEnsure = (Button) findViewById(R.id.btn_ensure);

        btnCommonAddress.setOnClickListener(this);
        btnEnsure.setOnClickListener(this);
    }

    /**
     * 保存地址
     */
    private void saveAddrs() {
        String _contactName = etRecipientName.getText().toString();
        // Fields are checked in the order name, phone, address. Only the first empty one is
        // reported, and nothing is sent.
        if (StringUtil.isEmptyString(_contactName)) {
            getPDM().showDialog(R.string.please_input_contact_name);
        } else {
            String _phone = etRecipientPhone.getText().toString();
            if (StringUtil.isEmptyString(_phone)) {
                getPDM().showDialog(R.string.please_input_phone);
            } else {
                String _addr = etRecipientAddress.getText().toString();
                if (StringUtil.isEmptyString(_addr)) {
                    getPDM().showDialog(R.string.please_input_address);
                    return;
                }
                String _memo = etRecipientRemarks.getText().toString();
                // Progress is shown only once all three required fields are filled; the remark may
                // be empty.
                getPDM().showProgress();
                RequestHelpers.settingRecipientInfo(_contactName, _phone, _addr, 0, _memo,
                        getRequestQueue(), new CommonListener(this) {
                            @Override
                            public void onSuccess(ResultInfo resultInfo) {
                                // After a successful save, the address list opens, where the user
                                // picks an address and places the order.
                                startActivityForResult(CommonAddressActivity.class, REQUEST_COMMON_ADDR);
                            }
                        }, new ErrorToastListener(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common_address:
                // Goes straight to the saved addresses without saving the form.
                startActivityForResult(CommonAddressActivity.class, REQUEST_COMMON_ADDR);
                break;
            case R.id.btn_ensure:
                saveAddrs();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_recipient);
        findViews();
    }
}
