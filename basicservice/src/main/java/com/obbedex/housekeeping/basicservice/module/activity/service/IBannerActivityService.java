/*
 * Service contract for banner activity entities. It adds a list lookup by banner id and activity
 * type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;

import java.util.List;

public  interface IBannerActivityService extends IEntityDataService<BannerActivityEntity> {

	List<BannerActivityEntity> getBannerList(Long bannerId, Integer activietyType);
}
