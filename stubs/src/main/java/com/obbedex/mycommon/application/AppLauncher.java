// Stand-in for the maker's framework: builds the application named by --app_class with its Guice modules and --app_conf files.
package com.obbedex.mycommon.application;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;
import com.obbedex.standin.WeixinHosts;

/**
 * Args: --app_class=FQCN and --app_conf=a.xml,b/c.xml (classpath resources); other args are ignored.
 * Each conf file is a java.util.Properties XML file (the DOCTYPE line is required):
 * <pre>&lt;!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd"&gt;
 * &lt;properties&gt;&lt;entry key="upyun.domain.endpoint"&gt;...&lt;/entry&gt;&lt;/properties&gt;</pre>
 * All files are merged, in the order given (a later file overrides an earlier key), into the
 * ImmutableMap bound as @Named("APP.GLOBAL.CONF"). Values are trimmed.
 */
public class AppLauncher {

	private static final String GLOBAL_CONF = "APP.GLOBAL.CONF";

	private String appClass;
	private final List<String> confFiles = new ArrayList<>();
	private ApplicationSupport application;
	private Injector injector;

	public AppLauncher(String[] args) {
		for (String arg : args) {
			if (arg.startsWith("--app_class=")) {
				appClass = arg.substring("--app_class=".length()).trim();
			} else if (arg.startsWith("--app_conf=")) {
				for (String f : arg.substring("--app_conf=".length()).split(",")) {
					if (!f.trim().isEmpty()) {
						confFiles.add(f.trim());
					}
				}
			}
		}
		if (appClass == null || appClass.isEmpty()) {
			throw new IllegalArgumentException("--app_class= is missing");
		}
	}

	public void run() {
		WeixinHosts.install();
		try {
			application = (ApplicationSupport) Class.forName(appClass, true, classLoader()).getDeclaredConstructor().newInstance();
			final ImmutableMap<String, String> conf = loadConf(confFiles);
			List<Module> modules = new ArrayList<>(application.modules);
			modules.add(new AbstractModule() {
				@Override
				protected void configure() {
					bind(new TypeLiteral<ImmutableMap<String, String>>() {}).annotatedWith(Names.named(GLOBAL_CONF)).toInstance(conf);
					bind(IStageActionRegistry.class).annotatedWith(InitStage.class).toInstance(application.initStage);
				}
			});
			injector = Guice.createInjector(modules);
		} catch (ReflectiveOperationException | IOException e) {
			throw new IllegalStateException("cannot launch " + appClass, e);
		}
		injector.injectMembers(application);
		application.startAsync().awaitRunning();
	}

	public Injector getInjector() {
		return injector;
	}

	public ApplicationSupport getApplication() {
		return application;
	}

	private static ImmutableMap<String, String> loadConf(List<String> files) throws IOException {
		Map<String, String> conf = new LinkedHashMap<>();
		for (String file : files) {
			URL url = classLoader().getResource(file);
			if (url == null) {
				throw new FileNotFoundException("conf not on classpath: " + file);
			}
			Properties p = new Properties();
			try (InputStream in = url.openStream()) {
				p.loadFromXML(in);
			}
			for (String key : p.stringPropertyNames()) {
				conf.put(key, p.getProperty(key).trim());
			}
		}
		return ImmutableMap.copyOf(conf);
	}

	private static ClassLoader classLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : AppLauncher.class.getClassLoader();
	}
}
