/*
 * Implements fetch-to-order link access over IFetchOrderLinkMapper. It deletes links in bulk by
 * fetch id and looks up one link by order id and type, optionally narrowed to a fetch id. The
 * entity-based overloads derive the id and type from an order and then delegate to the matching
 * id-based lookup.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper.IFetchOrderLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchOrderLinkDBLogicImpl extends MapperDao<FetchOrderLinkEntity> 
     implements IFetchOrderLinkDBLogic {
	
	protected final static Logger logger =  LoggerFactory.getLogger(FetchOrderLinkDBLogicImpl.class);
	
	/**
	 * A second reference to the mapper, injected as a field; the constructor passes its own mapper
	 * to MapperDao, and the methods here query through this field.
	 */
	@Inject IFetchOrderLinkMapper _dao;

	@Inject
	public FetchOrderLinkDBLogicImpl(IFetchOrderLinkMapper mapper) {
		super(mapper, FetchOrderLinkEntity.class);
	}

	@Override
	public long resetFetchCashe(Long fetchCashLogId) {
		// A null id deletes nothing and reports 0 rather than issuing an unfiltered delete.
		if(fetchCashLogId==null) {
			return 0;
		}
		// Matches every link row whose userFetchId equals the given id and returns whatever count
		// deleteWhere reports.
		Wheres wheres = Wheres.where().equal("userFetchId", fetchCashLogId);
		return _dao.deleteWhere(FetchOrderLinkEntity.class, wheres);		
	}

	@Override
	public FetchOrderLinkEntity getFetchLink(Long fetchId, Long orderId, Integer orderType) {
		if (fetchId == null || orderId == null || orderType == null) {
			return null;
		}
		try {
			FetchOrderLinkEntity param = new FetchOrderLinkEntity();
			param.setUserFetchId(fetchId);
			param.setOrderId(orderId);
			param.setOrderType(orderType);
			// Asks for at most 3 rows, which is enough to detect a duplicate without loading every
			// match.
			List<FetchOrderLinkEntity> lists = this._dao.find(param, null, 0, 3);
			if (lists == null || lists.isEmpty()) {
				return null;
			}

			// Two or more matches throw IllegalArgumentException, which the catch below logs, so
			// the method returns null; for example, 2 rows for the same fetch and order yield
			// null.
			Preconditions.checkArgument(lists.size() < 2);

			return lists.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public FetchOrderLinkEntity getFetchLink(Long fetchId, HouseWorkerOrderLinkEntity order) {
		if(fetchId==null || order==null){
			return null;
		}
		// OrderTypeEnum.getType maps the order entity to the numeric type stored on the link.
		return getFetchLink(fetchId,order.getId(),OrderTypeEnum.getType(order));
	}

	@Override
	public FetchOrderLinkEntity getFetchLink(Long orderId, Integer orderType) {
		if (orderId == null || orderType == null) {
			return null;
		}
		try {
			FetchOrderLinkEntity param = new FetchOrderLinkEntity();
			param.setOrderId(orderId);
			param.setOrderType(orderType);
			// Without a fetch id this matches links across all fetches, so the same one-row rule
			// below treats an order linked to two fetches as an error and returns null.
			List<FetchOrderLinkEntity> lists = this._dao.find(param, null, 0, 3);
			if (lists == null || lists.isEmpty()) {
				return null;
			}

			Preconditions.checkArgument(lists.size() < 2);

			return lists.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public FetchOrderLinkEntity getFetchLink(HouseWorkerOrderLinkEntity order) {
		if(order==null){
			return null;
		}
		// Delegates to the order-only lookup, so the result is null when the order is linked more
		// than once.
		return getFetchLink(order.getId(),OrderTypeEnum.getType(order));
	}

	

}
