/*
 * Authenticates users for Apache Shiro by mobile number and a salted SHA hash of the password,
 * then builds their roles and permissions from role link records. A successful login returns an
 * AuthenInfo principal, and authorization later casts it back to find the user. Authorization
 * results are held in the session through SessionUtil instead of Shiro's cache. Login also records
 * the current session id against the user id.
 */
package com.obbedex.housekeeping.webbase.common.shiro;

import com.beust.jcommander.internal.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.shiro.info.AuthenInfo;
import com.obbedex.housekeeping.webbase.common.shiro.utils.SessionUtil;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.utils.JSONUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAuthorizingRealm extends AuthorizingRealm implements Serializable {
	
	private static final Logger logger = LoggerFactory.getLogger(SystemAuthorizingRealm.class);
	
	@Inject
	private IPlatformUserLogic sysUserLogic;
	
	@Inject
	private IPlatformRoleLogic sysRoleLogic;
	
	@Inject
	private IPlatformPermissionLogic _sysPermissionLogic;



	public SystemAuthorizingRealm() {	
		// Shiro's own caching is turned off; getAuthorizationInfo keeps a per-session copy
		// instead.
		setCachingEnabled(false);
	}
	
	@Override
	protected AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals) {
		if (principals == null) {
			return null;
		}
		// The first call in a session builds the info and stores it in the session, and later
		// calls reuse it, so role changes are not seen until that stored value is replaced.
		AuthorizationInfo info  = SessionUtil.getAuthorInfo();
		if( info == null ){
			info = doGetAuthorizationInfo(principals);
			SessionUtil.setAuthorInfo(info);
		}
		return info;
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// The cast comes before the try block, so a principal that is not an AuthenInfo throws a
		// ClassCastException to the caller instead of returning null.
		AuthenInfo auth = (AuthenInfo) principals.getPrimaryPrincipal();
		try {
			
			PlatformUserEntity userEntity = sysUserLogic.get(auth.getId());
			if(userEntity == null){
				return null;
			}
			
			Map<String, PlatformPermissionEntity> permessionMap = Maps.newHashMap();
			PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
			param.setUserId(userEntity.getId());
			List<PlatformUserRoleLinkEntity> roles = sysUserLogic.findUserRoles(param);

			// With no role links the user gets no authorization at all. More than one link is only
			// logged, and every linked role is still processed.
			if (roles == null || roles.size() < 1) {
				// 判断是否拥有角色
				GlobalServiceImpl.ErrorLogger.error(" 没有任何角色:" + JSONUtil.obj2Json(auth));
				return null;
			} else if (roles.size() > 1) {
				// 多角色错误
				GlobalServiceImpl.ErrorLogger.error(" 多角色错误:" + JSONUtil.obj2Json(auth));
			}
			
			// Side effect: the principal is stored in the session each time authorization is
			// built.
			SessionUtil.setUserInfo(auth);

			// 组装权限
			SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
			// 业务的角色名
			Set<String> roleSet = Sets.newHashSet();
			for (PlatformUserRoleLinkEntity userRoleLink : roles) {
				PlatformRoleEntity role = this.sysRoleLogic.get(userRoleLink.getRoleId());
				// A role counts only when its nstatus is null or 0. A role with nstatus 1, for
				// example, adds neither its name nor its permissions.
				if (role != null && (role.getNstatus() == null || role.getNstatus() == 0)) {
					roleSet.add(role.getName());
					List<PlatformRolePermissionLinkEntity> premessions = _sysPermissionLogic.findRolePersList(userRoleLink.getRoleId());
					for (PlatformRolePermissionLinkEntity ropress : premessions) {
						// Link rows hold a permission name, which is resolved to a permission
						// entity. Unknown names are skipped, and keying the map by permission
						// string removes duplicates across roles.
						PlatformPermissionEntity premiss = this._sysPermissionLogic.getPermissionByName(ropress.getPermission());
						if (premiss == null) {
							continue;
						}
						permessionMap.put(premiss.getPermission(), premiss);
					}

					// The map is shared across roles, so each active role re-adds every permission
					// gathered so far. Shiro keeps these in sets, so repeats have no effect.
					for (String prem : permessionMap.keySet()) {
						if (StringUtils.isEmpty(prem)) {
							continue;
						}
						info.addStringPermission(prem);
					}
					info.addRoles(roleSet);
				}
			}
			return info;
		} catch (Exception e) {
			// Any failure yields null, which Shiro treats as no roles or permissions.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		// The token must be a MyUsernamePasswordToken. The cast is outside the try block, so a
		// wrong type is not turned into an AuthenticationException.
		MyUsernamePasswordToken statelessToken = (MyUsernamePasswordToken) token;
		String username = statelessToken.getUsername();
		String password = new String(statelessToken.getPassword());
		try {
			PlatformUserEntity userEntity = sysUserLogic.getUserByMobile(username);
			// A fixed suffix is appended before hashing, and the result is compared with the
			// stored hash.
			String encodedPassword = SHAUtil.encode(password + "2&32@13dUehfadfdds;dfaf");
			// An unknown user and a wrong password raise the same message.
			if (userEntity == null || !encodedPassword.equals(userEntity.getPassword())) {
	            logger.info("{} login error", username);
				throw new AuthenticationException("用户名或密码错误,请重新输入!");
			}
			// This needs a current Subject with a session; the session id is turned into a string
			// key for the user id.
			sysUserLogic.setUserToken(SecurityUtils.getSubject().getSession().getId() + "", userEntity.getId());
			AuthenInfo auth = new AuthenInfo(userEntity.getId(), username);
			// The submitted plain password is returned as the credentials, so the hash check above
			// is what rejects a wrong password.
			return new SimpleAuthenticationInfo(auth, password, getName());
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			e.printStackTrace();
			// Every failure, including the one thrown above, is rethrown with one generic message.
			throw new AuthenticationException("用户名或者密码错误,请重新输入!");
		}
	}
}
