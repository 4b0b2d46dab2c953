/*
 * Manages the goods linked to a contract through an injected DAO, with one-day Redis caching
 * handled by BaseEntityDataService. A link is indexed by contract id, goods type and goods id:
 * getSubKeys registers that key and getContractGoods rebuilds it, so both must fill the template
 * in the same order. Lists and deletes work per contract, and createServiceOrder turns a link into
 * a system-created service order.
 */
package com.obbedex.housekeeping.basicservice.module.contract.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.contract.dao.IContractGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractGoodsLinkServiceImpl extends BaseEntityDataService<ContractGoodsLinkEntity> implements IContractGoodsLinkService {

    protected final static Logger logger = LoggerFactory.getLogger(ContractGoodsLinkServiceImpl.class);
    @Inject
    private IContractGoodsLinkDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    /**
     * Prefix of both key templates; changing it renames every key, so entries cached under the old
     * prefix are no longer found.
     */
    private static final String VERSION = "hk.v1.1.2_";
    public static final String CACHE_PRE_KEY = "contract_goodslinker_cache_";
    private final static String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s";
    /**
     * Slots are filled as contract id, goods type, goods id; the values become text via +"", so a
     * null field yields "null".
     */
    private static final String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "sub_cache_%s_%s_%s";
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;// 一天
    private final String cacheServiceName = "core_cache_group_entity_0";


    @Inject
    public ContractGoodsLinkServiceImpl() {
        // Gives the base class the primary key template, the expiry in seconds and the entity
        // class.
        super(CACHE_KEY, CACHE_TIME, ContractGoodsLinkEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }


    @Override
    protected IDao<ContractGoodsLinkEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(ContractGoodsLinkEntity entity) {
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getContractId()+"",entity.getGoodsType()+"",entity.getGoodsId()+"");
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * Copies goods name, category, id, type, specs and value from the link, then sets fixed
     * defaults: contract pay type, zero payment, creator 0 of the system user type, no progress,
     * local-system origin, zero booking times from the system platform, and the creation time in
     * epoch milliseconds.
     */
    public static HouseServiceOrderEntity createServiceOrder(ContractGoodsLinkEntity link){
        HouseServiceOrderEntity order = new HouseServiceOrderEntity();
            order.setGoodsName(link.getGoodsName());
            order.setGoodsCategory(link.getGoodsCategory());
            order.setGoodsId(link.getGoodsId());
            order.setGoodsType(link.getGoodsType());
            order.setSpecs(link.getSpecs());
            order.setGoodsValue(link.getGoodsValue());
            order.setPayType(PayTypeEnum.PAY_Contract.getIndex());
            order.setActualPayment(0L);
            order.setCreateUserid(0L);
            order.setCreateUserType(UserTypeEnum.sys.getIndex());
            order.setOrderProgress(Order4ProgressEnum.none.getIndex());
            order.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            order.setCreateTime(System.currentTimeMillis());
            order.setBookTime(0L);
            order.setBookSureTime(0L);
            order.setBookFrom(PlatformTypeEnum.sys.getIndex());

        return order;
    }

    @Override
    public ContractGoodsLinkEntity getContractGoods(Long contractId, Long goodsId, Integer goodsType) {
        // Any null argument returns null, so no key with a "null" slot is built.
        if(contractId == null || goodsId == null || goodsType == null){
            return null;
        }
        ContractGoodsLinkEntity param = new ContractGoodsLinkEntity();
        param.setContractId(contractId);
        param.setGoodsType(goodsType);
        param.setGoodsId(goodsId);
        // Same template and argument order as getSubKeys: contract 7, type 2, goods 15 gives the
        // arguments "7", "2", "15".
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, contractId+"",param.getGoodsType()+"",param.getGoodsId()+"");
        return this.getByIndex(param,key);
    }

    @Override
    public List<ContractGoodsLinkEntity> getGoodsList(Long contractId) {
        // A null or non-positive id returns a new empty list without querying.
        if(contractId == null || contractId < 1){
            return Lists.newArrayList();
        }
        ContractGoodsLinkEntity param = new ContractGoodsLinkEntity();
        param.setContractId(contractId);
        return this.find(param,null,null);
    }

    @Override
    public long deleteContractGoods(Long contractId) {
        // Deletes one link at a time by id and reports how many links getGoodsList found.
        try {
            List<ContractGoodsLinkEntity> lists = this.getGoodsList(contractId);
            for (ContractGoodsLinkEntity link : lists) {
                this.delete(link.getId());
            }
            return lists.size();
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return 0;
        }
    }

    @Override
    public List<ContractGoodsLinkEntity> saveList(List<ContractGoodsLinkEntity> lists) {
        // Null or empty input returns a new empty list without reaching the DAO; otherwise the
        // DAO's result for the whole batch is returned.
        if(lists == null || lists.isEmpty()){
            return Lists.newArrayList();
        }
        return _dao.saveList(lists);
    }
}
