/*
 * ORMLite column type that stores a Gson JsonElement as long text. Writing saves the element's
 * toString() form, and reading takes the column string from the results and parses it back into a
 * JsonElement.
 */
package cn.obvoto.frame.utils.orm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.Date;
import java.sql.SQLException;

public class ORMLiteJsonElement extends BaseDataType {
	private static final ORMLiteJsonElement singleTon = new ORMLiteJsonElement();

	public ORMLiteJsonElement(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);

	}

	public static ORMLiteJsonElement getSingleton() {
		return singleTon;
	}


	private ORMLiteJsonElement() {
		super(SqlType.LONG_STRING, new Class[] { Date.class });
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.LONG_STRING;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int i) throws SQLException {
		
		JsonElement elem=null;
		try {
			// Any parse failure, including a non-string argument, is swallowed, so the field reads
			// as null.
			elem= new JsonParser().parse((String) sqlArg);
		} catch (Exception e) {
		}
		return elem;
	}
	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
		return javaObject.toString();
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
		
		// The default text is returned unparsed, as the raw SQL argument.
		return defaultStr;
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		
		// Read as a string so sqlArgToJava receives the stored JSON text.
		return results.getString(columnPos);
	}
}
