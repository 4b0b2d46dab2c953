/*
 * Lists and books housekeeping service orders for a logged-in WeChat shop user through two JSON
 * POST endpoints. Both endpoints resolve the user from the Authorization token first, and an order
 * counts as the user's when its customer is the WeChat user itself or a phone user bound to it via
 * the shop logic. The list endpoint builds one Wheres filter from state and time inputs, then
 * counts and pages with it. It enriches each order with org name, goods image and chief-worker
 * times. The booking endpoint validates the requested time, then checks and updates the order
 * inside a class-wide lock.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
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
public class ServiceOrderController  extends AppBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderController.class);
	 
	/**
	 * Services used to query and update orders, look up goods, and read worker links; the org
	 * service used in the list comes from the base controller.
	 */
	@Inject IHouseServiceOrderService 	_houseServiceOrderService;
	@Inject IProductService _productService;
	
	@Inject IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;	
	
	@Inject IWechatEshopLogic _wechatEshopLogic;
	
	/**
	 * An order is owned when its customer id and type match the WeChat user, or match any phone
	 * user bound to it; both id and type must agree, so equal ids of different user types do not
	 * match.
	 */
	private boolean isOwnOrder(HouseServiceOrderEntity order, OrgUser4WechatEntity orgUser) {
		if(Objects.equals(order.getCustomerUserId(), orgUser.getId())
				&& Objects.equals(order.getCustomerUserType(), UserTypeEnum.wechatUser4Org.getIndex())) {
			return true;
		}
		// A null bound-user list is treated like an empty one.
		List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
		if(orgUser4TelList!=null) {
			for(OrgUser4TelEntity orgTelUser : orgUser4TelList) {
				if(Objects.equals(order.getCustomerUserId(), orgTelUser.getId())
						&& Objects.equals(order.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())) {
					return true;
				}
			}
		}
		return false;
	}
	 
	
	@POST
	@Path("/getlist")
	@Produces("application/json")
	public MsgResponse getOrderList(@Context HttpRequest request, @Context HttpResponse response,
            @HeaderParam("Authorization")String token,
            String queryString) { 		
		// Code 0 with an empty message is the success default; every failure path below overwrites
		// both before returning.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try { 
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			// A null user means the token check failed, and msg is returned with whatever that
			// check set on it.
			if(orgUser==null) {
				return msg;
			} 
			JSONObject queryObj = JSONObject.parseObject(queryString); 
			
			Integer pageNo = queryObj.getInteger("pageNo"); 
			Integer pageSize = queryObj.getInteger("pageSize");  
			
			
			long userId=orgUser.getId();
			int userType = UserTypeEnum.wechatUser4Org.getIndex();
			Integer orderState =  queryObj.getInteger("orderState");
			Long startTime =  queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime"); 
			if(startTime==null) {
				startTime = 0L;
			} 
			
			if(endTime==null) {
				// With no end given, the range runs 200 years ahead: 86,400,000 ms × 365 × 200 ≈
				// 6.3e12 ms past now, well inside a long.
				endTime = System.currentTimeMillis()+ TimeUnit.DAYS.toMillis(1)*365*200;
			}
			
			
			Wheres wheres = Wheres.where();
			

			// Orders of the phone users bound to this wechat user are included too
			List<OrgUser4TelEntity>orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
			// With bound phone users the customer condition becomes one OR group, the WeChat user
			// or any bound phone user, ANDed into the filter; otherwise it is a plain match on the
			// WeChat user alone.
			if(orgUser4TelList!=null && orgUser4TelList.size()>0 ) {
				Wheres wheres1 = Wheres.where();
				wheres1 = wheres1.or(Wheres.where().equal("customerUserId",userId).equal("customerUserType", userType));
				
				for( OrgUser4TelEntity orgTelUser : orgUser4TelList) {
					Wheres wheres2 = Wheres.where().equal("customerUserId",orgTelUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
					wheres1 = wheres1.or(wheres2);
				}
				wheres = wheres.and(wheres1);
			}else {
				wheres = wheres.equal("customerUserId",userId).equal("customerUserType", userType);
			}
			Integer orderProgress = null;
			if(orderState!=null) {
				// State 0 forces startTime to 0, which later selects orders with bookTime 0; state
				// 1 forces it to at least 1000, which selects orders that have a booking time.
				// Both use the none progress. States 5, 9 and others leave orderProgress null.
				switch(orderState){
				case 0:  orderProgress = Order4ProgressEnum.none.getIndex();   startTime =0L;break;
				case 1:  
					  orderProgress = Order4ProgressEnum.none.getIndex();    
					  if(startTime==null || startTime<1)startTime =1000L;
					  break;
				case 2:  orderProgress = Order4ProgressEnum.wait_sure.getIndex();  break;
				case 3:  orderProgress = Order4ProgressEnum.sured.getIndex();  break;
				case 4:  orderProgress = Order4ProgressEnum.finished.getIndex(); break;
				case 6:  orderProgress = Order4ProgressEnum.cancel.getIndex();  break;
				case 7:  orderProgress = Order4ProgressEnum.working.getIndex(); break;
				case 8: 	
					orderProgress = Order4ProgressEnum.finished.getIndex();  
					// State 8 narrows finished orders to those whose commentScore equals -1.
					wheres = wheres.equal("commentScore",-1);
					break;
				}
			}
			
			
			// This is applied even when orderProgress is null, so how a null is matched depends on
			// Wheres.
			wheres = wheres.equal("orderProgress",orderProgress);
			
			
			// Example: startTime defaults to 0 and no state is given, so only orders with bookTime
			// 0 are counted; with startTime 1000 the filter becomes 1000 < bookTime < endTime.
			if(startTime!=null && startTime>=1) {
				wheres = wheres.gt("bookTime",startTime).lt("bookTime",endTime);
			}else {
				wheres = wheres.equal("bookTime",0);
			}
			
			// The count uses the same filter as the page, so it is the total number of matches,
			// not the page length.
			long ncount = this._houseServiceOrderService.getCountBySql(wheres);		
			msg.setCount(ncount); 
			logger.info("{} {} {}, count:{}", startTime, endTime, queryString, ncount);
			
			List<HouseServiceOrderEntity> orderList = this._houseServiceOrderService.findOrdersBySql(wheres, pageNo, pageSize);
			for(HouseServiceOrderEntity order: orderList) {				
				WechatHouseServiceOrderVO vo = new  WechatHouseServiceOrderVO(order);
				
				OrgInfoEntity orgInfo = this._orgService.getOrg(order.getOrgId(), order.getOrgType());
				if(orgInfo!=null) {
					vo.setOrgName(orgInfo.getName());
				}
				
				GoodsInfoEntity goodsInfo = this._productService.getGoodsInfo(vo.getGoodsId(), vo.getGoodsType());
				if(goodsInfo!=null) {
					vo.setGoodsImg(goodsInfo.getHeadImg());
				}
				
				// Start and complete times exist only on the chief worker's link, so they are
				// fetched just for working or finished orders.
				if(order.getOrderProgress()==Order4ProgressEnum.working.getIndex() 
						|| order.getOrderProgress()==Order4ProgressEnum.finished.getIndex()) {
					HouseWorkerOrderLinkEntity chiefOrder = _houseWorkerOrderLinkService.getCheifWorkerOrder(order.getCorpId(), order.getCode());
					if(chiefOrder!=null) {
						vo.setStartWorkTime(chiefOrder.getStartWorkTime());
						vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
					}
				}
				
				
				msg.getData().add(vo);
			}
			return msg;    
		}catch(Exception e) { 
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	} 
	

	//预约
	@POST
	@Path("/book")
	@Produces("application/json")
	public MsgResponse bookServiceOrder(@Context HttpRequest request, @Context HttpResponse response,
            @HeaderParam("Authorization")String token,
            String queryString) { 
		
		// Success is signalled by code 0 and an empty message; each rejected booking returns a
		// negative code with a reason.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		 
		try {  
			
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			if(orgUser==null) {
				return msg;
			}  
			logger.info(queryString );
			JSONObject queryObj = JSONObject.parseObject(queryString); 
			
			String serviceCode = queryObj.getString("serviceCode");
			Long bookTime = queryObj.getLong("bookTime");
			Integer serviceTime = queryObj.getInteger("serviceTime");
			if(serviceTime==null) {
				serviceTime = 120;
			} 
			String desc1 = queryObj.getString("desc");	
			
			if( StringUtils.isEmpty(serviceCode)) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Values below 100 are treated as no time chosen, giving the same message as a missing
			// bookTime.
			if( bookTime==null || bookTime<100 ) {
				msg.setCode(-1L);
				msg.setMsg("请选择预约时间");
				return msg;
			} 
			
			long timeNow=System.currentTimeMillis();
			
			// A past time gets its own code -2, so the caller can tell it apart from the other -1
			// validation failures.
			if(bookTime<timeNow ) {
				msg.setCode(-2L);
				msg.setMsg("预约时间应该大于当前时间");
				return msg;
			}  
 			

			
			// Times within the first hour after the start of the booked day, as TimeUtils computes
			// it, are rejected as unset.
			long bookDayTime = TimeUtils.getBeginOfDay(bookTime);
			if(bookTime<=bookDayTime+TimeUnit.HOURS.toMillis(1)) {
				msg.setCode(-1L);
				msg.setMsg("请选择预约时间");
				return msg;
			}
			
			// Calendar uses the JVM default time zone, so the hour and minute checks depend on the
			// server's zone.
			Calendar _calendar = Calendar.getInstance();
			_calendar.setTimeInMillis(bookTime);			
			int houseTime =_calendar.get(Calendar.HOUR_OF_DAY);
			// Hours 7 through 21 pass, so 21:30 is accepted while 22:00 is not.
			if(houseTime<7 || houseTime>21) {
				msg.setCode(-1L);
				msg.setMsg("预约时间应该在7点后21点之前");
				return msg;
			}

			int mini =_calendar.get(Calendar.MINUTE);
			// Example: 09:30 gives 30 % 30 = 0 and passes, while 09:15 gives 15 and is rejected.
			if(mini%30!=0) {
				msg.setCode(-1L);
				msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
				return msg;
			}
			
			// The class-level lock makes the read, state check and update one step within this
			// process, so two concurrent bookings of the same order cannot both see the none
			// state.
			synchronized(HouseServiceOrderEntity.class) {
				
				HouseServiceOrderEntity serviceOrderEntity = this._houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
				// A foreign order is reported as not found, code -3, the same as a missing one.
				if(serviceOrderEntity==null || !isOwnOrder(serviceOrderEntity, orgUser)) {
					msg.setCode(-3L);
					msg.setMsg("服务订单不存在！"  );					
					return msg;
				}
				// Finished and wait_sure orders return -3, while sured returns -4.
				if(serviceOrderEntity.getOrderProgress()==Order4ProgressEnum.finished.getIndex()  ) {
					msg.setCode(-3L);
					msg.setMsg("该服务订单已经完成!"  );					
					return msg;
				}
				if(serviceOrderEntity.getOrderProgress()==Order4ProgressEnum.wait_sure.getIndex() ) {
					msg.setCode(-3L);
					msg.setMsg("该服务订单已经预约!"  );					
					return msg;
					
				}
				if(serviceOrderEntity.getOrderProgress()==Order4ProgressEnum.sured.getIndex() ) {
					msg.setCode(-4L);
					msg.setMsg("该服务订单已经预约!" );					
					return msg;
				} 
				// Only orders still in the none progress can be booked; any other state returns
				// -3.
				if(serviceOrderEntity.getOrderProgress()!=Order4ProgressEnum.none.getIndex() ) {
					msg.setCode(-3L);
					msg.setMsg("该服务订单无法预约!"  );					
					return msg;
				} 
				
				 
				
				String  corpId = orgUser.getCorpId();
				Long orgId = serviceOrderEntity.getOrgId();
				Integer orgType = serviceOrderEntity.getOrgType();
				if(orgType==OrgTypeEnum.corp.getIndex()) {
					orgId = null;
					orgType = null;
				}
				
				int dayStartTime=houseTime *60+mini;
				int dayEndTime=dayStartTime+serviceTime;
				// Only bookTime and desc1 are written here, with the description cut to 128
				// characters by trimString before the update.
				serviceOrderEntity.setBookTime(bookTime);
				serviceOrderEntity.setDesc1(HomeKeepingUtils.trimString(desc1, 128));
				this._houseServiceOrderService.update(serviceOrderEntity);
			}

			return msg;    
		}catch(Exception e) { 
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}
}
