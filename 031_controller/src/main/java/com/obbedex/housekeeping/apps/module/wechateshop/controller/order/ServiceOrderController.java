/*
 * Serves two token-guarded POST endpoints for a WeChat shop customer's house-service orders:
 * listing them page by page, and booking a time on one of them. Both start by resolving the
 * Authorization token to an org WeChat user through the inherited checkWechatUserToten, which
 * yields null when it fails. The endpoint then returns the response as that call left it.
 * Parameters come from a JSON body. Listing picks between a time-ranged customer query and an
 * entity-filter query, then adds organisation, goods and chief-worker details to each order.
 * Booking checks the time, the caller's ownership and the order's progress before it writes the
 * booking time back.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/serviceOrder")
@Produces("application/json")
public class ServiceOrderController extends AppBaseController
{
	protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderController.class);
	
	/**
	 * Injected by Guice. The list endpoint uses all three services plus the inherited _orgService,
	 * while booking uses only the order service.
	 */
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	
	@Inject
	IProductService _productService;
	
	@Inject
	IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
	
	@POST
	@Path("/getlist")
	@Produces("application/json")
	public MsgResponse getOrderList(@Context HttpRequest request, @Context HttpResponse response, 
			@HeaderParam("Authorization") String token,  
			String queryString)
	{
		// Code 0 with an empty message means success. Every error path overwrites both.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try
		{
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if(orgUser==null)
				return msg;
			
			// A body that cannot be read as a JSON object ends in the catch block as a system
			// error.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			// pageNo and pageSize may be null and are handed to the service unchanged.
			Integer pageNo = queryObj.getInteger("pageNo");
			Integer pageSize = queryObj.getInteger("pageSize");
			
			long userId = orgUser.getId();
			int userType = UserTypeEnum.wechatUser4Org.getIndex();
			
			Integer orderState = queryObj.getInteger("orderState");

			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			// Missing bounds make the range open. The start falls back to 0, and the end to now
			// plus 86,400,000 ms × 365 × 200 = 6,307,200,000,000 ms.
			if(startTime==null)
				startTime = 0L;
			if(endTime==null)
				endTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1) * 365 * 200; //已经是2200年了
			
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setCustomerUserId(userId);
			param.setCustomerUserType(userType);
			
			// When true, the time-ranged customer query is used. Only state 8 switches to the
			// entity-filter query.
			boolean sqlsearch = true;
			Integer orderProgress = null;
			if(orderState!=null)
			{
				switch(orderState)
				{
				// State 0 forces the start to 0, so any startTime the client sent is ignored.
				case 0:
					orderProgress = Order4ProgressEnum.none.getIndex();
					startTime = 0L;
					break;
				// State 1 has the same progress as state 0 but raises any start below 1 to 1000.
				// The lower time bound is the only difference between the two states.
				case 1: //待付款
					orderProgress = Order4ProgressEnum.none.getIndex();
					if(startTime==null || startTime<1)
						startTime = 1000L;
					break;
				case 2:
					orderProgress = Order4ProgressEnum.wait_sure.getIndex();
					break;
				case 3: //已预约待开工
					orderProgress = Order4ProgressEnum.sured.getIndex();
					break;
				case 4: //已完工待评论
					orderProgress = Order4ProgressEnum.finished.getIndex();
					break;
				// State 5 leaves orderProgress null, as does any value not listed here (for
				// example 9), and null is passed on as is.
				case 5:
					break;
				case 6: //已取消
					orderProgress = Order4ProgressEnum.cancel.getIndex();
					break;
				case 7: //施工中
					orderProgress = Order4ProgressEnum.working.getIndex();
					break;
				case 8: //待评论
					// This path filters by commentScore -1 plus finished progress. Only param
					// reaches the service, so startTime and endTime do not apply here.
					param.setCommentScore(-1);
					orderProgress = Order4ProgressEnum.finished.getIndex();
					sqlsearch = false;
					break;
				}
			}
			
			// The entity-filter path reads progress from param. The time-ranged path receives
			// orderProgress directly instead.
			param.setOrderProgress(orderProgress);
	
			logger.info("{} {} {}", startTime, endTime, queryString);
			long ncount = 0;
			if(sqlsearch)
				ncount = _houseServiceOrderService.getCountByCustomer(userId, userType, orderProgress, startTime, endTime).intValue();
			else
				ncount = _houseServiceOrderService.count(param);
			msg.setCount(ncount);
			
			List<HouseServiceOrderEntity> orderList; 
			if(sqlsearch)
				orderList = _houseServiceOrderService.findOrdersByCustomer(
						userId, userType, orderProgress, startTime, endTime, pageNo, pageSize);
			else
				orderList = _houseServiceOrderService.findOrderList(param, pageNo, pageSize);
			// Each order costs two lookups, plus a third for working or finished orders. A missing
			// org or goods record just leaves that VO field unset.
			for(HouseServiceOrderEntity order : orderList)
			{
				WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(order);
				OrgInfoEntity orgInfo = _orgService.getOrg(order.getOrgId(), order.getOrgType());
				if(orgInfo!=null)
				{
					vo.setOrgName(orgInfo.getName());
				}
				
				GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(vo.getGoodsId(), vo.getGoodsType());
				if(goodsInfo!=null)
				{
					vo.setGoodsImg(goodsInfo.getHeadImg());
				}
				
				// Start and completion times exist only once work has begun. They come from the
				// chief worker's link, found by the order's corp id and code.
				if(order.getOrderProgress()==Order4ProgressEnum.working.getIndex() || 
						order.getOrderProgress()==Order4ProgressEnum.finished.getIndex())
				{
					HouseWorkerOrderLinkEntity chiefOrder = _houseWorkerOrderLinkService.getCheifWorkerOrder(order.getCorpId(), order.getCode());
					if(chiefOrder!=null)
					{
						vo.setStartWorkTime(chiefOrder.getStartWorkTime());
						vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
					}
				}
				
				msg.getData().add(vo);
			}
			
			return msg;
		}
		catch(Exception e)
		{
			// Items already added to the data list stay there. Only the code and message switch to
			// the system error.
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
	
		return msg;
	}
	
	@POST
	@Path("/book")
	@Produces("application/json")
	public MsgResponse bookServiceOrder(@Context HttpRequest request, @Context HttpResponse response, 
			@HeaderParam("Authorization") String token,  
			String queryString)
	{
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try
		{
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if(orgUser==null)
				return msg;
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String serviceCode = queryObj.getString("serviceCode");
			Long bookTime = queryObj.getLong("bookTime"); 
			String desc = queryObj.getString("desc");
			
			// A missing service code or booking time gives code -1.
			if(StringUtils.isEmpty(serviceCode) || bookTime==null)
			{
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;			
			}
			
			long timeNow = System.currentTimeMillis();
			// bookTime is epoch milliseconds. Any moment before the server's current time is
			// rejected with -2.
			if(bookTime<timeNow)
			{
				msg.setCode(-2L);
				msg.setMsg("预约时间应该大于当前时间");
				return msg;
			}
			
			// Calendar.getInstance uses the server's default time zone, so the hour and minute
			// rules apply in server local time.
			Calendar _calendar = Calendar.getInstance();
			_calendar.setTimeInMillis(bookTime);
			int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
			// Hours 7 through 21 inclusive pass. So 21:30 is accepted while 22:00 and 6:30 are
			// not.
			if(houseTime<7 || houseTime>21)
			{
				msg.setCode(-1L);
				msg.setMsg("预约时间应该在7点后21点之前");
				return msg;
			}
			int mini = _calendar.get(Calendar.MINUTE);
			// Only minute 0 or 30 passes. For example, 9:30 is accepted and 9:45 is rejected.
			if(mini%30!=0)
			{
				msg.setCode(-1L);
				msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
				return msg;
			}

			// The lookup is scoped to the caller's corp id, so a code from another corp is
			// reported as not found (-3).
			HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
			if(serviceOrderEntity==null)
			{
				msg.setCode(-3L);
				msg.setMsg("服务订单不存在！");
				return msg;
			}
			
			// Ownership needs both the same user id and the org WeChat user type.
			if(serviceOrderEntity.getCustomerUserId().longValue() != orgUser.getId().longValue() ||
					serviceOrderEntity.getCustomerUserType().intValue() != UserTypeEnum.wechatUser4Org.getIndex())
			{
				msg.setCode(-3L);
				msg.setMsg("该服务订单不是您的!");
				return msg;
			}
			
			// Only progress none can be booked. Finished and wait_sure give -3, sured gives -4,
			// and any other progress, such as cancel or working, falls to the final -3 check.
			if(serviceOrderEntity.getOrderProgress()==Order4ProgressEnum.finished.getIndex())
			{
				msg.setCode(-3L);
				msg.setMsg("该服务订单已经完成!");
				return msg;
			}
			
			if(serviceOrderEntity.getOrderProgress()==Order4ProgressEnum.wait_sure.getIndex())
			{
				msg.setCode(-3L);
				msg.setMsg("该服务订单已经预约!");
				return msg;
			}
			
			if(serviceOrderEntity.getOrderProgress()==Order4ProgressEnum.sured.getIndex())
			{
				msg.setCode(-4L);
				msg.setMsg("该服务订单已经预约!");
				return msg;
			}
			
			if(serviceOrderEntity.getOrderProgress()!=Order4ProgressEnum.none.getIndex())
			{
				msg.setCode(-3L);
				msg.setMsg("该服务订单无法预约!");
				return msg;
			}
			
			// Only bookTime and desc1 change here, and desc1 is the description passed through
			// trimString with a limit of 128. The order's progress is left as it was.
			serviceOrderEntity.setBookTime(bookTime);
			serviceOrderEntity.setDesc1(HomeKeepingUtils.trimString(desc, 128));
			_houseServiceOrderService.update(serviceOrderEntity);
			// On success the response has code 0 and an empty data list.
			return msg;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
	
		return msg;
	}
}
