/*
 * Ice servant for the general service interface, built by injection. Most operations pass their
 * arguments straight to the global service and return its result. poxy always returns null and
 * delEntity always returns false, without consulting the global service. Unlike the payment
 * servant, it catches nothing, so exceptions from the global service propagate to the Ice runtime.
 */
package com.obbedex.housekeeping.center.service.zeroc.rpc;

import com.google.inject.Inject;
import com.obbedex.data.poxy.zeroc.service.comService.comServicePoxy;
import com.obbedex.data.poxy.zeroc.service.comService.paramObj;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.zeroc.Ice.Current;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicePoxyServiceImpl implements comServicePoxy {
	protected static final Logger logger = LoggerFactory.getLogger(ServicePoxyServiceImpl.class);
	@Inject
	IGlobalService _globalService;

	@Override
	public String poxy(String serviceName, String method, paramObj[] params, Current current) {
		return null;
	}

	/**
	 * The order code comes entirely from the global service; this servant adds no formatting or
	 * checks.
	 */
	@Override
	public String genOrderCode(Current current) {
		return _globalService.genOrderCode();
	}

	/**
	 * Entities travel as a class name plus a JSON string, and both are passed to the global
	 * service unparsed.
	 */
	@Override
	public boolean updateEntity(String className, String entityJson, Current current) {
		return _globalService.updateEntity(className, entityJson);
	}

	@Override
	public boolean delEntity(String className, long id, Current current) {
		return false;
	}

	@Override
	public String addEntity(String className, String entityJson, Current current) {
		return _globalService.addEntity(className, entityJson);
	}

	@Override
	public String getEntity(long id, String className, Current current) {
		return _globalService.getEntity(id, className);
	}

	/**
	 * subkey names the index to look up by, and entityJson carries the values for it. Both go to
	 * the global service as they are.
	 */
	@Override
	public String getEntityByIndex(String subkey, String className, String entityJson, Current current) {
		return _globalService.getEntityByIndex(subkey, className, entityJson);
	}

	/**
	 * Clears the global service's cached copy for the given class and JSON. It returns nothing, so
	 * the caller cannot confirm that anything was removed.
	 */
	@Override
	public void cleanCache(String className, String entityJson, Current current) {
		_globalService.cleanCache(className, entityJson);
	}

	@Override
	public boolean sendWechatTemplateMsg(String weixinid, String userOpenid, String msgJson, Current current) {
		return _globalService.sendWechatTemplateMsg(weixinid, userOpenid, msgJson);
	}

	@Override
	public boolean createWechatMenu(String weixinid, Current current) {
		return _globalService.createWechatMenu(weixinid);
	}

	/**
	 * The points event is forwarded as it is; no range or sign check is applied to points here.
	 */
	@Override
	public void userPointsEvent(long userid, int userType, String eventName, int points, Current current) {
		_globalService.userPointsEvent(userid, userType, eventName, points);
	}

	/**
	 * All nine arguments are forwarded in the same order. money is a double and reaches the global
	 * service unchanged.
	 */
	@Override
	public boolean giveUserWechatRedPk(String wechatAppId, String userOpenId, String tradeNo, String sendName,
			double money, String wishing, String clientIp, String actName, String remark, Current current) {
		return _globalService.giveUserWechatRedPk(wechatAppId, userOpenId, tradeNo, sendName, money, wishing, clientIp,
				actName, remark);
	}

}
