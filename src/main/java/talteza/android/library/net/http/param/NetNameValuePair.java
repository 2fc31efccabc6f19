/*
 * Immutable, serializable name/value pair used for request parameters.
 */
package talteza.android.library.net.http.param;

import java.io.Serializable;

/**
 * 可序列化的键值对（NetParam可序列化，BasicNameValuePair不可以）
 */
public class NetNameValuePair implements Serializable {
	/**
	 * Fixed version so serialized pairs stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String value;

	public NetNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Renders as name=value with no URL encoding; a null name or value prints as "null".
		return name + "=" + value;
	}
}
