/* Stand-in for the maker's framework (can't be had): an update of the rows of one table that a
 * criteria selects. */
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery
{
	void setCriteria(Criteria criteria);

	void setUpdateColumn(String columnName, Object value);

	String getTableName();

	Criteria getCriteria();

	Map<String, Object> getUpdateColumns();
}
