// Stand-in for the maker's framework: Guice module that binds services as eager singletons and records them as ServiceEnrty.
package com.obbedex.mycommon.service;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.multibindings.Multibinder;

public abstract class ServiceModule extends AbstractModule {

	protected <I> void bindService(Class<I> iface, Class<? extends I> impl) {
		bind(iface).to(impl).asEagerSingleton();
		Multibinder.newSetBinder(binder(), ServiceEnrty.class).permitDuplicates()
				.addBinding().toInstance(new ServiceEnrty(Key.get(iface)));
	}
}
