/* Stand-in for the maker's framework (can't be had): sends the root logger to files under
 * <server home>/logs instead of the console. */
package com.adventnet.mfw.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerUtil
{
	public static void initLog(String prefix, long limit, boolean append) throws IOException
	{
		File logs = new File(System.getProperty("server.home"), "logs");
		logs.mkdirs();
		FileHandler handler = new FileHandler(new File(logs, prefix + "%g.txt").getPath(), (int) limit, 10, append);
		handler.setFormatter(new SimpleFormatter());
		Logger root = Logger.getLogger("");
		for (Handler old : root.getHandlers())
		{
			root.removeHandler(old);
		}
		root.addHandler(handler);
	}
}
