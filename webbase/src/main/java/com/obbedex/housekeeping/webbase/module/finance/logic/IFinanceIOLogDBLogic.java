package com.obbedex.housekeeping.webbase.module.finance.logic;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IFinanceIOLogMapper;

import java.util.List;

/**
 * Finance in and out logs for contracts and house service orders, stored as FinanceIOLogEntity
 * rows.
 */
public interface IFinanceIOLogDBLogic extends IEntityLogic<FinanceIOLogEntity> {
    /**
     * Exposes the mapper so callers can run queries beyond the generic entity logic.
     */
    IFinanceIOLogMapper getDao();

    /**
     * 添加入金,出金日志
     *
     * @param contractInfo
     * @param money
     * @param ioType
     */
    void addContractIoLog(ContractInfoEntity contractInfo, Long money, int ioType, String remark, PlatformUserEntity doUser);

    /**
     * 添加服务订单入金，出金日志
     *
     * @param order
     * @param money
     * @param ioType
     * @param remark
     * @param doUser
     */
    void addHouseOrderIoLog(HouseServiceOrderEntity order, Long money, int ioType, String remark, PlatformUserEntity doUser);

    /**
     * 某合同的出入金列表
     *
     * @param contractId
     * @param ioStyle
     * @param start
     * @param count
     */
    List<FinanceIOLogEntity> getContractLogList(Long contractId, Integer ioStyle, Integer start, Integer count);

    /**
     * 获取某个订单的出入金日志
     *
     * @param orderId
     * @param ioStyle
     * @param start
     * @param count
     */
    List<FinanceIOLogEntity> getServiceOrderLogList(Long orderId, Integer ioStyle, Integer start, Integer count);
}
