/* Stand-in for the maker's framework (can't be had): deletes files and folders with their
 * contents. */
package com.zoho.framework.utils;

import java.io.File;

public class FileUtils
{
	/** True when every one of them was deleted. */
	public static boolean deleteFiles(File[] files)
	{
		boolean deleted = true;
		for (File file : files)
		{
			deleted &= deleteDir(file);
		}
		return deleted;
	}

	public static boolean deleteDir(File dir)
	{
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}
