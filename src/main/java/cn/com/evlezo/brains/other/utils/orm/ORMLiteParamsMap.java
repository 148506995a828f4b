/*
 * Stores a Map in one LONG_STRING column as a JSON object through the shared Gson, and reads it
 * back typed as Map<String, String>. On reads, resultToSqlArg fetches the column text and
 * sqlArgToJava parses it; on writes, javaToSqlArg serializes the map.
 */
package cn.com.evlezo.brains.other.utils.orm;

import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Map;

public class ORMLiteParamsMap extends BaseDataType {
	
	private static final ORMLiteParamsMap singleTon = new ORMLiteParamsMap();
	
	/**
	 * ORMLite obtains the persister instance through this static method.
	 */
	public static ORMLiteParamsMap getSingleton() {
		return singleTon;
	}

	public ORMLiteParamsMap(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);
	}

	private ORMLiteParamsMap() {
		super(SqlType.LONG_STRING, new Class[] { Map.class });
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.LONG_STRING;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) throws SQLException {
		try {
			// The TypeToken gives Gson the String key and value types that Map.class cannot carry;
			// text that fails to parse yields null.
			Type type = new TypeToken<Map<String, String>>(){}.getType();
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
		// A default value is passed on as its raw text.
		return defaultStr;
	}

}
