/*
 * Implements house service order operations on top of the generic MapperDao: lookups by code,
 * contract, eshop order and customer, per-day statistics, worker selection for a booking, and
 * recounting of workers and service time for finished orders. Reads by code go through a local
 * Guava cache that is filled when the database returns a row. Writes go through update, which also
 * asks the global service to clean its cache, while delAllCache empties both the Redis keys
 * matching the order pattern and the local map. selectWorker combines the worker, attendance and
 * order link logic and runs one call at a time per org under a lock object from the global
 * service. Most failures are logged and turned into null, zero or an empty result instead of being
 * thrown.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IHouseServiceOrderMapper;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order data access and logic. Single orders are kept in a local 30-minute cache keyed by corp id
 * and code, next to a shared Redis cache that is emptied in bulk.
 */
public class HouseServiceOrderLogicImpl extends MapperDao<HouseServiceOrderEntity> implements IHouseServiceOrderLogic {

    protected static final Logger logger = LoggerFactory.getLogger(HouseServiceOrderLogicImpl.class);

    @Inject
    IHouseServiceOrderMapper _dao;

    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkDBService;

    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    @Inject
    IGoodsLogic _goodsLogic;

    @Inject
    IUserLogic _userLogic;


    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;

    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;

    @Inject
    IGlobalService _globalService;


    /**
     * Named Redis resource group; getCacheClient resolves the actual client from it on each call,
     * so nothing is held between calls.
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    /**
     * Local order cache keyed by corpId + "_" + code. It is filled only by explicit put calls in
     * getByCode, because the loader never yields a value.
     */
    LoadingCache<String, HouseServiceOrderEntity> _orderCacheMap;

