package com.obbedex.housekeeping.basicservice.module.eshop.points.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.util.List;

/**
 * Cached lookups of an organisation's points goods plus writes and reads of the user points log.
 */
public interface IPointsGoodsLinkService  extends IEntityDataService<PointsGoodsLinkEntity> {

    /**
     * 获取商品列表
     * @param orgId
     * @param orgType
     * @return
     */
    List<PointsGoodsLinkEntity> getGoodsList(Long orgId, Integer orgType);

    /**
     * 添加商品使用日志
     * @param user
     * @param goods
     * @param remark 商品名称
     */
    UserPointsUsedLogEntity addUseLog(OrgUserEntity user, PointsGoodsLinkEntity goods, String remark);

    /**
     * 添加积分奖励日志
     * @param user
     * @param remark 事件名称
     * @param point
     * @return
     */
    UserPointsUsedLogEntity AddrewardPointLog(OrgUserEntity user, String remark, Integer point);

    /**
     * 获取最后一次获得积分的日志
     * @param userId
     * @param userType
     * @param eventName
     * @return
     */
    UserPointsUsedLogEntity getLastRewardLog(Long userId, Integer userType, String eventName);
}
