/*
 * Syncs one WeChat follower's profile into the org-user record for a given org as a background
 * task. The constructor resolves its services from the Guice injector. doIo runs updateWechatUser
 * and then updateOrgUser, each in its own try block, and adds their results. For an unsubscribed
 * follower, updateWechatUser deletes the stored record if there is one. Otherwise it copies the
 * profile onto a new or existing record and saves it.
 */
package com.obbedex.housekeeping.wechat.modules.wechatuser.async;

import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**********************************************************
 * 微信用户新增或者修改
 *
 **********************************************************/
public class WeixinUserUpdateOpreation extends AbstractBindTaskOper {
	private final static Logger LOGGER = LoggerFactory
			.getLogger(WeixinUserUpdateOpreation.class);

	final String _weixinId;
	// 微信信息
	final User _user;
	final String _ticket;

	/**
	 * Org id and type are part of the record lookup key and are also written onto the saved
	 * record.
	 */
	final Long _orgId;
	final Integer _orgType;
	Injector _injector;
	IWechatService _wechatLogic;
	IOrgUser4WeixinService _orgUser4WeixinService;
	IWeixinAccountService _wechatAccountService;
	IOrgService _orgLogic;

	public WeixinUserUpdateOpreation(Injector injector, String weixinId,
			User user, String ticket, Long orgId, Integer orgType) {
		this._weixinId = weixinId;
		this._user = user;
		this._ticket = ticket;
		this._orgId = orgId;
		this._orgType = orgType;
		this._injector = injector;
		// Services are fetched once here, so the injector must be able to provide all four when
		// the task is built.
		_wechatLogic = _injector.getInstance(IWechatService.class);
		_orgUser4WeixinService = _injector
				.getInstance(IOrgUser4WeixinService.class);
		_orgLogic = _injector.getInstance(IOrgService.class);
		_wechatAccountService = _injector
				.getInstance(IWeixinAccountService.class);
	}

	@Override
	public String getBindTaskID() {
		// Joins account id and openid with no separator, e.g. "wx1" and "oAB" give "wx1oAB".
		return _weixinId + _user.getOpenId();
	}

	private int updateOrgUser() throws Exception {
		return 0;
	}

	private int updateWechatUser() throws Exception {
		String openid = _user.getOpenId();
		OrgUser4WechatEntity orgUser = _orgUser4WeixinService.getOrgUser(
				_weixinId, openid, _orgId, _orgType);
		// An unsubscribe with a stored record deletes it. An unsubscribe without one is only
		// logged. Both return 0 without saving anything.
		if (orgUser != null && !_user.isSubscribe()) {
			_orgUser4WeixinService.delete(orgUser.getId());
			return 0;
		} else if (!_user.isSubscribe()) {
			LOGGER.info("{} 取消关注", _user.getOpenId());
			return 0;
		}
		// The flag chooses between add and update and controls whether creation fields are set.
		boolean isnewUser = false;
		if (orgUser == null) {
			orgUser = new OrgUser4WechatEntity();
			isnewUser = true;
		}
		orgUser.setOrgId(_orgId);
		orgUser.setOrgType(_orgType);
		// Org id and type are set before this lookup because it reads them from the entity. A null
		// result throws here, and doIo turns that into -1.
		CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgUser);
		orgUser.setCorpId(corpInfo.getId());
		orgUser.setUserName(_user.getNickName());
		orgUser.setOpenId(_user.getOpenId());
		orgUser.setWeixinId(_weixinId);
		orgUser.setUnionid(_user.getUnionId());
		orgUser.setCountry(_user.getCountry());
		orgUser.setCity(_user.getCity());
		orgUser.setProvince(_user.getProvince());
		orgUser.setHeadimgurl(_user.getHeadimgurl());
		orgUser.setCity(_user.getCity());
		orgUser.setCountry(_user.getCountry());
		orgUser.setProvince(_user.getProvince());
		orgUser.setSex(_user.getGender());
		// A new record gets creator id 0 with the system user type, and its creation time is now
		// in epoch milliseconds.
		if (isnewUser) {
			orgUser.setCreateTime(System.currentTimeMillis());
			orgUser.setCreateUserId(0L);
			orgUser.setCreateUserType(UserTypeEnum.sys.getIndex());
			_orgUser4WeixinService.add(orgUser);
		} else {
			_orgUser4WeixinService.update(orgUser);
		}
		return 0;
	}

	@Override
	public int doIo() {
		// Each step contributes 0 on success or -1 if it throws, so the sum ranges from -2 to 0.
		int nrelt = 0, nrelt2 = 0;
		try {
			nrelt = updateWechatUser();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// The follower is dumped as JSON so the failing profile can be inspected.
			LOGGER.info("WeixinUserUpdateOpreation user: {}",
					JSONUtil.obj2Json(_user));
			nrelt = -1;
		}
		// This is a separate try block, so the second step still runs when the first has failed.
		try {
			nrelt2 = updateOrgUser();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			nrelt2 = -1;
		}
		return nrelt + nrelt2;
	}

}
