/*
 * Implements the app-level order logic: querying orders, turning a paid e-shop order into house
 * service orders, recording customer comments, and queueing a WeChat comment invitation when a
 * service order is finished. Collaborating services are injected into fields, so the no-argument
 * constructor does no work and every method relies on that injection. buyCallBack4Ok drives
 * createServiceOrder once per product line. comment writes the comment logs and then updates the
 * commented orders. sendCommentWechatMsg is a chain of guard checks that ends in messages put on
 * the global message dispatcher.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.msg.ServiceOrderCommentMsg;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpConfigService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderAppLogicImpl implements IOrderAppLogic {
	protected static final Logger logger = LoggerFactory.getLogger(OrderAppLogicImpl.class);

      
      
	/**
	 * Stores and looks up HouseServiceOrderEntity records: createServiceOrder adds through it and
	 * getHouseWorkerOrderByCode reads through it.
	 */
	@Inject
	IHouseServiceOrderService _houseWorkerOrderService;
	@Inject
	IHouseWorkerOrderLinkService _orderHouseWorkerLinkService;
	@Inject
	IOrderProductLinkService _orderProductLinkService;
	@Inject
	IGlobalService _globalService;
	@Inject
	IProductService _productService;
	@Inject
	IOrderService _orderSerivce;
	
	@Inject
	IOrderCommentLogService _commentLogService;
	
	@Inject
	ICorpConfigService _corpConfigLogic;
	
	@Inject
	IUserService _userService;
	
	@Inject
	IOrgUser4WeixinService _wechatUserService;
	

	@Inject
	public OrderAppLogicImpl() {
	}

	@Override
	public IOrderService getOrderService() {
		return this._orderSerivce;
	}

	/** 查询某个服务工处于等待确认状态的订单 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(
			String houseWorkerMobile) {

		// A null or empty mobile returns a new empty list without querying, so this guard never
		// hands back null.
		if (StringUtils.isEmpty(houseWorkerMobile)) {
			return Lists.newArrayList();
		}

		HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
		param.setHouseWorkerMobile(houseWorkerMobile);

		// The entity is passed to find as the filter, carrying the worker mobile and the wait_sure
		// progress.
		param.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
		return _orderHouseWorkerLinkService.find(param, 0, 10);
	}

	@Override
	public HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId,String code) {
		// Returns null when code is null or empty or corpId is null; otherwise it returns whatever
		// the service finds for that corp and code.
		if (!StringUtils.isEmpty(code)  &&  corpId != null) { return   this._houseWorkerOrderService.getOrderByCode(corpId,code);}
         return null;
	}

	/**
	 * Creates and persists one HouseServiceOrderEntity per unit of a service product line and
	 * returns them in creation order. It returns an empty list and writes nothing for a null
	 * e-shop order or line, a non-service goods type, or a count that is null or below 1. Orders
	 * are added one at a time, so a failure partway leaves the earlier ones stored.
	 */
	private List<HouseServiceOrderEntity> createServiceOrder(
			OrgElectricalOrderEntity orgEshopOrder,OrgUser4WechatEntity orgUser,
			OrderProductLinkEntity op) {
		if (orgEshopOrder == null  ||   op == null) {
			return Lists.newArrayList();
		}

		// getGoodsType is unboxed here, so a line with a null goods type throws
		// NullPointerException rather than being skipped.
		if (op.getGoodsType().intValue() != GoodsTypeEnum.service.getIndex()) {
			return Lists.newArrayList();
		}

		if (op.getCount() == null  ||  op.getCount() < 1) {
			return Lists.newArrayList();
		}

		GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(
				op.getGoodsId(), op.getGoodsType());

		// Missing goods info throws IllegalArgumentException, and the cast below throws
		// ClassCastException if the goods is not an OrgPdServiceEntity; buyCallBack4Ok catches
		// either.
		Preconditions.checkArgument(goodsInfoEntity != null);
		OrgPdServiceEntity orgPd = (OrgPdServiceEntity) goodsInfoEntity;
		
		List<HouseServiceOrderEntity>   serviceOrderEntityList = Lists.newArrayList();

		// 每份有效期30天,单位毫秒
		long expireTime = TimeUnit.DAYS.toMillis(1) * 30 * op.getCount();
		// expireTime is computed once for the whole line, so every order gets count times 30 days:
		// with count 3, each of the three orders expires 90 days after the moment it is built.
		for (int i = 0; i < op.getCount(); i++) {

			HouseServiceOrderEntity serviceOrderEntity = new HouseServiceOrderEntity();

			// Booking and intention times start at 0, and sendCommentWechatMsg refuses orders
			// whose book time is below 100, so these orders get no comment invitation until a real
			// booking time is set.
			serviceOrderEntity.setBookTime(0l);
			serviceOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());
			serviceOrderEntity.setIntentionTime(0l);

			serviceOrderEntity.setEorderCode(orgEshopOrder.getCode());
			serviceOrderEntity.setOrgId(orgEshopOrder.getOrgId());
			serviceOrderEntity.setOrgType(orgEshopOrder.getOrgType());
			serviceOrderEntity.setCorpId(orgEshopOrder.getCorpId());

			// The comment score starts at -1; comment() later overwrites it with the submitted
			// score.
			serviceOrderEntity.setCommentScore(-1);

			// goodsExpirationTime
			serviceOrderEntity.setGoodsExpirationTime(System
					.currentTimeMillis() + expireTime);

			// Each unit gets its own code from genOrderCode, so a line of count n yields n
			// separately coded orders that all share the e-shop code set above.
			serviceOrderEntity.setCode(_globalService.genOrderCode());

			// orgUser is dereferenced here, so a null customer throws on the first unit, before
			// any order of this line is added.
			serviceOrderEntity.setCustomerUserId(orgUser.getId());
			serviceOrderEntity
					.setCustomerUserType(UserTypeEnum.wechatUser4Org.getIndex());

			serviceOrderEntity.setCustomerName(orgUser.getUserName());

			serviceOrderEntity.setCustomerCode("");
			serviceOrderEntity.setCustomerSurame("");

			serviceOrderEntity.setCustomerProvince(orgEshopOrder
					.getCustomerProvince());
			serviceOrderEntity.setCustomerCity(orgEshopOrder.getCustomerCity());
			serviceOrderEntity.setCustomerDistrict(orgEshopOrder
					.getCustomerDistrict());
			serviceOrderEntity.setCustomerAddress(orgEshopOrder
					.getCustomerAddress());

			// A null latitude or longitude is stored as 0; otherwise its longValue is stored.
			serviceOrderEntity.setCustomerLat(orgEshopOrder.getCustomerLat() == null ? 0l
					: orgEshopOrder.getCustomerLat().longValue());
			serviceOrderEntity.setCustomerLng(orgEshopOrder.getCustomerLng() == null ? 0l
					: orgEshopOrder.getCustomerLng().longValue());

			serviceOrderEntity.setCustomerCommunity(orgEshopOrder
					.getCustomerCommunity());
			serviceOrderEntity.setCustomerAddressid(orgEshopOrder
					.getCustomerAddressid());

			serviceOrderEntity.setCustomerTelephone(orgEshopOrder
					.getCustomerTelephone());

			serviceOrderEntity.setOrderProgress(Order4ProgressEnum.none
					.getIndex());

			serviceOrderEntity.setCustomerFormatAddress("");

			serviceOrderEntity.setCanModifyGoodsValue(1);

			serviceOrderEntity.setGoodsId(op.getGoodsId());
			serviceOrderEntity.setGoodsName(op.getGoodsName());
			serviceOrderEntity.setGoodsType(op.getGoodsType());
			serviceOrderEntity.setCommissionRatio(orgPd.getCommissionRatio());

			serviceOrderEntity.setGoodsValue(op.getGoodsValue());

			serviceOrderEntity.setActualPrice(op.getPrice().intValue());
			serviceOrderEntity.setPerunit(op.getPerunit());

			// Payment is goods value times price divided by 100 with integer truncation: goods
			// value 3 and price 1999 give 5997 / 100 = 59. The same figure is stored as both
			// payment and actual payment.
			long goodsPayment = op.getGoodsValue() * op.getPrice() / 100l;
			serviceOrderEntity.setPayment(goodsPayment);
			serviceOrderEntity.setPayType(orgEshopOrder.getPayType());

			serviceOrderEntity.setPricePolicy(op.getPricePolicy());

			serviceOrderEntity.setActualPayment(goodsPayment);

			// desc1
			serviceOrderEntity.setDesc1(null);

			// The creator is recorded as the system user 0 with the sys type, because these orders
			// are created by the purchase callback rather than by a logged-in user.
			serviceOrderEntity.setCreateUserid(0l);
			serviceOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
			serviceOrderEntity.setCreateTime(System.currentTimeMillis());

			serviceOrderEntity
					.setOrderProgress(Order4ProgressEnum.none.getIndex());

			serviceOrderEntity
					.setDataFromType(DataFromTypeEnum.localSys.getIndex());

			serviceOrderEntity.setAuditState(AuditStateEnum.None.getIndex());

			serviceOrderEntity
					.setFinancialAuditState(AuditStateEnum.None.getIndex());
			serviceOrderEntity.setCreateTime(System.currentTimeMillis());

			// The returned list holds the objects that add returns, not the ones built here.
			serviceOrderEntity = (HouseServiceOrderEntity) _houseWorkerOrderService
					.add(serviceOrderEntity);
			
			serviceOrderEntityList.add(serviceOrderEntity);

		}
		
		return serviceOrderEntityList;
	}

	@Override
	public void buyCallBack4Ok(OrgElectricalOrderEntity orgEshopOrder,OrgUser4WechatEntity orgUser) {
		// The single try around the loop means an exception on one product line stops the lines
		// after it; the error goes to GlobalServiceImpl.ErrorLogger instead of reaching the
		// caller. Non-service lines yield nothing inside createServiceOrder.
		try {

			List<OrderProductLinkEntity> orderProductList = _orderProductLinkService
					.getOrderProducts(orgEshopOrder.getId(),
							OrderTypeEnum.eshop.getIndex());

			for (OrderProductLinkEntity op : orderProductList) {
				createServiceOrder(orgEshopOrder, orgUser, op);
			}

		} catch (Exception e) {
			GlobalServiceImpl.ErrorLogger.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean comment(UserOrderCommentLogVO vo, OrgUserEntity orgUser, MsgResponse msg) {

		// A null vo returns true without reading or writing anything.
		if (vo == null) {  return true;}

		// A missing order fills msg with code -1 and returns false, so msg must be non-null on
		// this path.
		OrderInfoEntity orderInfo = this._orderSerivce.getOrder(
				vo.getOrderId(), vo.getOrderType());

		if (orderInfo == null) {

			msg.setCode(-1l);
			msg.setMsg("订单不存在");

			return false;
		}

		long userId = orgUser.getId();

		// The user type defaults to the WeChat org user type and switches to the telephone type
		// only for OrgUser4TelEntity; any other OrgUserEntity subtype is recorded as WeChat.
		int userType = UserTypeEnum.wechatUser4Org.getIndex();

		if (orgUser instanceof OrgUser4TelEntity) {
			userType = UserTypeEnum.telUser4Org.getIndex();
		}
		
		// Duplicate guard: an existing comment of type all for this order means the customer
		// already commented, so nothing is written and false is returned.
		OrderCommentLogEntity mainComment = _commentLogService.getComment(vo.getOrderId(), vo.getOrderType(), CommentTypeEnum.all.getIndex());

		if (mainComment != null) {
			msg.setCode(-1l);
			msg.setMsg("您已经评价过");
			return false;
		}

		
		// These fields are filled in on vo before toMainEntity is called; only
		// OrgUser4WechatEntity supplies a head image.
		vo.setUserId(userId);
		vo.setUserType(userType);
		vo.setUserName(orgUser.getUserName());
		
		if (orgUser instanceof OrgUser4WechatEntity) {
			OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity)orgUser;
			vo.setUserHeadimg(wechatUser.getHeadimgurl());
		}
		
		
		mainComment  =  vo.toMainEntity();
		// The stored main comment text goes through HomeKeepingUtils.trimString with a limit of
		// 250, while the order itself later receives vo.getComment() as is.
		mainComment.setComment(HomeKeepingUtils.trimString(vo.getComment(),250));
		
		// The worker's id, name and mobile are copied only when the order is a worker-order link;
		// other order types leave them unset.
		if (orderInfo instanceof HouseWorkerOrderLinkEntity) {
			HouseWorkerOrderLinkEntity linkEntity = (HouseWorkerOrderLinkEntity)orderInfo;
			mainComment.setHouseWorkerId(linkEntity.getHouseWorkerId());
			mainComment.setHouseWorkerName(linkEntity.getHouseWorkerName());
			mainComment.setHouseWorkerMobile(linkEntity.getHouseWorkerMobile());
		}
		
		
		mainComment.setCreateTime(System.currentTimeMillis());
		
		// The main comment is stored before any sub comment, so a failure among the sub comments
		// leaves the main comment in place and the duplicate guard above blocks a retry.
		mainComment = _commentLogService.addComment(mainComment);

		List<OrderCommentLogEntity> subCommentLogList = vo.toSubEntity();

		if (subCommentLogList != null && subCommentLogList.size() > 0) {
			for (OrderCommentLogEntity log : subCommentLogList) {
				// Each sub comment has its own try, so one failure is logged and the rest still
				// run; a sub comment whose order is missing is skipped and never stored.
				try {
					
					OrderInfoEntity orderInfo2 = this._orderSerivce.getOrder(log.getOrderId(), log.getOrderType());
					if (orderInfo2 ==  null) { continue;}
					
					if (orderInfo2 instanceof HouseWorkerOrderLinkEntity) {
						HouseWorkerOrderLinkEntity linkEntity2 = (HouseWorkerOrderLinkEntity)orderInfo2;
						log.setHouseWorkerId(linkEntity2.getHouseWorkerId());
						log.setHouseWorkerMobile(linkEntity2.getHouseWorkerMobile());
						log.setHouseWorkerName(linkEntity2.getHouseWorkerName());
					}
					
					// Only sub comments of type all also write their score, time and text to their
					// own order; other types are only stored as comment logs.
					if (log.getCommentType() != null && log.getCommentType().intValue() == CommentTypeEnum.all.getIndex()) {
						orderInfo2.setCommentScore(log.getScore());
						orderInfo2.setCommentTime(System.currentTimeMillis());
						orderInfo2.setComment(log.getComment());
						this._orderSerivce.update(orderInfo2);
					}
					
					log.setCreateTime(System.currentTimeMillis());
					this._commentLogService.addComment(log);

				} catch (Exception e) {
					logger.error(e.getMessage(),  e);
				}
			}

		}

		// Finally the commented order gets the vo's score and comment text and is updated, even if
		// some sub comments failed.
		orderInfo.setCommentScore(vo.getScore());
		orderInfo.setCommentTime(System.currentTimeMillis());
		orderInfo.setComment(vo.getComment());
		
		this._orderSerivce.update(orderInfo);

		return true;
	}


	@Override
	public void sendCommentWechatMsg(HouseServiceOrderEntity orderEntity) {
		
		// A null order or a null progress returns without logging; each later check logs an error
		// before it returns.
		if (orderEntity == null  ||  orderEntity.getOrderProgress() == null ) 
		{ return;}
		
		// Only finished orders get a comment invitation.
		if (orderEntity.getOrderProgress().intValue() !=   Order4ProgressEnum.finished.getIndex()) {
			logger.error("公司{} 订单号:{}没有完成", orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		// 没有有效预约时间的订单不发消息
		if (orderEntity.getBookTime() == null  || orderEntity.getBookTime() < 100l) {
			logger.error("公司{} 订单号:{}没预约时间错误", orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		logger.info("sendCommentWechatMsg3 {}", orderEntity.getId());
		
		//获取客户
		OrgUserEntity customerUser = _userService.getOrgUser(orderEntity.getCustomerUserId(),orderEntity.getCustomerUserType());
		
		// The customer is resolved from the id and type stored on the order, such as the
		// wechatUser4Org type set by createServiceOrder.
		if (customerUser == null) {
			logger.error("公司{} 订单号:{} 客服不存在", orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		// The corp config is read for the customer's corp id, not for the order's corp id.
		CorpConfigEntity corpConfig = this._corpConfigLogic.getCorpConfig(customerUser.getCorpId());
		
		if (corpConfig == null) {
			logger.error("公司{} 没有配置", orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		if (StringUtils.isEmpty(corpConfig.getServiceOrderCommentUrl())) {
			logger.error("公司{} 订单号:{} 客服不存在", orderEntity.getCorpId(),orderEntity.getCode());
			return;
		}
		
		// The configured URL is a MessageFormat pattern with the order id as argument {0}; passing
		// String.valueOf avoids MessageFormat's number grouping, so id 1234567 fills in as 1234567
		// rather than 1,234,567.
		String commentUrl = MessageFormat.format(corpConfig.getServiceOrderCommentUrl(), String.valueOf(orderEntity.getId()));
		
		
		String customerWeixinId = "";
		String customerOpenId = "";
		
		// A WeChat customer needs both an open id and a WeChat id, or no message is sent;
		// otherwise exactly one message is queued.
		if(customerUser instanceof OrgUser4WechatEntity ){
			
			OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity)customerUser;
			customerWeixinId = wechatUser.getWeixinId();
			customerOpenId = wechatUser.getOpenId();
			
			if (StringUtils.isEmpty(customerOpenId) ||  StringUtils.isEmpty(customerWeixinId)) {
				
				logger.error("客户没有微信关联信息:{} {} {} {}" ,
						orderEntity.getCorpId(),
						orderEntity.getCode(), customerUser.getUserName(), customerUser.getId());
				
				return;
			}
			
			ServiceOrderCommentMsg msg = new ServiceOrderCommentMsg(
					this._globalService,
					customerWeixinId , customerOpenId,
					commentUrl,
					orderEntity);
			
			GlobalServiceImpl.getMsgDispatcher().put(msg);
			
			return;
		}
		else if(customerUser instanceof OrgUser4TelEntity){
			
			OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity)customerUser;
			
			// A telephone customer is reached through every WeChat account linked to the same corp
			// and telephone number, one message each; with no linked accounts only an info log is
			// written.
			List<OrgUser4WechatEntity> wechatUserList = this._wechatUserService.getUserByLinkTel(orgTelUser.getCorpId(),orgTelUser.getTel());
			
			if (wechatUserList == null  || wechatUserList.isEmpty()) {
				logger.info("corp:{}, tel:{} 没有绑定微信用户", orgTelUser.getCorpId(),orgTelUser.getTel());
				return;
			}
			
			for (OrgUser4WechatEntity wechatUser : wechatUserList) {
				ServiceOrderCommentMsg msg = new ServiceOrderCommentMsg(
						this._globalService,
						wechatUser.getWeixinId()  , wechatUser.getOpenId() ,
						commentUrl,
						orderEntity);
				
				GlobalServiceImpl.getMsgDispatcher().put(msg);
				
			}
			
			return;
		}
		
		// Customers of any other type reach this log and get no message.
		logger.error("公司{} 订单号:{} 不支持的客户类型:{}", orderEntity.getCorpId(),orderEntity.getCode(),customerUser.getClass().getName() );
	}
}
