/*
 * Serves the management screens for customer communication logs through two POST endpoints: a
 * filtered, paged listing and a create-or-update save. Each request resolves the logged-in
 * platform user from the Authorization header and stops early if checkLogin fails. Every query and
 * update is tied to that user's corpId, so records of other corps cannot be listed or edited.
 * Responses start with code 0 and an empty message. Validation failures switch this to -1 with a
 * message. Any exception is logged and returned as the system-error code with the exception text.
 */
package com.obbedex.housekeeping.webapi.module.mgr.communication.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.communication.entity.UserCommunicationLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.communication.vo.UserCommunicationLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic.IUserCommunicationLogDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("用户沟通管理")
@Path("/homekeepingmgr/msg/userlog/communication")
@Produces(MediaType.APPLICATION_JSON)
public class UserComunicationLogController extends ApiBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(UserComunicationLogController.class);

	/**
	 * Data access for communication logs, used for count, paged find, get, save and update.
	 */
	@Inject
	IUserCommunicationLogDBLogic _userCommunicationLogic;

	@Path("findlist")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "user.communication.log.view")
	@PermissionName("用户沟通记录-查看")
	public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(Long.valueOf(0));
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			// On failure the response is returned as it stands, with whatever checkLogin wrote
			// into it.
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent. pageNum has
			// no default and is passed on as read, possibly null.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			String content = queryObj.getString("content");
			Long userId = queryObj.getLong("userId");
			Integer userType = queryObj.getInteger("userType");
			Long kfUserId = queryObj.getLong("kfUserId");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");

			// corpId comes from the login user, not the request, which scopes every result to the
			// caller's corp. The time bounds use gt and lt, so both are exclusive. Results come
			// newest first.
			Wheres where = Wheres.where()
					.equal("corpId", loginUser.getCorpId())
					.equal("userId", userId)
					.equal("userType", userType)
					.equal("kfUserId", kfUserId)
					.like("content", content)
					.gt("logTime", startTime)
					.lt("logTime", endTime)
					.orderDesc("logTime")
					;

			// The total is counted on the same conditions before paging, so count is the full
			// number of matches, not the size of this page.
			long count = _userCommunicationLogic.getWhereCount(UserCommunicationLogEntity.class, where);
			msg.setCount(count);
			List<UserCommunicationLogEntity> entityList = _userCommunicationLogic
					.findWhere(UserCommunicationLogEntity.class, where, pageNum, pageSize);
			for (UserCommunicationLogEntity item:entityList){
				// One user lookup per row. When it finds nothing, the VO keeps whatever userName
				// its constructor gave it.
				OrgUserEntity customer = _userLogic.getOrgUser(item.getUserId(), item.getUserType(), true);
				UserCommunicationLogVO vo = new UserCommunicationLogVO(item);
				if(customer != null){
					vo.setUserName(customer.getUserName());
				}
				msg.getData().add(vo);
			}

			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "user.communication.log.edit")
	@PermissionName("用户沟通记录-编辑")
	public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(Long.valueOf(0));
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// Only users whose orgType equals the corp index may write logs; everyone else gets -1
			// before the body is parsed.
			if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()){
				msg.setCode(-1L);
				msg.setMsg("您的权限不够");
				return msg;
			}
			UserCommunicationLogVO logVo = (UserCommunicationLogVO) JSONUtil.json2Obj(dataString, UserCommunicationLogVO.class);
			// A null id means a new record, and any other id means editing an existing one.
			if(logVo.getId() == null){
				// New records need content, userId and userType; content that is null or empty
				// fails the check.
				if(StringUtils.isEmpty(logVo.getContent()) ||
				logVo.getUserId() == null || logVo.getUserType() == null){
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				// The customer must resolve to an existing org user, otherwise no record is
				// created.
				OrgUserEntity customer = _userLogic.getOrgUser(logVo.getUserId(), logVo.getUserType(), false);
				if(customer == null){
					msg.setCode(-1L);
					msg.setMsg("客户不存在");
					return msg;
				}

				UserCommunicationLogEntity logEntity = logVo.toEntity();
				// Staff user, log time in epoch milliseconds and corpId are set on the server from
				// the logged-in user and the clock.
				logEntity.setKfUserId(loginUser.getId());
				logEntity.setKfUserName(loginUser.getUserName());
				logEntity.setLogTime(System.currentTimeMillis());
				logEntity.setCorpId(loginUser.getCorpId());
				logEntity = (UserCommunicationLogEntity)_userCommunicationLogic.save(logEntity);

				// The reply is built from the entity returned by save, not from the incoming VO.
				msg.setData(new UserCommunicationLogVO(logEntity));
			}else{
				UserCommunicationLogEntity logEntity = (UserCommunicationLogEntity) _userCommunicationLogic.get(logVo.getId());
				// A record from another corp gets the same "not found" reply as a missing one, so
				// ids from other corps are not revealed.
				if(logEntity == null || !Objects.equals(logEntity.getCorpId(), loginUser.getCorpId())) {
					msg.setCode(-1L);
					msg.setMsg("该记录不存在");
					return msg;
				}
				logVo.update(logEntity);
				_userCommunicationLogic.update(logEntity);
				// Runs after the update so cached copies of the changed record are dropped.
				_globalService.cleanCache(logEntity);
				// The reply echoes the request VO after update, not a reloaded entity.
				msg.setData(logVo);
			}


			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

}
