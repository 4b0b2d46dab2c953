/*
 * Returns the industry list for an organization as JSON. The caller's token is resolved to a
 * platform user and checked for login. orgId and orgType come from the JSON body, and the values
 * of the industry service's map for that pair become the response data list. Users belonging to a
 * shop are sent their corporation's industries instead, and any exception becomes a system-error
 * response carrying the exception message.
 */
package com.obbedex.housekeeping.webapi.module.platform.dic.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgDicTreeDBService;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgIndustryInfoDBService;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @describe 行业和业务类型取得
 */
@Path("/homekeepingmgr/industry")
@Produces({ MediaType.APPLICATION_JSON })
@NettyController
@PermissionName("系统-行业设置")
public class OrgIndustryInfoController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(OrgIndustryInfoController.class);

	@Inject
	IOrgIndustryInfoDBService _IndustryLogic;
	@Inject
	IOrgDicTreeDBService _DicLogic;
	@Inject
	IMyJobInfoDBLogic _JobLogic;
 
	@POST
	@Path("findlist")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("org.industry.view")
	@PermissionName("行业类型查看")
	public MsgResponse sourcesFindList(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,
			String queryString) {
		// Code 0 with an empty message is the success state; later branches overwrite it only on
		// failure.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			boolean isLogin = checkLogin(loginUser, msg);
			if (!isLogin) {
				// checkLogin has already filled msg with its failure code, so it is returned
				// unchanged.
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// A shop user cannot choose the organization: the body values are replaced by the
			// user's corporation id and the corp type, whatever the body held.
			if(loginUser.getOrgType().intValue()==OrgTypeEnum.shop.getIndex()) {
				orgId = loginUser.getCorpId();
				orgType = OrgTypeEnum.corp.getIndex();
			}
			// getIndustry returns a map; only its values are sent, so the keys are dropped and the
			// order follows the map's value iteration.
			msg.getData().addAll(_IndustryLogic.getIndustry(orgId,orgType).values());
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
}
