/*
 * Base for entity beans filled from a database Cursor. Subclasses implement initFieldByCursor and
 * read columns by name through the typed getInt, getString and getLong helpers. Each helper goes
 * through getValue, which falls back to 0, null or 0L when the cursor is null or the column is
 * missing, and logs a missing column.
 */
package talteza.android.library.base;

import android.database.Cursor;
import android.util.Log;

/**
 * 数据库实体封装基类
 */
public abstract class BaseDBBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	private final int TYPE_INT = 1;
	
	private final int TYPE_STRING = 2;
	
	private final int TYPE_LONG = 3;
	
	protected int getInt(Cursor cursor, String columnName) {
		return (Integer) getValue(TYPE_INT, cursor, columnName);
	}
	
	protected String getString(Cursor cursor, String columnName) {
		return (String) getValue(TYPE_STRING, cursor, columnName);
	}
	
	protected long getLong(Cursor cursor, String columnName) {
		return (Long) getValue(TYPE_LONG, cursor, columnName);
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T getValue(int type, Cursor cursor, String columnName) {
		int columnIndex;
		// The defaults are boxed to match the later casts. Type 3 gives Long 0L so that getLong
		// can unbox it, type 2 gives null, and any other type gives Integer 0.
		Object value = (type == TYPE_LONG) ? (Object) 0L : (type == TYPE_STRING) ? null : (Object) 0;
		if (cursor != null) {
			columnIndex = cursor.getColumnIndex(columnName);
			if (-1 != columnIndex) {
				switch (type) {
					case TYPE_INT:
						value = cursor.getInt(columnIndex);
						break;
					case TYPE_STRING:
						value = cursor.getString(columnIndex);
						break;
					case TYPE_LONG:
						value = cursor.getLong(columnIndex);
						break;
					default:
						break;
				}
			} else {
				String className = getClass().getSimpleName();
				Log.e(className + "->initFieldByCursor()", className + "实体类对应的表的[" + columnName + "]字段不存在！");
			}
		}
		
		return (T)value;
	}

	/**
	 * 根据数据库游标设置字段属性值<br/>
	 * <i><font color=red>必须在子类中具体实现此方法！！！</font></i>
	 * @param cursor
	 */
	public abstract void initFieldByCursor(Cursor cursor);
}
