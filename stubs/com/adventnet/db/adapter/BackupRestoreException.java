/* Stand-in for the maker's framework (can't be had): a backup or restore failure. */
package com.adventnet.db.adapter;

public class BackupRestoreException extends Exception
{
	public BackupRestoreException(BackupErrors error)
	{
		super(error.name());
	}

	public BackupRestoreException(BackupErrors error, Throwable cause)
	{
		super(error.name(), cause);
	}
}
