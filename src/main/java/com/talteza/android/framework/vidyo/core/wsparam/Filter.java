/*
 * Carries paging, sorting and query settings as ksoap2 KvmSerializable properties. getProperty,
 * setProperty and getPropertyInfo share one index order: 0 start, 1 limit, 2 sortBy, 3 dir, 4
 * EntityType, 5 query. Any index outside 0 to 5 reads as null, is ignored when set, and leaves
 * info untouched.
 */
package com.talteza.android.framework.vidyo.core.wsparam;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 
 * WebService筛选
 * 
 * 
 */
public class Filter implements KvmSerializable {
	
	public String start;
	
	public String limit;
	
	public String sortBy;
	
	public String dir;
	
	public String EntityType;
	
	public String query;
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return start;
		case 1:
			return limit;
		case 2:
			return sortBy;
		case 3:
			return dir;
		case 4:
			return EntityType;
		case 5:
			return query;
		default:
			break;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indexed cases, or properties will be skipped or read as null.
		return 6;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// String.valueOf turns a null value into the text "null", so a field set to null holds
			// "null" rather than null.
			start = String.valueOf(value);
			break;
		case 1:
			limit = String.valueOf(value);
			break;
		case 2:
			sortBy = String.valueOf(value);
			break;
		case 3:
			dir = String.valueOf(value);
			break;
		case 4:
			EntityType = String.valueOf(value);
			break;
		case 5:
			query = String.valueOf(value);
			break;
		default:
			break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// The element names match the field names exactly, and each of the six is typed as a
		// string.
		switch (index) {
		case 0:
			info.name = "start";
			info.type = PropertyInfo.STRING_CLASS;
			info.setValue(this.start);
			break;
		case 1:
			info.name = "limit";
			info.type = PropertyInfo.STRING_CLASS;
			info.setValue(this.limit);
			break;
		case 2:
			info.name = "sortBy";
			info.type = PropertyInfo.STRING_CLASS;
			info.setValue(this.sortBy);
			break;
		case 3:
			info.name = "dir";
			info.type = PropertyInfo.STRING_CLASS;
			info.setValue(this.dir);
			break;
		case 4:
			info.name = "EntityType";
			info.type = PropertyInfo.STRING_CLASS;
			info.setValue(this.EntityType);
			break;
		case 5:
			info.name = "query";
			info.type = PropertyInfo.STRING_CLASS;
			info.setValue(this.query);
			break;
		default:
			break;
		}
	}
	
}
