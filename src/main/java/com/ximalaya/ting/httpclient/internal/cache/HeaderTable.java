/*
 * Holds the header table's name, columns and creation SQL, and turns a query cursor over that
 * table into a name-to-value map.
 */
package com.ximalaya.ting.httpclient.internal.cache;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class HeaderTable {

    private int recordId;
    private int requestId;
    private String headerName;
    private String headerValue;

    public static final String TABLE_NAME = "header";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_REQUEST_ID = "request_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";

    /**
     * Rows are tied to a request through request_id, and CacheDatabase runs this statement when it
     * creates the database.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)";

    public int getRecordId() {
        return recordId;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    /**
     * Reads every remaining row into a HashMap, and a later row with the same name overwrites an
     * earlier one. Returns null rather than an empty map when the cursor has no rows. The cursor
     * is closed in every case, even when reading throws.
     */
    public static Map<String, String> readMap(Cursor cursor){
        try {
            Map<String, String> map = null;
            while (cursor.moveToNext()) {
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put(cursor.getString(cursor.getColumnIndex(HeaderTable.COLUMN_NAME)), cursor.getString(cursor.getColumnIndex(HeaderTable.COLUMN_VALUE)));
            }
            return map;
        }finally {
            cursor.close();
        }
    }
}
