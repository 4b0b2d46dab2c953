/*
 * Base class for REST controllers. It shares the injected user, role, permission, organization and
 * SMS services with subclasses and offers helpers they call while handling requests. Most helpers
 * report failure by setting a code and a Chinese message on a caller-supplied MsgResponse and
 * returning false or null, so callers must check the return value before using it. A typical
 * sequence is login by mobile and password to get a token, getUserByToken to resolve later
 * requests, checkLogin to vet the user, then login(user, msg) and getRoleFunctionList to build
 * what the user may see. The password helpers hash the new password with SHAUtil over the password
 * plus a fixed suffix, persist it, then call cleanCache for the user.
 */
package com.obbedex.housekeeping.webapi.api.controller;

import com.beust.jcommander.internal.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleFuncsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.constant.WebBaseConstant;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.org.department.logic.IOrgDepartmentDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.log.logic.IDoLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformFunctionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.PermissionUtil;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseController {

	protected static final Logger	_baseLogger = LoggerFactory.getLogger(BaseController.class);
	
	@Inject
	protected IPlatformUserLogic			_platformUserLogic;
	
	@Inject
	protected IPlatformRoleLogic _roleLogic;
	
	@Inject
	protected IPlatformPermissionLogic _permissionLogic;
	
	@Inject
	protected IPlatformFunctionLogic _sysFunctionLogic;
	
	@Inject
	protected IDoLogLogic _dologLogic;
	
	@Inject
	protected IOrgLogic _orgLogic;
	
	@Inject
	IOrgDepartmentDBLogic _orgDepartmentLogic;
	
	@Inject
	protected IGlobalService _globalService;
	
	/**
	 * SMS services are looked up by name, and getSmsProcess asks this holder for the one
	 * registered as default_sms.
	 */
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS>	_smsProcess; 
	
	/*
	 * req mapped file name
	 */
	protected String getFileName(MultivaluedMap<String, String> header) {
	 
		 // Splits the part's Content-Disposition header on ';' and returns the value of the first
		 // segment starting with filename, quotes stripped. For example, with form-data; name="f";
		 // filename="a.txt", the third segment matches, splitting it on '=' gives " "a.txt"", and
		 // the result is a.txt. The header must be present, because getFirst's result is split
		 // directly.
		 String[] contentDisposition = header.getFirst("Content-Disposition").split(";");
		 
		 for (String filename : contentDisposition) {
				 
			if ((filename.trim().startsWith("filename"))) {
		 
			  String[] name = filename.split("=");
		 
			  String finalFileName = name[1].trim().replaceAll("\"", "");
			  return finalFileName;
		    }
		 }
		 // Returned when no segment starts with filename.
		 return "unknown";
	 }
	
	protected PlatformUserEntity getUserByToken(String token) {
		PlatformUserEntity user =	_platformUserLogic.getUserByToken(token);
		return user;
	}
	
	/**
	 * True only when a user was found and its org id, org type and corp id are all set. A missing
	 * user gives TOKEN_ERROR and incomplete data gives -101.
	 */
	protected boolean checkLogin(PlatformUserEntity user,MsgResponse msg) {
		if(user==null) {
			msg.setCode(WebBaseConstant.TOKEN_ERROR);
			msg.setMsg("您还未登录，请先登录");
			return false;
		}
		
		if(user.getOrgId()==null || user.getOrgType()==null || user.getCorpId()==null) {
			msg.setCode(-101L);
			msg.setMsg("您的用户数据出错，请联系系统客服人员!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks a shop before saving: it needs a non-empty name (code -30) and both latitude and
	 * longitude (code -31). The shop itself must not be null.
	 */
	protected boolean checkShop(ShopInfoEntity shop,MsgResponse msg) {
		if(StringUtils.isEmpty(shop.getName())) {
			msg.setCode(-30L);
			msg.setMsg("门店名称不能为空");
			return false;
		}
		
		if(shop.getLat()==null || shop.getLng()==null) {
			msg.setCode(-31L);
			msg.setMsg("门店位置不能缺省");
			return false;
		}
		return true;
	}

	/*
	 * 获取默认的短信处理服务
	 */
	protected ISMS getSmsProcess() throws Exception {
		return _smsProcess.get("default_sms");
	}
	
	/*
	 * 获取某一角色的全部权限信息
	 */
	protected List<PlatformFuncView> getRoleFunctionList(Long roleId) {
		// A null, zero or negative role id yields an empty list without querying.
		if(roleId==null || roleId<1) {
			return Lists.newArrayList();
		}
		// Keyed by function id, so a function linked more than once is kept once, in the order the
		// links were returned.
		Map<Long,PlatformFuncView> data = new LinkedHashMap<>();
		List<PlatformRoleFuncsLinkEntity> roleFuncs = _permissionLogic.findRoleFuncsList(roleId);
		if(roleFuncs==null || roleFuncs.isEmpty())
			return Lists.newArrayList();
		
		for(PlatformRoleFuncsLinkEntity roleFuncsLink:roleFuncs) {
			// Links without a function id are skipped.
			if(roleFuncsLink.getFunctionId()==null) continue;
			PlatformFunctionEntity function = _sysFunctionLogic.get(roleFuncsLink.getFunctionId());
			// Keeps a function only if it exists, its status is null or 0, and its isShow flag is
			// present and nonzero.
			if(function!=null && (function.getNstatus()==null || function.getNstatus()==0) &&(function.getIsShow()!=null && function.getIsShow()!=0)) {
				data.put(function.getId(), new PlatformFuncView(function));
			}
		}
		
		PermissionUtil permissionUtil = new PermissionUtil(); 
		// The filtered flat list goes to PermissionUtil.getChildNodes with 0L as the starting
		// parent id, and that result is returned as is.
		List<PlatformFuncView> permissions = permissionUtil.getChildNodes(Lists.newArrayList(data.values()),0L);
		
		return permissions;
	}
	
	/**
	 * 用户登录
	 * @param mobile
	 * @param password
	 * @param msg
	 */
	protected String login(String mobile,String password,MsgResponse msg) {
		try {
			// Hashes the supplied password with the same fixed suffix used when passwords are
			// stored, and issues a token through generateToken only on a match.
			PlatformUserEntity userEntity = _platformUserLogic.getUserByMobile(mobile);
			String password2 = SHAUtil.encode(password + "2&32@13dUehfadfdds;dfaf");
			//判断是否存在
			if(userEntity == null || !password2.equals(userEntity.getPassword())) {
				// An unknown mobile and a wrong password get the same code -1 and message.
				_baseLogger.info("{} login 用户名或密码错误", mobile);
				msg.setCode(-1L);
				msg.setMsg("用户名或密码错误,请重新输入");
				return null;
			}
						
			String userToken = _platformUserLogic.generateToken(userEntity.getId());
			return userToken;
			
		}catch(Exception e) {
			// Any exception, from the lookup, the hashing or token generation, is logged and
			// reported as the same login failure, so callers only see null.
			_baseLogger.error(e.getMessage(),e);
			msg.setMsg("用户名或密码错误,请重新输入");
			msg.setCode(-1L);
			return null;
		}
	}
	
	/**
	 * 获取平台用户对应的有效角色
	 * @param user
	 * @param msg
	 */
	protected PlatformRoleEntity login(PlatformUserEntity user,MsgResponse msg) {
		//获得用户对应的组织机构
		Long roleId = null;
		
		// Resolves the role. A user without a positive officeId takes the role of its first
		// user-role link. Otherwise the role comes from the department with that id, failing with
		// -20 if the department is missing or -30 if it has no positive role id.
		Long officeId = user.getOfficeId();
		if(officeId==null || officeId<=0) {
			//获取系统的角色
			List<PlatformUserRoleLinkEntity>  roleUsers =	 _roleLogic.findRoleUsers(user);
			if(roleUsers!=null && roleUsers.size()>0) {
				// When a user has several role links, only the first one is used.
				roleId = roleUsers.get(0).getRoleId();
			}
		}else {
			//获得用户对应的角色
			if(officeId==null || officeId<1) {
				msg.setCode(-10L);
				msg.setMsg("用户未分配权限");
				return null;
			}
			OrgDepartmentEntity orgDepartment = _orgDepartmentLogic.get(officeId);
			if(orgDepartment==null) {
				msg.setCode(-20L);
				msg.setMsg("用户未分配权限");
				return null;
			}
			if(orgDepartment.getRoleId()==null || orgDepartment.getRoleId()<1) {
				msg.setCode(-30L);
				msg.setMsg("用户未分配权限");
				return null;
			}
			roleId = orgDepartment.getRoleId();
			
		}
		// -80 when neither path produced a role, e.g. the user has no role links.
		if(roleId==null || roleId<1) {
			msg.setCode(-80L);
			msg.setMsg("用户未分配角色");
			return null;
		}
		
		//平台查询角色权限
		PlatformRoleEntity role = _roleLogic.get(roleId);
		// A role whose status is set and nonzero is treated as unusable (-100); a null status
		// counts as active.
		if(role ==null || (role.getNstatus()!=null && role.getNstatus()!=0)) {
			msg.setCode(-100L);
			msg.setMsg("用户未分配角色");
			return null;
		}
		return role;
	}
	
	/**
	 * 根据令牌返回用户信息
	 * @param cookie
	 */
	protected ObjMsgResponse logout(String cookie) {
		ObjMsgResponse msg = new ObjMsgResponse();
		
		// No token or cache is cleared here. The token is only resolved, and the user is wrapped
		// in a PlatformUserView; the code is -10 when the token matches no user.
		PlatformUserEntity user =	_platformUserLogic.getUserByToken(cookie);
		if(user==null) {
			msg.setCode(-10L);
			msg.setMsg("用户名或密码错误");
			return msg;
		}
		
		msg.setData(new PlatformUserView(user));
		return msg;
	}
	
	/**
	 * 重置用户密码
	 * @param cookie
	 * @param verificatCode
	 * @param password
	 * @param msg
	 */
	protected boolean restPwd(String cookie,String verificatCode,String password,MsgResponse msg)  throws Exception{
		//获取用户登录信息
		PlatformUserEntity user =	getUserByToken(cookie);
		if(user==null) {
			msg.setCode(-110L);
			msg.setMsg("用户未登录");
			return false;
		}
		if(StringUtils.isEmpty(verificatCode)) {
			msg.setCode(-110L);
			msg.setMsg("请填写验证码");
			return false;
		}
		if(StringUtils.isEmpty(password)) {
			msg.setCode(-110L);
			msg.setMsg("请填写新密码");
			return false;
		}
		// The new hash is computed up front but stored only after the SMS code check passes.
		String newPassword = SHAUtil.encode(password + "2&32@13dUehfadfdds;dfaf");
		//判断密码是否正确
		if(password.equals(user.getPassword())) {
			msg.setCode(-120L);
			msg.setMsg("用户密码错误");
			return false;
		}
		//验证系统验证码
		boolean isValid = getSmsProcess().smsValidate(user.getMobile(),verificatCode);
		// smsValidate checks the code against the user's own mobile number. On failure the mobile
		// and code are logged and -130 is returned with the password unchanged.
		if(!isValid) {
			_baseLogger.warn("验证码错误 {} - {}", user.getMobile(),verificatCode);
			msg.setCode(-130L);
			msg.setMsg("验证码错误");
			return false;
		}
		// The entity from getUserByToken is modified and persisted before cleanCache is called, so
		// the cache is cleared only after the new hash is stored.
		user.setPassword(newPassword);
		_platformUserLogic.update(user);
		
		//清空缓存
		_globalService.cleanCache(user);
		return true;
	}
	
	/**
	 * 重置用户密码
	 * @param cookie
	 * @param oldpassword
	 * @param password
	 * @param msg
	 */
	protected boolean restPwd2(String cookie,String oldpassword,String password,MsgResponse msg)  throws Exception{
		//获取用户登录信息
		PlatformUserEntity user =	getUserByToken(cookie);
		if(user==null) {
			msg.setCode(-110L);
			msg.setMsg("用户未登录");
			return false;
		}
		if(StringUtils.isEmpty(oldpassword)) {
			msg.setCode(-110L);
			msg.setMsg("请输入原始密码");
			return false;
		}
		if(StringUtils.isEmpty(password)) {
			msg.setCode(-110L);
			msg.setMsg("请填写新密码");
			return false;
		}
		//判断原密码是否一致
		oldpassword = SHAUtil.encode(oldpassword + "2&32@13dUehfadfdds;dfaf");
		String newPassword = SHAUtil.encode(password + "2&32@13dUehfadfdds;dfaf");
		//判断密码是否正确
		if(!oldpassword.equals(user.getPassword())) {
			// A mismatch returns -120 and leaves the stored password untouched.
			msg.setCode(-120L);
			msg.setMsg("原始密码错误");
			return false;
		}
		user.setPassword(newPassword);
		_platformUserLogic.update(user);
		
		//清空缓存
		_globalService.cleanCache(user);
		return true;
	}
	
	/**
	 * Sets a new password for a user the caller has already resolved, with no old-password or SMS
	 * check, so any such checks are the caller's job. A null user or an empty password fails with
	 * -110.
	 */
	protected boolean restPwd3(PlatformUserEntity user,String password,MsgResponse msg)  throws Exception{
		//获取用户登录信息
		if(user==null) {
			msg.setCode(-110L);
			msg.setMsg("用户未登录");
			return false;
		}
		if(StringUtils.isEmpty(password)) {
			msg.setCode(-110L);
			msg.setMsg("请填写新密码");
			return false;
		}
		String newPassword = SHAUtil.encode(password + "2&32@13dUehfadfdds;dfaf");
		user.setPassword(newPassword);
		_platformUserLogic.update(user);
		
		//清空缓存
		_globalService.cleanCache(user);
		return true;
	}
	
	/**
	 * Logs every request header and query parameter at info level. Values are serialized as JSON
	 * arrays because a name can carry several values.
	 */
	protected void log(HttpRequest request) {
		MultivaluedMap<String,String> requestHeaders= request.getHttpHeaders().getRequestHeaders();
		for(Map.Entry<String,List<String> > entry:requestHeaders.entrySet()) {
			_baseLogger.info("header: {} -> {}", entry.getKey(),JSONUtil.obj2Json(entry.getValue()));
		}
		
		MultivaluedMap<String,String> queryParams= request.getUri().getQueryParameters();
		for(Map.Entry<String,List<String> > entry:queryParams.entrySet()) {
			_baseLogger.info("parameter: {} -> {}", entry.getKey(),JSONUtil.obj2Json(entry.getValue()));
		}
	}
}
