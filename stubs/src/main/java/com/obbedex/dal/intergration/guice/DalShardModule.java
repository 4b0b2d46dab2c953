// Stand-in for the maker's framework: Guice helpers that register entity classes and bind @Dao interfaces to DaoFactory proxies.
package com.obbedex.dal.intergration.guice;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.obbedex.dal.db.DaoFactory;
import com.obbedex.dal.db.IDao;

public class DalShardModule {

	@SuppressWarnings("rawtypes")
	public static Multibinder<Class> createEntityClassMutilbinder(Binder binder) {
		return Multibinder.newSetBinder(binder, Class.class, Names.named("DAL.ENTITY.CLASS.SET")).permitDuplicates();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void bindDao(Binder binder, Class<? extends IDao> daoClass) {
		Provider<DaoFactory> factory = binder.getProvider(DaoFactory.class);
		binder.bind((Class) daoClass).toProvider((Provider) () -> factory.get().create(daoClass)).in(Singleton.class);
	}
}
