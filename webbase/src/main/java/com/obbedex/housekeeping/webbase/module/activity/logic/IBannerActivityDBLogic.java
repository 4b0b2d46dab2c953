package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 轮播图活动数据操作
 */
public interface IBannerActivityDBLogic extends IEntityLogic<BannerActivityEntity> {

}
