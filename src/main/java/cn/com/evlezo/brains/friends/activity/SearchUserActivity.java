/*
 * Lets the user type a keyword and shows matching users in the inherited recycler list. A search
 * can start from the button or from the keyboard action. It stores the non-empty text in keyword
 * and calls the base class's onRefresh, which leads to onLoadData. Until a keyword is set,
 * onLoadData answers with an empty successful result instead of sending a request. Each row holder
 * gets this activity as its friend-click listener, and a successful addFriend hands the chosen
 * user back to the caller.
 */
package cn.com.evlezo.brains.friends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.listener.OnFriendClickListener;
import cn.com.evlezo.brains.friends.viewholder.OnlineFriendViewHolder;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Response;

import java.lang.reflect.Type;

public class SearchUserActivity extends RecyclerViewActivity<UserInfo> implements OnFriendClickListener, View.OnClickListener, TextView.OnEditorActionListener {


    private EditText etKeyword;
    private Button btnSearch;
    /**
     * Starts empty, so any load before the first search returns an empty list. Only search()
     * changes it, and only to non-empty text.
     */
    private String keyword = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_user;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
    }
    private void findViews() {
        etKeyword = (EditText)findViewById(R.id.et_keyword);
        btnSearch = (Button)findViewById(R.id.btn_search);

        etKeyword.setOnEditorActionListener(this);
        btnSearch.setOnClickListener(this);
    }
    @Override
    protected Type getListType() {
        return UserInfo.getListType();
    }
    @Override
    protected void onLoadData(int pos, Response.Listener listener,  Response.ErrorListener errorListener) {
        if(StringUtil.isEmptyString(keyword)){
           ResultInfo info = new ResultInfo();
            info.count = 0;
            info.flag = "success";
            listener.onResponse(info);
        }else {
            RequestHelpers.searchUser(this.keyword, pos, getRequestQueue(), listener, errorListener);
        }
    }
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineFriendViewHolder(getLayoutInflater().inflate(R.layout.item_online_friend, parent, false), this);
    }
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, final UserInfo user, int position) {
        ((OnlineFriendViewHolder)holder).onBindViewHolder(user);
    }
    @Override
    public void addFriend(final UserInfo user) {
        // On success, the server's info text is shown as a toast. The added user goes back to the
        // caller under the "data" extra with RESULT_OK, and this screen closes.
        BrainsUtils.addFriend(user, this, new CommonListener(this) {

            @Override
            public void onSuccess(ResultInfo result) {
                CommonUtil.showToast(result.info);
                Intent intent =  new Intent();
                intent.putExtra("data", user);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void praise(UserInfo user) {

    }

    @Override
    public void fight(UserInfo user) {

    }

    @Override
    public void friend(UserInfo user) {

    }

    @Override
    public void longFriend(UserInfo user) {

    }

    @Override
    public void onClick(View v) {
        if(v == btnSearch){
            search();
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // soft keyboard action buttons deliver no key event
        if(event == null || event.getAction() == KeyEvent.ACTION_UP) {
            search();
        }
        // Returning true consumes every editor action. A hardware Enter's key-down is swallowed as
        // well, and only its up event, or a null event from the soft keyboard, starts a search.
        return true;
    }
    private void search() {
        // Empty input is ignored and the previous keyword and results stay. A non-empty keyword
        // replaces the stored one, reloads the list through onRefresh and shows a progress
        // indicator.
        String keyword = etKeyword.getText().toString();
        if(!StringUtil.isEmptyString(keyword)){
            this.keyword = keyword;
            onRefresh();
            getPDM().showProgress();
        }
    }
}
