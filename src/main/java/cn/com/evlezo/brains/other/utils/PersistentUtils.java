/*
 * Stores the app's local data in two ways: small values (current username and password, city,
 * current user as JSON, a per-user brain report, per-step test results, cached lists) go into
 * key/value preferences, and records (videos, chat and system messages, game configs, game
 * results, offline commit records) go into ORMLite tables reached through the OpenHelper and
 * NUOpenHelper singletons. One shared instance bound to the application context serves every
 * caller. Message queries are scoped by the current user's id, read through getCurrentUserInfo, so
 * a user should be saved before messages are stored or read. Database methods log an SQLException
 * and return null, an empty list or 0 instead of throwing, and most close their helper in a
 * finally block.
 */
package cn.com.evlezo.brains.other.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evlezo.brains.other.pojo.BrainsReportInfo;
import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.NotifyTrainsInfo;
import cn.com.evlezo.brains.other.pojo.PTCommitInfo;
import cn.com.evlezo.brains.other.pojo.TRCommitInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.other.utils.orm.NUOpenHelper;
import cn.com.evlezo.brains.other.utils.orm.OpenHelper;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.pojo.BaseMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatGroupMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatOneMessage;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;
import cn.obvoto.frame.net.tcp.pojo.SystemMessage;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.SharedPreferencesUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 持久化数据处理
 * 轻量级数据直接保存为键值对
 * 复杂对象直接转JSON SQLite保存
 *
 */

public class PersistentUtils
{
    //单例
    private static PersistentUtils mPersistentUtils;
    /**
     * Holds the application instance passed in by getInstance, so preferences are opened against
     * the application context rather than an activity.
     */
    private Context mContext;
    private PersistentUtils(Context context)
    {
        mContext = context;
    }
    /**
     * Creates the single instance on the first call and returns the same object afterwards.
     */
    public static PersistentUtils getInstance()
    {
        if(mPersistentUtils == null)
            mPersistentUtils = new PersistentUtils(RKApplication.getInstance());
        return mPersistentUtils;
    }
    private final Logger log = Logger.getLogger("PersistentUtils");

    //基础配置键值对保存
    public SharedPreferencesUtil getDataSP()
    {
        // Each call builds a new wrapper, but every wrapper names the same "preferences" store, so
        // values written through one are read through another.
        return new SharedPreferencesUtil(this.mContext, "preferences");
    }

    //设置配置键值对保存
    public SharedPreferencesUtil getSettingSP()
    {
        return new SharedPreferencesUtil(this.mContext, "SettingPreferences");
    }

    /**
     * Weak in-memory copies of values that are also written to preferences; the garbage collector
     * may clear them at any time, so the getters fall back to reading preferences.
     */
    private  WeakReference<String> username;
    private  WeakReference<String> pwd;
    private  WeakReference<UserInfo> mUserInfo;

    /**
     * 当前账号保存
     * @param username
     */
    public void setUsername(String username) {
        // A null username drops the cached copy; the null is still passed to putString for the
        // "currentUsername" key.
        if(username == null){
            this.username = null;
        }else{
            this.username = new WeakReference<>(username);
        }
        getDataSP().putString("currentUsername", username);
    }

    /**
     * 当前账号获取
     * @return
     */
    public String getUsername() {
        String s = null;
        // Reloads from preferences when there is no reference or it has been cleared; if nothing
        // is stored, null is returned and no cache is built.
        if(username == null || username.get() == null){
            String _username = getDataSP().getString("currentUsername", null);
            if(_username == null)
                return s;
            username = new WeakReference<>(_username);
        }
        s = username.get();
        return s;
    }

    /**
     * 密码保存
     * @param pwd
     */
    public void setPwd(String pwd) {
        if(pwd == null){
            this.pwd = null;
        }else{
            this.pwd = new WeakReference<>(pwd);
        }
        // Only the output of localEncryption is written to preferences; the in-memory copy keeps
        // the plain value.
        getDataSP().putString("currentPwd", StringUtil.localEncryption(pwd));
    }

