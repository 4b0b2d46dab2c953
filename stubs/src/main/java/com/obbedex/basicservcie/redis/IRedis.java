// Stand-in for the maker's framework: the Redis client the project calls (handed on to Jedis by JedisRedis).
package com.obbedex.basicservcie.redis;

import java.util.List;
import java.util.Set;

public interface IRedis {

	String get(String key);

	byte[] get(byte[] key);

	void set(String key, String value, int seconds);

	void set(byte[] key, byte[] value, int seconds);

	void set(byte[] key, byte[] value);

	void del(String key);

	void expire(String key, int seconds);

	void expire(byte[] key, int seconds);

	Set<String> keys(String pattern);

	long llen(String key);

	String lpop(String key);

	void lpush(String key, String value);

	void rpush(String key, String value);

	List<String> lrange(String key, long start, long end);

	void lrem(String key, long count, String value);

	void sadd(String key, String member);

	Set<String> smembers(String key);

	void saddObject(String key, Object member);

	<T> Set<T> smembersObject(String key);
}
