/*
 * Service contract for promotion activities. It adds a list lookup by activity id and activity
 * type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;

import java.util.List;

public  interface IPromotionActivityService extends IEntityDataService<PromotionActivityEntity> {

	List<PromotionActivityEntity> getActivityList(Long activityId, Integer activietyType);
}
