/*
 * Serves the read-only salesman endpoints of the WeChat shop: an earnings summary, the withdrawal
 * history, the customer list, one customer's orders, and the orders behind one withdrawal. Each
 * handler follows the same path. It resolves the caller from the Authorization token and confirms
 * the caller is a salesman; getFetchLogOrder instead confirms that the caller owns the withdrawal
 * record. It then reads paging and filters from the JSON body, queries a service and wraps each
 * entity in a view object. A caller who is not a salesman gets code 0 with empty data, and any
 * exception is logged and answered with the system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.vo.SalesmanFetchLogAppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.vo.SalesmanFetchOrderLinkAppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.OrgEshopOrderVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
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
@Path("/wechateshop/salesman2")
@Produces({"application/json"})
public class SalesmanController2 extends AppBaseController {
	
	protected static final Logger logger = LoggerFactory.getLogger(SalesmanController2.class);

	@Inject
	IUserService _userService;
	@Inject
	IOrgElectricalOrderService  _eshopOrderService;
	@Inject
	ISalesUserInfoService _salesUserService;
	@Inject
	ISalesmanFetchLogService _salesmanFetchlogService;
	
	@Inject
	ISalesmanFetchOrderLinkService _salesFetchOrderService;
	
	
	
	@POST
	@Path("/getIncome")
	@Produces({"application/json"})
	public MsgResponse getIncome(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam(value="Authorization") String token) {
		// Code 0 with an empty message is the success default, and the early returns below leave
		// it untouched.
		ObjMsgResponse msg=new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			// The token check comes first and receives msg; when it yields no user, msg is
			// returned exactly as the check left it.
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token, msg);
			if(loginUser==null) {
				return msg;
			}
			
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			
			// The salesman lookup is keyed on the WeChat user id plus the fixed wechatUser4Org
			// type. Every handler here and fetchCash use this same pair.
			SalesUserInfoEntity salesman=_salesUserService.getSalesMan(userId, userType);
			if(salesman==null) {
				logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
				return msg;
			}
			
			JSONObject resObj=new JSONObject();
			//已提现金额
			long totalFetchMoney=_salesmanFetchlogService.getTotalFetchMoney(userId, userType);
			// Amounts are integer hundredths, so dividing by 100 gives the display value: 12345
			// becomes 123.45. getCanFetchMoney gets null where fetchCash passes a list to collect
			// the eligible orders, because only the total is needed here.
			resObj.put("totalFetchMoney", totalFetchMoney*1.0/100);
			
			//可提现金额
			long canFetchMoney=_salesmanFetchlogService.getCanFetchMoney(salesman, null);
			resObj.put("canFetchMoney", canFetchMoney*1.0/100);
			
			msg.setData(resObj);
			
			return msg;
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		
		return msg;
	}
	
	
	
	
	@POST
	@Path("/getFetchLog")
	@Produces({"application/json"})
	public MsgResponse getFetchLog(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam(value="Authorization") String token) {
		ListMsgResponse msg=new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token, msg);
			if(loginUser==null) {
				return msg;
			}
			
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			
			SalesUserInfoEntity salesman=_salesUserService.getSalesMan(userId, userType);
			if(salesman==null) {
				logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
				return msg;
			}
			
			// Missing pageNo or pageSize keys give null, which is passed to the query unchanged. A
			// null or unparsable body fails here and ends in the system-error response.
			JSONObject queryObj=JSONObject.parseObject(dataJson);
			Integer pageNo=queryObj.getInteger("pageNo");
			Integer pageSize=queryObj.getInteger("pageSize");
			
			
			// Only approved (Pass) withdrawals are listed, newest fetchTime first, scoped to the
			// caller's corp, id and type. Requests that fetchCash saves with audit state None stay
			// hidden until they are audited to Pass.
			Wheres wheres=Wheres.where()
					.equal("corpId", loginUser.getCorpId())
					.equal("userId", userId)
					.equal("userType", userType)
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.orderDesc("fetchTime");
			List<SalesmanFetchLogEntity> lists=_salesmanFetchlogService.findBySql(wheres, pageNo,pageSize);
			// An empty page is a normal result, not an error.
			if(lists==null || lists.size()<1) {
				return msg;
			}
			
			for(SalesmanFetchLogEntity log : lists) {
				SalesmanFetchLogAppVO vo=new SalesmanFetchLogAppVO(log);
				msg.getData().add(vo);
			}
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		
		return msg;
	}

	
	
	@POST
	@Path("/getCustomer")
	@Produces({"application/json"})
	public MsgResponse getCustomer(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam(value="Authorization") String token) {
		ListMsgResponse msg=new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token, msg);
			if(loginUser==null) {
				return msg;
			}
			
			// nickName is a partial-match filter. The two orderBy values are handed to the service
			// as given, and the service decides how they sort.
			JSONObject queryObj=JSONObject.parseObject(dataJson);
			Integer pageNo=queryObj.getInteger("pageNo");
			Integer pageSize=queryObj.getInteger("pageSize");
			String nickName=queryObj.getString("nickName");
			Integer orderByLastTime=queryObj.getInteger("orderByLastTime");
			Integer orderByOrderMoney=queryObj.getInteger("orderByOrderMoney");
			
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			
			// Here the body is parsed before the salesman check, so a bad body fails with the
			// system-error code even for non-salesmen.
			SalesUserInfoEntity salesman=_salesUserService.getSalesMan(userId, userType);
			if(salesman==null) {
				logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
				return msg;
			}
			
			// Customers are the WeChat users whose salesUserId and salesUserType point at the
			// caller.
			Wheres wheres=Wheres.where().equal("salesUserId", userId).equal("salesUserType", userType)
					.like("nickName", nickName);
			
	        // _orgUser4WechatService is not declared in this class, so it comes from
	        // AppBaseController.
	        List<OrgUser4WechatEntity> lists=_orgUser4WechatService.findUser4Salesman(wheres, orderByLastTime, orderByOrderMoney, pageNo, pageSize);
			if(lists==null || lists.size()<1) {
				return msg;
			}
			
			for(OrgUser4WechatEntity user : lists) {
				WechatUserInfoVO vo=new WechatUserInfoVO(user);
				msg.getData().add(vo);
			}
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		
		return msg;
	}
	
	
	
	@POST
	@Path("/getCustomerOrder")
	@Produces({"application/json"})
	public MsgResponse getCustomerOrder(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam(value="Authorization") String token) {
		ListMsgResponse msg=new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token, msg);
			if(loginUser==null) {
				return msg;
			}
			
			JSONObject queryObj=JSONObject.parseObject(dataJson);
			Integer pageNo=queryObj.getInteger("pageNo");
			Integer pageSize=queryObj.getInteger("pageSize");
			Long customerId=queryObj.getLong("customerId");
			
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			
			SalesUserInfoEntity salesman=_salesUserService.getSalesMan(userId, userType);
			if(salesman==null) {
				logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
				return msg;
			}
			
			// customerType reuses the salesman's userType, so only customers of the wechatUser4Org
			// type match. Orders sort by payTime, then createTime, both descending.
			Wheres wheres=Wheres.where().equal("salesmanUserId", userId)
					.equal("salesmanUserType", userType)
					.equal("customerId", customerId).equal("customerType", userType)
					.orderDesc("payTime").orderDesc("createTime");
			
			List<OrgElectricalOrderEntity> lists=_eshopOrderService.findOrdersBySql(wheres, pageNo, pageSize);
			
			if(lists==null || lists.size()<1) {
				return msg;
			}
			for(OrgElectricalOrderEntity order : lists) {
				OrgEshopOrderVO vo=new OrgEshopOrderVO(order);
				msg.getData().add(vo);
			}
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
		
	}
	
	
	@POST
	@Path("/getFetchLogOrder")
	@Produces({"application/json"})
	public MsgResponse getFetchLogOrder(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam(value="Authorization") String token) {
		ListMsgResponse msg=new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token, msg);
			if(loginUser==null) {
				return msg;
			}
			
			JSONObject queryObj=JSONObject.parseObject(dataJson);
			Integer pageNo=queryObj.getInteger("pageNo");
			Integer pageSize=queryObj.getInteger("pageSize");
			Long fetchLogId=queryObj.getLong("fetchLogId");
			
			// A missing, zero or negative id is logged as a parameter error but still answered
			// with code 0 and no data.
			if(fetchLogId==null || fetchLogId<1) {
				logger.error("参数错误");
				return msg;
			}
			
			// This is the ownership check: the log must carry the caller's id and type, or any
			// withdrawal id would reveal another salesman's orders. There is no audit-state
			// filter, so pending requests from fetchCash can be inspected too.
			Wheres logWheres=Wheres.where()
					.equal("id", fetchLogId)
					.equal("userId", loginUser.getId())
					.equal("userType", UserTypeEnum.wechatUser4Org.getIndex());
			// Page arguments 0 and 1 fetch at most one row, because only existence matters.
			List<SalesmanFetchLogEntity> ownLogs=_salesmanFetchlogService.findBySql(logWheres, 0, 1);
			if(ownLogs==null || ownLogs.size()<1) {
				logger.warn("用户:{} 提现记录:{} 不存在", loginUser.getId(), fetchLogId);
				return msg;
			}
			
			// Only links of the eshop order type are read, which is the type fetchCash writes.
			Wheres wheres=Wheres.where().equal("fetchLogId", fetchLogId)
					.equal("orderType", OrderTypeEnum.eshop.getIndex());
			
			List<SalesmanFetchOrderLinkEntity> lists=_salesFetchOrderService.findBySql(wheres, pageNo, pageSize);
			if(lists==null || lists.size()<1) {
				return msg;
			}
			for(SalesmanFetchOrderLinkEntity link : lists) {
				SalesmanFetchOrderLinkAppVO vo=new SalesmanFetchOrderLinkAppVO(link);
				// Each link costs one extra order lookup to fill the order details into the view.
				vo.copyEshopOrder(_eshopOrderService.get(link.getOrderId()));
				msg.getData().add(vo);
			}
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
		
	}
	
	
	
}
