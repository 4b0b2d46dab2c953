/*
 * Serves permission lookups and upkeep of role-permission and role-function links over three
 * mappers, plus a scan that syncs annotated controller permissions into storage.
 * initPermissions(String...) runs only when the initPermissions config value is at least 1. It
 * gathers each package's classes and passes them through the Set overload to the per-class
 * overload. For each permission string on a qualifying method, the scan first ensures a link from
 * the default admin role exists, then either updates the matching permission row or inserts a new
 * one.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.consts.HomeKeepingConst;
import com.obbedex.housekeeping.basicservice.common.utils.PackageUtil;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleFuncsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformPermissionMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRoleFuncsLinkMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRolePermissionLinkMapper;
import com.obbedex.mycommon.MapConfig;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Path;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformPermissionLogicImpl extends MapperDao<PlatformPermissionEntity> implements IPlatformPermissionLogic {
	protected static final Logger logger = LoggerFactory.getLogger(PlatformPermissionLogicImpl.class);
	@Inject
    IPlatformPermissionMapper _permissionMapper;
	@Inject
	IPlatformRolePermissionLinkMapper _rolePermissionMapper;
	@Inject
	IPlatformRoleFuncsLinkMapper _roleFuncsMapper;
	/**
	 * Global config; this class reads only its initPermissions entry, in
	 * initPermissions(String...).
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;

	/**
	 * Returns the field-injected mapper, while the constructor hands its own injected parameter to
	 * MapperDao.
	 */
	@Override
	public IPlatformPermissionMapper getDao() {
		return _permissionMapper;
	}

    @Inject
    public PlatformPermissionLogicImpl(IPlatformPermissionMapper permissionMapper) {
        super(permissionMapper, PlatformPermissionEntity.class);
    }

	@Override
	public PlatformPermissionEntity getPermissionByName(String name) {
		PlatformPermissionEntity param = new PlatformPermissionEntity();
        param.setPermission(name);
        // Only the first returned row is used, so duplicate names resolve to whichever row comes
        // first; a null or empty result gives null.
        List<PlatformPermissionEntity> list = _permissionMapper.find(param, null, 0, 3);
        if (list != null && !list.isEmpty()){
            return list.get(0);
        }
		return null;
	}

	@Override
	public List<PlatformRolePermissionLinkEntity> findPermissionRole(String permissionName) {
		PlatformRolePermissionLinkEntity param = new PlatformRolePermissionLinkEntity();
		param.setPermission(permissionName);
		// There is no guard on the name: it is set on the probe and passed to find as given.
		return  _rolePermissionMapper.find(param, null, null, null);
	}
	
	@Override
	public List<PlatformRoleFuncsLinkEntity> findRoleByFun(Long functionId) {
		// A null id short-circuits to a new empty list with no query.
		if(functionId==null){
			return Lists.newArrayList();
		}
		PlatformRoleFuncsLinkEntity param = new PlatformRoleFuncsLinkEntity();
		param.setFunctionId(functionId);
		return  _roleFuncsMapper.find(param, null, null, null);
	}

	@Override
	public PlatformRolePermissionLinkEntity findPermissionRole(Long roleId, String permissionName) {
		// A null role or a null or empty name returns null before any query.
		if(roleId==null || StringUtils.isEmpty(permissionName))
			return null;
		PlatformRolePermissionLinkEntity param = new PlatformRolePermissionLinkEntity();
		param.setPermission(permissionName);
		param.setRoleId(roleId);
		List<PlatformRolePermissionLinkEntity> lists = _rolePermissionMapper.find(param, null, null, null);
		if(lists==null|| lists.isEmpty())
			return null;
		// Each role and permission pair is expected at most once; two or more matches throw
		// IllegalArgumentException.
		Preconditions.checkArgument(lists.size()<2);
		return lists.get(0);
		
	}
	@Override
	public void saveRolePermissionLink(PlatformRolePermissionLinkEntity entity) {
		// A null entity is ignored rather than saved.
		if(entity==null)
			return;
		_rolePermissionMapper.save(entity);
	}
	@Override
	public void saveRoleFuncsLink(PlatformRoleFuncsLinkEntity entity) {
		if(entity==null)
			return;
		_roleFuncsMapper.save(entity);
	}
	@Override
	public void deleteRolePers(PlatformRolePermissionLinkEntity entity) {
		if(entity==null)
			return;
		_rolePermissionMapper.delete(entity);
	}

	@Override
	public void deleteRoleFuncs(PlatformRoleFuncsLinkEntity param) {
		_roleFuncsMapper.delete(param);
	}

	@Override
	public List<PlatformRolePermissionLinkEntity> findRolePersList(Long roleId) {
		// Null ids and ids below 1, such as 0 or -5, return an empty list without a query.
		if(roleId==null||roleId<1){
			return Lists.newArrayList();
		}
		PlatformRolePermissionLinkEntity param = new PlatformRolePermissionLinkEntity();
        param.setRoleId(roleId);
        return _rolePermissionMapper.find(param, null, null, null);
	}
	
	@Override
	public List<PlatformRoleFuncsLinkEntity> findRoleFuncsList(Long roleId) {
		if(roleId==null||roleId<1){
			return Lists.newArrayList();
		}
		PlatformRoleFuncsLinkEntity param = new PlatformRoleFuncsLinkEntity();
		param.setRoleId(roleId);
		return _roleFuncsMapper.find(param, null, null, null);
	}

	/**
	 * Hands each class to the per-class overload in the set's iteration order.
	 */
	public void initPermissions(Set<Class<?>> classSet){
		for (Class<?> clazz : classSet) {
			initPermissions(clazz);
		}
	}
	
	/**
	 * Registers the permissions of one controller class; the class must be concrete and carry both
	 * NettyController and Path, or it is skipped.
	 */
	public void initPermissions(Class<?> clazz){
		// 抽象类
		if (Modifier.isAbstract(clazz.getModifiers())) {
			return;
		}

		// 如果不是NettyController本类的类，不处理
		if (!clazz.isAnnotationPresent(NettyController.class)) {
			return;
		}
		if(!clazz.isAnnotationPresent(Path.class)){
			return;
		}

		Path classpath = (Path) clazz.getAnnotation(Path.class);

		if (classpath==null) {
			return;
		}
		// When present, the class-level PermissionName becomes the category of every permission
		// found on this class.
		PermissionName parentPermissonName = clazz.getAnnotation(PermissionName.class);
		// 获取类里面定义的所有方法实体
		Method[] methodList = clazz.getMethods();

		PlatformPermissionEntity param = null;
		
		// 循环遍历所有的方法实体
		for (Method method : methodList) {
			// getMethods lists only public methods, inherited ones included. A method qualifies if
			// it has either Shiro's RequiresPermissions or the mycommon one; when both are
			// present, Shiro's values are the ones used.
			RequiresPermissions permission= method.getAnnotation(RequiresPermissions.class);
			com.obbedex.mycommon.annotation.RequiresPermissions permission2 = method.getAnnotation(com.obbedex.mycommon.annotation.RequiresPermissions.class);
			if(permission==null && permission2==null){
				continue;
			}
			Path methodPath = method.getAnnotation(Path.class);
			// Methods without their own Path are skipped even when they declare permissions.
			if(methodPath==null){
				continue;
			}
			String pathURL = classpath.value()+"/"+methodPath.value();
			String[] pers = permission!=null ? permission.value() : permission2.value();
			if(pers==null||pers.length<=0){
				continue ;
			}
			PermissionName permissionName = method.getAnnotation(PermissionName.class);
			for(String per :pers){
				// Step one links the permission to HomeKeepingConst.ADMIN_DEFAULT_ROLE if find
				// returns no such link; any exception is printed, and the loop still goes on to
				// the permission row.
				try {
					PlatformRolePermissionLinkEntity rolePermission = new PlatformRolePermissionLinkEntity();
					rolePermission.setRoleId(HomeKeepingConst.ADMIN_DEFAULT_ROLE);
					rolePermission.setPermission(per);
					List<PlatformRolePermissionLinkEntity> lists = _rolePermissionMapper.find(rolePermission, null,0, 3);
					if(lists==null || lists.size()<1)
						_rolePermissionMapper.save(rolePermission);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//如果该权限已存在
				PlatformPermissionEntity entity = new PlatformPermissionEntity();
				// Step two looks up the permission row by its string; this find is outside any
				// try, so a query failure ends the whole scan.
				param = new PlatformPermissionEntity();
				param.setPermission(per);
				List<PlatformPermissionEntity> list = _permissionMapper.find(param, null, null, null);
				// For an existing row, the name is refreshed only when the method's PermissionName
				// is non-empty, and the category only when the class has one as well; nstatus
				// keeps its stored value and no insert follows.
				if(!list.isEmpty()){
					// 如果存在则把该权限最新的功效描述更新到数据库
					PlatformPermissionEntity entity1 = list.get(0);
					if(permissionName!=null &&StringUtils.isNotEmpty(permissionName.value())){
						if(parentPermissonName!=null){
							entity1.setCategory(parentPermissonName.value());
						}
						entity1.setName(permissionName.value());
						try {
							// A failed update is logged, and the next permission string is
							// processed.
							_permissionMapper.update(entity1);
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					}
					continue;
				}
				// A new row is built here. For example, a class with PermissionName "Orders" and a
				// method permission "order:view" named "View orders" give permission order:view,
				// category Orders, name View orders and nstatus 0.
				if(parentPermissonName!=null){
					entity.setCategory(parentPermissonName.value());
				}
				entity.setPermission(per);
				entity.setNstatus(0);
				// Unlike the update path, an empty method PermissionName value is still written as
				// the name.
				if(permissionName!=null)
					entity.setName(permissionName.value());
				try {
					// A failed insert is only logged, so the loop moves on.
					_permissionMapper.save(entity);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				// Printed to standard output after every insert attempt, including one whose save
				// threw.
				System.out.println(JSONUtil.obj2Json(entity));
			}
			
		}
	}
	
	@Override
	public void initPermissions(String ...packages) {
		// MapConfig is asked for initPermissions with 0 as the fallback; any value below 1 skips
		// the scan entirely.
		int is_init = MapConfig.getInt("initPermissions", _conf, 0);
		if(is_init<1){
			return;
		}
		for(String pk :packages){
			// Packages are scanned in argument order, and an empty varargs call does nothing.
			Set<Class<?>> classSet = PackageUtil.getPackageClasses(pk, null);
			initPermissions(classSet);
		}
		
	}

	
}
