/*
 * Shows the user's training report: six ability percentages as progress bars, the week's training
 * days as checked boxes, total training time with smaller unit text, and a column chart of each
 * ability's change. onCreate binds the views, then loadData draws any cached report at once. When
 * a network is available, it also requests a fresh report, saves it, and draws it over the cached
 * one. Every draw goes through setData, so each part must reset what a previous report left
 * behind. A button opens the weekly report.
 */
package cn.com.evlezo.brains.personal.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.BrainsReportInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.other.widget.ProgressView;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.StringUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.apache.log4j.Logger;

/**
 * 脑力报告
 *
 */
public class BrainsReportActivity extends BackableBaseActivity implements View.OnClickListener {
    //打卡信息
    private ImageView iconTrainsDays;
    private TextView labelTrainsDays;
    private CheckedTextView ctvMonday;
    private CheckedTextView ctvTuesday;
    private CheckedTextView ctvWednesday;
    private CheckedTextView ctvThursday;
    private CheckedTextView ctvFriday;
    private CheckedTextView ctvSaturday;
    private CheckedTextView ctvSunday;
    //训练总时长
    private ImageView iconTotalTime;
    private TextView labelTotalTime;
    private TextView tvTotalTime;
    //进度
    private ProgressView pvBrains;
    private ProgressView pvMemory;
    private ProgressView pvSpeed;
    private ProgressView pvAttention;
    private ProgressView pvFlexibility;
    private ProgressView pvThink;
    //图
    private ColumnChartView mChart;
    //查看周报告
    private ImageButton btnWeekReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brains_report);
        setTitle(R.string.brains_report);
        setFooterbarVisible(false);
        findViews();
        loadData();
    }

    private void findViews() {
        iconTrainsDays = (ImageView) findViewById(R.id.icon_trains_days);
        labelTrainsDays = (TextView) findViewById(R.id.label_trains_days);
        ctvMonday = (CheckedTextView) findViewById(R.id.ctv_monday);
        ctvTuesday = (CheckedTextView) findViewById(R.id.ctv_tuesday);
        ctvWednesday = (CheckedTextView) findViewById(R.id.ctv_wednesday);
        ctvThursday = (CheckedTextView) findViewById(R.id.ctv_thursday);
        ctvFriday = (CheckedTextView) findViewById(R.id.ctv_friday);
        ctvSaturday = (CheckedTextView) findViewById(R.id.ctv_saturday);
        ctvSunday = (CheckedTextView) findViewById(R.id.ctv_sunday);
        iconTotalTime = (ImageView) findViewById(R.id.icon_total_time);
        labelTotalTime = (TextView) findViewById(R.id.label_total_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        pvBrains = (ProgressView) findViewById(R.id.pv_brains);
        pvMemory = (ProgressView) findViewById(R.id.pv_memory);
        pvSpeed = (ProgressView) findViewById(R.id.pv_speed);
        pvAttention = (ProgressView) findViewById(R.id.pv_attention);
        pvFlexibility = (ProgressView) findViewById(R.id.pv_flexibility);
        pvThink = (ProgressView) findViewById(R.id.pv_think);
        mChart = (ColumnChartView) findViewById(R.id.chart);
        btnWeekReport = (ImageButton) findViewById(R.id.btn_week_report);
        btnWeekReport.setOnClickListener(this);
        // Zoom and container scrolling are off so the chart never takes horizontal swipes;
        // setChartsData later turns interaction off entirely.
        mChart.setInteractive(true);
        mChart.setZoomEnabled(false);
        mChart.setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL);
    }

    private void loadData() {
        BrainsReportInfo _offlineData = PersistentUtils.getInstance()
                .getBrainsReport();
        // The cached report is drawn first so the screen has content while the request runs, or
        // when the device is offline.
        if (_offlineData != null) {
            setData(_offlineData);
        }
        // Without a network, only the cached report (if any) is shown and no progress indicator
        // appears.
        if (PhoneUtil.hasNetwork()) {
            getPDM().showProgress();
            RequestHelpers.getNaoliReport(getRequestQueue(), new CommonListener(this) {
                @Override
                public void onSuccess(ResultInfo resultInfo) {
                    // The response data is parsed into BrainsReportInfo and saved before it is
                    // drawn, so the next visit starts from this report.
                    BrainsReportInfo _info = CommonUtil.getGson().fromJson(resultInfo.getDataData(),
                            BrainsReportInfo.class);
                    PersistentUtils.getInstance().saveBrainsReport(_info);
                    setData(_info);
                }
            }, new ErrorToastListener(this));
        }
    }

    /**布置脑力报告数据
     *
     * @param info
     */
    private void setData(BrainsReportInfo info) {
        //能力进度
        setProgress(info.brainsPer, pvBrains);
        setProgress(info.memoryPer, pvMemory);
        setProgress(info.speedPer, pvSpeed);
        setProgress(info.attentionPer, pvAttention);
        setProgress(info.flexibilityPer, pvFlexibility);
        setProgress(info.thinkPer, pvThink);
        //打卡天数
        setTrainsDay(info);
        //训练总时长
        setTrainsTimes(info);
        //能力图
        setChartsData(info);
    }

    /**
     * Parses a string like "85%" with the default locale's percent format, which yields 0.85, and
     * shows it as 85. A null or unparsable string shows 0%, and the parse error is logged.
     */
    private void setProgress(String percent, ProgressView pb) {
        NumberFormat _nf = NumberFormat.getPercentInstance();
        float _fv = 0;
        if (percent != null) {
            try {
                _fv = _nf.parse(percent).floatValue();
            } catch (ParseException e) {
                Logger.getLogger("BrainsReportActivity").error("解析百分比错误", e);
            }
        }
        // The cast truncates: "85.6%" gives 85.6, which is shown as 85.
        pb.setProgressValue((int) (_fv * 100));
    }

    /**
     * days is a comma list of indexes where 0 is Sunday and 6 is Saturday. Entries that are out of
     * range, padded with spaces or not numbers are skipped. Boxes are cleared first, so a report
     * shown over the cached one keeps none of its days.
     */
    private void setTrainsDay(BrainsReportInfo info) {
        CheckedTextView[] _ctvDays = new CheckedTextView[]{ctvSunday, ctvMonday,
                ctvTuesday, ctvWednesday, ctvThursday, ctvFriday, ctvSaturday};
        for (CheckedTextView _ctv : _ctvDays) {
            _ctv.setChecked(false);
        }
        if (!StringUtil.isEmptyString(info.days)) {
            String[] _daysStrArray = info.days.split(",");
            for (String _dayStr : _daysStrArray) {
                try {
                    int _day = Integer.valueOf(_dayStr);
                    _ctvDays[_day].setChecked(true);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * spendTime is divided by 60 twice, so it is treated as seconds: 5430 gives 90 minutes, which
     * becomes 1 hour and 30 minutes.
     */
    private void setTrainsTimes(BrainsReportInfo info) {
        int _minute = info.spendTime / 60;
        int _hours = _minute / 60;
        _minute = _minute % 60;
        String _text = getString(R.string.spend_day_minute_, _hours, _minute);
        String _hoursStr = String.valueOf(_hours);
        String _minStr = String.valueOf(_minute);
        int _hoursLength = _hoursStr.length();
        int _minLength = _minStr.length();
        // Hours are found with indexOf and minutes with lastIndexOf, so when both are the same
        // number, as in 1 hour 1 minute, the first match is taken as hours and the last as
        // minutes.
        int _minStart = _text.lastIndexOf(_minStr);
        int _hourStart = _text.indexOf(_hoursStr);
        SpannableStringBuilder _ssb = new SpannableStringBuilder(_text);
        float _rs = 0.8f;
        // Text between the hour number and the minute number is shrunk to 80%, leaving both
        // numbers at full size.
        _ssb.setSpan(new RelativeSizeSpan(_rs), _hourStart + _hoursLength,
                _minStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Text after the minute number, if the formatted string has any, is shrunk the same way.
        if ((_minStart + _minLength) < _text.length()) {
            _ssb.setSpan(new RelativeSizeSpan(_rs), _minStart + _minLength,
                    _text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvTotalTime.setText(_ssb);
    }

    /**
     * Builds one single-value column per ability, in a fixed order shared by the colours, values
     * and labels arrays. Each column carries its change percentage above it and the ability name
     * below it.
     */
    private void setChartsData(BrainsReportInfo info) {
        int[] colors = new int[]{R.color.pb_brains, R.color.pb_memory,
                R.color.pb_speed, R.color.pb_attention, R.color.pb_flexibility,
                R.color.pb_think};
        final int _countY = colors.length;
        List<Column> _columns = new ArrayList<Column>(_countY);
        NumberFormat _nf = NumberFormat.getPercentInstance();
        float[] _values = new float[]{
                parseEvoPercent(_nf, info.brainsEvoPer),
                parseEvoPercent(_nf, info.memoryEvoPer),
                parseEvoPercent(_nf, info.speedEvoPer),
                parseEvoPercent(_nf, info.attentionEvoPer),
                parseEvoPercent(_nf, info.flexibilityEvoPer),
                parseEvoPercent(_nf, info.thinkEvoPer)
        };
        int[] _bLabel = new int[]{R.string.brains_ability, R.string.memory_ability,
                R.string.speed_ability, R.string.attention_ability,
                R.string.flexibility_ability, R.string.think_ability};
        List<AxisValue> names = new ArrayList<AxisValue>(_countY);
        List<AxisValue> _pn = new ArrayList<AxisValue>(_countY);
        Resources _res = getResources();
        // The maximum starts at 10 rather than at the first value, so the axis reaches at least
        // 100 even when every change is small or negative; the minimum starts at the first value.
        float _maxValue = 10, _minValue = _values[0];
        for (int i = 0; i < _countY; i++) {
            if (!(_maxValue > _values[i])) {
                _maxValue = _values[i];
            }
            if (!(_minValue < _values[i])) {
                _minValue = _values[i];
            }
            List<SubcolumnValue> _svs = new ArrayList<SubcolumnValue>(1);
            SubcolumnValue _sv = new SubcolumnValue(_values[i], _res.getColor(colors[i]));
            _svs.add(_sv);
            Column _c = new Column();
            _c.setValues(_svs);
            _columns.add(_c);
            AxisValue _avTemp = new AxisValue(i);
            _avTemp.setLabel(_res.getString(_bLabel[i]));
            names.add(_avTemp);
            AxisValue _avTemp1 = new AxisValue(i);
            // Top labels truncate the same way as setProgress: 12.7 is shown as "12%".
            _avTemp1.setLabel((int) _values[i] + "%");
            _pn.add(_avTemp1);
        }
        // The minimum is cut to a multiple of 100 toward zero and never goes below 0: 35 becomes
        // 0, 150 becomes 100, and -130 becomes -100 and then 0.
        _minValue = _minValue - _minValue % 100;
        if (_minValue < 0) {
            _minValue = 0;
        }
        // The maximum always rises to the next multiple of 100, even when it already is one: 45
        // becomes 100, and 100 becomes 200.
        _maxValue = _maxValue + (100 - _maxValue % 100);
        ColumnChartData _cd = new ColumnChartData(_columns);
        _cd.setFillRatio(0.3f);
        Axis _bt = new Axis(_pn);
        _cd.setAxisXTop(_bt);
        Axis _ba = new Axis(names);
        _cd.setAxisXBottom(_ba);
        // Five equal steps span the range, so 0 to 100 gives a tick every 20.
        Axis _bl = Axis.generateAxisFromRange(_minValue, _maxValue, (_maxValue - _minValue) / 5);
        _bl.setMaxLabelChars(5);
        _bl.setHasLines(true);
        _cd.setAxisYLeft(_bl);
        mChart.setInteractive(false);
        mChart.setColumnChartData(_cd);
        // The viewport is copied from the chart's full extent, and its bottom and top are replaced
        // by the rounded range. It is then used as both the maximum and the current viewport, so
        // the Y axis shows exactly that range.
        Viewport v = new Viewport(mChart.getMaximumViewport());
        v.bottom = _minValue;
        v.top = _maxValue;
        mChart.setMaximumViewport(v);
        mChart.setCurrentViewport(v);
    }

    /**
     * Unlike setProgress, this keeps the fraction times 100 as a float and ignores parse errors
     * silently: "-12%" gives -12, and null or bad text gives 0.
     */
    private float parseEvoPercent(NumberFormat nf, String value) {
        float _fv = 0;
        if (value != null) {
            try {
                _fv = nf.parse(value).floatValue() * 100;
            } catch (ParseException ignore) {
            }
        }
        return _fv;
    }

    @Override
    public void onClick(View v) {
        // Only the weekly-report button registers this listener, so no other view reaches this
        // method.
        if (v == btnWeekReport) {
            startActivity(WeekReportActivity.class);
        }
    }
}
