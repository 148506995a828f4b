/*
 * Loads the bundled "game_config" asset once, as a JSON object keyed by the ability constants, and
 * turns the entry for a requested ability into a GameInfo flagged as built-in.
 */
package cn.com.evlezo.brains.other.utils;

import android.content.Context;

import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 获取内置游戏
 */
public class InnerGameUtils {

	/**注意力**/
	public static final String ABILITY_ATTENTION = "Attention";
	
	/**思维**/
	public static final String ABILITY_THINK = "Think";
	
	/**灵活**/
	public static final String ABILITY_FLEXIBILITY = "Flexibility";
	
	/**速度**/
	public static final String ABILITY_SPEED = "Speed";
	
	/**记忆**/
	public static final String ABILITY_MEMORY = "Memory";

	/**
	 * 内置游戏配置，以能力名称为键
	 */
	private JsonObject gamesJson;
	
	public InnerGameUtils(Context context) {
		try (InputStream is = context.getAssets().open("game_config")) {
			// The buffer is sized by available() and decoded with the platform default charset; if
			// opening or reading throws, gamesJson stays null.
			byte[] buf = new byte[is.available()];
			is.read(buf);
			String text = new String(buf);
			JsonParser parser = new JsonParser();
			gamesJson = parser.parse(text).getAsJsonObject();
		} catch (IOException e) {
		}
	}
	
	/**
	 * 根据指定的能力获取到内置游戏信息
	 * @param ability 能力名称
	 * @return 游戏信息
	 */
	public GameInfo getGame(String ability) {
		// Each call parses a new GameInfo from the stored JSON element, so changing the returned
		// object does not affect later calls.
		GameInfo gi = CommonUtil.getGson().fromJson(gamesJson.get(ability), GameInfo.class);
		// Marks the result as coming from the bundled config.
		gi.isInner = true;
		return gi;
	}
}
