package com.obbedex.housekeeping.webbase.module.org.common.logic;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * Schedule configs per org, with an in-memory cache and a Redis cache that can be cleared
 * together.
 */
public interface IOrgScheduleConfigDBLogic extends IEntityLogic<OrgScheduleConfigEntity>
{
    /**
     * Clears both local caches and every Redis key containing org_schedule_config. Failures are
     * swallowed so one cache cannot stop the others being cleared.
     */
    void delAllCache();

    /**
     * 获取班次详情
     *
     * @param id
     * @param fromCache
     * @return
     */
    OrgScheduleConfigEntity getScheduleInfo(Long id, boolean fromCache);

    /**
     * 获取排班信息列表
     *
     * @param orgId
     * @param orgType
     * @return
     */
    List<OrgScheduleConfigEntity> getScheduleConfigList(Long orgId, Integer orgType);

    /**
     * 获取排班信息列表
     * 走缓存
     *
     * @param orgId   公司id
     * @param orgType 到底是门店 还是上级
     * @return
     */
    List<OrgScheduleConfigEntity> getScheduleConfigListFromCache(Long orgId, Integer orgType);
}
