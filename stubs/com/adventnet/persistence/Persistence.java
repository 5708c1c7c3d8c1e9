/* Stand-in for the maker's framework (can't be had): reads and writes rows of the database. */
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.UpdateQuery;

public interface Persistence
{
	int update(UpdateQuery query) throws Exception;

	DataObject get(SelectQueryImpl query) throws Exception;

	DataObject update(DataObject dataObject) throws Exception;
}
