/* Stand-in for the maker's framework (can't be had): what the tools call on the host server. */
package com.adventnet.mfw;

public interface ServerInterface
{
	void restoreDB(String backupFile, String password) throws Exception;
}
