/*
 * Declares telephone-member operations: lookups and counts by phone number, issuing and reading a
 * cached login token, and filling the next free linked-phone slot on a member.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4TelMapper;

import java.util.List;

/**
 * 会员电话
 */
public interface IOrgUser4TelLogic extends IEntityLogic<OrgUser4TelEntity> {

	IOrgUser4TelMapper getDaoMapper();

	/**
	 * Returns the single member for a phone within one org; the implementation shown throws when
	 * more than one row matches.
	 */
	OrgUser4TelEntity findByTel(String telephone, Long orgId, Integer orgType);

	List<OrgUser4TelEntity> findByTel(String telephone);

	int getUserCountByTel(String telephone);

	String getOrgUserToken(Long userId);

	String genUserToken(OrgUser4TelEntity user);

	void setLinkTel(OrgUser4TelEntity user, String linkTel);
}
