/*
 * Declares a hot-goods lookup and an add operation for an organisation; both key on the
 * organisation's id and type.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgHotGoodsLinkDBLogic extends IEntityLogic<OrgHotGoodsLinkEntity> {

     /**
      * A hot-goods entry is identified by the organisation together with the goods id and goods
      * type.
      */
     OrgHotGoodsLinkEntity getHotGoods(final Long orgId, final Integer orgType, final Long goodsId, final Integer goodsType);


      OrgHotGoodsLinkEntity addHotGoods(final Long orgId, final Integer orgType,GoodsInfoEntity goods,Integer sort);
}
