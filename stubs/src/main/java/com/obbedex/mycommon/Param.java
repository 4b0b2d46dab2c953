// Stand-in for the maker's framework: parameter holder, one unnamed value or alternating key/value pairs.
package com.obbedex.mycommon;

import java.util.HashMap;
import java.util.Map;

public class Param {

	private final Map<String, Object> datas = new HashMap<>();

	public Param() {
	}

	public Param(Object... params) {
		if (params == null || params.length == 0) {
			return;
		}
		if (params.length == 1) {
			datas.put("KEY_SINGLE_PARAM", params[0]);
			return;
		}
		for (int i = 0; i < params.length; i += 2) {
			datas.put((String) params[i], params[i + 1]);
		}
	}
}
