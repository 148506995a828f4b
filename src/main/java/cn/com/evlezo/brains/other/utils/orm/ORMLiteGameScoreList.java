/*
 * Stores a List of GameScoreConfig in one LONG_STRING column as a JSON array through the shared
 * Gson. On reads, resultToSqlArg takes the column as a string and sqlArgToJava parses it back into
 * the list; on writes, javaToSqlArg serializes the list with toJson.
 */
package cn.com.evlezo.brains.other.utils.orm;

import cn.com.evlezo.brains.other.pojo.GameScoreConfig;
import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class ORMLiteGameScoreList extends BaseDataType {
	
	private static final ORMLiteGameScoreList singleTon = new ORMLiteGameScoreList();
	
	/**
	 * ORMLite obtains the persister instance through this static method.
	 */
	public static ORMLiteGameScoreList getSingleton() {
		return singleTon;
	}

	public ORMLiteGameScoreList(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);
	}

	private ORMLiteGameScoreList() {
		super(SqlType.LONG_STRING, new Class[] { List.class });
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.LONG_STRING;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) throws SQLException {
		try {
			// The TypeToken keeps the element type that List.class loses to erasure, so Gson
			// builds GameScoreConfig elements rather than generic maps. Any parse failure returns
			// null.
			Type type = new TypeToken<List<GameScoreConfig>>(){}.getType();
			return CommonUtil.getGson().fromJson((String) sqlArg,
					type);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
			throws SQLException {
		return CommonUtil.getGson().toJson(javaObject);
	}
	
	@Override
	public Object resultToSqlArg(FieldType fieldType,
			DatabaseResults results, int columnPos) throws SQLException {
		return results.getString(columnPos);
	}
	
	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr)
			throws SQLException {
		// A default value is passed through unchanged as the column's text.
		return defaultStr;
	}

}
