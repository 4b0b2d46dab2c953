/*
 * Serves the JSON endpoints of a WeChat shop front: an OAuth redirect, login, a profile with
 * addresses and wallet, and listing, saving and deleting a user's addresses. Each handler presets
 * its response to code 0 with an empty message, so reaching the end unchanged means success. The
 * profile, address and debug handlers resolve the caller with checkWechatUserToten from the
 * Authorization header and return early when it yields null. _wechatLogic, _orgService and
 * _orgUser4WechatService come from AppBaseController, while the three injected services cover
 * addresses, wallets and orders. Every handler catches any exception, logs it and replies with the
 * system-error code instead of letting it propagate.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserAddressVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.Base64Util;

import java.net.URI;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a Netty-served JAX-RS resource under /wechateshop/user. All endpoints produce JSON
 * and identify the WeChat user by the token in the Authorization header, except jumpLoginUrl and
 * the OAuth step of login.
 */
@NettyController
@Path("/wechateshop/user")
@Produces({"application/json"})
public class WechatUserController extends AppBaseController {

    // Shared by every handler's catch block to log the exception message together with its stack
    // trace.
    protected static final Logger logger = LoggerFactory.getLogger(WechatUserController.class);
    // Gate for debugLogin. While it is false, that endpoint answers with code -1 before any token
    // check or user building.
    private static final boolean DEBUG_LOGIN_ENABLED = false;

    // Reads, counts, saves, updates and deletes addresses, keyed by the wechatUser4Org user type
    // and the caller's user id.
    @Inject
    IOrgUserAddressService _userAddressService;

    // Supplies the wallet that getInfo copies into the profile view.
    @Inject
    IUserWalletService _userWalletService;

