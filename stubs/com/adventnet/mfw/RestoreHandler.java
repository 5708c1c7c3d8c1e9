/* Stand-in for the maker's framework (can't be had): the handler, named by the system property
 * restore.handler, that the server calls once the database is restored. */
package com.adventnet.mfw;

public interface RestoreHandler
{
	void postRestore() throws Exception;
}
