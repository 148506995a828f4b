/*
 * Records the result of one finished game as a row in the GameLog table and as a Parcelable, so a
 * result can be passed between Android components. The parcel layout is a fixed field sequence
 * shared by writeToParcel and the Parcel constructor, so a new field must be added to both at the
 * same position. dbId is the only field left out of the parcel, and integral is parcelled but not
 * stored.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obvoto.frame.utils.orm.ORMLiteJsonElement;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GameLog")
public class GameOverInfo implements Parcelable {

	/**
	 * Assigned by ORMLite on insert; since it is not parcelled, a copy rebuilt from a Parcel has
	 * dbId 0.
	 */
	@DatabaseField(columnName = "DbId", generatedId = true)
	private long dbId;
	@DatabaseField(columnName = "GameId")
	public long gameId;				// 游戏Id
	@DatabaseField(columnName = "GameName")
	public String gameName;			// 游戏名称
	@DatabaseField(columnName = "Author")
	public String author;			// 作者名称
	@DatabaseField(columnName = "ImgUrl")
	public String imgUrl;			// 游戏图片Url
	@DatabaseField(columnName = "BattleTime")
	public int battleTime;			// 游戏时长
	@DatabaseField(columnName = "RightRate")
	public float rightRate;			// 正确率
	@DatabaseField(columnName = "SubjectNum")
	public int subjectNum;			// 题目数量
	@DatabaseField(columnName = "GameType")
	public int gameType;			// 游戏类型
	@DatabaseField(columnName = "GameRecord", persisterClass=ORMLiteJsonElement.class)
	public JsonElement gameRecord;	// 游戏记录
	@DatabaseField(columnName = "BattleDif")
	public int battleDif;			// 游戏难度
	@DatabaseField(columnName = "BattleLevel")
	public int battleLevel;			// 游戏级别
	@DatabaseField(columnName = "Score")
	public float score;			// 游戏得分
	@DatabaseField(columnName = "PlayType")
	public int playType;			//游戏模式 0 单机 1 在线训练 2 注册后 3 匹配模式 4对战模式 5约战模式
	@DatabaseField(columnName = "AddTime")
	public long time;				// 游戏结束时间
	/**
	 * Has no DatabaseField, so it travels only through the Parcel and is 0 when a record is read
	 * back from the database.
	 */
	public int integral;	// 闯关结束时返回的积分信息

	@DatabaseField(columnName = "GameStartDiff")
	public int gameStartDiff;		// 难度等级
	
	public GameOverInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reading one out of place would
	 * shift every later value.
	 */
	protected GameOverInfo(Parcel in) {
		gameId = in.readLong();
		gameName = in.readString();
		author = in.readString();
		imgUrl = in.readString();
		battleTime = in.readInt();
		rightRate = in.readFloat();
		subjectNum = in.readInt();
		gameType = in.readInt();
		// A 1 marker means a JSON string follows and is reparsed into a JsonElement; a 0 marker
		// leaves gameRecord null.
		if (in.readByte() == 1) {
			gameRecord = new JsonParser().parse(in.readString());
		}
		battleDif = in.readInt();
		battleLevel = in.readInt();
		score = in.readFloat();
		playType = in.readInt();
		time = in.readLong();
		integral=in.readInt();
		gameStartDiff=in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(gameId);
		dest.writeString(gameName);
		dest.writeString(author);
		dest.writeString(imgUrl);
		dest.writeInt(battleTime);
		dest.writeFloat(rightRate);
		dest.writeInt(subjectNum);
		dest.writeInt(gameType);
		// The presence byte lets a null record come back as null instead of writing a string the
		// reader would then try to parse.
		if (gameRecord == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeString(gameRecord.toString());
		}
		dest.writeInt(battleDif);
		dest.writeInt(battleLevel);
		dest.writeFloat(score);
		dest.writeInt(playType);
		dest.writeLong(time);
		dest.writeInt(integral);
		dest.writeInt(gameStartDiff);
	}

	public static final Parcelable.Creator<GameOverInfo> CREATOR = new Creator<GameOverInfo>() {
		@Override
		public GameOverInfo createFromParcel(Parcel in) {
			return new GameOverInfo(in);
		}

		@Override
		public GameOverInfo[] newArray(int size) {
			return new GameOverInfo[size];
		}
	};
}