    /**
     * Group name handed to CacheUtils when picking the Redis client used by delAllCache.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


    @Inject
    public HouseServiceOrderLogicImpl(IHouseServiceOrderMapper mapper) {
        // The mapper goes to MapperDao for the generic find, count and update calls, while the
        // injected _dao field serves the mapper-specific queries used below.
        super(mapper, HouseServiceOrderEntity.class);

        // Entries expire 30 minutes after they are written, so a stale order left behind by a
        // change that skips delAllCache is dropped after at most that long.
        _orderCacheMap = CacheBuilder.newBuilder()
                .expireAfterWrite(30, TimeUnit.MINUTES).build(new OrderCacheLoader());

    }


    @Override
    public IHouseServiceOrderMapper getDao() {
        return _dao;
    }

    @Override
    public void delAllCache() {

        try {
            IRedis redis = getCacheClient();
            Set<String> kyes = redis.keys("*houseservice_order*");
            for (String key : kyes) {
                redis.del(key);
            }

            _orderCacheMap.invalidateAll();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public long update(HouseServiceOrderEntity entity) {
        // The row is written first and the global cache is cleaned afterwards, so a cache read in
        // between cannot put back the old row once the clean has run.
        long relt = super.update(entity);
        _globalService.cleanCache(entity);
        return relt;
    }



    @Override
    public HouseServiceOrderEntity getByCode(Long corpId, String code, boolean fromCache) {
        if(StringUtils.isEmpty(code) || corpId == null)
            return null;

        HouseServiceOrderEntity orderEntity = null;
        try {
            // With fromCache false the cache read is skipped, but a row found below is still
            // stored in the cache, which refreshes the entry.
            if(fromCache) {
                // Because OrderCacheLoader returns null, Guava's get throws on a miss instead of
                // storing anything, and the empty catch turns that into a fall-through to the
                // database query.
                orderEntity = _orderCacheMap.get(corpId + "_" + code);

                if(orderEntity != null)
                    return orderEntity;
            }
        }catch (Exception ex) {

        }

        try {
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setCode(code);
            param.setCorpId(corpId);


            // Up to three rows are fetched so that a duplicate code for the same corp can be
            // detected by the check below.
            List<HouseServiceOrderEntity> orderList = this.find(param, null, 0, 3);

            if(orderList == null || orderList.size() < 1)
                return null;

            // Two or more matches throw IllegalArgumentException, which the catch logs before
            // returning null, so an ambiguous code is never cached or returned.
            Preconditions.checkArgument(orderList.size() < 2);
            orderEntity = orderList.get(0);
            if(orderEntity != null) {
                // The key puts the digit-only corp id first, then a separator and the code, so
                // different corp and code pairs never share a key.
                _orderCacheMap.put(corpId + "_" + code, orderEntity);
            }
            return orderEntity;
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public List<HouseServiceOrderEntity> getCustomerOrderList(Long userId, Integer userType, Integer max) {

        if(userId == null || userType == null || max == null || max < 1)
            return Lists.newArrayList();

        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setCustomerUserId(userId);
        param.setCustomerUserType(userType);
        Integer pageNo = null;
        if(max != null)
            pageNo = 0;
        return _dao.find(param," id desc ", pageNo, max);
    }

    @Override
    public List<HouseServiceOrderEntity> createOrderByContractInfo(ContractInfoEntity contractInfo, ContractGoodsLinkEntity goodsLink,
                                                                   Integer serviceTimeType, MsgResponse msg) {

        if(contractInfo == null || contractInfo.getId() == null || contractInfo.getId() < 1 || goodsLink == null) {
            msg.setCode(-1l);
            msg.setMsg("参数错误");
            return null;
        }

        OrgUserEntity orgUser = _userLogic.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType(), false);

        if(orgUser == null) {
            msg.setCode(-1l);
            msg.setMsg("合同客户不存在");
            return null;
        }
        if(!(orgUser instanceof OrgUser4TelEntity)) {
            msg.setCode(-1l);
            msg.setMsg("目前只支持会员用户");
            return null;
        }

        OrgUser4TelEntity customerUser = (OrgUser4TelEntity)orgUser;

        if(StringUtils.isEmpty(goodsLink.getIntentionTimes())) {
            msg.setCode(-2L);
            msg.setMsg("没有意向时间，无法生成合同订单");
            return null;
        }


        // Each piece must parse as a long, because it becomes the order's book time. A piece that
        // fails to parse is caught below as code -100, and the whole list is then discarded.
        List<String> intentionTimeList =  Splitter.on(",").splitToList(goodsLink.getIntentionTimes());

        if(intentionTimeList == null || intentionTimeList.size() < 1) {
            msg.setCode(-3L);
            msg.setMsg("没有意向时间，无法生成合同订单");
            return null;
        }

        GoodsPriceEntity goodPrice = _goodsPriceLogic.getGoodPrice(goodsLink.getGoodsId(), goodsLink.getGoodsType(),
                goodsLink.getPricePolicy(), goodsLink.getSpecs(), 1);

        if(goodPrice == null) {
            msg.setCode(-4l);
            msg.setMsg("合同产品价格缺失");
            return null;
        }
        GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(goodsLink.getGoodsType(), goodsLink.getGoodsId(), false);

        if(goodsInfo == null){
            msg.setCode(-4l);
            msg.setMsg("合同产品不存在");
            return null;
        }

        if(!(goodsInfo instanceof OrgPdServiceEntity)){
            msg.setCode(-4l);
            msg.setMsg("不支持的合同产品:"+goodsInfo.getName());
            return null;
        }

        OrgPdServiceEntity orgGoods = (OrgPdServiceEntity)goodsInfo;

        List<HouseServiceOrderEntity> orderList = Lists.newArrayList();
        try {
            // Each order gets the same goods, price and customer fields, and only the book time
            // differs, so N intention times give N orders.
            for (String intentionTimeStr : intentionTimeList) {
                Long intentionTime = Long.parseLong(intentionTimeStr);

                HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
                orderEntity.setOrgId(contractInfo.getOrgId());
                orderEntity.setOrgType(contractInfo.getOrgType());
                orderEntity.setDeleteTime(0l);
                // This zero is overwritten by setBookTime(intentionTime) further down, so the
                // order ends up with the intention time as its book time.
                orderEntity.setBookTime(0l);
                orderEntity.setBookSureTime(0l);
                orderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());
                orderEntity.setContractNo(contractInfo.getCode());
                orderEntity.setSalesmanUserId(contractInfo.getSalesmanUserId());
                orderEntity.setSalesmanUserType(contractInfo.getSalesmanUserType());
                orderEntity.setGoodsId(orgGoods.getId());
                orderEntity.setGoodsCategory(orgGoods.getCategory());
                orderEntity.setGoodsName(orgGoods.getName());
                orderEntity.setGoodsType(GoodsTypeEnum.service.getIndex());
                orderEntity.setPerunit(goodPrice.getPerunit());
                orderEntity.setSpecs(goodPrice.getSpecs());
                orderEntity.setGoodsValue(goodsLink.getGoodsValue());
                orderEntity.setPricePolicy(goodPrice.getPricePolicy());
                orderEntity.setCommissionRatio(orgGoods.getCommissionRatio());
                orderEntity.setCommentScore(-1);
                // The actual price times the goods value is made floating by the multiplication
                // with 1.0 before the division, so it is rounded rather than truncated. For
                // example, a price of 1999 and a value of 3 give 5997 / 100 = 59.97, which rounds
                // to 60.
                long payment = Math.round(goodsLink.getActualPrice().intValue()*goodsLink.getGoodsValue()
                        * 1.0 / 100);

                orderEntity.setPayment(payment);
                orderEntity.setPayType(PayTypeEnum.PAY_CASH.getIndex());
                orderEntity.setActualPayment(0l);
                orderEntity.setCustomerUserId(contractInfo.getUserId());
                orderEntity.setCustomerUserType(contractInfo.getUserType());
                orderEntity.setCustomerAddressid(contractInfo.getUserAddressId());
                orderEntity.setCustomerName(customerUser.getUserName());
                orderEntity.setCustomerCode(customerUser.getUserCode());
                orderEntity.setCustomerSurame(customerUser.getSurname());
                orderEntity.setCustomerTelephone(customerUser.getTel());
                orderEntity.setCustomerProvince(contractInfo.getProvince());
                orderEntity.setCustomerCity(contractInfo.getCity());
                orderEntity.setCustomerDistrict(contractInfo.getDistrict());
                orderEntity.setCustomerCommunity(contractInfo.getCommunity());
                orderEntity.setCustomerAddress(contractInfo.getAddress());
                orderEntity.setCreateTime(System.currentTimeMillis());
                orderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());
                orderEntity.setBookTime(intentionTime);
                orderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
                orderEntity.setDesc1(contractInfo.getDesc1());

                orderList.add(orderEntity);
            }
        }catch (Exception ex) {
            msg.setMsg(ex.getMessage());
            msg.setCode(-100l);
            return null;
        }
        return orderList;
    }

    @Override
    public List<HouseServiceOrderEntity> statsEshopOrder(Wheres wheres,  String fields, String groupBy,
                                               long startTime, long endTime, Long bpId) {
        return _dao.statsEshopOrder(wheres, fields, groupBy, startTime, endTime, bpId);
    }

    @Override
    public List<HouseServiceOrderEntity> stats4Org(Long orgId, Integer orgType, Long startTime, Long endTime) {

        if(orgId == null || orgType == null || startTime == null || endTime == null)
            return Lists.newArrayList();

        Wheres where = Wheres.where().gt("bookTime", startTime).lt("bookTime", endTime)
                    .notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex()).orderDesc("id");

        // A corp-type org matches on the order's corpId, so all of its orders are counted. Any
        // other type matches on the org id and type together.
        if(orgType == OrgTypeEnum.corp.getIndex())
            where = where.equal("corpId", orgId);
        else
            where = where.equal("orgId", orgId).equal("orgType", orgType);

        // book_time is in milliseconds, so it is divided by 1000 before FROM_UNIXTIME turns it
        // into a date for grouping.
        List<HouseServiceOrderEntity> lists = _dao.getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, where,
                null, "org_id as orgId, org_type as orgType,book_time as bookTime, count(*) as count",
                "group by DATE(FROM_UNIXTIME(book_time/1000))", null, null);

        return lists;

    }

    @Override
    public List<HouseServiceOrderEntity> getOrderByContract(Long corpId, String contractNo) {

        if(corpId == null || StringUtils.isEmpty(contractNo))
            return Lists.newArrayList();
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("contractNo", contractNo);
        return this.findWhere(HouseServiceOrderEntity.class, wheres, null, null);
    }

    @Override
    public List<HouseServiceOrderEntity> getOrderByElectricalOrder(Long corpId, String eshopOrder) {

        if(corpId == null || StringUtils.isEmpty(eshopOrder))
            return Lists.newArrayList();

        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setCorpId(corpId);
        param.setEorderCode(eshopOrder);
        return this.find(param,"order_sort asc, book_time asc, id asc",null, null);
    }

    @Override
    public List<HouseServiceOrderEntity> getOrderByElectricalOrder(Long corpId, String eshopOrder, Long goodsId, Integer goodsType) {
        if(corpId == null || StringUtils.isEmpty(eshopOrder))
            return Lists.newArrayList();

        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setCorpId(corpId);
        param.setEorderCode(eshopOrder);
        param.setGoodsId(goodsId);
        param.setGoodsType(goodsType);
        return this.find(param,"order_sort asc, book_time asc, id asc",null, null);
    }

    @Override
    public long getUserOrderCount(Long userId, Integer userType, Long minBookTime, Long maxBookTime,
                                  Integer orderProgress, Integer isContract) {

        if(userId == null || userType == null)
            return 0;

        Wheres wheres = Wheres.where().equal("customerUserId", userId).equal("customerUserType", userType)
                     .equal("orderProgress", orderProgress)
                    .lt("bookTime", maxBookTime).gt("bookTime", minBookTime);

        if(isContract != null && isContract == 0){
            wheres = wheres.isNull("contractNo");
        }
        return _dao.getCountWhere(HouseServiceOrderEntity.class, wheres);
    }

    @Override
    public List<List<HouseWorkerOrderLinkEntity>> getlastHouseWorkerLinkListByCustomer(Long customerUserId, Integer customerUserType, int lastSize) {

        if(lastSize < 1)
            return null;

        if(customerUserId == null || customerUserType == null)
            return null;

        try {
            Wheres wheres = Wheres.where().equal("customerUserId", customerUserId)
                    .equal("customerUserType", customerUserType)
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex()).orderDesc("bookTime")
                    .orderDesc("id");

            List<List<HouseWorkerOrderLinkEntity>> lastMap = Lists.newArrayList();


            List<HouseServiceOrderEntity> lists = this.findWhere(HouseServiceOrderEntity.class, wheres, 0, lastSize);

            if (lists == null || lists.size() < 1)
                return null;

            List<HouseWorkerOrderLinkEntity> houseWorkerLinkList;
            for (HouseServiceOrderEntity order : lists) {
                houseWorkerLinkList = _houseWorkerOrderLinkLogic.getLinksByOrder(order.getId());
                if(houseWorkerLinkList == null || houseWorkerLinkList.size() < 1)
                    continue;
                lastMap.add(houseWorkerLinkList);
            }
            return lastMap;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }





    @Override
    public List<HouseWorkerUserEntity> selectWorker(Long orgId, Integer orgType, int userCount, Long bookTime, OrgScheduleConfigEntity scheduleConfig, Map<String, String> excludeUserMap) {

        if(orgId == null || orgType == null || bookTime == null || userCount < 1 || scheduleConfig == null)
            return null;

        try {
            List<HouseWorkerUserEntity> selectUserList;
            // Calls for the same org and type share one lock object, so two concurrent bookings
            // run one after the other and cannot both pick the same free worker.
            synchronized (_globalService.getLockObj("selectWorker_" + orgId + orgType)) {
                List<HouseWorkerUserEntity> userList = _houseWorkerLogic.getHouswWorkerByOrg(orgId, orgType);
                if (userList == null || userList.size() < userCount)
                    return null;

                Map<Long, HouseWorkerUserEntity> userMap = Maps.newHashMap();
                // Only workers who pass canUserWorker for the booking time are kept, keyed by id
                // for the lookups below.
                for (HouseWorkerUserEntity user : userList) {
                    if(!_userAttendanceLogic.canUserWorker(user, bookTime))
                        continue;

                    userMap.put(user.getId(), user);
                }

                int selectCount = 0;
                selectUserList = Lists.newArrayList();
                List<HouseWorkerOrderLinkEntity> linkList = _houseWorkerOrderLinkLogic.getHouseWorkerListByCount(orgId, orgType, bookTime);
                if (linkList != null && linkList.size() > 0) {
                    // If a worker has several links, only the last one seen is kept. The map is
                    // only used to tell whether a worker has any link that day.
                    Map<Long, HouseWorkerOrderLinkEntity> workerOrderMap = Maps.newHashMap();
                    for (HouseWorkerOrderLinkEntity link : linkList) {
                        if (link.getHouseWorkerId() == null || link.getHouseWorkerId() < 1)
                            continue;
                        workerOrderMap.put(link.getHouseWorkerId(), link);
                    }

                    // workers without an order that day come first
                    for (Map.Entry<Long, HouseWorkerUserEntity> entityEntry : userMap.entrySet()) {
                        if (workerOrderMap.get(entityEntry.getValue().getId()) != null ||
                                excludeUserMap.get(entityEntry.getValue().getId()+"") != null)
                            continue;

                        selectUserList.add(entityEntry.getValue());
                        selectCount++;
                        if (selectCount >= userCount)
                            break;
                    }

                    // Workers who already have orders are tried in the order the link list gives.
                    // Each must be available, not excluded, not already chosen, and allowed by
                    // canHouseWorkerUserWork under the schedule config.
                    for (HouseWorkerOrderLinkEntity link : linkList) {
                        if (selectCount >= userCount)
                            break;
                        if (link.getHouseWorkerId() == null || link.getHouseWorkerId() < 1
                                || excludeUserMap.get(link.getHouseWorkerId()+"") != null)
                            continue;

                        HouseWorkerUserEntity userEntity = userMap.get(link.getHouseWorkerId());
                        if (userEntity == null || selectUserList.contains(userEntity))
                            continue;

                        boolean canWork = _houseWorkerOrderLinkLogic.canHouseWorkerUserWork(userEntity, bookTime, scheduleConfig);
                        if (!canWork)
                            continue;

                        selectUserList.add(userEntity);
                        selectCount++;
                        if (selectCount >= userCount)
                            break;
                    }
                }else {
                    logger.warn("当天家政工 没有订单");
                    // No worker has an order that day, so only attendance and the exclusion map
                    // limit the choice.
                    for (Map.Entry<Long, HouseWorkerUserEntity> entityEntry : userMap.entrySet()) {
                        if (excludeUserMap.get(entityEntry.getValue().getId()+"") != null)
                            continue;

                        selectUserList.add(entityEntry.getValue());
                        selectCount++;
                        if (selectCount >= userCount)
                            break;
                    }
                }
            }
            return selectUserList;
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public int resetWorkersCount(HouseServiceOrderEntity order) {

        if(order == null || order.getOrderProgress() == null ||
                order.getOrderProgress() != Order4ProgressEnum.finished.getIndex() )
            return 0;

        try{

            List<HouseWorkerOrderLinkEntity> houseWorkerLinkList = _houseWorkerOrderLinkLogic.getLinksByOrder(order.getId());
            // The update is built from a clone made by cloneEntityOnlyId with just the new count
            // set, and this.update cleans the global cache once more after the write.
            HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(order);
            updateOrder.setWorkersCount(houseWorkerLinkList.size());

            this.update(updateOrder);
            _globalService.cleanCache(updateOrder);

            return houseWorkerLinkList.size();
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return 0;
    }



    /**
     * load always returns null, so the cache is never filled by a lookup. Every get miss throws,
     * and entries come only from the put in getByCode.
     */
    private static class OrderCacheLoader extends CacheLoader<String, HouseServiceOrderEntity> {
        @Override
        public HouseServiceOrderEntity load(String key) throws Exception {

            return null;
        }
    }


