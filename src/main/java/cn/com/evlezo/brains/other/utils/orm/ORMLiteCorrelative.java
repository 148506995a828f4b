/*
 * Stores one CorrelationInfo object in a single LONG_STRING column as JSON text, using the shared
 * Gson from CommonUtil in both directions. On reads, resultToSqlArg fetches the column as a string
 * and sqlArgToJava parses it; on writes, javaToSqlArg serializes the object.
 */
package cn.com.evlezo.brains.other.utils.orm;

import cn.com.evlezo.brains.other.pojo.CorrelationInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public class ORMLiteCorrelative extends BaseDataType {
	
	private static final ORMLiteCorrelative singleTon = new ORMLiteCorrelative();
	
	/**
	 * ORMLite obtains the instance of a persister class through this static method.
	 */
	public static ORMLiteCorrelative getSingleton() {
		return singleTon;
	}

	public ORMLiteCorrelative(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);
	}

	private ORMLiteCorrelative() {
		super(SqlType.LONG_STRING, new Class[] { CorrelationInfo.class });
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.LONG_STRING;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) throws SQLException {
		try {
			// Text that cannot be parsed, or an argument that is not a String, gives null instead
			// of an exception.
			return CommonUtil.getGson().fromJson((String) sqlArg,
					CorrelationInfo.class);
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
