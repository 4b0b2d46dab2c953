/*
 * Handles a salesman's cash withdrawal from the mini-program. The caller is resolved from the
 * Authorization token, looked up as a salesman, and checked for a usable commission ratio and an
 * active status. Under a per-salesman lock, the code computes the withdrawable amount and its
 * source orders, saves a fetch log, and links each order to that log with its own commission
 * share. A withdrawal event then carries the log id and client IP. If anything throws after the
 * log is saved, the log and its links are deleted and a system error code is returned.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.controller;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.logic.SalesEventBean;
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 方法描述：小程序端 销售员 相关
 *
 */
@NettyController
@Path("/wechateshop/salesman3")
@Produces({ MediaType.APPLICATION_JSON })
public class SalesmanController3  extends AppBaseController {
	
	 /** The logger. */
	protected static final  Logger logger = LoggerFactory.getLogger(SalesmanController3.class);
	@Inject
	IUserService _userService;
	@Inject
	ISalesUserInfoService _salesUserService;
	@Inject
	ISalesmanFetchLogService _salesmanFetchlogService;
	@Inject
	ISalesmanFetchOrderLinkService _salesFetchOrderService;
	
	
	
	   /**
     * 方法描述：销售员提现
     * 请求方式：post
     */
	@POST
    @Path("/fetchCash")
    @Produces({ MediaType.APPLICATION_JSON })
    public MsgResponse fetchCash(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,@HeaderParam("Authorization") String token) {
		    // Code 0 with an empty message is the default reply. A non-salesman therefore gets
		    // code 0 with no message, and an inactive salesman gets code 0 with a message. Only
		    // the ratio check and the zero-amount check set -1.
		    ObjMsgResponse msg = new ObjMsgResponse();
            msg.setCode(0L);
            msg.setMsg("");
            // Stays null until the log row is saved, so the catch block rolls back only when a log
            // exists.
            Long fetchLogId=null;
            try {
            	OrgUser4WechatEntity loginUser=checkWechatUserToten(token,msg);
            	if(loginUser==null)return msg;
            	String userIp=IpAddressUtil.getIpAddr(request);
            	Long userId=loginUser.getId();
            	Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
            	SalesUserInfoEntity salesman=_salesUserService.getSalesMan( userId, userType);
            	if(salesman==null) {
            		logger.warn("用户:{} 昵称:{} 不是销售员",loginUser.getId(),loginUser.getNickName());
            		return  msg;
            	}
            	
            	logger.warn("销售员:{} 提现比例:{}",salesman.getId(),salesman.getCommissionRatio());
            	// The ratio is in ten-thousandths, since it is divided by 10000 below. A missing
            	// ratio is refused, and so is 10000 or more, which would pay at least the whole
            	// order.
            	if(salesman.getCommissionRatio()==null||salesman.getCommissionRatio()>=10000) {
            		msg.setCode(-1L);
                    msg.setMsg("提现比例设置错误,无法提现!");
                    return msg;
            	}
            	
            	if(salesman.getNstatus()==null||salesman.getNstatus()!=1) {
            		logger.warn("销售员:{} 姓名:{} 电话:{} 没有激活",salesman.getId(),salesman.getUserName(),salesman.getTel());
                    msg.setMsg("您还未激活,无法提现!");
                    return msg;
            	}
            	
            	
            	    
    		// Interning makes every request for the same salesman id lock the same string object.
    		// Within this JVM, two withdrawals for one salesman therefore cannot compute amounts
    		// and write logs at the same time.
    		synchronized(("sales"+salesman.getId()).intern()){
    			
    				List<OrgElectricalOrderEntity> canfetchOrderList=Lists.newArrayList();
    				// Fills canfetchOrderList as a side effect while returning the total. An
    				// amount below 1 (zero or negative) ends the request with -1 before anything
    				// is written.
    				long canFetchMoney= _salesmanFetchlogService.getCanFetchMoney(salesman,canfetchOrderList);
    				if(canFetchMoney<1) {
    					msg.setCode(-1L);
						msg.setMsg("可提现金额为0，无法提现");
						return msg;
    				}
    				
    				
    				SalesmanFetchLogEntity log=new SalesmanFetchLogEntity();
    				log.setUserId(userId);
    				log.setUserType(userType);
    				log.setCorpId(loginUser.getCorpId());
    				log.setFetchTime(System.currentTimeMillis());
    				log.setFetchMoney(canFetchMoney);
    				// The log starts as not successful and unaudited, with the WeChat red packet
    				// pay type.
    				log.setIsSuccess(0);
    				log.setPayType(PayTypeEnum.pay_redPackets_wechat.getIndex());
    				log.setAuditUser(0L);
    				log.setAuditState(AuditStateEnum.None.getIndex());
    				log=_salesmanFetchlogService.add(log);
    				// Kept so that a failure while writing the order links or firing the event can
    				// delete this log.
    				fetchLogId=log.getId();
    				for(OrgElectricalOrderEntity order:canfetchOrderList) {
    					SalesmanFetchOrderLinkEntity link=new SalesmanFetchOrderLinkEntity();
    					link.setOrderId(order.getId());
    					link.setOrderType(OrderTypeEnum.eshop.getIndex());
    					link.setFetchLogId(log.getId());
    					// Integer arithmetic truncates: an actual payment of 199 at ratio 500
    					// gives 199*500/10000 = 9. For test users the share is computed from
    					// payment instead of actual payment.
    					long fetchMoney=order.getActualPayment()*salesman.getCommissionRatio().intValue()/10000;
    					if(loginUser.getIsTest()!=null&&loginUser.getIsTest().intValue()==1) {
    						fetchMoney=order.getPayment()*salesman.getCommissionRatio().intValue()/10000;
    					}
    					link.setFetchMoney(fetchMoney);
    					_salesFetchOrderService.add(link);
    				}
    			 
    			   // 4098: 提现事件
    			   _globalService.fire(4098, false,  new SalesEventBean(log.getId(),userIp));
    			       
    		}
            	
            }catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			if(fetchLogId!=null) {
				// Deletes the fetch log and then the order links pointing at it, undoing the
				// partly written withdrawal.
				_salesmanFetchlogService.delete(fetchLogId);
				_salesFetchOrderService.deleOrderLink(fetchLogId);
			}
		}
		return msg;
	}
	
	
	

}
