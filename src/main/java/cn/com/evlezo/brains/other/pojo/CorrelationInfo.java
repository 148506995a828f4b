/*
 * ORMLite mapping of the CorrelationInfo table with five string columns, one per score name; it
 * declares no id field.
 */
package cn.com.evlezo.brains.other.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CorrelationInfo")
public class CorrelationInfo {
    @DatabaseField(columnName = "Think")
    public String think;

    @DatabaseField(columnName = "Flexibility")
    public String flexibility;

    @DatabaseField(columnName = "Attention")
    public String attention;

    @DatabaseField(columnName = "Speed")
    public String speed;

    @DatabaseField(columnName = "Memory")
    public String memory;
}
