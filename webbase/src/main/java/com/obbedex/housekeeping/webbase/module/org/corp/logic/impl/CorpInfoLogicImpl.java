/*
 * Answers corp-level queries: the shops owned by a corp, their ids, a corp by its name, and the
 * corps with nstatus 0. Shop rows come through the injected shop logic, matched on org id plus the
 * corp org type, while corp rows come from the inherited find.
 */
package com.obbedex.housekeeping.webbase.module.org.corp.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.mapper.ICorpInfoMapper;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @ClassName: CorpInfoLogicImpl
 * @Description: 集团基本信息的逻辑类实现类
 */
public class CorpInfoLogicImpl extends MapperDao<CorpInfoEntity> implements ICorpInfoLogic {

	@Inject
	private ICorpInfoMapper _corpdao;

	@Inject
	IShopLogic _shopLogic;

	@Inject
	public CorpInfoLogicImpl(ICorpInfoMapper dao) {
		super(dao, CorpInfoEntity.class);
	}

	@Override
	public List<Long> getShopIds(long corpId) {
		List<ShopInfoEntity> shops = getShops(corpId);
		if (shops == null || shops.size() < 1) {
			return Lists.newArrayList();
		}

		List<Long> shopIdlist = Lists.newArrayList();

		for (ShopInfoEntity shop : shops) {
			shopIdlist.add(shop.getId());
		}

		return shopIdlist;
	}

	@Override
	public List<ShopInfoEntity> getShops(long corpId) {
		ShopInfoEntity shopParam = new ShopInfoEntity();
		shopParam.setOrgId(corpId);
		shopParam.setOrgType(OrgTypeEnum.corp.getIndex());
		List<ShopInfoEntity> lists = Lists.newArrayList();
		List<ShopInfoEntity> shopList = null;
		int pageNum = 0;
		// Calls find with page numbers 0, 1, 2 and so on; an empty page returns at once, and a
		// page shorter than 100 ends the loop, so pages of 100, 100 and 30 stop after the third
		// with 230 shops.
		int pageSize = 100;
		do {
			shopList = _shopLogic.find(shopParam, null, pageNum++, pageSize);
			if (shopList == null || shopList.size() < 1) {
				return lists;
			}

			for (ShopInfoEntity shopInfo : shopList) {
				lists.add(shopInfo);
			}

		} while (shopList.size() >= pageSize);
		return lists;
	}

	@Override
	public Collection<ShopInfoEntity> getShops(long corpId, List<Long> shopIdList) {
		// Each id is loaded on its own, and missing shops or shops of another org or org type are
		// skipped; keying by id drops duplicates, so [5, 5, 9] yields at most two shops in
		// hash-map order.
		Map<Long, ShopInfoEntity> shopList = Maps.newHashMap();
		for (long shopId : shopIdList) {
			ShopInfoEntity shopEntity = _shopLogic.get(shopId);
			if (shopEntity == null) {
				continue;
			}

			// 异常，非本集团的数据
			if (shopEntity.getOrgId() != corpId
					|| !Objects.equals(shopEntity.getOrgType(), OrgTypeEnum.corp.getIndex())) {
				continue;
			}

			shopList.put(shopEntity.getId(), shopEntity);
		}// end for
		return shopList.values();
	}

	@Override
	public CorpInfoEntity getByName(String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		CorpInfoEntity param = new CorpInfoEntity();
		param.setName(name);
		// Three rows are read only to prove uniqueness: two or more matches make checkArgument
		// throw IllegalArgumentException.
		List<CorpInfoEntity> corpList = find(param, null, 0, 3);
		if (corpList == null || corpList.size() < 1) {
			return null;
		}
		Preconditions.checkArgument(corpList.size() < 2);
		return corpList.get(0);
	}

	@Override
	public List<CorpInfoEntity> getCorpList() {
		CorpInfoEntity param = new CorpInfoEntity();
		// Only corps with nstatus 0 match; null paging arguments are handed to find.
		param.setNstatus(0);
		List<CorpInfoEntity> corpList = find(param, null, null, null);
		return corpList;
	}

}
