/*
 * Finds the server home from the server.home system property or, for standalone tools, from the
 * working folder, and reads single keys from conf/product.conf under it. The instance is a lazily
 * made singleton that holds no state. The standalone flag is static, so setStandAlone must run
 * before getRootDir for the fallback to apply. Every property lookup reopens and reparses the
 * file, so edits show up on the next call.
 */
package com.adventnet.servicedesk.server.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Knows the server home and what its conf/product.conf says of the installed product.
 */
public class SDDataManager
{
	private static final Logger LOGGER = Logger.getLogger(SDDataManager.class.getName());
	private static SDDataManager sdDataManager = null;
	private static boolean standAlone = false;

	public static SDDataManager getInstance()
	{
		if (sdDataManager == null)
		{
			sdDataManager = new SDDataManager();
		}
		return sdDataManager;
	}

	public static void setStandAlone(boolean isStandAlone)
	{
		standAlone = isStandAlone;
	}

	/**
	 * The server home with a trailing separator. Without server.home, a standalone tool takes the
	 * parent of its working folder, since tools are started from <server home>/bin; else null.
	 */
	public String getRootDir()
	{
		String rootDir = System.getProperty("server.home");
		if (rootDir == null && standAlone)
		{
			// Example: a tool started in /opt/sd/bin gets /opt/sd here, which the separator check
			// below turns into /opt/sd/.
			rootDir = new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
		}
		if (rootDir == null || rootDir.endsWith(File.separator))
		{
			return rootDir;
		}
		return rootDir + File.separator;
	}

	public String getBuildNumber()
	{
		return getProductProperty("build_number");
	}

	public String getProductName()
	{
		return getProductProperty("product_name");
	}

	/**
	 * A key of conf/product.conf; null where the file can't be read.
	 */
	String getProductProperty(String key)
	{
		Properties product = new Properties();
		// A null root makes this path start with the text "null", so the read normally fails and
		// every key comes back null.
		try (InputStream in = new FileInputStream(getRootDir() + "conf" + File.separator + "product.conf"))
		{
			product.load(in);
		}
		catch (IOException e)
		{
			LOGGER.log(Level.WARNING, "product.conf could not be read", e);
		}
		// After a failed load the Properties object is empty, so every key gives null rather than
		// an exception.
		return product.getProperty(key);
	}
}
