/*
 * Loads and counts contract records through an injected DAO, with single-record lookups cached for
 * a day by BaseEntityDataService. A contract is indexed by company id plus contract code:
 * getSubKeys registers that key and getByCode rebuilds it, so both fill the template in the same
 * order. The other queries go straight to the DAO, either with an example entity or with SQL
 * generated from Wheres conditions, and the SQL ones log failures and fall back to 0 or an empty
 * list.
 */
package com.obbedex.housekeeping.basicservice.module.contract.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.dao.IContractInfoDao;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractInfoServiceImpl extends BaseEntityDataService<ContractInfoEntity> implements IContractInfoService {

    protected final static Logger logger = LoggerFactory.getLogger(ContractInfoServiceImpl.class);
    @Inject
    private IContractInfoDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    public static final String CACHE_PRE_KEY = "contract_cache_";
    private static final String VERSION = "hk.v1.1.5_";
    /**
     * Two slots, filled as company id then contract code.
     */
    private final static String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "sub_%s_%s";
    private final static String CACHE_KEY = VERSION + CACHE_PRE_KEY + "key_%s";
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;// 一天
    private final String cacheServiceName = "core_cache_group_entity_0";


    @Inject
    public ContractInfoServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, ContractInfoEntity.class);
    }


    @Override
    protected IDao<ContractInfoEntity> getDao() {
        return _dao;
    }


    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(ContractInfoEntity entity) {
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCorpId(),entity.getCode());
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public ContractInfoEntity getByCode(Long corpId, String code) {
        // An empty code or a null company id returns null without building a key or querying.
        if(StringUtils.isEmpty(code) ||  corpId == null){
            return null;
        }
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,corpId,code);
        ContractInfoEntity param = new ContractInfoEntity();
        param.setCode(code);
        param.setCorpId(corpId);
        return this.getByIndex(param,key);
    }

    @Override
    public long count(ContractInfoEntity param) {
        // Counted directly by the DAO, not through the cache.
        return _dao.count(param);
    }

    @Override
    public List<ContractInfoEntity> findContract(ContractInfoEntity param, Integer pageNo, Integer pageSize) {
        // Sorts by id descending, so the highest ids come first; the paging values are passed
        // through unchanged.
        return _dao.find2(param," id desc ",pageNo,pageSize);
    }

    @Override
    public Integer getCountBySql(Wheres wheres){
        try {
            // SQL is generated from the conditions for ContractInfoEntity; any failure here or in
            // the DAO is logged and yields 0, so 0 can mean either no matches or an error.
            String sql = SqlMapProvider.selectWhereCount(ContractInfoEntity.class, wheres);
            return _dao.getCountBySql(sql);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return 0;
    }

    @Override
    public List<ContractInfoEntity> findBySql(Wheres wheres, Integer pagefrom, Integer pageSize) {
        try {
            // Builds a paged select from the conditions; on any exception the error is logged and
            // a new empty list is returned instead.
            String sql = SqlMapProvider.selectWhereData(ContractInfoEntity.class, wheres, pagefrom, pageSize);
            return _dao.findBySql(sql);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return Lists.newArrayList();
    }

}
