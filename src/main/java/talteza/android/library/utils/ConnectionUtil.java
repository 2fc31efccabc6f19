/*
 * Tracks services started through the application context and service bindings grouped by the
 * binding Context. startService and stopService keep a set of started classes, which
 * stopAllService stops and clears. connectService reads the service class from the callback's
 * generic type argument, binds to it and hands the service instance to the callback once
 * connected. disconnectService unbinds and prunes the map. Every public method is static
 * synchronized, so both static collections are changed only under the class lock.
 */
package talteza.android.library.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import talteza.android.library.base.BaseService;
import talteza.android.library.base.BasicApplication;

/**
 * 服务的启动、停止与绑定
 */
public final class ConnectionUtil {

	/** 通过startService启动过的服务 */
	private static final Set<Class<? extends Service>> startedServices = new LinkedHashSet<Class<? extends Service>>();

	/** 绑定方Context -> (服务类 -> 连接) */
	private static final Map<Context, Map<Class<?>, ServiceConnection>> connections = new HashMap<Context, Map<Class<?>, ServiceConnection>>();

	private ConnectionUtil() {
	}

	/**
	 * 绑定服务的回调，服务类由类型参数T决定
	 */
	public interface ServiceConnectionInterface<T> {
		void connectSuccess(T service);

		void connectDisconnected(ComponentName name);
	}

	public static synchronized void startService(Class<? extends Service> cls) {
		Context app = BasicApplication.getInstance();
		// Started from the application context, so callers pass only the class.
		app.startService(new Intent(app, cls));
		// A set ignores repeated starts and keeps start order, so stopAllService stops each class
		// once.
		startedServices.add(cls);
	}

	public static synchronized void stopService(Class<? extends Service> cls) {
		Context app = BasicApplication.getInstance();
		app.stopService(new Intent(app, cls));
		// Removing a class never recorded here is a no-op, but the stop request is still sent.
		startedServices.remove(cls);
	}

	public static synchronized void stopAllService() {
		Context app = BasicApplication.getInstance();
		// Stops in start order and then clears the record; services started by other means are not
		// touched.
		for (Class<? extends Service> cls : startedServices) {
			app.stopService(new Intent(app, cls));
		}
		startedServices.clear();
	}

	/**
	 * 绑定回调类型参数所指定的服务（服务需继承BaseService），连接成功后把服务实例交给connectSuccess
	 */
	public static synchronized <T extends Service> void connectService(Context c, final ServiceConnectionInterface<T> cb) {
		// The class comes from the callback's declared type, so cb must be a class implementing
		// ServiceConnectionInterface<SomeService> with a concrete argument. A raw or type-variable
		// argument yields null and throws here.
		Class<?> cls = getServiceClass(cb.getClass());
		if (cls == null) {
			throw new IllegalArgumentException("无法从" + cb.getClass() + "的类型参数得到服务类");
		}
		ServiceConnection conn = new ServiceConnection() {
			@SuppressWarnings("unchecked")
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Only a BaseService binder exposes the service instance; any other binder is
				// logged and connectSuccess is not called.
				if (binder instanceof BaseService.ServiceBinder) {
					// The unchecked cast relies on getServiceClass having resolved the same class
					// as T.
					cb.connectSuccess((T) ((BaseService.ServiceBinder) binder).getServiceInstance());
				} else {
					LogUtil.e("服务[" + name + "]返回的不是BaseService.ServiceBinder");
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				cb.connectDisconnected(name);
			}
		};
		// Connections are grouped per Context because each one must later be unbound on the
		// Context that bound it.
		Map<Class<?>, ServiceConnection> map = connections.get(c);
		if (map == null) {
			map = new HashMap<Class<?>, ServiceConnection>();
			connections.put(c, map);
		}
		// Binding the same class again from one Context replaces the earlier connection, which is
		// unbound first so only one stays active.
		ServiceConnection old = map.put(cls, conn);
		if (old != null) {
			c.unbindService(old);
		}
		// BIND_AUTO_CREATE creates the service if it is not running. The bindService result is not
		// checked, so a failed bind just never calls back.
		c.bindService(new Intent(c, cls), conn, Context.BIND_AUTO_CREATE);
	}

	public static synchronized void disconnectService(Context c, Class<? extends Service> cls) {
		Map<Class<?>, ServiceConnection> map = connections.get(c);
		// An unknown Context or class leaves nothing to unbind.
		ServiceConnection conn = map == null ? null : map.remove(cls);
		if (conn != null) {
			c.unbindService(conn);
		}
		// Drops empty inner maps, so the outer map stops holding the Context once it has no
		// bindings.
		if (map != null && map.isEmpty()) {
			connections.remove(c);
		}
	}

	/** 从实现类（通常是匿名类）的泛型接口中读出ServiceConnectionInterface的类型参数 */
	private static Class<?> getServiceClass(Class<?> implClass) {
		// Walks up the superclass chain, because the generic interface may be declared on a parent
		// class. Only interfaces a class lists directly are examined, not those inherited through
		// other interfaces.
		for (Class<?> k = implClass; k != null; k = k.getSuperclass()) {
			for (Type t : k.getGenericInterfaces()) {
				if (t instanceof ParameterizedType
						&& ((ParameterizedType) t).getRawType() == ServiceConnectionInterface.class) {
					// Example: for new ServiceConnectionInterface<MyService>(){...} the first
					// argument is MyService.class.
					Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
					// A type variable or wildcard is skipped, and the search goes on to the next
					// interface or superclass.
					if (arg instanceof Class) {
						return (Class<?>) arg;
					}
				}
			}
		}
		return null;
	}
}
