/*
 * Exposes JSON POST endpoints for listing, viewing, creating, editing and deleting platform users,
 * for changing a user's status or employee type, and for password resets and SMS codes. Each
 * handler starts with a code-0 response and resolves the caller from the Authorization header
 * through getUserByToken and checkLogin. It then parses the body as JSON, checks the fields and
 * returns early with a negative code on the first failure. Data access goes through the injected
 * user and role logic; the audit log, org logic and cache service come from ApiBaseController. Any
 * exception is logged and turned into the system-error code carrying the exception's message.
 */
package com.obbedex.housekeeping.webapi.module.user.platformuser.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdcardUtils;
import com.obbedex.housekeeping.basicservice.common.utils.MD5Util;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserVO;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.ArrayList;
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

/**
 * 用户管理
 */
@NettyController
@Path(value = "/homekeepingmgr/user/plate")
@Produces(MediaType.APPLICATION_JSON)
@PermissionName("平台用户管理")
public class PlatformUserController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(PlatformUserController.class);
	/**
	 * Used by every endpoint here for user queries, counts, role lookups and persistence.
	 */
	@Inject
	IPlatformUserLogic _platformUserLogic;
	
	/**
	 * Used only by save, to remove role links from a newly created user who belongs to an office.
	 */
	@Inject
	private IPlatformRoleLogic _sysRoleLogic;

    //查询列表
	@POST
	@Path(value = "findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "org.plate.view" })
	@PermissionName("查询平台用户")
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {

		// Code 0 with an empty message means success; failing branches overwrite both before
		// returning.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg))
				return msg;
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageNum may be null and is passed on as is. pageSize falls back to
			// AppConstant.PAGE_MAX_SIZE when the key is absent, and TypeUtils converts a string or
			// a number to Integer.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
            String name = queryObj.getString("name");
			String mobile = queryObj.getString("mobile");
			String idCard = queryObj.getString("idCard");
			String search = queryObj.getString("search");

			// orgId and orgType are required; every other filter is optional.
			if(orgId == null || orgType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			Integer employeeType = queryObj.getInteger("employeeType");
			String province = queryObj.getString("province");
			String city = queryObj.getString("city");
			String district = queryObj.getString("district");
			
			// Base filter: exact matches on the optional fields, a like match on userName, and
			// sorting by orgType and then id, both descending.
			Wheres where = Wheres.where().equal("mobile", mobile)
									.equal("idCard", idCard)
									.equal("province", province)
									.equal("city", city)
									.equal("district", district)
									.equal("employeeType", employeeType)
                                    .like("userName", name)
                                    .orderDesc("orgType").orderDesc("id");
			// The free-text search matches mobile or userName; it is built as its own Wheres and
			// joined to the main filter with and().
			if (StringUtils.isNotEmpty(search)) {
				Wheres or = Wheres.where()
						.like("mobile", search)
						.orLike("userName", search);
				where = where.and(or);
			}
			
			// For the corporate org type, orgId is matched against corpId; any other type must
			// match both orgId and orgType. For example, the corp index with orgId 7 filters on
			// corpId = 7. After this step the caller's own corpId is always added, so rows from
			// other companies are never returned.
			if(orgType == OrgTypeEnum.corp.getIndex()) {
				where = where.equal("corpId", orgId);
			}else {
				where = where.equal("orgId", orgId).equal("orgType", orgType);
			}
			
			where = where.equal("corpId", platformUser.getCorpId());
			// Without an explicit employeeType filter, outgoing employees are hidden; they appear
			// only when that type is asked for.
			if(employeeType == null) {
				where = where.notEqual("employeeType", EmployeeTypeEnum.outgoing.getIndex());
			}
			// The count uses the same filter before paging, so it is the total of all matching
			// rows, not the size of this page.
			msg.setCount(_platformUserLogic.getWhereCount(PlatformUserEntity.class, where));
			List<PlatformUserEntity> mlist = _platformUserLogic.findWhere(PlatformUserEntity.class, where, pageNum, pageSize);
			List<PlatformUserVO> voList = new ArrayList<>();
			for (PlatformUserEntity puser : mlist) {
				PlatformUserVO vo =  new PlatformUserVO(puser);
				//生成角色列表
				List<PlatformRoleEntity> usrRoleList = _platformUserLogic.getUserRoles(puser.getId());
				vo.copyRoleList(usrRoleList);
				// Users with an officeId above zero also get their department's roles passed to
				// the same VO, after their direct roles.
				if(puser.getOfficeId() != null && puser.getOfficeId() > 0 ) {
					usrRoleList = _platformUserLogic.getUserRoleByDepartment(puser);
					vo.copyRoleList(usrRoleList);
				}
				
				voList.add(vo);
			}
			// Results go into the response's own data list; an empty page leaves the list empty
			// while the count is still set.
			msg.getData().addAll(voList);

			return msg;
		} catch (Exception e) {
			// Any failure ends here, including a body that does not parse to a JSON object. The
			// response then carries the system-error code and the exception text.
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	
	// 根据Id 查询用户的详情
		@POST
		@Path(value = "info")
		@Produces(MediaType.APPLICATION_JSON)
		@RequiresPermissions(value = { "org.plate.view" })
		@PermissionName("查询平台用户详情")
		public MsgResponse finfo(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {

			ObjMsgResponse msg = new ObjMsgResponse();
			msg.setCode(0L);
			msg.setMsg("");

			try {
				PlatformUserEntity platformUser = getUserByToken(cookie);
				if (!checkLogin(platformUser, msg))
					return msg;
				
				JSONObject queryObj = JSONObject.parseObject(queryString);
				Long id = queryObj.getLong("id");
				Long orgId = queryObj.getLong("orgId");
				Integer orgType = queryObj.getInteger("orgType");
				// All three keys are required. The lookup matches the id within the given org, so
				// a correct id paired with a different org gives 用户不存在.
				if(id == null || orgId == null || orgType == null) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("id", id).orderDesc("id");

				// Null page arguments fetch without paging. Only the first match is returned, and
				// unlike findList no role list is attached.
				List<PlatformUserEntity> mlist = _platformUserLogic.findWhere(PlatformUserEntity.class, where, null, null);
				if(mlist == null || mlist.size() == 0) {
					msg.setCode(-1L);
					msg.setMsg("用户不存在");
					return msg;
				}
				msg.setData(new PlatformUserVO(mlist.get(0)));
				return msg;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
				msg.setMsg(e.getMessage());
				return msg;
			}
		}
	    
	//保存
	@POST
	@Path(value = "save")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "org.plate.edit" })
    @PermissionName("平台用户-编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg))
				return msg;
			// The caller's IP is recorded in the audit entries written on both branches.
			String userIp =  IpAddressUtil.getIpAddr(request);
			
			
			// The caller's company record sets the corpId for edited and created users; without
			// one the request is refused.
			CorpInfoEntity corpInfoEntity = _orgLogic.getOrgCorpInfo(loginUser);
			if(corpInfoEntity == null) {
				msg.setCode(-1L);
				msg.setMsg("您的账号有问题，请联系管理人员!");
				return msg;
			}
			
			PlatformUserView bean = JSONObject.parseObject(queryString, PlatformUserView.class);
			// A present id means an existing user is edited; otherwise a new user is created.
			if (bean.getId() != null) {
				PlatformUserEntity platformUserEntity = _platformUserLogic.get(bean.getId());
				
				// A user of another company gets the same not-found answer as an unknown id.
				if(platformUserEntity == null || !corpInfoEntity.getId().equals(platformUserEntity.getCorpId())) {
					msg.setCode(-1L);
					msg.setMsg("用户不存在,参数错误!");
					return msg;
				}

				// On edit the ID card is optional, but one that is supplied must pass
				// IdcardUtils.validateCard.
				if(StringUtils.isNotEmpty(bean.getIdCard()) && !IdcardUtils.validateCard(bean.getIdCard())) {
					msg.setCode(-1L);
					msg.setMsg("请输入正确的身份证号码");
					return msg;
				}

				// When callers edit their own record, orgId and orgType on the bean are nulled
				// before updateEntity copies the bean onto the entity.
				if(bean.getId().longValue() == loginUser.getId().longValue()) {
					bean.setOrgId(null);
					bean.setOrgType(null);
				}
				
				platformUserEntity.setUpdateTime(System.currentTimeMillis());
				bean.updateEntity(platformUserEntity);
				// corpId is set after updateEntity, so it always ends up as the caller's company
				// whatever the bean held.
				platformUserEntity.setCorpId(corpInfoEntity.getId());
				
				// The password is nulled after the bean is copied, so this update passes no
				// password value; passwords change through the reset endpoints.
				platformUserEntity.setPassword(null);
				_platformUserLogic.update(platformUserEntity);
				msg.setData(new PlatformUserView(platformUserEntity));

				//写入日志
				_dologLogic.addDoLog(loginUser, userIp, LogReasons.platformUesrLog.modify, new Object[]{platformUserEntity.getMobile(),platformUserEntity.getId()});

				return msg;
			}else {
				// 判断必填参数是否齐全
				if(StringUtils.isEmpty(bean.getMobile()) || bean.getOrgId() == null|| bean.getOrgType() == null) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				
				// 判断 密码输入是否正常
				if(StringUtils.isEmpty(bean.getPassword())) {
					msg.setCode(-1L);
					msg.setMsg("请设置密码");
					return msg;
				}

				if(StringUtils.isEmpty(bean.getIdCard())) {
					msg.setCode(-1L);
					msg.setMsg("请输入身份证号码");
					return msg;
				}

				if(!IdcardUtils.validateCard(bean.getIdCard())) {
					msg.setCode(-1L);
					msg.setMsg("请输入正确的身份证号码");
					return msg;
				}

				// The ID card lookup is not limited to the caller's company, so a number already
				// used anywhere is rejected.
				PlatformUserEntity platformUserEntity = _platformUserLogic.getUserByIdCard(bean.getIdCard());
				if(platformUserEntity != null) {
					msg.setCode(-1L);
					msg.setMsg("您输入的身份证号码已经被使用，请重新输入!");
					return msg;
				}
				
				
				//判断当前用户是否存在
				platformUserEntity = _platformUserLogic.getUserByMobile(bean.getMobile());
				// The mobile lookup is not company-scoped either. If the match belongs to another
				// company, the message asks for the user to be removed there first.
				if(platformUserEntity != null) {
					msg.setCode(-1L);
					msg.setMsg("用户已经存在");
					
					if(platformUserEntity.getCorpId().longValue() != loginUser.getCorpId().longValue()) {
						msg.setMsg("在其他公司已经存在该用户.请通知该用户在其他公司做减员操作");
					}
					return msg;
				}
				platformUserEntity = bean.toSaveEntity();
	
				// The plain password from the bean is replaced by an SHAUtil hash of the password
				// with a fixed suffix appended.
				if (StringUtils.isNotEmpty(bean.getPassword())) {
					String newPassword = SHAUtil.encode(bean.getPassword() + "2&32@13dUehfadfdds;dfaf");
					platformUserEntity.setPassword(newPassword);
				}
				
				// New users always join the caller's company and start with loginCount 1 and
				// lastLoginTime equal to the creation time.
				platformUserEntity.setCorpId(corpInfoEntity.getId());
				platformUserEntity.setCreateTime(System.currentTimeMillis());
				platformUserEntity.setLoginCount(1l);
				platformUserEntity.setLastLoginTime(System.currentTimeMillis());
				
				logger.error("user: {}", platformUserEntity.getMobile());
				_platformUserLogic.save(platformUserEntity);
				msg.setData(new PlatformUserView(platformUserEntity));
				// This runs after save and uses the saved entity's id. Office users lose all
				// directly linked roles; findList still gives them their department's roles.
				if(platformUserEntity.getOfficeId() != null && platformUserEntity.getOfficeId() > 0) {
					//部门用户直接删除掉所有的角色
					_sysRoleLogic.deleteUserRole(platformUserEntity.getId());
				}

				// Creation is logged with the mobile only, while edits and deletes also log the
				// id.
				_dologLogic.addDoLog(loginUser, userIp, LogReasons.platformUesrLog.add, new Object[]{platformUserEntity.getMobile()});

				return msg;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	//删除操作
	@POST
	@Path(value = "dele")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "org.plate.delete" })
    @PermissionName("删除平台用户")
	public MsgResponse dele(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg))
				return msg;
			String userIp =  IpAddressUtil.getIpAddr(request);
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long id = queryObj.getLong("id");

			// Ids below 1 are rejected before any lookup.
			if (id == null || id < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			PlatformUserEntity platformUserEntity = _platformUserLogic.get(id);
			
			if (platformUserEntity == null) {
				msg.setCode(-1L);
				msg.setMsg("用户信息不存在");
				return msg;
			}
			
			// Self-deletion is refused, and this check comes before the company check.
			if(platformUserEntity.getId().longValue() == loginUser.getId().longValue()) {
				msg.setCode(-1L);
				msg.setMsg("不能删除自己");
				return msg;
			}

			// A user of another company gets the same not-found message as a missing one;
			// Objects.equals also covers a null corpId on either side.
			if (!Objects.equals(platformUserEntity.getCorpId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("用户信息不存在");
				return msg;
			}
			
			// The audit entry written after the delete still reads mobile and id from the
			// in-memory entity.
			_platformUserLogic.delete(platformUserEntity);
			//写入日志
			_dologLogic.addDoLog(loginUser, userIp, LogReasons.platformUesrLog.del, new Object[]{platformUserEntity.getMobile(),platformUserEntity.getId()});
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	
	//平台用户修改在职状态
	@POST
	@Path(value = "changeState")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "org.plate.edit" })
    @PermissionName("平台用户-编辑")
	public MsgResponse changeState(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg))
				return msg;
			String userIp =  IpAddressUtil.getIpAddr(request);
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long id = queryObj.getLong("id");
			Integer nstatus = queryObj.getInteger("nstatus");

			// nstatus is required, but any integer value is accepted and stored.
			if (id == null || id < 1 || nstatus == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			PlatformUserEntity platformUserEntity = _platformUserLogic.get(id);
			
			// Missing users and users of another company are treated alike.
			if (platformUserEntity == null || !Objects.equals(platformUserEntity.getCorpId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("用户信息不存在");
				return msg;
			}
			
			// Callers cannot change their own state.
			if(platformUserEntity.getId().longValue() == loginUser.getId().longValue()) {
				msg.setCode(-1L);
				msg.setMsg("不能修改自己");
				return msg;
			}
			
			platformUserEntity.setNstatus(nstatus);
			_platformUserLogic.update(platformUserEntity);
			// The cache is cleared after the update so cached copies of the user do not keep the
			// old state.
			_globalService.cleanCache(platformUserEntity);
			//写入日志
			_dologLogic.addDoLog(loginUser, userIp, LogReasons.platformUesrLog.modify, new Object[]{platformUserEntity.getMobile(),platformUserEntity.getId()});
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	
	//平台用户修改在职类型
	@POST
	@Path(value = "changeEmployeeType")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "org.plate.edit" })
    @PermissionName("平台用户-编辑")
	public MsgResponse changeEmployeeType(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg))
				return msg;
			String userIp =  IpAddressUtil.getIpAddr(request);
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long id = queryObj.getLong("id");
			Integer employeeType = queryObj.getInteger("employeeType");

			if (id == null || id < 1 || employeeType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// An integer with no matching EmployeeTypeEnum gives null, which returns the separate
			// code -2.
			EmployeeTypeEnum employeeTypeEnum = EmployeeTypeEnum.valueOf(employeeType);
			if(employeeTypeEnum == null) {
				msg.setCode(-2L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			PlatformUserEntity platformUserEntity = _platformUserLogic.get(id);
			
			if (platformUserEntity == null || !Objects.equals(platformUserEntity.getCorpId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("用户信息不存在");
				return msg;
			}
			
			if(platformUserEntity.getId().longValue() == loginUser.getId().longValue()) {
				msg.setCode(-1L);
				msg.setMsg("不能修改自己");
				return msg;
			}
			
			platformUserEntity.setEmployeeType(employeeType);
			// Switching to outgoing stamps offlineTime with the current time; such users then drop
			// out of findList unless that type is asked for.
			if(employeeType == EmployeeTypeEnum.outgoing.getIndex()) {
				platformUserEntity.setOfflineTime(System.currentTimeMillis());
			}
			_platformUserLogic.update(platformUserEntity);
			_globalService.cleanCache(platformUserEntity);
			//写入日志
			_dologLogic.addDoLog(loginUser, userIp, LogReasons.platformUesrLog.modify, new Object[]{platformUserEntity.getMobile(),platformUserEntity.getId()});
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

    @Path("reset/password3")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = { "org.user.resetpassword" })
    @PermissionName("管理员重设他人密码")
    public MsgResponse modifyPassword3(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String jsonString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
                return msg;
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            String newPassword = queryObj.getString("password");
            Long userId = queryObj.getLong("userId");
            // The target user must exist and belong to the caller's company, otherwise the code is
            // -10.
            PlatformUserEntity platformUser = _platformUserLogic.get(userId);
            if (platformUser == null || !Objects.equals(platformUser.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }
            // restPwd3 from the base class performs the reset and also receives msg. The outcome
            // text is put into data rather than msg, with -20 on failure.
            boolean isok = restPwd3(platformUser, newPassword, msg);
            if (isok) {
                msg.setCode(0L);
                msg.setData("密码重置成功");
            } else {
                msg.setCode(-20L);
                msg.setData("密码重置失败");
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

    @Path("sms/sendCheckCode")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @NoPermession
    public MsgResponse sendSmsByResetPwd(@Context HttpRequest request, @HeaderParam("Authorization") String cookie
            , String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // A null body is rejected before authentication is tried.
        if (dataJson == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
                return msg;
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            String userMobile = queryObj.getString("userMobile");
            if (StringUtils.isEmpty(userMobile)) {
                msg.setCode(-1L);
                msg.setMsg("请填写手机号码");
                return msg;
            }

            // An empty number (-1) and a number that fails HomeKeepingUtils.isMobilePhone (-10)
            // get the same message text.
            if(!HomeKeepingUtils.isMobilePhone(userMobile)){
                msg.setCode(-10L);
                msg.setMsg("请填写手机号码");
                return msg;
            }
            String msscode = getSmsProcess().sendVerificationCode(userMobile, 6);
            // An empty result from the SMS process counts as a channel failure. Success and
            // failure both return new response objects instead of msg.
            if (StringUtils.isEmpty(msscode)) {
                return MsgResponse.FAIL("短信通道调用失败");
            }
            return ObjMsgResponse.OK("发送成功");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    @Path("reset/myPasword")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @NoPermession
    public MsgResponse modifyPasswordBySms(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String jsonString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
                return msg;
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            String verificatCode = queryObj.getString("verificatCode");
            String password = queryObj.getString("password");
            // restPwd receives the token, verification code and new password and reports its
            // outcome through msg, which is returned as it is.
            restPwd(cookie, verificatCode, password, msg);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    @Path("reset/pasword2")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = { "sys.use.password2" })
    @PermissionName("修改用户密码")
    public MsgResponse modifyPassword2(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String jsonString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
                return msg;
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            String oldpassword = queryObj.getString("oldpassword");
            String password = queryObj.getString("password");
            // restPwd2 gets the old password instead of an SMS code and likewise writes its
            // outcome into msg.
            restPwd2(cookie, oldpassword, password, msg);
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
