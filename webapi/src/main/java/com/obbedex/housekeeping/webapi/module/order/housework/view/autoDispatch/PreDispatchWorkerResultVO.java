/*
 * Holds the outcome of a simulated dispatch for one service order. It carries the order's id, code
 * and view, a result code and message, the booking time, the schedule config, a pre-book flag and
 * the candidate workers as views. copyHouseWorker is the only method with logic; every other
 * method is a plain getter or setter.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;

import java.util.List;

/**
 * 模拟分派结果
 */
public class PreDispatchWorkerResultVO {
    private Long serviceOrderId;
    private String serviceOrderCode;
    /**
     * Result code and message of the simulation, kept apart from the order's own code in
     * serviceOrderCode.
     */
    private Long code;
    private String msg;
    private Long bookTime; //预约时间
    private HouseServiceOrderVO serviceOrderVO;
    private List<HouseWorkerVO> houseWorkerList;

    private OrgScheduleConfigEntity scheduleConfig;
    /**
     * Stored as an Integer rather than a boolean; this class gives its values no meaning.
     */
    private Integer isPreBook;

    /**
     * Replaces the worker list with one HouseWorkerVO per entity, in input order. A null input
     * leaves the current list as it is, while an empty input empties it. The list is created on
     * first use and then cleared and reused, so a list set through setHouseWorkerList is emptied
     * in place, and any other holder of that list sees the change.
     */
    public void copyHouseWorker(List<HouseWorkerUserEntity> userList) {
        if (userList == null) {
            return;
        }
        if (this.houseWorkerList == null) {
            this.houseWorkerList = Lists.newArrayList();
        }
        this.houseWorkerList.clear();
        for (HouseWorkerUserEntity user : userList) {
            this.houseWorkerList.add(new HouseWorkerVO(user));
        }
    }

    public Long getServiceOrderId() {

        return serviceOrderId;
    }

    public void setServiceOrderId(Long serviceOrderId) {
        this.serviceOrderId = serviceOrderId;
    }

    public String getServiceOrderCode() {
        return serviceOrderCode;
    }

    public void setServiceOrderCode(String serviceOrderCode) {
        this.serviceOrderCode = serviceOrderCode;
    }

    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public OrgScheduleConfigEntity getScheduleConfig() {
        return scheduleConfig;
    }

    public void setScheduleConfig(OrgScheduleConfigEntity scheduleConfig) {
        this.scheduleConfig = scheduleConfig;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<HouseWorkerVO> getHouseWorkerList() {
        return houseWorkerList;
    }

    public void setHouseWorkerList(List<HouseWorkerVO> houseWorkerList) {
        this.houseWorkerList = houseWorkerList;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public HouseServiceOrderVO getServiceOrderVO() {
        return serviceOrderVO;
    }

    public void setServiceOrderVO(HouseServiceOrderVO serviceOrderVO) {
        this.serviceOrderVO = serviceOrderVO;
    }

    public Integer getIsPreBook() {
        return isPreBook;
    }

    public void setIsPreBook(Integer isPreBook) {
        this.isPreBook = isPreBook;
    }
}
