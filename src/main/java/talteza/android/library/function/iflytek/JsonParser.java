/*
 * Walks the ws array in order and appends only index 0 of each cw array; any parse or cast failure
 * anywhere returns null.
 */
package talteza.android.library.function.iflytek;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 解析讯飞听写结果：{"ws":[{"cw":[{"w":"词"}...]}...]}，取每段的第一个候选词拼接
 */
public class JsonParser {

	/**
	 * @return 识别出的文字；json无法解析时为null
	 */
	public static String parseIatResult(String json) {
		try {
			JSONArray ws = JSON.parseObject(json).getJSONArray("ws");
			StringBuilder sb = new StringBuilder();
			// A missing ws gives an empty result instead of null, and segments without candidates
			// are skipped. Example: two segments whose first words are a and b give "ab".
			for (int i = 0; ws != null && i < ws.size(); i++) {
				JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
				if (cw != null && !cw.isEmpty()) {
					JSONObject first = cw.getJSONObject(0);
					sb.append(first.getString("w"));
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
