/*
 * Implements the recharge activity lookup on the generic mapper-backed data access class. The
 * constructor passes the injected mapper and entity class to the base class. getRecharge fills an
 * example entity with the cost converted to cents, runs the inherited find, and expects at most
 * one match.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IRechargeActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IRechargeActivityMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RechargeActivityDBLogicImpl extends MapperDao<RechargeActivityEntity> implements
        IRechargeActivityDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(RechargeActivityDBLogicImpl.class);

    @Inject
    public RechargeActivityDBLogicImpl(IRechargeActivityMapper mapper) {
        super(mapper, RechargeActivityEntity.class);

    }

    @Override
    public RechargeActivityEntity getRecharge(Long orgId, Integer orgType, Double costMoney) {

        // Any missing argument yields null without touching the database.
        if (orgId == null || orgType == null || costMoney == null) {
            return null;
        }

        RechargeActivityEntity param = new RechargeActivityEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        // 金额转换为分
        param.setCostMoney(costMoney == null?0L:Math.round(costMoney*100));

        List<RechargeActivityEntity> lists = this.find(param, null, 0, 3);
        // No matching activity also yields null.
        if (lists == null || lists.isEmpty()){
            return null;
        }

        // Two or more matches throw IllegalArgumentException instead of silently returning the
        // first.
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }
}
