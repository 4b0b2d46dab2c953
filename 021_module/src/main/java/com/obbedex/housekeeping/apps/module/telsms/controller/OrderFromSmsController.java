/*
 * Serves two JSON POST endpoints for a phone-user customer who is identified only by the
 * Authorization header. Both endpoints first resolve that header to an org user and answer -1 if
 * none is found. They then load the order by that user's corp and the service code in the path,
 * and answer -1 unless the order's customer id and customer type match the user. One endpoint
 * returns the order view with its worker links attached; the other checks a new booking time and
 * stores it on the order. Results go back as a response code and message, and any exception is
 * logged and turned into the system-error code.
 */
package com.obbedex.housekeeping.apps.module.telsms.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IOrderLogic;
import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseServiceOrderView;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信链接订单接口
 */
@NettyController
@Path("/wechateshop/sms/order")
@Produces("application/json")
public class OrderFromSmsController extends AppBaseController {
	/**
	 * Used for the invalid-token line in getOrderInfo and for the exceptions caught by both
	 * endpoints.
	 */
	protected final static Logger logger =  LoggerFactory.getLogger(OrderFromSmsController.class);

	@Inject
	IOrderCommentLogService _commentLogService;

	/**
	 * Looks up orders by corp id and service code, and saves the order whose booking time was
	 * changed.
	 */
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	/**
	 * Supplies the worker links that getOrderInfo copies into the order view.
	 */
	@Inject
	IHouseWorkerOrderLinkService _workerOrderLinkerService;

	/**
	 * Resolves the Authorization header value to an org user; a null result is treated as an
	 * expired link.
	 */
	@Inject
	IOrgUser4TelService _orgUser4TelService;

	@Inject
	IOrderLogic _orderLogic;


	/**
	 * 订单详情
	 */
	@POST
	@Path("/info/{serviceCode}")
	@Produces("application/json")
	public MsgResponse getOrderInfo(@Context HttpRequest request, @Context HttpResponse response,
									   @PathParam("serviceCode") String serviceCode, @HeaderParam("Authorization") String token,
									   String queryString){
		// Code 0 with an empty message means success; each early return below overwrites the code
		// on this same object before returning it.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try{

			OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
			if(orgUser == null){
				msg.setCode(-1);
				msg.setMsg("链接已实效");
				logger.error("invalid token");
				return msg;
			}

			// The lookup is scoped to the token user's corp. Then a missing order, an order with
			// another customer id and an order with another customer type all get the same
			// "不存在的订单" answer, so a caller cannot tell the three cases apart.
			HouseServiceOrderEntity serviceOrder =  _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),serviceCode);
			if(serviceOrder == null || !Objects.equals(serviceOrder.getCustomerUserId(), orgUser.getId())
					|| !Objects.equals(serviceOrder.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())){
				msg.setCode(-1);
				msg.setMsg("不存在的订单");
				return msg;
			}

			HouseServiceOrderView orderView = new HouseServiceOrderView(serviceOrder);
			// Worker links are queried by the order's corp id and the same service code, then
			// copied into the view before it becomes the response data.
			List<HouseWorkerOrderLinkEntity> workerOrderLinkList =  _workerOrderLinkerService.getWorkerLinkOrders(serviceOrder.getCorpId(), serviceCode);
			orderView.copyHouseWorkerOrderLink(workerOrderLinkList);
			msg.setData(orderView);
			return msg;
		}catch (Exception e){
			// Any exception, including one from a service call, is logged with its stack and
			// reported as the system-error code instead of escaping the endpoint.
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}

	@POST
	@Path("/modifyServiceTime/{serviceCode}")
	@Produces("application/json")
	public MsgResponse modifyServiceTime(@Context HttpRequest request, @Context HttpResponse response,
			@PathParam("serviceCode") String serviceCode, @HeaderParam("Authorization") String token,
			String dataString){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try{
			OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
			if(orgUser == null){
				msg.setCode(-1);
				msg.setMsg("评价链接已实效");
				return msg;
			}
			// The body must be JSON holding newBookTime in epoch milliseconds, which is compared
			// with System.currentTimeMillis below. An empty or unparsable body raises an exception
			// and ends in the system-error branch. A missing key gives null, which is only checked
			// after the progress checks.
			JSONObject queryObj = JSONObject.parseObject(dataString);
			Long newBookTime = queryObj.getLong("newBookTime");

			HouseServiceOrderEntity serviceOrder =  _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
			if(serviceOrder == null || !Objects.equals(serviceOrder.getCustomerUserId(), orgUser.getId())
					|| !Objects.equals(serviceOrder.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())){
				msg.setCode(-1);
				msg.setMsg("不存在的订单");
				return msg;
			}

			//已经在服务中，则不允许修改...
			if(serviceOrder.getOrderProgress() == Order4ProgressEnum.working.getIndex()){
				msg.setCode(-1);
				msg.setMsg("已经在服务中，无需修改预约时间");
				return msg;
			}

			if(serviceOrder.getOrderProgress() == Order4ProgressEnum.sured.getIndex()){
				msg.setCode(-1);
				msg.setMsg("已经派单，无需修改预约时间");
				return msg;
			}

			// wait_sure returns code -2 with the same text that sured uses, so a caller can tell
			// this state apart by code alone.
			if(serviceOrder.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex()){
				msg.setCode(-2);
				msg.setMsg("已经派单，无需修改预约时间");
				return msg;
			}

			// Taken with the three checks above, only an order whose progress is still none goes
			// on to the time checks; any other state returns here with -10.
			if(serviceOrder.getOrderProgress() != Order4ProgressEnum.none.getIndex()){
				msg.setCode(-10);
				msg.setMsg("该订单无法设置新的预约时间！");
				return msg;
			}

			long timeNow = System.currentTimeMillis();
			// This check runs after the progress checks, so an order in a blocked state reports
			// its state even when no time was sent.
			if(newBookTime == null){
				msg.setCode(-1);
				msg.setMsg("请选择预约时间");
				return msg;
			}

			// Only times strictly before now are rejected; a time equal to the current millisecond
			// passes.
			if(newBookTime < timeNow){
				msg.setCode(-1);
				msg.setMsg("预约时间不能小于当前时间");
				return msg;
			}

			//时间不能小于7点后，21点之前...
			Calendar _calendar = Calendar.getInstance();
			// The hour and minute are read in the JVM's default time zone, because
			// Calendar.getInstance() uses it.
			_calendar.setTimeInMillis(newBookTime);
			int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
			// Only the hour is tested, so any minute within hour 21 can pass. For example, 21:30
			// gives hour 21, which is not above 21, and is accepted. 22:00 gives 22 and 06:30
			// gives 6, and both are rejected.
			if(houseTime < 7 || houseTime > 21){
				msg.setCode(-1);
				msg.setMsg("预约时间应该在7点后21点之前");
				return msg;
			}

			int mini = _calendar.get(Calendar.MINUTE);
			// The minute must be 0 or 30. For example, 9:15 gives 15 % 30 = 15 and is rejected.
			// Seconds and milliseconds are not checked.
			if(mini % 30 != 0){
				msg.setCode(-1);
				msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
				return msg;
			}

			// The loaded entity is changed in place and saved as a whole; on success the response
			// keeps code 0 and carries no data.
			serviceOrder.setBookTime(newBookTime);
			_houseServiceOrderService.update(serviceOrder);

			return msg;
		}catch (Exception e){
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误,请稍后在试");
			return msg;
		}
	}

}
