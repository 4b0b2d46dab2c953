/*
 * Lets holders of the corporate user permissions list, read, create or update, and delete users of
 * a corporate organisation. Each endpoint reads its input from the request body, rejects bad input
 * with a negative code in a MsgResponse, and turns any exception into the system error code with
 * the exception message. User rows go through sysUserLogic, role lookups and the user-role link
 * table through sysRoleLogic, and company records through _corpLogic. Reading needs
 * sys.companyuser.view and changing needs sys.companyuser.edit.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller.corp;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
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

@Path("/homekeepingmgr/sys/company/user")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("公司用户管理")
public class CorpUserController extends BaseController {
	
	protected final static Logger logger = LoggerFactory.getLogger(CorpUserController.class);
	/**
	 * Used to load a role by id and to reach the mapper of the user-role link table when a user is
	 * deleted.
	 */
	@Inject
	private IPlatformRoleLogic sysRoleLogic;
	/**
	 * Counts, pages, reads, saves, updates and deletes user rows, and lists a user's role links.
	 */
	@Inject
	private IPlatformUserLogic sysUserLogic;
	/**
	 * Loads a company by organisation id, so a request naming a missing company can be refused.
	 */
	@Inject
	private ICorpInfoLogic _corpLogic;
	
	/**
	 * 查询企业用户列表
	 *
	 * @return MsgResponse
	 */
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("sys.companyuser.view")
	@PermissionName("企业-用户查看")
	public MsgResponse getlist(@Context HttpRequest request,  @HeaderParam("Authorization") String cookie, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			// pageSize defaults to AppConstant.PAGE_MAX_SIZE when the key is absent, and
			// TypeUtils.castToInt accepts either a number or a numeric string; pageNum is passed
			// on as read, null included.
			JSONObject queryObj = JSONObject.parseObject(queryString);
	        Integer pageNum = queryObj.getInteger("pageNum");
	        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
	        String name = queryObj.getString("name");
	        String telephone = queryObj.getString("telephone");
	        String mobile = queryObj.getString("mobile");
	        String nickName = queryObj.getString("nickName");
	        Long orgId = queryObj.getLong("orgId");
	        Integer orgType = queryObj.getInteger("orgType");
	        // Both orgId and orgType must be present, but orgType is not checked against the
	        // corporate type here as it is in get and save.
	        if(orgId == null || orgType == null){
	        	msg.setCode(-110L);
				msg.setMsg("企业不存在");
				return msg;
	        }
	        
	        // The name field filters the userName column with like, as nickName does; the other
	        // fields must match exactly. Rows come newest id first.
	        Wheres where = Wheres.where().like("userName", name)
                    .like("nickName", nickName)
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("telephone", telephone)
                    .equal("mobile", mobile)
                    .orderDesc("id");

	        // The count uses the same conditions as the page query, so it gives the total number
	        // of matches, not the size of this page.
	        msg.setCount(sysUserLogic.getWhereCount(PlatformUserEntity.class, where));

	        List<PlatformUserEntity> userList = sysUserLogic.findWhere(PlatformUserEntity.class, where, pageNum, pageSize);
	        for (PlatformUserEntity user : userList) {
	        	PlatformUserView view = new PlatformUserView(user);
	        	// Only the first role link of each user is shown; a user with no link, or whose
	        	// linked role no longer exists, is returned without a role. This costs one lookup
	        	// per user on the page.
	        	List<PlatformUserRoleLinkEntity> roleusers = sysUserLogic.findUserRoles(user.getId());
	        	if(roleusers!=null && roleusers.size()>0){
	        		PlatformUserRoleLinkEntity userRole = roleusers.get(0);
	        		PlatformRoleEntity role = (PlatformRoleEntity)sysRoleLogic.get(userRole.getRoleId());
	        		if(role!=null){
	        			view.setRole(new PlatformRoleView(role));
	        		}
	        	}
	        	msg.getData().add(view);
	        }
	        
			return msg;
		} catch (Exception e) {
			// Any failure, including a body that fastjson cannot parse, ends here with the system
			// error code.
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	
	/**
	 * 获取企业用户信息
	 *
	 * @return MsgResponse
	 */
	@POST
	@Path("get")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("sys.companyuser.view")
	@PermissionName("企业-用户查看")
	public MsgResponse get(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie, PlatformUserView bean) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		Long id = bean.getId();
		// The id, the orgId and the corporate org type are all required; any one missing or wrong
		// gives -11 before the database is touched.
		if (id == null || bean.getOrgId()==null || bean.getOrgType()==null || bean.getOrgType().intValue()!=OrgTypeEnum.corp.getIndex()) {
			msg.setCode(-11L);
			msg.setMsg("请求参数错误");
			return msg;
		}

		try {
			PlatformUserEntity entity = (PlatformUserEntity) sysUserLogic.get(id);
			if (entity == null) {
				msg.setCode(-11L);
				msg.setMsg("用户不存在");
				return msg;
			}
			
			// The company attached to the answer is the one named by the request's orgId; -12 if
			// it does not exist.
			CorpInfoEntity company = (CorpInfoEntity)_corpLogic.get(bean.getOrgId());
			if(company == null){
				msg.setCode(-12L);
				msg.setMsg("公司不存在");
				return msg;
			}

			PlatformUserView view = new PlatformUserView(entity);
			view.setCompany(new CorpInfoView(company));

			msg.setData(view);

			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * 保存用户（新增或更新）
	 * 
	 * @return MsgResponse
	 */
	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("sys.companyuser.edit")
	@PermissionName("企业-用户编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, PlatformUserView view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		Long corpId = view.getOrgId();
		// The organisation must be named and must be of the corporate type, or the save is refused
		// with -1.
		if (view == null || corpId == null || view.getOrgType() == null || view.getOrgType().intValue()!=OrgTypeEnum.corp.getIndex()) {
			msg.setCode(-1L);
			msg.setMsg("数据错误");
			return msg;
		}
		try {
			
			// Name and mobile are required for both create and update.
			if(StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getMobile())){
				msg.setCode(-10L);
				msg.setMsg("缺少必要的用户信息,如电话，用户名称");
				return msg;
			}
			
			// The company must exist; on create its id becomes both corpId and orgId of the new
			// user.
			CorpInfoEntity company = (CorpInfoEntity)_corpLogic.get(corpId);
			if(company == null){
				msg.setCode(-12L);
				msg.setMsg("公司不存在");
				return msg;
			}
			
			Long id = view.getId();
			PlatformUserEntity userEntity = null;

			// A null id means create; any other id updates that existing user.
			if (id == null) {
				// 新增
				if (StringUtils.isEmpty(view.getPassword())) {
					msg.setCode(-10L);
					msg.setMsg("请输入密码");
					return msg;
				}

				// The stored password is the SHAUtil hash of the plain password followed by a
				// fixed suffix. The update path below uses the same suffix, so hashes from both
				// paths are comparable.
				String password2 = SHAUtil.encode(view.getPassword()
						+ "2&32@13dUehfadfdds;dfaf");
				// The view now holds the hash, so the view returned at the end carries the hash,
				// not the plain text.
				view.setPassword(password2);

				userEntity = view.toSaveEntity();

				// Mobile and telephone fill each other in: mobile empty and telephone "123" gives
				// mobile "123", and mobile "138" with telephone empty gives telephone "138". When
				// both are set, neither changes.
				if (StringUtils.isEmpty(userEntity.getMobile())
						&& StringUtils.isNotEmpty(view.getTelephone())) {
					userEntity.setMobile(view.getTelephone());
				} else if (StringUtils.isNotEmpty(userEntity.getMobile())
						&& StringUtils.isEmpty(view.getTelephone())) {
					userEntity.setTelephone(view.getMobile());
				}
				// A new user starts with status 1, non-system, login count 1 and last login time
				// now, under the corporate org type.
				userEntity.setCreateTime(System.currentTimeMillis());
				userEntity.setNstatus(1);
				userEntity.setIsSystem(0);
				userEntity.setLoginCount(1L);
				userEntity.setLastLoginTime(System.currentTimeMillis());
				userEntity.setCorpId(company.getId());
				userEntity.setOrgId(company.getId());
				userEntity.setOrgType(OrgTypeEnum.corp.getIndex());
				
				String promotionCode = sysUserLogic.genPromotionCode();
				userEntity.setPromotionCode(promotionCode);
				
				//检查是否有相同用户名的
				PlatformUserEntity param = new PlatformUserEntity();
				param.setUserName(userEntity.getUserName());
				List<PlatformUserEntity> list = sysUserLogic.find(param, null, null, null);
				if(list!=null && list.isEmpty()==false){
					msg.setCode(-100L);
					msg.setMsg("登录名" + userEntity.getUserName() + "重复");
					return msg;
				}

				// save returns the stored entity, and null from it is treated as a failed create
				// with -20.
				PlatformUserEntity newUser = (PlatformUserEntity) sysUserLogic.save(userEntity);
				if (newUser == null) {
					msg.setCode(-20L);
					msg.setMsg("创建失败");
					return msg;
				}
				id = newUser.getId();
				
			} else {
				userEntity = (PlatformUserEntity) sysUserLogic.get(id);
				if (userEntity == null) {
					msg.setCode(-20L);
					msg.setMsg("用户不存在");
					return msg;
				}
				
				// updateEntity copies the view onto the loaded row, which can include the plain
				// password, so the password is cleared and set again only as a hash when a new one
				// was given.
				view.updateEntity(userEntity);
				userEntity.setPassword(null);//不使用视图中未加密的密码
				
				userEntity.setUpdateTime(System.currentTimeMillis());
				// The login count rises by one on every update, with null counted as 0: 4 becomes
				// 5, and null becomes 1.
				userEntity.setLoginCount(1L
						+ (userEntity.getLoginCount() == null ? 0L
								: userEntity.getLoginCount().longValue()));
				userEntity.setLastLoginTime(System.currentTimeMillis());

				if (StringUtils.isNotEmpty(view.getPassword())) {
					// 更新密码
					String password2 = SHAUtil.encode(view.getPassword()
							+ "2&32@13dUehfadfdds;dfaf");
					userEntity.setPassword(password2);
				}

				// update returns the number of rows affected; anything below 1 is reported as -30.
				long relt = sysUserLogic.update(userEntity);
				if (relt < 1) {
					msg.setCode(-30L);
					msg.setMsg("更新失败");
					return msg;
				}
				
				// The cache for this user is cleared only after the update reported at least one
				// row.
				_globalService.cleanCache(userEntity);
			}

			msg.setData(view);

			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}

	}

	/**
	 * 删除用户
	 * 
	 * @return MsgResponse
	 */
	@POST
	@Path("user/delete")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("sys.companyuser.edit")
	@PermissionName("企业-用户编辑")
	public MsgResponse userDelete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			PlatformUserView bean) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			
			// The orgId and orgType only have to be present; they are not compared with the user
			// being deleted.
			if (bean.getId() ==null || bean.getOrgId() == null || bean.getOrgType() == null) {
				msg.setCode(-10L);
				msg.setMsg("请求参数错误");
				return msg;
			}
			
			// The caller is identified by the Authorization token, and checkLogin fills msg when
			// it returns false.
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(checkLogin(loginUser, msg)==false){
				return msg;
			}

			PlatformUserEntity platformUser =  (PlatformUserEntity)sysUserLogic.get(bean.getId());
			if (platformUser == null) {
				msg.setCode(-10L);
				msg.setMsg("没有该用户");
				return msg;
			}
			
			// 先删掉用户角色中间表
			sysRoleLogic.getUserRoleMapper()
					.deleteWhere(
							PlatformUserRoleLinkEntity.class,
							Wheres.where().equal(
									"userId",
									platformUser.getId()));

			// The user row is deleted only after all of its role link rows have been deleted;
			// success returns the string success as data.
			sysUserLogic.delete(platformUser);
			msg.setData("success");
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
