/*
 * Declares e-shop order persistence plus operations that push an e-shop order's payment, audit and
 * address data onto its linked service orders and renumber them.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.mapper.IOrgElectricalOrderMapper;

public interface IOrgElectricalOrderDBLogic extends IEntityLogic<OrgElectricalOrderEntity> {
    IOrgElectricalOrderMapper getDao();

    OrgElectricalOrderEntity getByCode(Long corpId, String electricalOrderCode);

    void updateOrderInfo4EshopOrder(Long corpId, String electricalOrderCode);

    void delAllCache();

    void onUserAddressModifyLinkOrg(Long userAddressId, Long id, Integer type);

    void updatePayment4ServiceOrder(Long corpId, String eshopOrderCode);

    /**
     * This batch overload returns how many e-shop orders with a pay time between minTime and
     * maxTime were processed, unlike the single-code version, which returns nothing.
     */
    int updatePayment4ServiceOrder(Long corpId, Long minTime, Long maxTime);

    void computeOrderSort(Long corpId, String eorderCode, boolean onlyUnfinished);
}
