/*
 * Creates or refreshes the local record of a WeChat follower for one organization, and awards
 * follow points along the way. The constructor pulls its services from the Guice injector, and
 * doIo is the entry point. It runs updateWechatUser, which looks the follower up by account id,
 * open id, organization id and type, and skips followers who are not subscribed. For the rest it
 * copies profile fields onto a new or existing entity, stores it with add or update, and for
 * follow events calls the points RPC. A second step, updateOrgUser, runs afterwards, and the
 * results of both are summed.
 */
package com.obbedex.housekeeping.wechat.modules.wechatuser.async;

import com.foxinmy.weixin4j.message.event.EventMessage;
import com.foxinmy.weixin4j.mp.event.ScribeEventMessage;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Injector;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.enums.SexTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUserUpdateOpreation  extends AbstractBindTaskOper
{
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
	private Class<EventMessage> _eventClass;

	/**
	 * Services are fetched from the injector at construction time, so the injector must already be
	 * able to build all five; the event class decides later whether follow points are granted.
	 */
	public WeixinUserUpdateOpreation(Injector injector,final String weixinId, User user, final String ticket,Long orgId,
									 Integer orgType,Class event)
	{
		super();
		this._weixinId = weixinId;
		this._user = user;
		this._ticket = ticket;
		this._orgId = orgId;
		this._orgType = orgType;
		this._injector = injector;
		this._wechatLogic = this._injector.getInstance(IWechatService.class);
		this._orgUser4WeixinService = this._injector.getInstance(IOrgUser4WeixinService.class);
		this._orgLogic = this._injector.getInstance(IOrgService.class);
		this._wechatAccountService = this._injector.getInstance(IWeixinAccountService.class);
		this._centerClient = this._injector.getInstance(ZerocCenterRPCClient.class);
		this._eventClass = event;
	}

	/**
	 * The id joins the account id and the follower's open id with no separator, so operations for
	 * the same follower of the same account share one id.
	 */
	public String getBindTaskID()
	{
		return _weixinId + _user.getOpenId();
	}
	private int updateOrgUser()throws Exception{
		return 0;
	}
	private int updateWechatUser()throws Exception {
		String openid = _user.getOpenId();
		OrgUser4WechatEntity orgUser = _orgUser4WeixinService.getOrgUser(_weixinId,openid,_orgId,_orgType);
		// Followers whom the profile reports as unsubscribed are never written: an existing record
		// is left as it was, and no record is created for a new follower.
		if(orgUser != null && !_user.isSubscribe()){
			return 0;
		}
		if(!_user.isSubscribe()){
			LOGGER.info("{} 取消关注",_user.getOpenId());
			return 0;
		}
		boolean isnewUser = false;
		// A missing record means a first follow, so a fresh entity is built and later inserted
		// instead of updated.
		if(orgUser == null){
			orgUser = new OrgUser4WechatEntity();
			isnewUser = true;
		}
		orgUser.setOrgId(_orgId);
		orgUser.setOrgType(_orgType);
		// The corporation is resolved from the entity, which is why its organization id and type
		// are set just before.
		CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgUser);
		if(corpInfo == null){
			LOGGER.info("{} 公司信息为null",_user.getOpenId());
		}
		orgUser.setCorpId(corpInfo.getId());
		{
			//设置值
			orgUser.setNickName(_user.getNickName());
			orgUser.setOpenId(_user.getOpenId());
			orgUser.setWeixinId(_weixinId);
		}
		orgUser.setUnionid(_user.getUnionId());
		orgUser.setCountry(_user.getCountry());
		orgUser.setCity(_user.getCity());
		orgUser.setProvince(_user.getProvince());
		orgUser.setHeadImage(_user.getHeadimgurl());
		orgUser.setCity(_user.getCity());
		orgUser.setCountry(_user.getCountry());
		orgUser.setProvince(_user.getProvince());
		orgUser.setSex(SexTypeEnum.toSexTypeFromWchat(_user.getGender()));
		// Only new records get the creation defaults: system as creator with id 0, one login at
		// the current time, normal state and a delete time of 0; the user name starts as the
		// nickname.
		if(isnewUser){
			orgUser.setUserName(_user.getNickName());
			orgUser.setCreateTime(System.currentTimeMillis());
			{
				orgUser.setCreateUserId(0L);
				orgUser.setLoginCount(1L);
				orgUser.setLastLoginTime(System.currentTimeMillis());
				orgUser.setCreateUserType(UserTypeEnum.sys.getIndex());
				orgUser.setUserState(UserStateEnum.normal.getIndex());
			}
			orgUser.setDeleteTime(0L);
			_orgUser4WeixinService.add(orgUser);
			
		}else {
			// An existing record keeps its user name unless that name is empty, in which case the
			// current nickname fills it.
			if (StringUtils.isEmpty(orgUser.getUserName())){
				orgUser.setUserName(_user.getNickName());
			}
			_orgUser4WeixinService.update(orgUser);
		}
			// 关注事件时给用户发放积分
			if(_eventClass != null && _eventClass.isAssignableFrom(ScribeEventMessage.class)){
				// Points are granted only when the stored event class is ScribeEventMessage or one
				// of its supertypes; the handler passes ScribeEventMessage.class, so each saved
				// follow triggers the reward for the record's id and user type.
				if(_user.isSubscribe()) {
					_centerClient.getRPC().userPointsEventAsync(orgUser.getId(),UserTypeEnum.getUserType(orgUser),
							"FollowWechat",
							PointsRewardConst.PONTS_REWARD_FOLLOW_WECHAT);
					LOGGER.info("{}用户关注，送积分{}", _user.getNickName(), PointsRewardConst.PONTS_REWARD_FOLLOW_WECHAT);
				}
			}
		return 0;
	}
	/**
	 * Each step's exception is caught, logged and counted as -1, and the first step's failure also
	 * logs the follower as JSON; the return is the sum, so 0 means both steps finished and -1
	 * means one of them threw.
	 */
	public int doIo()
	{
		int nrelt = 0, nrelt2 = 0;
		try {
			LOGGER.info("updateWechatUser-doIo");
			nrelt = updateWechatUser();
		}catch (Exception e){
			LOGGER.error(e.getMessage(),e);
			LOGGER.info("WeixinUserUpdateOpreation user: {}", JSONUtil.obj2Json(_user));
			nrelt= -1;
		}
		try {
			nrelt2 = updateOrgUser();
		}catch (Exception e){
			LOGGER.error(e.getMessage(),e);
			nrelt2 = -1;
		}
		return nrelt + nrelt2;
	}
}
