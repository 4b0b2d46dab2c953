/*
 * Serves each organisation's list of goods that can be bought with points, and writes and reads
 * the log of points spent and awarded. Goods lists are read through a Redis set keyed by org id
 * and org type. The set is filled from the database on a miss and cleared by delFromCache along
 * with the per-entity cache. The three log methods go straight to the log DAO with no caching. The
 * award writer and getLastRewardLog agree on the give type and on the event name being stored in
 * eventName.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.points.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.module.eshop.points.dao.IPointsGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.dao.IUserPointsUsedLogDao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 积分商品 Service默认实现类
 * <p>
 */
public class PointsGoodsLinkServiceImpl extends BaseEntityDataService<PointsGoodsLinkEntity> implements IPointsGoodsLinkService{

    protected static final Logger logger = LoggerFactory.getLogger(PointsGoodsLinkServiceImpl.class);

    @Inject
    private IPointsGoodsLinkDao _dao;

    @Inject
    IUserPointsUsedLogDao _userLogDao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.1";

    /*============================= 缓存相关常量 start ========================================================*/
    private static final String CACHE_PRE_KEY = VERSION + "org_points_goodsllink_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Per-org list key, filled with the org id and then the org type as strings; getGoodsList and
     * delFromCache must build it in the same order, or eviction misses the cached list.
     */
    private static final String CACHE_LIST_KEY = CACHE_PRE_KEY + "_subcache_%s_%s_cache";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    //集合缓存时间，默认和item缓存时间一样
    private static final int CACHE_LIST_TIME = CACHE_TIME;
    /*============================= 缓存相关常量 end ========================================================*/

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public PointsGoodsLinkServiceImpl() {
        // Hands the base class the single-id key template and the one-day lifetime for per-entity
        // caching.
        super(CACHE_KEY, CACHE_TIME, PointsGoodsLinkEntity.class);
    }

    @Override
    protected IDao<PointsGoodsLinkEntity> getDao() {
        return _dao;
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(PointsGoodsLinkEntity entity) {
        // No secondary keys are returned; the one extra cache, the per-org list, is cleared by
        // delFromCache instead.
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


    @Override
    public List<PointsGoodsLinkEntity> getGoodsList(Long orgId, Integer orgType) {
        // A null org id or org type yields an empty list, never null, and touches neither Redis
        // nor the database.
        List<PointsGoodsLinkEntity> resultList = Lists.newArrayList();
        if(orgId==null || orgType==null){
            return resultList;
        }
        IRedis redis = getCacheClient();
        String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, new Object[]{orgId+"", orgType+""});
        // The list is cached as a Redis set, which has no order, so cache hits are sorted again by
        // "sort desc" as the database returns them.
        Set<PointsGoodsLinkEntity> set = redis.smembersObject(key);
        if(set!=null && !set.isEmpty()){
            resultList = Lists.newArrayList(set);
            // nullsFirst followed by reversed puts goods with no sort value last: sort values 5,
            // null and 9 come out as 9, 5, null.
            resultList.sort(Comparator.comparing(PointsGoodsLinkEntity::getSort, Comparator.nullsFirst(Comparator.<Integer>naturalOrder())).reversed());
        }
        // Reached on a cache miss and also when the set exists but holds nothing; the query keeps
        // only rows with nstatus 1.
        if(resultList.isEmpty()){
            PointsGoodsLinkEntity param = new PointsGoodsLinkEntity();
            param.setOrgId(orgId);
            param.setOrgType(orgType);
            param.setNstatus(1);
            // Paging arguments are null, and rows come back by sort descending, the same order the
            // cache-hit branch rebuilds.
            List<PointsGoodsLinkEntity> groupsList = _dao.find2(param, " sort desc ", null , null);
            if (groupsList != null && groupsList.size() > 0) {
                for (PointsGoodsLinkEntity entity : groupsList) {
                    resultList.add(entity);
                    redis.saddObject(key, entity);
                }
            }
            // Expiry is set after the adds, so the list lives CACHE_LIST_TIME from this fill; when
            // no rows are found nothing is added, so the next call queries the database again.
            redis.expire(key, CACHE_LIST_TIME);
        }
        return resultList;
    }

    @Override
    public void delFromCache(PointsGoodsLinkEntity entity) {
        // Base eviction runs first, so the entity cache is cleared even if the list key cannot be
        // built or deleted.
        super.delFromCache(entity);
        try {
            IRedis redis = getCacheClient();
            Long orgId = entity.getOrgId();
            Integer orgType = entity.getOrgType();
            // Without a positive org id no list key is removed; a null org type still builds a key
            // ending in the text null, which getGoodsList never fills.
            if(orgId==null || orgId<=0){
                return;
            }
            String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, new Object[]{orgId+"", orgType+""});
            redis.del(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public UserPointsUsedLogEntity addUseLog(OrgUserEntity user, PointsGoodsLinkEntity goods, String remark) {
        // A missing user, goods or remark returns null and writes nothing; a failed save also
        // returns null, so callers cannot tell the two apart.
        if(user==null || goods == null){
            return null;
        }
        if(StringUtils.isEmpty(remark)){
            return null;
        }
        UserPointsUsedLogEntity log = new UserPointsUsedLogEntity();
        log.setCorpId(user.getCorpId());
        log.setUserId(user.getId());
        log.setUserType(UserTypeEnum.getUserType(user));
        log.setUserDoType(UserWealthDoTypeEnum.use.getIndex());
        // The points spent come from the goods link, while the remark, not a goods field, is
        // stored as the goods name.
        log.setPoints(goods.getPoints());
        log.setGoodsId(goods.getGoodsId());
        log.setGoodsType(goods.getGoodsType());
        log.setGoodsName(remark);
        log.setPerunit(goods.getPerunit());
        log.setSpecs(goods.getSpecs());
        log.setLogTime(System.currentTimeMillis());
        try {
            return _userLogDao.save(log);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public UserPointsUsedLogEntity AddrewardPointLog(OrgUserEntity user, String remark, Integer point) {
        if(user==null || point == null){
            return null;
        }
        if(StringUtils.isEmpty(remark)){
            return null;
        }
        UserPointsUsedLogEntity log = new UserPointsUsedLogEntity();
        log.setCorpId(user.getCorpId());
        log.setUserId(user.getId());
        log.setUserType(UserTypeEnum.getUserType(user));
        // Marked give so that getLastRewardLog, which filters on give, finds it; the remark
        // becomes the event name that lookup matches on.
        log.setUserDoType(UserWealthDoTypeEnum.give.getIndex());
        log.setPoints(point);
        log.setEventName(remark);
        log.setLogTime(System.currentTimeMillis());
        try {
            return _userLogDao.save(log);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public UserPointsUsedLogEntity getLastRewardLog(Long userId, Integer userType, String eventName) {
        if(userId==null || userType == null){
            return null;
        }
        if(StringUtils.isEmpty(eventName)){
            return null;
        }
        try{
            UserPointsUsedLogEntity paramlog = new UserPointsUsedLogEntity();
            paramlog.setUserId(userId);
            paramlog.setUserType(userType);
            paramlog.setUserDoType(UserWealthDoTypeEnum.give.getIndex());
            paramlog.setEventName(eventName);
            // The filter leaves out corp id, so logs for the same user id and type from any corp
            // match; rows come newest log time first, and the first is returned.
            List<UserPointsUsedLogEntity> lists = _userLogDao.find2(paramlog, " log_time desc ", 0 , 3);
            if(lists==null || lists.isEmpty()){
                return null;
            }
            return lists.get(0);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
