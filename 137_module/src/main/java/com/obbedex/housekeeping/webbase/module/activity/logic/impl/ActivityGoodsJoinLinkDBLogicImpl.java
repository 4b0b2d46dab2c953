/*
 * Stores, looks up and removes links between goods and activities through the inherited MapperDao
 * find, save and delete on ActivityGoodsJoinLinkEntity. Each lookup builds a probe entity with
 * only the fields to match set and passes it to find. goodsJoinActivity first deletes every
 * existing link for the same goods id, goods type and activity type, then saves the new one, so
 * repeated joins replace links rather than add to them. Every deletion first passes the link to
 * the injected global service's cleanCache. The two delete methods reuse isGoodsJoinActivity and
 * getGoodsList for lookup and log failures instead of throwing.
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

/**
 * 
 * 保存商品参加的活动关系
 * 
 * 
 */
public class ActivityGoodsJoinLinkDBLogicImpl extends MapperDao<ActivityGoodsJoinLinkEntity> implements IActivityGoodsJoinLinkDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkDBLogicImpl.class);

	@Inject
	IGlobalService _globalService;

	@Inject
	public ActivityGoodsJoinLinkDBLogicImpl(IActiveGoodsJoinLinkMapper mapper) {
		super(mapper, ActivityGoodsJoinLinkEntity.class);
	}

	@Override
	// 获取某个活动中的商品信息
	public List<ActivityGoodsJoinLinkEntity> getGoodsList(Long activityId, Integer activityType) {
		// A missing argument gives an empty list rather than null, so callers can loop over the
		// result without a null check.
		if (activityId == null || activityType == null) {
			return Lists.newArrayList();
		}

		ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
		param.setActiveId(activityId);
		param.setActivityType(activityType);

		List<ActivityGoodsJoinLinkEntity> lists = find(param, null, null, null);
		return lists;

	}

	@Override
	public ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType, Long activityId) {
		if (goodsId == null || goodsType == null || activityType == null || activityId == null) {
			return null;
		}

		ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);
		param.setActivityType(activityType);
		param.setActiveId(activityId);

		List<ActivityGoodsJoinLinkEntity> lists = find(param, null, 0, 3);
		if (lists == null || lists.isEmpty()) {
			return null;
		}
		// More than one match makes Guava throw IllegalArgumentException, so duplicate rows
		// surface as an error instead of one being picked.
		Preconditions.checkArgument(lists.size() < 2);// 不允许查询出多个同样的记录
		return lists.get(0);
	}

	@Override
	/**
	 * 让商品参与活动，如果已经参与，替换掉原来的活动 
	 */
	public ActivityGoodsJoinLinkEntity goodsJoinActivity(Long goodsId, Integer goodsType, Integer goodsCount, Long activityId, Integer activityType) {
		if (goodsId == null || goodsType == null || activityId == null || activityType == null) {
			return null;
		}

		// Any failure is logged and ends in a null return rather than an exception.
		try {
			ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
			param.setGoodsType(goodsType);
			param.setGoodsId(goodsId);
			param.setActivityType(activityType);
			// The probe has no activity id, so links from this goods to any activity of the same
			// activity type match and are removed.
			List<ActivityGoodsJoinLinkEntity> oldLinks = find(param, null, null, null);
			if (oldLinks != null) {
				for (ActivityGoodsJoinLinkEntity link : oldLinks) {
					// The cache entry is cleared before the row is deleted.
					_globalService.cleanCache(link);
					delete(link);// 一个服务商品同时只能参加一个活动
				}
			}
			// The count is forced to at least 1: null, 0 and -5 all become 1, while 4 stays 4.
			Integer count = goodsCount;
			if (count == null) {
				count = 1;
			}
			if (count < 1) {
				count = 1;
			}

			ActivityGoodsJoinLinkEntity newLink = new ActivityGoodsJoinLinkEntity();
			newLink.setGoodsType(goodsType);
			newLink.setGoodsId(goodsId);
			newLink.setActivityType(activityType);
			newLink.setActiveId(activityId);
			newLink.setGoodsCount(count);
			return save(newLink);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public void delGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType, Long activiyId) {
		if (goodsId == null || goodsType == null || activityType == null || activiyId == null) {
			return;
		}

		try {
			// Reuses the four-key lookup; a duplicate-row exception from it is caught and logged
			// below.
			ActivityGoodsJoinLinkEntity link = isGoodsJoinActivity(goodsId, goodsType, activityType, activiyId);
			if (link == null) {
				return;
			}
			_globalService.cleanCache(link);
			delete(link);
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
			// getGoodsList cannot return null here because both arguments were checked above.
			List<ActivityGoodsJoinLinkEntity> lists = getGoodsList(activityId, activityType);
			for (ActivityGoodsJoinLinkEntity link : lists) {
				_globalService.cleanCache(link);
				this.delete(link);
			}
			// Logs how many links were deleted; if a delete throws partway through, this line is
			// not reached and only the error is logged.
			logger.info("delGoodsJoinActivity ok :{}个", lists.size());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
