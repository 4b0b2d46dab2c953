/*
 * Sends a WeChat template notice to a salesman when a WeChat user gets bound to them. The
 * constructor only stores the two services, the salesman record and the bound user; all work
 * happens in execute. There it resolves the salesman's own org user account and sends a reminder
 * built from the bound user's nickname to that account's WeChat id and openId. Any failure is
 * logged and swallowed.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic.msg;

import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.msg.WechatTmplMsgCreator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBindSalesmanMsg extends IEventMsg {
    protected static final Logger logger = LoggerFactory.getLogger(UserBindSalesmanMsg.class);
    IGlobalService _globalService;
    IUserService _userService;
    /**
     * 销售员信息
     */
    SalesUserInfoEntity _salesman;
    /**
     * 绑定用户信息
     */
    OrgUser4WechatEntity _wechatUser;

    /**
     * 构造函数
     */
    public UserBindSalesmanMsg(IGlobalService globalService, IUserService userService, SalesUserInfoEntity salesman, OrgUser4WechatEntity wechatUser) {
        this._globalService = globalService;
        this._userService = userService;
        this._salesman = salesman;
        this._wechatUser = wechatUser;
    }

    @Override
    public void execute() {
        try {
            OrgUserEntity salesUser = _userService.getOrgUser(this._salesman.getUserId(), this._salesman.getUserType());
            // instanceof is also false for null, so both a missing account and a non-WeChat
            // account end here. The reminder can only go to a WeChat account, because its weixinId
            // and openId are the delivery target.
            if (salesUser instanceof OrgUser4WechatEntity == false) {
                logger.info("通知销售员，有用户:{} 绑定他,消息无法发送，销售员不是微信用户", this._wechatUser.getNickName());
                return;
            }

            // Only the bound user's nickname goes into the template. The salesman is identified
            // solely by where the message is sent.
            WechatTemplateMsg msg = WechatTmplMsgCreator.createMsg4UserBindSalesman(this._wechatUser.getNickName());
            this._globalService.sendWechatTipMsg(WechatTipMsgTypeEnum.userBindSalesmanRemind, ((OrgUser4WechatEntity) salesUser).getWeixinId(), ((OrgUser4WechatEntity) salesUser).getOpenId(), msg);
            logger.info("通知销售员，有用户绑定他.用户昵称:{}", this._wechatUser.getNickName());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }
}
