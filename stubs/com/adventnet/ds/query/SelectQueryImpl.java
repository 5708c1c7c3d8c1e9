/* Stand-in for the maker's framework (can't be had): a select of columns of one table. */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl
{
	private final Table table;
	private final List<Column> selectColumns = new ArrayList<>();
	private Criteria criteria;

	public SelectQueryImpl(Table table)
	{
		this.table = table;
	}

	public void addSelectColumn(Column column)
	{
		selectColumns.add(column);
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	public Table getTable()
	{
		return table;
	}

	public List<Column> getSelectColumns()
	{
		return selectColumns;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}
}
