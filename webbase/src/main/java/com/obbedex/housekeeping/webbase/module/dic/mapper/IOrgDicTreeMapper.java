/*
 * Gives OrgDicTreeEntity a data mapper by extending the shared generic EntityMapper, with no
 * methods of its own.
 */
package com.obbedex.housekeeping.webbase.module.dic.mapper;

import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgDicTreeMapper extends EntityMapper<OrgDicTreeEntity>{

}
