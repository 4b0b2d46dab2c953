/*
 * Declares lookup and creation of an organisation's hot-goods links, each identified by org id,
 * org type, goods id and goods type; OrgHotGoodsLinkDBLogicImpl returns an existing link instead
 * of adding a second.
 */
package com.obbedex.housekeeping.webbase.module.eshop.group.logic;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgHotGoodsLinkDBLogic extends IEntityLogic<OrgHotGoodsLinkEntity> {

	OrgHotGoodsLinkEntity getHotGoods(Long orgId, Integer orgType, Long goodsId, Integer goodsType);

	OrgHotGoodsLinkEntity addHotGoods(Long orgId, Integer orgType, GoodsInfoEntity goodsInfo, Integer sort);

}
