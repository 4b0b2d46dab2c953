/*
 * Maps the /wechateshop/sms/order path to a JSON-producing controller that extends the base
 * controller. It adds injected services for service orders, their comment logs, worker-order
 * links, phone-registered users and app order logic on top of the inherited shared services.
 */
package com.obbedex.housekeeping.apps.module.telsms.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/sms/order")
@Produces("application/json")
public class OrderFromSmsController extends AppBaseController {
	/**
	 * Logger for this class, separate from the inherited _baseLogger.
	 */
	protected final static Logger logger = LoggerFactory.getLogger(OrderFromSmsController.class);
	
	/**
	 * These injected fields are package-private, unlike the protected fields inherited from the
	 * base class.
	 */
	@Inject IOrderCommentLogService _commentLogService;
	@Inject IHouseServiceOrderService _houseServiceOrderService;
	@Inject IHouseWorkerOrderLinkService _workerOrderLinkerService;
	@Inject IOrgUser4TelService _orgUser4TelService;
	@Inject IOrderAppLogic _orderLogic;
	
	

	
	
}
