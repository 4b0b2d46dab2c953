package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 商品参加的活动关联关系表
 *
 *
 */
public interface IActivityGoodsJoinLinkDBLogic extends IEntityLogic<ActivityGoodsJoinLinkEntity> {

	/**
	 * 商品是否参加了活动
	 * 
	 * 参加了，则返回参加记录，否则，返回空
	 * 
	 * @param goodsId
	 * @param goodsType
	 * @param activityId
	 * @param activityType
	 * @return
	 */
	ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType, Long activityId,
			Integer activityType);

	/**
	 * 商品是否参加了活动
	 * 
	 * 参加了，则返回参加记录，否则，返回空
	 * 
	 * @param goodsId
	 * @param goodsType
	 * @return
	 */
	ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType);

	/**
	 * 加入活动,成功返回活动记录，否则，返回空（加入的时候，默认加入一份商品）
	 * 
	 * NOTE: 若商品已经参加了活动，则更新其参加的个数
	 * 
	 * @param goodsId     加入活动的商品Id
	 * @param goodsType   加入活动的商品类型
	 * @param goodsCount  加入活动的商品数目
	 * @param activityId  活动Id
	 * @param activityType 活动类型
	 */
	ActivityGoodsJoinLinkEntity goodsJoinActivity(Long goodsId, Integer goodsType,Integer goodsCount, Long activityId, Integer activityType);

	/**
	 * 删除商品参加的活动
	 * 
	 * @param goodsId      加入活动的商品Id
	 * @param goodsType    加入活动的商品类型
	 * @param activityId   活动Id
	 * @param activityType 活动类型
	 */
	void delGoodsJoinActivity(Long goodsId, Integer goodsType, Long activityId, Integer activityType);

	/**
	 * 删除活动参加的商品
	 * 
	 * @param activityId   活动Id
	 * @param activityType 活动类型
	 */
	void delGoodsJoinActivity(Long activityId, Integer activityType);
}
