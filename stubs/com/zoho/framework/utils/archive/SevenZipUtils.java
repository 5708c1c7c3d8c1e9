/* Stand-in for the maker's framework (can't be had): extracts an archive with the 7z command. */
package com.zoho.framework.utils.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SevenZipUtils
{
	/**
	 * Extracts the included names (all where none is given) but the excluded ones into the folder,
	 * overwriting, and returns the exit code of 7z. Its standard input is closed, so that it never
	 * waits for a password.
	 */
	public static int unZip(File zip, File folder, List<String> include, List<String> exclude, String password) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<>(Arrays.asList("7z", "x", zip.getPath(), "-o" + folder.getPath(), "-y"));
		if (password != null && !password.isEmpty())
		{
			command.add("-p" + password);
		}
		if (include != null)
		{
			command.addAll(include);
		}
		if (exclude != null)
		{
			exclude.forEach(name -> command.add("-x!" + name));
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		process.getOutputStream().close();
		return process.waitFor();
	}
}
