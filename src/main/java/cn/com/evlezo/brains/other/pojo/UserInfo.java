/*
 * Describes a user's profile, points, ability values and VIP period. Gson reads it from JSON,
 * ORMLite stores it as a row keyed by the user id, and Android components pass it to each other as
 * a Parcelable. writeToParcel and the Parcel constructor form one contract: they must handle the
 * same fields in the same order with matching read and write calls, so any new field must be added
 * to both at the same position. level has no @SerializedName, isInit has no column and score has
 * neither, yet all three still travel through the Parcel.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 用户信息
 */
@DatabaseTable(tableName = "UserInfo")
public class UserInfo implements Parcelable
{
    /**
     * id = true makes the server's user_id itself the primary key instead of a generated one, so
     * records with the same user id address the same row.
     */
    @SerializedName("user_id")
    @DatabaseField(id = true, columnName = "_id")
    public long id;//用户ID.

    /**
     * 用户名：手机号
     */
    @SerializedName("phone")
    @DatabaseField(columnName = "userName")
    public String userName;

    /**
     * 昵称.
     */
    @SerializedName("nickname")
    @DatabaseField(columnName = "userNick")
    public String userNick;

    /**
     * 头像.
     */
    @SerializedName("face")
    @DatabaseField(columnName = "userPortrait")
    public String userPortrait;

    /**
     * 性别.
     */
    @SerializedName("sex")
    @DatabaseField(columnName = "gender")
    public int gender;

    /**
     * 生日.
     */
    @SerializedName("birthday")
    @DatabaseField(columnName = "birthday")
    public long birthday;

    /**
     * 积分.
     */
    @SerializedName("integral")
    @DatabaseField(columnName = "integral")
    public long integral;

    /**
     * 兑换积分.
     */
    @SerializedName("exchange_integral")
    @DatabaseField(columnName = "exchangeIntegral")
    public long exchangeIntegral;

    /**
     * 分享次数
     */
    @SerializedName("share_count")
    @DatabaseField(columnName = "shareCount")
    public int shareCount;

    /**
     * 脑粒子等级.
     */
    @DatabaseField(columnName = "level")
    public int level;

    /**
     * 脑力值.
     */
    @SerializedName("naoli")
    @DatabaseField(columnName = "brains")
    public String brains;

    /**
     * 记忆能力值.
     */
    @SerializedName("memory")
    @DatabaseField(columnName = "memory")
    public String memory;

    /**
     * 速度能力值.
     */
    @SerializedName("speed")
    @DatabaseField(columnName = "speed")
    public String speed;

    /**
     * 注意力能力值.
     */
    @SerializedName("focus")
    @DatabaseField(columnName = "attention")
    public String attention;

    /**
     * 灵活性能力值.
     */
    @SerializedName("flexibility")
    @DatabaseField(columnName = "flexibility")
    public String flexibility;

    /**
     * 思考能力值.
     */
    @SerializedName("thinking")
    @DatabaseField(columnName = "think")
    public String think;

    /**
     * 脑力占比.
     */
    @SerializedName("naoli_per")
    @DatabaseField(columnName = "brainsPer")
    public String brainsPer;

    /**
     * 记忆占比.
     */
    @SerializedName("memory_per")
    @DatabaseField(columnName = "memoryPer")
    public String memoryPer;

    /**
     * 速度占比.
     */
    @SerializedName("speed_per")
    @DatabaseField(columnName = "speedPer")
    public String speedPer;

    /**
     * 注意力占比.
     */
    @SerializedName("focus_per")
    @DatabaseField(columnName = "attentionPer")
    public String attentionPer;

    /**
     * 思考占比.
     */
    @SerializedName("thinking_per")
    @DatabaseField(columnName = "thinkPer")
    public String thinkPer;

    /**
     * 灵活占比.
     */
    @SerializedName("flexibility_per")
    @DatabaseField(columnName = "flexibilityPer")
    public String flexibilityPer;

    /**
     * 历史对战胜率.
     */
    @SerializedName("chances")
    @DatabaseField(columnName = "winRate")
    public String winRate;

    /**
     * 训练次数.
     */
    @SerializedName("training_num")
    @DatabaseField(columnName = "trainsCount")
    public int trainsCount;

    /**
     * 点赞次数
     */
    @SerializedName("praise_count")
    @DatabaseField(columnName = "praiseCount")
    public int praiseCount;

