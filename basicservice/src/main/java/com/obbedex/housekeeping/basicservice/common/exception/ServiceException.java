/*
 * A concrete BasicException that carries only a message.
 */
package com.obbedex.housekeeping.basicservice.common.exception;

public class ServiceException extends BasicException{
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    /**
     * This builds the exception but does not throw it, so the caller must throw the returned
     * value.
     */
    public static BasicException error(String message){

        ServiceException serviceException = new ServiceException(message);

        return serviceException;
    };
}
