/*
 * An unchecked base exception whose only state is the message.
 */
package com.obbedex.housekeeping.basicservice.common.exception;

public abstract class BasicException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BasicException(String message) {
        super(message);
    }
}
