/*
 * Lists FAQ questions page by page and opens the answer to a tapped question in a web view. The
 * RecyclerViewActivity base asks onLoadData for each page and takes the element list type from
 * getListType. Each bound row keeps its QuestionInfo in the holder so the click callback can read
 * the question id.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.listener.OnViewHolderClickListener;
import cn.com.evlezo.brains.other.pojo.QuestionInfo;
import cn.com.evlezo.brains.other.utils.ClickableViewHolder;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.activity.WebViewActivity;
import cn.obvoto.frame.net.NetHelpers;

import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.HashMap;

public class QuestionActivity extends RecyclerViewActivity<QuestionInfo> implements
        OnViewHolderClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.faq);
    }

    @Override
    protected Type getListType() {
        return QuestionInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener
            errorListener) {
        // Passes the page number and the base class's listeners straight to the FAQ request,
        // leaving paging and error handling to the base class.
        RequestHelpers.getFAQ(page, getRequestQueue(), listener, errorListener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activity itself is the click listener handed to each holder.
        return new QuestionViewHolder(
                getLayoutInflater().inflate(R.layout.item_question, parent, false),
                this
        );
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, QuestionInfo element, int
            position) {
        QuestionViewHolder selfViewHolder = (QuestionViewHolder) viewHolder;
        // Stored on the holder because the click callback receives only the ViewHolder, not the
        // element or its position.
        selfViewHolder.info = element;
        selfViewHolder.btnQuestion.setText(element.question);
    }

    @Override
    public void OnViewHolderClick(RecyclerView.ViewHolder viewHolder) {
        QuestionViewHolder selfViewHolder = (QuestionViewHolder) viewHolder;
        // Adds question_id to the user parameters and appends them with "&" to the
        // getviewbyquestionid/game URL, which opens under the FAQ title.
        HashMap<String, String> params = NetHelpers.getUserParams(3);
        params.put("question_id", String.valueOf(selfViewHolder.info.id));
        String url = NetHelpers.getUrl("getviewbyquestionid", "game") + "&" + NetHelpers
                .generatyParams(params, false);
        WebViewActivity.start(this, getString(R.string.faq), url, false);
    }

    private static class QuestionViewHolder extends ClickableViewHolder {

        QuestionInfo info;
        Button btnQuestion;

        public QuestionViewHolder(View itemView, OnViewHolderClickListener listener) {
            super(itemView, listener);
            btnQuestion = (Button) itemView.findViewById(R.id.btn_question);
        }
    }
}
