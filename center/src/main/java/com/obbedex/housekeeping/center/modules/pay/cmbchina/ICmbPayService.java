/*
 * Declares the channel-routed payment operations. Each call after init takes a type string naming
 * a registered channel, such as "h5" or "wechat", and returns that channel's response as a String.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina;

import com.obbedex.data.cmbpay.cmbPackage;
import com.obbedex.data.cmbpay.req.CmbBindCard4ReqPackage;
import com.obbedex.data.cmbpay.req.CmbDoRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.QueryRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.QuerySingleOrder4ReqPackage;

public interface ICmbPayService {

	//初始化
	public void init(boolean isdebug);

	//下单
	public String pay(String type, cmbPackage payPackage) throws Exception;

	//获取银行公钥
	public String getfbPubKey(String type, String branchNo, String merchantNo);

	//绑定银行卡
	public String bindCard(String type, CmbBindCard4ReqPackage payPackage);

	 //查询单笔订单的状态
	public String querySingleOrder(String type, QuerySingleOrder4ReqPackage payPackage);
	 
	// 申请退款
	public String doRefund(String type, CmbDoRefund4ReqPackage payPackage);
	 
	// 按时间查询退款单
	public String queryRefundByDate(String type, QueryRefund4ReqPackage payPackage);

}
