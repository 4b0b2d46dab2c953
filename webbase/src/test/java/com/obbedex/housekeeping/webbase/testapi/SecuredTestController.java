/*
 * Exposes two GET endpoints under /test that return the same fixed JSON body. The first needs
 * test.secure.view; the second lists two permissions, which Shiro's RequiresPermissions demands
 * together by default.
 */
package com.obbedex.housekeeping.webbase.testapi;

import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;

/** A resource behind a permission, for the ShiroFilter test. */
@NettyController
@Path("/test")
public class SecuredTestController {

	@GET
	@Path("secure")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("test.secure.view")
	public String secure() {
		return "{\"ok\":1}";
	}

	@GET
	@Path("secure/both")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions({ "test.secure.view", "test.secure.edit" })
	public String secureBoth() {
		return "{\"ok\":1}";
	}
}
