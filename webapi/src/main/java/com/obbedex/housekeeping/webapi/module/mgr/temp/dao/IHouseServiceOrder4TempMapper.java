/*
 * MyBatis entity mapper for house service order records, inheriting all its queries from the
 * generic EntityMapper.
 */
package com.obbedex.housekeeping.webapi.module.mgr.temp.dao;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IHouseServiceOrder4TempMapper extends EntityMapper<HouseServiceOrderEntity>  {
}