    // Used only by delUserAddress, to count orders that still reference the address being deleted.
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    /**
     * 跳转url
     * @return
     */
    @GET
    @Path("/{weixinId}/jumpUrl")
    @Produces({"application/json"})
    public Response jumpLoginUrl(@Context HttpRequest request, @Context HttpResponse response, @PathParam("weixinId") String weixinId, @QueryParam("indexUrl") String indexUrl, @HeaderParam("Authorization") String token){
        // This body is only returned on failure; on success the method answers with a redirect
        // instead.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount(null);
            // indexUrl arrives Base64-encoded and is decoded with the platform default charset. A
            // missing indexUrl throws here and ends in the system-error reply.
            String url = new String(Base64Util.decode(indexUrl.getBytes()));
            // The authorization URL is built from the decoded target, the component account's id,
            // the shop's weixinId and the snsapi_base scope, which yields only the openid without
            // a user consent page.
            URI redirect = getAuthorURLByCompnent(url, componnetWeixin.getWeixinId(), weixinId, "snsapi_base");
            // Responds with HTTP 307 so the browser goes on to the built URL.
            Response.ResponseBuilder responseBuilder = Response.temporaryRedirect(redirect);
            return responseBuilder.build();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            // Failures come back as HTTP 200 with the error code in the JSON body, not as an HTTP
            // error status.
            return Response.ok(msg).build();
        }
    }
    /**
     * 用户登录
     * @return
     */
    @POST
    @Path("/{weixinId}/login")
    @Produces({"application/json"})
    public MsgResponse login(@Context HttpRequest request, @Context HttpResponse response, @PathParam("weixinId") String weixinId, @HeaderParam("Authorization") String token){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // Reads the OAuth code straight from the request URI, because the method declares no
            // @QueryParam for it.
            String code  = (String) request.getUri().getQueryParameters().getFirst("code");
            if(StringUtils.isEmpty(code)){
                msg.setCode(-1L);
                msg.setMsg("code is null");
                return msg;
            }
            // Both accounts are loaded before the token check, so a lookup failure here fails the
            // request even when the caller already holds a valid token.
            WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount(null);
            WeixinAccountEntity weixinAccount = this._wechatLogic.getWeixinAccount(weixinId);
            // A valid token short-circuits the OAuth exchange: the user it resolves is returned
            // directly and the code is not used.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null){
                WeixinProxy weixinProxy = this._wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
                // Trades the code for an OAuth token through the component (third-party platform)
                // proxy of the shop account. Its openId then identifies the user for the profile
                // fetch and the lookup.
                OauthToken Authtoken = this._wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
                String openId = Authtoken.getOpenId();
                User wechatUser = weixinProxy.getUser(openId);
                // Looks up an existing binding by shop, openId and the shop account's
                // organization. Only when none exists is a new user built from the WeChat profile
                // and stored.
                orgUser = this._orgUser4WechatService.getOrgUser(weixinId, openId, weixinAccount.getOrgId(), weixinAccount.getOrgType());
                if(orgUser == null){
                    orgUser = HomeKeepingUtils.toWeiUser(weixinAccount.getOrgType(), weixinAccount.getOrgId(), weixinId, wechatUser);
                    //设置所属公司方式，默认是这里，不一定准
                    CorpInfoEntity corpInfoEntity = this._orgService.getOrgCorpInfo(orgUser);
                    // Throws if the service returns no corp. The exception ends in the
                    // system-error reply, and no user is added.
                    orgUser.setCorpId(corpInfoEntity.getId());
                    //不要加null判断，出了异常就报吧
                    orgUser = this._orgUser4WechatService.add(orgUser);
                }
            }
            // The view is built from either the token-resolved user or the looked-up or newly
            // added one.
            WechatUserInfoVO userInfoVO = new WechatUserInfoVO(orgUser);
            msg.setData(userInfoVO);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @GET
    @Path("/debugLogin")
    @Produces({"application/json"})
    public MsgResponse debugLogin(@Context HttpRequest request, @Context HttpResponse response, @QueryParam("weixinId") String weixinId, @QueryParam("orgId") Long orgId,
                                  @QueryParam("orgType") Integer orgType, @HeaderParam("Authorization") String token){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // Because the flag is constant false, this branch is always taken and the rest of the
            // method does not run.
            if(!DEBUG_LOGIN_ENABLED){
                msg.setCode(-1L);
                msg.setMsg("接口已关闭");
                return msg;
            }
            // Even the debug path requires the header token to resolve to a user.
            if(checkWechatUserToten(token, msg) == null){
                return msg;
            }
            // Builds an unsaved user with fixed id and org 1, corp org type and a placeholder
            // openId. Only weixinId comes from the request.
            OrgUser4WechatEntity orgUser = new OrgUser4WechatEntity();
            orgUser.setId(1l);
            orgUser.setOrgId(1l);
            orgUser.setOrgType(OrgTypeEnum.corp.getIndex());
            orgUser.setOpenId("1111111111111");
            orgUser.setWeixinId(weixinId);
            orgUser.setCity("成都");
            orgUser.setCountry("中国");
            orgUser.setHeadimgurl("");
            // Issues a token for that in-memory user and attaches it to the view so the caller can
            // use it on later requests.
            String userToken = this._orgUser4WechatService.genUserToken(orgUser);
            WechatUserInfoVO userInfoVO = new WechatUserInfoVO(orgUser);
            userInfoVO.setUserToken(userToken);
            msg.setData(userInfoVO);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 获取用户信息，包括钱包
     * @return
     */
    @POST
    @Path("/getInfo")
    @Produces({"application/json"})
    public MsgResponse getInfo(@Context HttpRequest request, @Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null){
                return msg;
            }
            JSONObject.parseObject(dataJson);
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            long userId = orgUser.getId();
            List<WechatUserAddressVO> addressVOList = Lists.newArrayList();
            // A null list is tolerated here and leaves the address list empty.
            List<UserAddressEntity> addressList = this._userAddressService.getUserAddressList(userId,  userType);
            WechatUserInfoVO userInfoVO = new WechatUserInfoVO(orgUser);
            if(addressList != null){
                for(UserAddressEntity addressEntity : addressList){
                    WechatUserAddressVO avo = new WechatUserAddressVO(addressEntity);
                    // Each address is joined with the organization it is linked to, fetched by the
                    // address's link id and type, one lookup per address.
                    OrgInfoEntity linkOrg = this._orgService.getOrg(addressEntity.getLinkOrgId(), addressEntity.getLinkOrgType());
                    avo.copyLinkOrg(linkOrg);
                    addressVOList.add(avo);
                }
            }
            userInfoVO.copyUserAddress2(addressVOList);
            // The wallet is looked up with the same user id and type as the addresses.
            UserWalletInfoEntity walletInfo = this._userWalletService.getUserWallet(userId, userType);
            userInfoVO.copyWalletInfo(walletInfo);
            msg.setData(userInfoVO);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    /**
     * 获取用户添加过的地址
     * @param request
     * @param response
     * @param token
     * @return
     */
    @POST
    @Path("/address/getlist")
    @Produces({"application/json"})
    public MsgResponse addUserAddress(@Context HttpRequest request, @Context HttpResponse response, String dataJson,  @HeaderParam("Authorization") String token){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null){
                return msg;
            }
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            long userId = orgUser.getId();
            List<UserAddressEntity> addressList = this._userAddressService.getUserAddressList(userId, userType);
            // Unlike getInfo, this loop has no null check on the list. A null list throws and
            // produces the system-error reply.
            for(UserAddressEntity address : addressList){
                WechatUserAddressVO vo = new WechatUserAddressVO(address);
                OrgInfoEntity linkOrg = this._orgService.getOrg(address.getLinkOrgId(), address.getLinkOrgType());
                vo.copyLinkOrg(linkOrg);
                // Appends to the response's own data list, in the order the service returned the
                // addresses.
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    /**
     * 添加用户添加地址
     * @param request
     * @param response
     * @param token
     * @return
     */
    @POST
    @Path("/address/save")
    @Produces({"application/json"})
    public MsgResponse saveUserAddress(@Context HttpRequest request, @Context HttpResponse response, String dataJson,  @HeaderParam("Authorization") String token){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null){
                return msg;
            }
            // The body is mapped onto the address view. A missing id means create; a present id
            // means update.
            WechatUserAddressVO userAddressVO = JSONObject.parseObject(dataJson, WechatUserAddressVO.class);
            if(userAddressVO == null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            long userId = orgUser.getId();

            if(userAddressVO.getId() == null){
                // The cap counts existing addresses before inserting. With 9 stored the tenth is
                // accepted, and with 10 stored the eleventh is refused.
                if(this._userAddressService.getUserAddressCount(userId, userType) >= 10){
                    msg.setCode(-1l);
                    msg.setMsg("最大支持10个地址");
                    return msg;
                }
                UserAddressEntity userAddress = userAddressVO.toEntity();
                userAddress.setUserId(userId);
                userAddress.setUserType(userType);
                userAddress.setCanDelete(1);
                userAddress.setCanModify(1);
                userAddress.setCreateTime(System.currentTimeMillis());
                // If either link field is missing, both are replaced by the caller's own
                // organization, so a half-filled pair is never stored.
                if(userAddress.getLinkOrgId() == null || userAddress.getLinkOrgType() == null){
                    userAddress.setLinkOrgId(orgUser.getOrgId());
                    userAddress.setLinkOrgType(orgUser.getOrgType());
                }
                userAddress.setCorpId(orgUser.getCorpId());
                userAddress.setNstatus(0);
                this._userAddressService.saveAddress(userAddress);
            } else {
                UserAddressEntity userAddress = this._userAddressService.get(userAddressVO.getId());
                // Ownership check: the stored row must belong to this user id and user type.
                // Long.valueOf(...).equals(...) also rejects a row whose user id is null, without
                // throwing.
                if(userAddress == null || !Long.valueOf(userId).equals(userAddress.getUserId()) || !Integer.valueOf(userType).equals(userAddress.getUserType())){
                    msg.setCode(-1l);
                    msg.setMsg("参数错误");
                    return msg;
                }
                // Copies the submitted fields onto the loaded entity, which is then persisted.
                // Owner fields are set only when an address is created.
                userAddressVO.update(userAddress);
                this._userAddressService.updateAddress(userAddress);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    /**
     * 删除地址
     * @param request
     * @param response
     * @param token
     * @return
     */
    @POST
    @Path("/address/del")
    @Produces({"application/json"})
    public MsgResponse delUserAddress(@Context HttpRequest request, @Context HttpResponse response, String dataJson,  @HeaderParam("Authorization") String token){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null){
                return msg;
            }
            JSONObject dataObj = JSONObject.parseObject(dataJson);
            // Ids below 1, or a missing addressId, are rejected as a parameter error.
            Long addressId = dataObj.getLong("addressId");
            if(addressId == null || addressId < 1){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            long userId = orgUser.getId();
            UserAddressEntity addressEntity = this._userAddressService.get(addressId);
            // An address that cannot be found counts as already deleted. The service cache is
            // cleared and success is returned.
            if(addressEntity == null){
                this._userAddressService.delAllCache();
                return msg;
            }
            // Same ownership rule as saveUserAddress: another user's address id is answered as a
            // parameter error, not deleted.
            if(!Long.valueOf(userId).equals(addressEntity.getUserId()) || !Integer.valueOf(userType).equals(addressEntity.getUserType())){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            // Builds a query example: orders by this user at this address whose progress equals
            // the index of Order4ProgressEnum.none.
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setCustomerAddressid(addressId);
            param.setCustomerUserId(userId);
            param.setCustomerUserType(userType);
            param.setOrderProgress(Order4ProgressEnum.none.getIndex());
            long count = this._houseServiceOrderService.count(param);
            // Any matching order blocks the delete with code -1 and a message saying the address
            // is in use.
            if(count > 0){
                msg.setCode(-1l);
                msg.setMsg("该地址已经被使用，无法删除");
                return msg;
            }
            // Reached only after the lookup, ownership and order checks all pass.
            this._userAddressService.deleteAddress(addressId);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }


}
