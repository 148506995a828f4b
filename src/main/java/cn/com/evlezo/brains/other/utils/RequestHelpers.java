/*
 * Builds the parameter map for each server call the app makes and hands it to NetHelpers, along
 * with an action name, a module name, the caller's Volley RequestQueue and its success and error
 * listeners. Most methods start from NetHelpers.getUserParams and add their own string-valued
 * fields; a few start from an empty HashMap, and getGame sends null. Every call returns as soon as
 * the request is handed over, and the reply reaches the caller later as a ResultInfo through the
 * listeners. Five list methods also return the Volley Request they started.
 */
package cn.com.evlezo.brains.other.utils;

import android.support.annotation.NonNull;

import cn.com.evlezo.brains.other.pojo.PTCommitInfo;
import cn.com.evlezo.brains.other.pojo.TRCommitInfo;
import cn.obvoto.frame.net.NetHelpers;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;

/**
 * Has no fields and every method is static, building a fresh map on each call, so calls from
 * different screens share no parameter state and the class needs no instance or setup order.
 */
@SuppressWarnings("unused")
public class RequestHelpers {

    /**
     * userId is sent only when it is positive. With userId 0 the map holds only phone; with userId
     * 42 it also gets user_id "42".
     */
    public static void sendCode(String mobile, int userId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", mobile);
        if (userId > 0) {
            params.put("user_id", String.valueOf(userId));
        }
        NetHelpers.requestCommon("sendcode", "user", params, rq, cb, errorListener);
    }

    /**
     * Starts from an empty map rather than getUserParams, so only phone and code are sent, with
     * none of the user fields the later calls carry.
     */
    public static void login(String mobile, String code, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", mobile);
        params.put("code", code);
        NetHelpers.requestCommon("login", "user", params, rq, cb, errorListener);
    }

    /**
     * Passes null instead of a map, so no parameters go with this request, not even the fields
     * from getUserParams. The module here is "Game" with a capital G, and module strings are
     * passed to NetHelpers exactly as written throughout this class.
     */
    public static void getGame(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        NetHelpers.requestCommon("game", "Game", null, rq, cb, errorListener);
    }

    /**
     * result goes out unchanged under init_result; nothing here formats or checks it, so the
     * caller must supply the final string the game_result action receives.
     */
    public static void uploadFiveTestResult(String result, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("init_result", result);
        NetHelpers.requestCommon("game_result", "game", params, rq, cb, errorListener);
    }

    /**
     * Builds its map from scratch like login. invitation is added only when
     * StringUtil.isEmptyString(ref) is false. gender is an int turned into text, so 2 becomes "2",
     * and birthday is sent as given, with no format check.
     */
    public static void register(String mobile, String code, String ref, int gender, String birthday, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", mobile);
        params.put("code", code);
        if (!StringUtil.isEmptyString(ref)) {
            params.put("invitation", ref);
        }
        params.put("sex", String.valueOf(gender));
        params.put("birthday", birthday);
        NetHelpers.requestCommon("register", "user", params, rq, cb, errorListener);
    }

    /**
     * Sends only the fields getUserParams() supplies; it differs from getNaoliWeekReport only in
     * the action name.
     */
    public static void getNaoliReport(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams();
        NetHelpers.requestCommon("naoli_report", "user", params, rq, cb, errorListener);
    }

    public static void getNaoliWeekReport(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams();
        NetHelpers.requestCommon("naoli_weekreport", "user", params, rq, cb, errorListener);
    }

    /**
     * Each of the three fields is optional: a null argument leaves its key out, so passing only
     * nickName sends nickname with the user fields and no sex or birthday. An empty string is not
     * null and is still sent. gender is a String here, unlike the int in register.
     */
    public static void editUserData(String nickName, String gender, String brithday, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(6);
        if (nickName != null) {
            params.put("nickname", nickName);
        }
        if (gender != null) {
            params.put("sex", gender);
        }
        if (brithday != null) {
            params.put("birthday", brithday);
        }
        NetHelpers.requestCommon("edit", "user", params, rq, cb, errorListener);
    }

    /**
     * The whole image travels as one string value under image. Nothing here encodes or measures
     * it, so the caller must pass text that is already Base64.
     */
    public static void uploadHeadImg(String base64, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("image", base64);
        NetHelpers.requestCommon("updateHead", "user", params, rq, cb, errorListener);
    }

