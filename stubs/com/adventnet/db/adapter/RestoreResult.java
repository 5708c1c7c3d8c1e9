/* Stand-in for the maker's framework (can't be had): what a restore restored. */
package com.adventnet.db.adapter;

public class RestoreResult
{
	private String backupFile;

	public void setBackupFile(String backupFile)
	{
		this.backupFile = backupFile;
	}
}
