/*
 * Exposes customer complaint log entities through the shared MapperDao operations, adding no
 * queries of its own beyond what the base class provides.
 */
package com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.IKFComplaintsLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.mapper.IKFComplaintsLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户投诉日志DB操作
 *
 */
public class KFComplaintsLogDBLogicImpl extends MapperDao<KFComplaintsLogEntity>  implements IKFComplaintsLogDBLogic{

    protected final static Logger logger = LoggerFactory.getLogger(KFComplaintsLogDBLogicImpl.class);

    
    /**
     * Constructor injection by Guice; the mapper and KFComplaintsLogEntity.class are passed
     * straight to MapperDao, which holds them.
     */
    @Inject
    public KFComplaintsLogDBLogicImpl(IKFComplaintsLogMapper dao) {
        super(dao, KFComplaintsLogEntity.class);
    }

}
