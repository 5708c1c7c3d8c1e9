/*
 * Reports a running server when a TCP connect to the configured web port on localhost succeeds.
 */
package com.adventnet.servicedesk.server.utils;

import java.io.IOException;
import java.net.Socket;

public class SDClientUtil
{
	/**
	 * True when something answers on this machine at the web_port of conf/product.conf.
	 */
	public boolean isServerAlreadyRunning()
	{
		// A missing or non-numeric web_port throws NumberFormatException here, which the
		// IOException catch below does not catch.
		int webPort = Integer.parseInt(SDDataManager.getInstance().getProductProperty("web_port"));
		try (Socket socket = new Socket("localhost", webPort))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
