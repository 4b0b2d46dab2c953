/*
 * Serves four POST endpoints for a mini-program shop's salespeople: earnings totals, approved
 * withdrawal records, the caller's customers, and the shop orders behind one withdrawal. Each
 * handler follows the same sequence: build a response with code 0, resolve the caller from the
 * Authorization header, read paging and filter fields from the JSON body, query the injected
 * services and wrap the entities in app view objects. Any exception is logged and replaced by the
 * system-error code with the message "系统错误". An unknown token or a non-salesman caller gets the
 * response back early, with no data added by these handlers.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.vo.SalesmanFetchLogAppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.vo.SalesmanFetchOrderLinkAppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 方法描述：小程序端 微店 销售员相关
 *
 */
@NettyController
@Path("/wechateshop/salesman2")
@Produces({ MediaType.APPLICATION_JSON })
public class SalesmanController2  extends AppBaseController {
	
	 /** The logger. */
	protected static final  Logger logger = LoggerFactory.getLogger(SalesmanController2.class);
	// Guice fills these fields by @Inject after construction, so none of them may be used from a
	// constructor.
	@Inject
	IUserService _userService;
	@Inject
	IOrgElectricalOrderService _eshopOrderService;
	@Inject
	ISalesUserInfoService _salesUserService;
	@Inject
	ISalesmanFetchLogService _salesmanFetchlogService;
	@Inject
	ISalesmanFetchOrderLinkService _salesFetchOrderService;
	
	   /**
     * 方法描述：获取微信用户收益
     * 请求方式：post
     	请求参数：无
     	响应数据：
     			var totalFetchMoney = jsonObj.totalFetchMoney;
     			var canFetchMoney = jsonObj.canFetchMoney;
     */
	@POST
    @Path("/getIncome")
    @Produces({ MediaType.APPLICATION_JSON })
    public MsgResponse getIncome(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,@HeaderParam("Authorization") String token) {
		    // The response starts as success with an empty message, so any early return below
		    // reports code 0 unless the token check changed it.
		    ObjMsgResponse msg = new ObjMsgResponse();
            msg.setCode(0L);
            msg.setMsg("");
            try {
            	// The response object is handed to the inherited token check so it can fill it in;
            	// a null user means the handler returns that response untouched.
            	OrgUser4WechatEntity loginUser=checkWechatUserToten(token,msg);
            	if(loginUser==null)return msg;
            	Long userId=loginUser.getId();
            	// The caller is always looked up as the wechatUser4Org user type, so the salesman
            	// lookup and the withdrawal totals all use this same type.
            	Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
            	SalesUserInfoEntity salesman=_salesUserService.getSalesMan( userId, userType);
            	// A caller who is not a salesman still gets code 0, only without data; the client
            	// cannot tell this apart from an empty result except by the missing fields.
            	if(salesman==null) {
            		logger.warn("用户:{} 昵称:{} 不是销售员",loginUser.getId(),loginUser.getNickName());
            		return  msg;
            	}
            	
            	JSONObject resObj=new JSONObject();
            	//已提现总金额
            	long totalFetchMoney= _salesmanFetchlogService.getTotalFetchMoney(userId, userType);
            	resObj.put("totalFetchMoney", totalFetchMoney*1.0/100);
            	//可提现总金额
            	long canFetchMoney= _salesmanFetchlogService.getCanFetchMoney(salesman,null);
            	resObj.put("canFetchMoney", canFetchMoney*1.0/100);
            	msg.setData(resObj);
            	
            }catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
		return msg;
	}
	/**
	 * 方法描述：获取提现记录
	 * 请求方式：post
	 	请求参数：pageNo第几页	pageSize每页记录数
	 	响应数据：
	 	 var fetchTime = o.fetchTime;//提现时间
	     var fetchMoney = o.fetchMoney;//提现金额
	 */
	@POST
	@Path("/getFetchLog")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse getFetchLog(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,@HeaderParam("Authorization") String token) {
		
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token,msg);
			if(loginUser==null)return msg;
			
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			SalesUserInfoEntity salesman=_salesUserService.getSalesMan( userId, userType);
        	if(salesman==null) {
        		logger.warn("用户:{} 昵称:{} 不是销售员",loginUser.getId(),loginUser.getNickName());
        		return  msg;
        	}
        	
        	// Parsing happens only after the salesman check, so a bad body from a non-salesman
        	// never raises an error; pageNo and pageSize go to the query unchecked and may be
        	// null.
        	JSONObject queryObj = JSONObject.parseObject(dataJson);
			Integer pageNo = queryObj.getInteger("pageNo");
			Integer pageSize = queryObj.getInteger("pageSize");
		
