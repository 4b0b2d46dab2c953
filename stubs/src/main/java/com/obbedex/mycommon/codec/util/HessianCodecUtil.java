// Stand-in for the maker's framework: Hessian 2 object (de)serialization.
package com.obbedex.mycommon.codec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;

public class HessianCodecUtil {

	public static byte[] encode(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bytes);
		try {
			out.writeObject(obj);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public static Object decode(byte[] data) {
		if (data == null) {
			return null;
		}
		Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
