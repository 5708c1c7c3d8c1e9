/* Stand-in for the maker's framework (can't be had): the mssql adapter; such a server is never bundled. */
package com.adventnet.db.adapter.mssql;

import com.adventnet.db.adapter.DBAdapter;

public class MssqlDBAdapter extends DBAdapter
{
}
