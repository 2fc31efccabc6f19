package talteza.android.library.base.thread;

/**
 * 数据过滤接口
 */
public interface IDataFilter<T> {

	/**
	 * 处理的逻辑，执行成功返回true，执行失败返回false
	 * 
	 * @return 成功返回true，失败返回false
	 */
	public boolean filter(T t);
}