    /**
     * 密码获取
     * @return
     */
    public String getPwd() {
        String s = null;
        if(pwd == null || pwd.get() == null){
            String _pwd = getDataSP().getString("currentPwd", null);
            if(_pwd == null)
                return s;
            // The stored value is run through localDecryption before caching, so getPwd returns
            // the same plain value that was passed to setPwd.
            pwd = new WeakReference<>(StringUtil.localDecryption(_pwd));
        }
        s = pwd.get();
        return s;
    }

    /**
     * 保存城市信息
     * @param city
     */
    public void saveCity(String city)
    {
        getDataSP().putString("city", city);
    }

    /**
     * 获取城市信息
     * @return
     */
    public String getCity()
    {
        // Returns the built-in default city string when nothing has been saved under "city".
        return getDataSP().getString("city","北京");
    }

    /**
     * 保存当前用户信息
     * @param info
     */
    public void saveCurrentUserInfo(UserInfo info)
    {
        // A null argument is ignored, so this cannot clear the stored user; clearCurrentUserInfo
        // does that.
        if(info != null)
        {
            mUserInfo = new WeakReference<>(info);
            getDataSP().putString("currentUserInfo", CommonUtil.getGson().toJson(info));
        }
    }

    /**
     * 获取当前用户信息
     * @return
     */
    public UserInfo getCurrentUserInfo()
    {
        UserInfo info = null;
        if(mUserInfo == null || mUserInfo.get() == null)
        {
            String _uiStr = getDataSP().getString("currentUserInfo", null);
            // An empty or missing JSON string gives null without touching the cache, so every call
            // keeps checking preferences until a user is saved.
            if(StringUtil.isEmptyString(_uiStr))
                return info;
            mUserInfo = new WeakReference<>(CommonUtil.getGson().fromJson(_uiStr, UserInfo.class));
        }
        info = mUserInfo.get();
        return info;
    }

    /**
     * 清除当前用户信息
     */
    public void clearCurrentUserInfo()
    {
        // Both the stored copy and the memory copy are cleared.
        mUserInfo = null;
        getDataSP().putString("currentUserInfo", null);
    }

    /**
     * 保存当前用户测试结果
     * @param step
     * @param gameResult
     */
    public void saveTestGameResult(int step, String gameResult)
    {
        // The key is built from the step only, for example step 3 gives "testGameResultStep3", so
        // these results are not separated by user.
        getDataSP().putString("testGameResultStep" + step, gameResult);
    }

    /**
     * 保存当前用户脑报告
     * @param info
     */
    public void saveBrainsReport(BrainsReportInfo info)
    {
        // The report key depends on the current user's id; with no current user, nothing is
        // written or removed.
        UserInfo _ui = getCurrentUserInfo();
        if(_ui != null)
        {
            // For a user with id 42 the key becomes "42brainsReport", so each user on the device
            // keeps a separate report.
            String _key = _ui.id + "brainsReport";
            if(info == null)
            {
                getDataSP().putString(_key, null);
            }
            else
            {
                getDataSP().putString(_key, CommonUtil.getGson().toJson(info));
            }
        }
    }

    /**
     * 获取当前用户脑报告
     * @return
     */
    public BrainsReportInfo getBrainsReport()
    {
        BrainsReportInfo info = null;
        UserInfo _ui = getCurrentUserInfo();
        if(_ui != null)
        {
            String _key = _ui.id + "brainsReport";
            String _json = getDataSP().getString(_key,null);
            if(!StringUtil.isEmptyString(_json))
            {
                info = CommonUtil.getGson().fromJson(_json, BrainsReportInfo.class);
            }
        }
        return info;
    }

    /**
     * 保存缓存
     * @param key
     * @param data
     */
    public void saveCache(String key, List data){
        SharedPreferencesUtil _sp = getDataSP();
        // A null or empty list removes the key, so getCache later returns null for it rather than
        // an empty list.
        if(data == null || data.isEmpty()){
            _sp.remove(key);
        }else{
            _sp.putString(key, CommonUtil.getGson().toJson(data));
        }
    }

    /**
     * 获取缓存
     * @param key
     * @param rType
     * @return
     */
    public List getCache(String key, Type rType){
        SharedPreferencesUtil _sp = getDataSP();
        String _value = _sp.getString(key, null);
        // rType must describe the list's element type so Gson can rebuild the elements; a missing
        // key gives null.
        return _value != null ? (List) CommonUtil.getGson().fromJson(_value, rType) : null;
    }

