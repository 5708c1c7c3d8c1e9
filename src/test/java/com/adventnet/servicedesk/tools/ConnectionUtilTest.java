/*
 * Tests ConnectionUtil against a fresh copy of the sample home and its reset database, running in
 * this JVM. Before and after each test, server.home is set and ConnectionUtil's static server and
 * database names are cleared. This makes every test read conf/database_params.conf again instead
 * of seeing names cached by an earlier test.
 */
package com.adventnet.servicedesk.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.servicedesk.tools.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionUtilTest
{
	@TempDir
	Path dir;
	private Path home;

	@BeforeEach
	void setUp() throws Exception
	{
		home = TestServer.newHome(dir);
		System.setProperty("server.home", home.toString());
		forgetDBServer();
	}

	@AfterEach
	void tearDown() throws Exception
	{
		System.clearProperty("server.home");
		forgetDBServer();
	}

	@Test
	void connectsKeepsTheConnectionAndNamesTheDatabase() throws Exception
	{
		Connection conn = ConnectionUtil.getConnection(ConnectionUtil.getActiveDBServer());
		// The same server name gives back the very connection already kept, while
		// getConnectionNewImpl below opens a separate one on every call.
		assertSame(conn, ConnectionUtil.getConnection("postgres"));
		assertEquals("servicedesk", ConnectionUtil.getDataBase());
		assertEquals("servicedesk", ConnectionUtil.getDBName());
		try (Connection first = ConnectionUtil.getConnectionNewImpl(); Connection second = ConnectionUtil.getConnectionNewImpl())
		{
			assertNotSame(first, second);
			assertNotSame(conn, first);
			assertTrue(first.isValid(5));
		}
	}

	@Test
	void readsTheDataSourceFile() throws Exception
	{
		ConnectionUtil.parseDSFile("postgres");
		assertEquals("sdpadmin", ConnectionUtil.getUserName());
		assertEquals("sdpadmin", ConnectionUtil.getPassword());
		assertEquals("UTF8", ConnectionUtil.getCharacterEncoding());
		assertEquals("org.postgresql.Driver", ConnectionUtil.driver);
		assertEquals("jdbc:postgresql://localhost:5432/servicedesk?useUnicode=true&characterEncoding=UTF8", ConnectionUtil.getConnectionURL());
		// ConnectionProperties holds one key=value per line, and these are joined with & after a
		// ?, so three lines give ?useUnicode=true&characterEncoding=UTF8&ssl=false.
		assertEquals("jdbc:postgresql://localhost/sd?useUnicode=true&characterEncoding=UTF8&ssl=false",
				ConnectionUtil.getConnectionURL(Map.of("ConnectionURL", "jdbc:postgresql://localhost/sd", "ConnectionProperties", "useUnicode=true\ncharacterEncoding=UTF8\nssl=false")));
	}

	@Test
	void namesTheServerAndDatabaseOfOtherURLs() throws Exception
	{
		// The server name follows the URL scheme, and the database name comes from the path for
		// postgresql and from databaseName for sqlserver.
		writeURL("jdbc:postgresql://localhost:5432/helpdesk?ssl=false");
		assertEquals("postgres", ConnectionUtil.getActiveDBServer());
		assertEquals("helpdesk", ConnectionUtil.getDBName());
		// Without clearing the cached names, the second URL would still report postgres and
		// helpdesk.
		forgetDBServer();
		writeURL("jdbc:sqlserver://localhost:1433;databaseName=sdp;encrypt=false");
		assertEquals("mssql", ConnectionUtil.getActiveDBServer());
		assertEquals("sdp", ConnectionUtil.getDBName());
	}

	@Test
	void listsTheCreatedTablesInTheirOrder() throws Exception
	{
		// Rows past id 3 are dropped by CREATETABLE = false, and the row given order 0 must lead,
		// which shows the list is sorted by TABLE_ORDER and not by id.
		TestServer.sql("UPDATE TableDetails SET CREATETABLE = false WHERE TABLE_ID > 3; UPDATE TableDetails SET TABLE_ORDER = 0 WHERE TABLE_ID = 3");
		// Opens the kept connection that the no-argument listing reads through.
		ConnectionUtil.getConnection(ConnectionUtil.getActiveDBServer());
		assertEquals(List.of("OAuthCredential", "GlobalConfig", "ServerStatus"), ConnectionUtil.getTbLstFrTDetails());
		try (Connection con = TestServer.connect())
		{
			// Autocommit is off so that the DROP below can be rolled back, leaving TableDetails
			// for later tests; a missing table must give an empty list, not an exception.
			con.setAutoCommit(false);
			con.createStatement().execute("DROP TABLE TableDetails");
			assertEquals(List.of(), ConnectionUtil.getTbLstFrTDetails(con));
			con.rollback();
		}
	}

	private void writeURL(String url) throws Exception
	{
		Path params = home.resolve("conf/database_params.conf");
		// replaceAll treats $ and backslash in its replacement specially, so a URL passed here
		// must contain neither; .* stops at the line end.
		Files.writeString(params, Files.readString(params).replaceAll("url=.*", "url=" + url));
	}

	/** ConnectionUtil keeps the server and database names that it read once for the whole JVM. */
	private static void forgetDBServer() throws Exception
	{
		for (String name : new String[] { "dbServerName", "dbName" })
		{
			// The fields are static, so null is passed as the instance; a renamed field makes
			// getDeclaredField throw and fails every test.
			java.lang.reflect.Field field = ConnectionUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
