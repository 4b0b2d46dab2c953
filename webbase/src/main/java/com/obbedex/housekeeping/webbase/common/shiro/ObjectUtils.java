/*
 * Turns objects into bytes and back with standard Java serialization, so unserialize reads exactly
 * what serialize wrote.
 */
package com.obbedex.housekeeping.webbase.common.shiro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of session keys and sessions stored in Redis.
 */
public class ObjectUtils {

	public static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			// The stream is closed before toByteArray so its buffered data and stream end are
			// flushed into out; reading earlier could give incomplete bytes.
			oos.writeObject(object);
		}
		return out.toByteArray();
	}

	public static Object unserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		// A null array returns null, since building a ByteArrayInputStream over null would fail.
		if (bytes == null)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}
}
