/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapObject): a named element with ordered
 * properties; request bodies are built from it and response elements are read into it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements KvmSerializable {

	protected final String namespace;
	protected final String name;
	protected final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		info.setValue(value);
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	/** The first property with this name; throws RuntimeException when there is none. */
	public Object getProperty(String name) {
		for (PropertyInfo p : properties) {
			if (name.equals(p.name)) {
				return p.getValue();
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	@Override
	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	@Override
	public int getPropertyCount() {
		return properties.size();
	}

	@Override
	public void setProperty(int index, Object value) {
		properties.get(index).setValue(value);
	}

	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
		PropertyInfo p = properties.get(index);
		info.name = p.name;
		info.namespace = p.namespace;
		info.type = p.type;
		info.setValue(p.getValue());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties) {
			sb.append(p.name).append('=').append(p.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
