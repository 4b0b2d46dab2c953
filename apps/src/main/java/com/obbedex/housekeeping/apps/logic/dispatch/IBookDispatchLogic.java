/*
 * Contract for checking a booking request on a service order, with results reported through the
 * supplied MsgResponse.
 */
package com.obbedex.housekeeping.apps.logic.dispatch;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public interface IBookDispatchLogic {

	Integer bookServiceOrder(OrgUserEntity orgUser, String serviceCode, Long bookTime, String desc,
			MsgResponse msg);

}
