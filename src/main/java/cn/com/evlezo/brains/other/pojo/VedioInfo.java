/*
 * Describes one video entry: its ids, URL, image, author, related game, praise and favourite
 * counts, plus local data such as the row id, add time and local status. Gson fills it from JSON,
 * ORMLite stores it under a generated row id, and the Parcelable methods copy it between Android
 * components. writeToParcel and the Parcel constructor copy every field, dbId and addTimeL
 * included, in one fixed order, so a new field must be added to both at the same place.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 视频信息.
 */
@DatabaseTable(tableName = "VedioInfoTable")
public class VedioInfo implements Parcelable
{
    /**
     * Generated row id; it is also parcelled, so a copy passed through a Parcel still refers to
     * the same stored row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    @Expose(serialize = false, deserialize = false)
    public long dbId;//数据库ID.
    /**
     * 视频ID.
     */
    @SerializedName("video_id")
    @DatabaseField(columnName = "video_id")
    public long vedioId;

    /**
     * 视频所属分类.
     */
    @SerializedName("video_type_id")
    @DatabaseField(columnName = "vedioTypeId")
    public int vedioTypeId;

    /**
     * 视频地址.
     */
    @SerializedName("video_url")
    @DatabaseField(columnName = "video_url")
    public String vedioUrl;
    /**
     * 作者用户ID.
     */
    @SerializedName("user_id")
    @DatabaseField(columnName = "userId")
    public long userId;

    /**
     * 作者用户名.
     */
    @DatabaseField(columnName = "name")
    public String name;
    /**
     * 所属游戏.
     */
    @SerializedName("game_name")
    @DatabaseField(columnName = "gameName")
    public String gameName;
    /**
     * 作者昵称.
     */
    @SerializedName("nickname")
    @DatabaseField(columnName = "author")
    public String author;
    /**
     * 作者性别.
     */
    @SerializedName("sex")
    @DatabaseField(columnName = "authorGender")
    public int authorGender;
    /**
     * 视频图片.
     */
    @SerializedName("video_pic")//C端
    @DatabaseField(columnName = "vedioImg")
    public String vedioImg;
    /**
     * 是否赞.
     */
    @SerializedName("islike")
    @DatabaseField(columnName = "isLike")
    public short isLike;
    /**
     * 游戏ID.
     */
    @SerializedName("game_id")
    @DatabaseField(columnName = "gameId")
    public long gameId;
    /**
     * 游戏图标.
     */
    @SerializedName("game_face")
    @DatabaseField(columnName = "gameIcon")
    public String gameIcon;

    /**
     * 点赞数量.
     */
    @SerializedName("like_num")
    @DatabaseField(columnName = "praiseNum")
    public int praiseNum;

    /**
     * 收藏次数.
     */
    @SerializedName("favorite_num")
    @DatabaseField(columnName = "favoriteNum")
    public int favoriteNum;

    /***
     * 是否收藏.
     */
    @SerializedName("isfav")//C端
    @DatabaseField(columnName = "isFav")
    public short isFav;
    /**
     * 状态.
     */
    @DatabaseField(columnName = "status")
    public short status;
    /**
     * 游戏记录.
     */
    @DatabaseField(columnName = "gameRecord")
    public String gameRecord;
    /**
     * 添加时间.
     */
    @DatabaseField(columnName = "addTimeL")
    public long addTimeL = System.currentTimeMillis();

    /**
     * 本地视频状态.
     */
    @DatabaseField(columnName = "vedioLocationStatus")
    public int vedioLocationStatus;
    /**
     * 视频说明.
     */
    @SerializedName("memo")
    @DatabaseField(columnName = "memo")
    public String memo;
    /**
     * 作者头像.
     */
    @SerializedName("face")
    @DatabaseField(columnName = "userPortrait")
    public String userPortrait;
    @SerializedName("number")
    @DatabaseField(columnName = "checkCount")
    public int checkCount;

    /**
     * Needed by ORMLite when it loads rows. The addTimeL initializer still runs here and stamps
     * the current time until a loaded value replaces it.
     */
    public VedioInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The addTimeL initializer runs first but is
     * overwritten here, so the original add time survives parcelling.
     */
    protected VedioInfo(Parcel in) {
        dbId = in.readLong();
        vedioId = in.readLong();
        vedioTypeId = in.readInt();
        vedioUrl = in.readString();
        userId = in.readLong();
        name = in.readString();
        gameName = in.readString();
        author = in.readString();
        authorGender = in.readInt();
        vedioImg = in.readString();
        // isLike, isFav and status are written with writeValue, so they come back as boxed Short
        // values that the casts unbox; each read must stay at the same position as its write.
        isLike = (Short) in.readValue(short.class.getClassLoader());
        gameId = in.readLong();
        gameIcon = in.readString();
        praiseNum = in.readInt();
        favoriteNum = in.readInt();
        isFav = (Short) in.readValue(short.class.getClassLoader());
        status = (Short) in.readValue(short.class.getClassLoader());
        gameRecord = in.readString();
        addTimeL = in.readLong();
        vedioLocationStatus = in.readInt();
        memo = in.readString();
        userPortrait = in.readString();
        checkCount = in.readInt();
    }


    /**
     * Static creator that Android looks up by name; createFromParcel hands the Parcel to the
     * protected constructor.
     */
    public static final Creator<VedioInfo> CREATOR = new Creator<VedioInfo>() {
        @Override
        public VedioInfo createFromParcel(Parcel in) {
            return new VedioInfo(in);
        }

        @Override
        public VedioInfo[] newArray(int size) {
            // Array of nulls of the requested size, filled later by the caller.
            return new VedioInfo[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract the Parcel constructor depends on; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dbId);
        dest.writeLong(vedioId);
        dest.writeInt(vedioTypeId);
        dest.writeString(vedioUrl);
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeString(gameName);
        dest.writeString(author);
        dest.writeInt(authorGender);
        dest.writeString(vedioImg);
        // writeValue adds a type tag in front of the short, which readValue on the reading side
        // consumes.
        dest.writeValue(isLike);
        dest.writeLong(gameId);
        dest.writeString(gameIcon);
        dest.writeInt(praiseNum);
        dest.writeInt(favoriteNum);
        dest.writeValue(isFav);
        dest.writeValue(status);
        dest.writeString(gameRecord);
        dest.writeLong(addTimeL);
        dest.writeInt(vedioLocationStatus);
        dest.writeString(memo);
        dest.writeString(userPortrait);
        dest.writeInt(checkCount);
    }

    /**
     * Keeps the generic ArrayList<VedioInfo> type at runtime so Gson can deserialize a JSON array
     * into that list; unlike UserInfo.getListType, it requests ArrayList rather than List.
     */
    public static Type getListType()
    {
        return new TypeToken<ArrayList<VedioInfo>>()
        {
        }.getType();
    }

}
