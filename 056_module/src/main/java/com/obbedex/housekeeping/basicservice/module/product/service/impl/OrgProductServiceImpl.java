/*
 * Caches organisation products in Redis on top of the shared entity data service. Single products
 * go through the base class, which is given one sub key built from organisation, type and name.
 * The full product list for each organisation and type is kept as a separate Redis set.
 * getOrgProductFromCache fills that set from the DAO when it is empty, and addOrgProduct, update
 * and delFromCache delete it so the next read rebuilds it. Paged queries and name searches skip
 * the cache and go straight to the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgProductDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgProductServiceImpl extends BaseEntityDataService<OrgProductEntity> implements IOrgProductService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgProductServiceImpl.class);

    @Inject
    private IOrgProductDao _orgProductDao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    private static final String VERSION = "hk.v1.0.3_";
    private static final String CACHE_KEY = VERSION + "org_product_cache_%s";

    /**
     * The sub key holds organisation id, organisation type and product name in that order.
     * getSubKeys and the name lookup must build it the same way, or the lookup will never hit the
     * entry the base class stores.
     */
    private static final String PRODUCT_NAME_KEY = VERSION + "org_%s_%s_product_name_%s";

    /**
     * The key of the Redis set holding every product of one organisation id and type, kept for six
     * hours.
     */
    private static final String ORG_PRODUCT_CACHE_KEY = VERSION + "org_product_%s_%s_cache";


    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private static final int CACHE_ORG_PRODUCT_TIME = TimeUtils.SECONDS_HOUR * 6;

    /**
     * The resource group that getCacheClient asks for. All three services here use the same group.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgProductServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgProductEntity.class);
    }

    @Override
    protected String[] getSubKeys(OrgProductEntity entity) {
        // Concatenating with an empty string turns a null id or type into the text "null", so a
        // key is still built when either is missing.
        return new String[]{
                CacheUtils.genCacheKey(PRODUCT_NAME_KEY,
                        entity.getOrgId() + "", entity.getOrgType() + "", entity.getName())
        };
    }

    /**
     * 获取缓存客户端
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrgProductEntity> getDao() {
        return this._orgProductDao;
    }


    @Override
    public List<OrgProductEntity> getOrgProduct(Long orgId, Integer orgType, Integer pageNum, Integer pageSize) {
        OrgProductEntity param = new OrgProductEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        Integer from = null;
        Integer limit = pageSize;

        if (pageNum != null && pageSize != null) {
            // pageNum is zero-based: page 2 with size 10 gives from 20. If either value is null,
            // from stays null while limit still takes pageSize.
            from = pageNum * pageSize;
        }

        List<OrgProductEntity> lists = this._orgProductDao.find(param, from, limit);
        return lists;
    }

    @Override
    public List<OrgProductEntity> getOrgProductFromCache(Long orgId, Integer orgType) {
        List<OrgProductEntity> productList = Lists.newArrayList();
        IRedis redis = this.getCacheClient();
        String key = CacheUtils.genCacheKey(ORG_PRODUCT_CACHE_KEY, orgId + "", orgType + "");
        // The cache is read as a set, so the returned list has no fixed order.
        Set<OrgProductEntity> productSets = redis.smembersObject(key);
        if (productSets != null && !productSets.isEmpty()) {
            productList = Lists.newArrayList(productSets);
        }
        // An empty set counts as a miss. An organisation with no products adds nothing to the set,
        // so every call for it goes back to the DAO.
        if (productList.isEmpty()) {
            OrgProductEntity param = new OrgProductEntity();
            param.setOrgId(orgId);
            param.setOrgType(orgType);
            List<OrgProductEntity> alllist = this._orgProductDao.find(param, null, null);
            if (alllist != null && alllist.size() > 0) {
                for (OrgProductEntity entity : alllist) {
                    productList.add(entity);
                    // Each entity is added to the list that is returned and, one at a time, to the
                    // Redis set.
                    redis.saddObject(key, entity);
                }
            }
            // The six-hour expiry is applied once, after every entity has been added.
            redis.expire(key, CACHE_ORG_PRODUCT_TIME);
        }
        return productList;
    }

    private void cleanProductCache(OrgProductEntity entity) {
        try {
            Long orgId = entity.getOrgId();
            // Without an organisation id no list key can be built, so nothing is cleared.
            if (orgId == null) {
                return;
            }
            IRedis redis = this.getCacheClient();
            String key = CacheUtils.genCacheKey(ORG_PRODUCT_CACHE_KEY, orgId + "", entity.getOrgType() + "");
            redis.del(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    @Override
    public OrgProductEntity getOrgProduct(Long productId) {
        OrgProductEntity entity = this.get(productId);
        return entity;
    }

    @Override
    public OrgProductEntity getOrgProduct(Long orgId, Integer orgType, String name) {
        OrgProductEntity entity = new OrgProductEntity();
        entity.setOrgId(orgId);
        entity.setOrgType(orgType);
        entity.setName(name);
        // Built the same way as in getSubKeys, so this lookup finds the entry the base class
        // cached under that sub key.
        String subkey = CacheUtils.genCacheKey(PRODUCT_NAME_KEY, orgId + "", orgType + "", name);
        return this.getByIndex(entity, subkey);
    }


    @Override
    public OrgProductEntity addOrgProduct(OrgProductEntity entity) {
        OrgProductEntity newEntity = this.add(entity);
        // The list cache is cleared using the entity returned by add.
        cleanProductCache(newEntity);
        return newEntity;
    }

    @Override
    public void delFromCache(OrgProductEntity entity) {
        super.delFromCache(entity);
        cleanProductCache(entity);
    }

    @Override
    public boolean update(OrgProductEntity entity) {
        // The base update runs first. The list cache is then cleared whether or not it reports
        // success.
        boolean flag = super.update(entity);
        Long orgId = entity.getOrgId();
        if (orgId == null) {
            return flag;
        }
        cleanProductCache(entity);
        return flag;
    }

    @Override
    public List<OrgProductEntity> searchProductByName(Long orgId, Integer orgType, String name) {
        return _orgProductDao.searchProductByName(orgId, orgType, name);
    }
}
