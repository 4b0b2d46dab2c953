/*
 * Handles a back-office POST that re-links a stored user address to a different shop and passes
 * the change on to service orders. The JSON body is parsed into UserAddressVO and checked, and the
 * address is loaded and matched against the caller's corpId. The old and new org names are then
 * resolved, and the address is updated through a copy that carries the new link fields. Next the
 * house-service and electrical order logics are told of the new link, and an audit entry records
 * the old and new shop names. Any exception is logged and turned into a system-error response.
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
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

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
 * 版本V2的客户信息相关接口，（主要给后台管理系统使用的接口）
 */
@NettyController
@Path("/homekeepingmgr/user/address2")
@Produces({MediaType.APPLICATION_JSON})
@PermissionName("用户地址管理")
public class UserAddressController2 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(UserAddressController2.class);


    @Inject
    IUserAddressLogic _orgUserAddressLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;


    //修改地址关联的商户或精灵
    @POST
    @Path("address/modifyLinkShop")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("user.address.modifyLinkShop")
    @PermissionName("用户地址-修改关联的门店")
    public MsgResponse modifyBindShop(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString)
    {
        // The response starts as success (code 0, empty message); each rejection below overwrites
        // it with code -1 and a message and returns at once.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // When checkLogin returns false, the response it was given is returned unchanged.
            if (!checkLogin(platformUser, msg))
                return msg;

            // The client IP is only used by the audit log entry written at the end.
            String userIp = IpAddressUtil.getIpAddr(request);
            
           
            // A body that is not valid JSON throws here and ends in the catch below as a system
            // error rather than 参数错误.
            UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);
            
            // Only shop links are accepted: any linkOrgType other than OrgTypeEnum.shop's index is
            // rejected along with missing ids.
            if (bean.getId() == null || bean.getLinkOrgId() == null || bean.getLinkOrgType() == null  || 
            		bean.getLinkOrgType() != OrgTypeEnum.shop.getIndex() ) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            UserAddressEntity entity = (UserAddressEntity)this._orgUserAddressLogic.get(bean.getId());
            // An address owned by another corp gets the same "not found" reply as a missing one.
            if(entity == null || !Objects.equals(entity.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("地址信息不存在");
                return msg;
            }
            
            String oldOrgInfoStr= "";
            // A failed lookup of the old org does not abort; the audit log then records an empty
            // old name.
            OrgInfoEntity oldOrgInfo = this._orgLogic.getOrgInfo(entity.getLinkOrgType(), entity.getLinkOrgId(),false);
            if(oldOrgInfo != null)
            {
            	oldOrgInfoStr = oldOrgInfo.getName();
            }
            
            OrgInfoEntity orgInfo = this._orgLogic.getOrgInfo(bean.getLinkOrgType(), bean.getLinkOrgId(),false);
            if(orgInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在关联的门店");
                return msg;
            }
            // The update goes through a copy made by cloneEntityOnlyId with only the link fields
            // set, so entity still holds the old link values read by the log below.
            UserAddressEntity updateAddress = (UserAddressEntity) HomeKeepingUtils.cloneEntityOnlyId(entity);
            updateAddress.setLinkOrgId(bean.getLinkOrgId());
            updateAddress.setLinkOrgType(bean.getLinkOrgType());
            this._orgUserAddressLogic.update(updateAddress);
            
            // Both order logics get the address id with the new org's id and the type that
            // OrgTypeEnum.getType derives from orgInfo, only after the address row is updated.
            _houseServiceOrderLogic.onUserAddressModifyLinkOrg(entity.getId(), orgInfo.getId(), OrgTypeEnum.getType(orgInfo));
            _electricalOrderLogic.onUserAddressModifyLinkOrg(entity.getId(), orgInfo.getId(), OrgTypeEnum.getType(orgInfo));

            // Log arguments, in order: user name with id and type, address id, address text, old
            // shop name (possibly empty), new shop name.
            _dologLogic.addDoLog(platformUser, userIp, LogReasons.userAddressLog.modifyLinkOrg, new Object[]{
                    entity.getUserName() + ", userId:" + entity.getUserId() + ",userType:" + entity.getUserType(),
                    entity.getId(),entity.getAddress(),oldOrgInfoStr, orgInfo.getName()});
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Unlike the early returns, this builds a fresh failure response with an empty message
            // instead of reusing msg.
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
    }

}
