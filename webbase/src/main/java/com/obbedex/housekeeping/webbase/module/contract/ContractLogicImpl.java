/*
 * Recomputes the signed state of every contract in one company. Contracts are read in batches
 * ordered by creation time. For each contract, the database logic returns a count for the same
 * company, user, user type and address. The contract is then saved back as new or continuing.
 */
package com.obbedex.housekeeping.webbase.module.contract;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractSignedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;

import java.util.List;

public class ContractLogicImpl implements IContractLogic {

    @Inject
    IContractInfoDBLogic _dbLogic;

    @Override
    public void analysisContractState(Long corpId) {
        if (corpId == null) {
            return;
        }
        // Each batch holds up to 500 rows, and a full batch triggers another query. For example,
        // 1,200 contracts take three queries (500, 500, 200), while exactly 500 take a second
        // query that comes back empty and breaks.
        final Integer limit = 500;
        Integer page = 0;
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .orderAsc("createTime");
        List<ContractInfoEntity> contractList;
        do {
            contractList = _dbLogic.findWhere(
                    ContractInfoEntity.class,
                    wheres,
                    page++,
                    limit);
            if (contractList == null || contractList.isEmpty()) {
                break;
            }
            for (ContractInfoEntity contract : contractList) {
                long count = _dbLogic.getCountByUserAddress(
                        contract.getCorpId(),
                        contract.getUserId(),
                        contract.getUserType(),
                        contract.getUserAddressId());
                // A count of zero marks the contract new, and any positive count marks it
                // continuing.
                if (count < 1) {
                    contract.setSignedState(ContractSignedTypeEnum.news.getIndex());
                } else {
                    contract.setSignedState(ContractSignedTypeEnum.continues.getIndex());
                }
                _dbLogic.update(contract);
            }
        } while (contractList.size() >= limit);

    }
}
