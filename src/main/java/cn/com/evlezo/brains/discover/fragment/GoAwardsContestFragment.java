/*
 * Shows one image button that opens AwardsFightActivity; unlike DiscoverFragment, findViews runs
 * on every initOnCreateView call, so the button and its listener are looked up and set again each
 * time.
 */
package cn.com.evlezo.brains.discover.fragment;

import android.view.View;
import android.widget.ImageButton;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.AwardsFightActivity;
import cn.obvoto.frame.fragment.BaseFragment;

public class GoAwardsContestFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton btnContest;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_go_awards_contest;
    }

    @Override
    protected void initOnCreateView(boolean isFirst) {
        super.initOnCreateView(isFirst);
        findViews();
    }

    private void findViews() {
        btnContest = (ImageButton) findViewById(R.id.btn_contest);
        btnContest.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v == btnContest){//点击大奖赛的事件
            startActivity(AwardsFightActivity.class);
        }
    }
}
