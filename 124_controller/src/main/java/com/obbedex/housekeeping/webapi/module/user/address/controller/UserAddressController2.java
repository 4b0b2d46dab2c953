/*
 * Serves one logged-in POST endpoint that re-links a user address to a shop organization. The
 * handler parses the JSON body into UserAddressVO and requires an address id, a linkOrgId and a
 * linkOrgType equal to the shop index. It then confirms that both the address and the target
 * organization exist, and writes only the two link fields through a copy that carries just the id.
 * Bad input returns code -1 with a short message, and any exception is logged and turned into a
 * FAIL response with the system-error code.
 */
package com.obbedex.housekeeping.webapi.module.user.address.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IContactUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IFamilyUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/user/address2")
@Produces("application/json")
@PermissionName("用户地址管理")
public class UserAddressController2 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(UserAddressController2.class);

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    @Inject
    IFamilyUserLinkDBService _familyUserLinkDBService;
    @Inject
    IContactUserLinkDBService _contactUserLinkDBService;
    @Inject
    IUserAddressLogic _orgUserAddressLogic;

    @Inject
    IAddressWorkerLinkDBLogic _addressWorkerLinkLogic;


    /************************用户地址功能 Start *******************************/

    @POST
    @Path("address/modifyLinkShop")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.address.modifyLinkShop")
    @PermissionName("用户地址-修改关联的门店")
    public MsgResponse modifyBindShop(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);
            // Only shop links are accepted: a linkOrgType that differs from
            // OrgTypeEnum.shop.getIndex(), or any missing field, gives -1 "参数错误".
            if (bean.getId() == null || bean.getLinkOrgId() == null || bean.getLinkOrgType() == null
                    || bean.getLinkOrgType() != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The address is loaded to check it exists and to supply the id for the update copy
            // below.
            UserAddressEntity entity = _orgUserAddressLogic.get(bean.getId());
            if (entity == null) {
                msg.setCode(-1L);
                msg.setMsg("地址信息不存在");
                return msg;
            }

            // The organization is looked up by the requested type and id; _orgLogic comes from
            // ApiBaseController. A missing shop gives -1 and leaves the address as it was.
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(bean.getLinkOrgType(), bean.getLinkOrgId(), false);
            if(orgInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在关联的门店");
                return msg;
            }

            // 只带 id 的副本, 仅更新关联门店字段
            UserAddressEntity updateAddress = HomeKeepingUtils.cloneEntityOnlyId(entity);
            // Only these two fields are set on the copy, so the update touches the shop link and
            // leaves the rest of the stored address alone.
            updateAddress.setLinkOrgId(bean.getLinkOrgId());
            updateAddress.setLinkOrgType(bean.getLinkOrgType());

            _orgUserAddressLogic.update(updateAddress);

        } catch (Exception e) {
            // Exceptions, including a body that fails to parse or parses to null, are logged, and
            // a fresh FAIL response replaces msg.
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }


}
