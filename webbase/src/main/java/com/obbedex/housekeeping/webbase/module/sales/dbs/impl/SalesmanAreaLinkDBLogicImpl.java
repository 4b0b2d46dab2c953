/*
 * Implements ISalesmanAreaLinkDBLogic on MapperDao and answers getSalesArea by querying
 * SalesmanAreaLinkEntity rows that match a user id and user type.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanAreaLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesmanAreaLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesmanAreaLinkDBLogicImpl extends MapperDao<SalesmanAreaLinkEntity> implements ISalesmanAreaLinkDBLogic{

	protected static final Logger logger = LoggerFactory.getLogger(SalesmanAreaLinkDBLogicImpl.class);

	@Inject
	public SalesmanAreaLinkDBLogicImpl(ISalesmanAreaLinkMapper mapper) {
		super(mapper, SalesmanAreaLinkEntity.class);
	}

	@Override
	public List<SalesmanAreaLinkEntity> getSalesArea(Long userId, Integer userType) {
		
		// If either key is missing the result is null rather than an empty list, so callers must
		// check for null.
		if(userId==null || userType==null){
			return null;
		}

		SalesmanAreaLinkEntity param = new SalesmanAreaLinkEntity();
		param.setUserId(userId);
		param.setUserType(userType);

		// The example entity carries only the two keys; the other three arguments to find are
		// passed as null.
		List<SalesmanAreaLinkEntity> list  =  find(param, null, null, null);


		return list;
	}

}
