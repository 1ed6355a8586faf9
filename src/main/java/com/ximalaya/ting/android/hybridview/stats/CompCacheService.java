/*
 * Stores byte blobs in a SQLite table in the app cache directory. Rows are keyed by the pair (K
 * remote key, C cache key) and carry T, an access time; E, an expiry in epoch milliseconds where 0
 * means none; and V, the blob. Every operation brackets its work with acquireDatabase and
 * releaseDatabase, so close() can refuse new work and wait for running work. An in-memory row
 * count drives eviction, which drops the rows with the lowest T and halves the entry count until
 * the file fits a byte limit.
 */
package com.ximalaya.ting.android.hybridview.stats;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class CompCacheService {
	private static volatile CompCacheService instance;
	private DatabaseUtils.InsertHelper inserter;
	private CachedStatement selectStatement;
	private CachedStatement deleteStatement;
	private CachedStatement touchStatement;
	private CachedStatement updateStatement;
	private int keyColumn, valueColumn, timeColumn, cacheColumn, expireColumn;
	private final String tableName;
	/**
	 * This is the in-memory row count, loaded at startup and adjusted by every insert, delete and
	 * clear, so eviction never runs COUNT(*).
	 */
	private final AtomicInteger count;
	private SQLiteDatabase database;
	/**
	 * This is the number of operations currently between acquireDatabase and releaseDatabase.
	 * close() spins until it reaches zero.
	 */
	private final AtomicInteger activeOps;
	private boolean closed;
	private static final String TAG = "cache";

	private static final long MAX_SIZE_BYTES = 20 * 1024 * 1024;
	private static final int MAX_ENTRIES = 800;

	public static CompCacheService getInstance() {
		// Double-checked locking on a volatile field. If the database cannot be opened, instance
		// stays null, getInstance returns null, and the next call tries again.
		if (instance == null) {
			synchronized (CompCacheService.class) {
				if (instance == null) {
					SQLiteDatabase database = null;
					try {
						database = SQLiteDatabase.openOrCreateDatabase(new File(HybridEnv.getApplication().getCacheDir(),
								"comp_cache.db"), null);
						instance = new CompCacheService(database, "comp_cache");
					} catch (Exception e) {
						Log.e(TAG, "CompCacheService init failed,cannot open database!");
					}
				}
			}
		}

		return instance;
	}

	private CompCacheService(SQLiteDatabase database, String tableName) {
		this.database = database;
		activeOps = new AtomicInteger();
		count = new AtomicInteger();

		if (database == null) {
			this.tableName = null;
		} else {
			this.tableName = tableName;
			// create table
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ tableName + " (K TEXT, C TEXT,T INT8, E INT8,V BLOB, PRIMARY KEY (K, C));";
			database.execSQL(sql);
			// Rows whose expiry has already passed are deleted at startup, so the count below
			// covers only live or non-expiring rows.
			String where = " WHERE E>0 AND E<" + System.currentTimeMillis();
			database.execSQL("DELETE FROM " + tableName + where);
			sql = "SELECT COUNT(*) FROM " + tableName;
			Cursor cursor = database.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					count.set(cursor.getInt(0));
				}
			} finally {
				cursor.close();
			}

			// These statements are compiled lazily by CachedStatement, which keeps one compiled
			// copy for reuse.
			selectStatement = new CachedStatement("SELECT T FROM "
					+ tableName + " WHERE K=? and C=?");
			deleteStatement = new CachedStatement("DELETE FROM "
					+ tableName + " WHERE K=? and C=?");
			touchStatement = new CachedStatement("UPDATE "
					+ tableName + " SET T=? WHERE K=? and C=?");
			updateStatement = new CachedStatement("UPDATE "
					+ tableName + " SET T=?,V=?,E=? WHERE K=? and C=?");

			// insert helper
			inserter = new DatabaseUtils.InsertHelper(database, tableName);
			keyColumn = inserter.getColumnIndex("K");
			timeColumn = inserter.getColumnIndex("T");
			valueColumn = inserter.getColumnIndex("V");
			cacheColumn = inserter.getColumnIndex("C");
			expireColumn = inserter.getColumnIndex("E");
		}
	}

	private SQLiteDatabase acquireDatabase() {
		// Once closed is set, the method returns null and callers bail out with their failure
		// value. Each non-null result must be matched by exactly one releaseDatabase call.
		synchronized (activeOps) {
			if (closed)
				return null;
			activeOps.incrementAndGet();
			return database;
		}
	}

	private void releaseDatabase(SQLiteDatabase database) {
		synchronized (activeOps) {
			activeOps.decrementAndGet();
		}
	}

	/**
	 * 获取缓存时间。
	 * 
	 * @return 缓存时间，不存在或出错时返回 -1
	 */
	public long getTime(String remoteKey, String cacheKey) {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return -1;

		SQLiteStatement stmt = null;
		try {
			stmt = selectStatement.acquire();
			stmt.bindString(1, remoteKey);
			stmt.bindString(2, cacheKey);
			// With no matching row, simpleQueryForLong throws, and the catch below turns that into
			// -1.
			return stmt.simpleQueryForLong();
		} catch (Exception e) {
			return -1;
		} finally {
			if (stmt != null)
				selectStatement.release(stmt);
			releaseDatabase(database);
		}
	}

	/**
	 * 获取缓存内容，已过期时返回 null。
	 * 
	 * @return 缓存内容
	 */
	public Object getValue(String remoteKey, String local) {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return null;

		SQLiteStatement stmt = null;
		try {
			String sql = "SELECT V, E FROM "
					+ tableName + " WHERE K=? and C=?";
			Cursor cursor = database.rawQuery(sql, new String[] { remoteKey, local });
			if (cursor.moveToFirst()) {
				byte[] value = cursor.getBlob(0);
				// An expiry of 0 means the value never expires.
				long expire = cursor.getLong(1);
				cursor.close();
				// check expire
				if (expire > 0 && expire < System.currentTimeMillis())
					return null;

				// A hit refreshes T to now, so the T-based eviction removes the least recently
				// read rows first. An expired row is left in place and only reported as missing.
				stmt = touchStatement.acquire();
				stmt.bindLong(1, System.currentTimeMillis());
				stmt.bindString(2, remoteKey);
				stmt.bindString(3, local);
				stmt.executeInsert();
				return value;
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			if (stmt != null) {
				touchStatement.release(stmt);
			}
			releaseDatabase(database);
		}
		return null;
	}

	/**
	 * 删除指定的缓存记录。
	 */
	public void remove(String remoteKey, String cacheKey) {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return;

		SQLiteStatement stmt = null;
		try {
			stmt = deleteStatement.acquire();
			stmt.bindString(1, remoteKey);
			stmt.bindString(2, cacheKey);
			long id = stmt.executeUpdateDelete();
			// The count drops only when a row was actually deleted, so removing an absent key
			// keeps the count correct.
			if (id > 0)
				count.decrementAndGet();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (stmt != null)
				deleteStatement.release(stmt);
			releaseDatabase(database);
		}
	}

	/**
	 * This is a plain insert. An existing (K, C) pair violates the primary key, so execute returns
	 * -1 and the method reports false. The Object overload handles replacing a row. timestamp is
	 * written to the expiry column E and time to the access column T.
	 */
	public boolean put(String remoteKey, String cacheKey, long timestamp, byte[] body, long time) {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return false;

		// InsertHelper keeps shared binding state, so concurrent puts are serialized on it.
		synchronized (inserter) {
			try {
				inserter.prepareForInsert();
				inserter.bind(keyColumn, remoteKey);
				inserter.bind(timeColumn, time);
				inserter.bind(valueColumn, body);
				inserter.bind(cacheColumn, cacheKey);
				inserter.bind(expireColumn, timestamp);

				long id = inserter.execute();
				if (id < 0)
					return false;

				count.incrementAndGet();
				return true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return false;
			} finally {
				releaseDatabase(database);
			}
		}
	}

	/**
	 * 缓存内容，不设过期时间。
	 */
	public boolean put(String remoteKey, String local, byte[] body, long time) {
		return put(remoteKey, local, 0, body, time);
	}

	public int getCount() {
		return count.get();
	}

	public boolean put(String remoteKey, String local, long timestamp, Object body, long time) {
		// Only byte arrays can be stored, and any other body is rejected.
		if (!(body instanceof byte[])) {
			return false;
		}

		// An expiry already in the past deletes any stored row and refuses the write. For example,
		// timestamp 1 always takes this branch, while 0 never does.
		if (timestamp > 0 && timestamp < System.currentTimeMillis()) {
			this.remove(remoteKey, local);
			return false;
		}

		// A negative time means no row exists, so the value is inserted and the count grows.
		// Otherwise the row is updated in place and the count is unchanged.
		if (this.getTime(remoteKey, local) < 0) {
			return this.put(remoteKey, local, timestamp, (byte[]) body, time);
		} else {
			SQLiteDatabase database = acquireDatabase();
			if (database == null)
				return false;

			SQLiteStatement stmt = null;
			try {
				stmt = updateStatement.acquire();
				stmt.bindLong(1, time);
				stmt.bindBlob(2, (byte[]) body);
				stmt.bindLong(3, timestamp);
				stmt.bindString(4, remoteKey);
				stmt.bindString(5, local);
				long id = stmt.executeInsert();
				return id >= 0;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return false;
			} finally {
				if (stmt != null)
					updateStatement.release(stmt);
				releaseDatabase(database);
			}
		}
	}

	public boolean put(String remoteKey, String local, Object body, long time) {
		return put(remoteKey, local, 0, body, time);
	}

	public boolean updateTime(String remoteKey, String local, long time) {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return false;

		SQLiteStatement stmt = null;
		try {
			stmt = touchStatement.acquire();
			stmt.bindLong(1, time);
			stmt.bindString(2, remoteKey);
			stmt.bindString(3, local);
			long id = stmt.executeUpdateDelete();
			// This returns true only when the row existed. It never creates one.
			return id > 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			if (stmt != null)
				touchStatement.release(stmt);
			releaseDatabase(database);
		}
	}

	public synchronized void close() {
		synchronized (activeOps) {
			// Setting closed under the same lock as acquireDatabase ensures no new operation can
			// start after this point.
			closed = true;
		}
		// Closing the statements and database must wait until every in-flight operation has
		// released, or those operations would use closed handles.
		while (activeOps.get() > 0) {
			Thread.yield();
		}
		if (database == null)
			return;
		try {
			inserter.close();
			selectStatement.close();
			deleteStatement.close();
			touchStatement.close();
			updateStatement.close();
			database.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		database = null;
	}

	/**
	 * Deletes values before a certain time.
	 * 
	 * @param time
	 *            The time.
	 * @return Returns the number of items deleted or 0 on failure.
	 */
	public synchronized int evictBefore(long time) {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return 0;

		int deleted = 0;
		try {
			// The numeric cutoff is concatenated into the WHERE clause, and the count is lowered
			// by the number of rows SQLite reports deleted.
			deleted = database.delete(tableName, "T < " + time, null);
			if (deleted > 0) {
				count.addAndGet(-deleted);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			releaseDatabase(database);
		}
		return deleted;
	}

	/**
	 * Deletes values when there's more than the count of values.
	 * 
	 * @param count
	 *            minimum count that should remain
	 * @return Returns the number of items deleted or 0 on failure.
	 */
	public synchronized int evictCount(int count) {
		Cursor cursor;
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return 0;
		// The in-memory count is used. For example, with 900 rows and count 800, delCount is 100.
		int delCount = getCount() - count;
		if (delCount <= 0) {
			releaseDatabase(database);
			return 0;
		}

		try {
			String sql = "SELECT T FROM "
					+ tableName + " ORDER BY T ASC LIMIT 1 OFFSET " + delCount;
			cursor = database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				long time = cursor.getLong(0);
				cursor.close();
				return this.evictBefore(time);
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			releaseDatabase(database);
		}

		return 0;
	}

	/**
	 * Keeps the database file smaller than a target by repeatedly halving the
	 * number of entries; clears everything when only one entry is left.
	 * 
	 * @param memory
	 *            the target size in bytes
	 */
	public synchronized void trimToSize(long memory) {
		if (memory <= 0)
			return;
		// Acquiring and immediately releasing only checks that the service is not closed.
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return;
		releaseDatabase(database);

		int count = getCount();
		// count is the target, not a fresh row count. It halves each round, for example 800, 400,
		// 200 and so on, until getSize fits. If the target reaches 1 and the file is still too
		// large, everything is cleared.
		while (count > 0 && getSize() > memory) {
			if (count == 1) {
				clear();
				return;
			}
			count = count / 2;
			evictCount(count);
		}
	}

	public synchronized void trim() {
		// The default policy keeps at most 800 entries, then trims the file toward 20 MB.
		evictCount(MAX_ENTRIES);
		trimToSize(MAX_SIZE_BYTES);
	}

	public synchronized void trim(int count, int memory) {
		evictCount(count);
		trimToSize(memory);
	}

	/**
	 * Returns the size in bytes of the database file, or 0 when there are no
	 * values.
	 */
	public long getSize() {
		SQLiteDatabase database = acquireDatabase();
		long ret = 0;
		if (database == null)
			return ret;
		// Reporting 0 for an empty table ends the trimToSize loop, whatever the file length is.
		if (this.getCount() == 0) {
			releaseDatabase(database);
			return 0;
		}

		String path = database.getPath();
		File dbFile = new File(path);
		if (!dbFile.isFile()) {
			releaseDatabase(database);
			return 0;
		}

		// This is the length of the whole database file, not just the stored values.
		ret = dbFile.length();
		releaseDatabase(database);
		return ret;
	}

	/**
	 * Removes all values.
	 */
	public void clear() {
		SQLiteDatabase database = acquireDatabase();
		if (database == null)
			return;

		try {
			database.delete(tableName, null, null);
			// The count is reset only after the delete succeeded.
			count.set(0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			releaseDatabase(database);
		}
	}

	/**
	 * Holds at most one compiled statement for reuse. Concurrent callers that find the slot empty
	 * each compile their own copy, and release keeps one copy and closes the others.
	 */
	private class CachedStatement {
		private final String sql;
		private SQLiteStatement statement;

		public CachedStatement(String sql) {
			this.sql = sql;
		}

		public SQLiteStatement acquire() {
			synchronized (this) {
				if (statement != null) {
					final SQLiteStatement stmt = statement;
					statement = null;
					return stmt;
				}
			}
			// This compiles outside the lock, so a slow compile does not block other callers.
			return database.compileStatement(sql);
		}

		public void release(SQLiteStatement statement) {
			synchronized (this) {
				if (this.statement == null) {
					this.statement = statement;
					return;
				}
			}
			// The slot is already occupied, so this extra statement is closed rather than kept.
			statement.close();
		}

		public void close() {
			synchronized (this) {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			}
		}
	}
}
