package talteza.android.library.function.chat;

/** 
 * 实体类适配器套接口，配合适配器使用
 * 
 * @param T 实体类类型
 */
public interface EntityAdapter<T> {
	/** 获得适配的实体类对象 */
	T getEntity();
}
