/*
 * Looks up gift bag product records through the generic MapperDao and clears their Redis cache
 * entries. getGiftBag finds the single bag an org owns under a given name. delAllCache deletes
 * every key containing GiftbagProductInfoDbServiceImpl.CACHE_PRE_KEY in the same cache group the
 * link logic uses.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.GiftbagProductInfoDbServiceImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGiftbagProductInfoMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiftbagProductInfoDBLogicImpl extends MapperDao<GiftbagProductInfoEntity> implements IGiftbagProductInfoDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(GiftbagProductInfoDBLogicImpl.class);

    @Inject
    @ServiceRedis
    INameResourceService<IRedis> cacheService;

    @Inject
    public GiftbagProductInfoDBLogicImpl(IGiftbagProductInfoMapper mapper) {
        super(mapper, GiftbagProductInfoEntity.class);
    }

    /**
     * 获取礼包信息
     * @param orgId
     * @param orgType
     * @param name
     * @return
     */
    @Override
    public GiftbagProductInfoEntity getGiftBag(Long orgId, Integer orgType,String name) {
        // A null org id or type, or a null or empty name, returns null without a query.
        if(orgId == null || orgType == null || StringUtils.isEmpty(name)){
            return null;
        }
        GiftbagProductInfoEntity param = new GiftbagProductInfoEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setName(name);
        // 0 and 3 go to find as its last two arguments. Two or more returned rows make the
        // checkArgument below throw IllegalArgumentException, so a bag name must be unique within
        // one org and org type.
        List<GiftbagProductInfoEntity> lists = this.find(param,null,0,3);
        if(lists == null || lists.isEmpty()){
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    @Override
    public void delAllCache() {
        try {
            // The client is resolved on each call from the same group name as the link logic's
            // cacheServiceName. Any failure while listing or deleting is logged, and the remaining
            // keys stay.
            IRedis redis = CacheUtils.getRedisCacheClient(cacheService, "core_cache_group_entity_0");
            for (String key : redis.keys("*" + GiftbagProductInfoDbServiceImpl.CACHE_PRE_KEY + "*")) {
                redis.del(key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
