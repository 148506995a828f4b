/*
 * Address record that Gson fills from the JSON keys named in the annotations and that travels
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, since a Parcel is read back sequentially.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AddrInfo implements Parcelable {
    @SerializedName(value = "id")
    public long id;
    @SerializedName(value = "user_id")
    public long userId;
    @SerializedName(value = "name")
    public String contactName;
    @SerializedName(value = "tel")
    public String phone;
    @SerializedName(value = "address")
    public String addr;
    /**
     * The JSON key is spelled remard, and the field fills only from that key.
     */
    @SerializedName(value = "remard")
    public String remark;
    /**
     * Without an annotation, Gson matches the key status by the field name.
     */
    public short status;

    public AddrInfo() {}

    protected AddrInfo(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        contactName = in.readString();
        phone = in.readString();
        addr = in.readString();
        remark = in.readString();
        // writeValue stores status boxed, so it reads back as a Short and is unboxed here.
        status = (Short) in.readValue(short.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(contactName);
        dest.writeString(phone);
        dest.writeString(addr);
        dest.writeString(remark);
        dest.writeValue(status);
    }

    public static final Parcelable.Creator<AddrInfo> CREATOR = new Parcelable.Creator<AddrInfo>() {
        @Override
        public AddrInfo createFromParcel(Parcel in) {
            return new AddrInfo(in);
        }

        @Override
        public AddrInfo[] newArray(int size) {
            return new AddrInfo[size];
        }
    };

    /**
     * The anonymous TypeToken subclass keeps the List<AddrInfo> type argument that erasure would
     * drop, so Gson can parse a list of addresses.
     */
    public static final Type getListType() {
        return new TypeToken<List<AddrInfo>>() {}.getType();
    }
}
