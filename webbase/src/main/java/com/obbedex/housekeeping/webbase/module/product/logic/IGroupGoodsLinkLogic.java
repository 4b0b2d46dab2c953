/*
 * Declares operations on the links between a group and its goods, where each link is keyed by
 * group, goods id and goods type. Clearing a group's links and re-sorting a link are also scoped
 * by an organisation id and type. Adding takes the group and goods entities plus an optional sort
 * value.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IGroupGoodsLinkLogic extends
        IEntityLogic<GroupGoodsLinkEntity> {


    /*
        * 清理掉分组所有link
        * */
    boolean delGroupGoodsLink(final long groupId, final long orgId, final int orgType);

     /**
     * 添加一个product 到group
     */
    boolean addGroupGoods(GroupInfoEntity groupInfo, GoodsInfoEntity goodsInfo, Integer sort);

    /**
     * Looks up one link by group, goods id and goods type; unlike the delete and sort methods, it
     * takes no organisation id or type.
     */
    GroupGoodsLinkEntity getGroupGoods(final long groupId, final long goodsId, int goodsType);

    /*
   * 改变排序值
   * */
    boolean changeGroupGoodsSort(final long orgId, final int orgType,
                                 final long groupId,
                                 final long goodsId, final int goodsType, final int sort);
}
