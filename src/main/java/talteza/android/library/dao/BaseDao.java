/*
 * Opens the app's SQLite databases read-write from file paths that it reads by reflection from
 * fields of the application object stored in mContext. The config, data and AQPT handles all
 * resolve a path through getBaseApplicationField and then open it. When opening fails, the method
 * broadcasts ACTION_DBFILE_NOT_EXIST with a "fileName" extra (only if mContext is set), logs an
 * error and returns null instead of throwing. mContext must be assigned before any path lookup, or
 * the lookup throws.
 */
package talteza.android.library.dao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 程序数据库操作基类
 * 1.config.db为配置数据库
 * 2.data.db为实体数据库
 */
public class BaseDao {

	/**
	 * Static, so it is shared by every DAO; path lookups throw while it is null, and failure
	 * broadcasts are only sent once it is set.
	 */
	public static Context mContext ;
	
	/**
	 * Receivers of this action read the "fileName" extra to learn which database could not be
	 * opened.
	 */
	public static final String ACTION_DBFILE_NOT_EXIST = "dbFileNotExist";	//底层数据库不存在时发起的广播事件
	
	/**
	 * 配置数据库
	 * 
	 * @return
	 */
	protected SQLiteDatabase getConfigDBHandler() {
		SQLiteDatabase dbh = null;
		try {
			dbh = SQLiteDatabase.openDatabase(this.getConfigDBFilePath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			if(mContext != null){
				Intent i = new Intent(ACTION_DBFILE_NOT_EXIST);
				i.putExtra("fileName", "配置库(config.db)");
				mContext.sendBroadcast(i);
			}
			
		}
		// Callers get null rather than an exception on failure, so every handle must be checked
		// before use.
		if (dbh == null) {
			Log.e("BaseDao", "开发人员注意！打开Config.db时发生错误，可能是因为数据库文件不存在！请检查路径或确认文件是否存在");
		}
		return dbh;
	}

	/**
	 * 实体库
	 * 
	 * @return
	 */
	protected SQLiteDatabase getBeanDBHandler() {
		return getBeanDBHandler(getDataDBFilePath());
	}
	
	/**
	 * AQPT数据库
	 * 
	 * @return
	 */
	protected SQLiteDatabase getAQPTDBHandler() {
		return getBeanDBHandler(getBaseApplicationField("AQPT_DB_FILE_PATH"));
	}
	
	/**
	 * 打开指定路径的实体库
	 * 
	 * @return
	 */
	protected SQLiteDatabase getBeanDBHandler(String path) {
		SQLiteDatabase dbh = null;
		try {
			// path can be null when the reflective lookup returns null; openDatabase then throws,
			// and the catch below handles it.
			dbh = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			
			if(mContext != null){
				Intent i = new Intent(ACTION_DBFILE_NOT_EXIST);
				i.putExtra("fileName", "实体库(" + path + ")");
				mContext.sendBroadcast(i);
			}
		}
		if(dbh == null){
			Log.e("BaseDao", "开发人员注意！打开" + path + "时发生错误，可能是因为数据库文件不存在！请检查路径或确认文件是否存在");
		}
		return dbh;
	}

	protected String getConfigDBFilePath(){
		return getBaseApplicationField("CONFIG_DB_FILE_PATH");
	}
	
	protected String getDataDBFilePath(){
		return getBaseApplicationField("DATA_DB_FILE_PATH");
	}
	
	private String getBaseApplicationField(String fieldName){
		if(mContext == null){
			throw new NullPointerException("自定义Application必须继承自[com.anhry.android.app.BaseApplication]，不然无法使用配置库及实体库");
		}
		
		Field configField = null;
		try {
			Class<? extends Context> cl = mContext.getClass();
			// getDeclaredField only sees fields declared on that exact class. For a class whose
			// simple name is AppContext, the lookup goes one level up; for any other class it goes
			// two levels up.
			if("AppContext".equals(cl.getSimpleName())){	//AppContext的字段在父类中，其它Application再多一层继承
				configField = mContext.getClass().getSuperclass().getDeclaredField(fieldName);
			}else{
				configField = mContext.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
			}
			configField.setAccessible(true);
			
			// get(mContext) reads a static field as well as an instance field; for a static field
			// the object argument is ignored.
			Object filePar = configField.get(mContext);
			
			return (String)filePar;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			// A missing field becomes the same NullPointerException type as a null context, so
			// callers see one failure type.
			throw new NullPointerException("自定义Application必须继承自[com.anhry.android.app.com.anhry.android.app]，不然无法使用配置库及实体库");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Reached after a SecurityException, IllegalArgumentException or IllegalAccessException,
		// which leaves the caller with a null path.
		return null;
	}
	
}
