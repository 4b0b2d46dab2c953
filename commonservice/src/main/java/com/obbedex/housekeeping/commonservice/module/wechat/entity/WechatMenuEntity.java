/*
 * Persists one menu button per row of t_wechat_menu, with its generated id inherited from
 * AutoIdEntity. The buttons of one account share a weixinid. Nesting is kept flat through pid
 * rather than a JPA relation, so a menu tree has to be rebuilt in code by grouping rows by pid.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Menu button of an official account; pid links a sub button to its parent.
 */
@Entity
@Table(name = "t_wechat_menu")
public class WechatMenuEntity extends AutoIdEntity {

	/**
	 * pid is a plain value, not a mapped association: JPA neither loads the parent row nor checks
	 * that it exists.
	 */
	private Long pid;
	private String weixinid;
	private String menuName;
	private Integer menuType;
	private String menuContent;
	/**
	 * Any ordering of sibling buttons by menuPos has to be done by whoever reads the rows; the
	 * entity imposes none.
	 */
	private Integer menuPos;
	private Long createTime;

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public String getWeixinid() {
		return weixinid;
	}

	public void setWeixinid(String weixinid) {
		this.weixinid = weixinid;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public Integer getMenuType() {
		return menuType;
	}

	public void setMenuType(Integer menuType) {
		this.menuType = menuType;
	}

	public String getMenuContent() {
		return menuContent;
	}

	public void setMenuContent(String menuContent) {
		this.menuContent = menuContent;
	}

	public Integer getMenuPos() {
		return menuPos;
	}

	public void setMenuPos(Integer menuPos) {
		this.menuPos = menuPos;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
