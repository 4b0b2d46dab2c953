/*
 * Holds a dispatch result code and message, plus the worker, chief flag, divided ratio, service
 * order and booking time.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch;

public class DispatchWorkerVO {
    private Long code;
    private String msg;
    Long houseWorkerId;
    private Integer chief;
    private Double dividedRatio;
    private Long serviceOrderId;
    private Long bookTime;
}
