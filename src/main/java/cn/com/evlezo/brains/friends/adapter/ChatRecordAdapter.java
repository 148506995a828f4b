/*
 * Turns a list of chat messages into list rows, picking a sent or received layout by whether the
 * sender is the logged-in user and by content type. generateView inflates a row and registers its
 * ViewHolder in holderList. fillData then binds a message, stores it as the holder's tag and
 * points the holder's click handlers at it. setMsgState uses those tags to refresh the status
 * indicators of any created row whose bound message matches. Timestamps are shown only when a
 * message is more than 300 in its time field from the last timestamped message, which
 * lastShowTimeMsg tracks across binds.
 */
package cn.com.evlezo.brains.friends.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.utils.ExpInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.adapter.RKBaseAdapter;
import cn.obvoto.frame.net.tcp.pojo.BaseMessage;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天记录适配器
 */
public class ChatRecordAdapter extends RKBaseAdapter<BaseMessage> {

    /**
     * setMsgState removes a message from this list whenever that message's state is set. Nothing
     * in this adapter adds to it.
     */
    public ArrayList<BaseMessage> sendMessageList;
    /**
     * Last message whose row showed a timestamp. It is shared across bind calls, so whether a row
     * shows its time depends on the order rows are bound, not only on position.
     */
    private BaseMessage lastShowTimeMsg;
    private long loginUid;
    /**
     * Every holder created by generateView is kept here, so setMsgState can find the row currently
     * showing a given message.
     */
    private ArrayList<ViewHolder> holderList;
    /**
     * View type ids run 0 to 7, matching the 8 returned by getViewTypeCount. The list view
     * requires types in the range 0 to count-1.
     */
    private final int SEND_TEXT = 0;
    private final int SEND_IMAGE = 1;
    private final int SEND_VOICE = 2;
    private final int RECEIVE_TEXT = 3;
    private final int RECEIVE_IMAGE = 4;
    private final int RECEIVE_VOICE = 5;
    private final int SEND_EXP = 6;
    private final int RECEIVE_EXP = 7;
    private UserInfo mCurrentUser;

    private ClickCallback mClickCallback;
    public ChatRecordAdapter(Context context, List<BaseMessage> data) {
        super(context, data);
        mContext = context;
        init();
    }