    /**
     * Only the new number and its code are added; the account being changed is identified only by
     * the fields from getUserParams.
     */
    public static void changePhone(String newPhone, String newCode, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("newphone", newPhone);
        params.put("newcode", newCode);
        NetHelpers.requestCommon("changephone", "user", params, rq, cb, errorListener);
    }

    /**
     * price, payName and payType are forwarded as strings exactly as given, with no numeric
     * parsing or checking.
     */
    public static void recharge(String price, String payName, String payType, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(6);
        params.put("recharge_money", price);
        params.put("recharge_ type", payName);
        params.put("type", payType);
        NetHelpers.requestCommon("recharge", "user", params, rq, cb, errorListener);
    }

    /**
     * 在线脑人
     */
    public static Request getOnlineBrainFriend(int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // page is turned into decimal text, so 1 becomes "1". The Request from requestCommon is
        // returned so the caller can hold it and cancel it through Volley, for example when a
        // newer page load replaces it.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("page", String.valueOf(page));
        return NetHelpers.requestCommon("onlinebrain", "user", params, rq, cb, errorListener);
    }


    /**
     * The target's id goes under user_id, the same key sendCode uses for the current user, so the
     * requester's own identity must come from getUserParams. A long such as 10086 is sent as
     * "10086".
     */
    public static void addFriend(long targetUserId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("user_id", String.valueOf(targetUserId));
        NetHelpers.requestCommon("addfriend", "user", params, rq, cb, errorListener);
    }

    /**
     * type picks between agreeing and refusing and is sent as its decimal text with no range check
     * here, so the caller must pass a value the agreefriend action accepts.
     */
    public static void agreedOrRefuseFriend(long friend, int type, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("user_id", String.valueOf(friend));
        params.put("type", String.valueOf(type));
        NetHelpers.requestCommon("agreefriend", "user", params, rq, cb, errorListener);
    }

    /**
     * The game id is sent under the key type, not under a game id key.
     */
    public static void randomMatching(int gameId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("type", String.valueOf(gameId));
        NetHelpers.requestCommon("random_matching", "user", params, rq, cb, errorListener);
    }

    /**
     * Carries no match id. Only the user fields from getUserParams identify what to cancel, so it
     * pairs with an earlier randomMatching call made with the same user parameters.
     */
    public static void cancelRandomMatching(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams();
        NetHelpers.requestCommon("cancel_random", "user", params, rq, cb, errorListener);
    }

    /**
     * Both the battle id and the score are strings passed unchanged. The same battle_id key is
     * what getRadomBattleResult sends to read the outcome back.
     */
    public static void uploadRandomBattleResult(String radomBattleId, String result, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("battle_id", radomBattleId);
        params.put("score", result);
        NetHelpers.requestCommon("random_battle_result", "user", params, rq, cb, errorListener);
    }

    public static void getRadomBattleResult(String radomBattleId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("battle_id", radomBattleId);
        NetHelpers.requestCommon("radom_result", "user", params, rq, cb, errorListener);
    }

    /**
     * 获取好友列表
     */
    public static Request getFriendsList(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Sends no page parameter, unlike getOnlineBrainFriend. It returns the Request so a caller
        // can cancel a load still in flight.
        HashMap<String, String> params = NetHelpers.getUserParams();
        return NetHelpers.requestCommon("friends", "user", params, rq, cb, errorListener);
    }

    /**
     * friendId goes under user_id as decimal text, the same key addFriend and delFriend use for
     * the other user.
     */
    public static void praiseFriend(long friendId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(3);
        params.put("user_id", String.valueOf(friendId));
        NetHelpers.requestCommon("praise", "user", params, rq, cb, errorListener);
    }

    /**
     * 请求对决
     */
    public static void battlesWithFriend(long friendId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Builds the same map as praiseFriend and differs only in the battles action name.
        HashMap<String, String> params = NetHelpers.getUserParams(3);
        params.put("user_id", String.valueOf(friendId));
        NetHelpers.requestCommon("battles", "user", params, rq, cb, errorListener);
    }

    /**
     * 拒绝、同意对决
     */
    public static void agreeBattles(long gameId, int type, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // gameId goes under brain_id, the same key commitBattlesResult and getBattlesResult later
        // use to name the match; type is sent as its decimal text.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("brain_id", String.valueOf(gameId));
        params.put("type", String.valueOf(type));
        NetHelpers.requestCommon("agreebattles", "user", params, rq, cb, errorListener);
    }

