/* Stand-in for the maker's framework (can't be had): the rows that a query read, and those of
 * them marked for update. */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

public class DataObject
{
	private final List<Row> rows = new ArrayList<>();
	private final List<Row> updatedRows = new ArrayList<>();

	public void addRow(Row row)
	{
		rows.add(row);
	}

	/** The first row of the table, or null. */
	public Row getRow(String tableName)
	{
		return rows.stream().filter(row -> row.getTableName().equalsIgnoreCase(tableName)).findFirst().orElse(null);
	}

	public void updateRow(Row row)
	{
		updatedRows.add(row);
	}

	public List<Row> getUpdatedRows()
	{
		return updatedRows;
	}
}
