/*
 * Declares the same lookup, delete-all and replace operations as the contact-link service, but for
 * the family links of a telephone-registered org user.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IFamilyUserLinkDBService extends IEntityLogic<FamilyUserLinkEntity> {

	FamilyUserLinkEntity findById(Long id);

	/**
	 * Removes every family link of the user; returns false when none was deleted.
	 */
	boolean delFamilyUseLink(OrgUser4TelEntity orgUser);

	long addFamilyUserLink(OrgUser4TelEntity orgUser, List<FamilyUserLinkEntity> familyUserLinks);

}
