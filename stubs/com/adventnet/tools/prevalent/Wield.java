/* Stand-in for the maker's licence check (not rebuilt): it refuses every licence, and no key,
 * setting or class lets it pass. */
package com.adventnet.tools.prevalent;

public class Wield
{
	private static Wield wield = null;
	private String searchPath;

	public static Wield getInstance()
	{
		if (wield == null)
		{
			wield = new Wield();
		}
		return wield;
	}

	public void setLocale(String language, String country)
	{
	}

	public void setBundleName(String bundleName)
	{
	}

	public void setSearchPath(String searchPath)
	{
		this.searchPath = searchPath;
	}

	public void validateInvoke(String title, String homeDir, boolean showDialog, String libDir, boolean exitOnFailure) throws Exception
	{
		throw new Exception(title + ": no valid licence found under " + searchPath);
	}

	public String getProductName()
	{
		return null;
	}
}
