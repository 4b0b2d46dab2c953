/*
 * Service contract for links between activities and the goods that take part in them.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;

import java.util.List;

public interface IActivityGoodsJoinLinkService extends IEntityDataService<ActivityGoodsJoinLinkEntity>{

	/**
	 * 获取参与活动商品集合
	 * @param activityId
	 * @param activietyType
	 * @return
	 */
	List<ActivityGoodsJoinLinkEntity> getJoinGoodsList(Long activityId,
			Integer activietyType);

	/**
	 * 清除所有缓存
	 */
	void delAllCache();

	/**
	 * Returns the link rows for one goods id and type under an activity type. The implementation
	 * returns null, not an empty list, when any argument is null.
	 */
	List<ActivityGoodsJoinLinkEntity> isGoodsJoinActivity(Long goodsId,
			Integer goodsType, Integer activityType);

}
