package com.daldevia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldevia.dao.DBMessageConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库操作的对象,在Android中由SQLiteOpenHelper 子类实现 建立数据库连接类，并返回数据的Cursor操作
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = SQLiteOpenHelper.class.getName();

	/**
	 * 声明数据库操作对象
	 */
	private SQLiteDatabase Mydb;

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, DBConfig.NewVersion);
		// Opening here makes the constructor trigger create or upgrade at once.
		Mydb = getReadableDatabase();
	}

	/**
	 * 创建数据库时，进行建表操作
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			String strSql = DBManager.GetSqlFileContent(DBConfig.DBCreateFileName);
			// The create script brings the schema to version 1; later versions are applied by
			// chaining onUpgrade, e.g. NewVersion 3 runs DBUpdate2 and DBUpdate3.
			if (!strSql.trim().isEmpty()) {
				execSQLSplit(db, strSql);
				if (DBConfig.NewVersion > 1) {
					this.onUpgrade(db, 1, DBConfig.NewVersion);
				}
			} else {
				Log.e(LOG_TAG, DBMessageConfig.NoFoundDBCreateFile);
				throw new SQLException(DBMessageConfig.NoFoundDBCreateFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so the framework rolls the creation back and tries it again at the next open.
			throw new SQLException(LOG_TAG, e);
		}
	}

	/**
	 * 更新版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs one script per version step, named DBUpdate plus the version number, from
		// oldVersion+1 up to newVersion inclusive.
		if (oldVersion < newVersion) {
			int startversion = oldVersion + 1;
			for (int i = startversion; i <= newVersion; i++) {
				try {
					String strSql = DBManager.GetSqlFileContent(DBConfig.DBUpdateFileName + String.valueOf(i));
					if (!strSql.trim().isEmpty()) {
						execSQLSplit(db, strSql);
					} else {
						Log.e(LOG_TAG, DBMessageConfig.NoFoundDBUpdateFile);
						// Stops at the first missing or failing script and throws, so the framework
						// rolls the upgrade back and keeps the old version for the next open.
						throw new SQLException(DBMessageConfig.NoFoundDBUpdateFile);
					}

				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException(LOG_TAG, e);
				}
			}
		}
	}

	/**
	 * 执行以分号分隔的多个sql语句
	 * 
	 * @param db
	 * @param strSql
	 * @throws SQLException
	 */
	public void execSQLSplit(SQLiteDatabase db, String strSql)
			throws SQLException {
		// A plain split, so semicolons inside string literals break statements apart. Whitespace
		// after the last semicolon is skipped.
		String list[] = strSql.split(";");
		for (String sql : list) {
			if (!sql.trim().isEmpty()) {
				db.execSQL(sql);
			}
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return Mydb.delete(table, whereClause, whereArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return Mydb.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return Mydb.update(table, values, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return Mydb.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return Mydb.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	/**
	 * 根据语句执行Sql语句
	 * 
	 * @param sql
	 * @throws SQLException
	 */
	public void execSQL(String sql) throws SQLException {
		Mydb.execSQL(sql);
	}

	/**
	 * 根据参数值执行Sql语句
	 * 
	 * @param sql
	 * @param bindArgs
	 * @throws SQLException
	 */
	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		if (bindArgs == null) {
			// Rejects null so a missing argument array is caught before reaching the database.
			throw new IllegalArgumentException("Empty bindArgs");
		}
		Mydb.execSQL(sql, bindArgs);
	}

	/**
	 * 依次执行多个语句
	 * 
	 * @param lstSql
	 * @throws SQLException
	 */
	public void execSQLList(List<String> lstSql) throws SQLException {
		for (String sql : lstSql) {
			Mydb.execSQL(sql);
		}
	}

	/**
	 * 执行以分号分隔的多个语句
	 * 
	 * @param strSql
	 * @throws SQLException
	 */
	public void execSQLSplit(String strSql) throws SQLException {
		String list[] = strSql.split(";");
		for (String sql : list) {
			if (!sql.trim().isEmpty()) {
				Mydb.execSQL(sql);
			}
		}
	}

	/**
	 * 依次执行多个带参数的语句
	 * 
	 * @param lstmap
	 * @throws SQLException
	 */
	public void execSQLListByMap(HashMap<String, Object[]> lstmap)
			throws SQLException {
		// HashMap iteration order is unspecified, so statements that depend on each other must not
		// be passed this way.
		Iterator iter = lstmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object[] val = (Object[]) entry.getValue();
			Mydb.execSQL(key, val);
		}
	}

	/**
	 * 开始事务
	 */
	public void beginTransaction() {
		// Callers must pair this with endTransaction, calling setTransactionSuccessful first to
		// commit.
		Mydb.beginTransaction();
	}

	/**
	 * 事务成功
	 */
	public void setTransactionSuccessful() {
		Mydb.setTransactionSuccessful();
	}

	/**
	 * 事务结束
	 */
	public void endTransaction() {
		Mydb.endTransaction();
	}
}
