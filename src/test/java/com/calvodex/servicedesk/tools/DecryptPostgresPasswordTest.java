/*
 * Runs the password tool in a child JVM on a fresh sample home and checks its output. It covers
 * the case where the password is printed and the three refusals: a changed customer configuration,
 * a database user other than the default, and a home owned by another account.
 */
package com.calvodex.servicedesk.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecryptPostgresPasswordTest
{
	private static final String MAIN = DecryptPostgresPassword.class.getName();

	@TempDir
	Path dir;

	@Test
	void printsThePasswordAfterTheRefusedLicence() throws Exception
	{
		// Empty input and exit code 0: the refused-licence notice must appear and must not stop
		// the password from being printed.
		TestServer.Result result = TestServer.run(TestServer.newHome(dir), "", MAIN);
		assertEquals(0, result.exitCode());
		assertTrue(result.output().contains("no valid licence"), result.output());
		assertTrue(result.output().contains("Postgres user password for sdpadmin: sdpadmin\n"), result.output());
	}

	@Test
	void refusesAnotherUserAnUnbundledDatabaseAndAnotherDatabaseUser() throws Exception
	{
		Path home = TestServer.newHome(dir);
		Path customerConfig = home.resolve("conf/customer-config.xml");
		// Every value="true" attribute becomes false, and the tool must then answer that the
		// operation is unsupported.
		Files.writeString(customerConfig, Files.readString(customerConfig).replace("value=\"true\"", "value=\"false\""));
		assertUnsupported(TestServer.run(home, "", MAIN).output());

		// The sample configuration is copied back, so only the user name differs in the next run.
		Files.copy(Path.of("server/conf/customer-config.xml"), customerConfig, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Path params = home.resolve("conf/database_params.conf");
		Files.writeString(params, Files.readString(params).replace("username=sdpadmin", "username=helpdesk"));
		assertUnsupported(TestServer.run(home, "", MAIN).output());

		// Changing the owner needs the right to chown, so this step depends on the account running
		// the tests.
		Files.setOwner(home, home.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
		// The child JVM is told through user.name that its user is nobody, and the tool must still
		// deny showing the password.
		String output = TestServer.run(home, "", "-Duser.name=nobody", MAIN).output();
		assertTrue(output.contains("Permission denied to view the decrypted password."), output);
	}

	private static void assertUnsupported(String output)
	{
		assertTrue(output.contains("This operation is only supported in bundled postgres for default user (sdpadmin) alone."), output);
		// A refusal must also print no password line.
		assertFalse(output.contains("Postgres user password"), output);
	}
}
