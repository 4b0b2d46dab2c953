/*
 * Request body holding a list of pre-dispatch worker results, read and replaced through a plain
 * getter and setter.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch;

import java.util.List;

public class AutoDispatchReqVO {
    List<PreDispatchWorkerResultVO> dispatchList;
    public List<PreDispatchWorkerResultVO> getDispatchList() {
        return dispatchList;
    }
    public void setDispatchList(List<PreDispatchWorkerResultVO> dispatchList) {
        this.dispatchList = dispatchList;
    }
}
