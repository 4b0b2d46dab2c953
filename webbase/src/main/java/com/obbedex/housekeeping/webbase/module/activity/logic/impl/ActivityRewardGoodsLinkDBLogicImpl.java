/*
 * Reads the link rows that tie a given goods item (give goods id plus type) to an activity, using
 * the generic MapperDao base. Each method fills just the fields it filters on in a fresh entity
 * and passes it to the inherited find or getCount. No method here writes rows.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityRewardGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGiveGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class ActivityRewardGoodsLinkDBLogicImpl extends MapperDao<ActivityRewardGoodsLinkEntity> implements IActivityRewardGoodsLinkDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(ActivityRewardGoodsLinkDBLogicImpl.class);
    @Inject
    public ActivityRewardGoodsLinkDBLogicImpl(IActiveGiveGoodsLinkMapper mapper) {
        super(mapper, ActivityRewardGoodsLinkEntity.class);
    }

    @Override
    public List<ActivityRewardGoodsLinkEntity> getGoodsList(Long activityId, Integer activityType) {

        if(activityId == null || activityType == null) return Lists.newArrayList();

        ActivityRewardGoodsLinkEntity param = new ActivityRewardGoodsLinkEntity();
        param.setActiveId(activityId);
        param.setActivityType(activityType);
        List<ActivityRewardGoodsLinkEntity> lists = find(param,null,null,null);
        return lists;
    }

    /**
     * Returns the first link matching both the activity and the give goods, or null for null keys
     * or no match. Unlike the join-link lookup, extra matches are not checked and are simply
     * ignored.
     */
    @Override
    public ActivityRewardGoodsLinkEntity getGoods(Long activityId, Integer activityType, Long goodsId, Integer goodsType) {
        if(activityId == null || activityType == null || goodsId == null || goodsType == null) return null;

        ActivityRewardGoodsLinkEntity param = new ActivityRewardGoodsLinkEntity();
        param.setActiveId(activityId);
        param.setActivityType(activityType);
        param.setGiveGoodsId(goodsId);
        param.setGiveGoodsType(goodsType);

        List<ActivityRewardGoodsLinkEntity> lists = find(param,null,0,3);

        if (lists != null && !lists.isEmpty()) {
            return lists.get(0);
        }

        return null;
    }

    /**
     * Lists the links that give one goods item across all activities, passing the caller's pageNo
     * and pageSize straight to find. Null goods keys yield an empty list.
     */
    @Override
    public List<ActivityRewardGoodsLinkEntity> getGoodsListByGoods(Long goodsId, Integer goodsType,Integer pageNo,Integer pageSize) {

        if(goodsId == null || goodsType == null) return Lists.newArrayList();

        ActivityRewardGoodsLinkEntity param = new ActivityRewardGoodsLinkEntity();

        param.setGiveGoodsId(goodsId);
        param.setGiveGoodsType(goodsType);

        List<ActivityRewardGoodsLinkEntity> lists = find(param,null,pageNo,pageSize);
        return lists;
    }

    /**
     * Counts the links that give the goods item over every activity, using the same filter as
     * getGoodsListByGoods. Null keys return 0 without a query.
     */
    @Override
    public long getGoodsCount(Long goodsId, Integer goodsType) {

        if(goodsId == null || goodsType == null) return 0;

        ActivityRewardGoodsLinkEntity param = new ActivityRewardGoodsLinkEntity();

        param.setGiveGoodsId(goodsId);
        param.setGiveGoodsType(goodsType);

        return getCount(param);
    }
}
