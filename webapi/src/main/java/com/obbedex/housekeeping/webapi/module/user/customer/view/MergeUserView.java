/*
 * A plain data holder with no checks: a target user id, an Integer flag named isDeleteUser and a
 * list of OrgUserVO entries, each with a getter and setter. The list setter keeps the caller's
 * reference rather than copying it.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;

import java.util.List;

public class MergeUserView {
	Long targetUserId;
	Integer isDeleteUser;
	List<OrgUserVO> userList;
	
	public Long getTargetUserId() {
		return targetUserId;
	}
	public void setTargetUserId(Long targetUserId) {
		this.targetUserId = targetUserId;
	}
	public List<OrgUserVO> getUserList() {
		return userList;
	}
	public void setUserList(List<OrgUserVO> userList) {
		this.userList = userList;
	}
	public Integer getIsDeleteUser() {
		return isDeleteUser;
	}
	public void setIsDeleteUser(Integer isDeleteUser) {
		this.isDeleteUser = isDeleteUser;
	}
}
