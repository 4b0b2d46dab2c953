/*
 * Exposes JSON POST endpoints for mobile H5 payment through the cmb pay proxy obtained from the
 * injected RPC client: starting a payment, fetching a public key, querying one order, and
 * receiving two bank callbacks. Every endpoint builds an ObjMsgResponse with code 0, turns any
 * thrown exception into code -1, and returns the message instead of throwing. The three
 * proxy-calling endpoints put the proxy's string reply under the key "payata" in the response
 * data. The payment and query endpoints first resolve the caller from the Authorization header and
 * stop early when that fails.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.cmb;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPk;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/cmb/pay")
@Produces(MediaType.APPLICATION_JSON)
public class cmbPay4ApiController extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(cmbPay4ApiController.class);
	/**
	 * Supplies the cmb pay proxy through getCmbPayPrx(); every remote payment call in this class
	 * goes through it.
	 */
	@Inject
	ZerocCenterRPCClient _centerClient;
	/**
	 * Used only by querySingleOrder to look up an order and check who owns it.
	 */
	@Inject
	IOrgElectricalOrderService _eshopOrderService;
	
	/**
	 * Fills a cmbPk from the request body, the caller's user record and fixed branch and merchant
	 * values, then returns the proxy's paybyH5 reply.
	 */
	@POST
	@Path("/test/payh5")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse pay4H5(@Context HttpRequest request,String dataString,@Context HttpResponse response,@HeaderParam("Authorization") String token) throws URISyntaxException
	{
		ObjMsgResponse msg =new  ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try
		{
			// A null user means the token check failed; msg is returned as the check left it, with
			// no payment call made.
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) return msg;
			// A body that is not a JSON object makes the getString calls below throw, and the
			// catch block turns that into code -1.
			JSONObject queryObj = JSONObject.parseObject(dataString);
			String agrNo =queryObj.getString("agrNo");
			// The numeric user id is sent as a string, for example 42 becomes "42".
			String userID =orgUser.getId()+"";
			String mobile =orgUser.getMemberTel();
			String cardType =queryObj.getString("cardType");
			String returnUrl =queryObj.getString("returnUrl");
			String merchantSerialNo =queryObj.getString("merchantSerialNo");
			String data = "";
			
			cmbPk pk = new cmbPk();
			// Fresh formatter instances per call, because SimpleDateFormat keeps mutable state and
			// is not thread-safe.
			SimpleDateFormat ymdhmsFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat ymdFormat=new SimpleDateFormat("yyyyMMdd");
		    pk.dateTime=ymdhmsFormat.format(System.currentTimeMillis());
		    pk.branchNo="0028";
		    pk.merchantNo="000108";
		    pk.date=ymdFormat.format(System.currentTimeMillis());
		    // The order number is the current epoch time in milliseconds as a decimal string.
		    pk.orderNo=""+System.currentTimeMillis();//订单号，时间戳
		    pk.amount=0.02;//金额
		    pk.expireTimeSpan=30;//订单有效期
		    pk.payNoticeUrl="http://203.0.113.10:80/wechateshop/cmb/pay/payh5/callback/buygoods";//支付成功回调地址
		    pk.payNoticePara="test";//支付成功回调地址参数
		    pk.returnUrl=returnUrl;//前台通知地址
		    
		    pk.clientIP=IpAddressUtil.getIpAddr(request);// ip
		    
		    // A missing or empty agrNo is sent as "".
		    pk.agrNo=StringUtils.isNotEmpty(agrNo)?agrNo:"";// 协议号
		    
		    pk.merchantSerialNo=merchantSerialNo;// 商户流水号
		    pk.userID=userID;// 用户ID
		    pk.mobile=mobile;// 手机号
		    pk.cardType=cardType;// 卡类型
		    pk.signNoticeUrl="http://203.0.113.10:80/wechateshop/cmb/pay/signNotic/callback";//签约结果通知地址
		    // Blocking remote call; any failure goes to the catch block and yields code -1.
		    data = this._centerClient.getCmbPayPrx().paybyH5(pk);
		    
		    JSONObject payData = new JSONObject();
		    payData.put("payata", data);
		    msg.setData(payData);
		    
			return msg;
		}
		catch(Exception e)
		{
			logger.error(" web oauth error!", e);
			msg.setCode(-1);
			return msg;
		}	
	}
	
	/**
	 * 获取公钥
	 */
	@POST
	@Path("/test/getfbPubKey")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getfbPubKey(@Context HttpRequest request,String dataString,@Context HttpResponse response) throws URISyntaxException
	{
		ObjMsgResponse msg =new  ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try
		{
			JSONObject.parseObject(dataString);
			String data = "";
		    String branchNo="0028";
		    String merchantNo="000108";
		    data = this._centerClient.getCmbPayPrx().getfbPubKey(branchNo,merchantNo);

		    JSONObject payData = new JSONObject();
		    payData.put("payata", data);
		    msg.setData(payData);
		    
			return msg;
		}
		catch(Exception e)
		{
			logger.error(" web oauth error!", e);
			msg.setCode(-1);
			return msg;
		}	
	}
	/**
	 * 查询单笔订单
	 */
	
	@POST
	@Path("/test/querySingleOrder")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse querySingleOrder(@Context HttpRequest request,String dataString,@Context HttpResponse response,@HeaderParam("Authorization") String token) throws URISyntaxException
	{
		ObjMsgResponse msg =new  ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try
		{
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) return msg;
			JSONObject queryObj = JSONObject.parseObject(dataString);
			String type =queryObj.getString("type");
			String bankSerialNo =queryObj.getString("bankSerialNo");
			String orderNo =queryObj.getString("orderNo");
			// 只能查询本人的订单
			OrgElectricalOrderEntity order = _eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderNo);
			// Rejects the order unless its customer id equals the caller's id and its customer
			// type is the wechat user type; all failures return the same "order not found"
			// message, so a caller cannot tell a missing order from someone else's.
			if (order == null || !Long.valueOf(orgUser.getId()).equals(order.getCustomerId())
					|| !Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(order.getCustomerType())) {
				msg.setCode(-1);
				msg.setMsg("订单不存在");
				return msg;
			}
			String data = "";
			
			cmbPk pk = new cmbPk();
			SimpleDateFormat ymdhmsFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat ymdFormat=new SimpleDateFormat("yyyyMMdd");
		    pk.dateTime=ymdhmsFormat.format(System.currentTimeMillis());
		    pk.branchNo="0028";
		    pk.merchantNo="000108";
		    pk.date=ymdFormat.format(System.currentTimeMillis());
		    pk.type=type;// 订单类型
		    pk.bankSerialNo=bankSerialNo;// 招行流水号
		    pk.orderNo=orderNo;// 订单号
		    // type, bankSerialNo and orderNo come straight from the request body and are passed on
		    // unchanged.
		    data = this._centerClient.getCmbPayPrx().querySingleOrder(pk);

		    JSONObject payData = new JSONObject();
		    payData.put("payata", data);
		    msg.setData(payData);
		    
			return msg;
		}
		catch(Exception e)
		{
			logger.error(" web oauth error!", e);
			msg.setCode(-1);
			return msg;
		}	
	}
	/**
	 * 代扣签约成功回调地址
	 */
	@POST
	@Path("/signNotic/callback")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse signNoticeUrlallBack(@Context HttpRequest request,String dataString,@Context HttpResponse response) throws URISyntaxException
	{
		ObjMsgResponse msg =new  ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try
		{
			// The body is logged as received, with no parsing or check.
			logger.info("signNoticeUrl callback:{}", dataString);
			
			return msg;
		}
		catch(Exception e)
		{
			logger.error(" web oauth error!", e);
			msg.setCode(-1);
			return msg;
		}	
	}
	/**
	 * 支付成功结果回调地址
	 */
	@POST
	@Path("/payh5/callback/buygoods")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse pay4H5CallBack(@Context HttpRequest request,String dataString,@Context HttpResponse response) throws URISyntaxException
	{
		ObjMsgResponse msg =new  ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try
		{
			logger.info("h5 pay callback:{}", dataString);
			
			return msg;
		}
		catch(Exception e)
		{
			logger.error(" web oauth error!", e);
			msg.setCode(-1);
			return msg;
		}	
	}
	
}
