/*
 * Looks up a contract by its code in two ways and logs both results as JSON side by side: through
 * the mapper IContractInfo4TempMapper and through the contract database logic. Both lookups are
 * scoped to the same fixed corporation id. The package-private lookups catch every exception, log
 * it and return null, so to a caller a failure looks the same as a missing row.
 */
package com.obbedex.housekeeping.webapi.module.mgr.temp.logic;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.webapi.module.mgr.temp.dao.IContractInfo4TempMapper;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class TempLogicImpl {
    protected static final Logger logger = LoggerFactory.getLogger(TempLogicImpl.class);

    @Inject
    IContractInfo4TempMapper _oldContractDao;
    @Inject
    IContractInfoDBLogic _contractLogic;
    @Inject
    IHouseServiceOrderLogic _serviceOrderLogic;
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    final static long _corp_id = 1l;

    public void synData(){
    }
    /**
     * Rejects a null or non-positive id before touching the mapper, so id 0 or -5 returns null
     * without running a query.
     */
    ContractInfoEntity getContractInfo4Old(Long id){
        if(id == null || id < 1){
            return null;
        }
        try{
           return _oldContractDao.get(ContractInfoEntity.class,id);
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * Filters by the fixed corporation and the exact code, passes 0 and 3 as the paging arguments
     * and keeps only the first row. No sort order is set, so if several contracts share a code,
     * whichever the mapper returns first wins.
     */
    ContractInfoEntity getContractInfo4Old(String code){
        if(StringUtils.isEmpty(code)){
            return null;
        }
        try{
            Wheres wheres = Wheres.where().equal("corpId",_corp_id).equal("code",code);
            List<ContractInfoEntity> lists = _oldContractDao.getWhereEntityList(ContractInfoEntity.class,wheres,0,3);
            if(lists == null || lists.isEmpty()){
                return null;
            }
            return lists.get(0);
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            return null;
        }
    }


    /**
     * Either side may be logged as null: the mapper route gives null when it finds nothing or when
     * it throws.
     */
    public void testData(String code){
        String contractCode = code;
        ContractInfoEntity oldData = getContractInfo4Old(contractCode);
        ContractInfoEntity newData = _contractLogic.getContractInfoByCode(_corp_id,contractCode);
        logger.info("oldData:{}", JSONObject.toJSONString(oldData));
        logger.info("newData:{}",JSONObject.toJSONString(newData));
    }



}
