/*
 * Handles asynchronous notices that a bank payment gateway POSTs for e-shop purchases. Each body
 * is form-style text whose jsonRequestData value is URL-encoded JSON holding a noticeData object.
 * The sign notice is only unwrapped and logged. The pay notice has its signature checked against
 * the merchant's gateway public key. The user and order are then resolved from the notice, and the
 * order is written as paid or failed; a successful payment also triggers order follow-up logic and
 * a points reward.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.callback;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.cmbpay.rsp.PayNotice4RespData;
import com.obbedex.data.cmbpay.rsp.SignNotice4RspData;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.stream.Collectors;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both endpoints reply with a bare status code and no body: 200 OK once the notice is handled and
 * 500 for any rejection or error.
 */
@NettyController
@Path("/wechateshop/cmb/callback")
@Produces(MediaType.APPLICATION_JSON)
public class cmbPay4CallBackController extends AppBaseController {
    protected static final Logger logger= LoggerFactory.getLogger(cmbPay4CallBackController.class);
    /**
     * Serves two purposes here: fetching the gateway public key for signature checks and sending
     * the points-reward event.
     */
    @Inject
    ZerocCenterRPCClient _centerClient;
    @Inject
    IOrgElectricalOrderService _eshopOrderService;
    @Inject
    IUserService _userService;
    @Inject
    IOrderAppLogic _orderLogic;

