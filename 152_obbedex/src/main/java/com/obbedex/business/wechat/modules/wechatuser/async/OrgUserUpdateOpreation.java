/*
 * Keeps the org-user link between a Weixin follower and the shop or corp it belongs to in step
 * with the follower's state, as an asynchronous bind task. doIo first makes sure a stored
 * WeixinUserInfoEntity exists. It removes every link of an unsubscribed user, then works out the
 * target organization from the scene ticket, the account's own org, a given shop id or the
 * account's corp. Finally it adds or updates the link with the user's profile fields. Skips and
 * handled outcomes return 0, and a thrown exception returns -1.
 */
package com.obbedex.business.wechat.modules.wechatuser.async;

import com.foxinmy.weixin4j.mp.model.User;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.walnut.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.service.IShopService;
import com.obbedex.walnut.basicservice.module.user.entity.OrgUser4WeixinEntity;
import com.obbedex.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.obbedex.walnut.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.walnut.basicservice.module.user.service.IWeixinUserService;
import com.obbedex.walnut.basicservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.walnut.basicservice.module.wechat.logic.impl.WechatLogicImpl;
import com.obbedex.walnut.basicservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUserUpdateOpreation extends AbstractBindTaskOper {
    private static final Logger LOGGER = LoggerFactory.getLogger(OrgUserUpdateOpreation.class);

    /**
     * These collaborators are set only through the constructor; the fields are not final, but
     * nothing in this class reassigns them.
     */
    IWeixinUserService _weixinUserService;
    IOrgUser4WeixinService _orgUser4WeixinService;

    IShopService _shopService;
    IWeixinAccountService _wechatAccountService;

    ICorpInfoService _corpService;



    /**
     * Per-task inputs: the user snapshot, the scene ticket (may be empty), an optional shop id,
     * and the weixin id, which is also used as the account appid.
     */
    final User _user;
    final String _ticket;
    final String _weixinId;
    final Long _shopId;




    public OrgUserUpdateOpreation(IWeixinUserService weixinUserService,  IOrgUser4WeixinService orguserService, IShopService shopService, IWeixinAccountService wechatAccountService,
                                  ICorpInfoService corpService, User user, String ticket,Long shopId, String weixinId) {
        _weixinUserService = weixinUserService;
        _shopService = shopService ;

        _orgUser4WeixinService = orguserService ;

        _wechatAccountService = wechatAccountService;

        _corpService = corpService ;

        _user = user;
        _ticket = ticket;
        _shopId  = shopId;
        _weixinId = weixinId;

    }



    /**
     * Keyed by the user's open id, unlike the other two bind operations here, which key by weixin
     * id.
     */
    @Override
    public String getBindTaskID() {
        return _user.getOpenId();

    }

    @Override
    public int doIo() {

        try {


            WeixinUserInfoEntity weixinUser = _weixinUserService.getUser(_weixinId, _user.getOpenId());
            // A missing local user record is created from the event's User before any linking, so
            // the profile copy further down has a stored source.
            if (weixinUser == null) {
                weixinUser = WechatLogicImpl.toWeiUser(_weixinId, _user);
                weixinUser = _weixinUserService.add(weixinUser);

            }


            OrgUser4WeixinEntity param = new OrgUser4WeixinEntity();
            param.setWeixinId(_weixinId);
            // The filter sets only the account and open id, so the lookup spans links to every
            // organization.
            param.setOpenId(weixinUser.getOpenid());

            List<OrgUser4WeixinEntity> orguserList = _orgUser4WeixinService.find(param, null, null);
            // An unsubscribed user loses all links across organizations, not just the one resolved
            // below, and the task ends here.
            if (!_user.isSubscribe() && orguserList != null && orguserList.size() > 0) {

                for (OrgUser4WeixinEntity orgUser : orguserList) {
                    _orgUser4WeixinService.delete(orgUser.getId());


                }
                LOGGER.info("{}取消关注,之前已关联个数： {}", _user.getOpenId(), orguserList.size());


                return 0;
            }

            // Without an account config the organization cannot be resolved, so the task stops
            // with 0.
            WeixinAccountEntity weixinAccountEntity = _wechatAccountService.getAccountByAppid(_weixinId);
            if (weixinAccountEntity == null) {
                LOGGER.error(" 微信配置不存在 {}", _weixinId);
                return 0;
            }




            Long weixinOrgId = weixinAccountEntity.getOrgId();
            Integer weixinOrgType = weixinAccountEntity.getOrgType();

            //获得要绑定的组织id和类型
            ShopInfoEntity shop = null;
            // The default is the shop type; each branch below sets both values before use.
            Long orgId = 0l;
            int orgType = OrgTypeEnum.shop.getIndex();
            // Priority order: scene ticket, then a shop-owned account, then the explicit shop id,
            // then a corp-owned account. For example, a corp account that receives a ticket still
            // links the user to the ticket's shop.
            if (StringUtils.isNotEmpty(_ticket)) {
                shop = _shopService.getShopByWeixinSceneId(weixinUser.getWeixinId(), _ticket);
                orgId = shop.getId();
                orgType = OrgTypeEnum.shop.getIndex();

            }
            else if (weixinOrgType == OrgTypeEnum.shop.getIndex() ) {

                shop = _shopService.get(weixinOrgId);
                orgId = shop.getId();
                orgType = OrgTypeEnum.shop.getIndex();
            }
            else if (_shopId != null) {
                orgId = _shopId;
                orgType = OrgTypeEnum.shop.getIndex();
                shop = _shopService.getShop(orgId);
            }
            else if (weixinOrgType == OrgTypeEnum.corp.getIndex()) {
                CorpInfoEntity corp = _corpService.get(weixinOrgId);
                orgId = corp.getId();
                orgType = OrgTypeEnum.corp.getIndex();

            }
            else {
                LOGGER.error("_weixinId unkown org");

                return 0;


            }





            // The corp branch never sets shop, so only a shop-bound user whose shop was not found
            // returns here.
            if (shop == null && orgType == OrgTypeEnum.shop.getIndex()) {
                return 0;
            }
            boolean isnew = false;
            // A lookup for this exact organization decides between adding and updating.
            OrgUser4WeixinEntity orgUser = _orgUser4WeixinService.getOrgUser(_weixinId, _user.getOpenId(), orgId, orgType);

            // Reached for an unsubscribed user only when the bulk lookup above found no links; any
            // link found here is removed.
            if (!_user.isSubscribe()) {
                if (orgUser != null) {
                    _orgUser4WeixinService.delete(orgUser.getId());
                }
                return 0;

            }

            if (orgUser == null) {

                // A new link starts with zeroed history counters and the current epoch
                // milliseconds as its creation time.
                orgUser = new OrgUser4WeixinEntity();
                orgUser.setOrgId(orgId);
                orgUser.setOrgType(orgType);

                orgUser.setWeixinId(_weixinId);
                orgUser.setOpenId(_user.getOpenId());

                orgUser.setHistoryBuy(0);
                orgUser.setHistoryOwe(0);
                orgUser.setHistoryReceipt(0);
                orgUser.setCreateTime(System.currentTimeMillis());

                isnew = true;


            }
            // Profile fields are refreshed on both new and existing links, taken from the stored
            // user record rather than the event's User.
            orgUser.setHeadimgurl(weixinUser.getHeadimgurl());
            orgUser.setNickname(weixinUser.getNickName());
            orgUser.setCity(weixinUser.getCity());
            orgUser.setCountry(weixinUser.getCountry());
            orgUser.setProvince(weixinUser.getProvince());
            orgUser.setSex(weixinUser.getSex());


            if (isnew) {
                _orgUser4WeixinService.add(orgUser);
            }
            else {
                _orgUser4WeixinService.update(orgUser);

            }


        }
        catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(e.getMessage(), e);
            // -1 marks a thrown exception; every other exit of doIo returns 0.
            return -1;
        }
        return 0;
    }

}
