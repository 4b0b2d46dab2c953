/*
 * Groups the pre-dispatch worker results for one service order and booking time.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch;

import java.util.List;

public class PreAutoDispatchResultVO {
    private Long serviceOrderId;
    private Long bookTime;
    List<PreDispatchWorkerResultVO> houseWorkerList;
}
