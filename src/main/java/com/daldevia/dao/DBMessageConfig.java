package com.daldevia.dao;

/**
 * 在读取数据库时的提示语
 */
public class DBMessageConfig {
	
	/**
	 * 新建时提示
	 */
	public static final String NoFoundDBCreateFile = "没有读取的数据库创建文件";
	
	/**
	 * 修改时提示
	 */
	public static final String NoFoundDBUpdateFile = "没有读取的数据库更新文件";

}
