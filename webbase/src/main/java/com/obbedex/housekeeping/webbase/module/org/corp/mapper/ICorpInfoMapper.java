package com.obbedex.housekeeping.webbase.module.org.corp.mapper;

import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 获取corDB的映射类
 * 
 * @ClassName: ICorpInfoMapper
 */
public interface ICorpInfoMapper extends
    EntityMapper<CorpInfoEntity>{
}
