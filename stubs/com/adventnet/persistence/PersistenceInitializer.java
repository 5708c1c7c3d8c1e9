/* Stand-in for the maker's framework (can't be had): where the database settings are. */
package com.adventnet.persistence;

import java.io.File;

public class PersistenceInitializer
{
	public static String getDBParamsFilePath()
	{
		return System.getProperty("server.home") + File.separator + "conf" + File.separator + "database_params.conf";
	}
}