			// Only approved records of the caller's own corp, id and type are listed, newest
			// fetchTime first, so pending or rejected withdrawals never appear here.
			Wheres wheres=Wheres.where().equal("corpId", loginUser.getCorpId())
					.equal("userId", userId).equal("userType", userType)
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.orderDesc("fetchTime");
			List<SalesmanFetchLogEntity> lists=_salesmanFetchlogService.findBySql(wheres, pageNo, pageSize);
			// An empty page returns success with an empty list rather than an error.
			if(lists==null||lists.size()<1) return msg;
			for(SalesmanFetchLogEntity log:lists) {
				SalesmanFetchLogAppVO vo=new SalesmanFetchLogAppVO(log);
				msg.getData().add(vo);
			}
			
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
		return msg;
	}
	
	 /**
     * 方法描述：获取客户基本信息
     * 请求方式：post
     	请求参数：
     			pageNo 第几页
     			 * pageSize 每页记录数
     			 * orderByLastTime 最后下单时间排序 2最近下单在前； 3: 最后下单在前，1: 按加入时间
     			 * orderByOrderMoney订单量排序  2:订单量高的在前;; 3:订单量低的在前，1: 按加入时间
     	响应数据：
     			  /*
                 	headImg:"";//头像地址
                 	nickName :"";//昵称呢称
                 	orderCount :"";//订单量
                 	* 
                 	remark:"";//备注
                 	* lastOrderTime最后下单时间
                 	sex:"";//已按键方式显示性别 1男2女
     */
	@POST
    @Path("/getCustomer")
    @Produces({ MediaType.APPLICATION_JSON })
    public MsgResponse getCustomer(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,@HeaderParam("Authorization") String token) {
		    
		    ListMsgResponse msg = new ListMsgResponse();
            msg.setCode(0L);
            msg.setMsg("");
            try {
            	//customer   wechat_user_info 需要加标示销售
            	OrgUser4WechatEntity loginUser=checkWechatUserToten(token,msg);
            	if(loginUser==null)return msg;
            	// Unlike the other list handlers, the body is parsed before the salesman check, so
            	// a malformed body fails with the system-error code even for non-salesmen.
            	JSONObject queryObj = JSONObject.parseObject(dataJson);
    			Integer pageNo = queryObj.getInteger("pageNo");
    			Integer pageSize = queryObj.getInteger("pageSize");
    			/**
    			 * orderByLastTime 最后下单时间排序
    			 * 2最近下单在前； 3: 最后下单在前，1: 按加入时间
    			 */
    			Integer orderByLastTime = queryObj.getInteger("orderByLastTime");
    			/**
    			 * orderByOrderMoney订单量排序
    			 * 2:订单量高的在前;; 3:订单量低的在前，1: 按加入时间
    			 */
    			Integer orderByOrderMoney = queryObj.getInteger("orderByOrderMoney");
            	
            	Long userId=loginUser.getId();
            	Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
            	SalesUserInfoEntity salesman=_salesUserService.getSalesMan( userId, userType);
            	if(salesman==null) {
            		logger.warn("用户:{} 昵称:{} 不是销售员",loginUser.getId(),loginUser.getNickName());
            		return  msg;
            	}
            	// Customers are the users whose salesUserId and salesUserType match the caller;
            	// the two sort codes are passed through as received and interpreted by the
            	// service.
            	List<OrgUser4WechatEntity> lists=_orgUser4WechatService.findUser4Salesman(Wheres.where().equal("salesUserId", userId).equal("salesUserType", userType), orderByLastTime,orderByOrderMoney, pageNo, pageSize);
            	if(lists==null||lists.size()<1) return msg;
				for(OrgUser4WechatEntity user:lists) {
					// Each customer entity becomes one view object, so the list keeps the order
					// and page size the service returned.
					WechatUserInfoVO vo=new WechatUserInfoVO(user);
					msg.getData().add(vo);
				}
				
            }catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
		return msg;
	}
	
	/**
	 * 方法描述：获取提现记录详情
	 * 请求方式：post
	 	请求参数：pageNo第几页	pageSize每页记录数	fetchLogId提现记录Id
	 	响应数据：
	 		userName用户微信名称
			orderIdentify// 订单标示
			commodityName商品名称
			payType紧缺宝支付  1  微信支付  2  积分支付  3   合并支付 4
			realPayMoney实付金额
			dtPayTime 支付时间
			 fetchMoney订单提现金额
	 */
	@POST
	@Path("/getFetchLogOrder")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse getFetchLogOrder(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,@HeaderParam("Authorization") String token) {
		
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity loginUser=checkWechatUserToten(token,msg);
			if(loginUser==null)return msg;
			
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Integer pageNo = queryObj.getInteger("pageNo");
			Integer pageSize = queryObj.getInteger("pageSize");
			Long fetchLogId = queryObj.getLong("fetchLogId");
			// A missing or non-positive id ends the call with code 0 and an empty list; the error
			// goes only to the log.
			if(fetchLogId==null||fetchLogId<1) {
				logger.error("参数错误");
				return msg;
			}
			Long userId=loginUser.getId();
			Integer userType=UserTypeEnum.wechatUser4Org.getIndex();
			// The id is matched together with the caller's id and type, fetching at most one row,
			// so a record owned by someone else behaves exactly like a missing one.
			Wheres logWheres=Wheres.where().equal("id", fetchLogId)
					.equal("userId", userId).equal("userType", userType);
			List<SalesmanFetchLogEntity> ownLogs=_salesmanFetchlogService.findBySql(logWheres, 1, 1);
			if(ownLogs==null||ownLogs.size()<1) {
				logger.warn("用户:{} 提现记录:{} 不存在",userId,fetchLogId);
				return msg;
			}
			// Links are filtered by the record id and the eshop order type only; ownership was
			// already settled by the check above.
			Wheres wheres=Wheres.where().equal("fetchLogId", fetchLogId)
					.equal("orderType", OrderTypeEnum.eshop.getIndex());
			List<SalesmanFetchOrderLinkEntity>lists= _salesFetchOrderService.findBySql(wheres, pageNo, pageSize);
			if(lists==null||lists.size()<1) return msg;
			for(SalesmanFetchOrderLinkEntity link:lists) {
				SalesmanFetchOrderLinkAppVO vo=new SalesmanFetchOrderLinkAppVO(link);
				// Each link costs one extra order lookup by its order id, so a page of 20 links
				// makes 20 calls; the order's fields are copied into the same view object.
				vo.copyEshopOrder(_eshopOrderService.get(link.getOrderId()));
				msg.getData().add(vo);
			}
		
			
		}catch (Exception e) {
			// Any failure, including a failed order lookup inside the loop, discards the partial
			// list's success code and returns the system error.
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
		return msg;
	}
}
