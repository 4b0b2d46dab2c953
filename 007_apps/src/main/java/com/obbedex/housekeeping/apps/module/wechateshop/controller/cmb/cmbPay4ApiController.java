/*
 * Exposes three POST endpoints that each fill a cmbPk request, call the payment proxy from
 * _centerClient.getCmbPayPrx(), and return the proxy's string reply unparsed under the JSON key
 * "payata". Every response starts as code 0 with an empty message. Any exception is logged and
 * turns the response into code -1. The H5 payment and single-order query endpoints first resolve
 * the caller from the Authorization header; the public-key endpoint does not. The order query also
 * checks that the order belongs to the caller before contacting the proxy.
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
public class cmbPay4ApiController extends AppBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(cmbPay4ApiController.class);
    /**
     * Source of the payment proxy that every endpoint in this controller calls.
     */
    @Inject
    ZerocCenterRPCClient _centerClient;
    /**
     * Used only by querySingleOrder, to load the order for the ownership check.
     */
    @Inject
    IOrgElectricalOrderService _eshopOrderService;

    /**
     * Reads agrNo, cardType, returnUrl and merchantSerialNo from the body, but userID and mobile
     * come from the token's user. Amount, order number, branch, merchant and notice settings are
     * set in code.
     */
    @POST
    @Path("/test/payh5")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse pay4H5(@Context HttpRequest request, String dataString, @Context HttpResponse response, @HeaderParam("Authorization") String token) throws URISyntaxException {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try{
            // msg is handed to the token check and returned unchanged when no user comes back.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null) return msg;
            // A body that is not valid JSON throws here and ends in the catch with code -1.
            JSONObject queryObj = JSONObject.parseObject(dataString);
            String agrNo = queryObj.getString("agrNo");
            String userID = orgUser.getId() + "";
            String mobile = orgUser.getMemberTel();
            String cardType = queryObj.getString("cardType");
            String returnUrl = queryObj.getString("returnUrl");

            String merchantSerialNo= queryObj.getString("merchantSerialNo");

            cmbPk pk = new cmbPk();
            // New formatters are built per call because SimpleDateFormat is not thread-safe and so
            // cannot be shared between requests.
            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
            pk.dateTime=ymdhmsFormat.format(System.currentTimeMillis());
            pk.branchNo="0028";
            pk.merchantNo="000108";
            pk.date = ymdFormat.format(System.currentTimeMillis());
            // The order number is the current epoch milliseconds as text, e.g. 1700000000000
            // becomes "1700000000000".
            pk.orderNo="" + System.currentTimeMillis();
            // The amount is fixed here and does not come from the request body.
            pk.amount=0.02;
            pk.expireTimeSpan=30;
            pk.payNoticeUrl="http://203.0.113.10/wechateshop/cmb/callback/payh5/buygoods";
            pk.payNoticePara="3|2";
            pk.returnUrl=returnUrl;
            pk.clientIP = IpAddressUtil.getIpAddr(request);

            // An empty or missing agrNo falls back to the constant, then "-3-2" is appended, so
            // "A1" becomes "A1-3-2".
            String argNoTmep = StringUtils.isNotEmpty(agrNo)?agrNo:"0282018112708";
            argNoTmep = argNoTmep+"-3-2";
            pk.agrNo = argNoTmep;
            pk.merchantSerialNo=merchantSerialNo;
            pk.userID = userID;
            pk.mobile=mobile;
            pk.cardType=cardType;
            pk.signNoticeUrl="http://203.0.113.10/wechateshop/cmb/callback/signNotice";
            pk.signNoticePara="3|2";

            // The proxy's reply is stored as a raw string, not as parsed JSON.
            String data=_centerClient.getCmbPayPrx().paybyH5(pk);
            JSONObject payData = new JSONObject();
            payData.put("payata",data);
            msg.setData(payData);
            return msg;
        }catch(Exception ex){
            logger.error(" web oauth error!",ex);
            msg.setCode(-1l);
            return msg;
        }
    }

    /**
     * No token is checked here, and only fixed branch and merchant numbers are sent to the proxy.
     */
    @POST
    @Path("/test/getfbPubKey")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getfbPubKey(@Context HttpRequest request, String dataString, @Context HttpResponse response) throws URISyntaxException {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try{
            // The parsed result is discarded; the call only makes malformed JSON fail with code
            // -1.
            JSONObject.parseObject(dataString);
            String branchNo="0028";
            String merchantNo="000108";
            String data=_centerClient.getCmbPayPrx().getfbPubKey(branchNo,merchantNo);
            JSONObject payData = new JSONObject();
            payData.put("payata",data);
            msg.setData(payData);
            return msg;
        }catch(Exception ex){
            logger.error(" web oauth error!",ex);
            msg.setCode(-1l);
            return msg;
        }
    }

    /**
     * Sends type, bankSerialNo and orderNo to the proxy, and only for an order owned by the
     * token's user.
     */
    @POST
    @Path("/test/querySingleOrder")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse querySingleOrder(@Context HttpRequest request, String dataString, @Context HttpResponse response, @HeaderParam("Authorization") String token) throws URISyntaxException {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try{
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null) return msg;
            JSONObject queryObj = JSONObject.parseObject(dataString);
            String type = queryObj.getString("type");
            String bankSerialNo = queryObj.getString("bankSerialNo");
            String orderNo = queryObj.getString("orderNo");
            // 只能查询本人的订单
            OrgElectricalOrderEntity order = _eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderNo);
            // Wrapping with Long.valueOf and Integer.valueOf compares values rather than
            // references, and gives false when the entity field is null. A missing order and
            // someone else's order get the same reply.
            if(order == null || !Long.valueOf(orgUser.getId()).equals(order.getCustomerId())
                    || !Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(order.getCustomerType())){
                msg.setCode(-1l);
                msg.setMsg("订单不存在");
                return msg;
            }
            // orderTime is read as epoch milliseconds and is optional.
            Long orderTime = queryObj.getLong("orderTime");

            cmbPk pk = new cmbPk();
            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
            pk.dateTime=ymdhmsFormat.format(System.currentTimeMillis());
            pk.branchNo="0028";
            pk.merchantNo="000108";
            pk.date = ymdFormat.format(System.currentTimeMillis());
            // Only values above 1000 replace today's date, so null or 0 keeps it. Passing a Long
            // to the formatter works because format accepts any Number as milliseconds.
            if ((orderTime!=null)&&(orderTime>1000)){
                pk.date = ymdFormat.format(orderTime);
            }
            pk.type=type;
            // A null or empty serial number is sent as "".
            pk.bankSerialNo=StringUtils.isEmpty(bankSerialNo)?"":bankSerialNo;
            pk.orderNo=orderNo;

            String data=_centerClient.getCmbPayPrx().querySingleOrder(pk);
            JSONObject payData = new JSONObject();
            payData.put("payata",data);
            msg.setData(payData);
            return msg;
        }catch(Exception ex){
            logger.error(" web oauth error!",ex);
            msg.setCode(-1l);
            return msg;
        }
    }

}
