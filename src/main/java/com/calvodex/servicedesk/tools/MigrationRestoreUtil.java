/*
 * Deletes the CustomTrustStore rows of the modules in Restore's excluded set with a single
 * parameterised DELETE, and takes ownership of the connection it is given.
 */
package com.calvodex.servicedesk.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrationRestoreUtil
{
	private static final Logger LOGGER = Logger.getLogger(MigrationRestoreUtil.class.getName());

	/**
	 * Deletes the trust store entries of the mail server modules, then closes the connection.
	 */
	public static void removeCustomTrustStoreDBEntriesForTestSetup(Connection connection)
	{
		Set<String> modules = Restore.TEST_EXCLUDED_CUSTOMTRUSTSTORE_MODULES_SET;
		// There is one placeholder per module, so two modules give IN (?,?), filled in the set's
		// iteration order below.
		String sql = "DELETE FROM CustomTrustStore WHERE MODULE_NAME IN (" + String.join(",", Collections.nCopies(modules.size(), "?")) + ")";
		// Declaring the passed connection as a resource closes it on success and on failure, so
		// the caller must not use it afterwards.
		try (Connection con = connection; PreparedStatement ps = con.prepareStatement(sql))
		{
			int index = 1;
			for (String module : modules)
			{
				ps.setString(index++, module);
			}
			LOGGER.log(Level.INFO, "Deleted {0} CustomTrustStore entries of mail modules", ps.executeUpdate());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting CustomTrustStore entries of mail modules", e);
		}
	}
}
