/*
 * Reads and deletes contract–goods link rows through the generic mapper base class, passing either
 * an example entity holding the key fields or a Wheres condition. A static helper turns one link
 * row into a system-created service order paid by contract. A cache purge removes the matching
 * keys from one named Redis cache group.
 */
package com.obbedex.housekeeping.webbase.module.contract.dbservice.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.mapper.IContractGoodsLinkMapper;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractGoodsLinkDBLogicImpl extends MapperDao<ContractGoodsLinkEntity> implements IContractGoodsLinkDBLogic {


    protected final static Logger logger = LoggerFactory.getLogger(ContractGoodsLinkDBLogicImpl.class);

    /**
     * Redis services are looked up by name, and getCacheClient asks for the one named in
     * cacheServiceName on every call.
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    //缓存数据库
    private final String cacheServiceName = "core_cache_group_entity_0";

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Inject
    public ContractGoodsLinkDBLogicImpl(IContractGoodsLinkMapper mapper) {
        super(mapper, ContractGoodsLinkEntity.class);
    }

    /**
     * Copies goods category, name, id, type, specs and value from the link row, then fills system
     * defaults: contract pay type, zero actual payment and booking times, creator id 0 of system
     * user type, creation time now, no progress, local data source and system booking platform.
     * Contract, user and address fields are not set here.
     */
    public static HouseServiceOrderEntity createServiceOrder(ContractGoodsLinkEntity entity) {
        HouseServiceOrderEntity ret = new HouseServiceOrderEntity();
        ret.setGoodsCategory(entity.getGoodsCategory());
        ret.setGoodsName(entity.getGoodsName());
        ret.setGoodsId(entity.getGoodsId());
        ret.setGoodsType(entity.getGoodsType());
        ret.setSpecs(entity.getSpecs());
        ret.setGoodsValue(entity.getGoodsValue());
        ret.setPayType(PayTypeEnum.PAY_Contract.getIndex());
        ret.setActualPayment(0l);
        ret.setCreateUserid(0l);
        ret.setCreateUserType(UserTypeEnum.sys.getIndex());
        ret.setCreateTime(System.currentTimeMillis());
        ret.setOrderProgress(Order4ProgressEnum.none.getIndex());
        ret.setDataFromType(DataFromTypeEnum.localSys.getIndex());
        ret.setBookTime(0l);
        ret.setBookSureTime(0l);
        ret.setBookFrom(PlatformTypeEnum.sys.getIndex());
        return ret;
    }

    @Override
    public void delAllCache() {
        try {
            IRedis client = getCacheClient();
            // Deletes every key containing contract_goodslinker_cache_ one at a time; KEYS walks
            // the whole Redis keyspace, so its cost grows with database size.
            Set<String> kyes = client.keys("*contract_goodslinker_cache_*");
            for (String key : kyes) {
                logger.info("delAllCache house order key: {}", key);
                client.del(key);
            }
        } catch (Exception e) {
            // Failures are only logged, so a failed purge leaves stale entries and the caller is
            // not told.
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public List<ContractGoodsLinkEntity> getGoodsList(Long contractId) {
        // A null id returns a new empty list without querying.
        if (contractId == null) {
            return Lists.newArrayList();
        }
        ContractGoodsLinkEntity tmpEntity = new ContractGoodsLinkEntity();
        tmpEntity.setContractId(contractId);
        return find(tmpEntity, null, null, null);
    }

    @Override
    public ContractGoodsLinkEntity getContractGoods(Long contractId, Long goodsId, Integer goodsType) {
        ContractGoodsLinkEntity ret = null;
        // If any of the three keys is missing, null is returned without a query.
        if (contractId == null || goodsId == null || goodsType == null) {
            return ret;
        }
        ContractGoodsLinkEntity temp = new ContractGoodsLinkEntity();
        temp.setContractId(contractId);
        temp.setGoodsId(goodsId);
        temp.setGoodsType(goodsType);
        // Fetches up to three rows so that a duplicate link is detected instead of hidden.
        List<ContractGoodsLinkEntity> lists = find(temp, null, 0, 3);
        if (lists == null || lists.size() < 1) {
            return ret;
        }
        // Two or more rows for the same contract, goods id and type make Preconditions throw
        // IllegalArgumentException, so only a unique match is returned.
        Preconditions.checkArgument(lists.size() < 2);
        ret = lists.get(0);
        return ret;
    }

    @Override
    public long deleteContractGoods(Long contractId) {
        // A null, zero or negative id deletes nothing and reports 0. Otherwise, the method returns
        // what deleteWhere reports for all links with this contract id.
        if (contractId == null || contractId < 1) {
            return 0;
        }
        return this.deleteWhere(ContractGoodsLinkEntity.class,
                Wheres.where().equal("contractId", contractId));
    }
}
