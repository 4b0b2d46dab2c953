/*
 * Business operations on contracts, here recomputing one company's contract signed states.
 */
package com.obbedex.housekeeping.webbase.module.contract;

public interface IContractLogic {

    void analysisContractState(Long corpId);


}
