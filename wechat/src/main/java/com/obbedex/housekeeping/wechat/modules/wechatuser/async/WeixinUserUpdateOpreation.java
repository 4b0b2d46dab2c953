/*
 * Saves a WeChat follower's profile as an org user record and awards follow points. doIo runs
 * updateWechatUser and then updateOrgUser, each in its own try block so a failure in the first
 * still lets the second run, and sums their results. updateWechatUser finds the record by account,
 * openid, org id and type, skips unsubscribed users, fills fields from the profile, inserts or
 * updates, then sends a points event over RPC. All services are resolved from the injector in the
 * constructor.
 */
package com.obbedex.housekeeping.wechat.modules.wechatuser.async;

import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Injector;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.enums.SexTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUserUpdateOpreation extends AbstractBindTaskOper{

	private static final Logger LOGGER = LoggerFactory.getLogger(WeixinUserUpdateOpreation.class);

	final String _weixinId;
	final User _user;
	final String _ticket;
	final Long _orgId;
	final Integer _orgType;

	Injector _injector;
	IWechatService _wechatLogic;
	IOrgUser4WeixinService _orgUser4WeixinService;
	IWeixinAccountService _wechatAccountService;
	IOrgService _orgLogic;
	ZerocCenterRPCClient _centerClient;


	/**
	 * Services are resolved eagerly here, so the injector must already bind every one of them when
	 * the operation is built.
	 */
	public WeixinUserUpdateOpreation(Injector injector, String weixinId, User user, String ticket,
			Long orgId, Integer orgType) {
		_weixinId = weixinId;
		_user = user;
		_ticket = ticket;
		_orgId = orgId;
		_orgType = orgType;

		_injector = injector;
		_wechatLogic = _injector.getInstance(IWechatService.class);
		_orgUser4WeixinService = _injector.getInstance(IOrgUser4WeixinService.class);
		_orgLogic = _injector.getInstance(IOrgService.class);
		_wechatAccountService = _injector.getInstance(IWeixinAccountService.class);
		_centerClient = _injector.getInstance(ZerocCenterRPCClient.class);

	}

	/**
	 * Plain concatenation of account id and openid, so two operations for the same follower on the
	 * same account share one task id.
	 */
	public String getBindTaskID() {
		return _weixinId + _user.getOpenId();
	}

	/**
	 * A step that throws counts as -1. Because both steps return 0 when they succeed, the result
	 * is 0, -1 or -2.
	 */
	public int doIo() {

		int userResult = 0, orgResult = 0;

		try {
			LOGGER.info("updateWechatUser-doIo");
			userResult = this.updateWechatUser();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			LOGGER.info("WeixinUserUpdateOpreation user: {}", JSONUtil.obj2Json(_user));
			userResult = -1;
		}

		try {
			orgResult = this.updateOrgUser();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			orgResult = -1;
		}
		return userResult + orgResult;
	}

	private int updateOrgUser() throws Exception {

		return 0;
	}


	private int updateWechatUser() throws Exception{

		String openid = _user.getOpenId();
		// Any existing record is fetched first, so the same follower on the same account and org
		// is updated instead of duplicated.
		OrgUser4WechatEntity orgUser = _orgUser4WeixinService.getOrgUser(_weixinId, openid, _orgId, _orgType);
		
		// Unsubscribed followers are never written. A log line is left only when no record exists
		// yet.
		if(orgUser != null && !_user.isSubscribe()){
			return 0;
		}

		if(!_user.isSubscribe()){
			LOGGER.info("{} 取消关注", _user.getOpenId());
			return 0;
		}


		boolean isnewUser = false;
		if(orgUser == null){
			orgUser = new OrgUser4WechatEntity();
			isnewUser = true;
		}

		// Org id and type are set before the corp lookup because getOrgCorpInfo reads them from
		// the entity.
		orgUser.setOrgId(_orgId);
		orgUser.setOrgType(_orgType);

		CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgUser);

		if(corpInfo==null){
			LOGGER.info("{} 公司信息为null", _user.getOpenId());
		}

		orgUser.setCorpId(corpInfo.getId());
		orgUser.setUserName(_user.getNickName());
		orgUser.setNickName(_user.getNickName());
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
		orgUser.setSex(SexTypeEnum.toSexTypeFromWchat(_user.getGender()));
		// New records get creation time, system creator id 0 and the sys user type before add.
		// Existing records keep their stored id.
		if(isnewUser){
			orgUser.setCreateTime(System.currentTimeMillis());
			orgUser.setCreateUserId(0L);
			orgUser.setCreateUserType(UserTypeEnum.sys.getIndex());
			_orgUser4WeixinService.add(orgUser);
		}else{
			// userName is filled from the nickname only for new records. On the update path it is
			// passed as null.
			orgUser.setUserName(null);
			_orgUser4WeixinService.update(orgUser);
		}


		// Only subscribed followers reach this point, so each saved record triggers one
		// asynchronous FollowWechat points event keyed by the record's id and user type.
		if(_user.isSubscribe()){
			_centerClient.getRPC().userPointsEventAsync(orgUser.getId(), UserTypeEnum.getUserType(orgUser)
					, "FollowWechat", PointsRewardConst.PONTS_REWARD_FOLLOW_WECHAT);
			LOGGER.info("{}用户关注，送积分{}", orgUser.getUserName(), PointsRewardConst.PONTS_REWARD_FOLLOW_WECHAT);
		}

		return 0;
	}
}
