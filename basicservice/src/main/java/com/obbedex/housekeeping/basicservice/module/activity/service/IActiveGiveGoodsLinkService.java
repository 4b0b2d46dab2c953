/*
 * Service contract for reward-goods links: it lists the goods given by one activity of a given
 * type and clears every cached entry of this kind.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;

import java.util.List;

public interface IActiveGiveGoodsLinkService extends IEntityDataService<ActivityRewardGoodsLinkEntity>{

	/**
	 * 获取赠送的商品
	 * @param activityId
	 * @param activietyType
	 * @return
	 */
	List<ActivityRewardGoodsLinkEntity> getGiveGoodsList(Long activityId,
			Integer activietyType);

	/**
	 * 清除所有缓存
	 */
	void delAllCache();

}
