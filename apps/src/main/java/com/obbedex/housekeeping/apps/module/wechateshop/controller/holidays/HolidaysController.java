/*
 * Lists the holidays of the organisation linked to a WeChat user's token, paged and limited to a
 * day range. getlist checks the token with checkWechatUserToten, which is passed msg, and returns
 * msg unchanged when that yields no user or the user has no corpId. The total count and the page
 * of OrgHolidaysEntity rows come from two IOrgHolidaysService calls that take the same corpId,
 * minDay and maxDay.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.holidays;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/holidays")
@Produces({ "application/json" })
public class HolidaysController extends AppBaseController {

	protected static final Logger logger = LoggerFactory
			.getLogger(HolidaysController.class);

	@Inject
	IOrgHolidaysService _holidaysService;

	@POST
	@Path("getlist")
	@Produces({ "application/json" })
	public com.obbedex.housekeeping.basicservice.common.response.MsgResponse
			getlist(
					@Context HttpRequest request,
					@HeaderParam("Authorization") String token,
					String queryString,
					@Context HttpResponse response) {

		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			// msg is handed to the token check, so whatever it sets on msg is what the caller sees
			// when the method returns early here.
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			if ( orgUser == null) {
				return msg;
			}
			if ( orgUser.getCorpId() == null) {
				return msg;
			}

			// All four query fields are passed on exactly as read, possibly null; no defaults are
			// applied in this method.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNo = queryObj.getInteger("pageNo");
			Integer pageSize = queryObj.getInteger("pageSize");
			Long minDay = queryObj.getLong("minDay");
			Long maxDay = queryObj.getLong("maxDay");
			
			long count = _holidaysService.getHolidaysCount(orgUser.getCorpId(), minDay, maxDay);
			// The count is set before the page is fetched, so if getHolidaysList throws, the
			// response still carries the count but no rows.
			msg.setCount(count);
			
			List<OrgHolidaysEntity> lists = _holidaysService.getHolidaysList(orgUser.getCorpId(), minDay, maxDay, pageNo, pageSize);
			for (OrgHolidaysEntity entity : lists) {
				msg.getData().add(entity);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Only the message marks the failure; the code is reset to 0 below on this path as on
			// every other.
			msg.setMsg("系统错误");
		}
		// Every path reaching this line, including the catch, returns code 0, so callers can tell
		// the error case only from the "系统错误" message.
		msg.setCode(0L);
		return msg;
	}

}