    public ChatRecordAdapter(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private Context mContext;

    private void init() {
        sendMessageList = new ArrayList<BaseMessage>();
        // Both fields read the current user once, at construction. A logged-in user must exist,
        // because .id is read from the result.
        loginUid = PersistentUtils.getInstance().getCurrentUserInfo().id;
        holderList = new ArrayList<ViewHolder>();
        mCurrentUser = PersistentUtils.getInstance().getCurrentUserInfo();
    }


    private BaseMessage currentPlayMsg;

    public void setCurrentPlayMsg(BaseMessage msg) {
        currentPlayMsg = msg;
    }

    public BaseMessage getCurrentPlayMsg() {
        return currentPlayMsg;
    }


    public void setClickCallback(ClickCallback clickCallback) {
        this.mClickCallback = clickCallback;
    }

    private SparseArray<UserInfo> userInfos = new SparseArray<UserInfo>();

    public void removeUserInfo(int uid) {
        userInfos.remove(uid);
    }

    public boolean containUserInfo(int uid) {
        return userInfos.get(uid) != null;
    }

    public void updateUserInfo(UserInfo userInfo) {
    }

    /**
     * Looks up each stored value by its key and passes it to updateUserInfo, in key order.
     */
    public void updateUserInfos(SparseArray<UserInfo> userInfos) {
        for (int i = 0; i < userInfos.size(); i++) {
            int key = userInfos.keyAt(i);
            updateUserInfo(userInfos.get(key));
        }
    }

    /**
     * Messages with the same msgId compare equal; all others are ordered by sendTime, oldest
     * first, and equal times compare equal.
     */
    public Comparator<BaseMessage> comparable = new Comparator<BaseMessage>() {

        @Override
        public int compare(BaseMessage lhs, BaseMessage rhs) {
            if (lhs.msgId.equals(rhs.msgId)) {
                return 0;
            } else {
                // Example: sendTime 5 against 9 gives -1, so the left message sorts first.
                // Differing msgIds with equal times give 0.
                return lhs.sendTime > rhs.sendTime ? 1 : (lhs.sendTime < rhs.sendTime ? -1 : 0);
            }
        }
    };


    /**
     * Sets the state of the row whose msgId is the rkId of a server reply; -1 when no row has it.
     */
    public int setMsgState(String rkId, int msgState) {
        // Linear scan where the first match wins, so if msgIds are duplicated only the earliest
        // row is updated.
        for (BaseMessage msg : mData) {
            if (msg.msgId.equals(rkId)) {
                return setMsgState(msg, msgState);
            }
        }
        return -1;
    }

    public int setMsgState(BaseMessage msg, int msgState) {
        // indexOf depends on BaseMessage equality. The message is removed from sendMessageList
        // even when it is absent from mData. The index, or -1, is returned.
        int i = mData.indexOf(msg);
        if (sendMessageList != null) {
            sendMessageList.remove(msg);
        }
        if (i >= 0) {
            BaseMessage qMsg = mData.get(i);
            qMsg.msgState = msgState;
            // Only holders whose last-bound message is this same object are refreshed. Other rows
            // pick up the new msgState on their next fillData.
            for (ViewHolder holder : holderList) {
                if (holder.tag == qMsg) {
                    setMsgStateShow(holder, msgState);
                }
            }
        }
        return i;
    }

    @Override
    public long getItemId(int position) {
        // Clamps positions past the end to the last index. For example, position 10 with 10 items
        // returns 9.
        return position >= getCount() ? getCount() - 1 : position;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        BaseMessage msg = getItem(position);
        MessageContent msgContent = msg.data;
        boolean isMy = false;
        UserInfo mUser = PersistentUtils.getInstance().getCurrentUserInfo();
        // Compares the sender with the current user's id. Content type 0 is text, 1 image, 2 voice
        // and 8 expression, so own type 8 gives SEND_EXP (6). Any other type gets
        // IGNORE_ITEM_VIEW_TYPE, which the list view does not recycle.
        if (msgContent.from == mUser.id) {
            isMy = true;
        }
        if (isMy) {
            switch (msgContent.type) {
                case 0:
                    return SEND_TEXT;
                case 1:
                    return SEND_IMAGE;
                case 2:
                    return SEND_VOICE;
                case 8:
                    return SEND_EXP;
            }
        } else {
            switch (msgContent.type) {
                case 0:
                    return RECEIVE_TEXT;
                case 1:
                    return RECEIVE_IMAGE;
                case 2:
                    return RECEIVE_VOICE;
                case 8:
                    return RECEIVE_EXP;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Image and voice types fall back to the
     * received layout.
     */
    private View createView(int viewType, ViewGroup parent) {
        // The default layout also covers any type not listed below, including the ignored type.
        int layout = R.layout.item_chat_received_message;
        switch (viewType) {
            case SEND_TEXT:
            case SEND_EXP:
                layout = R.layout.item_chat_sent_message;
                break;
            case RECEIVE_TEXT:
            case RECEIVE_EXP:
                layout = R.layout.item_chat_received_message;
                break;
        }
        return mInflater.inflate(layout, parent, false);
    }

    private void setViewListener(ViewHolder holder) {
        holder.buttonClick = new ButtonClick();
        holder.buttonLongClick = new ButtonLongClick();
        // The avatar and the failed-send status icon are given a click listener here.
        holder.ivAvatar.setOnClickListener(holder.buttonClick);
        holder.ivStaus.setOnClickListener(holder.buttonClick);
    }

    @Override
    public  void fillData(int position, View view) {
        // Depends on generateView having set the ViewHolder as the view's tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        BaseMessage msg = getItem(position);
        // Text and expression types fill tvContent here; other types keep whatever the recycled
        // view last showed.
        switch (getItemViewType(position)) {
            case SEND_TEXT:
            case RECEIVE_TEXT:
                holder.tvContent.setText(msg.data.textContent);
                break;
            case SEND_EXP:
                sendExp(msg, holder);
                break;
            case RECEIVE_EXP:
                receiveExp(msg, holder);
                break;
        }
        // Status indicators are reset on every bind, because a recycled row still carries the
        // previous message's state.
        setMsgStateShow(holder, msg.msgState);
        setTimestamp(position, holder);
        if (mCurrentUser != null && mCurrentUser.id == msg.data.from) {
            setAvatar(mCurrentUser.userPortrait, holder);
        } else {
            setAvatar(msg.data.headUrl, holder);
        }
        // The click handlers and tag are pointed at this message, so clicks and setMsgState
        // lookups on a recycled row reach the right message.
        holder.buttonClick.msg = msg;
        holder.buttonLongClick.msg = msg;
        holder.tag = msg;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = createView(getItemViewType(position), parent);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        holderList.add(holder);
        setViewListener(holder);
        return view;
    }

    /**
     * 是否显示消息的状态
     */
    private void setMsgStateShow(ViewHolder holder, int state) {
        // Unread voice only shows the read marker and leaves the other indicators as they were.
        // Sending shows the spinner and hides the status icon. Failure shows the clickable status
        // icon and hides the spinner. Any other state hides all three.
        switch (state) {
            case BaseMessage.STATE_VOICE_UNREAD:
                setViewVisibale(holder.ivReadStatus, View.VISIBLE);
                break;
            case BaseMessage.STATE_SENTING:
                setViewVisibale(holder.pb, View.VISIBLE);
                setViewVisibale(holder.ivStaus, View.GONE);
                break;
            case BaseMessage.STATE_SENT_FAILURE:
                setViewVisibale(holder.ivStaus, View.VISIBLE);
                setViewVisibale(holder.pb, View.GONE);
                break;
            default:
                setViewVisibale(holder.ivStaus, View.GONE);
                setViewVisibale(holder.ivReadStatus, View.GONE);
                setViewVisibale(holder.pb, View.GONE);
                break;
        }
    }

    private void setViewVisibale(View view, int visibility) {
        // The null check is needed because ViewHolder never looks up ivReadStatus, so it stays
        // null.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void receiveExp(BaseMessage msg, ViewHolder holder) {
        MessageContent content = msg.data;
        if (content != null) {
            showPicture(holder.tvContent, msg.data.textContent);
        } else {
            holder.tvContent.setText(null);
        }
    }

    private void sendExp(BaseMessage msg, ViewHolder holder) {
        MessageContent content = msg.data;
        if (content != null) {
            showPicture(holder.tvContent, msg.data.textContent);
        } else {
            holder.tvContent.setText(null);
        }
    }
    public void showPicture(TextView tView, final String imgurl) {
        // Wraps the text in an img tag, so Html.fromHtml asks the ImageGetter for a drawable with
        // the text itself as the source.
        String html = "<img src=\"" + imgurl + "\" />";
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // A fixed character is removed from the source before ExpInfo.parse maps it to a
                // drawable resource. Bounds are set to the intrinsic size, because a drawable with
                // empty bounds draws nothing in the span.
                ExpInfo expInfo = ExpInfo.parse(mContext, source.replaceAll("\u3ab2", ""));
                Drawable drawable = mContext.getResources().getDrawable(expInfo.resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        Spanned span = Html.fromHtml(html, imgGetter, null);
        tView.setText(span);
    }

    private void setAvatar(String url, ViewHolder holder) {
        // A null or empty url falls back to the bundled default avatar.
        if (StringUtil.isEmptyString(url)) {
            holder.ivAvatar.setImageResource(R.drawable.touxiang);
        } else {
            RKUtil.displayImage(holder.ivAvatar, url);
        }
    }

    private void setTimestamp(int position, ViewHolder holder) {
        BaseMessage message = getItem(position);
        // Example: the last timestamped time is 1000. A message at 1200 differs by 200, which is
        // not over 300, so its timestamp is hidden. A message at 1301 is shown and becomes the new
        // reference. Rebinding the reference message itself shows its timestamp again.
        if (position == 0 || lastShowTimeMsg == null || message == lastShowTimeMsg || Math.abs(message.time - lastShowTimeMsg.time) > 300) {
            // time is multiplied by 1000 as a long before formatting.
            holder.tvTimestamp.setText(CommonUtil.getTimestamp(message.time * 1000L));
            lastShowTimeMsg = message;
            holder.tvTimestamp.setVisibility(View.VISIBLE);
        } else {
            holder.tvTimestamp.setVisibility(View.GONE);
        }
    }


    class ViewHolder {
        ImageView ivPic;
        ImageView btnPlay;
        TextView tvTimeLength;
        ImageView ivReadStatus;
        ImageView ivStaus;
        ProgressBar pb;
        TextView tvTimestamp;
        SimpleDraweeView ivAvatar;
        TextView tvContent;
        ButtonClick buttonClick;
        ButtonLongClick buttonLongClick;
        Object tag;

        /**
         * Only five views are looked up here, so ivPic, btnPlay, tvTimeLength and ivReadStatus
         * stay null.
         */
        ViewHolder(View itemView) {
            tvTimestamp = (TextView) itemView.findViewById(R.id.timestamp);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_userhead);
            ivStaus = (ImageView) itemView.findViewById(R.id.msg_status);
            pb = (ProgressBar) itemView.findViewById(R.id.progressBar);
            tvContent = (TextView) itemView.findViewById(R.id.tv_chatcontent);
        }
    }

    private class ButtonClick implements View.OnClickListener {
        BaseMessage msg;

        @Override
        public void onClick(View v) {
            // Dispatches by view id. The avatar reports the message's chatFrom, and the status
            // icon asks for the message to be resent.
            if (mClickCallback != null) {
                switch (v.getId()) {
                    case R.id.iv_userhead:
                        mClickCallback.onAvatarClick(msg.chatFrom);
                        break;
                    case R.id.msg_status:
                        mClickCallback.onResendClick(msg);
                        break;
                }
            }
        }
    }

    private class ButtonLongClick implements View.OnLongClickListener {
        BaseMessage msg;

        @Override
        public boolean onLongClick(View v) {
            mClickCallback.onLongClick(msg);
            return true;
        }
    }

    /**
     * Of these, only onResendClick, onAvatarClick and onLongClick are called from this adapter.
     */
    public interface ClickCallback {

        void onResendClick(BaseMessage msg);

        void onAvatarClick(long uid);

        void onPictureClick(BaseMessage msg);

        void onVoiceClick(BaseMessage msg);

        void onLongClick(BaseMessage msg);
    }
}
