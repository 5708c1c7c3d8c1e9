/*
 * Runs after the database part of a restore. It extracts every archive named in
 * Restore.backupFiles, in order, and then always sets the setup type and encrypts the backup
 * password.
 */
package com.calvodex.servicedesk.tools;

import com.adventnet.mfw.RestoreHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Called by the server once the database is restored: restores the files of every archive of the
 * set, then the setup type and the backup password.
 */
public class PostBackUpRestoreProcessor implements RestoreHandler
{
	private static final Logger LOGGER = Logger.getLogger(PostBackUpRestoreProcessor.class.getName());
	/**
	 * Static, so it is readable across the JVM; it becomes true only when every archive extracted
	 * without an exception.
	 */
	public static boolean fileRestoreStatus = false;

	public void postRestore()
	{
		try
		{
			for (String name : Restore.backupFiles)
			{
				// The first archive that fails stops the loop, and the archives after it are not
				// extracted.
				RestoreUtil.getInstance().doRestore(name);
			}
			fileRestoreStatus = true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Problem while restoring the files of the backup", e);
		}
		// This step runs even when the file restore failed.
		Restore.getInstance().updateSetupType(Restore.isProduction);
		Restore.getInstance().encryptBackupPassword();
	}
}
