/*
 * Holds a worker's order money figures as Double values (overall money plus comment, distance and
 * skills amounts) together with a list of per-order link views, exposed only through plain getters
 * and setters with no checks or computation.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo;

import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseWorkerOrderLinkView;

import java.util.List;

public class WorkerOrderStatsMoneyVO
{
    private Double money;
    private Double commentMoney;
    private Double distanceMoney;
    private Double skillsMoney;
    /**
     * Has package access, unlike the private fields above, so code in this package can read or
     * replace it without going through the setter.
     */
    List<HouseWorkerOrderLinkView> orderList;

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Double getCommentMoney() {
        return commentMoney;
    }

    public void setCommentMoney(Double commentMoney) {
        this.commentMoney = commentMoney;
    }

    public Double getDistanceMoney() {
        return distanceMoney;
    }

    public void setDistanceMoney(Double distanceMoney) {
        this.distanceMoney = distanceMoney;
    }

    public Double getSkillsMoney() {
        return skillsMoney;
    }

    public void setSkillsMoney(Double skillsMoney) {
        this.skillsMoney = skillsMoney;
    }

    public List<HouseWorkerOrderLinkView> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<HouseWorkerOrderLinkView> orderList) {
        this.orderList = orderList;
    }
}
