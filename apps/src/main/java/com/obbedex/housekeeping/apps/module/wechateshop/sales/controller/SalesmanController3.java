/*
 * Handles a salesman's cash-withdrawal request. After the token, salesman, commission-ratio,
 * activation and permission checks pass, it computes the withdrawable total and collects the
 * orders behind it. It then saves a pending withdrawal log, links each order to the log with that
 * order's own commission, and fires an onFetchCash event carrying the log id and client IP. The
 * compute-and-record part runs under a per-salesman lock. If anything throws after the log is
 * saved, the log and its order links are deleted.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.controller;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.logic.SalesEventBean;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.logic.SalesEventConst;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchLogService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/salesman3")
@Produces({"application/json"})
public class SalesmanController3 extends AppBaseController {
	
	protected static final Logger logger = LoggerFactory.getLogger(SalesmanController3.class);

	@Inject
	IUserService _userService;
	@Inject
	ISalesUserInfoService _salesUserService;
	@Inject
	ISalesmanFetchLogService _salesmanFetchlogService;
	
	@Inject
	ISalesmanFetchOrderLinkService _salesFetchOrderService;
	
	
	
	
	
	@POST
	@Path("/fetchCash")
	@Produces({"application/json"})
	public MsgResponse fetchCash(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam(value="Authorization") String token) {
		ObjMsgResponse msg=new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		// Declared outside the try so the catch block can tell whether a log row was already
		// written and must be undone.
		Long fetchLogId=null;
		
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token, msg);
			if(loginUser==null) {
				return msg;
			}
			
			// The client IP is captured up front so it can be passed along with the withdrawal
			// event.
			String userIp=IpAddressUtil.getIpAddr(request);
			
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			
			SalesUserInfoEntity salesman=_salesUserService.getSalesMan(userId, userType);
			if(salesman==null) {
				logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
				return msg;
			}
			
			logger.warn("销售员:{} 提现比例:{}", salesman.getId(), salesman.getCommissionRatio());
			// commissionRatio is in ten-thousandths (see the /10000 below), so 10000 or more means
			// 100% or above and is refused with code -1.
			if(salesman.getCommissionRatio()==null || salesman.getCommissionRatio()>=10000) {
				msg.setCode(-1L);
				msg.setMsg("提现比例设置错误,无法提现!");
				return msg;
			}
			
			// Only nstatus 1 counts as activated; null or any other value is refused.
			if(salesman.getNstatus()==null || salesman.getNstatus()!=1) {
				logger.warn("销售员:{} 姓名:{} 电话:{} 没有激活", new Object[] {salesman.getId(), salesman.getUserName(), salesman.getTel()});
				msg.setCode(-1L);
				msg.setMsg("您还未激活,无法提现!");
				return msg;
			}
			
			// The distinct code -1000 lets the client tell "withdrawal not enabled" apart from the
			// -1 refusals.
			if(salesman.getIsCanFetchCash()==null || salesman.getIsCanFetchCash()!=1) {
				msg.setCode(-1000L);
				msg.setMsg("您未开通提现!");
				return msg;
			}
			
			//需要加锁
			synchronized(("sales"+salesman.getId()).intern()) {
				
				//查询可以提现的金额
				List<OrgElectricalOrderEntity> canfetchOrderList=Lists.newArrayList();
				// The interned string is one shared object per salesman id. Two requests for the
				// same salesman in this JVM therefore cannot both compute and record the same
				// withdrawable amount, while different salesmen are not blocked. The orders looped
				// over below come from getCanFetchMoney filling this initially empty list.
				long canFetchMoney=_salesmanFetchlogService.getCanFetchMoney(salesman, canfetchOrderList);
				// A total below 1, zero or negative, is refused.
				if(canFetchMoney<1) {
					msg.setCode(-1L);
					msg.setMsg("可提现金额为0，无法提现");
					return msg;
				}
				
				//add fetch log
				SalesmanFetchLogEntity log=new SalesmanFetchLogEntity();
				log.setUserId(userId);
				log.setUserType(userType);
				log.setCorpId(loginUser.getCorpId());
				log.setFetchTime(System.currentTimeMillis());
				log.setFetchMoney(canFetchMoney);
				// Saved as not yet successful and unaudited (state None, auditor 0). getFetchLog
				// shows it only once its audit state becomes Pass.
				log.setIsSuccess(0);
				log.setPayType(PayTypeEnum.pay_redPackets_wechat.getIndex());
				log.setAuditUser(0L);
				log.setAuditState(AuditStateEnum.None.getIndex());
				// The id assigned on insert is read back from the entity that add returns.
				log=_salesmanFetchlogService.add(log);
				
				// Recorded right after the save so that a failure in the link loop or in the event
				// firing triggers the cleanup in the catch.
				fetchLogId=log.getId();
				
				for(OrgElectricalOrderEntity order : canfetchOrderList) {
					SalesmanFetchOrderLinkEntity link=new SalesmanFetchOrderLinkEntity();
					link.setOrderId(order.getId());
					link.setOrderType(OrderTypeEnum.eshop.getIndex());
					link.setFetchLogId(log.getId());
					
					// Per-order commission is actual payment times ratio divided by 10000, rounded
					// to the nearest unit. For example, 2599 with ratio 500 gives 1299500 / 10000
					// = 129.95, which rounds to 130.
					long fetchMoney=Math.round(order.getActualPayment()*salesman.getCommissionRatio()*1.0/10000*1.0);
					// Test users (isTest 1) are paid on the order's payment field instead of
					// actualPayment.
					if(loginUser.getIsTest()!=null && loginUser.getIsTest()==1) {
						//如果是测试用户,按订单金额计算
						fetchMoney=Math.round(order.getPayment()*salesman.getCommissionRatio()*1.0/10000);
					}
					
					link.setFetchMoney(fetchMoney);
					_salesFetchOrderService.add(link);
				}
				
				//触发提现事件
				_globalService.fire(SalesEventConst.onFetchCash, false, new SalesEventBean(log.getId(), userIp));
				
			}
			
			// Success returns code 0 with no data.
			return msg;
		
			
			
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			// Deletes the log and then its links by log id; if the failure came before the log was
			// saved, nothing is deleted.
			if(fetchLogId!=null) {
				//发生异常时删除数据
				_salesmanFetchlogService.delete(fetchLogId);
				_salesFetchOrderService.deleOrderLink(fetchLogId);
			}
		}
		
		return msg;
	}
	
	
	
	
	
	
}
