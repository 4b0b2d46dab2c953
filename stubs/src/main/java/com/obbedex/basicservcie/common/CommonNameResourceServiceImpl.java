// Stand-in for the maker's framework: a named resource service that loads each name once through its ServiceLoader and keeps it.
package com.obbedex.basicservcie.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.obbedex.basicservcie.INameResourceService;

public class CommonNameResourceServiceImpl<T> implements INameResourceService<T> {

	private final ServiceLoader<T> loader;

	private final ConcurrentMap<String, T> resources = new ConcurrentHashMap<String, T>();

	public CommonNameResourceServiceImpl(ServiceLoader<T> loader) {
		this.loader = loader;
	}

	@Override
	public T get(String name) throws Exception {
		T resource = resources.get(name);
		if (resource == null) {
			synchronized (this) {
				resource = resources.get(name);
				if (resource == null && (resource = loader.load(name)) != null) {
					resources.put(name, resource);
				}
			}
		}
		return resource;
	}
}
