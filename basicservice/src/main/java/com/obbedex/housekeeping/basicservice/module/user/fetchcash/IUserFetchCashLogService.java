package com.obbedex.housekeeping.basicservice.module.user.fetchcash;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;

import java.util.List;

/**
 * <p>
 * 用户提现信息表 服务类
 * </p>
 */
public interface IUserFetchCashLogService extends IEntityDataService<UserFetchCashLogEntity> {

    /**
     * 查询日志信息
     */
    List<UserFetchCashLogEntity> selectLogs(Wheres wheres, Integer pageNo, Integer pageSize);
}
