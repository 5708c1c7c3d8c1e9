/*
 * Forwards select queries and updates to the server's Persistence bean through a lazily made
 * singleton that holds no connection or state of its own.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

/**
 * Reads and writes rows through the server's Persistence bean.
 */
public class DataAccessUtil
{
	private static DataAccessUtil dataAccessUtil = null;

	public static DataAccessUtil getInstance()
	{
		if (dataAccessUtil == null)
		{
			dataAccessUtil = new DataAccessUtil();
		}
		return dataAccessUtil;
	}

	public DataObject get(SelectQueryImpl selectQuery) throws Exception
	{
		return getPersistence().get(selectQuery);
	}

	public DataObject update(DataObject dataObject) throws Exception
	{
		return getPersistence().update(dataObject);
	}

	private Persistence getPersistence()
	{
		// The bean is looked up on every call, so it must be registered before get or update runs;
		// a bean of another type under this name fails the cast.
		return (Persistence) BeanUtil.lookup("Persistence");
	}
}
