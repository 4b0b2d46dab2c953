/*
 * Exposes a GET endpoint that builds an H5 payment request for the bank pay service and sends it
 * through the injected RPC client's cmbPay proxy. The service's reply string is returned wrapped
 * in a JSON object, and failures show only in the response code.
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

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/wechat/pay")
@Produces(MediaType.APPLICATION_JSON)
public class cmbPay4ApiController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(cmbPay4ApiController.class);

    @Inject
    ZerocCenterRPCClient _centerClient;


    @GET
    @Path("/cmb/payh5")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getWechatAccountInfo(
            @Context HttpRequest request, @Context HttpResponse response) throws URISyntaxException {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try{

            // The request is filled from the clock and fixed values; only the client IP comes from
            // the HTTP request.
            final cmbPayPk pk=new cmbPayPk();

            // Formatters are created per call because SimpleDateFormat holds mutable state and
            // must not be shared across concurrent requests.
            SimpleDateFormat ymdhmsFormat=new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat ymdFormat=new SimpleDateFormat("yyyyMMdd");
            // dateTime is a 14-digit timestamp and date an 8-digit day, both in the JVM's default
            // time zone.
            pk.dateTime=ymdhmsFormat.format(System.currentTimeMillis());
            pk.branchNo="YOUR_BRANCH_NO";
            pk.merchantNo="YOUR_MERCHANT_NO";
            pk.date=ymdFormat.format(System.currentTimeMillis());
            // The order number is the current epoch milliseconds written as a decimal string.
            pk.orderNo=""+ System.currentTimeMillis();
            pk.amount=0.02;
            pk.expireTimeSpan=30;
            pk.payNoticeUrl="";
            pk.payNoticePara="test";
            pk.returnUrl="";
            pk.clientIP= IpAddressUtil.getIpAddr(request);
            pk.agrNo="";
            pk.merchantSerialNo="";

            String data = this._centerClient.getCmbPayPrx().paybyH5(pk);
            JSONObject payData = new JSONObject();
            // The raw reply is stored unparsed under the key payata inside data.
            payData.put("payata", data);
            msg.setData(payData);

        }catch(Exception e){
            logger.error(" web oauth error!",e);
            // On failure the code is -1 and data stays unset, so callers must check the code
            // before reading data.
            msg.setCode(-1L);
        }


        return msg;
    }

}
