/*
 * Turns each SoapObject child of a web-service result into an instance of a given class by
 * reflection. A child that cannot be converted is logged and skipped, so the list holds only the
 * children that succeeded.
 */
package talteza.android.library.utils;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.webservice.ISoapable;

/**
 * WebService结果解析
 */
public final class WSUtil {

	private WSUtil() {
	}

	/**
	 * parent的每个SoapObject子节点生成一个T：优先用T(SoapObject)构造函数，否则用无参构造后initBySoap
	 *
	 * @return 解析出的列表，parent为null时为空列表
	 */
	public static <T> List<T> parseListObject(SoapObject parent, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (parent == null) return list;
		for (int i = 0; i < parent.getPropertyCount(); i++) {
			Object child = parent.getProperty(i);
			// Properties that are not SoapObject, such as primitive values, are skipped.
			if (!(child instanceof SoapObject)) continue;
			try {
				T t;
				try {
					t = cls.getConstructor(SoapObject.class).newInstance(child);
				} catch (NoSuchMethodException e) {
					// Fallback path: the class needs a public no-argument constructor and must
					// implement ISoapable. Otherwise the failure is caught below and the child is
					// skipped.
					t = cls.newInstance();
					((ISoapable) t).initBySoap((SoapObject) child);
				}
				list.add(t);
			} catch (Exception e) {
				LogUtil.d("解析" + cls.getSimpleName() + "失败", e);
			}
		}
		return list;
	}
}
