/*
 * migrate runs three passes over the table names taken from each DAO's DaoConfig. First each
 * existing table is moved to its temp name. Then the listener creates the tables. Finally each
 * temp table is copied back and dropped. tableExists and columns only read the schema and serve
 * the passes.
 */
package com.ximalaya.kidknowledge.storage;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades the schema without losing rows: each table is renamed aside, the new tables are created,
 * and the columns both versions have are copied back.
 */
public class DatabaseMigrationHelper {

    public interface MigrationListener {
        void onCreateAllTables(Database database, boolean ifNotExists);

        void onDropAllTables(Database database, boolean ifExists);
    }

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    @SafeVarargs
    public static void migrate(Database db, MigrationListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(db, daoClass).tablename);
        }
        for (String table : tables) {
            // A leftover temp table with the same name is dropped first, because RENAME TO fails
            // when the target name already exists.
            db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
            if (tableExists(db, table)) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + TEMP_SUFFIX + "\"");
            }
        }
        // Passed true so that creating a table that still exists, such as one not listed in
        // daoClasses, does not fail.
        listener.onCreateAllTables(db, true);
        for (String table : tables) {
            String temp = table + TEMP_SUFFIX;
            if (!tableExists(db, temp)) {
                continue;
            }
            // Only columns present in both versions are copied. For example, old (A,B,C) and new
            // (A,C,D) copy A and C; D takes its column default and B is lost.
            List<String> common = columns(db, temp);
            common.retainAll(columns(db, table));
            if (!common.isEmpty()) {
                StringBuilder cols = new StringBuilder();
                for (String c : common) {
                    cols.append(cols.length() == 0 ? "" : ",").append('"').append(c).append('"');
                }
                // The same quoted list is used on both sides, so each value lands in the column of
                // the same name whatever the column order.
                db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still reports the table's column names.
     */
    private static List<String> columns(Database db, String table) {
        Cursor c = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(c.getColumnNames()));
        } finally {
            c.close();
        }
    }
}
