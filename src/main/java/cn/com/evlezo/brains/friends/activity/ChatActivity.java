/*
 * Runs one chat screen, either one-to-one or group, chosen by the ChatParams carried in the
 * intent. A message is sent by building a content object, showing and storing the row at once, and
 * then handing it to the socket. Send results and incoming messages arrive as EventBus socket
 * events, which are moved onto the main thread through mHandler. Stored history is read in pages
 * of at most 20 on a worker thread: a first page when a chat opens, with the list moved to its
 * end, and further pages when the list is scrolled to its top. Text messages awaiting a result are
 * tracked in sentingMsg and marked failed by a 500 ms polling chain after 60 s, while a radio
 * group picks which of nine expression groups the picker grid shows.
 */
package cn.com.evlezo.brains.friends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.adapter.ChatRecordAdapter;
import cn.com.evlezo.brains.friends.utils.ExpInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.NotificationUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.tcp.SocketHelpers;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.net.tcp.pojo.BaseMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatParams;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMessage;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMsgData;
import cn.obvoto.frame.net.tcp.pojo.SendGroupMessageObject;
import cn.obvoto.frame.net.tcp.pojo.SendObject;
import cn.obvoto.frame.net.tcp.pojo.SendOneMessageObject;
import cn.obvoto.frame.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Acts as three listeners itself: a radio change picks the expression group, a grid item click
 * sends that expression, and a view click toggles the picker.
 */
