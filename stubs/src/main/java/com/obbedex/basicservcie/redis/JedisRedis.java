// Stand-in for the maker's framework: the IRedis implementation, handed on to Jedis (one JedisPool per Redis group).
package com.obbedex.basicservcie.redis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class JedisRedis implements IRedis {

	private static final SerializerFactory HESSIAN = new SerializerFactory();
	static {
		HESSIAN.setAllowNonSerializable(true);
	}

	private final JedisPool pool;

	public JedisRedis(String host, int port, int db, String password) {
		this.pool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT, password, db);
	}

	private <R> R call(Function<Jedis, R> action) {
		try (Jedis jedis = pool.getResource()) {
			return action.apply(jedis);
		}
	}

	public String get(String key) { return call(j -> j.get(key)); }

	public byte[] get(byte[] key) { return call(j -> j.get(key)); }

	public void set(String key, String value, int seconds) { call(j -> j.setex(key, seconds, value)); }

	public void set(byte[] key, byte[] value, int seconds) { call(j -> j.setex(key, seconds, value)); }

	public void set(byte[] key, byte[] value) { call(j -> j.set(key, value)); }

	public void del(String key) { call(j -> j.del(key)); }

	public void expire(String key, int seconds) { call(j -> j.expire(key, seconds)); }

	public void expire(byte[] key, int seconds) { call(j -> j.expire(key, seconds)); }

	public Set<String> keys(String pattern) { return call(j -> j.keys(pattern)); }

	public long llen(String key) { return call(j -> j.llen(key)); }

	public String lpop(String key) { return call(j -> j.lpop(key)); }

	public void lpush(String key, String value) { call(j -> j.lpush(key, value)); }

	public void rpush(String key, String value) { call(j -> j.rpush(key, value)); }

	public List<String> lrange(String key, long start, long end) { return call(j -> j.lrange(key, start, end)); }

	public void lrem(String key, long count, String value) { call(j -> j.lrem(key, count, value)); }

	public void sadd(String key, String member) { call(j -> j.sadd(key, member)); }

	public Set<String> smembers(String key) { return call(j -> j.smembers(key)); }

	public void saddObject(String key, Object member) {
		byte[] data = serialize(member);
		call(j -> j.sadd(key.getBytes(StandardCharsets.UTF_8), data));
	}

	@SuppressWarnings("unchecked")
	public <T> Set<T> smembersObject(String key) {
		Set<T> result = new HashSet<T>();
		for (byte[] data : call(j -> j.smembers(key.getBytes(StandardCharsets.UTF_8)))) {
			result.add((T) deserialize(data));
		}
		return result;
	}

	private static byte[] serialize(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Hessian2Output out = new Hessian2Output(bos);
			out.setSerializerFactory(HESSIAN);
			out.writeObject(obj);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object deserialize(byte[] data) {
		try {
			Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(data));
			in.setSerializerFactory(HESSIAN);
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
