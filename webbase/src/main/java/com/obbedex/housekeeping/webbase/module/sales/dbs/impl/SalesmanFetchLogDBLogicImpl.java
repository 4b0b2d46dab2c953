/*
 * Binds SalesmanFetchLogEntity to MapperDao through the injected mapper; all data access is
 * inherited, and the class adds only a logger.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchLogDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesmanFetchLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesmanFetchLogDBLogicImpl extends MapperDao<SalesmanFetchLogEntity> implements ISalesmanFetchLogDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(SalesmanFetchLogDBLogicImpl.class);
	
	/**
	 * Guice supplies the mapper, and the entity class is passed to MapperDao along with it.
	 */
	@Inject
	public SalesmanFetchLogDBLogicImpl(ISalesmanFetchLogMapper mapper) {
		super(mapper, SalesmanFetchLogEntity.class);
	}
	
}
