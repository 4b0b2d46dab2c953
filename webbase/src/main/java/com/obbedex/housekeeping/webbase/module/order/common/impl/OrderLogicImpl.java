/*
 * Provides order operations shared across order kinds: it fetches and updates orders by type,
 * computes how far a house worker travelled to a finished service order, sends a
 * comment-invitation WeChat message, issues a one-time WeChat red packet for finished orders
 * booked from WeChat, and triggers allowance computation on worker order links. Worker order links
 * tie a house worker to a service order through the link's orderId. Distance work first loads the
 * worker's finished links for the order's day, then loads service orders and addresses to obtain
 * coordinates. The red-packet flow serializes on a per-order lock and writes a value-added log
 * before and after the payment call.
 */
package com.obbedex.housekeeping.webbase.module.order.common.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderValueAddedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderValueAddedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.ICorpConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.msg.ServiceOrderComment4WebMsg;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.utils.TimeUtils;

import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderLogicImpl implements  IOrderLogic{

	protected  final static Logger logger = LoggerFactory.getLogger(OrderLogicImpl.class);
	
	@Inject
	IHouseWorkerOrderLinkLogic _workerOrderLinkLogic;
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
		
	@Inject
	IUserLogic _userLogic;
	
	@Inject
	IGlobalService _globalService;
	
	@Inject
	ICorpConfigLogic _corpConfigLogic;
	
	@Inject
	IOrgUser4WechatLogic _orgWechatUserLogic;
	
	@Inject
	IOrgUser4TelLogic _orgUser4TelLogic;
	
	@Inject
	IUserAddressLogic _userAddressLogic;
	
	@Inject
	IUserAttendanceInfoDBLogic _userAttendanceInfoLogic;
	
	@Inject IOrgElectricalOrderDBLogic _eshopOrderLogic;
	
	@Inject
	IOrderValueAddedLogDBLogic _orderValueAddedLogLogic;
	
	@Inject
	IOrgLogic _orgLogic;
	
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	/**
	 * 根据服务订单的客户信息，返回服务订单的经纬度
	 * @param serviceOrder
	 * @return
	 */
	private Point2D.Double getCustomerLatLngByServiceOrder(HouseServiceOrderEntity serviceOrder)
	{
		if (serviceOrder == null)
		{
			return null;
		}
		try {
			Long customerLat = serviceOrder.getCustomerLat();
			Long customerLng = serviceOrder.getCustomerLng();
			//如果订单没有经纬度，就使用订单关联的客户地址
			if (customerLat == null || customerLng == null) {
				logger.info("订单没有地址，就找 用户地址");
				// 根据地址ID找到客户地址
				if (serviceOrder.getCustomerAddressid() != null && serviceOrder.getCustomerAddressid() > 0) {
					UserAddressEntity userAddressEntity = _userAddressLogic
							.get(serviceOrder.getCustomerAddressid());
					if (userAddressEntity != null) {
						customerLat = userAddressEntity.getLat();
						customerLng = userAddressEntity.getLng();
					}
				}
			}
			// Still null here means neither the order nor its address had both coordinates.
			if (customerLat == null || customerLng == null) {
				logger.error("订单{} 找不到地址", serviceOrder.getCode());
				return null;
			}
			// Multiplying by 1.0 forces floating-point division, so the fractional degrees survive
			// the division by GeoUtils.SCALE.
			Point2D.Double point = new Point2D.Double(customerLng*1.0/GeoUtils.SCALE,customerLat*1.0/GeoUtils.SCALE );

			return point;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
		}
		return null;
		
	}
	
	@Override
	public Long computeServiceDistance(HouseServiceOrderEntity serviceOrder,HouseWorkerOrderLinkEntity orderLink) {
		if (serviceOrder == null || orderLink == null)
			return 0L;

		try {

			// 返回每个家政人员完成订单的距离数据

			if (serviceOrder.getId().longValue() != orderLink.getOrderId()) {
				logger.error("家政工订单{}不属于服务订单{}", orderLink.getOrderId(), serviceOrder.getId());
				return 0L;
			}

			double distance = 0.0;

			if (orderLink.getHouseWorkerId() == null || orderLink.getHouseWorkerId() < 1L) {
				logger.error("家政工订单{}的家政工ID 错误 {} {}", orderLink.getOrderId(), orderLink.getHouseWorkerMobile(),
						orderLink.getHouseWorkerName());
				return 0L;
			}

			if (serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
				return 0L;
			}

			// 当前订单经纬度
			Point2D.Double customerLngLat = getCustomerLatLngByServiceOrder(serviceOrder);

			if (customerLngLat == null) {
				logger.error("服务订单{} 客户的地址 {} 没有经纬度", serviceOrder.getId(),serviceOrder.getCustomerCommunity() + serviceOrder.getCustomerAddress());
				return 0L;
			}

			// 计算当前订单的距离

			Point2D.Double preCustomerLngLat = null;

			
			// A book time under one second is treated as unset, because the day bounds below are
			// derived from it.
			if (serviceOrder.getBookTime() == null || serviceOrder.getBookTime() < 1 * 1000L) {
				return 0L;
			}
			
			if (serviceOrder.getOrderProgress() != null
					&& serviceOrder.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
			} else {
				return 0L;
			}

			// 查询该家政工当天已完成的订单，找出当前订单的上一单
			long serviceDay = TimeUtils.getBeginOfDay(serviceOrder.getBookTime());
			long serviceEndDay = TimeUtils.getTodayEnd(serviceOrder.getBookTime());

			// Ascending bookTime order makes the list position define "previous": the link at
			// index i-1 is the worker's order just before this one.
			Wheres wheres = Wheres.where().equal("houseWorkerId", orderLink.getHouseWorkerId())
					.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).gt("bookTime", serviceDay)
					.lt("bookTime", serviceEndDay).orderAsc("bookTime");

			List<HouseWorkerOrderLinkEntity> orderLinkList = _workerOrderLinkLogic
					.findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
			if (orderLinkList == null || orderLinkList.size() < 1) {

				logger.info("家政工{} - {} 当天没有订单！！！", orderLink.getHouseWorkerId(),
						orderLink.getHouseWorkerMobile());
				return 0L;
			}

			// 前一个工单订单
			
			HouseWorkerOrderLinkEntity preWorkerOrder = null;

			for (int i = 0; i < orderLinkList.size(); i++) {

				HouseWorkerOrderLinkEntity workerOrder = orderLinkList.get(i);

				// If this link is first in the day's list (i == 0) or absent from it,
				// preWorkerOrder stays null and the home address is used instead.
				if (workerOrder.getId().longValue() == orderLink.getId().longValue()) {
					if (i >= 1) {
						// 前一个工单
						preWorkerOrder = orderLinkList.get(i-1);
						break;
					}
				}
			}

			// 当天还有比我早的工单
			if (preWorkerOrder != null)
			{
				HouseServiceOrderEntity preServiceOrder = _houseServiceOrderLogic
						.get(preWorkerOrder.getOrderId());
				logger.info("前一个订单{}找到, lng:{} lat:{}",preServiceOrder.getCode(),preServiceOrder.getCustomerLng(),preServiceOrder.getCustomerLat());
				preCustomerLngLat = getCustomerLatLngByServiceOrder(preServiceOrder);
			}
			else
			{
				logger.info("第一个订单，家政工家庭地址");
				// 如果没有上一个订单, 就拿家政工的家庭地址
				HouseWorkerUserEntity houswWorker = (HouseWorkerUserEntity) _userLogic
						.getOrgUser(orderLink.getHouseWorkerId(), UserTypeEnum.houseworker.getIndex(), true);
				
				// The worker's home coordinates serve as the starting point for the day's first
				// order; a null result stops the computation below.
				preCustomerLngLat = HomeKeepingUtils.isValideWorkerLatLng(houswWorker);
			}
			 
			if(preCustomerLngLat ==null)
			{
				logger.error("服务订单{} 前一个客户的地址 {} 没有经纬度", serviceOrder.getId(),serviceOrder.getCustomerCommunity() + serviceOrder.getCustomerAddress());
				return 0L;
			}		
			// GetDistance takes latitude then longitude for each point, hence y before x.
			distance = GeoUtils.GetDistance(customerLngLat.y, customerLngLat.x, preCustomerLngLat.y, preCustomerLngLat.x);			
			logger.info("服务订单为:{} 服务距离：{}, 当前地址:{}-{} 上一个地址:{}-{}", serviceOrder.getCode(),distance,customerLngLat.y, customerLngLat.x, preCustomerLngLat.y, preCustomerLngLat.x);

				// Math.round turns the double into a long, so 1234.6 becomes 1235.
				return Math.round(distance);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return 0L;
		
	}

	@Override
	public void sendCommentWechatMsg(HouseServiceOrderEntity orderEntity) {
		
		
		if (orderEntity == null ||  orderEntity.getOrderProgress()==null)
		{
			return;
		}
		
		if (orderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex())
		{
			logger.error("公司id:{} 订单号:{}没有完成",orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		logger.info("sendCommentWechatMsg {}",orderEntity.getId());
		
		OrgUserEntity customerUser = _userLogic.getOrgUser(orderEntity.getCustomerUserId(), orderEntity.getCustomerUserType(), false);
		if (customerUser == null)
		{
			logger.error("公司{} 订单号:{} 客服不存在",orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		// The config is looked up by the customer's company, not by the order's corpId.
		CorpConfigEntity corpConfig = _corpConfigLogic.getCorpConfig(customerUser.getCorpId());
		
		if (corpConfig == null)
		{
			logger.error("公司{} 没有配置",orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		if (StringUtils.isEmpty(corpConfig.getServiceOrderCommentUrl()))
		{
			logger.error("公司{} 订单号:{} 客服不存在",orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		// The id is passed as a string so MessageFormat inserts it without number grouping; a
		// numeric 12345 would otherwise be formatted as "12,345".
		String commentUrl =  MessageFormat.format(corpConfig.getServiceOrderCommentUrl(), orderEntity.getId()+"");
		
		//获取客户的微信Id
		String customerWeixinId="";
		String customerOpenId = "";
		if (customerUser instanceof OrgUser4WechatEntity )
		{
			OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity)customerUser;
			
			customerWeixinId = wechatUser.getWeixinId();
			customerOpenId = wechatUser.getOpenId();
			
			if (StringUtils.isEmpty(customerOpenId) || StringUtils.isEmpty(customerWeixinId))
			{
				logger.error("客户没有微信关联信息:{} {} {} {}",orderEntity.getCorpId(),orderEntity.getCode(),customerUser.getUserName(),customerUser.getId());
				return ;
			}
			else
			{

				// 发送消息
				ServiceOrderComment4WebMsg msg = new ServiceOrderComment4WebMsg(_globalService,
						customerWeixinId, customerOpenId, commentUrl, orderEntity);

				// Messages go onto the global dispatcher queue instead of being sent inline, so
				// this method returns without waiting for delivery.
				GlobalServiceImpl.getMsgDispatcher().put(msg);
			}
		}
		else if (customerUser instanceof OrgUser4TelEntity)
		{
			OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity)customerUser;
			List<OrgUser4WechatEntity> wechatUserList = _orgWechatUserLogic
					.getUserByBindTel(orgTelUser.getCorpId(), orgTelUser.getTel());
			
			if (wechatUserList == null || wechatUserList.isEmpty())
			{
				logger.info("corp:{}, tel:{} 没有绑定微信用户",orgTelUser.getCorpId(),orgTelUser.getTel());
				return ;
			}
			else
			{
				for (OrgUser4WechatEntity wechatUser : wechatUserList)
				{
					// 发送消息
					ServiceOrderComment4WebMsg msg = new ServiceOrderComment4WebMsg(_globalService,
							wechatUser.getWeixinId(), wechatUser.getOpenId(), commentUrl, orderEntity);

					GlobalServiceImpl.getMsgDispatcher().put(msg);
				}
				
			}
		}
		else
		{
			logger.error("公司{} 订单号:{} 不支持的客户类型:{}",orderEntity.getCorpId(),orderEntity.getCode(),customerUser.getClass().getName());
			return ;
		}
	}

	@Override
	public OrderInfoEntity getOrder(Long orderId, Integer orderType) {
		if (orderId == null || orderType == null)
		{
			return null;
		}
		if (orderType == OrderTypeEnum.service.getIndex())
		{
			return _houseServiceOrderLogic.get(orderId);
		}
		else if (orderType == OrderTypeEnum.houseworker.getIndex())
		{
			return _workerOrderLinkLogic.get(orderId);
		}
		else if (orderType == OrderTypeEnum.eshop.getIndex()) {
			return (OrderInfoEntity) _eshopOrderLogic.get(orderId);
		}
		return null;
	}

	@Override
	public void update(OrderInfoEntity order) {
		
		if (order == null) return;
		
		if (order instanceof OrgElectricalOrderEntity)
		{
			_eshopOrderLogic.update((OrgElectricalOrderEntity)order);
		}
		else if (order instanceof HouseServiceOrderEntity)
		{
			_houseServiceOrderLogic.update((HouseServiceOrderEntity)order);
		}
		else if (order instanceof HouseWorkerOrderLinkEntity)
		{
			_workerOrderLinkLogic.update((HouseWorkerOrderLinkEntity)order);
		}
	}

	@Override
	public void bookServiceOrderRewardFromWechat(HouseServiceOrderEntity order) {
		
		if (order == null) return;
		
		try {
			
			//微信公司预约赠送现金红包活动，1月14日到4月30日
			long timeNow = System.currentTimeMillis();
			
			long beginTime = TimeUtils.getYMDHMTime("2019-01-14 00:00:01");
			long endTime = TimeUtils.getYMDHMTime("2019-04-30 23:59:59");
			
			if (timeNow < beginTime) return ;
			if (timeNow > endTime) return;
			
			// Reloads the order by id, so progress and booking source come from the stored record
			// rather than the caller's copy.
			HouseServiceOrderEntity orderEntity = _houseServiceOrderLogic.get(order.getId());
			
			CorpInfoEntity corpInfo = _orgLogic.getCorpInfo(orderEntity.getCorpId());

			if (StringUtils.isEmpty(corpInfo.getWechatAppId()))
			{
				logger.info("corp {} wechatApp is null",corpInfo.getName());
				return ;
			}
			
			
			if (orderEntity.getOrderProgress() == null) return;
			if (orderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) return;
			
			if (orderEntity.getBookFrom() == null) return;
			if (orderEntity.getBookFrom() != PlatformTypeEnum.wechat.getIndex()) return;
			
			
			// A lock object keyed by the order code serializes concurrent calls for the same
			// order, so the "already sent" check and the log save below cannot interleave and pay
			// twice.
			Object lock = _globalService.getLockObj("bookServiceOrderReward" + orderEntity.getCode());
			
			
			synchronized (lock) {
				String wechatAppId = "";
				String userOpenId = "";
				String userIp = "";
				// A phone customer is resolved to the first WeChat account bound to that phone
				// under the company's app. A WeChat customer uses its own account. Any other user
				// type leaves the ids empty, so the check below returns.
				if (orderEntity.getCustomerUserType() == UserTypeEnum.telUser4Org.getIndex())
				{
					OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(orderEntity.getCustomerUserId());
					List<OrgUser4WechatEntity> wechatUserList = _orgWechatUserLogic.getUserByBindTel(orderEntity.getCorpId(), corpInfo.getWechatAppId(), orgUser.getTel());
					
					if (wechatUserList == null || wechatUserList.isEmpty())
					{
						logger.warn("用户 {} {} 没有绑定微信，无法发送红包",orgUser.getTel(),orgUser.getUserName());
						return;
					}
					
					userOpenId = wechatUserList.get(0).getOpenId();
					wechatAppId = wechatUserList.get(0).getWeixinId();
					userIp =   wechatUserList.get(0).getLastIp();
				}
				else if (orderEntity.getCustomerUserType() == UserTypeEnum.wechatUser4Org.getIndex())
				{
					OrgUser4WechatEntity wechatUser = _orgWechatUserLogic.get(orderEntity.getCustomerUserId());
					
					userOpenId = wechatUser.getOpenId();
					wechatAppId = wechatUser.getWeixinId();
					userIp = wechatUser.getLastIp();
				}
				
				if (StringUtils.isEmpty(userOpenId) || StringUtils.isEmpty(wechatAppId))
				{
					logger.warn("订单{}用户没有绑定微信，无法发送红包",orderEntity.getCode());
					return;
				}
				// The red-packet call needs a client IP, so a fixed fallback IP is used when none
				// was recorded.
				if (StringUtils.isEmpty(userIp)) userIp = "127.0.0.1";
				
				
				
				//检查是否已经发过红包了 ,已经发送过后， 直接退出
				List<OrderValueAddedLogEntity> logList = _orderValueAddedLogLogic.getLogList(orderEntity.getId(), OrderTypeEnum.service.getIndex(),OrderValueAddedTypeEnum.redPackets4bookFromWechat.getIndex() );
				if (logList != null && logList.size()>0)
				{
					logger.info("订单:{}已经发送过红包", orderEntity.getCode());
					return ;
				}
				
				
				OrderValueAddedLogEntity orderValueAddedLog = new OrderValueAddedLogEntity();
				orderValueAddedLog.setCorpId(orderEntity.getCorpId());
				orderValueAddedLog.setOrderId(orderEntity.getId());
				orderValueAddedLog.setOrderType(OrderTypeEnum.getType(orderEntity));
				orderValueAddedLog.setCreateTime(System.currentTimeMillis());
				orderValueAddedLog.setCustomerUserId(orderEntity.getCustomerUserId());
				orderValueAddedLog.setCustomerUserType(orderEntity.getCustomerUserType());

				orderValueAddedLog.setCustomerUserIp(userIp);

				orderValueAddedLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());

				orderValueAddedLog.setActualPayMoney(0L);
				orderValueAddedLog.setPayMoney(100L);

				orderValueAddedLog.setValueAddedType(OrderValueAddedTypeEnum.redPackets4bookFromWechat.getIndex());

				// 生成交易号
				String outTrade = IdGen.uuid19() + HomeKeepingUtils.formatYMDTime(System.currentTimeMillis());
				orderValueAddedLog.setPayTradeNo(outTrade);
				orderValueAddedLog.setPayOrderType(OrderTypeEnum.wechatRedPackets.getIndex());

				// The log is saved before the payment call, so a later call for this order finds
				// it and stops even if this call fails midway.
				orderValueAddedLog = _orderValueAddedLogLogic.save(orderValueAddedLog);
				String sendName = "示例商家";
				String wishing = "恭喜发财，大吉大利";
				String actName = "微信预约送红包活动";
				String remark = "微信预约服务,完成订单后送红包";
				double money = 1.0d;
				
				//发送红包
				boolean isok = _globalService.giveUserWechatRedPk(wechatAppId, userOpenId, orderValueAddedLog.getPayTradeNo(), sendName, money, wishing, userIp, actName, remark);
				if (isok) {

					orderValueAddedLog.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());

				} else {
					orderValueAddedLog.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
					logger.error("红包发送失败.wechatAppId:{}, userOpenId:{} ", wechatAppId,userOpenId );
				}

				// The second write records the payment outcome on the already-saved log.
				_orderValueAddedLogLogic.update(orderValueAddedLog);
			}	
			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}

	}

	@Override
	public void computeOrderAdditionalMoney(HouseServiceOrderEntity order) {
		
		if (order == null)
		{
			return ;
		}
		try{
			// 订单没有完成的，暂时不给补助						
			if (order.getOrderProgress() != Order4ProgressEnum.finished.getIndex())
			{
				return ;
			}
			
			List<HouseWorkerOrderLinkEntity> orderLinkList = _workerOrderLinkLogic.getLinksByOrder(order.getId());
			
			if (orderLinkList == null || orderLinkList.size() <1 )
			{
				return ;
			}
			
			for(HouseWorkerOrderLinkEntity link: orderLinkList)
			{
				_workerOrderLinkLogic.computeOrderAdditionalMoney(link, null);
			}
			
			
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
	}

	@Override
	public void computeOrderAdditionalMoney(HouseWorkerOrderLinkEntity order) {
		if (order == null)
		{
			return ;
		}
		
		try{
			_workerOrderLinkLogic.computeOrderAdditionalMoney(order, null);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
	}

	
}
