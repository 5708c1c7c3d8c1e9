/*
 * Sets up a sample server home for the tool tests and runs the tools against it. newHome copies
 * the server folder from the working directory and resets the shared local PostgreSQL database
 * with the home's schema. sql and query work on that database directly. run starts the tool in a
 * child JVM with server.home pointing at the copy, the given input and the merged output. All
 * tests share one database, so each test relies on newHome to reset it.
 */
package com.calvodex.servicedesk.tools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * A copy of the sample server home with its database reset, and the tools run on it as a user
 * runs them, in a child JVM.
 */
public final class TestServer
{
	public record Result(int exitCode, String output)
	{
	}

	/** Copies server/ into the folder and loads its conf/schema.sql into the database. */
	public static Path newHome(Path folder) throws Exception
	{
		Path sample = Path.of("server");
		Path home = folder.resolve("server");
		try (Stream<Path> files = Files.walk(sample))
		{
			// Files.walk lists a folder before its contents, so each directory is created empty
			// before its files are copied into it; an existing home makes the copy throw.
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Files.copy(file, home.resolve(sample.relativize(file).toString()));
			}
		}
		// The schema text runs as one statement batch, which the PostgreSQL driver accepts when
		// statements are separated by semicolons.
		sql(Files.readString(home.resolve("conf/schema.sql")));
		return home;
	}

	public static void sql(String sql) throws Exception
	{
		try (Connection con = connect(); Statement statement = con.createStatement())
		{
			statement.execute(sql);
		}
	}

	/** The first column of every row, joined by commas. */
	public static String query(String sql) throws Exception
	{
		List<String> values = new ArrayList<>();
		try (Connection con = connect(); Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery(sql))
		{
			while (rs.next())
			{
				values.add(rs.getString(1));
			}
		}
		// Example: rows 1 and 2 give "1,2", no rows give an empty string, and a NULL value appears
		// as "null".
		return String.join(",", values);
	}

	public static Connection connect() throws Exception
	{
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/servicedesk", "sdpadmin", "sdpadmin");
	}

	/** Runs java with server.home set, the test's class path and the arguments, the input on its standard input. */
	public static Result run(Path home, String input, String... javaArgs) throws Exception
	{
		// The child reuses this JVM's java binary and class path, so it loads the same classes the
		// test sees.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dserver.home=" + home, "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(javaArgs));
		// Standard error is merged into the output, so a message asserted on may come from either
		// stream.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The input is written and the stream closed before the output is read, so the child sees
		// end of input once the given lines run out.
		process.getOutputStream().write(input.getBytes());
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes());
		return new Result(process.waitFor(), output);
	}
}
