/*
 * Finds one product category by organisation id, organisation type, goods type and name through
 * MapperDao's find. It returns null when any argument is missing or the name is empty, when
 * nothing matches, and on a query error, which is logged.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IPdCategoryMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdCategoryLogicImpl extends MapperDao<ProductCategoryEntity> implements IPdCategoryLogic {

	protected static final Logger logger = LoggerFactory.getLogger(PdCategoryLogicImpl.class);

	@Inject
	IPdCategoryMapper _dao;

	@Inject
	public PdCategoryLogicImpl(IPdCategoryMapper dao) {
		super(dao, ProductCategoryEntity.class);
	}

	@Override
	public ProductCategoryEntity getCategory(Long orgId, Integer orgType, Integer goodsTpe, String name) {
		if (orgId == null || orgType == null || goodsTpe == null || StringUtils.isEmpty(name)) {
			return null;
		}
		try {

			ProductCategoryEntity param = new ProductCategoryEntity();
			param.setGoodsType(goodsTpe);
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			param.setName(name);
			List<ProductCategoryEntity> lists = find(param, null, 0, 3);
			if (lists == null || lists.size() < 1) {
				return null;
			}
			// More than one category with the same name for an organisation and goods type throws
			// here; the catch logs it and returns null.
			Preconditions.checkArgument(lists.size() < 2);
			return lists.get(0);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
}
