/*
 * Payment operations offered by one account's client, each throwing WeixinException when it fails.
 * WechatPayService looks up an implementation by account id and checks the return and result codes
 * on each returned object.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.payment.mch.MchPayPackage;
import com.foxinmy.weixin4j.payment.mch.MerchantResult;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.payment.mch.PrePay;
import com.foxinmy.weixin4j.payment.mch.Redpacket;
import com.foxinmy.weixin4j.payment.mch.RedpacketSendResult;
import com.foxinmy.weixin4j.payment.mch.RefundRecord;
import com.foxinmy.weixin4j.payment.mch.RefundResult;
import com.foxinmy.weixin4j.type.IdQuery;

public interface IWechatPay {

	/**
	 * Creates a prepay order. WechatPayService reads the prepay id, nonce and app id from the
	 * result to build the data it signs for the payer.
	 */
	public PrePay createPrePay(MchPayPackage payInfo) throws WeixinException;

	/**
	 * 获得微信支付签名
	 * 
	 * @return
	 */
	public String getWeixinSignature(Object signInfo);

	/**
	 * 查看微信订单信息
	 * 
	 * @param payOrderId
	 * @return
	 * @throws WeixinException 
	 */
	public Order queryOrder(IdQuery payOrderId) throws WeixinException;

	/**
	 * 关闭订单
	 * @param out_trade_no
	 * @return
	 * @throws WeixinException 
	 */
	public MerchantResult closeOrder(String out_trade_no) throws WeixinException;

	/**
	 * WechatPayService passes its outTrade string as tradeNo and its payment amount as order_fee.
	 */
	public RefundResult applyRefund(IdQuery payOrderId, String tradeNo,
			Double order_fee) throws WeixinException;

	/**
	 * 查看退款信息
	 * @param payOrderId
	 * @return
	 * @throws WeixinException 
	 */
	public RefundRecord queryRefund(IdQuery payOrderId) throws WeixinException;

	/**
	 * 发送现金红包
	 * @param redpacket
	 * @return
	 * @throws WeixinException 
	 */
	public RedpacketSendResult sendRedpack(Redpacket redpacket) throws WeixinException;

}
