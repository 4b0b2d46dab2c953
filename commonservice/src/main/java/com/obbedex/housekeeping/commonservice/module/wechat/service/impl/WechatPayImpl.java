/*
 * Implements IWechatPay by passing each call unchanged to the WeixinPayProxy given at
 * construction. It returns the library's result and lets its WeixinException reach the caller.
 * Prepay, order query and close, refund and refund query, red packets and signing all go through
 * the same proxy, so merchant credentials live only in that proxy.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service.impl;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.payment.WeixinPayProxy;
import com.foxinmy.weixin4j.payment.mch.MchPayPackage;
import com.foxinmy.weixin4j.payment.mch.MerchantResult;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.payment.mch.PrePay;
import com.foxinmy.weixin4j.payment.mch.Redpacket;
import com.foxinmy.weixin4j.payment.mch.RedpacketSendResult;
import com.foxinmy.weixin4j.payment.mch.RefundRecord;
import com.foxinmy.weixin4j.payment.mch.RefundResult;
import com.foxinmy.weixin4j.type.IdQuery;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatPay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatPayImpl implements IWechatPay {
	protected static final Logger logger = LoggerFactory.getLogger(WechatPayImpl.class);
	/**
	 * Set only in the constructor; every method depends on it being non-null.
	 */
	private WeixinPayProxy _weixinPayProxy;

	public WechatPayImpl(WeixinPayProxy _weixinPayProxy) {
		this._weixinPayProxy = _weixinPayProxy;
	}

	/**
	 * 提交预支付订单
	 * 
	 * @param payInfo
	 *            支付信息
	 * @return
	 * @throws WeixinException
	 */
	@Override
	public PrePay createPrePay(MchPayPackage payInfo) throws WeixinException {
		// The proxy submits the pay package and returns the prepay result.
		return _weixinPayProxy.createPrePay(payInfo);
	}

	@Override
	public String getWeixinSignature(Object info) {
		// Signs the given object with the proxy's signature helper, so it uses the same merchant
		// key as the payment calls.
		return _weixinPayProxy.getWeixinSignature().sign(info);
	}

	/**
	 * 查询订单
	 *
	 * @param idQuery
	 *            查询信息
	 * @return
	 * @throws WeixinException
	 */
	@Override
	public Order queryOrder(IdQuery idQuery) throws WeixinException {
		// The IdQuery says which id, WeChat's or the merchant's, identifies the order.
		return _weixinPayProxy.queryOrder(idQuery);
	}

	/**
	 * 关闭订单
	 * 
	 * @param outTrade
	 *            商户订单号
	 * @return
	 * @throws WeixinException
	 */
	@Override
	public MerchantResult closeOrder(String outTrade) throws WeixinException {
		// Closes by merchant trade number.
		return _weixinPayProxy.closeOrder(outTrade);
	}

	/**
	 * 申请退款
	 * 
	 * @param idQuery
	 *            查询信息
	 * @param outTrade
	 *            退款单号
	 * @param payment
	 *            退款(元)
	 * @return
	 * @throws WeixinException
	 */
	@Override
	public RefundResult applyRefund(IdQuery idQuery, String outTrade, Double payment) throws WeixinException {
		// The amount is passed through as given, with no conversion here.
		return _weixinPayProxy.applyRefund(idQuery, outTrade, payment);
	}

	/**
	 * 查询退款单
	 * 
	 * @param idQuery
	 *            查询条件
	 * @return
	 * @throws WeixinException
	 */
	@Override
	public RefundRecord queryRefund(IdQuery idQuery) throws WeixinException {
		// Returns the refund record found for the given id.
		return _weixinPayProxy.queryRefund(idQuery);
	}

	/**
	 * 发送红包
	 * 
	 * @param redpacket
	 *            红包信息
	 * @return
	 * @throws WeixinException
	 */
	@Override
	public RedpacketSendResult sendRedpack(Redpacket redpacket) throws WeixinException {
		// Sends the red packet and returns the proxy's send result.
		return _weixinPayProxy.sendRedpack(redpacket);
	}
}
