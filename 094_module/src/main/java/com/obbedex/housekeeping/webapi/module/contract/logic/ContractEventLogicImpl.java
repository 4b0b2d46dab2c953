/*
 * Holds Guice singleton handlers marked with @MyListener for event values 8193 and 8194. Each
 * handler returns at once on a null Param, then loads a contract through getContract, which reads
 * a Long id from the Param payload. Exceptions inside a handler are logged and not rethrown.
 */
package com.obbedex.housekeeping.webapi.module.contract.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.webapi.module.finance.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ContractEventLogicImpl {
    protected static final Logger logger = LoggerFactory.getLogger(ContractEventLogicImpl.class);

    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    @Inject
    IFinanceLogic _finaceLogic;

    private ContractInfoEntity getContract(Param param){
        // The payload must be a Long, or this cast throws ClassCastException, which the calling
        // handler's catch logs.
        Long contractId= (Long)param.get();
        // Ids below 1 skip the database lookup; for example, an id of 0 yields null with no query.
        if(contractId==null || contractId<1){
            return null;
        }
        ContractInfoEntity contractInfo=(ContractInfoEntity)_contractInfoDBLogic.get(contractId);
        return contractInfo;
    }

    @MyListener(value =8193,subStr ="")
    public void finisedEvent(Param param){
        if(param==null){
            return;
        }

        try {
            ContractInfoEntity contractInfo = getContract(param);

        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }

    @MyListener(value =8194,subStr ="")
    public void auditedEvent(Param param){
        if(param==null){
            return;
        }

        try {
            ContractInfoEntity contractInfo = getContract(param);
            // Execution continues only when the audit state is present and equals the Pass index;
            // a null state or any other value returns here.
            if(contractInfo.getAuditState()==null || contractInfo.getAuditState()!= AuditStateEnum.Pass.getIndex()){
                return;
            }

        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }
}
