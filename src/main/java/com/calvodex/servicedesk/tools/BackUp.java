/*
 * Runs the pre-restore database checks through the connection that ConnectionUtil keeps for the
 * active database server. It logs the table count, reads the server status, reads the stored build
 * number and checks for a configuration category. stopDB then closes that kept connection and
 * shuts the database down. The connection is never closed by the query methods; only their
 * statements and result sets are.
 */
package com.calvodex.servicedesk.tools;

import com.adventnet.servicedesk.tools.ConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The checks that a restore makes on the installed server's database before it starts.
 */
public class BackUp
{
	private static final Logger LOGGER = Logger.getLogger(BackUp.class.getName());
	private static BackUp backUp = null;
	/**
	 * Holds the last status read and keeps its old value, starting at 0, when the table has no
	 * row.
	 */
	public int serverstatus;

	public static BackUp getInstance()
	{
		if (backUp == null)
		{
			backUp = new BackUp();
		}
		return backUp;
	}

	public void checkTableCount() throws Exception
	{
		// Called only for its side effect: ConnectionUtil opens and keeps its connection before
		// the table list is read.
		getConnection();
		LOGGER.log(Level.INFO, "Tables listed in TableDetails : {0}", ConnectionUtil.getTbLstFrTDetails().size());
	}

	/**
	 * Status 3 means that the server was stopped cleanly.
	 */
	public boolean checkServerStatus() throws Exception
	{
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT STATUS FROM ServerStatus"); ResultSet rs = ps.executeQuery())
		{
			if (rs.next())
			{
				// The exact code stays in the public field, so a caller can tell apart a status
				// such as 1, 6 or 7 after a false result.
				serverstatus = rs.getInt(1);
			}
		}
		return serverstatus == 3;
	}

	/**
	 * 0 where the database holds no build number.
	 */
	public int getDbBuildNumber() throws Exception
	{
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT PARAMVALUE FROM GlobalConfig WHERE CATEGORY = ? AND PARAMETER = ?"))
		{
			ps.setString(1, "BUILDINFO");
			ps.setString(2, "BUILDNUMBER");
			try (ResultSet rs = ps.executeQuery())
			{
				// The value is trimmed before parsing, so " 14000 " gives 14000; a non-numeric
				// value throws NumberFormatException.
				return rs.next() ? Integer.parseInt(rs.getString(1).trim()) : 0;
			}
		}
	}

	public void stopDB() throws Exception
	{
		// The kept connection is closed before the shutdown, so a later check has to connect
		// again.
		if (ConnectionUtil.conn != null)
		{
			ConnectionUtil.conn.close();
		}
		ConnectionUtil.shutDownDB();
	}

	public static boolean isUEMProductConfiguredAtDB() throws Exception
	{
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT 1 FROM GlobalConfig WHERE CATEGORY = ?"))
		{
			ps.setString(1, "UEM Product");
			try (ResultSet rs = ps.executeQuery())
			{
				// Any matching row is enough; its values are never read.
				return rs.next();
			}
		}
	}

	private static Connection getConnection() throws Exception
	{
		// Each call asks ConnectionUtil again, which returns the same kept connection for the same
		// server.
		return ConnectionUtil.getConnection(ConnectionUtil.getActiveDBServer());
	}
}
