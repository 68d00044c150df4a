/*
 * Keeps one process-wide SQLiteHelper and the context used to read SQL assets, and stores the
 * schema version in private preferences. GetDBPreferences should run before InitCreateDataBase so
 * that the helper opens at the saved version.
 */
package com.daldevia.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 本地数据库操作类
 */
public class DBManager {
	private static final String LOG_TAG = DBManager.class.getName();

	private static Context dbcontext;

	public static SQLiteHelper sqlHelper;

	/**
	 * 初始化参数
	 * 
	 * @param context
	 */
	public static void InitCreateDataBase(Context context) {
		try {
			// Must be set before the helper is built, because its constructor opens the database,
			// and the create and upgrade steps read SQL assets through dbcontext.
			dbcontext = context;
			sqlHelper = new SQLiteHelper(dbcontext, DBConfig.DBName, null);
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
	}

	/**
	 * 释放资源
	 */
	public static void CloseDataBase() {
		// Relies on InitCreateDataBase having built sqlHelper; otherwise sqlHelper is null here.
		sqlHelper.close();
	}

	/**
	 * 获取本地数据库升级版本
	 * 
	 * @param context
	 */
	public static void GetDBPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DBConfig.DBPreferences, Context.MODE_PRIVATE);
		/* 取得相应的键值, 若没有该值, 则取得默认值 1 */
		DBConfig.NewVersion = preferences.getInt(
				DBConfig.DBPreferences_Version, 1);
	}

	/**
	 * 将最新的版本存储到本地
	 * 
	 * @param context
	 * @param newVersion
	 */
	public static void SetDBPreferences(Context context, int newVersion) {
		SharedPreferences preferences = context.getSharedPreferences(
				DBConfig.DBPreferences, Context.MODE_PRIVATE);
		/* 取得相应的键值，并更新 */
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(DBConfig.DBPreferences_Version, newVersion);
		editor.commit();
	}

	/**
	 * 根据资源文件名获取Sql语句
	 * 
	 * @param filename
	 * @return
	 */
	public static String GetSqlFileContent(String filename) {
		// This empty default is returned on any error, and SQLiteHelper treats an empty result as
		// a missing script.
		String strSQL = "";
		try {
			InputStream ins = dbcontext.getResources().getAssets()
					.open(filename);
			int length = ins.available();
			byte[] buffer = new byte[length];
			ins.read(buffer);
			strSQL = EncodingUtils.getString(buffer, "UTF-8");
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		return strSQL;
	}
}
