/*
 * Rebinds a Weixin follower to the shop named by a scene ticket, as an asynchronous bind task
 * keyed by account id. doIo queries the user's existing shop bindings and deletes all fetched ones
 * when the user has unsubscribed. Otherwise it acts only when the ticket maps to a shop: it
 * deletes the first existing binding and adds a new one for that shop. Exceptions are logged and
 * return -1; every other path returns 0.
 */
package com.obbedex.business.wechat.modules.wechatuser.async;

import com.foxinmy.weixin4j.mp.model.User;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.service.IShopService;
import com.obbedex.walnut.basicservice.module.user.entity.BindOrgUser4WechatEntity;
import com.obbedex.walnut.basicservice.module.user.service.IBindOrgUser4WechatService;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUserBindOrgOpreation extends AbstractBindTaskOper {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeixinUserBindOrgOpreation.class);



    IBindOrgUser4WechatService _bindService;


    IShopService _shopService ;


    final String _weixinId;
    final User _user;
    final String _ticket;



    public WeixinUserBindOrgOpreation(IBindOrgUser4WechatService service, IShopService shopService, String weixinId, User user, String ticket) {

        _bindService = service;
        _shopService = shopService ;

        _weixinId = weixinId;
        _user = user;
        _ticket = ticket;

    }



    @Override
    public String getBindTaskID() {
        return _weixinId;

    }

    @Override
    public int doIo() {

        try {
            LOGGER.info("WeixinUserBindOrgOpreation ticket: {},weixinId: {} user:{}", _ticket, _weixinId, JSONUtil.obj2Json(_user));

            String openid = _user.getOpenId();

            // Only shop-type bindings for this account and open id are queried.
            BindOrgUser4WechatEntity param = new BindOrgUser4WechatEntity();
            param.setOrgType(OrgTypeEnum.shop.getIndex());

            param.setWeixinId(_weixinId);
            param.setOpenId(openid);

            List<BindOrgUser4WechatEntity> shopbindUserList = _bindService.find(param, 0 ,4);

            // On unsubscribe, every fetched binding is removed and the task ends; a subscribed
            // user goes on to the rebinding below.
            if (!_user.isSubscribe()) {
                if (shopbindUserList != null && shopbindUserList.size() > 0) {
                    for (BindOrgUser4WechatEntity bindUser : shopbindUserList) {

                        _bindService.delete(bindUser.getId());
                        LOGGER.info("delete binduser {}", JSONUtil.obj2Json(bindUser));


                    }

                }

                return 0;
            }


            BindOrgUser4WechatEntity shopbindUser = null;
            if (shopbindUserList != null && shopbindUserList.size() > 0) {
                // Only this first binding is replaced later; any other fetched bindings are left
                // as they are.
                shopbindUser = shopbindUserList.get(0);
            }
            ShopInfoEntity shop = null;
            // With no ticket, or no shop matching it, the existing bindings stay untouched and the
            // task returns 0.
            if (StringUtils.isNotEmpty(_ticket)) {
                shop = _shopService.getShopByWeixinSceneId(_weixinId, _ticket);

            }
            if (shop == null) {
                return 0;
            }

            // Deletes and then adds instead of updating, so the replacement is a new entity
            // carrying the new shop id.
            if(shopbindUser != null) {

                _bindService.delete(shopbindUser.getId());

            }

            shopbindUser = new BindOrgUser4WechatEntity();
            shopbindUser.setOpenId(openid);
            shopbindUser.setWeixinId(_weixinId);
            shopbindUser.setOrgType(OrgTypeEnum.shop.getIndex());
            shopbindUser.setOrgId(shop.getId());

            _bindService.add(shopbindUser);


        }
        catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(e.getMessage(), e);
            return -1;
        }
        return 0;
    }

}
