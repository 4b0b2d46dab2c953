/*
 * Keeps family links for a telephone-registered org user, each row keyed by the user id and the
 * telUser4Org type. addFamilyUserLink wipes the user's current links through delFamilyUseLink and
 * then batch-saves the given ones, so the list passed in becomes the full set.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IFamilyUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IFamilyUserLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FamilyUserLinkDBServiceImpl extends MapperDao<FamilyUserLinkEntity> implements IFamilyUserLinkDBService {

	protected static final Logger logger = LoggerFactory.getLogger(FamilyUserLinkDBServiceImpl.class);

	@Inject
	IFamilyUserLinkMapper _dao;

	@Inject
	public FamilyUserLinkDBServiceImpl(IFamilyUserLinkMapper imlMapper) {
		super(imlMapper, FamilyUserLinkEntity.class);
	}

	@Override
	public FamilyUserLinkEntity findById(Long id) {
		if (id == null) {
			return null;
		}
		return get(id);
	}

	@Override
	public boolean delFamilyUseLink(OrgUser4TelEntity orgUser) {
		if (orgUser == null) {
			return false;
		}
		if (orgUser.getId() == null) {
			return false;
		}
		Wheres wheres = Wheres.where().equal("userId", orgUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
		// A user who has no family links yields false, since nothing is deleted.
		return this.deleteWhere(FamilyUserLinkEntity.class, wheres) > 0;
	}

	@Override
	public long addFamilyUserLink(OrgUser4TelEntity orgUser, List<FamilyUserLinkEntity> familyUserLinks) {
		if (orgUser == null) {
			return 0;
		}
		if (familyUserLinks == null) {
			return 0;
		}
		if (familyUserLinks.size() < 1) {
			return 0;
		}
		// 删除
		this.delFamilyUseLink(orgUser);
		for (FamilyUserLinkEntity temp : familyUserLinks) {
			// Overwrites any user id or type the caller set, tying every entity to this user
			// before the save.
			temp.setUserId(orgUser.getId());
			temp.setUserType(UserTypeEnum.telUser4Org.getIndex());
		}

		return _dao.savelist(familyUserLinks);
	}
}
