/*
 * Opens a JDBC connection to the configured database and starts that database through a DBAdapter
 * when the first connect attempt fails. Static fields hold the shared state: driver, URL,
 * credentials, the cached connection and the adapter. setDBParamsFromConf fills the credentials
 * and URL, and getDBAdapter then picks the adapter; only after both does the connect run.
 * getDataBase, shutDownDB and getTbLstFrTDetails read dbAdapter, conn or stopDBServer, so a
 * connection method must have run before them. The server type and database name are read from
 * conf/database_params.conf under the root directory and cached for the life of the class.
 */
package com.adventnet.servicedesk.tools;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.util.DSPropScanner;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.framework.utils.crypto.EnDecryptAES256Impl;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionUtil
{
	/**
	 * These values are overwritten by each call to setDBParamsFromConf or parseDSFile, so
	 * whichever ran last decides what the next connect uses.
	 */
	public static String driver;
	public static String connectionURL;
	public static String username;
	public static String password;
	public static String characterEncoding;
	public static String seperator = File.separator;
	/**
	 * Only getConnection stores into and reuses this connection; getConnectionNewImpl leaves it
	 * untouched.
	 */
	public static Connection conn;
	/**
	 * Becomes true only when a connect needed dbAdapter.setUpDB, and shutDownDB stops the server
	 * only in that case.
	 */
	public static boolean stopDBServer = false;
	public static DBAdapter dbAdapter;
	/**
	 * Both caches are filled on first use, so edits to the conf file after that are not seen.
	 */
	private static String dbServerName = null;
	private static String dbName =null;
	
	private static Logger logger = Logger.getLogger(ConnectionUtil.class.getName());

	/**
	 * An open cached connection is returned as is. Otherwise the parameters are reread and an
	 * adapter is built for the given server name before connecting. Any exception is taken to mean
	 * the server is down: setUpDB runs, the code waits one second and retries once, and a failing
	 * retry propagates to the caller.
	 */
	public static Connection getConnection(String dbserver) throws Exception
	{
		if ((conn != null) && (!conn.isClosed())) {
			return conn;
		}
		setDBParamsFromConf();
		
		getDBAdapter(dbserver);
		try
		{
			Class.forName(driver);
			conn = DriverManager.getConnection(connectionURL, username, password);
			logger.log(Level.INFO,"Database started");
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"Database not started. Starting .........");
			dbAdapter.setUpDB(connectionURL, username, password);
			Thread.sleep(1000L);
			Class.forName(driver);
			conn = DriverManager.getConnection(connectionURL, username, password);
			stopDBServer = true;
		}
		return conn;
	}
	
	/**
	 * Works like getConnection, but the server type comes from getActiveDBServer and each call
	 * opens a new connection that is not cached, so the caller must close it. It still replaces
	 * the shared dbAdapter and the parameter fields.
	 */
	public static Connection getConnectionNewImpl() throws Exception
	{
		Connection connection = null;
		setDBParamsFromConf();
		String dbserver = getActiveDBServer();
		getDBAdapter(dbserver);
		try
		{
			Class.forName(driver);
			connection = DriverManager.getConnection(connectionURL, username, password);
		}
		catch (Exception e)
		{
			dbAdapter.setUpDB(connectionURL, username, password);
			Thread.sleep(1000L);
			Class.forName(driver);
			connection = DriverManager.getConnection(connectionURL, username, password);
			stopDBServer = true;
		}
		return connection;
	}
	
	/**
	 * Fills the same fields from conf/Persistence/<dbserver>-ds.xml instead, for example
	 * conf/Persistence/postgres-ds.xml for "postgres", and also sets characterEncoding, which
	 * setDBParamsFromConf does not. The root directory is joined with no separator, so it must end
	 * with one.
	 */
	public static void parseDSFile(String dbserver)
		throws Exception
	{
		String rootdir = SDDataManager.getInstance().getRootDir();
		DSPropScanner scanner = new DSPropScanner();
		logger.log(Level.INFO,"Active DB Server = " + dbserver);
		Map hash = scanner.parseDS(rootdir+"conf" + seperator + "Persistence" + seperator + dbserver + "-ds.xml");
		username = ((String)hash.get("UserName"));
		password = ((String)hash.get("Password"));
		characterEncoding = ((String)hash.get("characterEncoding"));
		driver = ((String)hash.get("DriverClass"));
		connectionURL = getConnectionURL(hash);
	}
	
	public static String getCharacterEncoding(){
		return characterEncoding;
	}
	
	public static String getUserName()
	{
		return username;
	}
	
	public static String getPassword()
	{
		return password;
	}
	
	public static String getConnectionURL()
	{
		return connectionURL;
	}
	
	/**
	 * The URL gets the properties as a query string only when they mention characterEncoding or
	 * useUnicode; any other properties are left off and the URL is returned unchanged.
	 */
	public static String getConnectionURL(Map connectionProps) throws Exception
	{
		String connectionURL = (String)connectionProps.get("ConnectionURL");
		String connectionProp = (String)connectionProps.get("ConnectionProperties");
		logger.log(Level.INFO,"Database connectionProp : " + connectionProp);
		if (connectionProp != null)
		{
			int encode = connectionProp.indexOf("characterEncoding");
			int unicode = connectionProp.indexOf("useUnicode");
			if ((encode != -1) || (unicode != -1))
			{
				// The lines are joined with "&". For example,
				// "useUnicode=true\ncharacterEncoding=UTF8" gives
				// url?useUnicode=true&characterEncoding=UTF8.
				StringTokenizer token = new StringTokenizer(connectionProp, "\n");
				StringBuffer strBuf = new StringBuffer();
				while (token.hasMoreTokens())
				{
					strBuf.append(token.nextToken());
					if (token.hasMoreTokens())
					{
						strBuf.append("&");
					}
				}
				connectionProp = strBuf.toString();
				connectionURL = connectionURL + "?" + connectionProp;
			}
		}
		return connectionURL;
	}
	
	/**
	 * Needs dbAdapter and conn from getConnection; getConnectionNewImpl does not set conn.
	 */
	public static String getDataBase()
		throws Exception
	{
		return dbAdapter.getDBName(conn);
	}
	
	/**
	 * Unknown server names fall back to the MySQL adapter but with no SQLGeneratorName property.
	 * The adapter is loaded through the thread's context class loader and stored in the shared
	 * dbAdapter.
	 */
	public static DBAdapter getDBAdapter(String dbserver)
		throws Exception{
		Properties prop = new Properties();
		String dbAdapterClassName = "com.adventnet.db.adapter.mysql.MysqlDBAdapter";
		if("mysql".equals(dbserver))
		{
			dbAdapterClassName = "com.adventnet.db.adapter.mysql.MysqlDBAdapter";
			prop.put("SQLGeneratorName", "com.adventnet.db.adapter.mysql.MysqlSQLGenerator");
		}
		else if("mssql".equals(dbserver))
		{
			dbAdapterClassName = "com.adventnet.db.adapter.mssql.MssqlDBAdapter";
			prop.put("SQLGeneratorName", "com.adventnet.db.adapter.mssql.MssqlSQLGenerator");
		}
		else if("postgres".equals(dbserver))
		{
			dbAdapterClassName = "com.adventnet.db.adapter.postgres.PostgresDBAdapter";
			prop.put("SQLGeneratorName", "com.adventnet.db.adapter.postgres.PostgresSQLGenerator");
		}    	    	
		
		dbAdapter = (DBAdapter) Thread.currentThread().getContextClassLoader().loadClass(dbAdapterClassName).newInstance();
		dbAdapter.initialize(prop);
		
		return dbAdapter; 
	}
	
	public static void shutDownDB()
		throws Exception
	{
		logger.log(Level.INFO,"stopping DB Server >>>>> " + stopDBServer);
		if (stopDBServer) {
			dbAdapter.shutDownDB(connectionURL, username, password);
		}
	}
	
	public static List getTbLstFrTDetails()
		throws Exception
	{
		return getTbLstFrTDetails(conn);
	}
	
	/**
	 * Returns the TABLE_NAME values of TableDetails rows flagged CREATETABLE, in TABLE_ORDER, or
	 * an empty list when neither spelling of the table exists. The flag literal depends on the
	 * server from getActiveDBServer: true for postgres, 'true' for mssql and 1 for anything else.
	 */
	public static List getTbLstFrTDetails(Connection con)
			throws Exception {
		String dbserverName =getActiveDBServer();
		List tableList = new ArrayList();
		if ((dbAdapter.getTables(con).contains("tabledetails"))
				|| (dbAdapter.getTables(con).contains("TableDetails"))) {
			Statement s = null;
			ResultSet rs = null;
			try {
				String sql = "";
				if("postgres".equals(dbserverName))
				{
					sql = "SELECT TABLE_ID, TABLE_NAME FROM TableDetails where CREATETABLE=true order by TABLE_ORDER";
				}
				else if("mssql".equals(dbserverName))
				{
				sql = "SELECT TABLE_ID, TABLE_NAME FROM TableDetails where CREATETABLE='true' order by TABLE_ORDER";
				}
				else
				{
					sql = "SELECT TABLE_ID, TABLE_NAME FROM TableDetails where CREATETABLE=1 order by TABLE_ORDER";
				}
				s = con.createStatement();
				rs = s.executeQuery(sql);
				while (rs.next()) {
					String str = rs.getString(2);
					tableList.add(str);
				}
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (s != null) {
						s.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tableList;
	}
	
	/**
	 * Reads username, password, drivername and url. The password is stored encrypted, so the
	 * AES-256 implementation is installed before decrypting. A missing or unreadable file
	 * propagates its exception.
	 */
	private static void setDBParamsFromConf() throws Exception {

		Properties dbProps = new Properties();
		String rootDir = SDDataManager.getInstance().getRootDir();
		String dbParamConfFilePath = rootDir + File.separator + "conf" + File.separator + "database_params.conf";
		FileInputStream fileIS = null;
		
		try {
			fileIS = new FileInputStream(new File(dbParamConfFilePath));
			dbProps.load(fileIS);
		} catch (Exception e) {
			throw e;
		} finally {
			if (fileIS != null) {
				try {
					fileIS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		username = dbProps.getProperty("username");
		password = dbProps.getProperty("password");
		CryptoUtil.setEnDecryptInstance(new EnDecryptAES256Impl());
		password = CryptoUtil.decrypt(password);

		driver = dbProps.getProperty("drivername");
		connectionURL = dbProps.getProperty("url");
	}
	
	public static String getActiveDBServer() throws Exception
	{
		if(dbServerName == null){
			dbServerName = getActiveDBName();
		}
		return dbServerName;
	}
	
	
	
	
	/**
	 * A missing url or password gives "mssql", a url containing "postgresql" gives "postgres", and
	 * every other url gives "mssql"; "mysql" is never returned.
	 */
	private static String getActiveDBName()
			throws Exception {
		Properties prop = new Properties();
		String dbParamConfFile = SDDataManager.getInstance().getRootDir() + "conf" + File.separator + "database_params.conf";

		FileInputStream fis = null;
		String dbName = null;
		try {
			fis = new FileInputStream(dbParamConfFile);
			prop.load(fis);
			String url = prop.getProperty("url");
			String pwd = prop.getProperty("password");
			if ((url == null) || (pwd == null)) {
				dbName = "mssql";
			} else if (url.indexOf("postgresql") != -1) {
				dbName = "postgres";
			} else {
				dbName = "mssql";
			}
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dbName;
	}
	
	public static String getDBName()
	{
		if(dbName == null){
			FileInputStream fileIS = null;
			Properties dbProps = new Properties();
			String serverDir = SDDataManager.getInstance().getRootDir();
			String dbfile = serverDir + "conf" + File.separator + "database_params.conf";
			try {
				fileIS = new FileInputStream(new File(dbfile));
				dbProps.load(fileIS);
				String connectionUrl = dbProps.getProperty("url");
				
				String[] urlSplit = connectionUrl.split("//");
				String urlParams=urlSplit[1];
				
				if(connectionUrl.indexOf("postgresql") != -1)
				{
					if(urlParams.contains("?"))
					{
						dbName = urlParams.substring(urlParams.indexOf("/")+1,urlParams.indexOf("?"));
					}
					else
					{
						dbName = urlParams.substring(urlParams.indexOf("/")+1,urlParams.length());
					}
				}//for mssql
				else{ 
					String[] splitStr=urlParams.split(";");
					String  params=splitStr[1];
					params=params.substring(params.indexOf("databaseName"));
					if(params.indexOf(";")>0)
					params=params.substring(params.indexOf("databaseName"), params.indexOf(";"));
					dbName=params.split("=")[1];				
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileIS != null) {
					try {
						fileIS.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return dbName;
	}
}
