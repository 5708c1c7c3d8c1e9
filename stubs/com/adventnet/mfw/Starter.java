/* Stand-in for the maker's framework (can't be had): loads conf/system_properties.conf and hands
 * out the stand-in server. The host's disk-space monitor is not rebuilt: its calls do nothing. */
package com.adventnet.mfw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Starter
{
	public static void loadSystemProperties() throws IOException
	{
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("server.home"), "conf" + File.separator + "system_properties.conf")))
		{
			properties.load(in);
		}
		System.getProperties().putAll(properties);
	}

	public static ServerInterface getNewServerClassInstance()
	{
		return new Server();
	}

	public static void initializeDiskSpaceMonitor()
	{
	}

	public static void shutDownDiskSpaceMonitor()
	{
	}
}
