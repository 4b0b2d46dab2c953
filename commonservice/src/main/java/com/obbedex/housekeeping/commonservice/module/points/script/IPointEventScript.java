/*
 * Declares one handler per points event: given a user, points and IO service, it applies that
 * event's reward.
 */
package com.obbedex.housekeeping.commonservice.module.points.script;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.mycommon.async.IIoOperServ;

public interface IPointEventScript {

	void userPointsEvent(OrgUserEntity orgUser, int points, IIoOperServ operServ);

}
