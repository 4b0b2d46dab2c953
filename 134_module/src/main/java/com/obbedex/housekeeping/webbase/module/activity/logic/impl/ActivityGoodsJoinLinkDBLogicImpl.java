/*
 * Keeps the link rows that record which goods, by id and type, have joined which activity, by id
 * and type, using the generic mapper access inherited from MapperDao. Joining and deleting a
 * single pair both first look up the existing row with the four-key lookup, so at most one row per
 * goods-activity pair is expected. A second match raises an error that those callers catch and
 * log. Joining replaces any existing row instead of adding to its count, and deleting by activity
 * removes the rows of all goods of that activity in one statement.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGoodsJoinLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityGoodsJoinLinkDBLogicImpl extends MapperDao<ActivityGoodsJoinLinkEntity>
		implements IActivityGoodsJoinLinkDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkDBLogicImpl.class);

	@Inject
	public ActivityGoodsJoinLinkDBLogicImpl(IActiveGoodsJoinLinkMapper mapper) {
		super(mapper, ActivityGoodsJoinLinkEntity.class);
	}

	@Override
	public ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType, Long activityId, Integer activityType) {
		if (goodsId == null || goodsType == null || activityId == null || activityType == null) {
			return null;
		}

		ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);
		param.setActivityType(activityType);
		param.setActiveId(activityId);

		// Asks for up to three rows rather than one so that a duplicate pair can be seen; two or
		// more matches make checkArgument throw IllegalArgumentException, which goodsJoinActivity
		// and delGoodsJoinActivity catch and turn into a null result or a plain return.
		List<ActivityGoodsJoinLinkEntity> lists = this.find(param, null, 0, 3);
		if (lists == null || lists.isEmpty()) {
			return null;
		}

		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}

	@Override
	public ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType) {
		if (goodsId == null || goodsType == null) {
			return null;
		}

		ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);

		// Matches on goods only, so any one link is enough to report that the goods joined an activity.
		List<ActivityGoodsJoinLinkEntity> lists = this.find(param, null, 0, 1);
		if (lists == null || lists.isEmpty()) {
			return null;
		}

		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}

	@Override
	public ActivityGoodsJoinLinkEntity goodsJoinActivity(Long goodsId,Integer goodsType, Integer goodsCount, Long activityId, Integer activityType) {
		if (goodsId == null || goodsType == null || activityId == null || activityType == null) {
			return null;
		}
		try {
			ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(goodsId, goodsType, activityId, activityType);
			if (link != null) {
				// The old row is deleted and a new one saved, so joining again with goodsCount 3
				// after an earlier join with 5 leaves 3, not 8.
				this.delete(link);
			}

			// A missing or non-positive count becomes one, so both 0 and -2 are saved as 1.
			if(goodsCount == null)
				goodsCount = 1;
			if(goodsCount < 1)
				goodsCount = 1;
			
			link = new ActivityGoodsJoinLinkEntity();
			link.setGoodsType(goodsType);
			link.setGoodsId(goodsId);
			link.setActivityType(activityType);
			link.setActiveId(activityId);
			link.setGoodsCount(goodsCount);
			// Any failure in the lookup, delete or save is logged and yields null, so callers get
			// null both for missing arguments and for errors.
			return this.save(link);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void delGoodsJoinActivity(Long goodsId, Integer goodsType, Long activityId, Integer activityType) {
		if (goodsId == null || goodsType == null || activityId == null || activityType == null) {
			return;
		}
		try {
			ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(goodsId, goodsType, activityId, activityType);
			if (link == null) {
				return;
			}

			this.delete(link);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void delGoodsJoinActivity(Long activityId, Integer activityType) {
		if (activityId == null || activityType == null) {
			return;
		}
		try {
			// Filters on the column names activeId and activityType, the same fields the lookups
			// above set; goods id and type are not restricted, so the links of all goods of that
			// activity are removed.
			Wheres wheres = Wheres.where().equal("activeId", activityId).equal("activityType", activityType);

			this.deleteWhere(ActivityGoodsJoinLinkEntity.class, wheres);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
