/*
 * ORMLite column type that stores a list of strings as JSON text in a long-text column, using the
 * shared Gson from CommonUtil in both directions. Saving serializes the list, and loading reads
 * the column string and deserializes it back into a list.
 */
package cn.obvoto.frame.utils.orm;

import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public class ORMLiteStringList extends BaseDataType {
	private static final ORMLiteStringList singleTon = new ORMLiteStringList();

	public ORMLiteStringList(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);

	}

	public static ORMLiteStringList getSingleton() {
		return singleTon;
	}


	private ORMLiteStringList() {
		super(SqlType.LONG_STRING, new Class[] { Date.class });
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.LONG_STRING;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int i) throws SQLException {
		
		Object elem=null;
		try {
			// The TypeToken keeps the generic List<String> type so Gson builds a list of strings;
			// for example the text ["a","b"] becomes a two-element list.
			Type type = new TypeToken<List<String>>() {}.getType();
			elem= CommonUtil.getGson().fromJson((String) sqlArg, type);
		} catch (Exception e) {
		}
		// Null when the text is not valid JSON for a string list, because failures are swallowed.
		return elem;
	}
	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
		return CommonUtil.getGson().toJson(javaObject);
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
		
		return defaultStr;
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		
		return results.getString(columnPos);
	}
}
