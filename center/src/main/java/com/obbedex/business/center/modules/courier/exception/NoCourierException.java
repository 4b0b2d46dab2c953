/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.obbedex.business.center.modules.courier.exception;

public class NoCourierException extends Exception {
	public NoCourierException(String msg) {
		super(msg);
	}
}
