/*
 * Declares data access for invoice info rows on top of the generic entity logic: a lookup by
 * business id, business type and tax code, and an update-or-save tied to a corp.
 */
package com.obbedex.housekeeping.webbase.module.finance.logic;

import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 开票信息业务
 *
 */
public interface IFinanceInvoiceInfoDBLogic extends IEntityLogic<FinanceInvoiceInfoEntity> {
    /**
     * 获取机构的开票信息
     *
     * @param busiId
     * @param busiType
     *
     * @return
     */
    FinanceInvoiceInfoEntity getInvoiceByTaxCode(Long busiId, Integer busiType, String taxCode);

    void updateOrSave(CorpInfoEntity corpInfo, FinanceInvoiceInfoEntity invoiceInfo);
}