    @Override
    public void onUserAddressModifyLinkOrg(Long addressId, Long newOrgId, Integer newOrgType) {
        if(addressId == null || newOrgId == null || newOrgType == null)
            return;

        try {
            HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
            orderEntity.setOrgId(newOrgId);
            orderEntity.setOrgType(newOrgType);
            Wheres wheres = Wheres.where().equal("customerAddressid", addressId);
            this.update2(orderEntity, wheres);
            delAllCache();
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public void computeTotalServiceTime(HouseServiceOrderEntity serviceOrder) {
        if(serviceOrder == null)
            return;
        if(serviceOrder.getId() == null)
            return;

        try{
            if(serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex())
                return;

            // total worked minutes over all workers of the order
            int totalServiceTime = 0;
            List<HouseWorkerOrderLinkEntity> houseWorkerLinkList = _houseWorkerOrderLinkLogic.getLinksByOrder(serviceOrder.getId());
            for(HouseWorkerOrderLinkEntity orderLink: houseWorkerLinkList) {
                // Links without a positive start and complete time are skipped, and so are links
                // whose complete time is not after the start time, so they add nothing to the
                // total.
                if(orderLink.getStartWorkTime() == null || orderLink.getStartWorkTime() <= 0 ||
                        orderLink.getCompleteWorkTime() == null || orderLink.getCompleteWorkTime() <= 0) {
                    continue;
                }
                Long diff = orderLink.getCompleteWorkTime() - orderLink.getStartWorkTime();
                if(diff < 1)
                    continue;
                // Integer division drops partial minutes. For example, a start of 0 and a
                // completion of 5,399,000 ms give 5,399,000 / 60,000 = 89 minutes.
                Long min = diff / TimeUnit.MINUTES.toMillis(1);

                totalServiceTime+= min.intValue();
            }

            HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(serviceOrder);
            updateOrder.setServiceTime(totalServiceTime);
            this.update(updateOrder);
            _globalService.cleanCache(updateOrder);
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public int getEshopOrderFinishedCount(String eorderCode) {
        if (StringUtils.isEmpty(eorderCode)) return 0;
        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setEorderCode(eorderCode);
        param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
        return (int) getCount(param);
    }

    @Override
    public int getEshopOrderCount(String eorderCode) {
        if (StringUtils.isEmpty(eorderCode)) return 0;
        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setEorderCode(eorderCode);
        return (int) getCount(param);
    }
}
