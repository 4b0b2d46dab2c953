/*
 * A plain holder for a shop id and a list of OrgUserVO entries, with getters and setters. The list
 * setter stores the caller's list reference as given.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;

import java.util.List;

public class MoveUserToShopView {
	Long newShopId;
	List<OrgUserVO> userList;
	public Long getNewShopId() {
		return newShopId;
	}
	public void setNewShopId(Long newShopId) {
		this.newShopId = newShopId;
	}
	public List<OrgUserVO> getUserList() {
		return userList;
	}
	public void setUserList(List<OrgUserVO> userList) {
		this.userList = userList;
	}
}
