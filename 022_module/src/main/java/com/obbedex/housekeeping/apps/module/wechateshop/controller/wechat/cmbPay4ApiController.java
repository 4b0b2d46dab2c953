/*
 * Exposes two POST endpoints for an H5 payment through the CMB pay service. The first builds a
 * cmbPayPk request from fixed merchant values, a few fixed order values and the optional agrNo
 * from the body, and sends it through the RPC center's paybyH5. It returns the string it gets
 * back. The second receives the payment notice and only logs its body. Both reply with an
 * ObjMsgResponse that starts at code 0 and drops to -1 if anything throws.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.wechat;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPayPk;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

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
@Path("/wechateshop/cmb/pay")
@Produces({ "application/json" })
public class cmbPay4ApiController  extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(cmbPay4ApiController.class);

	@Inject
	ZerocCenterRPCClient _centerClient;

	
	
	/** 测试H5 支付接口 */
	@POST
	@Path("/test/payh5")
	@Produces({"application/json"})
	public MsgResponse pay4H5(@Context HttpRequest request, String dataString, @Context HttpResponse response)
			throws URISyntaxException {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			// Only agrNo is read from the body; every other payment field is set in code below.
			JSONObject queryObj=JSONObject.parseObject(dataString);
			String agrNo=queryObj.getString("agrNo");
			cmbPayPk pk=new  cmbPayPk();
		
			// Both formats are made inside the call, so each request uses its own
			// SimpleDateFormat, which is not thread-safe.
			SimpleDateFormat  ymdhmsFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat  ymdFormat=new SimpleDateFormat("yyyyMMdd");
			pk.dateTime=ymdhmsFormat.format(System.currentTimeMillis());
			pk.branchNo="0028";
			pk.merchantNo="MERCHANT_NO";
			pk.date=ymdFormat.format(System.currentTimeMillis());
			// The current time in milliseconds, as a decimal string, serves as the order number.
			pk.orderNo = System.currentTimeMillis()+"";
			//单位为元
			pk.amount=0.02;
			pk.expireTimeSpan=30; 
			//回调只记录日志
			pk.payNoticeUrl="203.0.113.10:9001/wechateshop/cmb/pay/payh5/callback";
			//回传参数可选
			pk.payNoticePara="test";
			//跳转地址可选
			pk.returnUrl="";
			//客户端地址可选
			pk.clientIP= IpAddressUtil.getIpAddr(request);
			//未传协议号时为空串
			pk.agrNo=StringUtils.isNotEmpty(agrNo)?agrNo:"";
			pk.merchantSerialNo="";
			//用户号、手机号可选
			pk.userID="111";
			pk.mobile="13000000000";
			
			
			// The string paybyH5 returns is passed back unchanged under the key "payata" inside
			// the response data.
			String data=_centerClient.getCmbPayPrx().paybyH5(pk);
			JSONObject payData=new JSONObject();
			payData.put("payata", data);
			msg.setData(payData);
		} catch (Exception e) {
			logger.error(" web oauth error!", e);
			// On failure the message stays empty; only the code shows the error.
			msg.setCode(-1L);
		}

		return msg;
	}
	/** H5 支付回调接口 */
	@POST
	@Path("/payh5/callback")
	@Produces({"application/json"})
	public MsgResponse pay4H5CallBack(@Context HttpRequest request, String dataString, @Context HttpResponse response)
			throws URISyntaxException {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			// Logs the raw notice body and answers code 0; no order state is changed here.
			logger.info("h5 pay callback:{}",dataString);
		} catch (Exception e) {
			logger.error(" web oauth error!", e);
			msg.setCode(-1L);
		}

		return msg;
	}
	
	
}
