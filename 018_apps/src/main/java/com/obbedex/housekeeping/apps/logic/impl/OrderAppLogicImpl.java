/*
 * Handles order work for a housekeeping app: listing a worker's orders awaiting confirmation,
 * finding a service order by code, turning a paid e-shop order into stored service orders, and
 * recording a customer's comment on an order. buyCallBack4Ok reads the e-shop order's product
 * lines and hands each one to createServiceOrder, which builds and saves one service order per
 * purchased unit. comment checks that the order exists and has no main comment yet, then stores
 * the main comment and any sub-comments and writes the score back onto the orders. All
 * collaborators are Guice-injected fields, so they are null until injection has run.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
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
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderAppLogicImpl implements IOrderAppLogic {
	protected static final Logger logger = LoggerFactory.getLogger(OrderAppLogicImpl.class);
	
	/**
	 * Saves new service orders in createServiceOrder and looks them up by code in
	 * getHouseWorkerOrderByCode.
	 */
	@Inject IHouseServiceOrderService _houseWorkerOrderService;
	/**
	 * Queried for worker-order links in the waiting-for-confirmation progress state.
	 */
	@Inject IHouseWorkerOrderLinkService _orderHouseWorkerLinkService;
	@Inject IOrderProductLinkService _orderProductLinkService;
	@Inject IGlobalService _globalService;
	@Inject IProductService _productService;
	/**
	 * Resolves any order from an id plus an order type, and saves the comment fields written back
	 * onto it.
	 */
	@Inject IOrderService _orderSerivce;
	@Inject IOrderCommentLogService _commentLogService;
	
	@Inject
	public OrderAppLogicImpl() {
		super();
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(String houseWorkerMobile) {
		// A null or empty mobile returns a new empty list without querying the link service.
		if(StringUtils.isEmpty(houseWorkerMobile)) return Lists.newArrayList();
		HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
		param.setHouseWorkerMobile(houseWorkerMobile);
		param.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
		// The query matches on the worker's mobile together with the wait_sure progress; 0 and 10
		// are passed as the paging arguments.
		return this._orderHouseWorkerLinkService.find(param,0, 10);
	}
	
	@Override
	public HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId,String code) {
		// Returns null without calling the service when either key is missing.
		if(StringUtils.isEmpty(code)||corpId==null) return null;
		return this._houseWorkerOrderService.getOrderByCode(corpId, code);
	}
	
	
	/**
	 * Returns an empty list, saving nothing, when the e-shop order or product line is null, when
	 * the line is not service goods, or when its count is null or below 1; otherwise every unit
	 * bought becomes its own saved order.
	 */
	private List<HouseServiceOrderEntity> createServiceOrder(OrgElectricalOrderEntity orgEshopOrder,OrgUser4WechatEntity orgUser,OrderProductLinkEntity op){
		if(orgEshopOrder==null||op==null) return Lists.newArrayList();
		if(op.getGoodsType().intValue()!=GoodsTypeEnum.service.getIndex()) return Lists.newArrayList();
		if(op.getCount()==null||op.getCount().intValue()<1) return Lists.newArrayList();
		
		GoodsInfoEntity goodsInfoEntity = this._productService.getGoodsInfo(op.getGoodsId(), op.getGoodsType());
		// An unknown goods id throws IllegalArgumentException here, before any order for this line
		// is saved.
		Preconditions.checkArgument(goodsInfoEntity!=null);
		// The cast assumes service goods info is an OrgPdServiceEntity; any other type throws
		// ClassCastException.
		OrgPdServiceEntity orgPd = (OrgPdServiceEntity)(Object)goodsInfoEntity;
		
		List<HouseServiceOrderEntity> serviceOrderEntityList = Lists.newArrayList();
		// 30 days per purchased unit, in milliseconds
		long expireTime = TimeUnit.DAYS.toMillis(1)*30*op.getCount();
		// Loops once per unit, so a count of 3 yields three orders, each with its own code.
		for(int i=0;i<op.getCount();i++){
			HouseServiceOrderEntity serviceOrderEntity = new HouseServiceOrderEntity();
			serviceOrderEntity.setBookTime(0L);
			serviceOrderEntity.setIntentionTime(0L);
			serviceOrderEntity.setEorderCode(orgEshopOrder.getCode());
			serviceOrderEntity.setOrgId(orgEshopOrder.getOrgId());
			serviceOrderEntity.setOrgType(orgEshopOrder.getOrgType());
			serviceOrderEntity.setCorpId(orgEshopOrder.getCorpId());
			serviceOrderEntity.setCommentScore(-1);
			//服务码有效期
			serviceOrderEntity.setGoodsExpirationTime(System.currentTimeMillis()+expireTime);
			serviceOrderEntity.setCode(this._globalService.genOrderCode());
			//客户信息
			serviceOrderEntity.setCustomerUserId(orgUser.getId());
			serviceOrderEntity.setCustomerUserType(UserTypeEnum.wechatUser4Org.getIndex());
			serviceOrderEntity.setCustomerName(orgUser.getUserName());//客户姓名
			serviceOrderEntity.setCustomerCode("");//客户单元地址
			serviceOrderEntity.setCustomerSurame("");//客户称谓
			//客户地址
			serviceOrderEntity.setCustomerProvince(orgEshopOrder.getCustomerProvince());
			serviceOrderEntity.setCustomerCity(orgEshopOrder.getCustomerCity());
			serviceOrderEntity.setCustomerDistrict(orgEshopOrder.getCustomerDistrict());
			serviceOrderEntity.setCustomerAddress(orgEshopOrder.getCustomerAddress());
			// Missing coordinates default to 0 instead of being left null.
			serviceOrderEntity.setCustomerLat(orgEshopOrder.getCustomerLat()==null?0L:orgEshopOrder.getCustomerLat());
			serviceOrderEntity.setCustomerLng(orgEshopOrder.getCustomerLng()==null?0L:orgEshopOrder.getCustomerLng());
			serviceOrderEntity.setCustomerCommunity(orgEshopOrder.getCustomerCommunity());
			serviceOrderEntity.setCustomerAddressid(orgEshopOrder.getCustomerAddressid());
			serviceOrderEntity.setCustomerTelephone(orgEshopOrder.getCustomerTelephone());
			serviceOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
			serviceOrderEntity.setCustomerFormatAddress("");
			serviceOrderEntity.setCanModifyGoodsValue(1);
			serviceOrderEntity.setGoodsId(op.getGoodsId());
			serviceOrderEntity.setGoodsName(op.getGoodsName());
			serviceOrderEntity.setGoodsType(op.getGoodsType());
			serviceOrderEntity.setCommissionRatio(orgPd.getCommissionRatio());//订单佣金比例
			//订单价值
			serviceOrderEntity.setGoodsValue(op.getGoodsValue());
			// The line's price is truncated to int for the actual price, while the full value is
			// still used for the payment below.
			serviceOrderEntity.setActualPrice(op.getPrice().intValue());
			serviceOrderEntity.setPerunit(op.getPerunit());
			//支付额度
			long goodsPayment = (op.getGoodsValue()*op.getPrice())/100L;
			serviceOrderEntity.setPayment(goodsPayment);
			serviceOrderEntity.setPayType(orgEshopOrder.getPayType());
			serviceOrderEntity.setPricePolicy(op.getPricePolicy());
			//设置实际支付金额
			serviceOrderEntity.setActualPayment(goodsPayment);
			//项目说明
			serviceOrderEntity.setDesc1(null);
			//创建者
			serviceOrderEntity.setCreateUserid(0L);
			serviceOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
			serviceOrderEntity.setCreateTime(System.currentTimeMillis());
			serviceOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
			serviceOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			serviceOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
			serviceOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());
			serviceOrderEntity.setCreateTime(System.currentTimeMillis());
			
			// The reference is replaced with the entity that add returns, so the result list holds
			// what the service stored.
			serviceOrderEntity = (HouseServiceOrderEntity)this._houseWorkerOrderService.add(serviceOrderEntity);
			
			serviceOrderEntityList.add(serviceOrderEntity);
		}
		return serviceOrderEntityList;
	}
	
	/**
	 * Only service lines yield orders, and the lists that createServiceOrder returns are
	 * discarded.
	 */
	@Override
	public void buyCallBack4Ok(OrgElectricalOrderEntity orgEshopOrder,OrgUser4WechatEntity orgUser) {
		// Any exception stops the remaining product lines and is logged instead of thrown, so
		// orders already saved for earlier lines stay.
		try {			
			List<OrderProductLinkEntity> orderProductList = this._orderProductLinkService.getOrderProducts(orgEshopOrder.getId(), OrderTypeEnum.eshop.getIndex());
			for(OrderProductLinkEntity op : orderProductList){
				createServiceOrder(orgEshopOrder, orgUser, op);
			}
		} catch (Exception e) {
			GlobalServiceImpl.ErrorLogger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns true with no effect for a null vo. It returns false, with msg code -1 and a message,
	 * when the order is missing or already has a main comment. msg and orgUser are dereferenced
	 * without null checks.
	 */
	@Override
	public boolean comment(UserOrderCommentLogVO vo, OrgUserEntity orgUser,MsgResponse msg) {
		if(vo==null) return true;
		OrderInfoEntity orderInfo = _orderSerivce.getOrder(vo.getOrderId(), vo.getOrderType());
		if(orderInfo==null){
			msg.setCode(-1L);msg.setMsg("订单不存在");
			return false;
		}
		long userId = orgUser.getId();
		// The user type defaults to the WeChat kind and switches to the phone kind only for
		// OrgUser4TelEntity; the id is the same either way.
		int userType = UserTypeEnum.wechatUser4Org.getIndex();
		if(orgUser instanceof OrgUser4TelEntity){
			userId = orgUser.getId();
			userType = UserTypeEnum.telUser4Org.getIndex();
		}
		
		// A main comment (type "all") already on this order marks it as already reviewed.
		OrderCommentLogEntity mainComment = this._commentLogService.getComment(vo.getOrderId(),vo.getOrderType(),CommentTypeEnum.all.getIndex());
		if(mainComment!=null){
			msg.setCode(-1L);msg.setMsg("您已经评价过");
			return false;
		}
		
		vo.setUserId(userId);
		vo.setUserType(userType);
		vo.setUserName(orgUser.getUserName());
		// Only WeChat users carry a head image; other users leave it unset.
		if(orgUser instanceof OrgUser4WechatEntity){
			vo.setUserHeadimg(((OrgUser4WechatEntity)orgUser).getHeadimgurl());
		}
		
		mainComment = vo.toMainEntity();
		// When the order is a worker-order link, the worker's id, name and mobile are copied onto
		// the comment.
		if((Object)orderInfo instanceof HouseWorkerOrderLinkEntity){
			HouseWorkerOrderLinkEntity linkEntity = (HouseWorkerOrderLinkEntity)(Object)orderInfo;
			mainComment.setHouseWorkerId(linkEntity.getHouseWorkerId());
			mainComment.setHouseWorkerName(linkEntity.getHouseWorkerName());
			mainComment.setHouseWorkerMobile(linkEntity.getHouseWorkerMobile());
		}
		mainComment.setCreateTime(System.currentTimeMillis());//创建时间
		// The main comment is saved before the sub-comments, so a later failure still leaves it
		// stored and a repeat call is rejected by the duplicate check.
		mainComment = this._commentLogService.addComment(mainComment);
		
		List<OrderCommentLogEntity> subCommentLogList = vo.toSubEntity();
		if(subCommentLogList!=null&&subCommentLogList.size()>0){
			for(OrderCommentLogEntity log:subCommentLogList){
				// Each sub-comment has its own try, so one failure is logged and the loop moves on
				// to the next.
				try {
					OrderInfoEntity orderInfo2 = _orderSerivce.getOrder(log.getOrderId(), log.getOrderType());
					// A sub-comment whose order cannot be found is skipped and never stored.
					if(orderInfo2==null) continue;
					if((Object)orderInfo2 instanceof HouseWorkerOrderLinkEntity){
						HouseWorkerOrderLinkEntity linkEntity2 = (HouseWorkerOrderLinkEntity)(Object)orderInfo2;
						log.setHouseWorkerId(linkEntity2.getHouseWorkerId());
						log.setHouseWorkerMobile(linkEntity2.getHouseWorkerMobile());
						log.setHouseWorkerName(linkEntity2.getHouseWorkerName());
					}
					// Only "all" type sub-comments push their score, time and text onto their own
					// order; other types are only logged as comments.
					if(log.getCommentType()!=null && (log.getCommentType().intValue() == CommentTypeEnum.all.getIndex())){
						orderInfo2.setCommentScore(log.getScore());
						orderInfo2.setCommentTime(System.currentTimeMillis());
						orderInfo2.setComment(log.getComment());
						_orderSerivce.update(orderInfo2);
					}
					log.setCreateTime(System.currentTimeMillis());
					_commentLogService.addComment(log);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
		// The commented order is updated last, after all sub-comments have been handled.
		orderInfo.setCommentScore(vo.getScore());
		orderInfo.setCommentTime(System.currentTimeMillis());
		orderInfo.setComment(vo.getComment());
		_orderSerivce.update(orderInfo);
		return true;
	}
}
