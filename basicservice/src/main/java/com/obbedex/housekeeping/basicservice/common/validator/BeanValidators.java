package com.obbedex.housekeeping.basicservice.common.validator;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;

public class BeanValidators {

	/** false, with code -1 and a message in msg, when there is no bean to check */
	public static boolean validate(Object bean, MsgResponse msg) {
		// Only null is checked. On success msg is left untouched; when bean is null, msg must not
		// be null.
		if (bean != null)
			return true;
		msg.setCode(-1L);
		msg.setMsg("参数错误");
		return false;
	}
}
