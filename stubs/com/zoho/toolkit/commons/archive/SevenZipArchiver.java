/* Stand-in for the maker's toolkit (can't be had): tests an archive with the 7z command. */
package com.zoho.toolkit.commons.archive;

import java.io.File;
import java.nio.file.Path;

public class SevenZipArchiver
{
	private final String sevenZip;

	SevenZipArchiver(Path baseDir)
	{
		File local = baseDir.resolve("7z").toFile();
		sevenZip = local.isFile() ? local.getPath() : "7z";
	}

	public boolean isPasswordCorrect(Path archive, char[] password) throws Exception
	{
		Process process = new ProcessBuilder(sevenZip, "t", "-p" + new String(password), archive.toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		process.getOutputStream().close();
		return process.waitFor() == 0;
	}
}
