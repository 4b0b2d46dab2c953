/*
 * View object for a role. One constructor fills it from a PlatformRoleEntity for display,
 * toSaveEntity builds a new entity for saving, and update copies the editable fields onto an
 * entity that is already loaded. orgType is not declared here but is read and written as an
 * inherited field.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;

import java.util.List;

public class PlatformRoleView extends BaseVO {
	private Long id;/*id*/
	private String name;/*角色名称*/
	private Long corpId;/*企业Id，0表示所有企业通用*/
	/**
	 * Status code, copied onto the entity only by update and never by toSaveEntity.
	 */
	private Integer nstatus;
	private String desc1;
	private Long createTime;/*创建时间*/
	private List<PlatformFuncView> functionList;/*角色关联的功能*/
	private List<PlatformPermissionView> persList;
	
	public PlatformRoleView() {
		
	}
	
	/**
	 * Copies id, name, orgType, nstatus, desc1 and createTime, while corpId, functionList and
	 * persList stay null until set.
	 */
	public PlatformRoleView(PlatformRoleEntity entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.orgType = entity.getOrgType();
		this.nstatus = entity.getNstatus();
		this.desc1 = entity.getDesc1();
		this.createTime = entity.getCreateTime();
	}
	
	/**
	 * The new entity carries id, name, orgType, desc1 and corpId, while nstatus, createTime and
	 * updateTime are left unset on it.
	 */
	public PlatformRoleEntity toSaveEntity() {
		PlatformRoleEntity entity = new PlatformRoleEntity();
		entity.setId(this.id);
		entity.setName(this.name);
		entity.setOrgType(this.orgType);
		entity.setDesc1(this.desc1);
		entity.setCorpId(this.corpId);
		return entity;
	}

	/**
	 * Overwrites only desc1 and nstatus and stamps updateTime with the current epoch milliseconds,
	 * so name, orgType and corpId keep their loaded values; a null entity does nothing.
	 */
	public void update(PlatformRoleEntity entity) {
		if(entity == null) {
			return;
		}
		entity.setDesc1(this.desc1);
		entity.setUpdateTime(System.currentTimeMillis());
		entity.setNstatus(this.nstatus);
	}

	/**
	 * 企业Id，0表示所有企业通用
	 */
	public Long getCorpId() {
		return corpId;
	}
	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	/**
	 * id
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * 角色名称
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Integer getNstatus() {
		return nstatus;
	}
	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public String getDesc1() {
		return desc1;
	}
	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	/**
	 * 创建时间
	 * @return
	 */
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * 角色关联的功能
	 * @return
	 */
	public List<PlatformFuncView> getFunctionList() {
		return functionList;
	}
	public void setFunctionList(List<PlatformFuncView> functionList) {
		this.functionList = functionList;
	}
	

	public List<PlatformPermissionView> getPersList() {
		return persList;
	}
	public void setPersList(List<PlatformPermissionView> persList) {
		this.persList = persList;
	}
}