    /**
     * 获取对决信息
     */
    public static void getBattlesInfo(String userId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // userId is a String here and is put in without conversion or a null check; HashMap
        // accepts a null value.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("user_id", userId);
        NetHelpers.requestCommon("getbattles", "user", params, rq, cb, errorListener);
    }

    /**
     * 比赛成绩上传
     */
    public static void commitBattlesResult(long battlesId, int result, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Uses the same action and module, getresult in user, as getBattlesResult. Apart from the
        // argument to getUserParams, the score key is the only difference in what is sent, so
        // leaving it out turns this upload into a result query. A score of 87 is sent as "87".
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("brain_id", String.valueOf(battlesId));
        params.put("score", String.valueOf(result));
        NetHelpers.requestCommon("getresult", "user", params, rq, cb, errorListener);
    }

    /**
     * 获取对战结果
     */
    public static void getBattlesResult(long battlesId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Sends only the match id, with no score. A battlesId of 1024 becomes brain_id "1024".
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("brain_id", String.valueOf(battlesId));
        NetHelpers.requestCommon("getresult", "user", params, rq, cb, errorListener);
    }


    public static void getBanner(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Requests the banner action under the video module, with only the user fields.
        HashMap<String, String> params = NetHelpers.getUserParams();
        NetHelpers.requestCommon("banner", "video", params, rq, cb, errorListener);
    }

    /**
     * 好货推荐 获取首页列表接口
     */
    public static void getInterestingGoodList(int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Starts from an empty map, so the goods list is fetched with page alone and no user
        // fields; page 1 is sent as "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetHelpers.requestCommon("goodlist", "Good", params, rq, cb, errorListener);
    }

