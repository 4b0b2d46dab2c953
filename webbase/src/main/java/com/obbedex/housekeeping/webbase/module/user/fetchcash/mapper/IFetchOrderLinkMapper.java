/*
 * Binds the generic MyBatis entity mapper to FetchOrderLinkEntity and adds no queries beyond the
 * inherited ones.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IFetchOrderLinkMapper extends EntityMapper<FetchOrderLinkEntity> {

}
