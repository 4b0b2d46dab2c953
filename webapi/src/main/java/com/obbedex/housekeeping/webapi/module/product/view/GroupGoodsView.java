/*
 * Holds a group id together with the list of GroupGoodsLInkInfoView items for that group, plus
 * whatever BaseVO supplies; it only stores values.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;

import java.util.List;

public class GroupGoodsView extends BaseVO {


    private Long groupId;
    /**
     * The list is stored and returned as the same object it was given, so it may be null or empty.
     */
    private List<GroupGoodsLInkInfoView> goodsList;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public List<GroupGoodsLInkInfoView> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GroupGoodsLInkInfoView> goodsList) {
        this.goodsList = goodsList;
    }

}
