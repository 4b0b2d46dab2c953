/*
 * Integer event codes from 0x2001 to 0x2005 that name contract events, one per listener handler in
 * ContractEventLogicImpl.
 */
package com.obbedex.housekeeping.webapi.module.contract.logic;

public class ContractEvent {
    public static final int finished = 0x2001; //合同完成事件
    public static final int audited = 0x2002; //信用审核通过事件
    public static final int financialAudited = 0x2003; //财务审核通过事件
    public static final int additional = 0x2004; //追加款项事件
    public static final int refund = 0x2005; //退款事件

}
