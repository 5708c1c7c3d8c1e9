/* Stand-in for the maker's framework (can't be had): starts and stops the PostgreSQL bundled
 * under <server home>/pgsql with its own pg_ctl. */
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.DBAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostgresDBAdapter extends DBAdapter
{
	@Override
	public void setUpDB(String connectionURL, String userName, String password) throws Exception
	{
		pgCtl("start", "-w");
	}

	@Override
	public void shutDownDB(String connectionURL, String userName, String password) throws Exception
	{
		pgCtl("stop", "-m", "fast");
	}

	private static void pgCtl(String... args) throws Exception
	{
		File pgsql = new File(System.getProperty("server.home"), "pgsql");
		List<String> command = new ArrayList<>(Arrays.asList(new File(pgsql, "bin" + File.separator + "pg_ctl").getPath(), "-D", new File(pgsql, "data").getPath()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		int exitValue = process.waitFor();
		if (exitValue != 0)
		{
			throw new IOException("pg_ctl " + args[0] + " failed with exit code " + exitValue);
		}
	}
}
