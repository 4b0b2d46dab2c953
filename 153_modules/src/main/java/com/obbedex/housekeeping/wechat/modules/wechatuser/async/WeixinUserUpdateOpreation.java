/*
 * Creates or refreshes a WeChat follower's record for one organization and requests a points
 * reward for following. The constructor keeps the event data and resolves every service from the
 * injector up front. doIo then runs updateWechatUser and updateOrgUser, each in its own try block,
 * and sums their results. All event fields are final and set once.
 */
package com.obbedex.housekeeping.wechat.modules.wechatuser.async;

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

public class WeixinUserUpdateOpreation extends AbstractBindTaskOper {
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
     * Services are resolved eagerly, so a missing binding throws from this constructor rather than
     * from doIo.
     */
    public WeixinUserUpdateOpreation(Injector injector, String weixinId, User user, String ticket, Long orgId, Integer orgType) {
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
     * Account id and open id are joined with no separator, for example "wx1" and "abc" give
     * "wx1abc".
     */
    public String getBindTaskID() {
        return _weixinId + _user.getOpenId();
    }

    private int updateOrgUser() throws Exception {
        return 0;
    }

    /**
     * 更新微信用户信息
     */
    private int updateWechatUser() throws Exception {
        String openid = _user.getOpenId();
        OrgUser4WechatEntity orgUser = _orgUser4WeixinService.getOrgUser(_weixinId, openid, _orgId, _orgType);
        // An unsubscribed user is never written. With an existing record the method returns
        // quietly. Without one it logs the unfollow first. Both cases return 0.
        if (orgUser != null && !_user.isSubscribe()) {
            return 0;
        }
        if (!_user.isSubscribe()) {
            LOGGER.info("{} 取消关注", _user.getOpenId());
            return 0;
        }
        boolean isnewUser = false;
        // isnewUser chooses between add and update further down.
        if (orgUser == null) {
            orgUser = new OrgUser4WechatEntity();
            isnewUser = true;
        }
        // Org id and type are set before getOrgCorpInfo, which receives the entity itself.
        orgUser.setOrgId(_orgId);
        orgUser.setOrgType(_orgType);
        CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgUser);
        if (corpInfo == null) {
            LOGGER.info("{} 公司信息为null", _user.getOpenId());
        }
        orgUser.setCorpId(corpInfo.getId());
        orgUser.setNickName(_user.getNickName());
        orgUser.setOpenId(_user.getOpenId());
        orgUser.setWeixinId(_weixinId);
        orgUser.setUnionid(_user.getUnionId());
        orgUser.setCountry(_user.getCountry());
        orgUser.setCity(_user.getCity());
        orgUser.setProvince(_user.getProvince());
        orgUser.setHeadImage(_user.getHeadimgurl());
        orgUser.setCity(_user.getCity());
        orgUser.setCountry(_user.getCountry());
        orgUser.setProvince(_user.getProvince());
        // WeChat's gender value is mapped to the local sex enum.
        orgUser.setSex(SexTypeEnum.toSexTypeFromWchat(_user.getGender()));

        // A new record gets these values: the nickname as user name, the creation time in epoch
        // milliseconds, creator id 0 with the system user type, and the normal state. An existing
        // record keeps its user name unless it is empty.
        if (isnewUser) {
            orgUser.setUserName(_user.getNickName());
            orgUser.setCreateTime(System.currentTimeMillis());
            orgUser.setCreateUserId(0l);
            orgUser.setCreateUserType(UserTypeEnum.sys.getIndex());
            orgUser.setUserState(UserStateEnum.normal.getIndex());
            _orgUser4WeixinService.add(orgUser);
        } else {
            if (StringUtils.isEmpty(orgUser.getUserName())) {
                orgUser.setUserName(_user.getNickName());
            }
            _orgUser4WeixinService.update(orgUser);
        }
        // Unsubscribed users returned earlier, so this test always holds here. Every run that
        // reaches it, for new and existing records alike, sends the asynchronous "FollowWechat"
        // points event for the record's id.
        if (_user.isSubscribe()) {
            _centerClient.getRPC().userPointsEventAsync(orgUser.getId(), UserTypeEnum.getUserType(orgUser), "FollowWechat",
                    PointsRewardConst.PONTS_REWARD_FOLLOW_WECHAT);
            LOGGER.info("{}用户关注，送积分{}", _user.getNickName(), PointsRewardConst.PONTS_REWARD_FOLLOW_WECHAT);
        }
        return 0;
    }

    /**
     * Each part maps an exception to -1, and the two results are added. updateOrgUser always
     * returns 0, so the sum is 0 on success or -1 when updateWechatUser throws, for example when
     * the record lookup fails.
     */
    public int doIo() {
        int nrelt = 0;
        int nrelt2 = 0;
        try {
            LOGGER.info("updateWechatUser-doIo");
            nrelt = updateWechatUser();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // The full user profile is logged as JSON to show which follower failed.
            LOGGER.info("WeixinUserUpdateOpreation user: {}", JSONUtil.obj2Json(_user));
            nrelt = -1;
        }
        try {
            nrelt2 = updateOrgUser();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            nrelt2 = -1;
        }
        return nrelt + nrelt2;
    }
}
