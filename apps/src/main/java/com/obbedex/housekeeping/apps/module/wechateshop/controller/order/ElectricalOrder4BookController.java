/*
 * Lets a WeChat user set booking times for the service orders attached to one of their e-shop
 * orders. bookOrder checks the token and that the order belongs to the user. For each scheduling
 * entry it loads the matching service orders and asks addjustBookTime for a date. addjustBookTime
 * steps forward week by week or month by month and calls isCanBook for each candidate day.
 * isCanBook fetches the organization's schedule for that day over RPC, rejects holidays, and picks
 * the slot that decides the time of day. Within one entry, each booked time becomes the base for
 * the next order, so orders spread over successive periods.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.BookTimeSetting4EshopOrder;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.BookTimeSettingVO;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.TimePeriodEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/eshopOrder4bookTime")
@Produces(MediaType.APPLICATION_JSON)
public class ElectricalOrder4BookController extends AppBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(ElectricalOrder4BookController.class);

	@Inject
	IWechatEshopLogic _wechatEshopLogic;

	@Inject
	IOrgElectricalOrderService _eshopOrderService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	@Inject
	IOrgHolidaysService _holidaysService;
	
	
	/**
	 * 设置电商订单下服务订单的预约时间
	 * @param token
	 * @param request
	 * @param dataJson
	 * @return
	 */
	@Path("/setBookTime")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public MsgResponse bookOrder(@HeaderParam(value = "Authorization") final String token,
			@Context final HttpRequest request,String dataJson) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// A null user means checkWechatUserToten has already written the error into msg, so
			// msg is returned unchanged.
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			
			logger.info("dataJson: {}",dataJson);
			PayOrderRespVO respVO = new PayOrderRespVO();
			msg.setData(respVO);

			// 整理数据
			BookTimeSetting4EshopOrder bookOrderVO = JSONUtil.json2Obj(dataJson,BookTimeSetting4EshopOrder.class);
			List<BookTimeSettingVO> settingVOList = bookOrderVO.getScheduling();
			if (settingVOList == null || settingVOList.isEmpty()) {
				return msg;
			}

			// 加载订单
			OrgElectricalOrderEntity eshopOrder = this._eshopOrderService.getOrderByCode(orgUser.getCorpId(),
					bookOrderVO.getEcode());
			// The order must have the caller as customerId with the wechatUser4Org customer type.
			// Another user's order gets the same "does not exist" reply as a missing one.
			if (eshopOrder == null || !Long.valueOf(orgUser.getId()).equals(eshopOrder.getCustomerId())
					|| !Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(eshopOrder.getCustomerType())) {
				msg.setCode(-1L);
				msg.setMsg("订单不存在");
				return msg;
			}
	
			for (BookTimeSettingVO settingVO : settingVOList) {

				// Entries lacking schedulingType, goodsId or goodsType are skipped silently.
				if (StringUtils.isEmpty(settingVO.getSchedulingType())
						|| settingVO.getGoodsId() == null
						|| settingVO.getGoodsType() == null) {
					continue;
				}
				List<HouseServiceOrderEntity> lists=this._houseServiceOrderService.getOrderListByEshopCode(eshopOrder.getCorpId(), eshopOrder.getCode(), settingVO.getGoodsId(),settingVO.getGoodsType());
				
				if(lists==null||lists.isEmpty()) {
					continue;
				}
				// The base time restarts at the current time for each entry.
				Long baseBookTime=System.currentTimeMillis();
				for(HouseServiceOrderEntity orderEntity:lists) {
					
					Long bookTime=addjustBookTime(orderEntity,settingVO,baseBookTime);
					if(bookTime==null) {
						logger.error("设置服务订单时间错误;服务订单:{},设置配置:{}",orderEntity.getCode(),JSONObject.toJSONString(settingVO));
						// A null result stops the remaining orders of this entry only; later
						// entries are still processed.
						break;
					}
					
					// A result of 0 means the order already has a booking time, so it is left as
					// is.
					if(bookTime<1000) {
						continue;
					}
					
					//保存订单
					HouseServiceOrderEntity updateOrder=(HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
					updateOrder.setBookTime(bookTime);
					updateOrder.setBookFrom(PlatformTypeEnum.wechat.getIndex()); //设置来源为微信端
					this._houseServiceOrderService.updateToDb(updateOrder);
					// The next order in this entry is searched one period after this booking. For
					// example, with a weekly slot, the first order gets next week's day and the
					// second the week after.
					baseBookTime=bookTime;
					
				}

			}

			// The raw request JSON is logged against the e-shop order code after all entries are
			// processed.
			this._doLogService.addDoLog(orgUser, userIp, AppLogReasons.electricalOrderDoLog.setBookTime,
					eshopOrder.getCode(),dataJson);
			return msg;
		} catch (Exception e) {
			// Any failure returns the system-error code; updates already written stay in place.
			logger.error(dataJson);
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
	
	
	/**
	 * 调整服务时间; null代表出错; 0代表不需要调整或者不需要预定
	 * @param orderEntity
	 * @param settingVO
	 * @param baseBookTime
	 * @return
	 */
	Long addjustBookTime(HouseServiceOrderEntity orderEntity, BookTimeSettingVO settingVO,Long baseBookTime) {
		
		if(orderEntity==null) {
			return null;
		}
		
		if(settingVO==null) {
			return null;
		}
		
		// A base under 1000 ms is treated as unset.
		if(baseBookTime==null||baseBookTime<1000) {
			return null;
		}
				
		//已经预定时间的不需要调整
		if(orderEntity.getBookTime()!=null&&orderEntity.getBookTime()>10000) {
			return 0l;
		}
		
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(baseBookTime);

		try { 
			Long bookTime=null;
	
			if (settingVO.getSchedulingType().equalsIgnoreCase("week")) {
			
				// getPeriodTime turns schedulingValue into a PeriodTimeZone. The weekly search
				// reads its week field; the monthly search reads dayOfmonth.
				HomeKeepingUtils.PeriodTimeZone pzone = HomeKeepingUtils.getPeriodTime(TimePeriodEnum.week.getIndex(),
						settingVO.getSchedulingValue());
		
				// The search starts at the next week and covers as many weeks as the year holds.
				// For example, a base in week 10 of a 52-week year tries weeks 11 through 62; week
				// numbers past the year end are passed on unchanged.
				int weekOfyear = startCalendar.get(Calendar.WEEK_OF_YEAR) + 1; //无论怎样都要往后推一个星期
				int lastWeek = weekOfyear + startCalendar.getActualMaximum(Calendar.WEEK_OF_YEAR);

				while(weekOfyear < lastWeek) {
				
					long daytime=HomeKeepingUtils.getBeginOfWeekDay(baseBookTime, weekOfyear, pzone.week);
					
					
					if (isCanBook(orderEntity.getOrgId(), orderEntity.getOrgType(), daytime)) {
						bookTime = daytime;
						break;
					}
					//找试验下一个星期
					weekOfyear=weekOfyear+1;
				}
			}

			if (settingVO.getSchedulingType().equalsIgnoreCase("month")) {
			
				HomeKeepingUtils.PeriodTimeZone pzone = HomeKeepingUtils.getPeriodTime(TimePeriodEnum.month.getIndex(),
						settingVO.getSchedulingValue());
				// Calendar.MONTH is zero-based and getMaximum(MONTH) is 11, so twelve months are
				// tried. For example, a base in March (MONTH 2) tries startMonth 3 through 14.
				int startMonth = startCalendar.get(Calendar.MONTH) + 1;
				int lastMonth = startMonth + startCalendar.getMaximum(Calendar.MONTH) + 1;
		
				while(startMonth < lastMonth) {
				
					long daytime=HomeKeepingUtils.getBeginOfMonthDay(baseBookTime, startMonth, pzone.dayOfmonth);
			
					if (isCanBook(orderEntity.getOrgId(), orderEntity.getOrgType(), daytime)) {
						bookTime = daytime;
						break;
					}
					//找试验下一个月
					startMonth=startMonth+1;
				}
			
			}
			// Stays null if no candidate passed isCanBook.
			return bookTime;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return null;
		
	}
	

	
	/**
	 * Returns true when the RPC returns no schedule entries for that day. Returns false on missing
	 * arguments, a holiday on any returned entry, no slot deciding the time, or an exception.
	 * Otherwise the chosen slot's canBook flag decides.
	 */
	boolean isCanBook(Long orgId,Integer orgType,Long bookTime) {
		
		if(bookTime==null||bookTime<1000) {
			return false;
		}
		
		if(orgId==null||orgType==null) {
			return false;
		}

		try { 
			// 当天内的分钟数
			long timeInDay=(bookTime-TimeUtils.getBeginOfDay(bookTime))/TimeUnit.MINUTES.toMillis(1);
			
			ScheduleBookInfo4ICE[] bookInfo4ICE=this._zerocCenterRPCService.getBookServicePrx()
					.getbookSceduleJobInfo(orgId, orgType, TimeUtils.getBeginOfDay(bookTime),
							TimeUtils.getTodayEnd(bookTime));
					
			if(bookInfo4ICE==null||bookInfo4ICE.length<1) {
				return true;
			}
			
			int minStart=Integer.MAX_VALUE;
			int maxStart=0;
			ScheduleBookInfo4ICE minConfig=null;
			ScheduleBookInfo4ICE maxConfig=null;
		
			ScheduleBookInfo4ICE selConfig=null;
			for(ScheduleBookInfo4ICE info:bookInfo4ICE) {
				
				// A holiday found for any entry rejects the whole day.
				OrgHolidaysEntity holidaysEntity=this._holidaysService.getholidays(info.orgId, info.orgType, info.dayTime);
				if(holidaysEntity!=null) {
					return false;
				}
				
				// Entries whose start or end is below 1 are ignored.
				if(info.startTime<1||info.endTime<1) {
					continue;
				}
				
				//查询范围合适
				if(timeInDay>=info.startTime&&timeInDay<info.endTime) {
					
				}
				
				// Tracks the earliest-starting and latest-starting entries seen so far, to use as
				// fallbacks.
				if(info.startTime<minStart) {
					minStart=info.startTime;
					minConfig=info;
				}
				
				if(info.startTime>maxStart) {
					maxStart=info.startTime;
					maxConfig=info;
				}
				
				// The first slot covering the time wins and ends the scan; the covering test
				// includes the start and excludes the end.
				if(info.startTime<=timeInDay&&timeInDay<info.endTime) {
					selConfig=info;
					break;
				}
				
				
			}
			
			// Before the earliest start, the earliest slot decides; at or after the latest slot's
			// end, that slot decides. For example, with slots 480–720 and 840–1080, 420 uses the
			// first and 1200 the second, while 780 falls in the gap and gets false.
			if(minConfig!=null) {
				if(timeInDay<minConfig.startTime) {
					selConfig=minConfig;
				}
			}
			if(maxConfig!=null) {
				if(timeInDay>=maxConfig.endTime) {
					selConfig=maxConfig;
				}
			}
			
			if(selConfig==null) {
				return false;
			}
			
			// A canBook of 1 means bookable; any other value rejects the day.
			return selConfig.canBook==1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return false;
		
	}
	
}
