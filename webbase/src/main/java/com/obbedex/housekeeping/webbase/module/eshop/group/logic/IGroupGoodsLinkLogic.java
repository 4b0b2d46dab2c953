/*
 * Declares the operations on links that place a goods item in a group: adding, finding and
 * re-sorting one link, deleting a group's links and clearing their cached entries.
 * GroupGoodsLinkLogicImpl implements it, with each link keyed by group id, goods id and goods
 * type.
 */
package com.obbedex.housekeeping.webbase.module.eshop.group.logic;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IGroupGoodsLinkLogic extends IEntityLogic<GroupGoodsLinkEntity> {

	void delCache();

	boolean delGroupGoodsLink(long groupId, long orgId, int orgType);

	boolean addGroupGoods(GroupInfoEntity groupInfo, GoodsInfoEntity goodsInfo, Integer sort);

	GroupGoodsLinkEntity getGroupGoods(long groupId, long goodsId, int goodsType);

	boolean changeGroupGoodsSort(long orgId, int orgType, long groupId, long goodsId, int goodsType, int sort);
	

}
