/*
 * Loads and shows the user's weekly brain report. On creation it binds the views and requests the
 * report. The reply data is parsed into a WeekReportInfo and written to the text views. The points
 * button opens the awards fight screen.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.AwardsFightActivity;
import cn.com.evlezo.brains.other.pojo.WeekReportInfo;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

/**
 * 周报告
 */
public class WeekReportActivity extends BackableBaseActivity implements View.OnClickListener {

    private TextView tvTrainStatus;
    private TextView labelBrainsLevel;
    private TextView tvBrainsLevel;
    private TextView tvMsg;

    private TextView tvTrainsDays;
    private TextView tvTrainsCount;
    private TextView tvBrainsPromote;

    private TextView tvIntegral;
    private ImageButton btnIntegralConvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_report);
        setTitle(R.string.brains_week_report);
        findViews();
        loadData();
    }

    private void findViews() {
        tvTrainStatus = (TextView) findViewById(R.id.tv_train_status);
        labelBrainsLevel = (TextView) findViewById(R.id.label_brains_level);
        tvBrainsLevel = (TextView) findViewById(R.id.tv_brains_level);
        tvMsg = (TextView) findViewById(R.id.tv_msg);

        tvTrainsDays = (TextView) findViewById(R.id.tv_trains_days);
        tvTrainsCount = (TextView) findViewById(R.id.tv_trains_count);
        tvBrainsPromote = (TextView) findViewById(R.id.tv_brains_promote);

        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        btnIntegralConvert = (ImageButton) findViewById(R.id.btn_integral_convert);
        // Of all the views found here, only the points-convert button gets a click listener, so
        // onClick receives taps from it alone.
        btnIntegralConvert.setOnClickListener(this);
    }

    private void loadData() {
        getPDM().showProgress();
        // The progress indicator is shown first. The views keep their layout defaults until the
        // request succeeds, and an error only shows a toast.
        RequestHelpers.getNaoliWeekReport(getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                // The reply's data section is parsed with the shared Gson instance and passed
                // straight to setData.
                WeekReportInfo _info = CommonUtil.getGson().fromJson(resultInfo.getDataData(), WeekReportInfo.class);
                setData(_info);
            }
        }, new ErrorToastListener(this));
    }

    private void setData(WeekReportInfo info) {
        // brainsPer, level and remind are shown as sent. The other values are each passed as the
        // single argument of a format string resource.
        tvBrainsLevel.setText(info.brainsPer);
        tvTrainStatus.setText(info.level);
        tvMsg.setText(info.remind);
        tvTrainsDays.setText(getString(R.string.trains_days_, info.trainsDays));
        tvTrainsCount.setText(getString(R.string.trains_count_, info.trainsCount));
        tvBrainsPromote.setText(getString(R.string.brains_promote_, info.brainsEvoPer));
        tvIntegral.setText(getString(R.string.brains_integral_, info.integral));
    }

    @Override
    public void onClick(View v) {
        if (v == btnIntegralConvert) {
            // Converting points opens the awards fight screen; this screen stays on the back stack
            // beneath it.
            startActivity(AwardsFightActivity.class);
        }
    }
}
