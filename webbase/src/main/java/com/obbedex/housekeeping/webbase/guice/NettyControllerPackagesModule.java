/*
 * Scans each given package and, for each concrete class carrying @NettyController, adds a binding
 * keyed by that class plus the annotation, linked to the class's own plain key. Each class gets
 * its own annotated key, so the bindings never collide.
 */
package com.obbedex.housekeeping.webbase.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.obbedex.housekeeping.basicservice.common.utils.PackageUtil;
import com.obbedex.mycommon.annotation.NettyController;

import java.lang.reflect.Modifier;

/**
 * Binds every concrete @NettyController class of the given packages under the NettyController
 * key, where RestfulServer picks its resources.
 */
public class NettyControllerPackagesModule extends AbstractModule {

	private final String[] _packages;

	public NettyControllerPackagesModule(String... packages) {
		this._packages = packages;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	protected void configure() {
		for (String pk : _packages) {
			for (Class<?> clazz : PackageUtil.getPackageClasses(pk, null)) {
				// Abstract classes are skipped because Guice cannot construct them; interfaces
				// carry the abstract modifier too, so they are skipped as well.
				if (!Modifier.isAbstract(clazz.getModifiers()) && clazz.isAnnotationPresent(NettyController.class)) {
					// The raw casts are needed because clazz is Class<?>; linking to the
					// unannotated key makes Guice build the instance through the class's own
					// binding.
					bind((Class) clazz).annotatedWith(NettyController.class).to((Key) Key.get(clazz));
				}
			}
		}
	}
}
