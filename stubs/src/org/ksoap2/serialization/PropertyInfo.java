/* Stand-in for ksoap2-android (org.ksoap2.serialization.PropertyInfo): name, type and value of one SOAP property. */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class OBJECT_CLASS = Object.class;
	public static final Class STRING_CLASS = String.class;

	public String name;
	public String namespace;
	public Object type = OBJECT_CLASS;
	protected Object value;

	public PropertyInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
