/*
 * Brings the stored WeixinUserInfoEntity in line with a follower snapshot, as an asynchronous task
 * keyed by account id. On unsubscribe it sets the stored subscribe time to 0, or only logs when no
 * record exists. For a subscribed user without a record, it adds one built by
 * WechatLogicImpl.toWeiUser. Otherwise it copies the profile fields, privilege JSON and subscribe
 * time onto the record and updates it.
 */
package com.obbedex.business.wechat.modules.wechatuser.async;

import com.alibaba.fastjson.JSONArray;
import com.foxinmy.weixin4j.mp.model.User;
import com.obbedex.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.obbedex.walnut.basicservice.module.user.service.IWeixinUserService;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;
import com.obbedex.walnut.basicservice.module.wechat.logic.impl.WechatLogicImpl;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUserUpdateOpreation extends AbstractBindTaskOper {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeixinUserUpdateOpreation.class);


    IWeixinUserService _weixinService;
    IWechatLogic _wechatLogic ;

    final String _weixinId;
    final User _user;



    public WeixinUserUpdateOpreation(IWechatLogic wechatService, IWeixinUserService service, String weixinId, User user) {

        _weixinService = service;
        _wechatLogic = wechatService;

        _weixinId = weixinId;
        _user = user;

    }



    @Override
    public String getBindTaskID() {
        return _weixinId;

    }

    @Override
    public int doIo() {

        try {

            String openid = _user.getOpenId();

            WeixinUserInfoEntity weixinUser = _weixinService.getUser(_weixinId, openid);
            // An existing record of an unsubscribed user keeps its profile; only the subscribe
            // time is reset to 0.
            if (weixinUser != null && !_user.isSubscribe()) {
                weixinUser.setSubscribeTime(0l);
                _weixinService.update(weixinUser);
                return 0;
            }
            // Reached here only when no record exists, so nothing is stored for this unsubscribe.
            if (!_user.isSubscribe()) {
                LOGGER.info("{}取消关注", _user.getOpenId());
                return 0;
            }

            if (weixinUser == null) {


                // A new record is added and the task ends; the field copy below applies only to
                // records that already existed.
                weixinUser = WechatLogicImpl.toWeiUser(_weixinId, _user);

                _weixinService.add(weixinUser);

                return 0;
            }







            weixinUser.setHeadimgurl(_user.getHeadimgurl());
            weixinUser.setNickName(_user.getNickName());
            weixinUser.setCity(_user.getCity());
            weixinUser.setCountry(_user.getCountry());
            weixinUser.setProvince(_user.getProvince());
            weixinUser.setSex(_user.getGender());
            JSONArray json = _user.getPrivilege();
            // Privilege is written only when present, so a null array leaves the stored value
            // unchanged.
            if (json != null) {
                weixinUser.setPrivilege(json.toJSONString());
            }
            weixinUser.setSubscribeTime(_user.getSubscribeTime());


            LOGGER.info(JSONUtil.obj2Json(weixinUser));



            _weixinService.update(weixinUser);


        }
        catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(e.getMessage(), e);
            // -1 marks a thrown exception; every other path returns 0.
            return -1;
        }
        return 0;
    }

}
