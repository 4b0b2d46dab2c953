/*
 * Contract for app-wide services: startup, order-code generation, lookup of registered services by
 * class, tip messages and a distance check between a worker and a customer.
 */
package com.obbedex.housekeeping.apps.service.global;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

public interface IGlobalService {

    void init() throws Exception;

    String genOrderCode();

    <T> T getService(Class<?> classZ);



    void sendTipMsg(String tilte, String msg, long orgId, int orgType, int level, int msgType);

    /**
     * Implementations may return true whenever the check cannot be applied, not only when the
     * worker is close enough.
     */
    boolean checkDistance(HouseServiceOrderEntity orderEntity, HouseWorkerOrderLinkEntity houswWorkerLinkOrder, Double lat, Double lng, double distance);
}
