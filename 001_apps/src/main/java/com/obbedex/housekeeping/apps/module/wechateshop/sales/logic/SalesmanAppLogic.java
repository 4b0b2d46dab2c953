/*
 * Pays out a salesman's cash withdrawal as a WeChat red packet and records the result.
 * onSalesmanFetchCash receives a Param holding a SalesEventBean, loads the withdrawal log by its
 * id, and passes it with the requester's IP to sendredPk4Salesman. That method requires the log's
 * user to be a salesman and a WeChat org user. Then, holding a per-salesman lock, it asks the
 * global service to send the packet. Success marks the log paid and approved; failure deletes the
 * log and its order links.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchLogService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SalesmanAppLogic {

	protected final static Logger logger = LoggerFactory.getLogger(SalesmanAppLogic.class);
	
	@Inject
	WechatPayService _wechatPayServie;
	
	@Inject
	ISalesmanFetchLogService _salesmanFetchlogService;
	
	@Inject
	ISalesUserInfoService _salesUserService;
	@Inject
	IOrgUser4WeixinService _orgUser4WechatService;
	
	@Inject
	ISalesmanFetchOrderLinkService _salesFetchOrderService;
	
	@Inject
	IUserService _userService;
	
	@Inject
	IGlobalService _globalService;
	
	/**
	 * Registered for the SalesEventConst.onFetchCash code. Any exception thrown while handling,
	 * including one from a null bean or a missing log, is caught and logged, so the caller never
	 * sees it.
	 */
	@MyListener(value=SalesEventConst.onFetchCash,subStr="")
	public void onSalesmanFetchCash(Param param){
		if(param == null)
			return ;
		try{
			SalesEventBean bean = (SalesEventBean) param.get();
			SalesmanFetchLogEntity fetchLogEntity = getFetchLog(param);
			logger.info("onSalesmanFetchCash 提现事件");
			sendredPk4Salesman(fetchLogEntity, bean.getUserIp());	
		}catch(Exception e)
		{
			logger.error(e.getMessage(),e);
		}				
	}
	
	/**
	 * Reads the bean from the param and looks up the log by its fetchLogId; returns null when the
	 * param carries no bean.
	 */
	private SalesmanFetchLogEntity getFetchLog(Param param)
	{
		SalesEventBean bean = (SalesEventBean) param.get();
		if(bean == null)
			return null;
		SalesmanFetchLogEntity fetchLogEntity =(SalesmanFetchLogEntity)_salesmanFetchlogService.get(bean.getFetchLogId());
		return fetchLogEntity;
	}
	
	/**
	 * 给销售员发送提现红包
	 */
	public boolean sendredPk4Salesman(SalesmanFetchLogEntity fetchLogEntity,String userIp)
	{		
		// The salesman is looked up by the log's user id and type; if none is found the method
		// returns false and the log is left unchanged.
		SalesUserInfoEntity salesman = 
				_salesUserService.getSalesMan(fetchLogEntity.getUserId(), fetchLogEntity.getUserType());
		if(salesman == null)
		{
			logger.warn("用户:{}  不是销售员",fetchLogEntity.getUserId());
			return false;
		}
		
		// Only a WeChat-linked org user carries the weixinId and openId needed for the send, so
		// any other user type returns false here.
		OrgUserEntity salesuser = _userService.getOrgUser(salesman.getUserId(), salesman.getUserType());
		if((salesuser instanceof OrgUser4WechatEntity) == false)
		{
			logger.warn("销售员:{} {} 不是微信用户",salesuser.getId() ,salesuser.getUserName());
			return false;
		}
		// 按销售员加锁，需用 intern 取得同一个锁对象
		synchronized (("sendsalesRedPK-"+salesman.getId()).intern()) {
			OrgUser4WechatEntity wechatSales = (OrgUser4WechatEntity)salesuser;
			String sendName = "示例商城";
			String wishing = "恭喜发财，大吉大利";
			String actName = "提现活动";
			String remark = "提现发送红包";
			// The stored amount is divided by 100 into a decimal, so 1250 becomes 12.5, and the
			// log id is passed as a string.
			boolean isok = _globalService.giveUserWechatRedPk(wechatSales.getWeixinId(),
					wechatSales.getOpenId(),
					fetchLogEntity.getId()+"",
					sendName,
					fetchLogEntity.getFetchMoney()*1.0/100,
					wishing,
					userIp, 
					actName, 
					remark);
			if(isok)
			{	
				 // The update starts from a copy holding only the id, then sets the success flag
				 // to 1, the Pass audit index and the current time.
				 SalesmanFetchLogEntity updateObj =(SalesmanFetchLogEntity)
						 HomeKeepingUtils.cloneEntityOnlyId(fetchLogEntity);
				 updateObj.setIsSuccess(1);
				 updateObj.setAuditState(AuditStateEnum.Pass.getIndex());
				 updateObj.setAuditTime(System.currentTimeMillis());
				_salesmanFetchlogService.update(updateObj);
				logger.warn("销售员ID:{} 提现记录:{} 提现金额:{}员 发送红包成功",salesman.getId()
						,fetchLogEntity.getId(),fetchLogEntity.getFetchMoney()*1.0/100);
				return true;	
			}else
			{
				// On failure the log and its order links are deleted rather than marked failed, so
				// no record of the attempt remains.
				_salesmanFetchlogService.delete(fetchLogEntity.getId());
				_salesFetchOrderService.deleOrderLink(fetchLogEntity.getId());
				logger.warn("销售员ID:{} 提现记录:{} 提现金额:{}员 发送红包失败",salesman.getId()
						,fetchLogEntity.getId(),fetchLogEntity.getFetchMoney()*1.0/100);
				return false;
			}	
		}
	}
}
