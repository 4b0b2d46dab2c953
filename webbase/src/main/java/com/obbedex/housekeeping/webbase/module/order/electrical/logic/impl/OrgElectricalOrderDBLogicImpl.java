/*
 * Persists e-shop orders (OrgElectricalOrderEntity) through MapperDao and pushes their data onto
 * the house service orders that carry the e-shop order code. Payment flows through the e-shop
 * order's product links. Each link's share of the buy-type total scales the actual payment, and
 * that amount is split evenly over the service orders matched to the product. Financial-audit
 * approval and the worker-link refresh happen only once the e-shop order is fully paid. Most
 * public methods log and swallow exceptions instead of throwing them.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.mapper.IOrgElectricalOrderMapper;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgElectricalOrderDBLogicImpl extends MapperDao<OrgElectricalOrderEntity> implements IOrgElectricalOrderDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrgElectricalOrderDBLogicImpl.class);
    /**
     * A field-injected mapper kept apart from the one given to the constructor. getDao returns
     * this field.
     */
    @Inject
    IOrgElectricalOrderMapper _dao;

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    @Inject
    IOrderProductLinkDBLogic _orderProductLinkLogic;

    /**
     * Source of Redis clients. getCacheClient picks one from it by the fixed group name below.
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    private final String cacheServiceName = "core_cache_group_entity_0";

    /**
     * Looked up on every call through CacheUtils rather than stored in a field.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }



    @Inject
    public OrgElectricalOrderDBLogicImpl(IOrgElectricalOrderMapper Mapper) {
        super(Mapper, OrgElectricalOrderEntity.class);
    }

    @Override
    public IOrgElectricalOrderMapper getDao() {
        return this._dao;
    }



    @Override
    public void delAllCache() {
        // Deletes every key containing the e-shop order entity marker. Any Redis failure is only
        // logged, so callers cannot tell whether the cache was cleared.
        try {
            IRedis redis = getCacheClient();
            Set<String> kyes = redis.keys("*corp_electrical_OrderEntity*");
            for (String key : kyes) {
                redis.del(key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    /**
     * Finds the single e-shop order with this corp and code. No match returns null.
     */
    @Override
    public OrgElectricalOrderEntity getByCode(Long corpId, String code) {
        OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
        param.setCode(code);
        param.setCorpId(corpId);
        List<OrgElectricalOrderEntity> orderList = this.find(param, null, 0, 3);
        if (orderList == null || orderList.size() < 1) {
            return null;
        }
        // Two or more matches throw IllegalArgumentException. This call sits outside any try block
        // here, so that exception reaches the caller.
        Preconditions.checkArgument(orderList.size() < 2);
        return orderList.get(0);
    }
    /**
     * Approves financial audit on the linked service orders and refreshes their worker links, but
     * only for a fully paid e-shop order. A duplicate code throws from getByCode before the try
     * block.
     */
    @Override
    public void updateOrderInfo4EshopOrder(Long corpId, String electricalOrderCode) {
        OrgElectricalOrderEntity eshopOrder = getByCode(corpId, electricalOrderCode);
        if (eshopOrder == null) {
            return;
        }
        try {
            // 检测支付状态
            if (eshopOrder.getPayStatus() == null || eshopOrder.getPayStatus() != OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
                return;
            }

            // Pay time must be at least 10000. A smaller value, including 0, is treated as not yet
            // paid.
            if (eshopOrder.getPayTime() == null || eshopOrder.getPayTime() < 10000) {
                return;
            }
            if (eshopOrder.getPayment() == null || eshopOrder.getActualPayment() == null) {
                return;
            }
            // Paid in full means actual payment is not below payment. For example, payment 100
            // with actual 99 stops here, while 100 or more continues.
            if (eshopOrder.getActualPayment() < eshopOrder.getPayment()) {
                return;
            }

            // This filter matches service orders by corp and e-shop code. It is used for the bulk
            // update and again to read those same orders back.
            Wheres wheres = Wheres.where()
                    .equal("corpId", eshopOrder.getCorpId())
                    .equal("eorderCode", eshopOrder.getCode());
            HouseServiceOrderEntity update = new HouseServiceOrderEntity();
            update.setFinancialAuditTime(eshopOrder.getPayTime());
            // The audit is recorded with user 0 and the e-shop pay time.
            update.setFinancialAuditUser(0L);
            update.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
            this._houseServiceOrderLogic.update2(update, wheres);
            // Corp and code are read from each service order linked to the e-shop order.
            List<HouseServiceOrderEntity> serviceOrders = this._houseServiceOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, null, null);
            if (serviceOrders != null) {
                for (HouseServiceOrderEntity serviceOrder : serviceOrders) {
                    this._houseWorkerOrderLinkLogic.updateOrderInfoByServiceOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
                }
            }

            // Runs only after every worker link was refreshed. A failure earlier in the loop skips
            // this cache clear and is only logged.
            this._houseServiceOrderLogic.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }
    /**
     * Moves every e-shop order with this customer address to the new org id and type, then clears
     * the e-shop cache. If any argument is null, nothing happens.
     */
    @Override
    public void onUserAddressModifyLinkOrg(Long addressId, Long newOrgId, Integer newOrgType) {
        if (addressId == null || newOrgId == null || newOrgType == null) {
            return;
        }
        try {
            OrgElectricalOrderEntity orderEntity = new OrgElectricalOrderEntity();
            orderEntity.setOrgId(newOrgId);
            orderEntity.setOrgType(newOrgType);
            Wheres wheres = Wheres.where().equal("customerAddressid", addressId);
            this.update2(orderEntity, wheres);
            this.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * 按电商订单的实际支付金额更新关联服务订单
     *
     * @param eshopOrderCode
     */
    @Override
    public void updatePayment4ServiceOrder(Long corpId, String eshopOrderCode) {
        // An empty code returns at once. A null corpId is still passed on to the lookup.
        if (StringUtils.isEmpty(eshopOrderCode)) {
            return;
        }
        try {
            // Here getByCode runs inside the try block, so a duplicate code is logged and
            // swallowed instead of thrown.
            OrgElectricalOrderEntity eshopOrder = getByCode(corpId, eshopOrderCode);
            if (eshopOrder == null) {
                logger.warn("电商订单:{}-{} 不存在", corpId, eshopOrderCode);
                return;
            }
            this.updatePayment4ServiceOrder(eshopOrder);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Package-private worker shared by both public overloads. It throws, so each caller decides
     * how errors are logged.
     */
    void updatePayment4ServiceOrder(OrgElectricalOrderEntity eshopOrder) throws Exception {
        if (eshopOrder == null) {
            return;
        }
        // Loads the product lines whose order id is the e-shop order's id and whose order type is
        // eshop.
        List<OrderProductLinkEntity> oplinkList = _orderProductLinkLogic.getPdListByCode(eshopOrder.getId(), OrderTypeEnum.eshop.getIndex());
        if (oplinkList == null || oplinkList.isEmpty()) {
            logger.warn("电商订单:{}-{} 没有产品", eshopOrder.getCorpId(), eshopOrder.getCode());
            return;
        }
        // Only buy-type lines add to the total; other lines still get a share below, based on this
        // total. With no buy-type line the total stays 0 and every share is 0.
        double totalPayment = 0;
        for (OrderProductLinkEntity oplink : oplinkList) {
            if (oplink.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()) {
                continue;
            }
            totalPayment += oplink.getPayment();
        }
        // Every line is visited, including non-buy lines. Its service orders are those matching
        // the corp, the e-shop code and the line's goods id and type.
        for (OrderProductLinkEntity oplink : oplinkList) {
            List<HouseServiceOrderEntity> serviceOrderList = this._houseServiceOrderLogic.getOrderByElectricalOrder(eshopOrder.getCorpId(), eshopOrder.getCode(), oplink.getGoodsId(), oplink.getGoodsType());
            if (serviceOrderList == null || serviceOrderList.size() < 1) {
                continue;
            }
            for (HouseServiceOrderEntity order : serviceOrderList) {
                // The update object starts from HomeKeepingUtils.cloneEntityOnlyId(order). It then
                // receives the payment share and the five customer address fields copied from the
                // e-shop order.
                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
                // 按产品金额占比分摊实际支付金额，再平均到该产品的各服务订单
                double ap = totalPayment == 0 ? 0 : oplink.getPayment() * eshopOrder.getActualPayment() / (totalPayment * serviceOrderList.size());
                // For buy lines paying 300 and 100 (total 400) with actual payment 360, the first
                // line's two orders each get 300*360/(400*2) = 135, and the second line's single
                // order gets 90. Rounding each share can make the sum differ from the actual
                // payment: three orders splitting 100 each get 33, giving 99.
                long apv = Math.round(ap);
                updateOrder.setActualPayment(apv);
                updateOrder.setCustomerProvince(eshopOrder.getCustomerProvince());
                updateOrder.setCustomerCity(eshopOrder.getCustomerCity());
                updateOrder.setCustomerDistrict(eshopOrder.getCustomerDistrict());
                updateOrder.setCustomerCommunity(eshopOrder.getCustomerCommunity());
                updateOrder.setCustomerAddress(eshopOrder.getCustomerAddress());
                // This only logs. It reports the unrounded share, and the update below runs either
                // way.
                if (order.getPayment() != apv) {
                    logger.info("电商订单:{} 服务订单:{} 服务金额:{} 实际金额:{}", eshopOrder.getCode(), order.getCode(), order.getPayment(), ap);
                }
                this._houseServiceOrderLogic.update(updateOrder);
            }
        }
    }

    /**
     * A null corpId returns 0 without querying.
     */
    @Override
    public int updatePayment4ServiceOrder(Long corpId, Long minTime, Long maxTime) {
        if (corpId == null) {
            return 0;
        }
        int count = 0;
        try {
            // Selects undeleted orders of the corp whose pay time lies strictly between minTime
            // and maxTime.
            Wheres wheres = Wheres.where().equal("deleteTime", 0)
                    .equal("corpId", corpId)
                    .lt("payTime", maxTime).gt("payTime", minTime);
            Integer pageNo = 0;
            Integer pageSize = 300;
            List<OrgElectricalOrderEntity> orderEntityList;
            // Pages of 300 starting at page 0. A full page triggers another fetch: 650 orders read
            // as 300, 300 and 50, then stop. With exactly 600, the third fetch comes back empty
            // and returns 600.
            do {
                orderEntityList = this.findWhere(OrgElectricalOrderEntity.class, wheres, pageNo++, pageSize);
                if (orderEntityList == null || orderEntityList.size() < 1) {
                    return count;
                }
                for (OrgElectricalOrderEntity order : orderEntityList) {
                    this.updatePayment4ServiceOrder(order);
                    // The count is raised only after an order succeeds. An exception ends the
                    // whole run, is logged, and the count so far is returned.
                    ++count;
                }
            }
            while (orderEntityList.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return count;
    }



    /**
     * Numbers the service orders of an e-shop order by their booking time.
     */
    @Override
    public void computeOrderSort(Long corpId, String eorderCode, boolean onlyUnfinished) {
        // A null corp or empty code renumbers nothing.
        if (corpId == null || StringUtils.isEmpty(eorderCode)) {
            return;
        }
        try {
            // Orders with a booking time of 1000 or less are left out and keep whatever sort
            // number they had. Sorting by id as a second key makes ties stable.
            Wheres wheres = Wheres.where().equal("corpId", corpId).equal("eorderCode", eorderCode)
                    .gt("bookTime", 1000).orderAsc("bookTime").orderAsc("id");
            List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, null, null);
            // Numbering starts at 1. Bookings at 2000 (id 7), 5000 (id 4) and 5000 (id 9) become
            // 1, 2 and 3.
            int index = 1;
            for (HouseServiceOrderEntity order : lists) {
                HouseServiceOrderEntity orderBySort = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
                orderBySort.setOrderSort(index++);
                _houseServiceOrderLogic.update(orderBySort);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
