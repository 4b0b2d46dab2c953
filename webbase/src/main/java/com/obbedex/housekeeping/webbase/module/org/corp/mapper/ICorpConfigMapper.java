package com.obbedex.housekeeping.webbase.module.org.corp.mapper;

import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 *  映射类:集团配置信息类
 *  
 *  @ClassName: ICorpConfigMapper
 */
public interface ICorpConfigMapper extends
	EntityMapper<CorpConfigEntity>{
}
