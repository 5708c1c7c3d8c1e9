/* Stand-in for the maker's framework (can't be had): the base of the database adapters. Only a
 * postgres can be bundled; for the others starting and stopping only log. */
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DBAdapter
{
	private static final Logger LOGGER = Logger.getLogger(DBAdapter.class.getName());

	/** The SQL generator that the properties name is not rebuilt: the stand-ins write plain SQL. */
	public void initialize(Properties properties)
	{
	}

	public void setUpDB(String connectionURL, String userName, String password) throws Exception
	{
		LOGGER.log(Level.INFO, "{0}: this database is never bundled, nothing to start", getClass().getSimpleName());
	}

	public void shutDownDB(String connectionURL, String userName, String password) throws Exception
	{
		LOGGER.log(Level.INFO, "{0}: this database is never bundled, nothing to stop", getClass().getSimpleName());
	}

	/** The names of the tables, as the database reports them. */
	public List<String> getTables(Connection connection) throws SQLException
	{
		List<String> tables = new ArrayList<>();
		try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, "%", new String[] { "TABLE" }))
		{
			while (rs.next())
			{
				tables.add(rs.getString("TABLE_NAME"));
			}
		}
		return tables;
	}

	public String getDBName(Connection connection) throws SQLException
	{
		return connection.getCatalog();
	}
}
