/*
 * Runs the restore tool end to end in a child JVM against a fresh sample home and its reset
 * database. Each test builds encrypted archives with the 7z command and feeds the password and the
 * production answer on standard input. It then checks the exit code, the output, the extracted
 * files and the database rows. The cases cover full and attachment-only sets, test and production
 * setups, and each reason for a refusal.
 */
package com.calvodex.servicedesk.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestoreTest
{
	private static final String MAIN = Restore.class.getName();
	/**
	 * These rows are what a test-instance restore must strip. The mail servers point at
	 * credentials 1 and 2, so only credential 3 remains, and the mail-fetching schedule and the
	 * two mail trust store modules go while reports and LDAP stay.
	 */
	private static final String MAIL_SETTINGS = "INSERT INTO IncomingMailServer VALUES ('imap', 1);\n"
			+ "INSERT INTO IncomingEWSServer VALUES ('ews', NULL);\n"
			+ "INSERT INTO OutgoingMailServer VALUES ('smtp', 2);\n"
			+ "INSERT INTO OutgoingEWSServer VALUES ('ews-out', 2);\n"
			+ "INSERT INTO GraphMailServer VALUES ('graph', NULL);\n"
			+ "INSERT INTO OAuthCredential VALUES (1), (2), (3);\n"
			+ "INSERT INTO Schedule VALUES ('imapmailfetchingschedule'), ('reports');\n"
			+ "INSERT INTO CustomTrustStore VALUES ('INCOMING_JAVAMAIL_OAUTH_MAIL_SERVER'), ('OUTGOING_GRAPH_OAUTH_MAIL_SERVER'), ('LDAP');\n";

	@TempDir
	Path dir;
	private Path home;

	@BeforeEach
	void setUp() throws Exception
	{
		// Each test gets its own home copy, and the shared database is reset to the sample schema.
		home = TestServer.newHome(dir);
	}

	@Test
	void restoresAFullSetAsATestInstance() throws Exception
	{
		makeFullSet();
		// The input gives the password, then N to the production question, so the instance is set
		// up as a test one.
		TestServer.Result result = TestServer.run(home, "secret\nN\n", MAIN, dir.resolve("sd_part_1.ezip").toString(), "C");
		assertEquals(0, result.exitCode(), result.output());
		assertTrue(result.output().contains("Files Restored Successfully"), result.output());
		assertFilesRestored();
		assertEquals("false", TestServer.query("SELECT PARAMVALUE FROM GlobalConfig WHERE CATEGORY = 'BUILDTYPE' AND PARAMETER = 'ISPRODUCTION'"));
		// All five mail server tables must be empty after a test restore.
		assertEquals("0", TestServer.query("SELECT (SELECT count(*) FROM IncomingMailServer) + (SELECT count(*) FROM IncomingEWSServer)"
				+ " + (SELECT count(*) FROM OutgoingMailServer) + (SELECT count(*) FROM OutgoingEWSServer) + (SELECT count(*) FROM GraphMailServer)"));
		assertEquals("3", TestServer.query("SELECT CREDENTIALID FROM OAuthCredential"));
		assertEquals("reports", TestServer.query("SELECT SCHEDULE_NAME FROM Schedule"));
		assertEquals("LDAP", TestServer.query("SELECT MODULE_NAME FROM CustomTrustStore"));
	}

	@Test
	void restoresFromTheSecondPartAsProductionKeepingMailSettings() throws Exception
	{
		makeFullSet();
		// Starting from the second part still restores both archives, since each file list names
		// both and the names are resolved beside the chosen file; a lowercase y counts as yes.
		TestServer.Result result = TestServer.run(home, "secret\ny\n", MAIN, dir.resolve("sd_part_2.ezip").toString(), "C");
		assertEquals(0, result.exitCode(), result.output());
		assertFilesRestored();
		// Production keeps every mail row, credential and schedule from the dump.
		assertEquals("true", TestServer.query("SELECT PARAMVALUE FROM GlobalConfig WHERE PARAMETER = 'ISPRODUCTION'"));
		assertEquals("imap", TestServer.query("SELECT SERVERNAME FROM IncomingMailServer"));
		assertEquals("1,2,3", TestServer.query("SELECT CREDENTIALID FROM OAuthCredential ORDER BY 1"));
		assertEquals("imapmailfetchingschedule,reports", TestServer.query("SELECT SCHEDULE_NAME FROM Schedule ORDER BY 1"));
	}

	@Test
	void restoresOnlyTheFilesOfAnAttachmentSet() throws Exception
	{
		// This set holds no database.sql, so only files are restored; ISPRODUCTION keeps the
		// sample value true despite the N answer.
		Path archive = archive("sd_attachment_1.ezip", backupInfo("postgres", 14000), Map.of("FileList.txt", "sd_attachment_1.ezip\n", "fileAttachments/3/c.txt", "third"));
		TestServer.Result result = TestServer.run(home, "secret\nN\n", MAIN, archive.toString(), "C");
		assertEquals(0, result.exitCode(), result.output());
		assertTrue(result.output().contains("Files Restored Successfully"), result.output());
		assertEquals("third", Files.readString(home.resolve("fileAttachments/3/c.txt")));
		assertEquals("true", TestServer.query("SELECT PARAMVALUE FROM GlobalConfig WHERE PARAMETER = 'ISPRODUCTION'"));
	}

	@Test
	void refusesAWrongFileAWrongPasswordAndARunningServer() throws Exception
	{
		Path archive = archive("sd_part_1.ezip", backupInfo("postgres", 14000), Map.of());
		// sd.zip was never created, and it must be refused as the wrong file.
		assertRefused(dir.resolve("sd.zip"), "secret\nN\n", "Wrong file chosen for the process");
		assertRefused(archive, "wrong\nN\n", "Please enter the correct password to restore the backup file.");
		// Port 0 takes a free port, and writing it as web_port makes the tool's connect probe find
		// a listening server.
		try (ServerSocket webServer = new ServerSocket(0))
		{
			Files.writeString(home.resolve("conf/product.conf"), "build_number=14000\nweb_port=" + webServer.getLocalPort() + "\n");
			assertRefused(archive, "secret\nN\n", "Server is running...please stop the server");
			// With no password given, the run fails without the running-server message, so the
			// port probe comes only after a password was read.
			TestServer.Result noPassword = TestServer.run(home, "", MAIN, archive.toString(), "C");
			assertEquals(1, noPassword.exitCode(), noPassword.output());
			assertFalse(noPassword.output().contains("Server is running"), noPassword.output());
		}
	}

	@Test
	void stopsWhenTheInputEndsTheStatusCannotBeReadOrTheFilesFail() throws Exception
	{
		makeFullSet();
		// The input ends before the production question, so the run must stop at that prompt with
		// exit code 1.
		assertRefused(dir.resolve("sd_part_1.ezip"), "secret\n", "Are you restoring this data in 'Production build'");
		// Without ServerStatus the run still reaches the password prompt and must fail before any
		// file is extracted.
		TestServer.sql("DROP TABLE ServerStatus");
		assertRefused(dir.resolve("sd_part_1.ezip"), "secret\nN\n", "Enter password to extract the backup file");
		assertFalse(Files.exists(home.resolve("fileAttachments/1/a.txt")));

		// The schema is reloaded to bring ServerStatus back. A plain file named fileAttachments
		// then blocks extraction into that folder, forcing the file-restore failure.
		TestServer.sql(Files.readString(home.resolve("conf/schema.sql")));
		Files.createFile(home.resolve("fileAttachments"));
		Path attachments = archive("sd_attachment_1.ezip", backupInfo("postgres", 14000), Map.of("FileList.txt", "sd_attachment_1.ezip\n", "fileAttachments/3/c.txt", "third"));
		assertRefused(attachments, "secret\nN\n", "====File Restore Failed====");
	}

	@Test
	void refusesAServerNotStoppedCleanlyAndAnIncompatibleBackup() throws Exception
	{
		Path archive = archive("sd_part_1.ezip", backupInfo("postgres", 14000), Map.of());
		// Statuses 6, 7 and 1 each give their own refusal, and only 3 lets a restore go on, so 3
		// is set back before the build checks.
		TestServer.sql("UPDATE ServerStatus SET STATUS = 6");
		assertRefused(archive, "secret\nN\n", "server is migration failed setup");
		TestServer.sql("UPDATE ServerStatus SET STATUS = 7");
		assertRefused(archive, "secret\nN\n", "Please start and stop the application service once");
		TestServer.sql("UPDATE ServerStatus SET STATUS = 1");
		assertRefused(archive, "secret\nN\n", "ServerStatus indicates server is running");
		TestServer.sql("UPDATE ServerStatus SET STATUS = 3");

		// A backup of build 13000 against the sample's 14000 fails the check against the build
		// info; a backup made on mssql fails the database check.
		assertRefused(archive("old_part_1.ezip", backupInfo("postgres", 13000), Map.of()), "secret\nN\n", "between backup buildnumber and buildinfo buildnumber");
		assertRefused(archive("mssql_part_1.ezip", backupInfo("mssql", 14000), Map.of()), "secret\nN\n", "Incompatible Database source : mssql");
		// The database build 14100 now differs from the backup's 14000 while the build info still
		// matches, which isolates the check against the database.
		TestServer.sql("UPDATE GlobalConfig SET PARAMVALUE = '14100' WHERE PARAMETER = 'BUILDNUMBER'");
		assertRefused(archive, "secret\nN\n", "between backup buildnumber and database buildnumber");
	}

	private void assertRefused(Path archive, String input, String message) throws Exception
	{
		// Every refusal must exit with code 1 and print its message somewhere in the merged
		// output.
		TestServer.Result result = TestServer.run(home, input, MAIN, archive.toString(), "C");
		assertEquals(1, result.exitCode(), result.output());
		assertTrue(result.output().contains(message), result.output());
	}

	/** Two archives; the first holds the database, with mail settings; each holds a file. */
	private void makeFullSet() throws Exception
	{
		String fileList = "sd_part_1.ezip\nsd_part_2.ezip\n";
		// The dump is the sample schema followed by the mail rows, so a database restore rebuilds
		// the tables and then fills them.
		String database = Files.readString(Path.of("server/conf/schema.sql")) + MAIL_SETTINGS;
		archive("sd_part_1.ezip", backupInfo("postgres", 14000), Map.of("FileList.txt", fileList, "database.sql", database, "fileAttachments/1/a.txt", "first"));
		archive("sd_part_2.ezip", backupInfo("postgres", 14000), Map.of("FileList.txt", fileList, "fileAttachments/2/b.txt", "second"));
	}

	private void assertFilesRestored() throws Exception
	{
		assertEquals("first", Files.readString(home.resolve("fileAttachments/1/a.txt")));
		assertEquals("second", Files.readString(home.resolve("fileAttachments/2/b.txt")));
		// The set's metadata and dump must not be extracted into the home.
		assertFalse(Files.exists(home.resolve("database.sql")) || Files.exists(home.resolve("backup_info.xml")) || Files.exists(home.resolve("FileList.txt")));
	}

	/**
	 * Builds the metadata that the tool reads for the database server and the build number; the
	 * other fields stay fixed.
	 */
	private static String backupInfo(String dbServer, int buildNumber)
	{
		return "<backup-info><backup-date>2026-12-01</backup-date><database>servicedesk</database><number-of-table>11</number-of-table><db-server>"
				+ dbServer + "</db-server><build-number>" + buildNumber + "</build-number><backup-os>Linux</backup-os></backup-info>";
	}

	/** Makes the archive in the test's folder, with the password "secret", from its entries' names and texts. */
	private Path archive(String name, String backupInfo, Map<String, String> entries) throws Exception
	{
		// Each archive gets its own content folder, so entries of different archives never mix.
		Path content = Files.createTempDirectory(dir, "content");
		// The map is copied because Map.of is immutable, and every archive receives
		// backup_info.xml.
		Map<String, String> all = new HashMap<>(entries);
		all.put("backup_info.xml", backupInfo);
		for (Map.Entry<String, String> entry : all.entrySet())
		{
			Path file = content.resolve(entry.getKey());
			Files.createDirectories(file.getParent());
			Files.writeString(file, entry.getValue());
		}
		Path archive = dir.resolve(name);
		// -mhe=on encrypts the entry names as well, and archiving . from the content folder stores
		// relative paths such as fileAttachments/1/a.txt; 7z must be on the PATH.
		Process sevenZip = new ProcessBuilder("7z", "a", "-psecret", "-mhe=on", archive.toString(), ".").directory(content.toFile()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, sevenZip.waitFor());
		return archive;
	}
}
