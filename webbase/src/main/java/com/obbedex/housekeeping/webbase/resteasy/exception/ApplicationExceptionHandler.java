/*
 * Maps any exception thrown during JAX-RS processing to an HTTP 200 response whose ObjMsgResponse
 * body carries the outcome, so clients read the code and message rather than the status. Default
 * OPTIONS handling and disallowed methods return the empty body without logging. Authorization
 * failures get code -30001 and all other exceptions -10000, and both of these are logged to the
 * app error logger.
 */
package com.obbedex.housekeeping.webbase.resteasy.exception;

import com.obbedex.housekeeping.basicservice.common.log.CoreLoggers;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;

import javax.ws.rs.NotAllowedException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.shiro.authz.AuthorizationException;
import org.jboss.resteasy.spi.DefaultOptionsMethodException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ApplicationExceptionHandler implements ExceptionMapper<Exception> {
	protected static final Logger logger = LoggerFactory.getLogger(ApplicationExceptionHandler.class);
	@Override
	public Response toResponse(Exception exception) {

		ObjMsgResponse response = new ObjMsgResponse();
		// RESTEasy raises DefaultOptionsMethodException for OPTIONS requests that no resource
		// method handles.
		if(exception instanceof DefaultOptionsMethodException) {
			//  200
			return Response.status(Response.Status.OK).entity(response).build();
		} else if(exception instanceof NotAllowedException) {
			//  405
			return Response.status(Response.Status.OK).entity(response).build();
		} else if(exception instanceof AuthorizationException) {
			response.setCode(-30001);
			response.setMsg("权限不足，请联系管理员");
		} else {
			response.setCode(-10000);
			response.setMsg("服务器异常!");
		}
		CoreLoggers.app_Error.error(exception.getMessage(),exception);
		return Response.status(Response.Status.OK).entity(response).build();
	}

}
