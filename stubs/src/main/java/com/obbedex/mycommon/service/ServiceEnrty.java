// Stand-in for the maker's framework: one service bound through ServiceModule.bindService.
package com.obbedex.mycommon.service;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Set;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;

public class ServiceEnrty {

	private static final Key<Set<ServiceEnrty>> ALL = Key.get(new TypeLiteral<Set<ServiceEnrty>>() {});

	private final Key<?> guiceKey;

	public ServiceEnrty(Key<?> guiceKey) {
		this.guiceKey = guiceKey;
	}

	public static Set<ServiceEnrty> getAllServices(Injector injector) {
		Binding<Set<ServiceEnrty>> binding = injector.getExistingBinding(ALL);
		return binding == null ? Collections.<ServiceEnrty>emptySet() : binding.getProvider().get();
	}

	public Key<?> getGuiceKey() {
		return guiceKey;
	}

	public String getAnnotatedName() {
		Annotation a = guiceKey.getAnnotation();
		return a instanceof Named ? ((Named) a).value() : null;
	}

	public String getClassName() {
		return guiceKey.getTypeLiteral().getRawType().getName();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceEnrty && guiceKey.equals(((ServiceEnrty) o).guiceKey);
	}

	@Override
	public int hashCode() {
		return guiceKey.hashCode();
	}
}