    /**
     * 获取当前用户测试结果
     * @param step
     */
    public String getTestGameResult(int step)
    {
        return getDataSP().getString("testGameResultStep" + step, null);
    }

    /**
     * 保存系统训练通知消息
     * @param nti
     */
    public void saveNotifyTrainsInfo(NotifyTrainsInfo nti)
    {
        // The notification object is stored under one fixed key, so each save replaces the
        // previous one.
        getDataSP().putObjectWithGson("NotifyTrainsInfo", nti);
    }

    /**
     * 获取系统训练通知消息
     * @return
     */
    public NotifyTrainsInfo getNotifyTrainsInfo()
    {
        return (NotifyTrainsInfo) getDataSP().getObjectWithGson("NotifyTrainsInfo",NotifyTrainsInfo.class);
    }

    /**
     * 保存游戏视屏记录
     * @param info
     */
    public void saveGameVedio(@NonNull VedioInfo info)
    {
        // createOrUpdate inserts a new row or overwrites the row with the same id.
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<VedioInfo, Integer> _dao = _helper.getVedioInfoDao();
        try
        {
            _dao.createOrUpdate(info);
        }
        catch (SQLException e)
        {
            log.error("保存游戏记录失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 设置视频状态
     * @param dbId
     * @param status
     */
    public void setGameVedioStatus(long dbId, int status)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<VedioInfo, Integer> _dao = _helper.getVedioInfoDao();
        try
        {
            UpdateBuilder<VedioInfo, Integer> _ub = _dao.updateBuilder();
            // Only the row whose id equals dbId is changed; the status column is the one
            // getVedioList filters on.
            _ub.setWhere(_dao.updateBuilder().where().eq("id", dbId));
            _ub.updateColumnValue("vedioLocationStatus", status);
            _ub.update();
        }
        catch(SQLException e)
        {
            log.error("更新视频状态失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 获取视频信息
     * @param page
     * @param limit
     * @param vedioLocationStatus
     * @return
     */
    public List<VedioInfo> getVedioList(int page, long limit, int vedioLocationStatus)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<VedioInfo, Integer> _dao = _helper.getVedioInfoDao();
        try
        {
            // Results are ordered by addTimeL descending, so page 0 holds the newest videos.
            QueryBuilder<VedioInfo, Integer> _qb = _dao.queryBuilder().orderBy("addTimeL", false);
            if(limit > 0)
            {
                _qb.limit(limit);
                // Pages are zero-based: page 2 with limit 10 gives offset 20, that is rows 21 to
                // 30 in newest-first order. A limit of 0 or below returns all rows and ignores
                // page.
                _qb.offset(page* limit);
            }
            // A negative status means no filter on vedioLocationStatus.
            if(vedioLocationStatus >= 0)
            {
                _qb.where().eq("vedioLocationStatus", vedioLocationStatus);
            }
            return _qb.query();
        }catch(SQLException e){
            log.error("获取视频列表失败", e);
        }
        finally {
            _helper.close();
        }
        // Reached only after an SQLException, so callers get an empty list, not null.
        return new ArrayList<>(0);
    }

    /**
     * 消息主人标识
     * @return
     */
    public long getMsgOwner()
    {
        // The current user's id serves as the owner stored on each message; with no current user
        // it is 0, and messages then read and write under owner 0.
        UserInfo _ui = getCurrentUserInfo();
        return _ui == null ? 0 : _ui.id;
    }

    /**
     * 保存信息
     * @param msg
     */
    public void saveBaseMessage(BaseMessage msg)
    {
        // The owner is stamped when the message is saved, which is why messages saved under one
        // account are not returned after the current user changes.
        msg.owner = getMsgOwner();
        // Only one-to-one messages that carry content are serialised into dataStr (in Base64, as
        // fromBase64 reads it back) and get chatFrom filled in. The check is on msg.type, while the
        // table is chosen below by msg.chatType.
        if(msg.data != null && msg.type == ChatType.CHAT_ONE)
        {
            msg.dataStr = msg.data.toBase64();
            msg.chatFrom = msg.data.from;
            // For an incoming message (sender is not the owner), chatTo is set to the sender so
            // the message is listed under the sender's conversation; for the owner's own messages,
            // chatTo keeps the value the caller set.
            if(msg.data.from != msg.owner)
            {
                msg.chatTo = msg.data.from;
            }
        }
        Dao _dao;
        // Group and system messages have their own tables; any other chatType, including
        // one-to-one, goes to the one-to-one table.
        if(msg.chatType == ChatType.CHAT_GROUP)
        {
            _dao = OpenHelper.getInstance().getChatGroupMessageDao();
        }
        else if(msg.chatType == ChatType.CHAT_SYSTEM)
        {
            _dao = OpenHelper.getInstance().getSystemMessageDao();
        }
        else
        {
            _dao = OpenHelper.getInstance().getChatOneMessageDao();
        }
        try {
            _dao.createOrUpdate(msg);
        } catch (SQLException e) {
            log.error("消息列表更新失败", e);
        }
        finally {
            OpenHelper.getInstance().close();
        }
    }

    /**
     * 获取信息列表
     * @param chatTo
     * @param chatType
     * @param firstSendTime
     * @param limit
     * @return
     */
    public List<? extends BaseMessage> getBaseMessageList(long chatTo, int chatType, long firstSendTime, long limit)
    {
        Dao _dao;
        if(chatType == ChatType.CHAT_GROUP)
        {
            _dao = OpenHelper.getInstance().getChatGroupMessageDao();
        }
        else if(chatType == ChatType.CHAT_SYSTEM)
        {
            _dao = OpenHelper.getInstance().getSystemMessageDao();
        }
        else
        {
            _dao = OpenHelper.getInstance().getChatOneMessageDao();
        }

        try {

            long _count = 0;
            // The first page (firstSendTime 0) counts all of the owner's messages in this
            // conversation so the query can jump to the last limit rows.
            if(firstSendTime == 0 && limit > 0) {
                _count = _dao.queryBuilder().where().eq("MsgOwner", getMsgOwner()).and().eq("ChatTo", chatTo).countOf();
            }
            QueryBuilder<BaseMessage,Integer> _qb = _dao.queryBuilder();
            Where<BaseMessage,Integer> _where = _qb.where();
            _where.eq("MsgOwner", getMsgOwner()).and().eq("ChatTo", chatTo);
            if(limit > 0) {
                _qb.limit(limit);
            }
            if(_count > 0) {
                // With 25 stored messages and limit 10, the offset is 15, so rows 16 to 25 come
                // back in ascending SendTime order, which is the newest ten with the oldest first.
                _qb.offset(_count - limit);
            }
            if(firstSendTime > 0){
                _where.and().lt("SendTime", firstSendTime);
            }
            // A later page takes the newest rows before firstSendTime, so it is read newest first
            // and then put back in ascending order.
            _qb.orderBy("SendTime", firstSendTime == 0);
            List<BaseMessage> _result = _qb.query();
            if(firstSendTime > 0)
                Collections.reverse(_result);
            for(BaseMessage baseMessage : _result)
                baseMessage.data = MessageContent.fromBase64(baseMessage.dataStr);
            return _result;
        } catch (SQLException e) {
            log.error("查询失败", e);
        } finally {
            OpenHelper.getInstance().close();
        }
        // Null here means the query failed, which is different from an empty list.
        return null;
    }

    /**
     * 获取系统消息列表
     * @param firstSendTime
     * @param limit
     * @return
     */
    public List<SystemMessage> getSystemInfoList(long firstSendTime, long limit)
    {
        Dao<SystemMessage,Integer>  _dao = OpenHelper.getInstance().getSystemMessageDao();
        try {
            long _count = 0;
            if(firstSendTime == 0 && limit > 0) {
                // Works like getBaseMessageList but is scoped by owner only, with no ChatTo
                // filter, so every system message of the current user is paged.
                _count = _dao.queryBuilder().where().eq("MsgOwner", getMsgOwner()).countOf();
            }
            QueryBuilder<SystemMessage,Integer> _qb = _dao.queryBuilder();
            Where<SystemMessage,Integer> _where = _qb.where();
            _where.eq("MsgOwner", getMsgOwner());
            if(limit > 0) {
                _qb.limit(limit);
            }
            if(_count > 0) {
                _qb.offset(_count - limit);
            }
            if(firstSendTime > 0){
                _where.and().lt("SendTime", firstSendTime);
            }
            _qb.orderBy("SendTime", firstSendTime == 0);
            List<SystemMessage> _result = _qb.query();
            if(firstSendTime > 0)
                Collections.reverse(_result);
            // System rows are decoded the same way so callers get a filled data field.
            for(BaseMessage baseMessage : _result)
                baseMessage.data = MessageContent.fromBase64(baseMessage.dataStr);
            return _result;
        } catch (SQLException e) {
            log.error("查询失败", e);
        } finally {
            OpenHelper.getInstance().close();
        }
        return null;
    }

    /**
     * 删除所有系统消息
     */
    public void deleteAllSystemMessageInfo()
    {
        Dao<SystemMessage,Integer> _dao = OpenHelper.getInstance().getSystemMessageDao();
        DeleteBuilder<SystemMessage,Integer> _db = _dao.deleteBuilder();
        Where<SystemMessage,Integer> _where = _db.where();
        try
        {
            // Deletes only the current owner's system messages; rows stored under other owners
            // remain.
            _where.eq("MsgOwner", getMsgOwner());
            _db.delete();
        }
        catch (SQLException e)
        {
            log.error("数据删除失败", e);
        }
        finally {
            OpenHelper.getInstance().close();
        }
    }

    /**
     * 查询系统消息， 提取最后一条消息
     * @return
     */
    public BaseMessage getSystemInfo()
    {
        BaseMessage info = null;
        Dao<SystemMessage,Integer>  _dao = OpenHelper.getInstance().getSystemMessageDao();
        QueryBuilder<SystemMessage,Integer> _db = _dao.queryBuilder();
        Where<SystemMessage,Integer> _where = _db.where();
        try
        {
            _where.eq("msgOwner", getMsgOwner());
            // No order is set on this query, so the returned message is the last row in the order
            // the database returns them.
            List<SystemMessage> messages = _db.query();
            int count = 0;
            for(BaseMessage baseMessage: messages)
            {
                baseMessage.data = MessageContent.fromBase64(baseMessage.dataStr);
                if(baseMessage.msgState == BaseMessage.STATE_UNREAD)
                    count++;
            }
            // With no rows, or when the query fails, the result stays null.
            if(messages != null && messages.size()> 0)
                info = messages.get(messages.size() - 1);
        }
        catch (SQLException e)
        {
            log.error("系统消息获取失败", e);
        }
        finally
        {
            OpenHelper.getInstance().close();
        }
        return info;
    }

    /**
     * 删除一条数据
     * @param msg
     * @param chatType
     */
    public void deleteOneMessageInfo(BaseMessage msg, int chatType)
    {
        Dao _dao;
        if(chatType == ChatType.CHAT_GROUP)
        {
            _dao = OpenHelper.getInstance().getChatGroupMessageDao();
        }
        else if(chatType == ChatType.CHAT_SYSTEM)
        {
            _dao = OpenHelper.getInstance().getSystemMessageDao();
        }
        else
        {
            _dao = OpenHelper.getInstance().getChatOneMessageDao();
        }
        DeleteBuilder<BaseMessage,Integer> _db = _dao.deleteBuilder();
        Where<BaseMessage,Integer> _where = _db.where();
        try
        {
            // Rows are matched by msgId alone within the table chosen by chatType.
            _where.eq("MsgId", msg.msgId);
            _db.delete();
        }
        catch (SQLException e)
        {
            log.error("数据删除失败", e);
        }
    }

    /**
     * 更变数据状态
     * @param msgId
     * @param msgState
     */
    public int updateMessageState(String msgId, int msgState, int chatType)
    {
        int _uc = 0;
        Dao<ChatGroupMessage, Integer> _daoGroup = OpenHelper.getInstance().getChatGroupMessageDao();
        Dao<SystemMessage, Integer> _daoSystem = OpenHelper.getInstance().getSystemMessageDao();
        Dao<ChatOneMessage, Integer> _daoOne = OpenHelper.getInstance().getChatOneMessageDao();
        try
        {
            // The update is tried on the group, system and one-to-one tables in that order, and
            // the number of changed rows is summed; for example one matching row in the system
            // table returns 1.
            for(int i = 0; i < 3; i++)
            {
                Dao _dao;
                if (i == 0)
                {
                    _dao = _daoGroup;
                }
                else if (i == 1)
                {
                    _dao = _daoSystem;
                } else
                {
                    _dao = _daoOne;
                }
                try
                {
                    UpdateBuilder _ub = _dao.updateBuilder();
                    _ub.setWhere(_ub.where().eq("MsgId", msgId));
                    _uc += _ub.updateColumnValue("MsgState", msgState).update();
                } catch(SQLException e){
                    // On the first failure the total is reset to 0 and the remaining tables are
                    // skipped, so 0 means either no matching row or an error.
                    _uc = 0;
                    log.error("更新失败", e);
                    break;
                }
            }
        }
        finally
        {
            OpenHelper.getInstance().close();
        }
        return _uc;
    }

    /**
     * 更新消息标记为已读
     * @param chatType
     * @param chatTo
     * @return
     */
    public int updateMessageToRead(int chatType,long chatTo)
    {
        int i = 0;
        Dao _dao;
        if(chatType == ChatType.CHAT_GROUP)
        {
            _dao = OpenHelper.getInstance().getChatGroupMessageDao();
        }
        else if(chatType == ChatType.CHAT_SYSTEM)
        {
            _dao = OpenHelper.getInstance().getSystemMessageDao();
        }
        else
        {
            _dao = OpenHelper.getInstance().getChatOneMessageDao();
        }
        try
        {
            UpdateBuilder _ub = _dao.updateBuilder();
            // Only the current owner's unread messages in this conversation change to the normal
            // state; the return value is the number of rows changed, or 0 on failure.
            _ub.setWhere(_dao.updateBuilder().where().eq("MsgOwner", getMsgOwner()).and().eq("MsgState",BaseMessage.STATE_UNREAD).and().eq("ChatTo",chatTo));
            return _ub.updateColumnValue("MsgState", BaseMessage.STATE_NORMAL).update();
        } catch (SQLException e) {
            log.error("更新失败", e);
        } finally {
            OpenHelper.getInstance().close();
        }
        return i;
    }

    /**
     * 刷新游戏配置
     * @param gameInfos
     */
    public void refreshGameInfos(List<GameInfo> gameInfos)
    {
        NUOpenHelper _oh = NUOpenHelper.getInstance();
        try {
            Dao<GameInfo,Integer> _giDao = _oh.getGameInfoDao();
            // The game config table is emptied and then filled with the new list, so afterwards it
            // holds exactly the rows from this list; configs go through NUOpenHelper, not
            // OpenHelper.
            TableUtils.clearTable(_oh.getConnectionSource(), GameInfo.class);
            _giDao.create(gameInfos);
        } catch (SQLException e) {
            log.error("游戏配置刷新失败", e);
        } finally {
            _oh.close();
        }
    }

    /**
     * 获取本地缓存的游戏列表
     * @return
     */
    public List<GameInfo> getGameInfos()
    {
        NUOpenHelper _oh = NUOpenHelper.getInstance();
        try {
            Dao<GameInfo,Integer> _giDao = _oh.getGameInfoDao();
            return _giDao.queryForAll();
        } catch (SQLException e) {
            log.error("游戏配置列表获取失败", e);
        } finally {
            _oh.close();
        }
        return null;
    }

    /**
     * 根据 AbilityType查询缓存的游戏列表
     * @return
     */
    public List<GameInfo> getGameInfosByAbilityType(int type, int status)
    {
        NUOpenHelper _oh = NUOpenHelper.getInstance();
        try {
            Dao<GameInfo,Integer> _giDao = _oh.getGameInfoDao();
            // A negative status matches every GameStatus; otherwise a row must match both the
            // ability type and the status.
            if(status >= 0)
            {
                HashMap<String, Object> _params = new HashMap<>(2);
                _params.put("AbilityType", type);
                _params.put("GameStatus", status);
                return _giDao.queryForFieldValues(_params);
            }
            else
                return _giDao.queryForEq("AbilityType", type);
        } catch (SQLException e) {
            log.error("游戏配置列表获取失败", e);
        } finally {
            _oh.close();
        }
        return null;
    }
    /**
     * 获取本地缓存的单个游戏配置
     * @param gameId
     * @return
     */
    public GameInfo getGameInfo(long gameId){
        NUOpenHelper _oh = NUOpenHelper.getInstance();
        try {
            Dao<GameInfo,Integer> _giDao = _oh.getGameInfoDao();
            // Returns the first row with this GameId, or null when none is stored.
            return _giDao.queryBuilder().where().eq("GameId", gameId).queryForFirst();
        } catch (SQLException e) {
            log.error("游戏配置获取失败", e);
        } finally {
            _oh.close();
        }
        return null;
    }

    /**
     * 保存计划记录
     * @param info
     */
    public void savePTCommitInfo(PTCommitInfo info)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<PTCommitInfo, Integer> _dao = _helper.getPTCommitInfoDao();
        try
        {
            // Inserts a new plan record or overwrites the one with the same id.
            _dao.createOrUpdate(info);
        }
        catch (SQLException e)
        {
            log.error("离线训练计划结果保存失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 更新计划记录
     * @param info
     */
    public void updatePTCommitInfo(PTCommitInfo info)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<PTCommitInfo, Integer> _dao = _helper.getPTCommitInfoDao();
        try
        {
            // update only changes an existing row, matched by id, and does not insert.
            _dao.update(info);
        }
        catch (SQLException e)
        {
            log.error("离线训练计划结果更新失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 删除计划记录
     * @param info
     */
    public void deletePTCommitInfo(PTCommitInfo info)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<PTCommitInfo, Integer> _dao = _helper.getPTCommitInfoDao();
        try
        {
            _dao.delete(info);
        }
        catch (SQLException e)
        {
            log.error("离线训练计划结果删除失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 删除计划记录
     * @param infos
     */
    public void deletePTCommitInfo(List<PTCommitInfo> infos)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<PTCommitInfo, Integer> _dao = _helper.getPTCommitInfoDao();
        try
        {
            _dao.delete(infos);
        }
        catch (SQLException e)
        {
            log.error("离线训练计划结果删除失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 查询未上传的计划记录
     * @return
     */
    public List<PTCommitInfo> getPTCommitInfoNoCommit()
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<PTCommitInfo, Integer> _dao = _helper.getPTCommitInfoDao();
        try
        {
            // Selects records whose IsCommit flag is false, that is those not yet uploaded.
            return _dao.queryForEq("IsCommit", false);
        }
        catch (SQLException e)
        {
            log.error("获取离线上传训练记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 获取最终计划记录
     * @return
     */
    public PTCommitInfo getLastPTCommitInfo()
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<PTCommitInfo, Integer> _dao = _helper.getPTCommitInfoDao();
        try
        {
            // Ordering by AddTime descending and taking the first row gives the most recent plan
            // record.
            return _dao.queryBuilder().orderBy("AddTime", false).queryForFirst();
        }
        catch (SQLException e)
        {
            log.error("获取离线上传训练记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 保存单个记录
     * @param info
     */
    public void saveTRCommitInfo(TRCommitInfo info)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<TRCommitInfo, Integer> _dao = _helper.getTRCommitInfoDao();
        try
        {
            // Inserts a new record or overwrites the one with the same id.
            _dao.createOrUpdate(info);
        }
        catch (SQLException e)
        {
            log.error("离线单项训练记录保存失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 删除单个
     * @param info
     */
    public void deleteTRCommitInfo(TRCommitInfo info)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<TRCommitInfo, Integer> _dao = _helper.getTRCommitInfoDao();
        try
        {
            _dao.delete(info);
        }
        catch (SQLException e)
        {
            log.error("离线单项训练记录删除失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 批量删除单项训练记录
     * @param infos
     */
    public void deleteTRCommitInfo(List<TRCommitInfo> infos)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<TRCommitInfo, Integer> _dao = _helper.getTRCommitInfoDao();
        try
        {
            _dao.delete(infos);
        }
        catch (SQLException e)
        {
            log.error("离线单项训练记录删除失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 获取单项训练记录
     * @return
     */
    public List<TRCommitInfo> getTRCommitInfos()
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<TRCommitInfo, Integer> _dao = _helper.getTRCommitInfoDao();
        try
        {
            // Returns every stored record, with no filter on whether it was uploaded.
            return _dao.queryForAll();
        }
        catch (SQLException e)
        {
            log.error("获取离线上传记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 保存游戏记录
     * @param info
     */
    public void saveGameOverInfo(GameOverInfo info)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameOverInfo, Integer> _dao = _helper.getGameOverInfoDao();
        try
        {
            // Inserts a new game result or overwrites the one with the same id.
            _dao.createOrUpdate(info);
        }
        catch (SQLException e)
        {
            log.error("保存游戏记录失败", e);
        }
        finally {
            _helper.close();
        }
    }

    /**
     * 根据指定游戏查询游戏记录
     * @param gameId
     * @return
     */
    public List<GameOverInfo> getGameOverInfoByGameId(long gameId)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameOverInfo, Integer> _dao = _helper.getGameOverInfoDao();
        try
        {
            return _dao.queryForEq("GameId", gameId);
        }
        catch (SQLException e)
        {
            log.error("获取游戏记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 获取最近游戏记录
     * @return
     */
    public GameOverInfo getLastGameOverInfo(int playType)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameOverInfo, Integer> _dao = _helper.getGameOverInfoDao();
        try
        {
            // A negative playType means any play type; otherwise only rows with that PlayType
            // count, and the newest by AddTime is returned.
            if(playType < 0)
                return _dao.queryBuilder().orderBy("AddTime", false).queryForFirst();
            else
                return _dao.queryBuilder().orderBy("AddTime", false).where().eq("PlayType", playType).queryForFirst();
        }
        catch (SQLException e)
        {
            log.error("获取游戏记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 训练专用
     * 获取游戏最近游戏记录
     * @return
     */
    public GameOverInfo getLastGameOverInfoTrain()
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameOverInfo, Integer> _dao = _helper.getGameOverInfoDao();
        try
        {
            // Returns the newest record whose PlayType is 0 or 1.
            return _dao.queryBuilder().orderBy("AddTime", false).where().eq("PlayType", 0).or().eq("PlayType", 1).queryForFirst();
        }
        catch (SQLException e)
        {
            log.error("获取游戏记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 获取指定游戏最近游戏记录
     * @return
     */
    public GameOverInfo getLastGameOverInfoById(long gameId, int... playType)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameOverInfo, Integer> _dao = _helper.getGameOverInfoDao();
        try
        {
            QueryBuilder<GameOverInfo, Integer> _qb = _dao.queryBuilder();
            _qb.orderBy("AddTime", false);
            Where<GameOverInfo, Integer> _where = _qb.where().eq("GameId", gameId);
            // Passing no play types matches any play type; for example gameId 7 with play types 0
            // and 2 returns the newest record for game 7 whose PlayType is 0 or 2.
            if(playType != null && playType.length > 0) {
                List<Integer> _playTypeList = new ArrayList<>(playType.length);
                for(int _pt : playType) {
                    _playTypeList.add(_pt);
                }
                _where = _where.and().in("PlayType", _playTypeList);
            }
            return _where.queryForFirst();
        }
        catch (SQLException e)
        {
            log.error("获取游戏记录失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 获取游戏难度信息
     * @return
     */
    public GameDiffInfo getGameDiffInfo(long gameId)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameDiffInfo, Integer> _dao = _helper.getGameDiffInfoDao();
        try
        {
            // Returns the first difficulty row for this game, or null when none is stored.
            return _dao.queryBuilder().where().eq("GameId", gameId).queryForFirst();
        }
        catch (SQLException e)
        {
            log.error("获取难度类游戏难度值失败", e);
        }
        finally {
            _helper.close();
        }
        return null;
    }

    /**
     * 刷新游戏等级
     * @param gameDiffInfos
     */
    public void refreshGameDiff(List<GameDiffInfo> gameDiffInfos)
    {
        OpenHelper _helper = OpenHelper.getInstance();
        Dao<GameDiffInfo, Integer> _dao = _helper.getGameDiffInfoDao();
        try
        {
            // The table is cleared before the insert, so a null list leaves it empty.
            TableUtils.clearTable(_helper.getConnectionSource(), GameDiffInfo.class);
            if(gameDiffInfos != null)
            {
                _dao.create(gameDiffInfos);
            }
        }
        catch (SQLException e)
        {
            log.error("刷新难度类游戏难度值失败", e);
        }
        finally {
            _helper.close();
        }
    }
}
