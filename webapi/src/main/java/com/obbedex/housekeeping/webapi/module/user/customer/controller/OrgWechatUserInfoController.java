/*
 * JAX-RS controller with POST endpoints that list an organization's WeChat customers, show one
 * customer with its addresses, and edit a customer address. Each handler reads the caller from the
 * Authorization header with getUserByToken and returns early when checkLogin fails. It then parses
 * the raw request body as JSON and answers with code 0 on success and -1 on bad input or a record
 * outside the caller's corp. If any exception escapes, the handler returns a fresh system-error
 * response. Records are scoped by comparing their corpId with the logged-in user's corpId.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构微信用户
 */
@NettyController
@Path("/homekeepingmgr/user/wechat")
@Produces(MediaType.APPLICATION_JSON)
@PermissionName(value = "微信用户管理")
public class OrgWechatUserInfoController extends WechatUserBaseController {
    /**
     * Used only in the catch blocks, to log each escaped exception with its stack trace before the
     * system-error response is returned.
     */
    protected static final Logger logger = LoggerFactory.getLogger(OrgWechatUserInfoController.class);

    //*******************************************************************************************************
    // 查看
    //*******************************************************************************************************

    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.wechatUser.view")
    @PermissionName(value = "微信客户查看")
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Code 0 with an empty message marks success by default; only checkLogin or the inherited
        // findList can change it before return.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);

            // When this fails, msg is returned as is, so whatever checkLogin wrote into it is what
            // the client receives.
            if (!checkLogin(platformUser, msg))
                return msg;

            List<OrgUser4WechatVO> voList = Lists.newArrayList();
            // The inherited findList gets msg as well as the target list, so it can set an error
            // code; the loop below still copies whatever it put in voList.
            findList(platformUser, queryString, voList, msg);
            for (OrgUser4WechatVO vo : voList) {
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // A new failure object replaces msg, so data gathered before the exception is not
            // sent.
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    @POST
    @Path("findlist4bp")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.wechatUser.view")
    @PermissionName(value = "微信客户查看")
    public MsgResponse findListByBP(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Same response shape as findList; this variant only adds a check on the organization
        // parameters before delegating.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg))
                return msg;

            // A missing body leaves queryObj null, and the next getLong throws; that ends in the
            // system-error response.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            final String STR_ORGID = "orgId";
            final String STR_ORGTYPE = "orgType";

            Long orgId = queryObj.getLong(STR_ORGID);
            Integer orgType = queryObj.getInteger(STR_ORGTYPE);

            // Both keys must be present and orgType must equal the businessPartners index; any
            // other orgType value gets -1 "参数错误". The unchanged raw queryString, not these parsed
            // values, is what goes to findList.
            if (orgId == null || orgType == null || orgType != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            List<OrgUser4WechatVO> voList = Lists.newArrayList();
            findList(loginUser, queryString, voList, msg);
            for (OrgUser4WechatVO vo : voList) {
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // Parameter failures return -1 above, while unexpected errors, such as malformed JSON,
            // land here.
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.wechatUser.view")
    @PermissionName(value = "微信客户查看")
    public MsgResponse findinfo(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            final String STR_USERID = "userId";

            Long userId = queryObj.getLong(STR_USERID);
            // A userId of 0 or a negative value is rejected just like a missing one.
            if (userId == null || userId < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // 载入用户信息
            OrgUser4WechatEntity orgUser = _orgUser4WechatLogic.get(userId);
            // A customer of another corp gets the same "客户不存在" answer as a missing one, so the
            // reply does not show that it exists elsewhere.
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("客户不存在");
                return msg;
            }

            OrgUser4WechatVO userVo = new OrgUser4WechatVO(orgUser);
            // The organization name is optional; if no org is found, orgName stays unset and the
            // request still succeeds.
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgUser.getOrgType(), orgUser.getOrgId(), true);
            if (orgInfo != null) {
                userVo.setOrgName(orgInfo.getName());
            }

            // 地址信息
            List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), null, null);
            // Runs on the entities before they become VOs, so anything it sets on them shows up in
            // the returned addresses.
            addressLinkOrg(addressentityList);
            List<UserAddressVO> avolist = createUserAddressVOList(addressentityList, true);

            userVo.setUserAddress(avolist);

            msg.setData(userVo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    @POST
    @Path("address/save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.wechatUser.edit")
    @PermissionName(value = "微信客户编辑")
    public MsgResponse addressSave(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg))
                return msg;

            final String userIp = IpAddressUtil.getIpAddr(request);

            // A missing body makes bean null, and the field checks below throw, ending in the
            // system-error response.
            UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);

            // userId and userType must be sent, but only id is used for the lookup; the stored
            // entity's own userId and userType drive the user lookup and the log.
            if (bean.getUserId() == null || bean.getUserType() == null
                    || bean.getId() == null || bean.getId() < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // 先载入
            UserAddressEntity userAddress = _orgUserAddressLogic.get(bean.getId());
            // A missing address and one from another corp both give "地址信息不存在".
            if (userAddress == null || !Objects.equals(userAddress.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("地址信息不存在");
                return msg;
            }

            // The literal text "null" is what the log records when no org user is found for the
            // address.
            String userName = "null";
            OrgUserEntity orgUser = _userLogic.getOrgUser(userAddress.getUserId(), userAddress.getUserType(), true);
            if (orgUser != null) {
                userName = orgUser.getUserName();
            }

            // Country is set before updateAddress copies the request fields onto the loaded
            // entity.
            userAddress.setCountry("中国");

            // 更新
            bean.updateAddress(userAddress);

            // corpId is written after updateAddress, so the saved row keeps the caller's corp
            // whatever the copied fields held.
            userAddress.setCorpId(loginUser.getCorpId());
            // Stored as epoch milliseconds.
            userAddress.setUpdateTime(System.currentTimeMillis());
            _orgUserAddressLogic.update(userAddress);

            // The cache entry is cleared after the database update so later reads load the new
            // values.
            _globalService.cleanCache(userAddress);

            // 用户日志
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.orgWechatUserLog.modifyAddress,
                    new Object[]{userAddress.getUserId(), userName, userAddress.getAddress()});



            // The response echoes the request bean, not the saved entity, so country, corpId and
            // updateTime set on the server are not returned.
            msg.setData(bean);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }
}
