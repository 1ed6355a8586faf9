package com.ximalaya.ting.httpclient.internal.cache;

/**
 * The cached responses: one row per request (its URL template), with the status, body, response headers (JSON) and
 * the time it was stored. The request's parameters and headers are rows of ParamTable and HeaderTable.
 */
public class RequestTable {
    public static final String TABLE_NAME = "request";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_HEADERS = "headers";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, code INTEGER, body TEXT, headers TEXT, timestamp INTEGER)";
}
