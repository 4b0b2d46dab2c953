/*
 * Stores the links between a contract code and the goods it covers, and keeps them in a
 * Redis-backed entity cache through the inherited data-service base. A single link is found by
 * code, goods type and goods id through a secondary key, and getSubKeys builds that key from the
 * same fields in the same order. Lists, deletes and batch saves all work on every link of one
 * contract code. A static helper turns one link into a new, unsaved service order.
 */
package com.obbedex.housekeeping.basicservice.module.contract.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.contract.dao.IContractGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractGoodsLinkServiceImpl  extends BaseEntityDataService<ContractGoodsLinkEntity> implements IContractGoodsLinkService {

    protected static final Logger logger = LoggerFactory.getLogger(ContractGoodsLinkServiceImpl.class);

    @Inject
    private IContractGoodsLinkDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.8_";
    public static final String CACHE_PRE_KEY = "contract_goodslinker_cache_";
    /**
     * Each key template starts with VERSION, so changing VERSION changes every key this class
     * produces.
     */
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s";
    /**
     * 指定二级缓存key
     * */
    private static final String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "sub_cache_%s_%s_%s";
    /**
     * Passed to the base constructor together with CACHE_KEY as the cache lifetime for entities of
     * this type.
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;


    /**
     * Names the Redis resource group that getCacheClient asks for; the same literal appears in the
     * order and corp services.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public ContractGoodsLinkServiceImpl(){
        super(CACHE_KEY, CACHE_TIME, ContractGoodsLinkEntity.class);
    }




    /**
     * Copies the goods name, id, type and value from the link and fills fixed values: contract pay
     * type, zero actual payment, creator id 0 with the system user type, no progress, local-system
     * origin, current time as creation time, and 0 for book and intention times. Nothing here
     * saves the order.
     */
    public static HouseServiceOrderEntity createServiceOrder(ContractGoodsLinkEntity link){
        HouseServiceOrderEntity order = new HouseServiceOrderEntity();
        order.setGoodsName(link.getGoodsName());
        order.setGoodsId(link.getGoodsId());
        order.setGoodsType(link.getGoodsType());
        order.setGoodsValue(link.getGoodsValue());
        order.setPayType(PayTypeEnum.PAY_Contract.getIndex());
        order.setActualPayment(0l);
        order.setCreateUserid(0l);
        order.setCreateUserType(UserTypeEnum.sys.getIndex());
        order.setOrderProgress(Order4ProgressEnum.none.getIndex());
        order.setDataFromType(DataFromTypeEnum.localSys.getIndex());
        order.setCreateTime(System.currentTimeMillis());

        order.setBookTime(0l);
        order.setIntentionTime(0l);

        return order;
    }


    @Override
    protected IDao<ContractGoodsLinkEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(ContractGoodsLinkEntity entity) {
        // Builds the secondary key as code, goods type, goods id; for code "C1", type 2 and id 5
        // the arguments are "C1", "2", "5". getContractGoods must build its key in this same
        // order.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,
                 new Object[]{entity.getCode(),entity.getGoodsType()+"",entity.getGoodsId()+""});
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    @Override
    public ContractGoodsLinkEntity getContractGoods(String code, Long goodsId, Integer goodsType) {

        // A null or empty code, or a missing id or type, returns null without any lookup.
        if(StringUtils.isEmpty(code)||goodsId==null || goodsType==null){
            return null;
        }

        // The probe entity carries only the three index fields and is handed to getByIndex
        // together with the key.
        ContractGoodsLinkEntity param = new ContractGoodsLinkEntity();
        param.setCode(code);
        param.setGoodsType(goodsType);
        param.setGoodsId(goodsId);


        // Same template and argument order as getSubKeys; if one changes without the other, the
        // two keys no longer match.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,
                new Object[]{param.getCode(),param.getGoodsType()+"",param.getGoodsId()+""});

        ContractGoodsLinkEntity entity = getByIndex(param,key);

        return entity;
    }

    @Override
    public List<ContractGoodsLinkEntity> getGoodsList(String contractCode) {
        // An empty code yields a new empty list, never null.
        if(StringUtils.isEmpty(contractCode)){
            return Lists.newArrayList();
        }
        ContractGoodsLinkEntity param = new ContractGoodsLinkEntity();
        param.setCode(contractCode);
        return find(param, null, null);
    }

    @Override
    public long deleteContractGoods(String contractCode) {

        // Deletes the links one at a time by id and returns how many were found. If any step
        // throws, the error is logged and 0 is returned, even when some links were already
        // deleted.
        try {
            List<ContractGoodsLinkEntity> lists = getGoodsList(contractCode);
            for(ContractGoodsLinkEntity link: lists){
                delete(link.getId());
            }
            return lists.size();
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }


        return 0l;
    }

    @Override
    public List<ContractGoodsLinkEntity> saveList(List<ContractGoodsLinkEntity> lists) {
        // Null or empty input returns a new empty list without calling the DAO. Otherwise the
        // batch goes straight to the DAO's saveList rather than through an inherited method.
        if(lists==null || lists.isEmpty()){
            return Lists.newArrayList();
        }
        return _dao.saveList(lists);
    }
}
