/*
 * Stores and looks up an organisation's hot-goods links through the inherited MapperDao find and
 * save. A link is keyed by organisation id, organisation type, goods id and goods type.
 * addHotGoods uses getHotGoods to return an existing link for the same key. Otherwise it saves a
 * new link with the goods' name, image and sort copied in.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgHotGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgHotGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHotGoodsLinkDBLogicImpl extends MapperDao<OrgHotGoodsLinkEntity> implements IOrgHotGoodsLinkDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(OrgHotGoodsLinkDBLogicImpl.class);

	@Inject
	public OrgHotGoodsLinkDBLogicImpl(IOrgHotGoodsLinkMapper brandMapper) {
		super(brandMapper, OrgHotGoodsLinkEntity.class);
	}

	@Override
	public OrgHotGoodsLinkEntity getHotGoods(Long orgId, Integer orgType, Long goodsId, Integer goodsType) {
		// A null in any key part returns null without a query.
		if(orgId == null || orgType == null || goodsId == null || goodsType == null) {
			return null;
		}
		
		OrgHotGoodsLinkEntity param = new OrgHotGoodsLinkEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setGoodsId(goodsId);
		param.setGoodsType(goodsType);

		List<OrgHotGoodsLinkEntity> goodsList = find(param, null, 0, 3);
		if(goodsList == null || goodsList.isEmpty()) {
			return null;
		} 
		// Two or more rows with the same key throw IllegalArgumentException.
		Preconditions.checkArgument(goodsList.size() < 2);
		
		return goodsList.get(0);
	}

	@Override
	public OrgHotGoodsLinkEntity addHotGoods(Long orgId, Integer orgType, GoodsInfoEntity goodsInfo, Integer sort) {
		if(orgId == null || orgType == null || goodsInfo == null) {
			return null;
		}
		// The type is worked out before the class check, but it is used only for service or
		// product goods.
		int goodsType = GoodsTypeEnum.getGoodsType(goodsInfo);
		// Only service and product goods can become hot goods, and any other class returns null.
		if(goodsInfo instanceof OrgPdServiceEntity || goodsInfo instanceof OrgProductEntity) {
			// An existing link for the same goods is returned as it is, so no duplicate is created.
			OrgHotGoodsLinkEntity existing = getHotGoods(orgId, orgType, goodsInfo.getId(), goodsType);
			if(existing != null) {
				return existing;
			}
			OrgHotGoodsLinkEntity link = new OrgHotGoodsLinkEntity();
			link.setOrgId(orgId);
			link.setOrgType(orgType);
			link.setGoodsId(goodsInfo.getId());
			link.setGoodsType(goodsType);
			
			link.setGoodsImg(goodsInfo.getHeadImg());
			link.setGoodsName(goodsInfo.getName());
			// A null sort gets the same default of 100 that group links use.
			link.setSort(sort == null ? 100 : sort);
			// The caller gets back whatever save returns for the new link.
			return save(link);
		}
		return null;
	}
}
