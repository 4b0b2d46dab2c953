/*
 * Exposes the generic entity data service for organisation dictionary tree entities, adding no
 * methods.
 */
package com.obbedex.housekeeping.basicservice.module.dic.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;

public interface IOrgDicTreeService extends IEntityDataService<OrgDicTreeEntity> {



}
