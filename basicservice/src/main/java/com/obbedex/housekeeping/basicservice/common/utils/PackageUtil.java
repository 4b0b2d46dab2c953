package com.obbedex.housekeeping.basicservice.common.utils;

import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

public class PackageUtil {

	/** the top-level classes of the package and its sub-packages; loader null means the context loader */
	public static Set<Class<?>> getPackageClasses(String packageName, ClassLoader loader) {
		ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
		Set<Class<?>> classes = new HashSet<Class<?>>();
		try {
			// Guava scans the loader's class path, including sub-packages but leaving out nested
			// classes. Only the scan's IOException is wrapped; load() failures are not caught
			// here.
			for (ClassPath.ClassInfo info : ClassPath.from(cl).getTopLevelClassesRecursive(packageName))
				classes.add(info.load());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// This is a HashSet, so its order is not defined. An unknown package gives an empty set.
		return classes;
	}
}
