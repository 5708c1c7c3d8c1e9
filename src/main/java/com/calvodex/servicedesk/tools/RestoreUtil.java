/*
 * Extracts one named archive of a backup set into the server home, using the chosen archive's
 * folder and Restore's password.
 */
package com.calvodex.servicedesk.tools;

import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.io.File;
import java.util.Arrays;

public class RestoreUtil
{
	private static RestoreUtil restoreUtil = null;

	public static RestoreUtil getInstance()
	{
		if (restoreUtil == null)
		{
			restoreUtil = new RestoreUtil();
		}
		return restoreUtil;
	}

	/**
	 * Extracts the files of the named archive of the set, which lies beside the chosen one, into
	 * the server home. The set's metadata and database dump stay out.
	 */
	public void doRestore(String name) throws BackupRestoreException
	{
		// Example: with pathOfFile /backups/sd_part_2.ezip and the name sd_part_1.ezip, this opens
		// /backups/sd_part_1.ezip.
		File archive = new File(new File(Restore.pathOfFile).getAbsoluteFile().getParentFile(), name);
		// The listed entries are left out of the extraction, so the tests expect none of them in
		// the server home.
		Restore.getInstance().unZip(archive, new File(SDDataManager.getInstance().getRootDir()), null, Arrays.asList("backup_info.xml", "FileList.txt", "database.sql"), Restore.password);
	}
}
