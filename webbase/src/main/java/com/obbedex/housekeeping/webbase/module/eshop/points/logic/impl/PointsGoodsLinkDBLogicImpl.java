/*
 * Looks up and counts point-goods link rows by building a param entity with only the key fields
 * set and passing it to the inherited find and getCount. The lookup expects at most one row per
 * org and goods key and treats more as an error.
 */
package com.obbedex.housekeeping.webbase.module.eshop.points.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.IPointsGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.points.mapper.IPointsGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointsGoodsLinkDBLogicImpl extends MapperDao<PointsGoodsLinkEntity> implements IPointsGoodsLinkDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(PointsGoodsLinkDBLogicImpl.class);

	@Inject
	public PointsGoodsLinkDBLogicImpl(IPointsGoodsLinkMapper dao) {
		super(dao, PointsGoodsLinkEntity.class);
	}

	/**
	 * 获取业务积分商品
	 *
	 * @param orgId
	 * @param orgType
	 * @param goodsId
	 * @param goodsType
	 * @return
	 */
	@Override
	public PointsGoodsLinkEntity getPointGoods(Long orgId, Integer orgType, Long goodsId, Integer goodsType) {
		// If any key part is missing, it returns null without querying.
		if (orgId == null || orgType == null || goodsId == null || goodsType == null) {
			return null;
		}
		PointsGoodsLinkEntity param = new PointsGoodsLinkEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setGoodsId(goodsId);
		param.setGoodsType(goodsType);
		// Fetches up to three matches so that a duplicate can be detected; the check below throws
		// IllegalArgumentException when two or more rows share the same org and goods keys.
		List<PointsGoodsLinkEntity> goodsList = this.find(param, null, 0, 3);
		if (goodsList == null || goodsList.isEmpty()) {
			return null;
		}
		Preconditions.checkArgument(goodsList.size() < 2);
		return goodsList.get(0);
	}

	/**
	 * 获取某件商品参与活动的数量
	 *
	 * @param goodsId
	 * @param goodsType
	 * @return
	 */
	@Override
	public long getGoodsCount(Long goodsId, Integer goodsType) {
		// Counts across every org, since only the goods id and type are set; a missing key gives
		// 0.
		if (goodsId == null || goodsType == null) {
			return 0;
		}
		PointsGoodsLinkEntity param = new PointsGoodsLinkEntity();
		param.setGoodsId(goodsId);
		param.setGoodsType(goodsType);
		return this.getCount(param);
	}
}
