/*
 * Stores contact links for a telephone-registered org user, always tagged with the telUser4Org
 * user type. Deletion removes every link for the user id and that type. Adding first runs that
 * deletion and then saves the new list, so addContactUser replaces the links rather than appending
 * to them.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IContactUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IContactUserLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactUserLinkDBServiceImpl extends MapperDao<ContactUserLinkEntity> implements IContactUserLinkDBService {

	protected static final Logger logger = LoggerFactory.getLogger(ContactUserLinkDBServiceImpl.class);

	@Inject
	IContactUserLinkMapper _dao;

	@Inject
	public ContactUserLinkDBServiceImpl(IContactUserLinkMapper mapper) {
		super(mapper, ContactUserLinkEntity.class);
	}

	@Override
	public ContactUserLinkEntity findById(Long id) {
		if (id == null) {
			return null;
		}
		return get(id);
	}

	@Override
	public boolean delContactUser(OrgUser4TelEntity orgUser) {
		if (orgUser == null) {
			return false;
		}
		if (orgUser.getId() == null) {
			return false;
		}

		Wheres wheres = Wheres.where().equal("userId", orgUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
		// True only if at least one row was removed; a user with no links gives false.
		return this.deleteWhere(ContactUserLinkEntity.class, wheres) > 0;
	}

	@Override
	public long addContactUser(OrgUser4TelEntity orgUser, List<ContactUserLinkEntity> contactUserLinks) {
		if (orgUser == null) {
			return 0;
		}
		if (contactUserLinks == null) {
			return 0;
		}
		// An empty or null list returns 0 before the delete runs, so existing links stay and
		// cannot be cleared this way.
		if (contactUserLinks.size() < 1) {
			return 0;
		}
		// 先删除
		this.delContactUser(orgUser);
		// 再添加
		for (ContactUserLinkEntity temp : contactUserLinks) {
			temp.setUserId(orgUser.getId());
			temp.setUserType(UserTypeEnum.telUser4Org.getIndex());
		}
		return this._dao.savelist(contactUserLinks);
	}
}
