/*
 * Link lookups and deletion, run through the injected mapper. Overloads that take an order entity
 * get the id and type from it and call the id-based lookups. Those lookups query with an example
 * entity and treat more than one match as an error. Null arguments return null or zero before any
 * query runs.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper.IUserFetchOrderLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFetchOrderLinkDBLogicImpl extends MapperDao<UserFetchOrderLinkEntity> implements IUserFetchOrderLinkDBLogic {

    protected final static Logger logger = LoggerFactory.getLogger(UserFetchOrderLinkDBLogicImpl.class);

    /**
     * Same mapper type as the constructor argument; every query and delete in this class goes
     * through this field.
     */
    @Inject
    IUserFetchOrderLinkMapper _dao;

    @Inject
    public UserFetchOrderLinkDBLogicImpl(IUserFetchOrderLinkMapper mapper) {
        super(mapper, UserFetchOrderLinkEntity.class);
    }

    @Override
    public long resetFetchCashe(Long fetchCashLogId) {
        if (fetchCashLogId == null) {
            return 0;
        }
        // Only rows whose userFetchId equals the given id are deleted; the result is the mapper's
        // count.
        Wheres wheres = Wheres.where().equal("userFetchId", fetchCashLogId);
        return _dao.deleteWhere(UserFetchOrderLinkEntity.class, wheres);
    }

    @Override
    public UserFetchOrderLinkEntity getFetchLink(Long fetchId, Long orderId, Integer orderType) {
        if (fetchId == null || orderId == null || orderType == null) {
            return null;
        }
        try {
            UserFetchOrderLinkEntity param = new UserFetchOrderLinkEntity();
            param.setUserFetchId(fetchId);
            param.setOrderId(orderId);
            param.setOrderType(orderType);

            // param carries the three keys as the filter; fetching up to 3 rows instead of 1 lets
            // the check below see duplicates.
            List<UserFetchOrderLinkEntity> lists = _dao.find(param,null, 0, 3);
            if (lists == null || lists.isEmpty()) {
                return null;
            }
            // the link must be unique
            Preconditions.checkArgument(lists.size() < 2);

            // With two or more matches checkArgument throws IllegalArgumentException, which the
            // catch logs, so duplicates make the method return null instead of a row.
            return lists.get(0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public UserFetchOrderLinkEntity getFetchLink(Long fetchId, HouseWorkerOrderLinkEntity order) {
        if (fetchId == null || order == null) {
            return null;
        }

        // Id and type come from the order; if either is null, the three-argument lookup still
        // returns null.
        return this.getFetchLink(fetchId, order.getId(), OrderTypeEnum.getType(order));
    }



    @Override
    public UserFetchOrderLinkEntity getFetchLink(Long orderId, Integer orderType) {
        if (orderId == null || orderType == null) {
            return null;
        }
        try {
            UserFetchOrderLinkEntity param = new UserFetchOrderLinkEntity();

            param.setOrderId(orderId);
            param.setOrderType(orderType);

            // Without the fetch id, a link from any fetch to this order matches; one row is
            // returned, two rows fail the check and end in null.
            List<UserFetchOrderLinkEntity> lists = _dao.find(param,null, 0, 3);
            if (lists == null || lists.isEmpty()) {
                return null;
            }
            // the link must be unique
            Preconditions.checkArgument(lists.size() < 2);

            return lists.get(0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public UserFetchOrderLinkEntity getFetchLink(HouseWorkerOrderLinkEntity order) {
        if (order == null) {
            return null;
        }
        return this.getFetchLink(order.getId(),  OrderTypeEnum.getType(order));
    }

}
