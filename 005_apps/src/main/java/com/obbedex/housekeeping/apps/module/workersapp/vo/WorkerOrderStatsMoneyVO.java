/*
 * Holds a money total with a list of order link views as plain fields with getters and setters,
 * and no logic ties the total to the list.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo;

import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseWorkerOrderLinkView;

import java.util.List;

public class WorkerOrderStatsMoneyVO {
    private Double money;
    List<HouseWorkerOrderLinkView> orderList;

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public List<HouseWorkerOrderLinkView> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<HouseWorkerOrderLinkView> orderList) {
        this.orderList = orderList;
    }
}
