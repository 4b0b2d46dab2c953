/*
 * Declares the data operations for the contact links of a telephone-registered org user: lookup by
 * id, deletion of all the user's links, and replacement of them with a new list.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IContactUserLinkDBService extends IEntityLogic<ContactUserLinkEntity> {

	ContactUserLinkEntity findById(Long id);

	boolean delContactUser(OrgUser4TelEntity orgUser);

	long addContactUser(OrgUser4TelEntity orgUser, List<ContactUserLinkEntity> contactUserLinks);
}
