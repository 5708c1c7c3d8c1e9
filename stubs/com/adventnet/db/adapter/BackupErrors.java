/* Stand-in for the maker's framework (can't be had): the backup and restore failures. */
package com.adventnet.db.adapter;

public enum BackupErrors
{
	PROBLEM_WHILE_ZIPPING
}
