/*
 * Record that Gson fills from JSON and that ORMLite stores in the GameDiffInfo table, with a list
 * type for parsing arrays.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.List;

@DatabaseTable(tableName = "GameDiffInfo")
public class GameDiffInfo {
    public static final Type getListType() {
        return new TypeToken<List<GameDiffInfo>>() {}.getType();
    }

    @Since(0)
    @DatabaseField(columnName = "dbId", generatedId = true)
    public int dbId;

    @SerializedName(value = "game_id")
    @DatabaseField(columnName = "GameId")
    public long gameId;

    @SerializedName(value = "add_time")
    @DatabaseField(columnName = "GameTime")
    public long gameTime;

    /**
     * Without a SerializedName, Gson matches the key diff by the field name.
     */
    @DatabaseField(columnName = "GameDiff")
    public int diff;

    @SerializedName(value = "user_id")
    @DatabaseField(columnName = "UserId")
    public long userId;
}
