/*
 * Binds SalesmanFetchOrderLinkEntity to MapperDao through the injected mapper; it adds no methods,
 * so every operation is inherited.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesmanFetchOrderLinkMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesmanFetchOrderLinkDBLogicImpl extends MapperDao<SalesmanFetchOrderLinkEntity> implements ISalesmanFetchOrderLinkDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(SalesmanFetchOrderLinkDBLogicImpl.class);

	/**
	 * Guice injects the ISalesmanFetchOrderLinkMapper, which is passed to MapperDao along with
	 * SalesmanFetchOrderLinkEntity.class.
	 */
	@Inject
	public SalesmanFetchOrderLinkDBLogicImpl(ISalesmanFetchOrderLinkMapper mapper) {
		super(mapper, SalesmanFetchOrderLinkEntity.class);
	}

}
