/*
 * Finds out once whether the installed product is the support-center edition and gives the folder
 * of the install's archiver.
 */
package com.calvodex.servicedesk.tools;

import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.util.Locale;

public class BackupUtil
{
	private static BackupUtil backupUtil = null;
	public boolean isSCP;

	private BackupUtil()
	{
		String productName = SDDataManager.getInstance().getProductName();
		// The product name is read only when the singleton is built; an unreadable product.conf
		// gives a null name and therefore false. Locale.ENGLISH keeps the case folding independent
		// of the default locale.
		isSCP = productName != null && productName.toLowerCase(Locale.ENGLISH).contains("supportcenter");
	}

	public static BackupUtil getInstance()
	{
		if (backupUtil == null)
		{
			backupUtil = new BackupUtil();
		}
		return backupUtil;
	}

	/**
	 * The folder where an install keeps its 7z.
	 */
	public static String getArchivePath()
	{
		return SDDataManager.getInstance().getRootDir() + "bin";
	}
}
