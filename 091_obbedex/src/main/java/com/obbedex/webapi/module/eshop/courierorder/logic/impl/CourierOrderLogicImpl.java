/*
 * Turns a shop or corp order into a courier order, either handed to the organisation's own courier
 * or to a third-party express service, and caches each order's courier orders by order code.
 * distributeCourier checks the request, the organisation and the order, and checks that no
 * eligible product is already linked to a courier order. It then builds the courier order with
 * createCourierOrder and saves it, links the products to it, moves the order to the next progress
 * state and clears the caches. Finally it sends asynchronous notices and writes an operation log.
 * The loading cache is filled through getLogisticsListByOrder, and
 * getLogisticsListByOrderFromCache evicts any entry that is not yet fully finished.
 */
package com.obbedex.webapi.module.eshop.courierorder.logic.impl;

import com.beust.jcommander.internal.Lists;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.data.center.zeroc.core.centerCore.MalanMessage;
import com.obbedex.data.center.zeroc.core.centerCore.MessageType;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.walnut.basicservice.module.user.entity.CourierUserEntity;
import com.obbedex.walnut.eshopservice.common.constants.ExpressWayEnum;
import com.obbedex.walnut.eshopservice.common.constants.Order4LogisticsProgressEnum;
import com.obbedex.walnut.eshopservice.common.constants.OrderPayStatusEnum;
import com.obbedex.walnut.eshopservice.module.order.entity.CorpOrderEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.CourierOrderEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderBaseEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.common.log.LogReasons;
import com.obbedex.webapi.module.eshop.courierorder.logic.ICourierOrderLogic;
import com.obbedex.webapi.module.eshop.courierorder.mapper.IEshopCourierOrderMapper;
import com.obbedex.webapi.module.eshop.order.logic.ICorpOrderLogic;
import com.obbedex.webapi.module.eshop.order.logic.IOrderLogic;
import com.obbedex.webapi.module.eshop.order.logic.IOrderProductLogic;
import com.obbedex.webapi.module.eshop.order.logic.IShopOrderLogic;
import com.obbedex.webapi.module.eshop.order.vo.CourierOrderView;
import com.obbedex.webapi.module.eshop.order.vo.DispatchCourierView;
import com.obbedex.webapi.module.eshop.order.vo.OrgOrderView;
import com.obbedex.webbase.api.response.MsgResponse;
import com.obbedex.webbase.api.zeroc.ZerocCenterRPCClient;
import com.obbedex.webbase.common.mapper.MapperDao;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.webbase.module.platform.log.logic.IDoLogLogic;
import com.obbedex.webbase.module.user.courier.logic.ICourierUserLogic;
import com.obbedex.webbase.service.common.IGlobalService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Courier-order persistence and dispatch logic built on the generic mapper DAO; the inherited save
 * and get are used for courier orders themselves.
 */
