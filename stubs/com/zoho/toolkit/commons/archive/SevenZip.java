/* Stand-in for the maker's toolkit (can't be had): hands out a 7-Zip archiver. */
package com.zoho.toolkit.commons.archive;

import java.nio.file.Path;

public class SevenZip
{
	/** An archiver that takes the 7z in that folder, or else the one on the PATH. */
	public static SevenZipArchiver archiverBaseDir(Path baseDir)
	{
		return new SevenZipArchiver(baseDir);
	}
}
