// Stand-in for the maker's framework: Guice module base that binds an annotated INameResourceService<T> to its provider.
package com.obbedex.basicservcie.intergration.guice;

import java.lang.annotation.Annotation;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.util.Types;
import com.obbedex.basicservcie.INameResourceService;

public abstract class BasicServiceModule extends AbstractModule {

	@SuppressWarnings("unchecked")
	protected <T> void bindBasicService(Class<? extends Annotation> annotation, Class<T> type,
			Class<? extends javax.inject.Provider<INameResourceService<T>>> providerClass) {
		Key<INameResourceService<T>> key = (Key<INameResourceService<T>>) Key.get(Types.newParameterizedType(INameResourceService.class, type), annotation);
		bind(key).toProvider(providerClass).in(Singleton.class);
	}
}
