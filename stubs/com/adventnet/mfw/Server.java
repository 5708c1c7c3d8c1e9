/* Stand-in for the maker's host server (not rebuilt): only its restore of a backup's database.
 * It runs the database.sql of the archive in one transaction, starting the bundled database where
 * the connection is refused, then calls the handler that restore.handler names. */
package com.adventnet.mfw;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.postgres.PostgresDBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.zoho.framework.utils.FileUtils;
import com.zoho.framework.utils.archive.SevenZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Server implements ServerInterface
{
	private static final Logger LOGGER = Logger.getLogger(Server.class.getName());

	public void restoreDB(String backupFile, String password) throws Exception
	{
		File tempDir = Files.createTempDirectory("restore").toFile();
		DBAdapter startedDB = null;
		Connection connection;
		try
		{
			if (SevenZipUtils.unZip(new File(backupFile), tempDir, List.of("database.sql"), null, password) != 0)
			{
				throw new IOException("database.sql could not be extracted from " + backupFile);
			}
			try
			{
				connection = RelationalAPI.getInstance().getConnection();
			}
			catch (SQLException e)
			{
				LOGGER.log(Level.WARNING, "Database not reached, starting it", e);
				startedDB = new PostgresDBAdapter();
				startedDB.setUpDB(null, null, null);
				connection = RelationalAPI.getInstance().getConnection();
			}
			try (Connection con = connection; Statement statement = con.createStatement())
			{
				con.setAutoCommit(false);
				StringBuilder sql = new StringBuilder();
				for (String line : Files.readAllLines(new File(tempDir, "database.sql").toPath()))
				{
					sql.append(line).append('\n');
					if (line.trim().endsWith(";"))
					{
						statement.execute(sql.toString());
						sql.setLength(0);
					}
				}
				con.commit();
			}
			LOGGER.log(Level.INFO, "Database restored from {0}", backupFile);
			RestoreHandler handler = (RestoreHandler) Class.forName(System.getProperty("restore.handler")).getDeclaredConstructor().newInstance();
			handler.postRestore();
		}
		finally
		{
			FileUtils.deleteDir(tempDir);
			if (startedDB != null)
			{
				startedDB.shutDownDB(null, null, null);
			}
		}
	}
}
