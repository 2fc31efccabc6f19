/*
 * Gives out one cached DAO per class name, built by reflection through its no-arg constructor. Two
 * static caches are shared by all factory instances: a concurrent map for SimpleDao types and a
 * plain HashMap for BaseDao types. New instances are created while holding a lock on the factory
 * instance. A failed creation is logged and not cached, so the method returns null and the next
 * call tries again.
 */
package talteza.android.library.dao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import talteza.android.library.utils.LogUtil;

/**
 * 实现dao对象在单例模式下的获取<br>
 * 
 */
public class DaoFactory {

	/**
	 * Created lazily by getInstance; both getters lock on it, so they rely on it having been
	 * created first.
	 */
	private static DaoFactory daoFactory;

	private static Map<String, SimpleDao<Object>> simpleDaoMap = new ConcurrentHashMap<String, SimpleDao<Object>>();
	
	private static Map<String, BaseDao> daoMap = new HashMap<String, BaseDao>();

	/**
	 * 获取一个当前的工厂实例对象
	 */
	public static DaoFactory getInstance() {
		if (daoFactory == null) {
			synchronized (DaoFactory.class) {
				if (daoFactory == null) {
					daoFactory = new DaoFactory();
				}
			}
		}
		return daoFactory;
	}

	/**
	 * 获取一个指定Dao对象的单例
	 * 
	 * @param clazz
	 *            类类型
	 * @return 返回一个事先在map中设置好的类，如果没有，则自行反射获取
	 */
	@SuppressWarnings("unchecked")
	public <T extends SimpleDao> T getSimpleDaoInstance(Class<T> clazz) {
		// This unlocked read works because the map is concurrent. The second check inside the lock
		// stops two threads from both creating and caching an instance.
		if (simpleDaoMap.get(clazz.getName()) == null) {
			synchronized (daoFactory) {
				if (simpleDaoMap.get(clazz.getName()) == null) {
					try {
						// newInstance needs an accessible no-arg constructor. Any failure is
						// logged and nothing is cached.
						Class<?> c = Class.forName(clazz.getName());
						SimpleDao<Object> d = (SimpleDao<Object>) c
								.newInstance();
						simpleDaoMap.put(clazz.getName(), d);
						return (T) d;
					} catch (Exception e) {
						LogUtil.d("获取数据库操作类" + clazz.getSimpleName() + "失败：" + e);
					}
				} else {
					return (T) simpleDaoMap.get(clazz.getName());
				}
			}
		}
		// Returns null when creation failed, because nothing was stored for this name.
		return (T) simpleDaoMap.get(clazz.getName());
	}
	
	/**
	 * 获取一个指定Dao对象的单例
	 * 
	 * @param clazz
	 *            类类型
	 * @return 返回一个事先在map中设置好的类，如果没有，则自行反射获取
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseDao> T getDaoInstance(Class<T> clazz) {
		// The whole lookup runs under the lock because the HashMap is not thread-safe, so every
		// call takes the lock.
		synchronized (daoFactory) {
			if (daoMap.get(clazz.getName()) == null) {
				try {
					Class<?> c = Class.forName(clazz.getName());
					BaseDao d = (T) c.newInstance();
					daoMap.put(clazz.getName(), d);
					return (T) d;
				} catch (InstantiationException e) {
					// Thrown, for example, for an abstract class or a class without a no-arg
					// constructor; the method then returns null from the map read below.
					LogUtil.d("获取数据库操作类" + clazz.getSimpleName() + "失败，请检查dao中是否存在公开的无参构造函数");
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			return (T) daoMap.get(clazz.getName());
		}
	}

}
