/*
 * Describes one training game both as a Gson model of the server's game list and as an ORMLite row
 * in the GameInfo table, so a parsed list can be stored and read back as the same objects. Each
 * field carries a JSON key and a column name, which often differ from each other and from the
 * field name. The score configuration list and the correlation object are nested values that
 * custom persisters write into single columns.
 */
package cn.com.evlezo.brains.other.pojo;

import cn.com.evlezo.brains.other.utils.orm.ORMLiteCorrelative;
import cn.com.evlezo.brains.other.utils.orm.ORMLiteGameScoreList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "GameInfo")
public class GameInfo {
	
	/**
	 * gameId is the table's primary key (id = true), so saving a game whose id already exists
	 * targets that same row instead of adding another.
	 */
	@SerializedName("game_id")
	@DatabaseField(id = true, columnName = "GameId")
	public long gameId;
	
	@SerializedName("game_add")
	@DatabaseField(columnName = "GameAdd")
	public String url;
	
	@SerializedName("game_name")
	@DatabaseField(columnName = "GameName")
	public String gameName;
	
	@SerializedName("marked")
	@DatabaseField(columnName = "GameExplain")
	public String explain;

	@SerializedName("game_face")
	@DatabaseField(columnName = "ImgUrl")
	public String imgUrl;
	
	@SerializedName("ability_type")
	@DatabaseField(columnName = "AbilityType")
	public int gameType;
	
	@SerializedName("ability_type_name")
	@DatabaseField(columnName = "GameTypeName")
	public String gameTypeName;

	@SerializedName("game_status")
	@DatabaseField(columnName = "GameStatus")
	public int gameStatus;
	
	@SerializedName("focus")   //  注意力占比
	@DatabaseField(columnName = "AttentionOcc")
	public String attentionOcc;
	
	@SerializedName("memory")	//记忆力占比
	@DatabaseField(columnName = "MemoryOcc")
	public String memoryOcc;
	
	@SerializedName("speed")	//运算能力占比
	@DatabaseField(columnName = "SpeedOcc")
	public String speedOcc;
	
	@SerializedName("flexibility")  		//灵活性占比
	@DatabaseField(columnName = "FlexibilityOcc")
	public String flexibilityOcc;
	
	@SerializedName("thinking")  		//思维能力占比
	@DatabaseField(columnName = "ThinkOcc")
	public String thinkOcc;

	
	@SerializedName("spec")		//游戏玩法
	@DatabaseField(columnName = "PlayingMethod")
	public String playingMethod;
	
	/**
	 * The whole list is stored in the one GameConfig column through ORMLiteGameScoreList, not as
	 * separate GameScoreConfig rows.
	 */
	@SerializedName("config")	
	@DatabaseField(columnName = "GameConfig",persisterClass=ORMLiteGameScoreList.class)   //数据库字段与mode字段不一致
	public ArrayList<GameScoreConfig> config;
	/**
	 * Gives the full generic List<GameInfo> type that Gson needs to parse a JSON array into this
	 * class, since a plain List class would lose the element type.
	 */
	public static Type getListType() {
		return new TypeToken<List<GameInfo>>() {
		}.getType();
	}
	
	@SerializedName("correlation")
	@DatabaseField(columnName = "GameCorrelation",persisterClass=ORMLiteCorrelative.class)
	public CorrelationInfo correlation;
	/**
	 * These five band fields have no SerializedName, so under Gson's default naming they match the
	 * JSON keys lt60 through gte90 by field name.
	 */
	@DatabaseField(columnName = "lt60")
	public float lt60;//小于60分加几个能力点
	@DatabaseField(columnName = "gte60")
	public float gte60;//大于等于60分加几个能力点
	@DatabaseField(columnName = "gte70")
	public float gte70;//大于等于70分加几个能力点
	@DatabaseField(columnName = "gte80")
	public float gte80;//大于等于80分加几个能力点
	@DatabaseField(columnName = "gte90")
	public float gte90;//大于等于90分加几个能力点
	
	
	 // 是否为内置游戏（资源位于assets中）
	@Expose(serialize = false, deserialize = false)
	public boolean isInner;

	
}
