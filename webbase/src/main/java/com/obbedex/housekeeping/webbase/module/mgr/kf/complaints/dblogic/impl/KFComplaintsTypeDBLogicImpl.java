/*
 * Gives complaint type entities the shared MapperDao data access with no extra queries, so every
 * operation callers reach through IKFComplaintsTypeDBLogic is inherited.
 */
package com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsTypeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.IKFComplaintsTypeDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.mapper.IKFComplaintsTypeMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 投诉类型DB操作
 *
 */
public class KFComplaintsTypeDBLogicImpl extends MapperDao<KFComplaintsTypeEntity>  implements IKFComplaintsTypeDBLogic {

    protected final static Logger logger = LoggerFactory.getLogger(KFComplaintsTypeDBLogicImpl.class);
    
    /**
     * Guice injects the mapper here; the base class receives it along with the entity class it
     * operates on.
     */
    @Inject
    public KFComplaintsTypeDBLogicImpl(IKFComplaintsTypeMapper dao) {
        super(dao, KFComplaintsTypeEntity.class);
    }

}
