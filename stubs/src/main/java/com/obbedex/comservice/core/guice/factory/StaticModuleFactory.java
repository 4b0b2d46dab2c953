// Stand-in for the maker's framework: Guice modules for the Redis groups of classpath redis/redis.conf.xml.
package com.obbedex.comservice.core.guice.factory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.common.CommonNameResourceServiceImpl;
import com.obbedex.basicservcie.common.ServiceLoader;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.basicservcie.redis.JedisRedis;

public class StaticModuleFactory {

	public static final String REDIS_CONF_FILE = "redis/redis.conf.xml";

	/** Binds @ServiceRedis Map of group name to its settings (host, port, db, password), read from redis/redis.conf.xml. */
	public static final Module BASIC_MODULE_REDIS_CONF = new AbstractModule() {
		@Override
		protected void configure() {
			bind(new TypeLiteral<Map<String, Map<String, String>>>() {}).annotatedWith(ServiceRedis.class).toInstance(readRedisConf(REDIS_CONF_FILE));
		}
	};

	/** Binds @ServiceRedis INameResourceService&lt;IRedis&gt;: one JedisRedis per configured group name. */
	public static final Module BASIC_MODULE_REDIS_SERVICE = new AbstractModule() {
		@Provides
		@Singleton
		@ServiceRedis
		INameResourceService<IRedis> redisService(@ServiceRedis Map<String, Map<String, String>> groups) {
			return new CommonNameResourceServiceImpl<IRedis>(new ServiceLoader<IRedis>() {
				@Override
				public IRedis load(String name) {
					Map<String, String> g = groups.get(name);
					if (g == null) {
						throw new IllegalArgumentException("redis group not configured: " + name);
					}
					String db = g.get("db"), port = g.get("port"), password = g.get("password");
					return new JedisRedis(g.getOrDefault("host", "127.0.0.1"), port == null ? 6379 : Integer.parseInt(port),
							db == null ? 0 : Integer.parseInt(db), password == null || password.isEmpty() ? null : password);
				}
			});
		}
	};

	/** The file is Properties XML (as every --app_conf file): entries redis.GROUP.host / .port / .db / .password. */
	static Map<String, Map<String, String>> readRedisConf(String file) {
		Properties p = new Properties();
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
			if (in == null) {
				throw new IllegalStateException("classpath file not found: " + file);
			}
			p.loadFromXML(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();
		for (String key : p.stringPropertyNames()) {
			int dot = key.lastIndexOf('.');
			if (key.startsWith("redis.") && dot > "redis.".length()) {
				groups.computeIfAbsent(key.substring("redis.".length(), dot), g -> new HashMap<String, String>()).put(key.substring(dot + 1), p.getProperty(key).trim());
			}
		}
		return groups;
	}
}
