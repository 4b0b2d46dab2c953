/*
 * Keeps an organisation's hot-goods list, one row per org id, org type, goods id and goods type,
 * using the find and save inherited from MapperDao. addHotGoods derives the goods type, calls
 * getHotGoods to look for that key, and saves a new row only when none exists.
 */
package com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IOrgHotGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.mapper.IOrgHotGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHotGoodsLinkDBLogicImpl extends MapperDao<OrgHotGoodsLinkEntity> implements IOrgHotGoodsLinkDBLogic {

	protected final static Logger logger = LoggerFactory.getLogger(OrgHotGoodsLinkDBLogicImpl.class);

	@Inject
	public OrgHotGoodsLinkDBLogicImpl(IOrgHotGoodsLinkMapper mapper) {
		super(mapper, OrgHotGoodsLinkEntity.class);
	}

	@Override
	public OrgHotGoodsLinkEntity getHotGoods(Long orgId, Integer orgType, Long goodsId, Integer goodsType) {
		// Any null part of the key returns null without a query.
		if (orgId == null || orgType == null || goodsId == null || goodsType == null) {
			return null;
		}
		OrgHotGoodsLinkEntity param = new OrgHotGoodsLinkEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setGoodsId(goodsId);
		param.setGoodsType(goodsType);
		List<OrgHotGoodsLinkEntity> goodsList = find(param, null, 0, 3);
		if (goodsList == null || goodsList.isEmpty()) {
			return null;
		}
		// Two rows for one key throw IllegalArgumentException rather than returning either.
		Preconditions.checkArgument(goodsList.size() < 2);
		return goodsList.get(0);

	}

	@Override
	public OrgHotGoodsLinkEntity addHotGoods(Long orgId, Integer orgType, GoodsInfoEntity goodsInfo, Integer sort) {
		if (orgId == null || orgType == null || goodsInfo == null) {
			return null;
		}
		// A negative goods type from GoodsTypeEnum makes the call return null before any lookup.
		int goodsType = GoodsTypeEnum.getGoodsType(goodsInfo);
		if (goodsType < 0) {
			return null;
		}

		// An existing link for the same goods is returned as it is, so no duplicate is created.
		OrgHotGoodsLinkEntity existing = getHotGoods(orgId, orgType, goodsInfo.getId(), goodsType);
		if (existing != null) {
			return existing;
		}
		OrgHotGoodsLinkEntity link = new OrgHotGoodsLinkEntity();
		link.setOrgId(orgId);
		link.setOrgType(orgType);
		link.setGoodsId(goodsInfo.getId());
		link.setGoodsType(goodsType);
		link.setGoodsName(goodsInfo.getName());
		// Only the key, goods name and sort are set here; a null sort becomes 100, so a hot item
		// added without a sort is stored with 100.
		link.setSort(sort == null ? 100 : sort);

		return save(link);
	}

}
