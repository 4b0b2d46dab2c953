/*
 * Looks up buy-give activity goods links through the inherited generic find, backed by an injected
 * mapper. Each lookup fills a fresh entity with only its key values and passes it to find, with
 * the other three arguments null. getGoodsList returns the rows for one activity, while getGoods
 * also narrows by give goods id and type and keeps one row.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActiveGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActiveGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IBuyGiveActiveGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuyGiveActiveGoodsLinkDBLogicImpl extends MapperDao<BuyGiveActiveGoodsLinkEntity> implements IBuyGiveActiveGoodsLinkDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(BuyGiveActiveGoodsLinkDBLogicImpl.class);

    @Inject
    public BuyGiveActiveGoodsLinkDBLogicImpl(IBuyGiveActiveGoodsLinkMapper mapper) {
        super(mapper, BuyGiveActiveGoodsLinkEntity.class);
    }

    @Override
    public List<BuyGiveActiveGoodsLinkEntity> getGoodsList(Long activityId) {
        // A null activity id yields an empty mutable list, so callers can iterate without a null
        // check.
        if (activityId==null) {
            return Lists.newArrayList();
        }
        BuyGiveActiveGoodsLinkEntity param = new BuyGiveActiveGoodsLinkEntity();
        param.setActiveId(activityId);
        List<BuyGiveActiveGoodsLinkEntity> lists = find(param, null, null, null);
        return lists;
    }

    @Override
    public BuyGiveActiveGoodsLinkEntity getGoods(Long activityId, Long goodsId, Integer goodsType) {
        // Any null key returns null without querying.
        if (activityId==null || goodsId==null || goodsType==null) {
            return null;
        }
        BuyGiveActiveGoodsLinkEntity param = new BuyGiveActiveGoodsLinkEntity();
        param.setActiveId(activityId);
        param.setGiveGoodsId(goodsId);
        param.setGiveGoodsType(goodsType);
        List<BuyGiveActiveGoodsLinkEntity> lists = find(param, null, null, null);
        // If several rows share the same activity, goods id and type, only the first in find's
        // order is returned; no rows gives null.
        if (lists!=null && !lists.isEmpty())
        {
            return lists.get(0);
        }
        return null;
    }
}
