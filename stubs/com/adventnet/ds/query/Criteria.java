/* Stand-in for the maker's framework (can't be had): column = value conditions joined by AND.
 * Only the comparator 0, equal, which the tools use, is rebuilt. */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Criteria
{
	private final List<Column> columns = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();

	private Criteria()
	{
	}

	/**
	 * The comparator is ignored, so every value tests equality; the framework's Criteria applies
	 * the comparator given.
	 */
	public Criteria(Column column, Object value, int comparator)
	{
		columns.add(column);
		values.add(value);
	}

	public Criteria and(Criteria other)
	{
		Criteria both = new Criteria();
		both.columns.addAll(columns);
		both.columns.addAll(other.columns);
		both.values.addAll(values);
		both.values.addAll(other.values);
		return both;
	}

	/** The condition with a parameter for each value, in the order of getValues(). */
	public String toSQL()
	{
		return columns.stream().map(column -> column.getColumnName() + " = ?").collect(Collectors.joining(" AND "));
	}

	public List<Object> getValues()
	{
		return values;
	}
}
