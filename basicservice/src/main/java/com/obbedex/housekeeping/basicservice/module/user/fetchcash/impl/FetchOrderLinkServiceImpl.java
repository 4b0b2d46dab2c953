/*
 * Guice-built data service for FetchOrderLinkEntity that hands storage to the injected link DAO,
 * sets no cache key prefix, and deletes a withdrawal log's order links by log id, skipping the DAO
 * when the id is null.
 */
package com.obbedex.housekeeping.basicservice.module.user.fetchcash.impl;

import com.google.inject.Inject;
import com.obbedex.comservice.core.dataservice.base.BaseEntityService;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserFetchOrderLinkDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IFetchOrderLinkService;

public class FetchOrderLinkServiceImpl extends BaseEntityService<FetchOrderLinkEntity> implements IFetchOrderLinkService {

    @Inject
    IUserFetchOrderLinkDao _dao;

    /**
     * The constructor takes nothing, so _dao is only filled in by field injection after
     * construction.
     */
    @Inject
    public FetchOrderLinkServiceImpl() {
    }

    @Override
    protected IDao<FetchOrderLinkEntity> getDao() {
        return _dao;
    }

    @Override
    public String getPreKey() {
        return null;
    }

    @Override
    public int resetFetchCashe(Long fetchCashLogId) {
        // A null id returns 0, the same answer as deleting no rows, so callers cannot tell the two
        // apart.
        if(fetchCashLogId == null){
            return 0;
        }
        // Returns the count given by the DAO's delete for that log id.
        return _dao.delLinkByFetch(fetchCashLogId);
    }
}
