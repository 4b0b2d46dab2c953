/*
 * Routes order work across three order kinds, each handled by its own injected service, and writes
 * order logs through a DAO. getOrder picks the service from an OrderTypeEnum index, while update
 * picks it from the entity's runtime class. orderProgressChanged copies the chief worker link's
 * progress onto the service order, maps cancel and refuse to none, works out service minutes on
 * finish and then saves the order. Errors in the progress sync and the log save are logged, not
 * thrown.
 */
package com.obbedex.housekeeping.basicservice.module.order;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderLogDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderServiceImpl implements IOrderService {
	
	protected final static Logger logger = LoggerFactory.getLogger(OrderServiceImpl.class);
	
	/**
	 * These are filled by Guice field injection, so the object must be built by the injector or
	 * these fields stay null.
	 */
	@Inject
	IOrgElectricalOrderService           _eshopOrderService;
	
	@Inject
	IHouseServiceOrderService            _houseServiceOrderService;
	
	@Inject
	IHouseWorkerOrderLinkService         _workerOrderLinkService;

	@Inject
	IOrderLogDao                         _orderLogDao;
	
	@Override
	public void orderProgressChanged(HouseServiceOrderEntity order) {
		// Both the code, which is the key for the link lookup, and the id are required. If either
		// is missing, the sync is skipped silently.
		if(order == null || StringUtils.isEmpty(order.getCode()) || order.getId() == null)
			return;
		try{
			List<HouseWorkerOrderLinkEntity> linkOrderList = _workerOrderLinkService.getWorkerLinkOrders(order.getCorpId(), order.getCode());
			
			// With no worker links there is nothing to copy the progress from, so the order is
			// left as it is.
			if(linkOrderList == null || linkOrderList.size() < 1)
				return;
			boolean ischange = false;
			// only the chief worker's link decides the service order's progress
			for(HouseWorkerOrderLinkEntity orderLink : linkOrderList){
				// getChief() is boxed, so the null check is needed: without it, comparing to 1
				// would unbox null and throw.
				if(orderLink.getChief() != null && orderLink.getChief() == 1){
					if(orderLink.getOrderProgress().intValue() == Order4ProgressEnum.cancel.getIndex()){
						// A cancelled or refused chief link resets the service order to none
						// instead of copying the worker-side state.
						order.setOrderProgress(Order4ProgressEnum.none.getIndex());
						logger.info("家政工取消订单:{} {};服务订单为:{}",orderLink.getHouseWorkerMobile(),orderLink.getId(),order.getCode());
					}else if(orderLink.getOrderProgress().intValue() == Order4ProgressEnum.refuse.getIndex()){
						order.setOrderProgress(Order4ProgressEnum.none.getIndex());
						logger.info("家政工拒绝订单:{} {};服务订单为:{}",orderLink.getHouseWorkerMobile(),orderLink.getId(),order.getCode());
					}
					else {
						order.setOrderProgress(orderLink.getOrderProgress());
					}
					// Service time is in whole minutes, rounded down. For example, a start of 0
					// and a completion of 150000 ms give 150000 / 60000 = 2.
					if(orderLink.getOrderProgress().intValue() == Order4ProgressEnum.finished.getIndex() 
							&& orderLink.getCompleteWorkTime() != null && orderLink.getStartWorkTime() != null){
						Long diff = orderLink.getCompleteWorkTime() - orderLink.getStartWorkTime();
						Long min = diff / (TimeUnit.MINUTES.toMillis(1));
						order.setServiceTime(min.intValue());
					}
					ischange = true;
					// Only the first chief link in the list is used.
					break;
				}
			}
			// The order is saved only when a chief link was found, but the status line below is
			// logged either way.
			if(ischange){
				 _houseServiceOrderService.update(order);
			}
			logger.info("服务订单:{} 状态:{}，家政工人人数:{} ",order.getCode(),order.getOrderProgress(), linkOrderList.size());
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
	}

	@Override
	public OrderInfoEntity getOrder(Long orderId, Integer orderType) {
		// Null input and ids below 1 return null. Types with no branch below, such as contract,
		// also fall through to null.
		if(orderId == null || orderType == null || orderId < 1)
			return null;
		if(orderType.intValue() == OrderTypeEnum.eshop.getIndex()){
			return _eshopOrderService.get(orderId);
		}
		else if(orderType.intValue() == OrderTypeEnum.service.getIndex()){
			return _houseServiceOrderService.get(orderId);
		}
		else if(orderType.intValue() == OrderTypeEnum.houseworker.getIndex()){
			return _workerOrderLinkService.get(orderId);
		}
		
		return null;
	}

	@Override
	public void update(OrderInfoEntity order) {
		if(order == null)
			return ;
		// Dispatch is by runtime class, so an OrderInfoEntity of any other class is ignored
		// without error.
		if(order instanceof OrgElectricalOrderEntity){
			 _eshopOrderService.update((OrgElectricalOrderEntity)order);
		}
		else if(order instanceof HouseServiceOrderEntity){
			 _houseServiceOrderService.update((HouseServiceOrderEntity)order);
		}
		else if(order instanceof HouseWorkerOrderLinkEntity){
			 _workerOrderLinkService.updateHouseWorkerOrder((HouseWorkerOrderLinkEntity)order);
		}
		
	}

	@Override
	public void addOrderLog(OrderLogEntity log) {
		// A failed save is logged and swallowed, so writing a log never makes the caller's order
		// flow fail.
		try{
			_orderLogDao.save(log);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		
	}

}
