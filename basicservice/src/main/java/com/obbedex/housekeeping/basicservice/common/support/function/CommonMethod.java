/*
 * Binds a reflected Method to a target object and invokes it with the given arguments. The result
 * is discarded, and any exception, whether from a wrong argument or thrown inside the method, is
 * logged at info level and swallowed.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonMethod {

	protected static final Logger logger = LoggerFactory.getLogger(CommonMethod.class);

	private Method function;
	private Object objService;

	public CommonMethod(Method function,Object objService) {
		this.objService = objService;
		this.function = function;
	}

	public void apply(Object... m) {
		try {
			function.invoke(objService, m);
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}
	}

}
