package com.obbedex.housekeeping.webbase.module.finance.mapper;

import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 开票信息数据操作mapper的接口
 */
public interface IFinanceInvoiceInfoMapper extends EntityMapper<FinanceInvoiceInfoEntity> {
}
