/*
 * Bundles what TrainResultActivity needs, a GameOverInfo and an icon level, so it can ride in an
 * intent extra as a Parcelable. The parcel constructor reads back in writeToParcel's order: the
 * game-over info first, then the level.
 */
package cn.com.evlezo.brains.game.utils;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.evlezo.brains.other.pojo.GameOverInfo;

/**
 * 开启训练结果界面 需要参数
 */
public class TrainsResultParams implements Parcelable {

    /**
     * The result screen reads timing, rate and score from this without a null check, so it should
     * be set.
     */
    public GameOverInfo gameOverInfo;

    /**
     * 训练结果界面图片等级，小于0时不显示图片
     */
    public int imgLevel;

    public TrainsResultParams(GameOverInfo gameOverInfo, int imgLevel) {
        this.gameOverInfo = gameOverInfo;
        this.imgLevel = imgLevel;
    }

    protected TrainsResultParams(Parcel in) {
        // readValue rebuilds the object that writeValue stored with its type tag, using
        // GameOverInfo's class loader; a null written value comes back null.
        gameOverInfo = (GameOverInfo) in.readValue(GameOverInfo.class.getClassLoader());
        imgLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gameOverInfo);
        dest.writeInt(imgLevel);
    }

    /**
     * getParcelableExtra uses CREATOR to rebuild this type from the intent.
     */
    public static final Parcelable.Creator<TrainsResultParams> CREATOR = new Parcelable.Creator<TrainsResultParams>() {

        @Override
        public TrainsResultParams createFromParcel(Parcel source) {
            return new TrainsResultParams(source);
        }

        @Override
        public TrainsResultParams[] newArray(int size) {
            return new TrainsResultParams[size];
        }
    };
}
