/*
 * Declares the points module contract: init prepares the logic, then userPointsEvent routes a
 * named points event for one user.
 */
package com.obbedex.housekeeping.commonservice.module.points;

import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.IMsgProcessor;

public interface IPointsLogic {

  void init() throws Exception;

  void userPointsEvent(long userId, int userType, String eventName, int points, IMsgProcessor msgProcessor, IIoOperServ operServ);

}