    /**
     * 对战次数
     */
    @SerializedName("battles")
    @DatabaseField(columnName = "fightCount")
    public int fightCount;

    /**
     * 训练积分
     */
    public float score;

    /**
     * VIP开始时间
     */
    @SerializedName("vip_starttime")
    @DatabaseField(columnName = "vipStartTime")
    public long vipStartTime;

    /**
     * VIP结束时间
     */
    @SerializedName("vip_endtime")
    @DatabaseField(columnName = "vipEndTime")
    public long vipEndTIme;

    @SerializedName("onefen")
    @DatabaseField(columnName = "oneFen")
    public short oneFen;

    /**
     * 用户所在地区.
     */
    @SerializedName("area")
    @DatabaseField(columnName = "area")
    public String area;

    /**
     * 能力是否初始化
     */
    @SerializedName("init")
    public int isInit;

    /**
     * Distinct from trainsCount: this field comes from the JSON key count and the TrainCount
     * column, while trainsCount comes from training_num.
     */
    @SerializedName("count")
    @DatabaseField(columnName = "TrainCount")
    public int trainCount;
    /**
     * 是否有今日计划.
     */
    @SerializedName("user_today_plan")
    @DatabaseField(columnName = "IsTodayPlan")
    public int isTodayPlan;

    /**
     * No-argument constructor that ORMLite needs to build the rows it loads; Gson can use it as
     * well.
     */
    public UserInfo(){}

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel; a
     * single mismatch shifts every later value and corrupts the rest of the object.
     */
    protected UserInfo(Parcel in) {
        id = in.readLong();
        userName = in.readString();
        userNick = in.readString();
        userPortrait = in.readString();
        gender = in.readInt();
        birthday = in.readLong();
        integral = in.readLong();
        exchangeIntegral = in.readLong();
        shareCount = in.readInt();
        level = in.readInt();
        brains = in.readString();
        memory = in.readString();
        speed = in.readString();
        attention = in.readString();
        flexibility = in.readString();
        think = in.readString();
        brainsPer = in.readString();
        memoryPer = in.readString();
        speedPer = in.readString();
        attentionPer = in.readString();
        thinkPer = in.readString();
        flexibilityPer = in.readString();
        winRate = in.readString();
        trainsCount = in.readInt();
        praiseCount = in.readInt();
        fightCount = in.readInt();
        score = in.readFloat();
        vipStartTime = in.readLong();
        vipEndTIme = in.readLong();

        // writeValue stores a type tag before the value, so readValue returns a boxed Short that
        // the cast unboxes. short.class has no class loader, so null is passed, which is enough
        // for a boxed primitive.
        this.oneFen = (Short) in.readValue(short.class.getClassLoader());
        area = in.readString();
        isInit = in.readInt();
        trainCount = in.readInt();
        isTodayPlan = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild UserInfo objects from a Parcel;
     * createFromParcel only delegates to the protected constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays require.
            return new UserInfo[size];
        }
    };

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order that the Parcel constructor reads them; flags are not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeString(userNick);
        dest.writeString(userPortrait);
        dest.writeInt(gender);
        dest.writeLong(birthday);
        dest.writeLong(integral);
        dest.writeLong(exchangeIntegral);
        dest.writeInt(shareCount);
        dest.writeInt(level);
        dest.writeString(brains);
        dest.writeString(memory);
        dest.writeString(speed);
        dest.writeString(attention);
        dest.writeString(flexibility);
        dest.writeString(think);
        dest.writeString(brainsPer);
        dest.writeString(memoryPer);
        dest.writeString(speedPer);
        dest.writeString(attentionPer);
        dest.writeString(thinkPer);
        dest.writeString(flexibilityPer);
        dest.writeString(winRate);
        dest.writeInt(trainsCount);
        dest.writeInt(praiseCount);
        dest.writeInt(fightCount);
        dest.writeFloat(score);
        dest.writeLong(vipStartTime);
        dest.writeLong(vipEndTIme);

        // Written with writeValue, so the reader must call readValue at this position, not a
        // primitive read.
        dest.writeValue(oneFen);
        dest.writeString(area);
        dest.writeInt(isInit);
        dest.writeInt(trainCount);
        dest.writeInt(isTodayPlan);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<UserInfo> type at runtime, so Gson
     * can turn a JSON array into a list of UserInfo objects instead of maps.
     */
    public static Type getListType()
    {
        return new TypeToken<List<UserInfo>>()
        {
        }.getType();
    }
}
