/*
 * Contract for fetching a corporation's configuration by corp id, which also exposes the
 * underlying DAO for direct queries.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.service;

import com.obbedex.housekeeping.basicservice.module.org.corp.dao.ICorpConfigDao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;

public interface ICorpConfigService {
    CorpConfigEntity getCorpConfig(Long corpId);

    ICorpConfigDao getDao();
}
