/*
 * Holds one scoring level of a game's configuration, parsed from the game's config JSON array and
 * mapped to a GameScoreConfig table. GameInfo keeps a list of these in a single column through a
 * custom persister.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;

@DatabaseTable(tableName = "GameScoreConfig")
public class GameScoreConfig {
	
	@SerializedName("level")
	@DatabaseField(columnName = "Level")
	public int level;
	
	@SerializedName("parameter")
	@DatabaseField(columnName = "Parameter")
	public float parameter ;
	
	@SerializedName("accuracy")
	@DatabaseField(columnName = "CorrectRate")
	public String correctRate ;
	
	@SerializedName("coefficient1")
	@DatabaseField(columnName = "Coefficient1")
	public float coe1;
	
	@SerializedName("coefficient2")
	@DatabaseField(columnName = "Coefficient2")
	public float coe2;
	
	@SerializedName("coefficient3")
	@DatabaseField(columnName = "Coefficient3")
	public float coe3;
	
	@SerializedName("coefficient4")
	@DatabaseField(columnName = "Coefficient4")
	public float coe4 ;
	
	@SerializedName("points")
	@DatabaseField(columnName = "Points")
	public float points;//这一级别对应多少能力点
	
	/**
	 * Supplies the full generic type so Gson can parse a JSON array into
	 * ArrayList<GameScoreConfig>.
	 */
	public Type getListType() {
		return new TypeToken<ArrayList<GameScoreConfig>>() {
		}.getType();
	}
}
