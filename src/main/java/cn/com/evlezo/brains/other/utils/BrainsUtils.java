/*
 * Static helpers that tie the app's screens, network calls, alarms and local storage together:
 * percentage and gender display setters, the login and logout sequences, chat message builders,
 * game package sync and score calculation. afterLogin saves the user and then starts the socket,
 * push alias, game config and difficulty sync, the offline upload thread, the reminder fetch and
 * the heartbeat alarm; logout clears the stored user and password, removes the alias, and cancels
 * the reminder and heartbeat alarms. Server responses are handed to short-lived threads that write
 * into the PersistentUtils singleton, the shared state read by almost every method here. Each
 * alarm is cancelled through a PendingIntent rebuilt with the same action and request code that
 * scheduled it.
 */
package cn.com.evlezo.brains.other.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.utils.TrainsNotifyListener;
import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.GameScoreConfig;
import cn.com.evlezo.brains.other.pojo.NotifyTrainsInfo;
import cn.com.evlezo.brains.other.pojo.PTCommitInfo;
import cn.com.evlezo.brains.other.pojo.TRCommitInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.net.tcp.SocketHelpers;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.pojo.BaseMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatGroupMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatOneMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatParams;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMsgData;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class BrainsUtils {
    /**设置百分比值、进度条值
     *
     * @param tv textview
     * @param pb roundcornerProgressBar
     * @param value 值   0-100的int值
     */
    public static void setValue(TextView tv, RoundCornerProgressBar pb, int value) {
        // Both views are optional, so a caller can update only the label or only the bar.
        if (tv != null) {
            // The value is not clamped, so 120 is shown as "120%".
            tv.setText(value + "%");
        }
        if (pb != null) {
            pb.setProgress(value);
        }
    }


    /**
     * Accepts either a percent string such as "45%" or a bare number such as "45"; a null string
     * leaves the value at 0 and shows "0%".
     */
    public static void setValue(TextView tv, RoundCornerProgressBar pb, String value) {
        int _p = 0;
        if (value != null) {
            try {
                // The percent formatter turns "45%" into 0.45, and multiplying by 100 gives 45;
                // the int cast drops any fraction, so "45.5%" becomes 45.
                if (value.endsWith("%")) {
                    _p = (int) (NumberFormat.getPercentInstance().parse(value).floatValue() * 100);
                } else {
                    _p = Integer.valueOf(value);
                }
            } catch (ParseException e) {

            }
        }
        if (tv != null) {
            tv.setText(_p + "%");
        }
        if (pb != null) {
            pb.setProgress(_p);
        }
    }



    /**
     * Updates only the gender icon; passing a null avatar view skips the placeholder step.
     */
    public static void setGenderShow(ImageView iv, int gender) {
        setGenderShow(null, iv, gender);
    }

    /**设置性别显示图标</p>
     * 大头像和item圆形像、个人详情显示的默认头像不一样
     * @param sdv 大头像的sdv
     * @param iv 把性别显示为男/女的控件
     * @param gender 性别
     */
    public static void setGenderShow(SimpleDraweeView sdv, ImageView iv, int gender) {
        // Gender 1 selects touxiang as the avatar placeholder and touxiang_male as the icon; every
        // other value, including 0, selects touxiang02 and touxiang_female.
        int _pi = gender == 1 ? R.drawable.touxiang : R.drawable.touxiang02;
        int iconRes;
        iconRes = gender == 1 ? R.drawable.touxiang_male : R.drawable.touxiang_female;
        if (iv != null) {
            iv.setImageResource(iconRes);
        }

        // The hierarchy is checked before use so that a view without one is skipped quietly.
        if (sdv != null && sdv.getHierarchy() != null) {
            sdv.getHierarchy().setPlaceholderImage(_pi);
        }
    }


    /**
     * 获取用户信息并设置默认图像，包括头像、昵称
     *
     * @param sdv
     * @param tvNick
     */
    public static void setUserInfo(SimpleDraweeView sdv, ImageView iv, TextView tvNick) {
        // When no user is stored, none of the three views is touched.
        UserInfo _ui = PersistentUtils.getInstance().getCurrentUserInfo();
        if (_ui != null) {
            int _gender = _ui.gender;
            // The gender placeholder is set before the portrait load starts, so it stays visible
            // until the image arrives.
            setGenderShow(sdv, iv, _gender);
            if (sdv != null) {
                RKUtil.displayImage(sdv, _ui.userPortrait);
            }
            String _nick = _ui.userNick;

            if (tvNick != null)
                tvNick.setText(_nick);
        }
    }

    /**
     * 注销用户登录状态</p>
     * 断开下面几项与用户账号的关联：</p>
     * 1）socket相连</p>
     * 2）极光推送连接</p>
     *
     * @param context 上下文
     */
    public static final void logout(Context context) {
        //关闭socket连接
        SocketHelpers.stopSocket(context);
        // The order is socket, then password and user data, then push alias, then the stored
        // reminder settings; invalidateTrainsNotify(null) cancels the pending reminder alarm and
        // returns without scheduling a new one.
        PersistentUtils _pu = PersistentUtils.getInstance();
        _pu.setPwd(null);
        //清除用户数据
        _pu.clearCurrentUserInfo();
        //注销极光推送
        JPushInterface.setAlias(context, "", null);
        //清除训练提醒
        PersistentUtils.getInstance().saveNotifyTrainsInfo(null);
        //取消训练提醒
        invalidateTrainsNotify(null);
        //停止唯一心跳
        stopCheckHeart();

    }

    /**获取用户数据以后的处理，主要有</p>
     * 1、保存用户登录数据</p>
     * 2、建立socket连接</p>
     * 3、建立极光推送连接</p>
     * 4、同步游戏信息</p>
     * 5、提交本地的未上传数据</p>
     * 6、获取训练提醒</p>
     * 7、开始唯一心跳</p>
     * @param context 上下文对象
     * @param phone 登录成功的手机号
     * @param code 登录成功的验证码
     * @param result 登录成功以后的getUserData回传数据
     */
    public static final void afterLogin(Context context, String phone, String code, ResultInfo result) {
        UserInfo _ui = CommonUtil.getGson().fromJson(result.getDataData(), UserInfo.class);
        PersistentUtils _pu = PersistentUtils.getInstance();
        // Credentials are written only when both are given, so a caller can pass nulls and leave
        // the stored username and password untouched by this method.
        if (phone != null && code != null) {
            _pu.setUsername(phone);
            _pu.setPwd(code);
        }
        // The user is saved before the later steps because the message builders in this class read
        // the current user id from PersistentUtils.
        _pu.saveCurrentUserInfo(_ui);
        SocketHelpers.startSocket(context);
        //注册极光推送
        JPushInterface.setAlias(context, "naoli" + _ui.id, null);

        //同步游戏信息配置
        validateGameConfig();
        //同步游戏的交互配置信息
        syncGameDiff();
        //上传本地数据(如果有的话)
        new Thread(new CommitOfflineData()).start();

        //获取训练提醒
        RequestQueue _rq = RKApplication.getInstance().getRequestQueue();
        // The reminder response goes to TrainsNotifyListener; no error listener is passed.
        RequestHelpers.getTrainingRemind(_rq, new TrainsNotifyListener(), null);

        //开始心跳

        startCheckHeart();
    }

    /**
     * Builds the broadcast PendingIntent with a fixed action and request code; FLAG_CANCEL_CURRENT
     * cancels any earlier PendingIntent with the same identity before a new one is returned.
     */
    private static PendingIntent getCheckHeartIntent() {
        Intent _intent = new Intent("cn.com.evlezo.brains.CHECK_HEART");
        return PendingIntent.getBroadcast(RKApplication.getInstance(), BrainsConstants.PENDING_CHECK_HEART, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Schedules a single alarm at the current time plus CHECK_HEART_DELAY; RTC uses wall-clock
     * time and does not wake the device.
     */
    public static final void startCheckHeart() {
        AlarmManager _am = (AlarmManager) RKApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be delivered late, so setExact is used there to keep the
        // delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _am.setExact(AlarmManager.RTC, System.currentTimeMillis() + BrainsConstants.CHECK_HEART_DELAY, getCheckHeartIntent());
        } else {
            _am.set(AlarmManager.RTC, System.currentTimeMillis() + BrainsConstants.CHECK_HEART_DELAY, getCheckHeartIntent());
        }
    }

    /**
     * Cancels the heartbeat with an intent built the same way as the one that scheduled it.
     */
    public static final void stopCheckHeart() {
        AlarmManager _am = (AlarmManager) RKApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        _am.cancel(getCheckHeartIntent());
    }


    /**添加好友操作，如果监听为空则使用默认监听</p>
     * 默认监听为当添加成功以后显示后台返回的消息作为提示框
     * @param info 好友信息
     * @param activity activity对象
     * @param listener 监听对象
     */
    public static final void addFriend(final UserInfo info, final BaseActivity activity, final CommonListener listener) {
        // A single space replaces a missing nickname, so the confirmation text never shows "null".
        String nick = " ";
        if (info.userNick != null) {
            nick = info.userNick;
        }
        // The request is sent only if the user confirms; no cancel handler is passed.
        activity.getPDM().showAlertDialog(activity.getString(R.string.confirm_add_friend_, nick), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                confirmAddFriend(info, activity, listener);
            }
        }, null);
    }

    /**
     * Can be called directly to skip the confirmation dialog; it shows progress first and then
     * sends the request.
     */
    public static final void confirmAddFriend(UserInfo info, BaseActivity activity, CommonListener listener) {
        activity.getPDM().showProgress();
        CommonListener _listener;
        // With no listener given, success shows the server's info text as a toast.
        if (listener == null) {
            _listener = new CommonListener(activity) {
                @Override
                public void onSuccess(ResultInfo resultInfo) {
                    CommonUtil.showToast(resultInfo.info);
                }
            };
        } else {
            _listener = listener;
        }
        // Request errors go to ErrorToastListener.
        RequestHelpers.addFriend(info.id, activity.getRequestQueue(), _listener, new ErrorToastListener(activity));
    }

    /**根据输入信息生成BaseMessage对象
     *
     * @param chatParams
     * @param content
     * @param time
     * @return
     */
    public static final BaseMessage generateChatMessage(ChatParams chatParams, MessageContent content, long time) {
        BaseMessage msg;
        if (chatParams.chatType == ChatType.CHAT_ONE) {
            msg = new ChatOneMessage();
        } else {
            msg = new ChatGroupMessage();
        }
        // A logged-in user is required: the current user id is read without a null check and
        // becomes both sender and owner.
        long _uid = PersistentUtils.getInstance().getCurrentUserInfo().id;

        msg.chatFrom = _uid;
        msg.chatTo = chatParams.target;
        msg.chatType = chatParams.chatType;
        // dataStr holds the Base64 form of the content, and data holds the object itself.
        msg.dataStr = content.toBase64();
        msg.data = content;
        msg.owner = _uid;
        // Outgoing messages start in STATE_SENTING, and time is taken from the caller unchanged.
        msg.msgState = BaseMessage.STATE_SENTING;
        msg.time = time;
        msg.msgId = content.messageId;
        msg.type = content.type;
        // Only content type 1 copies textContent into msgKey; other types leave msgKey unset.
        if (msg.data.type == 1) {
            msg.msgKey = msg.data.textContent;
        }
        msg.data = content;
        return msg;
    }

    /**
     * 处理新接收到的消息
     *
     * @param msgData
     * @return
     */
    public static final BaseMessage generateMsg(ReceiverMsgData msgData) {
        // Returns null for null input; otherwise a logged-in user must exist, because the current
        // user id is read without a check.
        if (msgData == null)
            return null;
        BaseMessage msg;
        long _uid = PersistentUtils.getInstance().getCurrentUserInfo().id;
        //计算会话类型
        int chatType = msgData.groupId == -1 ? ChatType.CHAT_ONE : ChatType.CHAT_GROUP;
        // A groupId of -1 means a one-to-one chat; any other value means a group chat.
        if (chatType == ChatType.CHAT_ONE) {
            msg = new ChatOneMessage();
        } else {
            msg = new ChatGroupMessage();
        }
        msg.chatFrom = msgData.userId;
        msg.chatType = chatType;
        msg.dataStr = msgData.contentStr;
        msg.data = msgData.content;
        msg.owner = _uid;
        // In a one-to-one chat chatTo is the sender's id, so the message is filed under the peer's
        // conversation: a message from user 42 gets chatFrom 42 and chatTo 42. A group message
        // gets the group id instead.
        if (chatType == ChatType.CHAT_ONE)
            msg.chatTo = msgData.userId;
        else
            msg.chatTo = msgData.groupId;
        msg.type = msgData.content.type;
        // Type 2 messages start as STATE_VOICE_UNREAD; every other type starts as STATE_NORMAL.
        if (msg.type == 2) {
            msg.msgState = BaseMessage.STATE_VOICE_UNREAD;
        } else {
            msg.msgState = BaseMessage.STATE_NORMAL;
        }
        // Received messages are stamped with the local time in seconds, and sendTime (the order of
        // the chat history) in milliseconds.
        msg.time = System.currentTimeMillis() / 1000;
        msg.sendTime = System.currentTimeMillis();
        // msgId comes from the content, so it is the id the sender assigned.
        msg.msgId = msgData.content.messageId;
        if (msg.data.type == 1) {
            msg.msgKey = msg.data.textContent;
        }
        msg.data = msgData.content;
        return msg;
    }

    /**
     * 处理新接收到的消息
     *
     * @param msgData
     * @return
     */
    public static final BaseMessage generateMsg(String msgStr, MessageContent msgData, int chatType) {
        // Takes the chat type from the caller instead of deriving it from a group id, and reads
        // the sender from the content's from field.
        if (msgData == null)
            return null;
        BaseMessage msg;
        long _uid = PersistentUtils.getInstance().getCurrentUserInfo().id;
        if (chatType == ChatType.CHAT_ONE) {
            msg = new ChatOneMessage();
        } else {
            msg = new ChatGroupMessage();
        }
        msg.chatFrom = msgData.from;
        msg.chatType = chatType;
        msg.dataStr = msgStr;
        msg.data = msgData;
        msg.owner = _uid;
        // chatTo is set only for one-to-one chats; for group chats it keeps the new object's
        // default value.
        if (chatType == ChatType.CHAT_ONE)
            msg.chatTo = msgData.from;
        msg.type = msgData.type;
        if (msg.type == 2) {
            msg.msgState = BaseMessage.STATE_VOICE_UNREAD;
        } else {
            msg.msgState = BaseMessage.STATE_NORMAL;
        }
        // time is in seconds as in the other overload, but this overload leaves sendTime unset.
        msg.time = System.currentTimeMillis() / 1000;
        msg.msgId = msgData.messageId;
        if (msg.data.type == 1) {
            msg.msgKey = msg.data.textContent;
        }
        msg.data = msgData;
        return msg;
    }

    public static String getGameUrlAssets(String gameName) {
        String _urlFormat = "file:///android_asset/game/%s/index.html";
        return String.format(_urlFormat, gameName);
    }

    /**
     * On success the parsing and file work are moved off the calling thread; no error listener is
     * passed.
     */
    public static void validateGameConfig() {
        RequestQueue _rq = RKApplication.getInstance().getRequestQueue();
        RequestHelpers.getGameConfig(_rq, new CommonListener() {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                new Thread(new HandlerGameConfigResult(resultInfo)).start();
            }
        }, null);
    }

    /**
     * Parses the game list, replaces the stored list, then checks each listed game that is not
     * found in the bundled asset list through isGameDown, which unpacks or downloads it as needed.
     */
    private static class HandlerGameConfigResult implements Runnable {

        private ResultInfo resultInfo;

        private HandlerGameConfigResult(ResultInfo resultInfo) {
            this.resultInfo = resultInfo;
        }

        @Override
        public void run() {
            try {
                List<GameInfo> gameInfos = CommonUtil.getGson().fromJson(resultInfo.getDataData(), GameInfo.getListType());
                PersistentUtils.getInstance().refreshGameInfos(gameInfos);
                if (gameInfos != null) {
                    List<String> _assetGames = null;
                    try {
                        // If listing the assets fails, the list stays null and every game goes
                        // through the local check.
                        _assetGames = Arrays.asList(RKApplication.getInstance().getAssets().list("game"));
                    } catch (IOException e) {

                    }
                    for (GameInfo gameInfo : gameInfos) {

                        if (_assetGames != null && _assetGames.contains(gameInfo.gameId)) {
                            continue;
                        }

                        // The return value is ignored; the call is made only for its unpack or
                        // download side effect.
                        isGameDown(gameInfo.gameId, gameInfo.url);
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing, storing or checking is logged, and the thread ends.
                Logger.getLogger("BrainsUtils").error("更新游戏列表时出错", e);
            }
        }
    }

    public static void syncGameDiff() {
        RequestQueue _rq = RKApplication.getInstance().getRequestQueue();
        RequestHelpers.getLastGameDiff(_rq, new CommonListener() {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                // The response is parsed and stored on a new thread; no error listener is passed.
                new Thread(new SyncGameDiffRunnable(resultInfo)).start();
            }
        }, null);
    }

    private static class SyncGameDiffRunnable implements Runnable {
        private ResultInfo resultInfo;

        private SyncGameDiffRunnable(ResultInfo resultInfo) {
            this.resultInfo = resultInfo;
        }

        @Override
        public void run() {
            // An empty data field leaves the stored difficulty list unchanged.
            if (resultInfo.getDataData() != null) {
                List<GameDiffInfo> _datas = CommonUtil.getGson().fromJson(resultInfo.getDataData(), GameDiffInfo.getListType());
                PersistentUtils.getInstance().refreshGameDiff(_datas);
            }
        }
    }

    /**获取游戏在手机中的父目录</p>
     * 获取以 /games 结尾的目录变量。
     * @return 手机上父目录的绝对目录
     */
    public static String getGameParentDir() {
        // Gives CommonUtil's base directory plus "/games/", with a trailing separator so names can
        // be appended directly.
        return CommonUtil.getDir() + File.separator + "games" + File.separator;
    }

    /**获取gameId的游戏在手机中的目录</p>
     * 获取以gameId为名称的目录变量。
     * @param gameId 游戏id
     * @return 游戏在手机中的目录
     */
    public static String getGamePath(long gameId) {
        // For gameId 7 this is the parent directory plus "7/".
        return getGameParentDir() +  gameId + File.separator;
    }

    public static String getGameLocalPath(long gameId) {
        return "local:"+ gameId;
    }

    /**
     * 游戏下载路径
     *
     * @param gameId
     * @return
     */
    public static String getGameDownloadPath(long gameId) {
        // The zip lives beside the game folders, for example games/game_7.zip next to games/7/.
        String _format = getGameParentDir() + "game_%d.zip";
        return String.format(_format, gameId);
    }

    /**
     * 游戏目录在手机中的打开路径
     *
     * @param gameId
     * @return
     */
    public static String getSDCardGamePath(long gameId) {
        return "file:///" + getGamePath(gameId) + "index.html";
    }

    /**
     * 游戏是否已可用</p>
     * 目录存在但压缩包仍在时后台解压，目录不存在时下载
     *
     * @param gameId
     * @return
     */
    public static boolean isGameDown(long gameId, String url) {

        // There are three outcomes. A folder with its zip still present means an unfinished
        // unpack, so extraction restarts and false is returned. A folder without a zip returns
        // true. No folder starts a download when a URL is given and returns false.
        boolean isDown = false;
        String _gamePath = getGamePath(gameId);
        File _file = new File(_gamePath);
        File _zipFile = new File(getGameDownloadPath(gameId));
        if (_file.isDirectory()) {
            if (_zipFile.exists()) {
                extractZipFileBackground(_zipFile.getAbsolutePath(), _gamePath);
            } else {
                isDown = true;
            }
        } else {
            if (!StringUtil.isEmptyString(url)) {
                downloadGame(gameId, url);
            }
        }
        return isDown;
    }

    /**在后台解压压缩包，解压完成后删除压缩包。</p>
     * 在主线程中调用时另起线程解压。
     * @see CommonUtil#extractZipFile(String, String)
     * @param zipPath  压缩包文件路径
     * @param targetPath 释放总路径
     */
    public static void extractZipFileBackground(final String zipPath, final String targetPath) {
        // The current thread is matched by the name "main"; there the extraction runs on a new
        // thread, and any other thread extracts inline.
        if (StringUtil.isEqualsString(Thread.currentThread().getName(), "main")) {
            Thread _t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonUtil.extractZipFile(zipPath, targetPath);
                        // The zip is deleted only after extraction succeeds; on IOException it
                        // stays, so the next isGameDown call sees folder plus zip and tries again.
                        new File(zipPath).delete();
                    } catch (IOException e) {

                    }
                }
            });
            _t.start();
        } else {
            try {
                CommonUtil.extractZipFile(zipPath, targetPath);
                new File(zipPath).delete();
            } catch (IOException e) {

            }
        }
    }

    /**
     * 下载游戏
     *
     * @param gameId
     */
    public static void downloadGame(long gameId, String url) {

        // A null URL does nothing, and isGameDown also skips empty URLs before calling this.
        if (url == null) {
            return;
        }

        File _parentDir = new File(getGameParentDir());
        // The games directory is created first so that the zip has a place to be written.
        if (!_parentDir.isDirectory()) {
            _parentDir.mkdirs();
        }

        String _zipPath = getGameDownloadPath(gameId);

        // GameDownloadUtils fetches the URL into games/game_<id>.zip.
        GameDownloadUtils.getInstance().download(gameId, url, _zipPath);
    }

    /**
     * 计算游戏的分数
     *
     * @param result
     * @return
     * @throws Exception
     */
    public static float calcGameScore(GameOverInfo result) throws Exception {
        // Play types 3 and 4 use the practice formula at the end; all other types are scored
        // against the game's config table. The game info must already be stored for result.gameId.
        GameInfo _gi = PersistentUtils.getInstance().getGameInfo(result.gameId);
        if (result.playType != 3 && result.playType != 4) {
            //正常游戏数据
            //获取交互区间
            float _compareParam;
            // Game type 2 compares the rounded-up mean of start and end difficulty, type 1 the
            // number of right answers (rightRate 80 with 20 subjects gives 16.0), and every other
            // type the battle level.
            if (_gi.gameType == 2) {
                _compareParam = getGameDiff(result.gameStartDiff, result.battleDif);
            } else if (_gi.gameType == 1) {
                _compareParam = result.rightRate / 100.0f * result.subjectNum;
            } else {
                _compareParam = result.battleLevel;
            }
            Logger.getLogger("BrainsUtils").info("[calcgameScore] 与parament比较的参数 ： " + _compareParam + ", 游戏参数：" + CommonUtil.getGson().toJson(result));
            // Entries are checked in list order and the first whose parameter is at least the
            // value is used: with parameters 5, 10, 15 and a value of 12, the 15 entry is chosen.
            // A value above every parameter falls back to the last entry.
            for(GameScoreConfig gsc : _gi.config) {
                // 比较参数小于等于配置表里面的参数
                if (_compareParam <= gsc.parameter) {
                    return calcTrainsGameScore(result, gsc);
                }
            }
            return calcTrainsGameScore(result, _gi.config.get(_gi.config.size() - 1));
        }
        //练习模式
        float _rightCount = result.rightRate / 100.0f * result.subjectNum;
        float _mistakeCount = result.subjectNum - _rightCount;
        float _coe;
        // The coefficient bracket goes in 10-point steps: below 60, 60 to under 70, and so on up
        // to 90 and above.
        if (result.rightRate < 60.0f) {
            _coe = _gi.lt60;
        } else if (result.rightRate < 70.0f) {
            _coe = _gi.gte60;
        } else if (result.rightRate < 80.0f) {
            _coe = _gi.gte70;
        } else if (result.rightRate < 90.0f) {
            _coe = _gi.gte80;
        } else {
            _coe = _gi.gte90;
        }
        // Each right answer adds 100 and each mistake removes 50, then the total is scaled by 1 +
        // coefficient: 15 right and 5 mistakes with 0.2 gives 1250 × 1.2 = 1500. Low accuracy can
        // give a negative score.
        return (_rightCount * 100 - _mistakeCount * 50) * (1 + _coe);
    }

    /**
     *  计算训练游戏的分数
     *
     * @param result
     * @param gsc
     * @return
     * @throws Exception
     */
    public static final float calcTrainsGameScore(GameOverInfo result, GameScoreConfig gsc) throws Exception {
        // correctRate is a percent string such as "80%", which this formatter parses to 0.8.
        NumberFormat _nf = NumberFormat.getPercentInstance();
        try {
            Logger.getLogger("BrainsUtils").info("[calcgameScore] 基础参数 == " + gsc.parameter + ", 基础分 == " + gsc.points + ", 实际正确率 == "
                    + (result.rightRate / 100f) + ",标准正确率 == " + _nf.parse(gsc.correctRate).floatValue()
                    + ", 各系数 == " + gsc.coe1 + ", " + gsc.coe2 + ", " + gsc.coe3 + ", " + gsc.coe4);
            // The base points are scaled by actual over standard accuracy and by four
            // coefficients: 100 points, rightRate 60 and "80%" give 100 × 0.75 = 75 when all
            // coefficients are 1.
            float _score = gsc.points * ((result.rightRate / 100f) / (_nf.parse(gsc.correctRate).floatValue())) * gsc.coe1 * gsc.coe2 * gsc.coe3 * gsc.coe4;
            // The passed result is changed in place: integral takes the config level and score
            // takes the computed value.
            result.integral = gsc.level;
            result.score = _score;
            return _score;
        } catch (ParseException e) {
            // A malformed correctRate becomes a checked Exception for the caller.
            throw new Exception("calc score failure: ParseException", e);
        }
    }

    /**
     * 提交本地未上传数据的线程
     */
    private static class CommitOfflineData implements Runnable {

        @Override
        public void run() {
            // Runs on its own thread started from afterLogin, and only queues requests; the
            // results are handled in the listeners.
            final Logger _log = Logger.getLogger("CommitOfflineData");
            final PersistentUtils _pu = PersistentUtils.getInstance();
            RequestQueue _rq = RKApplication.getInstance().getRequestQueue();

            //提交未提交的单项训练
            final List<TRCommitInfo> _trs = _pu.getTRCommitInfos();
            // All pending single trainings go in one request and are deleted together only when
            // the flag is "success"; otherwise they stay stored for the next login.
            if (_trs != null && !_trs.isEmpty()) {
                _log.debug("上传未上传的单项训练，个数：" + _trs.size());
                RequestHelpers.commitTrainingResult(_trs, _rq, new Response.Listener<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        if (StringUtil.isEqualsString(response.flag, "success")) {
                            //去掉已经提交成功后的记录
                            _pu.deleteTRCommitInfo(_trs);
                        }
                    }
                }, null);
            } else {
                _log.debug("没有未上传的单项训练数据");
            }
            //提交未提交的训练计划
            final List<PTCommitInfo> ptInfos = _pu.getPTCommitInfoNoCommit();
            if (ptInfos != null && !ptInfos.isEmpty()) {
                _log.debug("未上传的训练计划个数：" + ptInfos.size());
                // Each plan is sent separately with its own listener, so a success marks only that
                // plan.
                for (PTCommitInfo _ptInfo : ptInfos) {
                    RequestHelpers.commitTrainingPlan(_ptInfo, _rq, new PTCommitListener(_ptInfo), null);
                }
            } else {
                _log.debug("没有未上传的训练计划");
            }
        }
    }


    /**训练计划回传监听函数
     *
     */
    private static class PTCommitListener implements Response.Listener<ResultInfo> {
        /**
         * The plan this listener marks when its own request succeeds.
         */
        private PTCommitInfo info;

        PTCommitListener(PTCommitInfo info) {
            this.info = info;
        }

        @Override
        public void onResponse(ResultInfo response) {
            // Any flag other than "success", or a failed request, leaves the stored plan
            // unchanged, so it is sent again next time.
            if (StringUtil.isEqualsString(response.flag, "success")) {
                info.isCommit = true;
                //提交成功后修改本地对应项的状态
                PersistentUtils.getInstance().updatePTCommitInfo(info);
            }
        }
    }

    /**
     * 根据开始系数和结束系数计算总的系数
     *
     * @param startGameDiff
     * @param endGameDiff
     * @return
     */
    public static int getGameDiff(int startGameDiff, int endGameDiff) {
        // Gives the mean rounded up: 3 and 6 give (3+6+1)>>1 = 5, and 4 and 6 also give 5.
        return (startGameDiff + endGameDiff + 1) >> 1;
    }

    /**
     * 获取游戏系数
     *
     * @param gdi
     * @param goi
     * @return
     */
    public static int getGameDiff(GameDiffInfo gdi, GameOverInfo goi) {
        // Both null gives 1, and if only one is present it decides alone. If both are present, the
        // stored diff wins only when it is newer than the game result.
        if (gdi == null && goi == null) {
            return 1;
        } else if (gdi != null && goi != null) {
            // gameTime is in seconds and goi.time in milliseconds; the L keeps the product in
            // long. gameTime 1000 gives 1,000,000 ms, which beats a goi.time of 900,000.
            if (gdi.gameTime * 1000L > goi.time) {
                return gdi.diff;
            }
            return getGameDiff(goi.gameStartDiff, goi.battleDif);
        } else {
            if (gdi != null) {
                return gdi.diff;
            } else {
                return getGameDiff(goi.gameStartDiff, goi.battleDif);
            }
        }

    }

    /**
     * 开启训练提醒
     */
    public static void invalidateTrainsNotify(NotifyTrainsInfo nti) {
        Context _context = RKApplication.getInstance();
        //设置alarm manager
        AlarmManager _am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // The pending reminder is cancelled first; nothing new is scheduled when reminders are off
        // (remindStatus other than 1) or when no days are set.
        _am.cancel(generateTrainsNotifyIntent());
        if (nti == null || nti.remindStatus != 1) {
            return;
        }

        // Days are 0 for Sunday through 6 for Saturday, matching DAY_OF_WEEK - 1 below.
        int[] _dates = nti.getDates();
        if (_dates == null || _dates.length == 0) {
            return;
        }

        //开始排序，从小到大。
        Arrays.sort(_dates);

        Calendar _calendar = Calendar.getInstance();

        // Converts Calendar's 1-based weekday to the same 0-based scale, so a Wednesday gives 3.
        int _cWeekday = _calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int _cHour = _calendar.get(Calendar.HOUR_OF_DAY);
        int _cMinute = _calendar.get(Calendar.MINUTE);

        int _wd = -1;
        // times[0] is the hour and times[1] the minute of the reminder.
        int[] _times = nti.getTimes();

        boolean _isAfterTime;

        GameOverInfo _goi = PersistentUtils.getInstance().getLastGameOverInfoTrain();
        // If a training game was already played today, today's slot is skipped. Otherwise today
        // qualifies only while the reminder time is still ahead: at 14:30 a 14:45 reminder
        // qualifies, and a 14:30 one does not.
        if (_goi != null && CommonUtil.isToday(_goi.time)) {
            _isAfterTime = false;
        } else {
            if (_times[0] > _cHour) {
                _isAfterTime = true;
            } else if (_times[0] == _cHour) {
                if (_times[1] > _cMinute) {
                    _isAfterTime = true;
                } else {
                    _isAfterTime = false;
                }
            } else {
                _isAfterTime = false;
            }
        }

        //找到今天以后的日期
        for (int _date : _dates) {
            // Dates are sorted, so the first match is the nearest later day, or today when it
            // still qualifies.
            if (_date > _cWeekday || (_date == _cWeekday && _isAfterTime)) {
                _wd = _date;
                break;
            }
        }

        //本周没有剩余的日期时，使用下周的第一个日期
        boolean _nextWeek = false;
        // With no day left this week the earliest day is used a week later: dates 1 and 3 on a
        // Friday (5) give day 1, next week.
        if (_wd == -1) {
            _wd = _dates[0];
            _nextWeek = true;
        }
        // Adding 1 turns the 0-based day back into Calendar's Sunday = 1 numbering.
        _calendar.set(Calendar.DAY_OF_WEEK, _wd + 1);
        _calendar.set(Calendar.HOUR_OF_DAY, _times[0]);
        _calendar.set(Calendar.MINUTE, _times[1]);
        // Seconds are zeroed so the alarm fires at the start of the chosen minute.
        _calendar.set(Calendar.SECOND, 0);
        if (_nextWeek) {
            _calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // As with the heartbeat, setExact keeps the time exact from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _am.setExact(AlarmManager.RTC, _calendar.getTimeInMillis(), generateTrainsNotifyIntent());
        } else {
            _am.set(AlarmManager.RTC, _calendar.getTimeInMillis(), generateTrainsNotifyIntent());
        }
    }

    /**
     * Uses a fixed action and request code so that the cancel at the top of invalidateTrainsNotify
     * matches the intent this method scheduled before.
     */
    private static PendingIntent generateTrainsNotifyIntent() {
        Context _context = RKApplication.getInstance();
        Intent _intent = new Intent("cn.com.evlezo.brains.NOTIFY_TRAINS");
        return PendingIntent.getBroadcast(_context, BrainsConstants.PENDING_NOTIFY_TRAINS, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
