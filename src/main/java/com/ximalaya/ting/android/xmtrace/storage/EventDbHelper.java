/*
 * Creates and versions the SQLite file holding queued trace events in one table with an
 * autoincrement id and text content. Any upgrade drops the table and rebuilds it, so stored events
 * are discarded rather than migrated.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "events";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_CONTENT = "content";

    public static final String CREATE_TABLE_SQL = "create table if not exists events(_id integer primary key autoincrement,content text)";

    private Context context;

    /**
     * Package-private, so only code in this package, such as EventStore, can build it.
     */
    EventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the same statement as CREATE_TABLE_SQL; the literal "_id" must stay equal to
        // COLUMN_ID, because queries look columns up by that name.
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(TABLE_NAME).append('(');
        buffer.append("_id").append(" integer primary key autoincrement,");
        buffer.append(COLUMN_CONTENT).append(" text)");
        db.execSQL(buffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("drop table if exists ");
        buffer.append(TABLE_NAME);
        db.execSQL(buffer.toString());
        // Re-creating the table right after the drop keeps it present for the inserts that follow.
        this.onCreate(db);
    }

}
