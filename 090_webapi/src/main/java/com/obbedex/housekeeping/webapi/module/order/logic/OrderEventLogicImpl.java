/*
 * Declares a Guice singleton holding a listener-annotated method; MyAppServiceImpl registers it
 * with the event manager under its class name.
 */
package com.obbedex.housekeeping.webapi.module.order.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OrderEventLogicImpl {

	protected static final Logger logger = LoggerFactory.getLogger(OrderEventLogicImpl.class);

	
	@Inject
	IOrderLogic _orderLogic;
	
	
	@MyListener(value = 4,subStr = "")
	public void SendTiporderFinishedMsg(Param p) {
	}

}
