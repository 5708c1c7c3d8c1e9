/*
 * Restores a `.ezip` backup archive into this installation from the command line. `main` checks
 * the file name, gets and verifies the archive password, and refuses to continue while the server
 * runs. It then extracts `backup_info.xml` to compare build numbers and database type, and reads
 * `FileList.txt` to choose between a file-only restore and a full database restore through the
 * server's `restoreDB`. Static fields carry state between these steps: the password, restore type,
 * backup OS and file list, plus the error code, error string and restore flag that the getters
 * report. The password must be set before any extraction, because every `unZip` call passes it.
 */
package com.calvodex.servicedesk.tools;

import com.adventnet.db.adapter.BackupErrors;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.ServerInterface;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDClientUtil;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.tools.ConnectionUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.zoho.framework.utils.FileUtils;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.toolkit.commons.archive.SevenZip;
import com.zoho.toolkit.commons.archive.SevenZipArchiver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Restore
{
	/**
	 * True only after a restore step has succeeded; `main` and `restoreDB` set it, and
	 * `restoreDB`'s finally block reads it to decide whether to exit with status 1.
	 */
	private static boolean dataRestoreState = false;
	private static final Logger LOGGER = Logger.getLogger(Restore.class.getName());

	/**
	 * Stays -1 until `setErrorCode(0, ...)` runs after a successful file or database restore.
	 */
	private static int errorCode = -1;
	private static String errString = "";
	/**
	 * Empty until `fetchPasswordForBackup` stores the typed value; the same value is then passed
	 * to every archive extraction and to the server's `restoreDB`.
	 */
	public static String password = "";
	/**
	 * Standard-input reader used when no console is attached and for yes/no prompts;
	 * `fetchPasswordForBackup` closes it at its end, so later reads through it throw
	 * `IOException`.
	 */
	private BufferedReader feedIn = new BufferedReader(new InputStreamReader(System.in));
	public static String pathOfFile = null;
	/**
	 * Second command-line argument: "C" selects console prompts and "D" selects Swing dialogs; any
	 * other value skips both kinds of prompt.
	 */
	private static String restoretype = null;
	/**
	 * Resolved when the class loads; the constructor asks again in standalone mode if this came
	 * back null.
	 */
	private static String serverPath = SDDataManager.getInstance().getRootDir();
	public static boolean isProduction;
	private static String dbserver=null;
	/**
	 * Lazily created shared instance returned by `getInstance`.
	 */
	private static Restore restore = null;
	private static final String UEM_PRODUCT = "UEM Product";
	/**
	 * Operating system recorded in the backup's `backup_info.xml`, filled in by `main`.
	 */
	public static String backupOS = null;
	/**
	 * Lines of the archive's `FileList.txt`; a single entry containing "_attachment_" marks a
	 * files-only backup.
	 */
	static String[] backupFiles;
	/**
	 * Module names for incoming and outgoing mail servers, covering both basic and OAuth variants,
	 * exposed as a public constant.
	 */
	public static final Set<String> TEST_EXCLUDED_CUSTOMTRUSTSTORE_MODULES_SET = new HashSet<String>(Arrays.asList("INCOMING_JAVAMAIL_BASIC_MAIL_SERVER",
			"INCOMING_JAVAMAIL_OAUTH_MAIL_SERVER", "INCOMING_EWS_BASIC_MAIL_SERVER", "INCOMING_EWS_OAUTH_MAIL_SERVER", "INCOMING_GRAPH_OAUTH_MAIL_SERVER", "OUTGOING_JAVAMAIL_BASIC_MAIL_SERVER",
			"OUTGOING_JAVAMAIL_OAUTH_MAIL_SERVER", "OUTGOING_EWS_BASIC_MAIL_SERVER", "OUTGOING_EWS_OAUTH_MAIL_SERVER", "OUTGOING_GRAPH_OAUTH_MAIL_SERVER")); // No I18N

	public static Restore getInstance()
	{
		// Creation is unsynchronized, so the first call is expected from the single `main` thread.
		if (restore == null)
		{
			restore = new Restore();
		}
		return restore;
	}

	public Restore()
	{
		// If the root directory was unavailable at class load, the data manager is switched to
		// standalone mode and asked again.
		if (serverPath == null)
		{
			SDDataManager.setStandAlone(true);
			serverPath = SDDataManager.getInstance().getRootDir();
		}
	}

	/**
	 * Expects `args[0]` to be the archive path and `args[1]` the restore type ("C" or "D"); every
	 * failed check below ends the process with status 1.
	 */
	public static void main(String[] args)
	{
		try {
			LoggerUtil.initLog("Restore_", 10000000L, true);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Logger not initialized", exception);
			System.exit(1);
		}

		// The extension check runs before the argument count is looked at, so it rejects a wrong
		// archive name even when the restore type is missing.
		if (!args[0].endsWith(".ezip"))
		{
			LOGGER.log(Level.SEVERE, "SEVERE : Wrong file chosen for the process please choose a file ending with .ezip extension");
			ConsoleOut.println("********************************************************************************************");
			ConsoleOut.println("SEVERE : Wrong file chosen for the process please choose a file ending with .ezip extension ");
			ConsoleOut.println("********************************************************************************************");
			System.exit(1);
		}
		restoretype = args.length > 1 ? args[1] : null;
		// Only exactly two arguments naming an existing regular file go further; anything else
		// just logs "File not found" and returns normally.
		if (args.length == 2 && new File(args[0]).isFile())
		{
			try
			{
				// The password must come first because extracting `backup_info.xml` below needs
				// it; this call also runs the two confirmation prompts.
				Restore.getInstance().fetchPasswordForBackup(args[1], args[0]);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Failed to fetch password for restore.", e);
				System.exit(1);
			}
			pathOfFile = args[0];
			try
			{
				if (new SDClientUtil().isServerAlreadyRunning())
				{
					LOGGER.log(Level.SEVERE, "SEVERE : Server is running...please stop the server ");
					ConsoleOut.println("****************************************************");
					ConsoleOut.println("SEVERE : Server is running...please stop the server ");
					ConsoleOut.println("****************************************************");
					System.exit(1);
				}
				dbserver=ConnectionUtil.getActiveDBServer();
				// `checkServerStatus` failing is split by status code: 6 and 2 or 7 get specific
				// messages, and any other failing status is reported as a running server.
				BackUp.getInstance().checkTableCount();
				if (!BackUp.getInstance().checkServerStatus())
				{
					if (BackUp.getInstance().serverstatus == 6)
					{
						LOGGER.log(Level.SEVERE, "SEVERE : ServerStatus indicates server is migration failed setup...please contact support.");
						ConsoleOut.println("*****************************************************************************************");
						ConsoleOut.println("SEVERE : ServerStatus indicates server is migration failed setup...please contact support");
						ConsoleOut.println("*****************************************************************************************");
					}
					else if(BackUp.getInstance().serverstatus == 2 || BackUp.getInstance().serverstatus == 7) {
						LOGGER.log(Level.SEVERE, "SEVERE : Please start and stop the application service once before proceeding restore.");
						ConsoleOut.println("*************************************************************************************");
						ConsoleOut.println("SEVERE : Please start and stop the application service once before proceeding restore.");
						ConsoleOut.println("*************************************************************************************");
					}
					else {
						LOGGER.log(Level.SEVERE, "SEVERE : ServerStatus indicates server is not down...please stop the server.");
						ConsoleOut.println("***************************************************************************");
						ConsoleOut.println("SEVERE : ServerStatus indicates server is running....please stop the server");
						ConsoleOut.println("***************************************************************************");
					}
					System.exit(1);
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Failed to fetch DB Server for restore.", e);
				System.exit(1);
			}
			LinkedHashMap build_info = null;
			try
			{
				List<String> list = new ArrayList<>();
				list.add("backup_info.xml");
				// Only `backup_info.xml` is extracted, into the server root. On failure the error
				// is just logged and `build_info` stays null, so the lookup in the next block
				// throws and that catch exits with status 1.
				int exitValue = SevenZipUtils.unZip(new File(args[0]), new File(serverPath), list, null, Restore.password);
				if(exitValue!=0) {
					throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_ZIPPING);
				}
				build_info = Restore.getInstance().getBuildInfo(serverPath + File.separator + "backup_info.xml");
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Problem while getting build_info from backup_info.xml file", e);
			}
			int buildInfoBuildNumber = 0;
			int backupFileBuildNumber = 0;
			int dbBuildNumber = 0;
			try
			{
				backupOS = build_info.get("backup_os").toString();
				// Rule kept: the installed build must equal the backup's build, and if the
				// database reports a nonzero build it must match too. Example: installed 14300,
				// backup 14300, database 0 passes; database 14200 exits.
				buildInfoBuildNumber = Integer.parseInt(SDDataManager.getInstance().getBuildNumber());
				backupFileBuildNumber = Integer.parseInt(build_info.get("build_number").toString());
				dbBuildNumber = BackUp.getInstance().getDbBuildNumber();
				// The database is stopped before the comparison, so it is already down even when a
				// mismatch exits.
				BackUp.getInstance().stopDB();
				if (buildInfoBuildNumber == backupFileBuildNumber)
				{
					if (dbBuildNumber != 0 && (backupFileBuildNumber != dbBuildNumber))
					{
						LOGGER.log(Level.SEVERE, "Incompatible File Build number : {0} : when compared with Database Build Number : {1} : ", new Object[]{backupFileBuildNumber, dbBuildNumber});
						ConsoleOut.println("*****************************************************************************************************************");
						ConsoleOut.println("SEVERE : Build Number mismatch found between backup buildnumber and database buildnumber...please contact support");
						ConsoleOut.println("*****************************************************************************************************************");
						System.exit(1);
					}
				}
				else
				{
					LOGGER.log(Level.SEVERE, "Incompatible File Build number : {0} : when compared with buildinfo Build Number : {1} : ", new Object[]{backupFileBuildNumber, buildInfoBuildNumber});
					ConsoleOut.println("******************************************************************************************************************");
					ConsoleOut.println("SEVERE : Build Number mismatch found between backup buildnumber and buildinfo buildnumber...please contact support");
					ConsoleOut.println("******************************************************************************************************************");
					System.exit(1);
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Severe error caused while fetching buildnumber from globalconfig", e);
				System.exit(1);
			}

			// A "postgres" backup cannot go into an mssql target, and any other backup value
			// cannot go into a postgres target. Example: backup "mssql" with target "postgres"
			// exits, while "postgres" into "postgres" passes.
			String filedatabase = build_info.get("databaseServer").toString();
			if("postgres".equalsIgnoreCase(filedatabase)){
				if("mssql".equals(dbserver)) {
					LOGGER.log(Level.SEVERE, "Incompatible Database source : {0} : when compared with target Database : {1} ", new Object[]{filedatabase, dbserver});
					ConsoleOut.println("\"Incompatible Database source : postgres : when compared with target Database : mssql\"");
					System.exit(1);
				}
			}
			else {
				if("postgres".equals(dbserver)) {
					LOGGER.log(Level.SEVERE, "Incompatible Database source : {0} : when compared with target Database : {1} : ", new Object[]{filedatabase, dbserver});
					ConsoleOut.println("\"Incompatible Database source : mssql : when compared with target Database : postgres\"");
					System.exit(1);
				}
			}

			// Removes the extracted metadata and any leftover `skippedFiles.txt` from the server
			// root before the real restore begins.
			new File(serverPath + File.separator + "backup_info.xml").delete();
			new File(serverPath + File.separator + "skippedFiles.txt").delete();
			try {
				backupFiles = Restore.getInstance().getFilesList(args[0]);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Severe error caused while fetching buildnumber from globalconfig", e);
				System.exit(1);
			}
			RestoreResult restoreresult = new RestoreResult();
			// A lone "_attachment_" entry means the archive holds only files, so just
			// `RestoreUtil` runs and no database restore happens.
			if ((backupFiles.length == 1)&&backupFiles[0].contains("_attachment_")) {
				try {
					RestoreUtil.getInstance().doRestore(backupFiles[0]);
				} catch (Exception ex) {
					LOGGER.log(Level.INFO, " Exception occurs while restoring filebackup", ex);
					dataRestoreState = false;
					ConsoleOut.println("====File Restore Failed====");
					System.exit(1);
				}
				errString = "Data restored successfully";
				Restore.setErrorCode(0, errString);
				dataRestoreState = true;
				ConsoleOut.println("Files Restored Successfully");
				ConsoleOut.println("====Complete Restoration Process Successful====");
				LOGGER.log(Level.INFO, "*******************Entire Backup restored successfully*******************");
			} else {
				restoreresult.setBackupFile(backupFiles[0]);
				// A split archive is always restored starting from its first part. Example:
				// "b_part_2.ezip" becomes "b_part_1.ezip"; names without that suffix are
				// unchanged.
				args[0] = args[0].replace("_part_2.ezip", "_part_1.ezip");
				// `restoreDB` ends the process with status 1 itself on failure, so reaching the
				// next line means success.
				Restore.getInstance().restoreDB(args[0], Restore.password);
				dataRestoreState = true;
			}

		}
		else
		{
			LOGGER.log(Level.INFO, "File not found");
		}
	}
	/**
	 * Reads the archive's file list. The temporary directory is the archive path minus its
	 * extension (for example "/x/b.ezip" gives "/x/b"); it is cleared, recreated, receives only
	 * `FileList.txt`, and is deleted in the finally block even when reading fails.
	 */
	public  String[] getFilesList(String backupZipName) throws Exception{
		File tempBackupDir = new File(backupZipName.substring(0, backupZipName.lastIndexOf('.')));
		LOGGER.log(Level.INFO,"Deleted Temp directory :: {0}", new Object[] {FileUtils.deleteFiles(new File[] { tempBackupDir })});
		LOGGER.log(Level.INFO,"Created temp directory :: {0}", new Object[] {tempBackupDir.mkdirs()});
		// Throws `BackupRestoreException` when extraction fails, so a wrong password or missing
		// list stops the method before any reading.
		unZip(new File(backupZipName), tempBackupDir, Arrays.asList("FileList.txt"), null, Restore.password);
		InputStream in = null;
		List filelist = new ArrayList();
		try {
			in = new FileInputStream(tempBackupDir + File.separator + "FileList.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed but blank lines are kept as empty strings, preserving the
				// file's order.
				filelist.add(line.trim());
			}
		} catch (IOException x) {
			LOGGER.log(Level.INFO, " Exception occurs while reading split backup details", x);
			throw x;
		} finally {
			if (in != null) {
				in.close();
			}
			if (tempBackupDir.exists()) {
				FileUtils.deleteDir(tempBackupDir);
			}
		}
		return (String[]) filelist.toArray(new String[filelist.size()]);
	}

	/**
	 * Unarchives the given file.
	 *
	 * @param zipFile - file to unarchive
	 * @param destinationFolder - directory where zipFile is unarchived
	 * @param includeFileList - list of files included from zipFile
	 * @param excludeFileList - list of files excluded from zipFile
	 * @param archivePassword - optional password
	 *
	 * @throws BackupRestoreException If unarchiving fails.
	 */
	protected void unZip(final File zipFile, final File destinationFolder, final List<String> includeFileList, final List<String> excludeFileList, final String archivePassword) throws BackupRestoreException {
		try {
			// A nonzero archiver exit code is treated the same as an I/O failure; both become
			// `PROBLEM_WHILE_ZIPPING`.
			int exitValue = SevenZipUtils.unZip(zipFile, destinationFolder, includeFileList, excludeFileList, archivePassword);
			if(exitValue!=0) {
				throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_ZIPPING);
			}
		} catch (IOException | InterruptedException e) {
			throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_ZIPPING, e);
		}
	}

	/**
	 * Delegates the actual database restore to a fresh server instance after loading system
	 * properties and starting the disk-space monitor. A null or empty path exits immediately; a
	 * missing file is thrown and caught like any other failure.
	 */
	public void restoreDB(String srcFile, String password)
	{
		if ((srcFile == null) || (srcFile.equals("")))
		{
			ConsoleOut.println("File to be restored is not specified");
			System.exit(1);
		}
		boolean exitStatus = true;
		try
		{
			if (!new File(srcFile).exists())
			{
				ConsoleOut.println("Please enter a valid File Name [" + srcFile + "].");
				throw new FileNotFoundException("Please enter a valid File Name [" + srcFile + "].");
			}
			Starter.loadSystemProperties();
			LOGGER.log(Level.INFO, "Restore DB Started");

			ServerInterface server = Starter.getNewServerClassInstance();
			Starter.initializeDiskSpaceMonitor();
			server.restoreDB(srcFile,password);
			errString = "Data restored successfully";
			Restore.setErrorCode(0, errString);
			dataRestoreState = true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Problem while Restoring DB. ", e);
			dataRestoreState = false;
			exitStatus = false;
		}
		finally
		{
			// Any exception above leaves `dataRestoreState` false, so the process exits here with
			// status 1 before the success messages.
			if(!dataRestoreState)
			{
				LOGGER.log(Level.INFO,"*******************Restore Failure*******************");
				System.exit(1);
			}
			// The file-restore flag is static state on `PostBackUpRestoreProcessor`; the database
			// part is reported as done either way, and only the file message changes.
			if (PostBackUpRestoreProcessor.fileRestoreStatus)
			{
				ConsoleOut.println("Files Restored Successfully");
				ConsoleOut.println("====Complete Restoration Process Successful====");
				LOGGER.log(Level.INFO, "*******************Entire Backup restored successfully*******************");
			}
			else
			{
				ConsoleOut.println("====DB Restoration Process Successful====");
				ConsoleOut.println("====File Restore Failed====");
				LOGGER.log(Level.INFO, "*******************DB restored successfully*******************");
				LOGGER.log(Level.INFO,"*******************File Restore Failed*******************");
			}
			Starter.shutDownDiskSpaceMonitor();
			if(!exitStatus)
			{
				System.exit(1);
			}
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean isDataRestored()
	{
		return dataRestoreState;
	}

	public String getErrorString() {
		return errString;
	}

	/**
	 * Static, so the code and message are shared by every instance and both are always updated
	 * together.
	 */
	public static void setErrorCode(int ec, String es) {
		errorCode = ec;
		errString = es;
	}

	/**
	 * Gets the archive password, checks it against the archive, then asks the confirmations. Empty
	 * input re-prompts by calling this method again. For a type other than "C" or "D" nothing is
	 * prompted: the current static password is checked, and on mismatch the error is only logged
	 * without exiting.
	 */
	public void fetchPasswordForBackup(String restoreType,String backupFileName) throws Exception {

		if ("C".equalsIgnoreCase(restoreType)) {
			ConsoleOut.println("Enter password to extract the backup file: ");
			// `System.console()` reads without echo; when no console is attached, the line is read
			// from standard input and is echoed.
			String manPasword = System.console()!=null?new String(System.console().readPassword()).trim():feedIn.readLine().trim();
			if ("".equals(manPasword)) {
				fetchPasswordForBackup(restoreType,backupFileName);
				// the nested call has already verified the password and asked for confirmation
				return;
			}
			else {
				password = manPasword;
			}
		} else if ("D".equalsIgnoreCase(restoreType)) {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JLabel label = new JLabel("Enter password to extract the backup file:");
			label.setHorizontalAlignment(SwingConstants.LEFT);
			JPasswordField passwordField = new JPasswordField();
			passwordField.setMinimumSize(new Dimension(44,19));
			panel.add(label, BorderLayout.NORTH);
			panel.add(passwordField, BorderLayout.SOUTH);
			String[] options = new String[]{"Confirm"};
			int option = JOptionPane.showOptionDialog(null, panel, "Enter password",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
					null, options, options[0]);
			// Closing the dialog without pressing Confirm exits with status 0.
			if(option == JOptionPane.CLOSED_OPTION){
				ConsoleOut.println("Cannot proceed with the backup process without password.");
				System.exit(0);
			}
			// Index 0 is the only button, "Confirm"; any other index leaves the password unchanged
			// and falls through to verification.
			if(option == 0) {
				String tempPassword = new String(passwordField.getPassword()).trim();
				if("".equals(tempPassword)) {
					fetchPasswordForBackup(restoreType,backupFileName);
					// the nested call has already verified the password and asked for confirmation
					return;
				}
				else {
					password = tempPassword;
				}
			}

		}

		// The archive is tested with the password before anything is extracted, so a wrong
		// password exits with status 1 for both "C" and "D".
		SevenZipArchiver sevenZipArchiver = SevenZip.archiverBaseDir(new File(BackupUtil.getArchivePath()).toPath());
		if(!sevenZipArchiver.isPasswordCorrect(new File(backupFileName).toPath(),password.toCharArray()))
		{
			LOGGER.log(Level.SEVERE,"\n Wrong Password Inserted, Kindly insert the correct password and initiate restore again.\n");
			if ("C".equalsIgnoreCase(restoreType)) {
				ConsoleOut.println("Please enter the correct password to restore the backup file.");
				System.exit(1);
			}
			else if ("D".equalsIgnoreCase(restoreType)) {
				JOptionPane.showMessageDialog(null, "Please enter the correct password to restore the backup file.","Incorrect password", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}
		else {
			getDCConfirmation();
			// Uses the static `restoretype` from `main`, which holds the same `args[1]` value as
			// `restoreType` here.
			isProduction = getProductionConfirmation(restoretype);
		}
		if (feedIn != null)
		{
			feedIn.close();
		}
	}

	/**
	 * Returns true only for an explicit yes. The prompt mentions incoming settings unless the
	 * product name contains the checked marker, in which case only outgoing settings are named.
	 * For a restore type other than "C" or "D" it returns false, meaning test setup.
	 */
	protected boolean getProductionConfirmation(String restoreType) {
		boolean isProduction = Boolean.FALSE;
		String productName = SDDataManager.getInstance().getProductName();
		boolean isAssetExplorer = productName != null && (productName.toLowerCase().contains("assetexplorer"));
		String mailServers = isAssetExplorer ? "the outgoing" : "the incoming and outgoing";
		String incomingDetails = isAssetExplorer ? "" : "Deleting incoming settings is to prevent mails from your production mailbox being fetched in this instance.\n";
		if ("C".equalsIgnoreCase(restoreType)) {
			String message = "Are you restoring this data in 'Production build' ?:  Type 'Y' (or) 'N'.\n\n"
					+ "Selecting 'N' means this instance will be marked as a test instance and "+mailServers+" mail server settings will be deleted.\n"
					+ incomingDetails+"Deleting outgoing settings is to prevent notifications being sent to users from this instance.\n\n"
					+ "To cancel the restore type 'Q' and Enter";
			isProduction = getConfirmationFromConsole(message);
		} else if ("D".equalsIgnoreCase(restoreType)) {
			String message = "Are you restoring this data in 'Production build' ?: click 'Yes' or 'No'.\n\n"
					+ "Selecting 'No' means this instance will be marked as a test instance and "+mailServers+" mail server settings will be deleted.\n"
					+ incomingDetails+"Deleting outgoing settings is to prevent notifications being sent to users from this instance.\n\n"
					+ "To cancel the restore operation click 'Cancel'";
			String title = "Production Setup Confirmation";
			isProduction = getConfirmationFromDialog(message, title);
		}
		return isProduction;
	}
	/**
	 * Yes maps to true and No to false; Cancel or closing the window exits with status 0. If the
	 * dialog throws, the error is logged and false is returned.
	 */
	private boolean getConfirmationFromDialog(String message, String title) {
		Boolean isConfirm = Boolean.FALSE;
		try {
			int option =  JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.NO_OPTION) {
				isConfirm = Boolean.FALSE;
			} else if(option == JOptionPane.YES_OPTION){
				isConfirm = Boolean.TRUE;
			} else if(option == JOptionPane.CANCEL_OPTION){
				ConsoleOut.println("You have chosen \"cancel\" option, so the restore process will exit here.");
				System.exit(0);
			} else if (option == JOptionPane.CLOSED_OPTION) {
				ConsoleOut.println("You have closed the window, so the restore process will exit here.");
				System.exit(0);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Confirmation From Dialog box", e);
		}
		return isConfirm;
	}

	/**
	 * Repeats the prompt until it reads y/yes or n/no, case-insensitively after trimming; q/quit
	 * exits with status 0. At end of input `readLine` returns null, the trim throws, and the catch
	 * exits with status 1.
	 */
	private boolean getConfirmationFromConsole(String message) {
		Boolean bolYN = true;
		Boolean isConfirm = Boolean.FALSE;
		try {
			while (bolYN) {
				ConsoleOut.println(message);
				String strYN = feedIn.readLine();
				if (strYN.trim().equalsIgnoreCase("y") || strYN.trim().equalsIgnoreCase("yes")) {
					bolYN = false;
					isConfirm = Boolean.TRUE;
				} else if (strYN.trim().equalsIgnoreCase("n") || strYN.trim().equalsIgnoreCase("no")) {
					bolYN = false;
					isConfirm = Boolean.FALSE;
				} else if (strYN.trim().equalsIgnoreCase("quit") || strYN.trim().equalsIgnoreCase("q")) {
					LOGGER.log(Level.INFO, "\n User has chosen to quit the restore from console.\n");
					System.exit(0);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Confirmation from Console", e);
			System.exit(1);
		}
		return isConfirm;
	}

	/**
	 * Stores the production flag in `GlobalConfig` (`BUILDTYPE`/`ISPRODUCTION`). For a test setup
	 * it also removes the mail server settings, their OAuth credentials, the mail-fetching
	 * schedules and the related custom trust-store entries. Failures are logged and never
	 * rethrown.
	 */
	public void updateSetupType(boolean isProduction) {
		LOGGER.log(Level.INFO, "Going to update globalonfig.");
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("GlobalConfig");
			Criteria categoryCriteria = new Criteria(new Column("GlobalConfig", "CATEGORY"), "BUILDTYPE", 0);
			Criteria parameterCriteria = new Criteria(new Column("GlobalConfig", "PARAMETER"), "ISPRODUCTION", 0);
			updateQuery.setCriteria(categoryCriteria.and(parameterCriteria));
			updateQuery.setUpdateColumn("PARAMVALUE", isProduction);
			Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
			persistence.update(updateQuery);
			if (!isProduction) {
				LOGGER.log(Level.INFO, "Going to delete incoming and outgoing related settings");
				try(Connection con = RelationalAPI.getInstance().getConnection();Statement stmt = con.createStatement())
				{
					ArrayList<Long> oauthCredentialList = new ArrayList<Long>();
					// The credential ids must be collected before the five mail server tables are
					// emptied, since afterwards nothing would link to them.
					try(ResultSet rs = stmt.executeQuery("SELECT incjava.oauthcredentialid from incomingmailserver incjava where incjava.oauthcredentialid is not null union select incews.oauthcredentialid from incomingewsserver incews where incews.oauthcredentialid is not null union select outjava.oauthcredentialid from outgoingmailserver outjava where outjava.oauthcredentialid is not null UNION select outews.oauthcredentialid from outgoingewsserver outews where outews.oauthcredentialid is not null union select graph.oauthcredentialid from graphmailserver graph where graph.oauthcredentialid is not null");){
						while(rs.next()) {
							oauthCredentialList.add(rs.getLong("oauthcredentialid"));
						}
					}
					LOGGER.log(Level.INFO, "Going to delete outgoingmailserver");
					stmt.executeUpdate("delete from outgoingmailserver");
					LOGGER.log(Level.INFO, "Going to delete OutgoingEWSServer");
					stmt.executeUpdate("delete from OutgoingEWSServer");
					LOGGER.log(Level.INFO, "Going to delete IncomingMailServer");
					stmt.executeUpdate("delete from IncomingMailServer");
					LOGGER.log(Level.INFO, "Going to delete IncomingEWSServer");
					stmt.executeUpdate("delete from IncomingEWSServer");
					LOGGER.log(Level.INFO, "Going to delete GraphMailServer table");
					stmt.executeUpdate("delete from GraphMailServer");
					// Skipped when no ids were found, because an empty "in ()" list is not valid
					// SQL. Example: ids 12 and 40 give "in (12,40)".
					if(!oauthCredentialList.isEmpty()) {
						stmt.executeUpdate("delete from oauthcredential where credentialid in ("
								+ oauthCredentialList.stream().map(String::valueOf).collect(Collectors.joining(",")) + ");");
					}
					LOGGER.log(Level.INFO, "Going to delete Mail fetching schedules");
					stmt.executeUpdate("delete from schedule where schedule_name like '%mailfetchingschedule%'");
					LOGGER.log(Level.INFO, "Successfully deleted incoming and outgoing settings");
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while deleting incoming and outgoing related settings", e);
				}
				LOGGER.log(Level.INFO, "Going to delete CustomTrustStore data with respect mail tables");
				// Runs even if the deletions above failed, because their exception was caught and
				// only logged.
				MigrationRestoreUtil.removeCustomTrustStoreDBEntriesForTestSetup(RelationalAPI.getInstance().getConnection());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Updating the Setup type", e);
		}
	}
	/**
	 * Parses `backup_info.xml` and prints and stores the first text value of six required tags.
	 * Keys differ from tag names, for example "db-server" is stored as "databaseServer" and
	 * "number-of-table" as "no_of_tables". A missing required tag throws `NullPointerException` to
	 * the caller; a missing file throws `Exception`.
	 */
	protected LinkedHashMap getBuildInfo(String backup_info) throws Exception{
		LinkedHashMap hash = new LinkedHashMap();
		if (new File(backup_info).isFile()) {
			Document doc = SecurityUtil.getDocumentBuilder().parse(backup_info);
			NodeList nodelist = doc.getElementsByTagName("backup-date");
			ConsoleOut.println("");
			ConsoleOut.println(
					"*************************************************************" + backup_info);
			ConsoleOut.println("\t Backpup data    : " + nodelist.item(0).getFirstChild().getNodeValue());
			hash.put("backup_date", nodelist.item(0).getFirstChild().getNodeValue());

			nodelist = doc.getElementsByTagName("database");
			ConsoleOut.println("\t Database name   : " + nodelist.item(0).getFirstChild().getNodeValue());
			hash.put("database", nodelist.item(0).getFirstChild().getNodeValue());

			nodelist = doc.getElementsByTagName("number-of-table");
			ConsoleOut.println("\t Total Tables    : " + nodelist.item(0).getFirstChild().getNodeValue());
			hash.put("no_of_tables", nodelist.item(0).getFirstChild().getNodeValue());

			nodelist = doc.getElementsByTagName("db-server");
			ConsoleOut.println("\t Database Server : " + nodelist.item(0).getFirstChild().getNodeValue());
			hash.put("databaseServer", nodelist.item(0).getFirstChild().getNodeValue());

			nodelist = doc.getElementsByTagName("build-number");
			ConsoleOut.println("\t Build Number    : " + nodelist.item(0).getFirstChild().getNodeValue());
			hash.put("build_number", nodelist.item(0).getFirstChild().getNodeValue());

			nodelist = doc.getElementsByTagName("backup-os");
			ConsoleOut.println("\t Backup OS       : " + nodelist.item(0).getFirstChild().getNodeValue());
			hash.put("backup_os", nodelist.item(0).getFirstChild().getNodeValue());
			try {
				// `backupid` is optional: when the tag is absent the resulting
				// `NullPointerException` is caught and an empty value is stored.
				nodelist = doc.getElementsByTagName("backupid");
				ConsoleOut.println("\t Backupid        : " + nodelist.item(0).getFirstChild().getNodeValue());
				hash.put("backupid", nodelist.item(0).getFirstChild().getNodeValue());
			} catch(NullPointerException ne) {
				ConsoleOut.println("Backupid value not found in backup file. Backupfile generated before partial restore changes");
				hash.put("backupid", "");
			}
			ConsoleOut.println(
					"*************************************************************");
			ConsoleOut.println("");
		} else {
			throw new Exception("backup_info.xml not found : " + backup_info);
		}
		return hash;
	}

	/**
	 * Asks only when `BackUp` reports the UEM product configured in the database. It always uses a
	 * Swing dialog, even in console mode; No exits with status 0, while closing the dialog
	 * continues the restore. Exceptions are logged and the restore continues.
	 */
	public void getDCConfirmation() throws Exception {
		BackUp.getInstance();
		try {
			if (BackUp.isUEMProductConfiguredAtDB()) {
					String productName = SDDataManager.getInstance().getProductName();
					String message = null;
					if (productName != null && (productName.toLowerCase().contains("assetexplorer"))) {
						message = "Restoring AssetExplorer application data alone will be performed here. "
								+ "Data backup or restore for UEM Product has to be performed separately. \n\n"
								+ "Please refer product help documentation for more details.\n\n Click \"Yes\" to continue or \"No\" to terminate.";
				
					} else {
						message = "Restoring Servicedeskplus application data alone will be performed here. "
								+ "Data backup or restore for UEM Product has to be performed separately. \n\n"
								+ "Please refer product help documentation for more details.\n\n Click \"Yes\" to continue or \"No\" to terminate.";
					}

				if(JOptionPane.showConfirmDialog(null, message, "Restoring UEM Product Data",
												JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					LOGGER.log(Level.INFO, "Restore process stopped sinced DC backup confirmation failes.");
					System.exit(0);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Exception while getting DC confirmation", e);
		}
	}

	/**
	 * If the `DEFAULT_CREDENTIALS`/`BACKUP_PASSWORD` row exists, one of two stored constants is
	 * chosen by `BackupUtil`'s `isSCP` flag. That constant is decrypted with the named key,
	 * re-encrypted with `CryptoUtil`'s default encryption, and written back to the row. Without
	 * the row nothing changes; errors are only logged.
	 */
	public void encryptBackupPassword() {
		String backupPassword = null;
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("GlobalConfig"));
			selectQuery.addSelectColumn(Column.getColumn("GlobalConfig", "*"));
			Criteria categoryCriteria = new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), "DEFAULT_CREDENTIALS", 0);
			Criteria parameterCriteria = new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), "BACKUP_PASSWORD", 0);
			categoryCriteria = categoryCriteria.and(parameterCriteria);
			selectQuery.setCriteria(categoryCriteria);

			DataObject dataObject = DataAccessUtil.getInstance().get(selectQuery);
			Row row = dataObject.getRow("GlobalConfig");
			if (row != null) {
				backupPassword = BackupUtil.getInstance().isSCP ? "9570b44793ded7a2930f2d0e56eba0511c47f47ebabae0d83060be0c4a26246f8e42756e" : "1d463a1d879748422ad1435615b9c3392d48feb4078a93c8b837a5b0754525acbc950b60"; //No I18N
				backupPassword = CryptoUtil.decrypt(backupPassword, "MLITE_ENCRYPT_DECRYPT"); //No I18N
				backupPassword = CryptoUtil.encrypt(backupPassword);
				row.set("PARAMVALUE", backupPassword);
				dataObject.updateRow(row);
				DataAccessUtil.getInstance().update(dataObject);
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in Backup Password Encryption", e);
		}
	}
}
