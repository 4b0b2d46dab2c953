/*
 * Stores and queries goods-to-activity links through the inherited MapperDao methods find, save,
 * delete and deleteWhere, with each query built from an example entity or a Wheres filter.
 * isGoodsJoinActivity is the shared lookup, and both joining and single deletion call it first. As
 * a result, joining replaces any existing link for the same goods id, goods type and activity
 * type, even one that belongs to another activity. On null keys each method returns null, an empty
 * list or nothing, and the writing methods log exceptions instead of throwing them.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGoodsJoinLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityGoodsJoinLinkDBLogicImpl extends MapperDao<ActivityGoodsJoinLinkEntity> implements IActivityGoodsJoinLinkDBLogic {
    final protected static Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkDBLogicImpl.class);

    @Inject
    public ActivityGoodsJoinLinkDBLogicImpl(IActiveGoodsJoinLinkMapper mapper) {
        super(mapper, ActivityGoodsJoinLinkEntity.class);
    }

    @Override
    public List<ActivityGoodsJoinLinkEntity> getGoodsList(Long activiyId, Integer activityType) {
        // Null keys give a new empty list rather than null, so callers can iterate the result
        // without a check.
        if (activiyId == null || activityType == null) return Lists.newArrayList();
        ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
        param.setActiveId(activiyId);
        param.setActivityType(activityType);

        // Only the activity id and type are set on the example, so every link of that activity
        // matches; the three nulls pass no further find options.
        List<ActivityGoodsJoinLinkEntity> lists = this.find(param, null, null, null);
        return lists;
    }

    @Override
    public ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long id, Integer goodsType, Integer activityType) {
        if (id == null || goodsType == null || activityType == null) {
            return null;
        }

        // The example leaves the activity id unset, so the lookup spans every activity of this
        // type.
        ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
        param.setGoodsType(goodsType);
        param.setGoodsId(id);
        param.setActivityType(activityType);

        List<ActivityGoodsJoinLinkEntity> lists = this.find(param, null, 0, 3);
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        // Throws IllegalArgumentException when two or more links match; this relies on
        // goodsJoinActivity keeping one link per goods id, goods type and activity type by
        // deleting before it saves.
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    @Override
    public ActivityGoodsJoinLinkEntity goodsJoinActivity(Long goodsId, Integer goodsType, Integer goodsCount, Long activiyId, Integer activityType) {
        if (goodsId == null || goodsType == null || activiyId == null || activityType == null) {
            return null;
        }

        try {
            // Any existing link for this goods item and activity type is removed first, even if it
            // belongs to a different activity, so the goods item moves to the new activity rather
            // than appearing in two.
            ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(goodsId, goodsType, activityType);
            if (link != null) {
                this.delete(link);
            }

            // A missing or non-positive count is stored as 1: null becomes 1, 0 becomes 1 and -3
            // becomes 1, while 4 stays 4.
            if (goodsCount == null) {
                goodsCount = 1;
            }
            if (goodsCount < 1) {
                goodsCount = 1;
            }

            ActivityGoodsJoinLinkEntity link333 = new ActivityGoodsJoinLinkEntity();
            link333.setGoodsType(goodsType);
            link333.setGoodsId(goodsId);
            link333.setActivityType(activityType);
            link333.setActiveId(activiyId);
            link333.setGoodsCount(goodsCount);

            return this.save(link333);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public void delGoodsJoinActivity(Long id, Integer goodsType, Integer activityType) {
        if (id == null || goodsType == null || activityType == null) {
            return;
        }

        try {
            // Deletes at most the single link found by the shared lookup; when none exists the
            // call does nothing.
            ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(id, goodsType, activityType);
            if (link == null) {
                return;
            }

            this.delete(link);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public void delGoodsJoinActivity(Long activiyId, Integer activityType) {
        if (activiyId == null || activityType == null) {
            return;
        }

        try {
            // Removes every link matching the activity id and type through a filter, without
            // loading the links first.
            Wheres wheres = Wheres.where().equal("activeId", activiyId).equal("activityType", activityType);
            this.deleteWhere(ActivityGoodsJoinLinkEntity.class, wheres);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
}
