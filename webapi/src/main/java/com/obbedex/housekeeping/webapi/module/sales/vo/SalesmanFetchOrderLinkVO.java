/*
 * Presents one row that links a fetch log to an order, with the amount scaled down by 100. It can
 * also attach a view of the shop order together with its product lines. It has no update method,
 * so data flows only from the entity to the caller.
 */
package com.obbedex.housekeeping.webapi.module.sales.vo;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.webapi.module.eshop.electrical.vo.OrgElectricalOrderVO;

import java.util.List;

public class SalesmanFetchOrderLinkVO {
    //////////////////////
    //SalesmanFetchOrderLinkEntity
    //////////////////////
    private Long id ;
    private Long fetchLogId;
    private Long orderId;
    private Integer orderType;
    /**
     * Entity amount divided by 100; null when the entity amount is null.
     */
    private Double fetchMoney;

    //商城订单
    OrgElectricalOrderVO eshopOrderVO;

    public SalesmanFetchOrderLinkVO() {}

    /**
     * Copies id, orderId, fetchLogId and orderType directly; eshopOrderVO stays null until
     * copyEshopOrder is called.
     */
    public SalesmanFetchOrderLinkVO(SalesmanFetchOrderLinkEntity entity) {
        this.id = entity.getId();
        this.orderId = entity.getOrderId();
        this.fetchLogId = entity.getFetchLogId();
        this.orderType = entity.getOrderType();
        // The * 1.0 keeps the division in floating point, so a stored 2550 becomes 25.5.
        if (entity.getFetchMoney() != null) {
            this.fetchMoney = entity.getFetchMoney() * 1.0 / 100;
        }
    }

    /**
     * A null order leaves eshopOrderVO unchanged. Otherwise a new order view is built, and pdList
     * is handed to its copyPdList as given.
     */
    public void copyEshopOrder(OrgElectricalOrderEntity order, List<OrderProductLinkEntity> pdList) {
        if ( order == null ) {
            return;
        }
        this.eshopOrderVO = new OrgElectricalOrderVO(order);
        this.eshopOrderVO.copyPdList(pdList);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFetchLogId() {
        return fetchLogId;
    }

    public void setFetchLogId(Long fetchLogId) {
        this.fetchLogId = fetchLogId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Double getFetchMoney() {
        return fetchMoney;
    }

    public void setFetchMoney(Double fetchMoney) {
        this.fetchMoney = fetchMoney;
    }

    public OrgElectricalOrderVO getEshopOrderVO() {
        return eshopOrderVO;
    }

    public void setEshopOrderVO(OrgElectricalOrderVO eshopOrderVO) {
        this.eshopOrderVO = eshopOrderVO;
    }
}