public class CourierOrderLogicImpl extends MapperDao<CourierOrderEntity> implements
		ICourierOrderLogic {

	protected static final Logger logger = LoggerFactory
			.getLogger(CourierOrderLogicImpl.class);
	/**
	 * The query helpers in this class go through this injected field, while the constructor
	 * separately hands its own mapper argument to the base class.
	 */
	@Inject
	IEshopCourierOrderMapper _mapper;
	/**
	 * Holds up to 10000 order codes, each kept one day after being written; the loader only runs
	 * on a get, so building it here does not touch _mapper during construction.
	 */
	LoadingCache<String, List<CourierOrderEntity>> _eshopCourierOrderCacheLoader = CacheBuilder
			.newBuilder().maximumSize(10000)
			.expireAfterWrite(1, TimeUnit.DAYS).build(new EshopCourierOrderCacheLoader(this));
	@Inject
	IGlobalService _globalService;
	@Inject
	IShopOrderLogic _shopOrderLogic;
	@Inject
	ICorpOrderLogic _corpOrderLoigc;
	@Inject
	IOrderProductLogic _orderProductLogic;
	@Inject
	ICourierUserLogic _courierUserLogic;
	@Inject
	IShopLogic _shopLogic;
	@Inject
	ZerocCenterRPCClient _zerocCenterRPCService;
	@Inject
	IOrgLogic _orgLoigc;
	@Inject
	IOrderLogic _orderLoigc;
	@Inject
	IDoLogLogic _dologLoigc;
	@Inject
	public CourierOrderLogicImpl(IEshopCourierOrderMapper mapper) {
		super(mapper, CourierOrderEntity.class);
	}

	/**
	 * Reads the order's courier orders newest first with the paging arguments 0 and 10, then drops
	 * cancelled ones; for example three rows with one cancelled give a two-element list, and no
	 * rows give a new empty list, never null.
	 */
	private List<CourierOrderEntity> getLogisticsListByOrder(String orderCode){
		Wheres where = Wheres.where().equal("orderCode", orderCode)
			.orderDesc("createTime");
		List<CourierOrderEntity> lists = _mapper
				.getWhereEntityList(CourierOrderEntity.class, where, 0, 10);
		if(lists == null || lists.size() < 1){
			return Lists.newArrayList();
		}
		List<CourierOrderEntity> entityList = Lists.newArrayList();
		for (CourierOrderEntity entity : lists) {
			if(entity.getNstatus() == Order4LogisticsProgressEnum.cancel.getIndex()) continue;
			entityList.add(entity);
		}	
		return entityList;
	}
	/**
	 * Static loader that keeps its own reference to the logic instance so the cache can call the
	 * private query method.
	 */
	private static class EshopCourierOrderCacheLoader extends CacheLoader<String, List<CourierOrderEntity>>{
		CourierOrderLogicImpl _service;
		public EshopCourierOrderCacheLoader(CourierOrderLogicImpl service) {
			_service = service;
		}
		@Override
		public List<CourierOrderEntity> load(String key)
				throws Exception {
			// Any failure is turned into an empty list, so the cache stores an empty entry instead
			// of propagating the error; the cached lookup then evicts empty entries so the next
			// call queries again.
			try {
				List<CourierOrderEntity> entityList = _service.getLogisticsListByOrder(key);
				return entityList;
			} catch (Exception e) {
				return Lists.newArrayList();
			}
		}
	};
	/**
	 * Returns the cached list but keeps it cached only while it can no longer change; the list is
	 * still returned to the caller even when the entry is evicted.
	 */
	@Override
	public List<CourierOrderEntity> getLogisticsListByOrderFromCache(String orderCode) {
		try {
			List<CourierOrderEntity> entityList = _eshopCourierOrderCacheLoader.get(orderCode);
			// Empty results are evicted so a courier order created later is seen on the next call.
			if(entityList ==null || entityList.size() < 1){
				_eshopCourierOrderCacheLoader.invalidate(orderCode);
			}
			// keep the cached list only while every courier order in it is finished
			for (CourierOrderEntity entity : entityList) {
				if(entity.getNstatus() == Order4LogisticsProgressEnum.finished.getIndex()){
					continue;
				}else{
					// One unfinished entry is enough to evict, so the loop stops there; statuses
					// finished then none evict the entry after the second element.
					_eshopCourierOrderCacheLoader.invalidate(orderCode);
					break;
				}
			}
			return entityList;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Matches on the courier order's own code field despite the parameter name; it asks for at
	 * most two rows so that a duplicate code can be detected.
	 */
	@Override
	public CourierOrderEntity getCourierOrderByOrder(String CourierOrder) {
		CourierOrderEntity param = new CourierOrderEntity();
		param.setCode(CourierOrder);
		List<CourierOrderEntity> lists = _mapper.find(param, null, 0, 2);
		if(lists == null || lists.size() < 1){
			return null;
		}
		// Two rows with the same code throw IllegalArgumentException instead of picking one.
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}

	/**
	 * Only builds the entity; nothing is saved here, and the caller must call save.
	 */
	@Override
	public CourierOrderEntity createCourierOrder(OrderBaseEntity order,CourierUserEntity courier,
			CourierOrderView view,Long createUserid,Long payment,Long postfee,OrgInfoEntity orgInfo)  throws Exception{
		
		CourierOrderEntity entity = new CourierOrderEntity();
		
		String code = _globalService.genOrderCode();
		entity.setCode(code);
		entity.setOrgId(orgInfo.getId());
		// Stays -1 when the organisation is neither a shop nor a corp.
		entity.setOrgType(-1);
		if(orgInfo instanceof ShopInfoEntity){
			entity.setOrgType(OrgTypeEnum.shop.getIndex());
		}else if(orgInfo instanceof CorpInfoEntity){
			entity.setOrgType(OrgTypeEnum.corp.getIndex());
		}
		entity.setOrderCode(order.getCode());
		entity.setPayment(payment );
		entity.setPostFee(postfee );
		entity.setCourierPayment(0l);

		entity.setPayType(order.getPayType());
		entity.setCourierTime(System.currentTimeMillis());
		entity.setDesc1(order.getDesc1());

		// The expected path needs a non-null courier, whose id, name and mobile are copied in; for
		// third-party delivery the view's express name, tracking number and description are used
		// instead, replacing the description copied from the order above.
		entity.setExpressWayType(CourierOrderEntity.getExpressWayType(view.getOrderType()));
		if(entity.getExpressWayType() == ExpressWayEnum.MYSELF_EXPRESS.getCode()){
			entity.setCourierId(courier.getId());
			entity.setCourierName(courier.getUserName());
			entity.setCourierTelephone(courier.getMobile());
		}else{
			entity.setExpressName(view.getExpressName());
			entity.setExpressTrade(view.getExpressTrade());
			entity.setDesc1(view.getDesc1());
		}

		entity.setCustomerId(order.getCustomerId());
		entity.setCustomerType(order.getCustomerType());
		entity.setCustomerAddress(order.getCustomerAddress());
		entity.setCustomerCode(order.getCustomerCode());
		entity.setCustomerFormatAddress(order.getCustomerFormatAddress());
		entity.setCustomerAddressid(order.getCustomerAddressid());
		entity.setCustomerName(order.getCustomerName());
		entity.setCustomerCode(order.getCustomerCode());
		entity.setCustomerSurame(order.getCustomerSurName());
		entity.setCustomerTelephone(order.getCustomerTelephone());
		entity.setCustomerProvince(order.getCustomerProvince());
		entity.setCustomerCity(order.getCustomerCity());
		entity.setCustomerDistrict(order.getCustomerDistrict());
		entity.setCustomerLat(order.getCustomerLat());
		entity.setCustomerLng(order.getCustomerLng());
		// Falls back to province, city and district joined with no separator, such as "A"+"B"+"C"
		// giving "ABC".
		if(StringUtils.isEmpty(order.getCustomerFormatAddress())){
			entity.setCustomerFormatAddress(order.getCustomerProvince()+order.getCustomerCity()+order.getCustomerDistrict());
		}
		// Calling equals on the enum constant means a null order pay status simply gives 0.
		if (OrderPayStatusEnum.PAY_SUCCESS.getStatus().equals(order.getPayStatus())) {
			entity.setPayStatus(1);
		}else{
			entity.setPayStatus(0);
		}
		entity.setIsComment(0);
	
		entity.setReceiptAudit(0);
		entity.setCreateTime(System.currentTimeMillis());
		// Starts in the none state, which the cached lookup treats as unfinished.
		entity.setNstatus(Order4LogisticsProgressEnum.none.getIndex());
		entity.setCreateUserid(createUserid);
		return entity;
	}
	
	/**
	 * Every rejection sets a negative code and message on msg and returns null before anything is
	 * written; writes begin only once the courier order is saved.
	 */
	@Override
	public OrgOrderView distributeCourier(PlatformUserEntity loginUser,CourierOrderView view,Long createUserid,DispatchCourierView dispatchView,MsgResponse msg) throws Exception {
		if(view.getOrderType() == null || view.getOrderId() == null || view.getProducts() == null || view.getProducts().isEmpty()){
			msg.setCode(-10L);
			msg.setMsg("请求参数错误");
			return null;
		}
		
		OrgInfoEntity orgInfo = _orgLoigc.getOrgInfo(view.getOrgType(), view.getOrgId());
		if(orgInfo == null){
			msg.setCode(-1L);
			msg.setMsg("没有所属单位");
			return null;
		}
		// Order type 0 needs a courier id; any other type needs both an express name and a
		// tracking number.
		if(view.getOrderType() == 0){
			if(view.getCourierId() == null){
				msg.setCode(-11L);
				msg.setMsg("快递员参数错误");
				return null;
			}
		}else{
			if(StringUtils.isEmpty(view.getExpressName()) || StringUtils.isEmpty(view.getExpressTrade())){
				msg.setCode(-12L);
				msg.setMsg("三方物流参数错误");
				return null;
			}
		}
		
		// The organisation's class decides which order table the order id is looked up in.
		OrderBaseEntity orderInfo = null;
		if(orgInfo instanceof ShopInfoEntity){
			ShopOrderEntity order=_shopOrderLogic.get(view.getOrderId());
			orderInfo = order;
		}else if(orgInfo instanceof CorpInfoEntity){
			CorpOrderEntity order = _corpOrderLoigc.get(view.getOrderId());
			orderInfo = order;
		}else{
			msg.setCode(-11L);
			msg.setMsg("单位类型不支持");
			return null;
		}
		if(orderInfo == null){
			msg.setCode(-70L);
			msg.setMsg("订单不存在");
			return null;
		}
		
		// Set before the ownership check, so the dispatch view carries the order code even when
		// later checks reject the request.
		dispatchView.setOrderCode(orderInfo.getCode());
		// Compares primitive values, because comparing the two Long objects with != would test
		// identity.
		if(orderInfo.getOrgId().longValue()!=view.getOrgId().longValue()){
			msg.setCode(-100L);
			msg.setMsg("不是该门店的订单");
			return null;
		}
		// Only orders whose nstatus is 0 and that are still not shipped can be dispatched; a
		// successful call moves the order past this state, so repeating it is rejected with -120.
		if(orderInfo.getNstatus()!= 0
				|| orderInfo.getProgressStatus() != OrderProgressEnum.NONE_SHIPPED.getCode()){
			msg.setCode(-120L);
			msg.setMsg("该订单不适合改派");
			return null;
		}
		
		OrderProductEntity orderParam = new OrderProductEntity(); 
		orderParam.setOrderCode(orderInfo.getCode());
		List<OrderProductEntity> pdlist = _orderProductLogic.find(orderParam, null, null, null);
		
		if(pdlist == null || pdlist.size() < 1){
			msg.setCode(-140L);
			msg.setMsg("该订单没有产品，无需派送");
			return null;
		}
		
		List<OrderProductEntity> products = Lists.newArrayList();
		for(OrderProductEntity pd: pdlist){
			// Keeps only organisation products whose user action is absent or a purchase;
			// everything else is neither checked nor linked.
			if((pd.getUserDoType() != null && pd.getUserDoType() != UserWealthDoTypeEnum.buy.getIndex() )
					|| pd.getGoodsType() != GoodsTypeEnum.orgProduct.getIndex()){
				continue;
			}
			products.add(pd);
			// Products without a courier order id, meaning null or below 1, stay eligible.
			if(pd.getCourierOrderId() == null || pd.getCourierOrderId() < 1){
				continue;
			}
			// A product that points to an existing courier order aborts the whole dispatch with
			// -100; ids whose record is gone are ignored.
			CourierOrderEntity courierOrder = get(pd.getCourierOrderId());
			if(courierOrder == null){
				continue;
			}else{
				msg.setCode(-100L);
				Integer nstate = courierOrder.getNstatus();
				if(nstate != null){
					Order4LogisticsProgressEnum  stateEnum = Order4LogisticsProgressEnum.valueOf(nstate);
					if(stateEnum != null){
						msg.setMsg("产品"+pd.getGoodsName()+" 已经派送,派送状态为"+stateEnum.getMessage());
					}
				}else{
					msg.setMsg("产品"+pd.getGoodsName()+" 已经派送,派送状态为:" + nstate);
				}
				return null;
			}
		}
		long payment = 0l;
		long postfee = 0l;
		payment = orderInfo.getPayment();
		postfee = orderInfo.getPostFee();
		CourierUserEntity courierUser=null;
		// A courier is loaded only for own-courier delivery; otherwise courierUser stays null, and
		// the later null checks cover that case.
		if(view.getOrderType() == 0){
			courierUser = _courierUserLogic.get(view.getCourierId());
		}
		
		CourierOrderEntity courierOrder = createCourierOrder(orderInfo, courierUser, view, createUserid,payment,postfee,orgInfo);
		// The loop below reads courierOrder.getId(), so it runs after save.
		save(courierOrder);
		
		// Each eligible product is stamped with the courier order, courier, customer and
		// organisation, then saved, and its cached copy is cleared.
		for(OrderProductEntity product : products){
			product.setCourierTime(courierOrder.getCourierTime());
			product.setCourierId(courierUser == null ? null : courierUser.getId()); 
			product.setCourierOrderId(courierOrder.getId());
			product.setCustomerId(orderInfo.getCustomerId());
			product.setCustomerType(orderInfo.getCustomerType());
			product.setOrgId(orderInfo.getOrgId());
			product.setOrgType(-1);
			if(orgInfo instanceof ShopInfoEntity){
				product.setOrgType(OrgTypeEnum.shop.getIndex());
			}else if(orgInfo instanceof CorpInfoEntity){
				product.setOrgType(OrgTypeEnum.corp.getIndex());
			}
			product.setCreateTime(System.currentTimeMillis());
			_orderProductLogic.update(product);
			_globalService.cleanCache(product);
		}
		
		
		// Moving to not-received is what blocks a second dispatch of the same order.
		orderInfo.setProgressStatus(OrderProgressEnum.NONE_RECEIVED.getCode());
		_orderLoigc.update(orderInfo);
		_globalService.cleanCache(orderInfo);
		
		// Only WeChat customers get the distribution notice, sent asynchronously with the order
		// code.
		if(orderInfo.getCustomerType() == UserTypeEnum.weixin.getIndex()){
			MalanMessage message = new MalanMessage(0, orderInfo.getCode(), orderInfo.getCustomerId(), 
					orderInfo.getWeixinAppid(),orderInfo.getOpenid(), createUserid, "");
			_zerocCenterRPCService.getCoreOrderPrx().sendMalanMessageAsync(MessageType.CustomerDistribute, message);
		}
		
		
		// Own-courier dispatch also notifies the courier, using the courier loaded above.
		if(view.getOrderType() == 0){
			//微信物流信息
			MalanMessage message = new MalanMessage(0,courierOrder.getCode(), courierUser.getId(),
					courierUser.getWeixinId(),courierUser.getOpenId(), createUserid, "");
			_zerocCenterRPCService.getCoreOrderPrx().sendMalanMessageAsync(MessageType.EorderCourier, message);
		}
		//--------分配运单记录-----------------
		_dologLoigc.addDoLog(loginUser, UserTypeEnum.courier.getIndex(),
				courierUser == null ? null : courierUser.getId(), view.getOrgId(), view.getOrgType(), LogReasons.OrderLogReason.distributeCourier,
				new Object[]{
					orderInfo.getCode(),
					courierOrder.getCode(),
					courierUser == null ? null : courierUser.getId(),
					courierUser == null ? null : courierUser.getMobile()
		});
		// Fills the caller's dispatch view with the organisation and courier order code, then
		// returns a view of the updated order.
		dispatchView.setOrgId(orderInfo.getOrgId());
		dispatchView.setCourierOrder(courierOrder.getCode());
		OrgOrderView orderView = new OrgOrderView(orderInfo);
		return orderView;
	}

	

}
