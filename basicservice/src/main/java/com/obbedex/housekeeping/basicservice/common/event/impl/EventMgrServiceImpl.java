/*
 * Holds named service objects and, for each integer event type, a list of listener methods with
 * their targets. The lists are filled by regEvent, by regEventMethod, or by initEvent's scan of
 * the registered services, so services must be registered before initEvent runs. Firing invokes
 * each listener of the type with one Param, in registration order, on the calling thread.
 */
package com.obbedex.housekeeping.basicservice.common.event.impl;

import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered services' methods annotated with @MyListener(eventTypes) take a Param; firing an
 * event calls every listener of its type in turn on the caller's thread.
 */
@Singleton
public class EventMgrServiceImpl implements IEventMgrService {

	private static final Logger logger = LoggerFactory.getLogger(EventMgrServiceImpl.class);

	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
	/**
	 * Each entry is {Method, target}; copy-on-write lists let fire iterate a snapshot while
	 * listeners are being added.
	 */
	private final Map<Integer, List<Object[]>> listeners = new ConcurrentHashMap<Integer, List<Object[]>>();

	@Override
	public <T> T getLoigcService(Class<T> clz) {
		// Returns the first service that is an instance of clz, in the map's iteration order, or
		// null when none matches.
		for (Object service : services.values())
			if (clz.isInstance(service))
				return clz.cast(service);
		return null;
	}

	@Override
	public void registerService(String name, Object service) throws IllegalStateException {
		services.put(name, service);
	}

	@Override
	public void regEvent(String name, Object target, int eventType) {
		try {
			// Needs a public method, inherited ones allowed, that takes exactly one Param;
			// otherwise an IllegalStateException is thrown.
			add(eventType, target.getClass().getMethod(name, Param.class), target);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void regEventMethod(String name, Method method, Object target) {
		// The method must carry @MyListener; it is added once per listed type, so registering it
		// twice makes it fire twice.
		for (int eventType : method.getAnnotation(MyListener.class).value())
			add(eventType, method, target);
	}

	private void add(int eventType, Method method, Object target) {
		listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<Object[]>()).add(new Object[] { method, target });
	}

	/** registers the listeners of every service whose class lies in the source package */
	@Override
	public void initEvent(String source) throws Exception {
		for (Map.Entry<String, Object> e : services.entrySet()) {
			// Only services whose fully qualified class name starts with source are scanned.
			if (!e.getValue().getClass().getName().startsWith(source))
				continue;
			for (Method m : e.getValue().getClass().getMethods())
				if (m.isAnnotationPresent(MyListener.class))
					regEventMethod(e.getKey(), m, e.getValue());
		}
	}

	@Override
	public void fire(int eventType) {
		fire(eventType, new Param());
	}

	@Override
	public void fireEx(int eventType, Object sender) {
		fire(eventType);
	}

	@Override
	public void fire(int eventType, Param param) {
		List<Object[]> list = listeners.get(eventType);
		// A type with no listeners is a no-op.
		if (list == null)
			return;
		for (Object[] l : list) {
			try {
				((Method) l[0]).invoke(l[1], param);
			} catch (Exception e) {
				// A failing listener, its exception wrapped by invoke, is logged and the remaining
				// listeners still run.
				logger.error("event " + eventType + " " + l[0], e);
			}
		}
	}

	@Override
	public void fireEx(int eventType, Object sender, Param param) {
		fire(eventType, param);
	}

	@Override
	public void fire(int eventType, Object... args) {
		fire(eventType, new Param(args));
	}

	@Override
	public void fireEx(int eventType, Object sender, Object... args) {
		fire(eventType, args);
	}
}
