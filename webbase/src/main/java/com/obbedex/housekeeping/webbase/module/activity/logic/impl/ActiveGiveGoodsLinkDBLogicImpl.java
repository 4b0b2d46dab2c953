/*
 * Answers the link queries by filling a fresh ActiveGiveGoodsLinkEntity with the given keys and
 * passing it as a filter to MapperDao's find or getCount, using the mapper injected into the
 * constructor. Any null key short-circuits to an empty list, null or zero, so no query runs for
 * it.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.ActiveGiveGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActiveGiveGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGiveGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveGiveGoodsLinkDBLogicImpl extends MapperDao<ActiveGiveGoodsLinkEntity>
        implements IActiveGiveGoodsLinkDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(ActiveGiveGoodsLinkDBLogicImpl.class);

    @Inject
    public ActiveGiveGoodsLinkDBLogicImpl(IActiveGiveGoodsLinkMapper mapper) {
        // MapperDao receives the mapper and the entity class it maps.
        super(mapper,ActiveGiveGoodsLinkEntity.class);
    }

    @Override
    public List<ActiveGiveGoodsLinkEntity> getGoodsList(Long activityId, Integer activityType) {
        if(activityId == null || activityType == null){
            return Lists.newArrayList();
        }

        ActiveGiveGoodsLinkEntity param = new ActiveGiveGoodsLinkEntity();
        param.setActiveId(activityId);
        param.setActivityType(activityType);
        // Passes null for the remaining find arguments, unlike getGoodsListByGoods, which passes
        // its page number and size as the last two.
        List<ActiveGiveGoodsLinkEntity> lists = find(param,null,null,null);
        return lists;
    }

    @Override
    public ActiveGiveGoodsLinkEntity getGoods(Long activityId, Integer activityType, Long goodsId, Integer goodsType) {
        if(activityId == null || activityType == null || goodsId == null || goodsType == null){
            return null;
        }
        ActiveGiveGoodsLinkEntity param = new ActiveGiveGoodsLinkEntity();
        param.setActiveId(activityId);
        param.setActivityType(activityType);
        param.setGiveGoodsId(goodsId);
        param.setGiveGoodsType(goodsType);
        List<ActiveGiveGoodsLinkEntity> lists = find(param,null,null,null);
        // If several links share all four keys, the first one find returns is used; an empty or
        // null result gives null.
        if(lists != null && !lists.isEmpty()){
            return lists.get(0);
        }
        return null;
    }

    @Override
    public List<ActiveGiveGoodsLinkEntity> getGoodsListByGoods(Long goodsId, Integer goodsType,
                                                        Integer pageNo, Integer pageSize) {
        // Only the goods keys are set, so links from any activity of any type match; pageNo and
        // pageSize go straight to find unchecked.
        if(goodsId != null && goodsType != null) {
            ActiveGiveGoodsLinkEntity param = new ActiveGiveGoodsLinkEntity();
            param.setGiveGoodsId(goodsId);
            param.setGiveGoodsType(goodsType);
            return find(param,null,pageNo,pageSize);
        }
        return Lists.newArrayList();
    }

    @Override
    public long getGoodsCount(Long goodsId, Integer goodsType) {
        if(goodsId == null || goodsType == null){
            return 0;
        }

        ActiveGiveGoodsLinkEntity param = new ActiveGiveGoodsLinkEntity();
        param.setGiveGoodsId(goodsId);
        param.setGiveGoodsType(goodsType);
        // Uses the same goods-only filter as getGoodsListByGoods.
        return getCount(param);
    }
}
