/* Stand-in for the maker's framework (can't be had): Persistence over JDBC, a new connection from
 * RelationalAPI for each call, values always passed as parameters. */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PersistenceImpl implements Persistence
{
	public int update(UpdateQuery query) throws Exception
	{
		List<Object> values = new ArrayList<>(query.getUpdateColumns().values());
		String sql = "UPDATE " + query.getTableName() + " SET " + assignments(query.getUpdateColumns());
		if (query.getCriteria() != null)
		{
			sql += " WHERE " + query.getCriteria().toSQL();
			values.addAll(query.getCriteria().getValues());
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = prepare(con, sql, values))
		{
			return ps.executeUpdate();
		}
	}

	public DataObject get(SelectQueryImpl query) throws Exception
	{
		String table = query.getTable().getTableName();
		String sql = "SELECT " + query.getSelectColumns().stream().map(Column::getColumnName).collect(Collectors.joining(", ")) + " FROM " + table;
		List<Object> values = new ArrayList<>();
		if (query.getCriteria() != null)
		{
			sql += " WHERE " + query.getCriteria().toSQL();
			values.addAll(query.getCriteria().getValues());
		}
		DataObject dataObject = new DataObject();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = prepare(con, sql, values); ResultSet rs = ps.executeQuery())
		{
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				Map<String, Object> row = new HashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				dataObject.addRow(new Row(table, row));
			}
		}
		return dataObject;
	}

	/** Writes each row marked for update over the row that holds the values it was read with. */
	public DataObject update(DataObject dataObject) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (Row row : dataObject.getUpdatedRows())
			{
				List<Object> values = new ArrayList<>(row.getValues().values());
				List<String> match = new ArrayList<>();
				for (Map.Entry<String, Object> read : row.getReadValues().entrySet())
				{
					if (read.getValue() == null)
					{
						match.add(read.getKey() + " IS NULL");
					}
					else
					{
						match.add(read.getKey() + " = ?");
						values.add(read.getValue());
					}
				}
				String sql = "UPDATE " + row.getTableName() + " SET " + assignments(row.getValues()) + " WHERE " + String.join(" AND ", match);
				try (PreparedStatement ps = prepare(con, sql, values))
				{
					ps.executeUpdate();
				}
			}
		}
		return dataObject;
	}

	private static String assignments(Map<String, Object> columns)
	{
		return columns.keySet().stream().map(column -> column + " = ?").collect(Collectors.joining(", "));
	}

	/** Values go untyped, so that the database converts each to its column's type. */
	private static PreparedStatement prepare(Connection con, String sql, List<Object> values) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++)
		{
			ps.setObject(i + 1, values.get(i), Types.OTHER);
		}
		return ps;
	}
}