    /**
     * Like the goods list, this sends no user fields; only the good's id goes under id.
     */
    public static void getInterestingGoodDetail(long goodId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(goodId));
        NetHelpers.requestCommon("gooddetail", "Good", params, rq, cb, errorListener);
    }

    public static void followGood(long goodId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Adds the good's id under good_id on top of the user fields.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("good_id", String.valueOf(goodId));
        NetHelpers.requestCommon("followgood", "Good", params, rq, cb, errorListener);
    }

    public static void delGood(long gId, int type, long orderId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // All three numbers are always sent, even when zero: orderId 0 goes out as "0" and is
        // never skipped.
        HashMap<String, String> params = NetHelpers.getUserParams(6);
        params.put("good_id", String.valueOf(gId));
        params.put("type", String.valueOf(type));
        params.put("order_id", String.valueOf(orderId));
        NetHelpers.requestCommon("delfollowgood", "Good", params, rq, cb, errorListener);
    }

    public static Request getGoodsList(int type, int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // The type argument is sent under the key status, not type. Returns the Request so a
        // pending page load can be cancelled.
        HashMap<String, String> params = NetHelpers.getUserParams(6);
        params.put("status", String.valueOf(type));
        params.put("page", String.valueOf(page));
        return NetHelpers.requestCommon("followgoodlist", "Good", params, rq, cb, errorListener);
    }

    public static void settingRecipientInfo(String name, String contactCall, String address, int type, String memo, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // remark is added only when memo is not empty per StringUtil.isEmptyString; type is sent
        // under status as decimal text.
        HashMap<String, String> params = NetHelpers.getUserParams(7);
        params.put("tel", contactCall);
        params.put("name", name);
        params.put("address", address);
        if (!StringUtil.isEmptyString(memo)) {
            params.put("remark", memo);
        }
        params.put("status", String.valueOf(type));
        NetHelpers.requestCommon("addressee", "Good", params, rq, cb, errorListener);
    }

    public static void editRecipientInfo(String name, String contactCall, String address, String statue,
                                         String memo, String recId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Unlike settingRecipientInfo, remark is always put, even when memo is null or empty,
        // since HashMap holds null values. statue is a String forwarded under status, and recId
        // names the address under address_id.
        HashMap<String, String> params = NetHelpers.getUserParams(9);
        params.put("tel", contactCall);
        params.put("name", name);
        params.put("address", address);
        params.put("status", statue);
        params.put("remark", memo);
        params.put("address_id", recId);
        NetHelpers.requestCommon("editaddress", "Good", params, rq, cb, errorListener);
    }

    public static void delRecipientInfo(long id, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // The address id is sent under the plain key id.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("id", String.valueOf(id));
        NetHelpers.requestCommon("deladdress", "Good", params, rq, cb, errorListener);
    }

    public static void getRecipientInfoList(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Sends only the user fields; the list needs no paging argument.
        HashMap<String, String> params = NetHelpers.getUserParams();
        NetHelpers.requestCommon("addresslist", "Good", params, rq, cb, errorListener);
    }

    public static void placeOrder(String goodIds, long addrId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // goodIds is one String, so any group of goods must already be joined into a single value
        // by the caller. addrId goes out as decimal text under addr_id.
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("good_id", goodIds);
        params.put("addr_id", String.valueOf(addrId));
        NetHelpers.requestCommon("ordergood", "Good", params, rq, cb, errorListener);
    }

    public static void doPay(long orderId, int payType, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // The only call that uses the Pay module. Both the order id and the pay type are sent as
        // decimal text.
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("order_id", String.valueOf(orderId));
        params.put("paytype", String.valueOf(payType));
        NetHelpers.requestCommon("dopay", "Pay", params, rq, cb, errorListener);
    }

    public static void addGoodRaise(String goodId, String raise, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // The appraisal value goes under pjstatus, and both values are passed unchanged.
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("good_id", goodId);
        params.put("pjstatus", raise);
        NetHelpers.requestCommon("appraise", "Good", params, rq, cb, errorListener);
    }

    public static void getPrizeContest(String province, int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // province is sent under area, beside the decimal page number.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("area", province);
        params.put("page", String.valueOf(page));
        NetHelpers.requestCommon("contest", "Game", params, rq, cb, errorListener);
    }

    public static void uploadContestResult(long contestId, float score, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // String.valueOf on a float always includes a decimal point, so 98.5f is sent as "98.5"
        // and a whole score of 90f as "90.0".
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("contest_id", String.valueOf(contestId));
        params.put("score", String.valueOf(score));
        NetHelpers.requestCommon("contest_result", "Game", params, rq, cb, errorListener);
    }

    public static void getContestRanking(long contestId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Sends the contest id alone beside the user fields.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("contest_id", String.valueOf(contestId));
        NetHelpers.requestCommon("contest_ranking", "Game", params, rq, cb, errorListener);
    }

    public static void settingTrainingRemind(String durationHour, String durationMinute, int status, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // durationHour is sent under remind_date and durationMinute under remind_time; status goes
        // under remind_status as decimal text.
        HashMap<String, String> params = NetHelpers.getUserParams(6);
        params.put("remind_date", durationHour);
        params.put("remind_time", durationMinute);
        params.put("remind_status", String.valueOf(status));
        NetHelpers.requestCommon("training_remind", "Game", params, rq, cb, errorListener);
    }

    public static void getTrainingRemind(RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Adds nothing to the user map, so the user fields alone pick whose reminder is read.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        NetHelpers.requestCommon("get_remind", "Game", params, rq, cb, errorListener);
    }

    public static void getTrainingList(int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Pages through training entries with page as decimal text.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("page", String.valueOf(page));
        NetHelpers.requestCommon("training", "Game", params, rq, cb, errorListener);
    }

    public static void commitTrainingResult(List<TRCommitInfo> commitInfos, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // The whole list is turned into one JSON string by the object from CommonUtil.getGson and
        // sent in a single field, so an empty list still sends a value.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("training_result", CommonUtil.getGson().toJson(commitInfos));
        NetHelpers.requestCommon("training_result", "Game", params, rq, cb, errorListener);
    }

    public static void commitTrainingPlan(PTCommitInfo ci, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // ci is read directly, so it must not be null. result is sent as is, while integral and
        // time are turned into text with String.valueOf.
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("plan_result", ci.result);
        params.put("integral", String.valueOf(ci.integral));
        params.put("training_time", String.valueOf(ci.time));
        NetHelpers.requestCommon("training_plan_submit", "Game", params, rq, cb, errorListener);
    }

    public static void getVideoResultList(int type, int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // A type of 0 leaves the type key out, so no filter is sent; any other value, such as 3,
        // adds type "3". page is always sent.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        if (type != 0) {
            params.put("type", String.valueOf(type));
        }
        params.put("page", String.valueOf(page));
        NetHelpers.requestCommon("getvideoresult", "video", params, rq, cb, errorListener);
    }

    public static void getVideoDetail(String videoId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // The videoId argument is placed under the key type.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("type", videoId);
        NetHelpers.requestCommon("querybyvideoid", "video", params, rq, cb, errorListener);
    }

    /**
     * This and the calls through uploadVideo, plus getSysMsgList and delFriend, go through
     * requestCommonApi rather than requestCommon; the video calls use the Videoupload module.
     */
    public static void praiseVedio(long videoId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("video_id", String.valueOf(videoId));
        NetHelpers.requestCommonApi("videolike", "Videoupload", params, rq, cb, errorListener);
    }

    public static void videoFavorite(long videoId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Same map shape as praiseVedio, with the video id under video_id; only the action name
        // differs.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("video_id", String.valueOf(videoId));
        NetHelpers.requestCommonApi("videofavorite", "Videoupload", params, rq, cb, errorListener);
    }

    public static Request getMyCollectionVideoList(int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Returns the Request from requestCommonApi so the caller can cancel a page load still
        // running.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("page", String.valueOf(page));
        return NetHelpers.requestCommonApi("mycollection", "Videoupload", params, rq, cb, errorListener);
    }

    public static Request getMyPublishVidio(int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Same paging and return handling as getMyCollectionVideoList, with the mypublish action.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("page", String.valueOf(page));
        return NetHelpers.requestCommonApi("mypublish", "Videoupload", params, rq, cb, errorListener);
    }

    public static void cancelUserFavoriteVideo(long videoId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Uses the same video_id key as videoFavorite.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("video_id", String.valueOf(videoId));
        NetHelpers.requestCommonApi("canceluserfavorite", "Videoupload", params, rq, cb, errorListener);
    }

    public static void uploadVideo(String videoTitle, String videoDesc, long gameId, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Only text fields and the game id are sent: the title goes under content and the
        // description under memo. No file data is placed in this map.
        HashMap<String, String> params = NetHelpers.getUserParams(5);
        params.put("content", videoTitle);
        params.put("memo", videoDesc);
        params.put("game_id", String.valueOf(gameId));
        NetHelpers.requestCommonApi("videoupload", "Videoupload", params, rq, cb, errorListener);
    }

    public static void infoPrompt(int page, RequestQueue rq, Response.Listener<ResultInfo> cb, Response.ErrorListener errorListener) {
        // Uses the module name "User" with a capital U, beside the decimal page number.
        HashMap<String, String> params = NetHelpers.getUserParams(4);
        params.put("page", String.valueOf(page));
        NetHelpers.requestCommon("info", "User", params, rq, cb, errorListener);
    }

    public static void getMyIntegralRule(RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // Passes the map from getUserParams() straight in, with no extra keys.
        NetHelpers.requestCommon("getrule", "game", NetHelpers.getUserParams(), rq, listener, errorListener);
    }

    public static void searchUser(@NonNull String condition, int page, RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // @NonNull is only an annotation for tools and adds no runtime check, so a null condition
        // would still be put in the map.
        HashMap<String, String> _params = NetHelpers.getUserParams(5);
        _params.put("condition", condition);
        _params.put("page", String.valueOf(page));
        NetHelpers.requestCommon("searchfriend", "game", _params, rq, listener, errorListener);
    }

    public static void getFAQ(int page, RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // type is fixed at "2", so callers cannot ask for another question type through this
        // method.
        HashMap<String, String> _params = NetHelpers.getUserParams(5);
        _params.put("page", String.valueOf(page));
        _params.put("type", "2");
        NetHelpers.requestCommon("getnaoliquestion", "game", _params, rq, listener, errorListener);
    }

    public static void getSysMsgList(int page, RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // Goes through requestCommonApi with the system module and sends the page as decimal text.
        HashMap<String, String> _params = NetHelpers.getUserParams(4);
        _params.put("page", String.valueOf(page));
        NetHelpers.requestCommonApi("getmessagelist", "system", _params, rq, listener, errorListener);
    }

    public static void delFriend(long friendId, RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // Sends through requestCommonApi with module "User", while addFriend uses requestCommon
        // with "user"; both put the other user's id under user_id.
        HashMap<String, String> _params = NetHelpers.getUserParams(4);
        _params.put("user_id", String.valueOf(friendId));
        NetHelpers.requestCommonApi("delfriend", "User", _params, rq, listener, errorListener);
    }


    public static void getGameConfig(RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // Passes only the user fields to the gameconfig action in the game module.
        NetHelpers.requestCommon("gameconfig", "game", NetHelpers.getUserParams(), rq, listener, errorListener);
    }

    public static void getLastGameDiff(RequestQueue rq, Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        // Like getGameConfig, it sends only the user fields, here to the getdiff action.
        NetHelpers.requestCommon("getdiff", "game", NetHelpers.getUserParams(), rq, listener, errorListener);
    }

}