    @POST
    @Path("/signNotice")
    @Produces(MediaType.APPLICATION_JSON)
    public Response signNoticeUrlallBack(@Context HttpRequest request, String dataString, @Context HttpResponse response) throws URISyntaxException {
        try{
            logger.info("signNoticeUrl callback:{}",dataString);
            String format = "jsonRequestData={0}";
            MessageFormat msgformat = new MessageFormat(format);
            // The pattern strips the literal prefix, so "jsonRequestData=%7B...%7D" yields the
            // still-encoded JSON as element 0. A ParseException is thrown if the prefix is absent.
            Object[] strings = msgformat.parse(dataString);
            String encodedJson = strings[0].toString();
            String jsonString = URLDecoder.decode(encodedJson);
            JSONObject obj = JSONObject.parseObject(jsonString);
            String noticeData = (String)obj.getString("noticeData");
            logger.info("h5 signNoticeUrl noticeData:{}",noticeData);
            SignNotice4RspData respData = JSONObject.parseObject(noticeData,SignNotice4RspData.class);
            if(respData.getRspCode().equalsIgnoreCase("SUC0000")){

            }
        }catch (Exception e){
            logger.error(" web oauth error!",e );
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
        return Response.status(Response.Status.OK).build();
    }


    @POST
    @Path("/payh5/buygoods")
    @Produces(MediaType.APPLICATION_JSON)
    public Response pay4H5CallBack(@Context HttpRequest request, String dataString, @Context HttpResponse response) throws URISyntaxException {
        ObjMsgResponse msg= new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            logger.info("h5 pay callback:{}",dataString);
            String format = "jsonRequestData={0}";
            MessageFormat msgformat = new MessageFormat(format);
            Object[] strings = msgformat.parse(dataString);

            String encodedJson = strings[0].toString();
            String jsonString = URLDecoder.decode(encodedJson);
            JSONObject obj = JSONObject.parseObject(jsonString);
            String noticeData = (String)obj.getString("noticeData");
            logger.info("h5 pay noticeData:{}",noticeData);
            // 验签: noticeData 各字段按名排序拼成 name=value&name=value, 用招行公钥验 SHA1withRSA 签名
            JSONObject notice = JSONObject.parseObject(noticeData);
            // For example, keys bankSerialNo and amount become "amount=...&bankSerialNo=...",
            // sorted by key name. Values are taken as strings from the parsed notice.
            String strToSign = notice.keySet().stream().sorted().map(k -> k + "=" + notice.getString(k)).collect(Collectors.joining("&"));
            // The key is looked up per branchNo and merchantNo taken from the notice itself. The
            // RPC reply is JSON whose fbPubKey field is a Base64 X.509 RSA public key.
            String fbPubKey = JSONObject.parseObject(_centerClient.getCmbPayPrx().getfbPubKey(notice.getString("branchNo"),notice.getString("merchantNo"))).getString("fbPubKey");
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(fbPubKey))));
            signature.update(strToSign.getBytes("UTF-8"));
            // The signature sits in the outer request object, beside noticeData rather than inside
            // it. A mismatch returns 500 before any user or order lookup.
            if(!signature.verify(Base64.getDecoder().decode(obj.getString("sign")))){
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
            PayNotice4RespData respData = JSONObject.parseObject(noticeData,PayNotice4RespData.class);
            // merchantPara 形如 "用户id|用户类型"
            String merchantParaFormat = "{0}|{1}";
            MessageFormat merchantParaFormatter = new MessageFormat(merchantParaFormat);
            // "1024|2" parses to user id 1024 and user type 2. A value without the separator, or
            // with non-numeric parts, throws and ends in the catch with 500.
            Object[] merchantParaParts = merchantParaFormatter.parse(respData.getMerchantPara());
            OrgUserEntity orgUser = _userService.getOrgUser(Long.parseLong(merchantParaParts[0].toString()),Integer.parseInt(merchantParaParts[1].toString()));
            if(orgUser==null){
                logger.info("h5 pay 找不到用户: token:{}",respData.getMerchantPara());

                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }

            // The order code is resolved within the paying user's corp, so a code from another
            // corp is not found.
            OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByCode(orgUser.getCorpId(),respData.getOrderNo());
            if(eshopOrder == null){
                GlobalServiceImpl.ErrorLogger.info("不存在该订单----->code={}",respData.getOrderNo());
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
            //订单已支付成功，不再重复处理
            if(String.valueOf(eshopOrder.getPayStatus()).equals(String.valueOf(OrderPayStatusEnum.PAY_SUCCESS.getIndex()))){
                logger.info("h5 pay 订单已支付: code={}",respData.getOrderNo());
                return Response.status(Response.Status.OK).build();
            }
            // The amount is converted to cents. For 12.34, the product 12.34*100 is
            // 1233.9999999999998, which rounds to 1234; truncating would give 1233.
            long acturalPay = Math.round(respData.getAmount().doubleValue()*100);
            //判断是否交易成功
            if(acturalPay>0&& StringUtils.isNotEmpty(respData.getBankSerialNo())){
                eshopOrder.setOutTrade(respData.getBankSerialNo());
                eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
                eshopOrder.setPayTime(System.currentTimeMillis());
                eshopOrder.setActualPayment(acturalPay);//设置实付
                // The raw notice JSON is kept on the order, passed through trimString with a limit
                // of 510.
                eshopOrder.setOutOrderInfo(HomeKeepingUtils.trimString(noticeData,510));
                _eshopOrderService.update(eshopOrder);
                // The order is saved as paid before the follow-up logic runs, so that logic sees
                // the updated status.
                _orderLogic.buyCallBack4Ok(eshopOrder, orgUser);
                //增加积分
                int points = PointsRewardConst.PONTS_REWARD_BUY_GOODS.intValue()*(int)(eshopOrder.getActualPayment()/100);
                _centerClient.getRPC().userPointsEventAsync(orgUser.getId(),UserTypeEnum.getUserType(orgUser),"BuyGoods",points);
                logger.info("{}购买送积分:{}",orgUser.getUserName(),points);
            }else{
                // The failure path leaves outTrade and actualPayment unchanged and only records
                // status, time and the raw notice.
                eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
                eshopOrder.setPayTime(System.currentTimeMillis());
                eshopOrder.setOutOrderInfo(HomeKeepingUtils.trimString(noticeData,510));
                _eshopOrderService.update(eshopOrder);
            }
            return Response.status(Response.Status.OK).build();
        }catch (Exception e){
            logger.error(" web oauth error!",e );
            msg.setCode(-1L);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

}
