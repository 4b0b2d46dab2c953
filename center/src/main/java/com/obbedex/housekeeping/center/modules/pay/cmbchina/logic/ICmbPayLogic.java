/*
 * Contract for one payment channel. Each implementation is registered under a channel name, and
 * the service calls its init before routing requests to it.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic;

import com.obbedex.data.cmbpay.cmbPackage;

public interface ICmbPayLogic {

	//初始化
	public void init(boolean isdebug);

	//下单
	public String pay(cmbPackage payPackage) throws Exception;

	//获取银行公钥
	public String getfbPubKey(String branchNo, String merchantNo);

	//绑定银行卡
	public String bindCard(cmbPackage payPackage);

	 //查询单笔订单的状态
	public String querySingleOrder(cmbPackage payPackage);
	 
	// 申请退款
	public String doRefund(cmbPackage payPackage);
	 
	// 按时间查询退款单
	public String queryRefundByDate(cmbPackage payPackage);

}
