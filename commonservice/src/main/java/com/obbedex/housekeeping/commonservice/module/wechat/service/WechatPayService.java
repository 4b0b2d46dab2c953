/*
 * Singleton facade over per-account payment clients. Each method gets the IWechatPay for an
 * account id from the injected named-resource service, makes one call and turns the reply into a
 * WechatResponse. A reply is OK when its return code is "SUCCESS" and, in the methods that check
 * it, its result code is not "FAIL". Otherwise the reply's error code and description are passed
 * on. Exceptions inside each try are logged and returned as FAIL with code "-1" and the exception
 * message.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.foxinmy.weixin4j.payment.mch.MchPayPackage;
import com.foxinmy.weixin4j.payment.mch.MerchantResult;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.payment.mch.PrePay;
import com.foxinmy.weixin4j.payment.mch.Redpacket;
import com.foxinmy.weixin4j.payment.mch.RedpacketSendResult;
import com.foxinmy.weixin4j.payment.mch.RefundRecord;
import com.foxinmy.weixin4j.payment.mch.RefundResult;
import com.foxinmy.weixin4j.type.IdQuery;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceWechat;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WechatPayService {

	protected static final Logger logger = LoggerFactory
			.getLogger(WechatPayService.class);

	@Inject
	@ServiceWechat
	protected INameResourceService<IWechatPay> wechatService;

	/**
	 * Unlike the other methods, this one does not catch exceptions, so a failed lookup reaches the
	 * caller.
	 */
	public IWechatPay getWechatPay(String weixinId) throws Exception {
		return wechatService.get(weixinId);
	}

	/**
	 * 微信订单支付
	 * 
	 * @param payInfo
	 * @param weixinIdPay
	 * @param openIdPay
	 * @throws Exception
	 */
	public WechatResponse weixinpayAction(MchPayPackage payInfo,
			String weixinIdPay, String openIdPay) throws Exception {
		try {
			// An empty or null account id returns null rather than a WechatResponse, so callers
			// must handle null as well as FAIL.
			if (StringUtils.isEmpty(weixinIdPay)) {
				logger.error("weixinpayAction weixinIdPay is null");
				return null;
			}

			IWechatPay weixinPay = this.getWechatPay(weixinIdPay);

			PrePay result = weixinPay.createPrePay(payInfo);

			// Only the return code is checked here; the result code is not looked at before the
			// prepay id is used.
			if ("SUCCESS".equals(result.getReturnCode())) {

				String prePayId = result.getPrepayId();
				String noncestr = result.getNonceStr();
				// The package field is the literal prefix plus the id. For example, prepay id
				// wx123 gives "prepay_id=wx123".
				String pcakage = "prepay_id=" + prePayId;
				// The timestamp is in whole seconds. For example, 1700000000123 ms divided by 1000
				// gives the string "1700000000".
				String timestamp = (System.currentTimeMillis()) / 1000 + "";
				WXPaySignInfo info = new WXPaySignInfo(result.getAppId(),
						timestamp, noncestr, pcakage, "MD5");
				// The signature is computed before paySign is set and then stored in that field,
				// so the signed data does not include the signature itself.
				String sign = weixinPay.getWeixinSignature(info);
				info.setPaySign(sign);
				return WechatResponse.OK(info);
			} else {
				logger.info("weixin pay faile: " + result.getErrCode());
				return WechatResponse
						.FAIL(result.getErrCode(), result.getErrCodeDes());
			}
		} catch (Exception e) {
			logger.error("wechat pay error", e);
			return WechatResponse.FAIL("-1", e.getMessage());
		}
	}

	/**
	 * 查询微信订单
	 * 
	 * @param idQuery
	 * @param weixinId
	 * @return
	 */
	public WechatResponse queryWeixinOrder(IdQuery idQuery, String weixinId) {
		try {
			IWechatPay weixinPay = this.getWechatPay(weixinId);

			Order result = weixinPay.queryOrder(idQuery);
			if ("SUCCESS".equals(result.getReturnCode())) {
				// A "SUCCESS" return code with a "FAIL" result code still counts as a failure, and
				// the reply's error details are returned.
				if ("FAIL".equals(result.getResultCode())) {
					return WechatResponse.FAIL(result.getErrCode(),
							result.getErrCodeDes());
				}
				
				return WechatResponse.OK(result);
			} else {
				return WechatResponse.FAIL(result.getErrCode(),
						result.getErrCodeDes());
			}
		} catch (Exception e) {
			String message = e.getMessage();
			// A message starting with "ORDERNOTEXIST" maps to NOTEXIST rather than FAIL and is not
			// logged. The null check avoids a NullPointerException for exceptions that have no
			// message.
			if (message != null && message.startsWith("ORDERNOTEXIST")) {
				return WechatResponse.NOTEXIST();
			}
			logger.error(e.getMessage(),e);
			return WechatResponse.FAIL("-1", e.getMessage());
		}
	}

	/**
	 * 关闭订单
	 * 
	 * @param weixinId
	 *            公众号
	 * @param outTrade
	 *            订单
	 * @return
	 */
	public WechatResponse closeOrder(String weixinId, String outTrade) {
		try {
			IWechatPay weixinPay = this.getWechatPay(weixinId);

			MerchantResult result = weixinPay.closeOrder(outTrade);
			// The same two-level check as queryWeixinOrder: the return code must be "SUCCESS" and
			// the result code must not be "FAIL".
			if ("SUCCESS".equals(result.getReturnCode())) {
				if ("FAIL".equals(result.getResultCode())) {
					return WechatResponse.FAIL(result.getErrCode(),
							result.getErrCodeDes());
				}
				return WechatResponse.OK(result);
			} else {

				return WechatResponse.FAIL(result.getErrCode(),
						result.getErrCodeDes());
			}
		} catch (Exception e) {
			logger.error("wechat close error", e);
			return WechatResponse.FAIL("-1", e.getMessage());
		}
	}

	/**
	 * 申请退款
	 * 
	 * @param weixinId
	 * @param idQuery
	 * @param outTrade
	 * @param payment
	 * @return
	 * @throws Exception
	 */
	public WechatResponse refoundOrder(String weixinId, IdQuery idQuery,
			String outTrade, Double payment) throws Exception {
		// Even though the method declares Exception, the lookup and the call sit inside this try,
		// and any exception there becomes a FAIL response.
		try {
			IWechatPay weixinPay = this.getWechatPay(weixinId);

			// payment is sent as the refund fee, and outTrade as the trade number.
			RefundResult result = weixinPay.applyRefund(idQuery, outTrade,
					payment);
			if ("SUCCESS".equals(result.getReturnCode())) {
				if ("FAIL".equals(result.getResultCode())) {
					return WechatResponse.FAIL(result.getErrCode(),
							result.getErrCodeDes());
				}
				return WechatResponse.OK(result);
			} else {
				return WechatResponse.FAIL(result.getErrCode(),
						result.getErrCodeDes());
			}
		} catch (Exception e) {
			logger.error("wechat refund error", e);
			return WechatResponse.FAIL("-1", e.getMessage());
		}
	}

	/**
	 * 查询退款
	 * 
	 * @param weixinId
	 *            ：公众号
	 * @param idQuery
	 *            ：支付单号
	 * @return
	 */
	public WechatResponse queryRefoundOrder(String weixinId, IdQuery idQuery) {
		try {
			IWechatPay weixinPay = this.getWechatPay(weixinId);

			RefundRecord result = weixinPay.queryRefund(idQuery);
			// The same two-level check as queryWeixinOrder, applied to the refund record.
			if ("SUCCESS".equals(result.getReturnCode())) {
				if ("FAIL".equals(result.getResultCode())) {
					return WechatResponse.FAIL(result.getErrCode(),
							result.getErrCodeDes());
				}
				return WechatResponse.OK(result);
			} else {
				return WechatResponse.FAIL(result.getErrCode(),
						result.getErrCodeDes());
			}
		} catch (Exception e) {
			logger.error("wechat query refund error", e);
			return WechatResponse.FAIL("-1", e.getMessage());
		}
	}

	/**
	 * 
	 * @param weixinId
	 *            公众号
	 * @param redpacket
	 *            红包参数
	 * @return
	 */
	public WechatResponse sendRedpack(String weixinId, Redpacket redpacket) {
		try {
			IWechatPay weixinPay = this.getWechatPay(weixinId);

			RedpacketSendResult result = weixinPay.sendRedpack(redpacket);

			if ("SUCCESS".equals(result.getReturnCode())) {
				if ("FAIL".equals(result.getResultCode())) {
					// Only this failure branch logs the account id and the recipient's open id
					// along with the error code and description.
					logger.error("用户:{}-{}发送红包失败{},{}",weixinId,redpacket.getOpenId(),result.getErrCode(),result.getErrCodeDes());
					return WechatResponse.FAIL(result.getErrCode(),
							result.getErrCodeDes());
				}
				return WechatResponse.OK(result);
			} else {
				return WechatResponse.FAIL(result.getErrCode(),
						result.getErrCodeDes());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return WechatResponse.FAIL("-1", e.getMessage());
		}
	}

	public WechatResponse sendCard(String weixinId, Redpacket redpacket) {

		// 发送卡券尚未实现，始终返回失败
		return WechatResponse.FAIL("-1", "");
	}

}
