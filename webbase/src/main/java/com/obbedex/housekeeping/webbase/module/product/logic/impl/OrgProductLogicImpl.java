/*
 * Looks up org-owned products through the injected mapper, each query a Wheres filter sorted by id
 * descending. getShopProduct fixes the org type to shop, while getOrgProduct takes the type from
 * the caller and guards its inputs. The "FromCache" variant only delegates to the database query,
 * and getOrgProductByProduct lists the rows tied to one product id.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgProductMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Lookups of org-owned products by name and org, returning the newest (highest id) match.
 */
public class OrgProductLogicImpl extends MapperDao<OrgProductEntity> implements IOrgProductLogic {

	/**
	 * Injected apart from the mapper given to the constructor; all queries in this class use this
	 * field.
	 */
	@Inject
	 IOrgProductMapper _shopProductMapper;

	@Inject
	public OrgProductLogicImpl(IOrgProductMapper mapper) {
		super(mapper, OrgProductEntity.class);
	}

	@Override
	public OrgProductEntity getShopProduct(Long shopId, String productName) {
		// Unlike getOrgProduct there is no null guard; a null shop id or name goes to Wheres
		// unchecked.
		Wheres where = Wheres.where().equal("name", productName).equal("orgId", shopId)
				.equal("orgType", OrgTypeEnum.shop.getIndex()).orderDesc("id");
		 List<OrgProductEntity> shopProductEntityList = _shopProductMapper.getWhereEntityList(OrgProductEntity.class, where,
				 0, 3);
		 if(shopProductEntityList!=null&&shopProductEntityList.size()>=1) {
			 return shopProductEntityList.get(0);
		 }
		return null;
	}

	@Override
	public OrgProductEntity getOrgProduct(Long orgId, Integer orgType, String productName) {
		// A null org or type, or an empty name, returns null without querying.
		if(orgId==null||orgType==null||StringUtils.isEmpty(productName)) {
			return null;
		}
		Wheres where = Wheres.where().equal("name", productName).equal("orgId", orgId)
				.equal("orgType", orgType).orderDesc("id");
		 List<OrgProductEntity> shopProductEntityList = _shopProductMapper.getWhereEntityList(OrgProductEntity.class, where,
				 0, 3);
		 if(shopProductEntityList!=null&&shopProductEntityList.size()>=1) {
			 return shopProductEntityList.get(0);
		 }
		return null;
	}

	/**
	 * No cache is read; this is the same database query as getShopProduct.
	 */
	@Override
	public OrgProductEntity getShopProductFromCache(Long shopId, String productName) {
		return getShopProduct(shopId, productName);
	}

	@Override
	public List<OrgProductEntity> getOrgProductByProduct(Long productId) {
		// A null productId is passed to Wheres unchecked, and no page bounds are given.
		Wheres where = Wheres.where().equal("productId", productId).orderDesc("id");
		List<OrgProductEntity> shopProductEntityList = _shopProductMapper.getWhereEntityList(OrgProductEntity.class, where, null, null);
		return shopProductEntityList;
	}





}
