/*
 * Declares a partner statistics controller under its own path and the shared partner permission
 * group. It holds a logger and an injected partner-info logic, and it declares no endpoint
 * methods.
 */
package com.obbedex.housekeeping.webapi.module.org.bp.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webbase.common.annotation.DefinePermission;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PermissionName(value = "商业合作伙伴管理")
@Path(value = "/homekeepingmgr/bpartners/stats")
@Produces({ "application/json" })
@NettyController
@DefinePermission(name = "商业合作伙伴")
public class BPartnersStatsController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(BPartnersStatsController.class);

    // Partner-info data access, injected through Guice in the same way as the login controller's
    // field of the same name.
    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;

}
