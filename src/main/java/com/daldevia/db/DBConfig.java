/*
 * Names the database file, its preferences store and version key, and the SQL script assets, and
 * holds a schema version that DBManager can overwrite.
 */
package com.daldevia.db;

/**
 * 本地数据库配置文件
 */
public class DBConfig {

	// 本地数据库文件名
	public static final String DBName = "DataBase.db";
	// 本地数据库存储名
	public static final String DBPreferences = "DBPreferences";
	// 本地数据库最新版本存储名称
	public static final String DBPreferences_Version = "DBVersion";

	// 数据库建表文件名
	public static final String DBCreateFileName = "DBCreate";
	// 数据库更新表文件名
	public static final String DBUpdateFileName = "DBUpdate";

	public static int NewVersion = 1;

}
