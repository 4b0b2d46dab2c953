/*
 * Looks up organization users by type and records user suggestions. getOrgUser routes the numeric
 * user type to either the WeChat user service or the telephone user service. addUserSuggestions
 * checks and trims its input, works out the user type from the entity, and saves one suggestion
 * record through the DAO. The three collaborators use Guice field injection, so instances must
 * come from the injector for these fields to be set.
 */
package com.obbedex.housekeeping.basicservice.module.user;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserSuggestionsInfoDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserSuggestionsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserServiceImpl implements IUserService {

	/** 日志 */
	protected final static Logger logger = LoggerFactory
			.getLogger(UserServiceImpl.class);

	/**
	 * Field injection leaves these references null if the class is built with plain new instead of
	 * through the injector.
	 */
	@Inject
	IOrgUser4WeixinService _orgUser4WeixinService;
	@Inject
	IOrgUser4TelService _orgUser4TelService;
	@Inject
	IUserSuggestionsInfoDao _userSuggestionsDao;

	static Map<String, HouseWorkerCategoryConfigEntity> _categoryCache;

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	@Override
	public OrgUserEntity getOrgUser(Long userId, Integer userType) {

		// A missing id or type returns null instead of throwing, so callers must check the result
		// for null.
		if (null == userId || null == userType) {
			return null;
		}

		// The type is matched against two enum indices; any other value drops through to the final
		// null.
		if (userType == UserTypeEnum.wechatUser4Org.getIndex()) {
			return this._orgUser4WeixinService.get(userId);
		} else if (userType == UserTypeEnum.telUser4Org.getIndex()) {
			return this._orgUser4TelService.get(userId);
		}

		return null;
	}

	@Override
	public void addUserSuggestions(OrgUserEntity user, String contactInfo,
			String suggestions) {

		// Bad input is ignored silently and nothing is returned, so callers cannot tell whether a
		// suggestion was stored.
		if (null == user || StringUtils.isEmpty(suggestions)) {
			return;
		}

		// The text goes through trimString with a limit of 250 and is checked again for emptiness
		// before use.
		String temp = HomeKeepingUtils.trimString(suggestions, 250);
		if (StringUtils.isEmpty(temp)) {
			return;
		}

		// A contact is required: if it is null or empty after trimString with a limit of 64, no
		// record is saved.
		String contact = HomeKeepingUtils.trimString(contactInfo, 64);
		if (StringUtils.isEmpty(contact)) {
			return;
		}

		// A negative result means the entity's type was not recognized, and the save is skipped.
		int userType = UserTypeEnum.getUserType(user);
		if (userType < 0) {
			return;
		}

		try {
			UserSuggestionsInfoEntity userSuggestion = new UserSuggestionsInfoEntity();
			userSuggestion.setCorpId(user.getCorpId());
			userSuggestion.setUserId(user.getId());
			userSuggestion.setUserType(userType);
			// The timestamp is in epoch milliseconds from the system clock.
			userSuggestion.setTime(System.currentTimeMillis());
			userSuggestion.setContactInfo(contact);
			userSuggestion.setText(temp);
			this._userSuggestionsDao.save(userSuggestion);
		} catch (Exception e) {
			// Save failures are logged and swallowed, so this method does not pass DAO exceptions
			// to its caller.
			logger.error(e.getMessage(), e);
		}
	}
}
