/*
 * Contest record that Gson fills from JSON and that passes between Android components as a
 * Parcelable. Fields with a SerializedName take the JSON key named there; gameName, active and
 * bestType have none, so Gson matches them by field name. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so adding or moving a field means changing both
 * methods together.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AwardsFightInfo implements Parcelable {
    /**
     * This list type is an ArrayList rather than a plain List, so Gson builds an ArrayList
     * directly.
     */
    public static Type getListType() {
        return new TypeToken<ArrayList<AwardsFightInfo>>() {}.getType();
    }

    @SerializedName(value = "id")
    public long id;
    @SerializedName(value = "contest_id")
    public long contestId;
    @SerializedName(value = "game_id")
    public long gameId;
    public String gameName;
    @SerializedName(value = "contest_name")
    public String contestName;
    @SerializedName(value = "start_time")
    public long startDate;
    @SerializedName(value = "end_time")
    public long endDate;
    public String active;
    @SerializedName(value = "area")
    public String area;
    public String bestType;
    @SerializedName(value = "contest_spec")
    public String explain;
    @SerializedName(value = "pic")
    public String img;
    @SerializedName(value = "game_face")
    public String gameIcon;
    @SerializedName(value = "contest_link")
    public String url;
    /**
     * The JSON key is menber, and the field keeps that spelling.
     */
    @SerializedName(value = "menber")
    public short menber;
    @SerializedName(value = "status")
    public int status;

    public AwardsFightInfo() {}

    protected AwardsFightInfo(Parcel in) {
        id = in.readLong();
        contestId = in.readLong();
        gameId = in.readLong();
        gameName = in.readString();
        contestName = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        active = in.readString();
        area = in.readString();
        bestType = in.readString();
        explain = in.readString();
        img = in.readString();
        gameIcon = in.readString();
        url = in.readString();
        // menber is written with writeValue as a boxed Short and unboxed here; reading it with any
        // other method would shift every read after it.
        menber = (Short) in.readValue(short.class.getClassLoader());
        status = in.readInt();
    }

    public static final Parcelable.Creator<AwardsFightInfo> CREATOR = new Parcelable.Creator<AwardsFightInfo>() {
        @Override
        public AwardsFightInfo createFromParcel(Parcel in) {
            return new AwardsFightInfo(in);
        }

        @Override
        public AwardsFightInfo[] newArray(int size) {
            return new AwardsFightInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(contestId);
        dest.writeLong(gameId);
        dest.writeString(gameName);
        dest.writeString(contestName);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeString(active);
        dest.writeString(area);
        dest.writeString(bestType);
        dest.writeString(explain);
        dest.writeString(img);
        dest.writeString(gameIcon);
        dest.writeString(url);
        dest.writeValue(menber);
        dest.writeInt(status);
    }
}
