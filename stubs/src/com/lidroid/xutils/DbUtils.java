/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils): stores plain entity objects in an Android
 * SQLite database. Table = the class's full name with '.' -> '_'; an int/long field "id" is the
 * autoincrement key; columns = the non-static, non-transient fields of primitive, boxed or String type.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final Context context;
	private final SQLiteDatabase database;
	private final Set<String> knownTables = new HashSet<String>();
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(DaoConfig config) {
		context = config.context;
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		int oldVersion = database.getVersion();
		if (oldVersion != config.dbVersion) {
			// When the version changes and no listener is set, xUtils drops all tables. This stub
			// keeps them and only writes the new version.
			if (oldVersion != 0 && config.dbUpgradeListener != null) {
				config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
			}
			database.setVersion(config.dbVersion);
		}
	}

	/** One instance per database name (and application: a new one, as in a test, opens its own files). */
	public static synchronized DbUtils create(DaoConfig config) {
		DbUtils dao = INSTANCES.get(config.dbName);
		if (dao == null || !dao.database.isOpen() || dao.context != config.context) {
			dao = new DbUtils(config);
			INSTANCES.put(config.dbName, dao);
		}
		return dao;
	}

	public static DbUtils create(Context context, String dbName) {
		DaoConfig config = new DaoConfig(context);
		config.setDbName(dbName);
		return create(config);
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public static String getTableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	/** Inserts the entity as a new row (creating its table first) and sets its id. */
	public synchronized void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			createTableIfNotExist(type);
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(type)) {
				if (isId(f)) {
					idField = f;
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Character) {
					values.put(f.getName(), v.toString());
				} else if (v instanceof Number && !(v instanceof Float || v instanceof Double)) {
					values.put(f.getName(), ((Number) v).longValue());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			debugSql("INSERT INTO " + getTableName(type) + " " + values);
			long rowId = database.insertOrThrow(getTableName(type), null, values);
			if (idField != null) {
				setValue(entity, idField, rowId);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	/** Runs the selector's SQL; null when the entity's table does not exist yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return null;
		}
		String sql = selector.toString();
		debugSql(sql);
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selector.getArgs());
			HashMap<String, Field> fields = new HashMap<String, Field>();
			for (Field f : columns(type)) {
				fields.put(f.getName(), f);
			}
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> result = new ArrayList<T>();
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field f = fields.get(cursor.getColumnName(i));
					if (f == null) {
						continue;
					}
					if (cursor.isNull(i)) {
						if (!f.getType().isPrimitive()) {
							f.set(entity, null);
						}
					} else if (f.getType() == String.class) {
						f.set(entity, cursor.getString(i));
					} else if (f.getType() == char.class || f.getType() == Character.class) {
						f.set(entity, cursor.getString(i).charAt(0));
					} else if (f.getType() == float.class || f.getType() == Float.class
							|| f.getType() == double.class || f.getType() == Double.class) {
						setValue(entity, f, cursor.getDouble(i));
					} else {
						setValue(entity, f, cursor.getLong(i));
					}
				}
				result.add((T) entity);
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		String where = whereBuilder == null ? "" : whereBuilder.toString();
		debugSql("DELETE FROM " + getTableName(entityType) + " WHERE " + where);
		try {
			database.delete(getTableName(entityType), where.length() == 0 ? null : where,
					whereBuilder == null ? null : whereBuilder.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	private boolean tableIsExist(Class<?> entityType) throws DbException {
		String table = getTableName(entityType);
		if (knownTables.contains(table)) {
			return true;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table });
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				knownTables.add(table);
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void createTableIfNotExist(Class<?> entityType) throws DbException {
		if (tableIsExist(entityType)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(entityType)).append(" (");
		String separator = "";
		for (Field f : columns(entityType)) {
			Class<?> t = f.getType();
			sql.append(separator).append('"').append(f.getName()).append("\" ");
			if (isId(f)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (t == String.class || t == char.class || t == Character.class) {
				sql.append("TEXT");
			} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
				sql.append("REAL");
			} else {
				sql.append("INTEGER");
			}
			separator = ", ";
		}
		sql.append(')');
		debugSql(sql.toString());
		database.execSQL(sql.toString());
		knownTables.add(getTableName(entityType));
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> result = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				Class<?> t = f.getType();
				// Only primitives, Number subtypes, Boolean, Character and String become columns.
				// xUtils also stores types such as java.util.Date through its column converters,
				// which this stub does not have.
				boolean simple = t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t)
						|| t == Boolean.class || t == Character.class;
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && simple && !f.isSynthetic()) {
					f.setAccessible(true);
					result.add(f);
				}
			}
		}
		return result;
	}

	private static boolean isId(Field f) {
		Class<?> t = f.getType();
		// Only a numeric field named exactly "id" is the key here; xUtils also takes an
		// @Id-annotated field or one named "_id".
		return "id".equals(f.getName()) && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	/** Sets a numeric column value, narrowing to the field's type. */
	private static void setValue(Object entity, Field f, Number v) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, v.intValue());
		} else if (t == long.class || t == Long.class) {
			f.set(entity, v.longValue());
		} else if (t == short.class || t == Short.class) {
			f.set(entity, v.shortValue());
		} else if (t == byte.class || t == Byte.class) {
			f.set(entity, v.byteValue());
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, v.longValue() != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(entity, v.floatValue());
		} else if (t == double.class || t == Double.class) {
			f.set(entity, v.doubleValue());
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d("DbUtils", sql);
		}
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		/**
		 * Fixed at 1 with no setter, whereas xUtils's DaoConfig lets setDbVersion change it. The
		 * version check in the DbUtils constructor therefore acts only on a database file created
		 * with another version.
		 */
		private final int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
