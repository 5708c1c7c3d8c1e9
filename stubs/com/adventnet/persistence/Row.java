/* Stand-in for the maker's framework (can't be had): a row of a table. It keeps the values that it
 * was read with, to find its row again on update. Column names are matched in any case. */
package com.adventnet.persistence;

import java.util.Map;
import java.util.TreeMap;

public class Row
{
	private final String tableName;
	private final Map<String, Object> readValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Row(String tableName, Map<String, Object> readValues)
	{
		this.tableName = tableName;
		this.readValues.putAll(readValues);
		this.values.putAll(readValues);
	}

	public void set(String columnName, Object value)
	{
		values.put(columnName, value);
	}

	public String getTableName()
	{
		return tableName;
	}

	public Map<String, Object> getReadValues()
	{
		return readValues;
	}

	public Map<String, Object> getValues()
	{
		return values;
	}
}
