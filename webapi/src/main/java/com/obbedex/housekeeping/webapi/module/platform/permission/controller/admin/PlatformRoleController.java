/*
 * Serves role administration as POST JSON endpoints: a filtered, paged role list, deletion, a
 * single role with its linked functions and business permissions, and create-or-update. Each
 * handler starts its response with code 0 and an empty message, returns early with a negative code
 * when input is rejected, and on any exception logs it and swaps in the system-error code and the
 * exception message. Role rows go through sysRoleLogic, while get also reads through
 * _permissionLogic and _sysFunctionLogic, and save also uses _corpLogic and _globalService.
 */
package com.obbedex.housekeeping.webapi.module.platform.permission.controller.admin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleFuncsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformPermissionView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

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
 * @Description 角色控制器
 */
@Path("/homekeepingmgr/sys/role")
@Produces(MediaType.APPLICATION_JSON)
@NettyController()
@PermissionName("系统-权限管理")
public class PlatformRoleController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(PlatformRoleController.class);

	/**
	 * Guice-injected service used by every handler for reading, counting, saving, updating and
	 * deleting role entities.
	 */
	@Inject
	private IPlatformRoleLogic sysRoleLogic;

	@Inject
	IOrgLogic _orgLogic;

	/**
	 * @Description 获取角色列表
	 * @return MsgResponse
	 */
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "sys.role.view")
	@PermissionName("系统-角色查看")
	public MsgResponse getlist(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie, String queryString) {

		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// fastjson returns null for a null or empty body, so the getInteger call below throws
			// and the catch turns it into a system-error response.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE only when the key is absent, and
			// castToInt accepts numbers or numeric strings; pageNum has no default and is passed
			// on as it arrived.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			String name = queryObj.getString("name");

			Integer roleTypeIndex = queryObj.getInteger("roleType");

			Integer orgType = queryObj.getInteger("orgType");
			Long corpId = queryObj.getLong("corpId");
			Integer nstatus = queryObj.getInteger("nstatus");

			// orgType, when present, overrides roleType: for example roleType 1 with orgType 2
			// filters on type 2.
			OrgTypeEnum roleTypeEnum = OrgTypeEnum.valueOf(roleTypeIndex);
			if (orgType != null) {
				roleTypeEnum = OrgTypeEnum.valueOf(orgType);
			}
			// Without an nstatus field only rows with nstatus 0 are listed, which is the status
			// save gives new roles.
			if (nstatus == null) {
				nstatus = 0;
			}

			Wheres where = Wheres.where().like("name", name)
					.equal("nstatus", nstatus).orderDesc("id");

			if (roleTypeEnum != null) {
				where = where.equal("orgType", roleTypeEnum.getIndex());
			}

			if (corpId != null) {
				where = where.equal("corpId", corpId);
			}

			logger.info(queryString);

			// The count uses the same conditions before paging, so it is the total number of
			// matches, not the size of the returned page.
			msg.setCount(sysRoleLogic.getWhereCount(PlatformRoleEntity.class, where));
			List<PlatformRoleEntity> entityList = sysRoleLogic.findWhere(PlatformRoleEntity.class, where, pageNum,
					pageSize);
			for (PlatformRoleEntity entity : entityList) {
				PlatformRoleView view = new PlatformRoleView(entity);
				msg.getData().add(view);
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	@POST
	@Path("delete")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "sys.role.edit")
	@PermissionName("系统-角色编辑")
	public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			PlatformRoleView bean) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		// A missing id is rejected with -11 before any lookup.
		Long id = bean.getId();
		if (id == null) {
			msg.setCode(-11L);
			msg.setMsg("请求参数错误");
			return msg;
		}

		try {

			// A role that does not exist is reported with -111 instead of being treated as already
			// deleted.
			PlatformRoleEntity entity = (PlatformRoleEntity) sysRoleLogic.get(id);
			if (entity == null) {
				msg.setCode(-111L);
				msg.setMsg("权限不存在");
				return msg;
			}

			sysRoleLogic.delete(entity);

			// The view is built from the entity loaded before deletion, so the response echoes the
			// role that was removed.
			PlatformRoleView view = new PlatformRoleView(entity);
			msg.setData(view);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	/**
	 * @Description 获取角色信息
	 * @Title get
	 * @param request
	 * @param cookie
	 * @return MsgResponse
	 */
	@POST
	@Path("get")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "sys.role.view")
	@PermissionName("系统-角色查看")
	public MsgResponse get(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			PlatformRoleView bean) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		Long id = bean.getId();
		if (id == null) {
			msg.setCode(-11L);
			msg.setMsg("请求参数错误");
			return msg;
		}

		try {

			PlatformRoleEntity roleEntity = (PlatformRoleEntity) sysRoleLogic.get(id);
			if (roleEntity == null) {
				msg.setCode(-111L);
				msg.setMsg("权限不存在");
				return msg;
			}

			PlatformRoleView view = new PlatformRoleView(roleEntity);

			// 查询功能权限
			List<PlatformFuncView> functionList = Lists.newArrayList();
			// Each function link is resolved to its function row; links whose function no longer
			// exists are skipped rather than failing the whole request.
			List<PlatformRoleFuncsLinkEntity> roleusers = _permissionLogic.findRoleFuncsList(roleEntity.getId());
			for (PlatformRoleFuncsLinkEntity item : roleusers) {
				PlatformFunctionEntity functionEntity = (PlatformFunctionEntity) _sysFunctionLogic.get(item.getFunctionId());
				if (functionEntity == null) {
					continue;
				}
				functionList.add(new PlatformFuncView(functionEntity));
			}
			view.setFunctionList(functionList);

			// 查询业务权限
			List<PlatformPermissionView> permissionViewList = Lists.newArrayList();
			// Permission links store a permission name, which is resolved by name; unknown names
			// are skipped the same way.
			List<PlatformRolePermissionLinkEntity> rolePersList = _permissionLogic.findRolePersList(roleEntity.getId());
			for (PlatformRolePermissionLinkEntity item : rolePersList) {
				PlatformPermissionEntity perEntity = _permissionLogic.getPermissionByName(item.getPermission());
				if (perEntity == null) {
					continue;
				}
				permissionViewList.add(new PlatformPermissionView(perEntity));
			}
			view.setPersList(permissionViewList);

			msg.setData(view);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	/**
	 * 新增或更新角色
	 */
	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "sys.role.edit")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			PlatformRoleView view) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		if (view == null) {
			msg.setCode(-1L);
			msg.setMsg("数据错误");
			return msg;
		}

		try {

			// Both a non-empty name and an orgType are required before the type is validated.
			if (StringUtils.isEmpty(view.getName()) || view.getOrgType() == null) {
				msg.setCode(-10L);
				msg.setMsg("数据错误");
				return msg;
			}

			// An orgType value that maps to no OrgTypeEnum constant is rejected with -10.
			OrgTypeEnum orgTypeenum = OrgTypeEnum.valueOf(view.getOrgType());
			if (orgTypeenum == null) {
				msg.setCode(-10L);
				msg.setMsg("角色类型错误");
				return msg;
			}

			Long id = view.getId();
			// A request without an id creates a role; one with an id updates the existing role.
			if (id == null) {
				// 新增
				PlatformRoleEntity roleEntity = view.toSaveEntity();
				// New roles always start with nstatus 0 and the current time in milliseconds as
				// their creation time.
				roleEntity.setNstatus(0);
				roleEntity.setCreateTime(System.currentTimeMillis());
				// Only a positive corpId is looked up; the corp must exist and is flagged with
				// customRole 1, and this update is written before the duplicate-name check below,
				// so it persists even if creation is then rejected.
				if (view.getCorpId() != null && view.getCorpId() > 0) {

					CorpInfoEntity corpInfo = (CorpInfoEntity) _corpLogic.get(view.getCorpId());
					if (corpInfo == null) {
						msg.setCode(-10L);
						msg.setMsg("单位信息错误");
						return msg;
					}
					corpInfo.setCustomRole(1);
					_corpLogic.update(corpInfo);
				}

				// A null corpId is stored as 0; a zero or negative corpId is left as sent.
				if (view.getCorpId() == null) {
					roleEntity.setCorpId(0L);
				}
				roleEntity.setOrgType(orgTypeenum.getIndex());

				// 查询是否重名
				PlatformRoleEntity param = new PlatformRoleEntity();
				param.setName(view.getName());
				// The duplicate check maps a null corpId to 0 just as the entity does, so names
				// are compared within the same corp and org type, for example two roles named the
				// same with corpId 0 and the same type collide.
				param.setCorpId(view.getCorpId() == null ? 0L : view.getCorpId());
				param.setOrgType(orgTypeenum.getIndex());

				// Any existing row with the same name, corpId and orgType rejects the request with
				// -100.
				List<PlatformRoleEntity> list = sysRoleLogic.find(param, null, null, null);
				if (list != null && !list.isEmpty()) {
					msg.setCode(-100L);
					msg.setMsg("角色名 " + roleEntity.getName() + " 重复");
					return msg;
				}

				PlatformRoleEntity newRole = (PlatformRoleEntity) sysRoleLogic.save(roleEntity);
				// A null result from save is reported as creation failure with -20.
				if (newRole == null) {
					msg.setCode(-20L);
					msg.setMsg("创建失败");
					return msg;
				} else {
					id = newRole.getId();
				}

			} else {
				// The stored entity is loaded, the view's values are copied onto it, and the
				// affected-row count decides success; fewer than one row gives -30.
				PlatformRoleEntity entity = (PlatformRoleEntity) sysRoleLogic.get(view.getId());
				view.update(entity);
				long relt = sysRoleLogic.update(entity);
				if (relt < 1) {
					msg.setCode(-30L);
					msg.setMsg("更新失败");
					return msg;
				}
				// 清除缓存
				_globalService.cleanCache(entity);

			}

			// The response carries the request's view as sent.
			msg.setData(view);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

}
