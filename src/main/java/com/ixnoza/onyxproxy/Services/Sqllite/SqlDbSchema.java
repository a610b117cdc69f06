/*
 * Holds the table and column names shared by SqlBaseHelper, which creates the tables, and
 * SqlService, which queries them, so both sides use one spelling.
 */
package com.ixnoza.onyxproxy.Services.Sqllite;

public class SqlDbSchema
{
    public static final class LatestProxyTable
    {
        public static final String NAME = "latestProxies";

        public static final class Cols
        {
            /**
             * Primary key of the latest-proxies table; rows are keyed by string ids rather than
             * SQLite row numbers.
             */
            public static final String _ID = "_id";
            public static final String ISCONFIG = "isConfig";
            public static final String LOCATION = "location";
            public static final String PINGTIME = "pingTime";
            public static final String PORT = "port";
            public static final String SERVERADDRESS = "serverAddress";
            public static final String SHAREDURL = "sharedUrl";
            public static final String LIKESCOUNT = "likesCount";
            public static final String PRIORITY = "priority";
            public static final String ISSPECIALITEM = "isSpecialItem";
            public static final String CREATEDDATE = "createdDate";
            public static final String UPDATEDDATE = "updatedDate";
        }
    }

    public static final class FavoriteProxies
    {
        public static final String NAME = "favoriteProxies";

        public static final class Cols
        {
            /**
             * Same column name as the latest-proxies key; SqlService fills it with
             * ObjectId.toString(), the 24-character hex form, so one proxy id string names a row
             * in either table.
             */
            public static final String _ID = "_id";
        }
    }
}
