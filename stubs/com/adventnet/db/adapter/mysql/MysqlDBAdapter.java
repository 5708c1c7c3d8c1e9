/* Stand-in for the maker's framework (can't be had): the mysql adapter; such a server is never bundled. */
package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.DBAdapter;

public class MysqlDBAdapter extends DBAdapter
{
}
