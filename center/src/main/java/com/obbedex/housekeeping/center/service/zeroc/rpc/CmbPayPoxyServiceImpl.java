/*
 * Ice servant for the payment RPCs. Each remote call copies the fields its operation needs from
 * the shared cmbPk struct into an operation-specific request package, then calls the payment
 * service with the fixed channel string "h5". Exceptions are logged and turned into a null return,
 * so a remote caller cannot tell a failure from a service that returned null. The injected global
 * service is not used by any method shown.
 */
package com.obbedex.housekeeping.center.service.zeroc.rpc;

import com.google.inject.Inject;
import com.obbedex.data.cmbpay.req.CmbBindCard4ReqPackage;
import com.obbedex.data.cmbpay.req.CmbDoRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.CmbPay4ReqPackage;
import com.obbedex.data.cmbpay.req.QueryRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.QuerySingleOrder4ReqPackage;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPayPoxy;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPk;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.ICmbPayService;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.zeroc.Ice.Current;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmbPayPoxyServiceImpl implements cmbPayPoxy {
	protected static final Logger logger = LoggerFactory.getLogger(CmbPayPoxyServiceImpl.class);
	@Inject
	IGlobalService _globalService;
	@Inject
	ICmbPayService _cmbPayService;

	/**
	 * Every converter returns null for a null struct and otherwise copies only the fields its
	 * request type needs. All other cmbPk fields are ignored. Values are copied as they are, with
	 * no checks.
	 */
	CmbPay4ReqPackage toCmbPk(cmbPk pk) {
		if (pk == null) {
			return null;
		}
		CmbPay4ReqPackage cmbpk = new CmbPay4ReqPackage();
		cmbpk.setBranchNo(pk.branchNo);
		cmbpk.setMerchantNo(pk.merchantNo);
		cmbpk.setOrderNo(pk.orderNo);
		cmbpk.setAmount(pk.amount);
		cmbpk.setPayNoticeUrl(pk.payNoticeUrl);
		cmbpk.setPayNoticePara(pk.payNoticePara);
		cmbpk.setReturnUrl(pk.returnUrl);
		cmbpk.setClientIP(pk.clientIP);
		cmbpk.setAgrNo(pk.agrNo);
		cmbpk.setExpireTimeSpan(pk.expireTimeSpan);
		cmbpk.setMerchantSerialNo(pk.merchantSerialNo);
		cmbpk.setSignNoticeUrl(pk.signNoticeUrl);
		cmbpk.setSignNoticePara(pk.signNoticePara);
		cmbpk.setDate(pk.date);
		cmbpk.setDateTime(pk.dateTime);
		cmbpk.setCardType(pk.cardType);
		cmbpk.setMobile(pk.mobile);
		cmbpk.setUserID(pk.userID);
		return cmbpk;
	}
	
	/**
	 * Same null rule as toCmbPk, but for card binding. The field set is different: it has notice
	 * and risk fields and no amount or order number.
	 */
	CmbBindCard4ReqPackage toBindCardPK(cmbPk pk){
		if (pk == null) {
			return null;
		}
		CmbBindCard4ReqPackage cmbpk = new CmbBindCard4ReqPackage();
		cmbpk.setDateTime(pk.dateTime);
		cmbpk.setMerchantSerialNo(pk.merchantSerialNo);
		cmbpk.setAgrNo(pk.agrNo);
		cmbpk.setBranchNo(pk.branchNo);
		cmbpk.setMerchantNo(pk.merchantNo);
		cmbpk.setMobile(pk.mobile);
		cmbpk.setUserID(pk.userID);
		// lat and lon are turned into text by string concatenation, because the bind-card package
		// takes them as strings.
		cmbpk.setLat(pk.lat+"");
		cmbpk.setLon(pk.lon+"");
		cmbpk.setRiskLevel(pk.riskLevel);
		cmbpk.setNoticeUrl(pk.noticeUrl);
		cmbpk.setNoticePara(pk.noticePara);
		cmbpk.setReturnUrl(pk.returnUrl);
		return cmbpk;
	}
	
	/**
	 * Same null rule, for a single-order query. It carries type, bankSerialNo and operatorNo along
	 * with the order and date fields.
	 */
	QuerySingleOrder4ReqPackage toQuerySingleOrderPK(cmbPk pk){
		if (pk == null) {
			return null;
		}
		QuerySingleOrder4ReqPackage cmbpk = new QuerySingleOrder4ReqPackage();
		cmbpk.setDateTime(pk.dateTime);
		cmbpk.setBranchNo(pk.branchNo);
		cmbpk.setMerchantNo(pk.merchantNo);
		cmbpk.setType(pk.type);
		cmbpk.setBankSerialNo(pk.bankSerialNo);
		cmbpk.setDate(pk.date);
		cmbpk.setOrderNo(pk.orderNo);
		cmbpk.setOperatorNo(pk.operatorNo);
		return cmbpk;
		
	}
	
	/**
	 * Same null rule, for a refund. It adds refundSerialNo, amount, desc, operatorNo, encrypType
	 * and pwd to the order and date fields.
	 */
	CmbDoRefund4ReqPackage toDoRefundPK(cmbPk pk){
		if (pk == null) {
			return null;
		}
		CmbDoRefund4ReqPackage cmbpk = new CmbDoRefund4ReqPackage();
		cmbpk.setDateTime(pk.dateTime);
		cmbpk.setBranchNo(pk.branchNo);
		cmbpk.setMerchantNo(pk.merchantNo);
		cmbpk.setDate(pk.date);
		cmbpk.setOrderNo(pk.orderNo);
		cmbpk.setRefundSerialNo(pk.refundSerialNo);
		cmbpk.setAmount(pk.amount);
		cmbpk.setDesc(pk.desc);
		cmbpk.setOperatorNo(pk.operatorNo);
		cmbpk.setEncrypType(pk.encrypType);
		cmbpk.setPwd(pk.pwd);
		return cmbpk;
	}
	
	/**
	 * Same null rule, for a refund query by date range. It sets beginDate and endDate plus
	 * nextKeyValue, which the caller passes through as it is.
	 */
	QueryRefund4ReqPackage toQueryRefundPK(cmbPk pk){
		if (pk == null) {
			return null;
		}
		QueryRefund4ReqPackage cmbpk = new QueryRefund4ReqPackage();
		cmbpk.setDateTime(pk.dateTime);
		cmbpk.setBranchNo(pk.branchNo);
		cmbpk.setMerchantNo(pk.merchantNo);
		cmbpk.setBeginDate(pk.beginDate);
		cmbpk.setEndDate(pk.endDate);
		cmbpk.setOperatorNo(pk.operatorNo);
		cmbpk.setNextKeyValue(pk.nextKeyValue);
		return cmbpk;
	}

	/**
	 * A null pk reaches the payment service as a null package, since the converter does not throw.
	 * Anything the service then throws is caught below.
	 */
	@Override
	public String paybyH5(cmbPk pk, Current current) {
		try{
			CmbPay4ReqPackage cmpPk = toCmbPk(pk);
			return _cmbPayService.pay("h5", cmpPk);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * No conversion is needed here; the branch and merchant numbers go straight to the service
	 * with the same "h5" channel.
	 */
	@Override
	public String getfbPubKey(String branchNo, String merchantNo, Current current) {
		try{
			return _cmbPayService.getfbPubKey("h5", branchNo, merchantNo);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Follows the same convert, call and catch-to-null pattern as paybyH5, using the bind-card
	 * package.
	 */
	@Override
	public String bindCard(cmbPk pk, Current current) {
		try{
			CmbBindCard4ReqPackage cmpPk = toBindCardPK(pk);
			return _cmbPayService.bindCard("h5", cmpPk);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String querySingleOrder(cmbPk pk, Current current) {
		try{
			QuerySingleOrder4ReqPackage cmpPk = toQuerySingleOrderPK(pk);
			return _cmbPayService.querySingleOrder("h5", cmpPk);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Refund errors are also swallowed into null, so the remote caller has to query the refund to
	 * learn its real state.
	 */
	@Override
	public String doRefund(cmbPk pk, Current current) {
		try{
			CmbDoRefund4ReqPackage cmpPk = toDoRefundPK(pk);
			return _cmbPayService.doRefund("h5", cmpPk);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Uses the date-range package from toQueryRefundPK. Paging depends on the nextKeyValue the
	 * caller supplies.
	 */
	@Override
	public String queryRefundByDate(cmbPk pk, Current current) {
		try{
			QueryRefund4ReqPackage cmpPk = toQueryRefundPK(pk);
			return _cmbPayService.queryRefundByDate("h5", cmpPk);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

}
