/*
 * Confirmation screen shown after a payment: its button sets RESULT_OK and closes, which
 * EnsurePayActivity takes as the signal to close as well.
 */
package cn.com.evlezo.brains.point.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.com.evlezo.brains.R;
import cn.obvoto.frame.activity.BackableBaseActivity;

public class PayCompleteActivity extends BackableBaseActivity implements View.OnClickListener {

    private ImageButton btnEnsure;

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_complete);
        findViews();
    }

    private void findViews() {
        btnEnsure = (ImageButton) findViewById(R.id.btn_ensure);
        btnEnsure.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Any click reaching this listener returns OK to the activity that started this screen for
        // a result; only the button is wired to it.
        setResult(RESULT_OK);
        finish();

    }
}