public class ChatActivity extends BackableBaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Codes for mHandler. Codes 1 to 3 are dispatched by readDataFromDB, both from its page
     * callback and when it skips a load, and code 5 comes from onEvent.
     */
    private static final int WHAT_NOTIFY_DATA_SET_CHANGE = 1;
    private static final int WHAT_CHANGE_TO_LAST = 2;
    private static final int WHAT_HIDE_PROGRESS = 3;
    private static final int WHAT_SET_MIC_INDICATE = 4;
    private static final int WHAT_SOCKET_EVENT = 5;

    public static final String EXTRA_CHAT_PARAMS = "extraChatParams";

    private ListView lvChat;
    private CheckBox cbSend;
    private View layout_biaoqingzu;
    private final static Logger log = Logger.getLogger("ChatActivity");
    private UserInfo mCurrentUser;
    private ChatRecordAdapter mChatAdapter;
    private GridView mGridView;

    private ExpressionAdatper mExpressionAdatper;

    /**
     * Backing list handed to ChatRecordAdapter. onNewIntent clears it together with the adapter
     * when the chat changes.
     */
    private ArrayList<BaseMessage> mChatlog = new ArrayList<>();
    /**
     * Holds nine ExpInfo arrays stored as Object and indexed by mposition. initData fills it.
     */
    private ArrayList<Object> mPicture = new ArrayList<>();
    private boolean isShowExp = false;
    private ChatParams mChatParams;
    /**
     * True while a timeout polling chain is scheduled, so msgStateLoop never starts a second one.
     */
    private AtomicBoolean isMsgLooping = new AtomicBoolean(false);
    /**
     * Text messages sent but not yet confirmed, keyed by msgId. It is created by the first send;
     * the poll and handleSocketEvent remove entries from it.
     */
    private HashMap<String, BaseMessage> sentingMsg;
    /**
     * Guards the removal of timed-out entries in the poll.
     */
    private final Object LOCK = new Object();

    /**
     * 开始聊天
     *
     * @param activity
     * @param params
     * @param requstCode
     */
    public static final void start(@NonNull Activity activity, @NonNull ChatParams params, int requstCode) {
        // The ChatParams go in as a parcelable extra under EXTRA_CHAT_PARAMS, which initChatParams
        // and onNewIntent read back. The result returns to the caller with requstCode.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(EXTRA_CHAT_PARAMS, params);
        activity.startActivityForResult(intent, requstCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setFooterbarVisible(false);
        // This may finish the activity when the params or the current user are missing. The
        // EventBus registration that follows still runs, with priority 10, so this screen gets
        // socket events before lower-priority subscribers and can cancel them in onEvent.
        initChatParams(getIntent());
        // 注册聊天信息状态订阅
        EventBus.getDefault().register(this, 10);
    }

    private ExpInfo parseExp(String name) {
        return ExpInfo.parse(this, name);
    }

    /**
     * Rebuilds mPicture with nine groups. The add order differs from the name order: index 0 holds
     * the "1-" group and index 8 the "0-" group, so btn_0 shows the 1-x set. Group sizes by index
     * are 9, 7, 13, 10, 14, 6, 8, 11 and 10.
     */
    private void initData() {
        mPicture.clear();
        ExpInfo one[] = new ExpInfo[]{parseExp("0-1"), parseExp("0-2"), parseExp("0-3"), parseExp("0-4"), parseExp("0-5"),
                parseExp("0-6"), parseExp("0-7"), parseExp("0-8"), parseExp("0-9"), parseExp("0-10")};

        ExpInfo two[] = new ExpInfo[]{parseExp("1-1"), parseExp("1-2"), parseExp("1-3"), parseExp("1-4"), parseExp("1-5"),
                parseExp("1-6"), parseExp("1-7"), parseExp("1-8"), parseExp("1-9")};

        ExpInfo threee[] = new ExpInfo[]{parseExp("2-1"), parseExp("2-2"), parseExp("2-3"), parseExp("2-4"),
                parseExp("2-5"), parseExp("2-6"), parseExp("2-7")};

        ExpInfo four[] = new ExpInfo[]{parseExp("3-1"), parseExp("3-2"), parseExp("3-3"), parseExp("3-4"), parseExp("3-5"),
                parseExp("3-6"), parseExp("3-7"), parseExp("3-8"), parseExp("3-9"), parseExp("3-10"), parseExp("3-11"),
                parseExp("3-12"), parseExp("3-13")};

        ExpInfo five[] = new ExpInfo[]{parseExp("4-1"), parseExp("4-2"), parseExp("4-3"), parseExp("4-4"), parseExp("4-5"),
                parseExp("4-6"), parseExp("4-7"), parseExp("4-8"), parseExp("4-9"), parseExp("4-10")};

        ExpInfo six[] = new ExpInfo[]{parseExp("5-1"), parseExp("5-2"), parseExp("5-3"), parseExp("5-4"), parseExp("5-5"),
                parseExp("5-6"), parseExp("5-7"), parseExp("5-8"), parseExp("5-9"), parseExp("5-10"), parseExp("5-11"),
                parseExp("5-12"), parseExp("5-13"), parseExp("5-14")};

        ExpInfo seven[] = new ExpInfo[]{parseExp("6-1"), parseExp("6-2"), parseExp("6-3"), parseExp("6-4"), parseExp("6-5"),
                parseExp("6-6")};

        ExpInfo eight[] = new ExpInfo[]{parseExp("7-1"), parseExp("7-2"), parseExp("7-3"), parseExp("7-4"), parseExp("7-5"),
                parseExp("7-6"), parseExp("7-7"), parseExp("7-8")};

        ExpInfo nine[] = new ExpInfo[]{parseExp("8-1"), parseExp("8-2"), parseExp("8-3"), parseExp("8-4"), parseExp("8-5"),
                parseExp("8-6"), parseExp("8-7"), parseExp("8-8"), parseExp("8-9"), parseExp("8-10"), parseExp("8-11")};

        mPicture.add(two);
        mPicture.add(threee);
        mPicture.add(four);
        mPicture.add(five);
        mPicture.add(six);
        mPicture.add(seven);
        mPicture.add(eight);
        mPicture.add(nine);
        mPicture.add(one);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChatParams newParams = intent.getParcelableExtra(EXTRA_CHAT_PARAMS);
        // Only a switch to another chat type or target resets the screen, and the same chat opened
        // again keeps its list and scroll. canLoadHistory goes back to true so that the
        // readDataFromDB(true) inside initChatParams is not skipped.
        if (newParams.chatType != mChatParams.chatType || newParams.target != mChatParams.target) {
            mChatlog.clear();
            mChatAdapter.clear();
            mChatAdapter.notifyDataSetInvalidated();
            canLoadHistory = true;
            isShowExp = false;
            cbSend.setChecked(false);
            initChatParams(intent);
        }
    }

    /**
     * Called from onCreate and, on a chat switch, from onNewIntent. The current user, the
     * expression data and the views are set up only on the first call, while mCurrentUser is still
     * null. Each call then loads the first history page and jumps to its end.
     */
    private void initChatParams(Intent intent) {
        mChatParams = intent.getParcelableExtra(EXTRA_CHAT_PARAMS);
        if (mChatParams == null) {
            finish();
        } else {
            setTitle(mChatParams.titleName);
            if(mCurrentUser == null){
                mCurrentUser = PersistentUtils.getInstance().getCurrentUserInfo();
                if (mCurrentUser == null) {
                    finish();
                    return;
                }
                initData();
                initUI();
            }
            readDataFromDB(true);
        }
    }


    /**
     * Wires the views once per activity. The state of cbSend alone drives the picker panel's
     * visibility. The listener reads layout_biaoqingzu only when the check later changes, and by
     * then the field has been set below.
     */
    private void initUI() {
        llReadingData = (LinearLayout) findViewById(R.id.ll_read_data);
        cbSend = (CheckBox) findViewById(R.id.chat_send_check);
        cbSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_biaoqingzu.setVisibility(View.VISIBLE);
                } else {
                    layout_biaoqingzu.setVisibility(View.GONE);
                }
            }
        });
        // 表情组
        layout_biaoqingzu = findViewById(R.id.layout_biaoqingzu);
        // 表情
        mGridView = (GridView) findViewById(R.id.chat_grid_biaoqing);
        // 表情适配器
        mExpressionAdatper = new ExpressionAdatper();
        // 添加表情适配器
        mGridView.setAdapter(mExpressionAdatper);
        // 设置点击事件监听器
        mGridView.setOnItemClickListener(this);
        // 添加表情切换分组按钮
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Each radio change sets mposition and redraws the grid from the chosen group.
        radiogroup.setOnCheckedChangeListener(this);
        // 设置聊天信息列表
        lvChat = (ListView) findViewById(R.id.list_chat);
        mChatAdapter = new ChatRecordAdapter(this, mChatlog);
        lvChat.setAdapter(mChatAdapter);
        findViewById(R.id.layout_send).setOnClickListener(this);
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older history is loaded only when scrolling stops
                // with the first row visible.
                if (scrollState == SCROLL_STATE_IDLE && lvChat.getFirstVisiblePosition() == 0) {
                    // canLoadHistory is false while a page is loading and after a short page, so a
                    // scroll stop at the top does nothing then.
                    if (canLoadHistory) {
                        // The progress row is hidden again by WHAT_HIDE_PROGRESS, which
                        // readDataFromDB sends on both of its paths.
                        llReadingData.setVisibility(View.VISIBLE);
                        readDataFromDB(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Maps the nine radio buttons to mposition 0 to 8. An unknown id keeps the current group but
     * still redraws.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btn_0:
                mposition = 0;
                break;
            case R.id.btn_1:
                mposition = 1;
                break;

            case R.id.btn_2:
                mposition = 2;
                break;

            case R.id.btn_3:
                mposition = 3;
                break;

            case R.id.btn_4:
                mposition = 4;
                break;

            case R.id.btn_5:
                mposition = 5;
                break;
            case R.id.btn_6:
                mposition = 6;
                break;
            case R.id.btn_7:
                mposition = 7;

                break;
            case R.id.btn_8:
                mposition = 8;
                break;

            default:
                break;
        }
        mExpressionAdatper.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the group currently shown, the same array the grid adapter reads.
        ExpInfo[] data = (ExpInfo[]) mPicture.get(mposition);
        // The expression name is sent between two copies of the same marker character: a name n
        // becomes marker, n, marker, and goes out as a type 8 message.
        String _msg = String.format("\u3ab2%s\u3ab2", data[position].name);
        sendCustomExpMsg(_msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_send:
                // isShowExp is the screen's own copy of the picker state. Setting cbSend fires its
                // listener, which shows or hides the panel, and onNewIntent resets both values.
                isShowExp = !isShowExp;
                cbSend.setChecked(isShowExp);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clears the notification kept for this one-to-one chat under "single_" plus the
            // target. Any exception is ignored, for example when mChatParams is null after an
            // early finish.
            if (mChatParams.chatType == ChatType.CHAT_ONE) {
                NotificationUtils.clearSingleNotification("single_" + mChatParams.target);
            }
        } catch (Exception e) {

        }
        // While isShow is true, onEvent stops lower-priority subscribers from getting new messages
        // for this chat.
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for every SocketEvent. A new message for the open chat is cancelled
     * while the screen is visible, so lower-priority subscribers never get it. Every event,
     * cancelled or not, is then passed to mHandler, so handleSocketEvent runs on the main thread,
     * where the adapter and sentingMsg are touched.
     */
    public void onEvent(SocketEvent event) {
        try {
            if (event.actionId == SocketEvent.ACTION_NEW_MESSAGE
                    && event.receiveMsg != null
                    && isCurrentChat(event.receiveMsg)
                    && isShow) {
                EventBus.getDefault().cancelEventDelivery(event);
            }
        } catch (Exception e) {

        }
        Message msg = mHandler.obtainMessage(WHAT_SOCKET_EVENT, event);
        mHandler.sendMessage(msg);
    }

    /**
     * A group message matches when the open chat is a group whose target equals the content's
     * groupId. A one-to-one message matches when the open chat is one-to-one and its target equals
     * the content's userId. A message of any other type never matches.
     */
    private boolean isCurrentChat(ReceiverMessage recMsg) {
        return (ChatType.getTypeInt(recMsg.type) == ChatType.CHAT_GROUP
                && ChatType.CHAT_GROUP == mChatParams.chatType
                && mChatParams.target == recMsg.content.groupId)
                ||
                (ChatType.getTypeInt(recMsg.type) == ChatType.CHAT_ONE
                        && mChatParams.chatType == ChatType.CHAT_ONE
                        && mChatParams.target == recMsg.content.userId);
    }

    /**
     * 发送文本消息
     *
     * @param textContent 文本内容
     */
    private void sendTextMsg(String textContent) {
        MessageContent content = new MessageContent();
        content.type = 1;
        content.textContent = textContent;
        sendMsg(content);
    }

    /**
     * 发送自定义表情消息
     *
     * @param msg 消息体
     */
    private void sendCustomExpMsg(String msg) {
        MessageContent content = new MessageContent();
        content.type = 8;
        content.textContent = msg;
        sendMsg(content);
    }

    /**
     * Shared by both send helpers, with type 1 for text and type 8 for custom expressions. rkId is
     * built first and also written to content.messageId before the row is built from content. The
     * row is shown and stored before the send, and msgStateLoop runs only after
     * generateChatMessage has created sentingMsg, which the poll reads without a null check.
     */
    private BaseMessage sendMsg(MessageContent content) {
        content.from = mCurrentUser.id;
        SendObject sendObj;
        if (mChatParams.chatType == ChatType.CHAT_ONE) {
            sendObj = new SendOneMessageObject();
        } else if (mChatParams.chatType == ChatType.CHAT_GROUP) {
            sendObj = new SendGroupMessageObject();
        } else {
            // Any chat type other than one-to-one or group throws before anything is shown or
            // stored.
            throw new IllegalArgumentException("不是群聊也不是私聊，参数错误");
        }
        content.usernick = mCurrentUser.userNick;
        content.headUrl = mCurrentUser.userPortrait;
        // This value goes into content.timestamp, while the row's sendTime is set separately from
        // System.currentTimeMillis in generateChatMessage.
        long time = CommonUtil.getNowTimePhp();
        // The id is the user id followed by the time in milliseconds as decimal text. For example,
        // user 42 at 1500000000123 ms gives "421500000000123".
        sendObj.rkId = "" + mCurrentUser.id + System.currentTimeMillis();
        if (mChatParams.chatType == ChatType.CHAT_ONE) {
            ((SendOneMessageObject) sendObj).target = mChatParams.target;
        } else {
            ((SendGroupMessageObject) sendObj).target = mChatParams.target;
            // Group messages also carry the sender portrait and the group title through
            // setGroupNI.
            content.setGroupNI(mCurrentUser.userPortrait, mChatParams.titleName);
        }
        sendObj.content = content;
        content.messageId = sendObj.rkId;
        content.timestamp = time;
        // The message is shown and stored before the socket send, so it appears at once.
        BaseMessage msg = generateChatMessage(content, time);
        msgStateLoop();
        try {
            SocketHelpers.sendMessage(this, sendObj);
        } catch (IllegalArgumentException e) {
            CommonUtil.showToast(e.getMessage());
            mChatAdapter.setMsgState(msg, BaseMessage.STATE_SENT_FAILURE);
        }
        return msg;
    }

    /**
     * Builds the outgoing message from the open chat's params, appends it to the list, refreshes
     * the view and saves it to the local store.
     */
    private BaseMessage generateChatMessage(MessageContent content, long time) {
        BaseMessage msg = BrainsUtils.generateChatMessage(mChatParams, content, time);
        // sendTime is in milliseconds, which is what the 60 s timeout check compares against and
        // what history pages are ordered by, so it is set before the row is stored.
        msg.sendTime = System.currentTimeMillis();
        if (sentingMsg == null) {
            sentingMsg = new HashMap<>();
        }
        // Only type 1 (text) messages go into sentingMsg, so a type 8 expression message is never
        // timed out by the poll.
        if (msg.data.type == 1) {
            sentingMsg.put(msg.msgId, msg);
        }
        mChatAdapter.add(msg);
        mChatAdapter.notifyDataSetChanged();
        PersistentUtils.getInstance().saveBaseMessage(msg);
        return msg;
    }

    /**
     * Returns null when no current user is stored. For a group message the in-memory state is set
     * to 2, and the stored row with that msgId is updated to STATE_NORMAL, passing the open chat's
     * type.
     */
    private BaseMessage generateMessageOnReceive(ReceiverMsgData content) {
        PersistentUtils persistentUtils = PersistentUtils.getInstance();
        UserInfo userInfo = persistentUtils.getCurrentUserInfo();
        if (userInfo == null) {
            return null;
        }
        BaseMessage msg = BrainsUtils.generateMsg(content);
        if(msg.chatType == ChatType.CHAT_GROUP){
            msg.msgState = 2;
            PersistentUtils.getInstance().updateMessageState(msg.msgId, BaseMessage.STATE_NORMAL,mChatParams.chatType);
        }
        return msg;
    }

    /**
     * adapter
     */
    class ExpressionAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            // mposition must stay in 0..8, the indexes filled by initData.
            ExpInfo[] data = (ExpInfo[]) mPicture.get(mposition);
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            ExpInfo[] item = (ExpInfo[]) mPicture.get(mposition);
            return item[position];
        }

        /**
         * The drawable resource id doubles as the item id.
         */
        @Override
        public long getItemId(int position) {
            ExpInfo[] item = (ExpInfo[]) mPicture.get(mposition);
            return item[position].resId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ExpViewHolder holder;
            // Rows are recycled through the ExpViewHolder kept as the view's tag. The image is set
            // on every call because a recycled row may have shown another group or position.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_biaoqing, null);
                holder = new ExpViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.img_biaoqing);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ExpViewHolder) view.getTag();
            }
            ExpInfo[] data = (ExpInfo[]) mPicture.get(mposition);

            holder.imageView.setImageResource(data[position].resId);
            return view;

        }
    }

    /**
     * 表情选择控件
     */
    class ExpViewHolder {
        ImageView imageView;
    }

    private int size = 0;
    /**
     * Index into mPicture of the group shown in the grid, 0 to 8. onCheckedChanged sets it, and a
     * chat switch keeps it.
     */
    private int mposition = 0;

    /**
     * 消息处理Handler
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Created as a field on the main thread, so every case runs there. The page callback
            // in readDataFromDB calls dispatchMessage directly, so cases 1 to 3 then run at once
            // and in order instead of being queued.
            switch (msg.what) {
                case WHAT_NOTIFY_DATA_SET_CHANGE:
                    List<BaseMessage> newData = (List<BaseMessage>) msg.obj;
                    // A null page leaves the list and the scroll as they are.
                    if (newData != null) {
                        mChatAdapter.addAll(0, newData);
                        mChatAdapter.notifyDataSetInvalidated();
                        // obtainMessage(what, obj) leaves arg1 at 0, so the shown callers always
                        // take the else branch. With a page of 20 rows, selection 19 lands on the
                        // last new row, and the row that was first before sits just below it.
                        if (msg.arg1 > 0) {
                            lvChat.setSelection(msg.arg1);
                        } else {
                            lvChat.setSelection(newData.size() > 0 ? newData.size() - 1 : 0);
                        }
                    }
                    break;
                case WHAT_CHANGE_TO_LAST:
                    // getCount is one past the last index. It is used to move to the end after the
                    // first page.
                    lvChat.setSelection(mChatAdapter.getCount());
                    break;
                case WHAT_HIDE_PROGRESS:
                    llReadingData.setVisibility(View.GONE);
                    break;
                case WHAT_SOCKET_EVENT:
                    handleSocketEvent((SocketEvent) msg.obj);
                    break;
            }
            return true;
        }
    });
    protected LinearLayout llReadingData;
    private boolean isShow;
    /**
     * Gate for history paging. It is false while a page loads and after a page shorter than 20
     * rows, and onNewIntent sets it back to true for a new chat.
     */
    private boolean canLoadHistory = true;

    public void handleSocketEvent(SocketEvent event) {
        // An event without a message is ignored entirely, with no refresh.
        if (event.receiveMsg != null) {
            // actionId 5 sets the message's state to 0 and ends its wait in the 60 s check, and
            // actionId 4 sets it to failed (4). For an incoming message (3) without content or for
            // another chat, the method returns without refreshing the list.
            if (event.actionId == SocketEvent.ACTION_SEND_MESSAGE_SUCCESS) {
                mChatAdapter.setMsgState(event.receiveMsg.rkId, BaseMessage.STATE_NORMAL);
                if (sentingMsg != null) {
                    sentingMsg.remove(event.receiveMsg.rkId);
                }
            } else if (event.actionId == SocketEvent.ACTION_SEND_MESSAGE_FAILURE) {
                mChatAdapter.setMsgState(event.receiveMsg.rkId, BaseMessage.STATE_SENT_FAILURE);
            } else if (event.actionId == SocketEvent.ACTION_NEW_MESSAGE) {
                if (event.receiveMsg.content != null
                        && event.receiveMsg.content.content != null && isCurrentChat(event.receiveMsg)) {
                    // A matching incoming message is appended to the end of the list before the
                    // refresh.
                    mChatAdapter.add(generateMessageOnReceive(event.receiveMsg.content));
                } else {
                    return;
                }
            }
            mChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads at most 20 stored messages for the open chat on a new thread, after marking that
     * chat's messages as read. The result is applied on the main thread through mHandler.
     * selectLast is true only for the first page of a chat.
     */
    protected synchronized void readDataFromDB(final boolean selectLast) {
        if (canLoadHistory) {
            // No other page loads until this one is in, and the cursor and the chat are taken
            // here on the main thread.
            canLoadHistory = false;
            // params is kept so the callback can compare it with mChatParams by reference.
            final ChatParams params = mChatParams;
            long first = 0L;
            // The cursor is the sendTime of the first row shown, or 0 when the list is empty.
            if (mChatAdapter.getCount() > 0) {
                first = mChatAdapter.getItem(0).sendTime;
            }
            final long sendTime = first;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PersistentUtils.getInstance().updateMessageToRead(params.chatType, params.target);
                    final List<? extends BaseMessage> newData = PersistentUtils.getInstance().getBaseMessageList(
                            params.target, params.chatType, sendTime, 20L);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A page of a chat that was left while it loaded is dropped. The
                            // page is shown at once, so no chat switch comes in between.
                            if (params != mChatParams) {
                                return;
                            }
                            mHandler.dispatchMessage(mHandler.obtainMessage(WHAT_NOTIFY_DATA_SET_CHANGE, newData));
                            if (selectLast) {
                                mHandler.dispatchMessage(mHandler.obtainMessage(WHAT_CHANGE_TO_LAST));
                            }
                            mHandler.dispatchMessage(mHandler.obtainMessage(WHAT_HIDE_PROGRESS));
                            // A full page of 20 allows another load, while 13 rows or a null page
                            // stops paging until onNewIntent resets it.
                            if (newData != null && newData.size() >= 20) {
                                canLoadHistory = true;
                            } else {
                                canLoadHistory = false;
                            }
                        }
                    });
                }
            }).start();
        } else {
            // When a page is already loading or history has run out, only the progress row is
            // hidden, here queued rather than dispatched at once.
            mHandler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
        }
    }

    /**
     * 正在发送消息状态轮询
     * 以发送时间为依据。每隔500毫秒检测消息状态。超过60秒无返回后修改消息显示状态为发送失败
     */
    private void msgStateLoop() {
        // Every send calls this, but the flag makes all sends share one polling chain. It is read
        // and written on the main thread, both here and when the chain ends.
        if (!isMsgLooping.get()) {
            isMsgLooping.set(true);
            mHandler.postDelayed(getMsgStateLoopRunnable(), 500);
        }
    }

    /**
     * 返回消息状态轮询的执行实例
     */
    private Runnable getMsgStateLoopRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // The chain starts only from sendMsg after sentingMsg exists. A message with
                // sendTime 10000 is failed at the first tick where the current time exceeds 70000.
                if (sentingMsg.size() > 0) {
                    Collection<BaseMessage> sentingMsgList = sentingMsg.values();
                    long currentTime = System.currentTimeMillis();
                    ArrayList<BaseMessage> sentedMsg = new ArrayList<BaseMessage>();
                    for (BaseMessage msg : sentingMsgList) {
                        if (currentTime - msg.sendTime > 60000L) {
                            mChatAdapter.setMsgState(msg, BaseMessage.STATE_SENT_FAILURE);
                            sentedMsg.add(msg);
                        }
                    }
                    // Timed-out entries are removed after the scan, because removing from the map
                    // while iterating its values view would throw ConcurrentModificationException.
                    synchronized (LOCK) {
                        for (BaseMessage msg : sentedMsg) {
                            sentingMsg.remove(msg.msgId);
                        }
                    }
                    // Each tick schedules a fresh runnable while entries remain. An empty map ends
                    // the chain and clears the flag, so the next send starts it again.
                    mHandler.postDelayed(getMsgStateLoopRunnable(), 500);
                } else {
                    isMsgLooping.set(false);
                }
            }
        };
    }

}
