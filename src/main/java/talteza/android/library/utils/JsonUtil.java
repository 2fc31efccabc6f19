/*
 * Reads single values and typed lists out of a JSON object string with fastjson, and returns null
 * for bad input or a missing key.
 */
package talteza.android.library.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * fastjson的简单封装
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * @return json中key对应的值（对象/数组为其json文本），json无效或没有此key时返回null
	 */
	public static String getValueWithKey(String json, String key) {
		// Null or empty input returns null without parsing.
		if (json == null || json.length() == 0) return null;
		try {
			JSONObject obj = JSON.parseObject(json);
			// Guards against a null parse result. getString returns nested objects and arrays as
			// their JSON text.
			return obj == null ? null : obj.getString(key);
		} catch (Exception e) {
			LogUtil.d("JsonUtil解析失败 key->" + key, e);
			return null;
		}
	}

	/**
	 * @return key对应的json数组解析成的列表，无法解析时返回null
	 */
	public static <T> List<T> getList(String json, String key, Class<T> clazz) {
		String value = getValueWithKey(json, key);
		// An absent or empty value returns null rather than an empty list; otherwise the text is
		// parsed again as an array of clazz.
		if (value == null || value.length() == 0) return null;
		try {
			return JSON.parseArray(value, clazz);
		} catch (Exception e) {
			LogUtil.d("JsonUtil解析列表失败 key->" + key, e);
			return null;
		}
	}
}
