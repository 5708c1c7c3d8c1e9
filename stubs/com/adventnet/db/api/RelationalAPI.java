/* Stand-in for the maker's framework (can't be had): new connections from
 * conf/database_params.conf, whose password is encrypted with CryptoUtil. */
package com.adventnet.db.api;

import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class RelationalAPI
{
	private static final RelationalAPI INSTANCE = new RelationalAPI();

	public static RelationalAPI getInstance()
	{
		return INSTANCE;
	}

	public Connection getConnection() throws Exception
	{
		Properties params = new Properties();
		try (InputStream in = new FileInputStream(PersistenceInitializer.getDBParamsFilePath()))
		{
			params.load(in);
		}
		Class.forName(params.getProperty("drivername"));
		return DriverManager.getConnection(params.getProperty("url"), params.getProperty("username"), CryptoUtil.decrypt(params.getProperty("password")));
	}
}
