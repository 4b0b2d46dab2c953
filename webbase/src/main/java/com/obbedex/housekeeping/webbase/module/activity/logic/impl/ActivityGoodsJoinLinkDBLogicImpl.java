/*
 * Keeps the link rows that attach a goods item (id plus type) to an activity (id plus type), on
 * top of the generic MapperDao base. Lookups fill a fresh entity with just the keys they filter on
 * and pass it to the inherited find. The write methods locate existing links through those lookups
 * and clear each link from the injected global service's cache before deleting it.
 * goodsJoinActivity then saves a fresh link, so joining the same goods again replaces the old link
 * instead of adding a second one. Write methods catch and log exceptions, while the lookups let
 * them reach the caller.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGoodsJoinLinkMapper;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class ActivityGoodsJoinLinkDBLogicImpl extends MapperDao<ActivityGoodsJoinLinkEntity> implements IActivityGoodsJoinLinkDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkDBLogicImpl.class);

    /**
     * Set by field injection after construction; it supplies cleanCache, which every delete path
     * here calls on a link just before deleting it.
     */
    @Inject
    IGlobalService _globalService;

    @Inject
    public ActivityGoodsJoinLinkDBLogicImpl(IActiveGoodsJoinLinkMapper mapper) {
        super(mapper, ActivityGoodsJoinLinkEntity.class);
    }

    /**
     * Returns all links of one activity, filtered by activity id and type, with null for the other
     * three find arguments. A null id or type gives a new empty list without querying.
     */
    @Override
    public List<ActivityGoodsJoinLinkEntity> getGoodsList(Long activityId, Integer activityType) {
        if(activityId == null || activityType == null) return Lists.newArrayList();

        ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
        param.setActiveId(activityId);
        param.setActivityType(activityType);

        List<ActivityGoodsJoinLinkEntity> lists = find(param,null,null,null);

        return lists;
    }

    /**
     * Returns the single link matching all four keys, or null when any key is null or nothing
     * matches.
     */
    @Override
    public ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType, Long activityId) {
        if(goodsId == null || goodsType == null || activityType == null || activityId == null) return null;

        ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
        param.setGoodsType(goodsType);
        param.setGoodsId(goodsId);
        param.setActivityType(activityType);
        param.setActiveId(activityId);

        // The 0 and 3 sit in the slots that getGoodsListByGoods in the reward-goods link class
        // fills with pageNo and pageSize, so more than one row can come back for the check below.
        List<ActivityGoodsJoinLinkEntity> lists = find(param,null,0,3);

        if (lists != null && !lists.isEmpty()) {
            // At most one link may exist per goods and activity. Two or more matches throw
            // IllegalArgumentException, which reaches callers of this method but is caught and
            // logged by the write methods below.
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        }
        return null;
    }

    /**
     * Returns what save returns, or null when a key is null or anything throws. goodsCount is left
     * out of the null check because it gets a default below.
     */
    @Override
    public ActivityGoodsJoinLinkEntity goodsJoinActivity(Long goodsId, Integer goodsType, Integer goodsCount, Long activityId, Integer activityType) {
        if(goodsId == null || goodsType == null  || activityId == null || activityType == null) return null;
        try
        {

            ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(goodsId,goodsType,activityType,activityId);

            if(link != null)
            {
                // The old link leaves the cache and table before the new row is saved. If save
                // then fails, the old link is already gone and null is returned.
                _globalService.cleanCache(link);
                delete(link);
            }

            Integer count = goodsCount;

            // Count is raised to at least 1: null, 0 or -5 all become 1, while 4 stays 4.
            if(count == null) count = 1;
            if(count < 1) count = 1;

            ActivityGoodsJoinLinkEntity newlink = new ActivityGoodsJoinLinkEntity();
            newlink.setGoodsType(goodsType);
            newlink.setGoodsId(goodsId);
            newlink.setActivityType(activityType);
            newlink.setActiveId(activityId);
            newlink.setGoodsCount(count);

            return save(newlink);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(),e);
        }

        return null;
    }

    /**
     * Nothing happens for null keys or when no link is found. A duplicate-match error from the
     * lookup is logged rather than thrown.
     */
    @Override
    public void delGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType, Long activiyId) {
        if(goodsId == null || goodsType == null || activityType == null || activiyId == null) return;

        try
        {

            ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(goodsId,goodsType,activityType,activiyId);

            if(link == null) return;

            _globalService.cleanCache(link);
            delete(link);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(),e);
        }
    }

    @Override
    public void delGoodsJoinActivity(Long activityId, Integer activityType) {
        if(  activityId == null || activityType == null) return;

        try
        {

            List<ActivityGoodsJoinLinkEntity> lists = getGoodsList(activityId,activityType);

            // An exception part way through ends the loop and is only logged, so links after the
            // failing one stay in place.
            for (ActivityGoodsJoinLinkEntity link:lists) {
                _globalService.cleanCache(link);
                delete(link);
            }

        }
        catch (Exception e)
        {
            logger.error(e.getMessage(),e);
        }
    }
}
