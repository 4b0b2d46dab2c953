/*
 * Lets customer-service staff look up end users of their own corp by name, phone number or contact
 * number. The single endpoint runs two queries with the same search terms and paging, one over
 * phone-registered users and one over WeChat users. Each row becomes an OrgUser4KFVO filled with
 * its org name and addresses, and for WeChat users also the matching WeChat account. Results of
 * both queries are appended to one list, phone users first. Lookups use the injected logic fields
 * together with _orgLogic from the base class.
 */
package com.obbedex.housekeeping.webapi.module.mgr.kf.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.kf.vo.OrgUser4KFVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明：业务管理
 */
@NettyController
@Path("/homekeepingmgr/kf/business")
@Produces(MediaType.APPLICATION_JSON)
@PermissionName("客服-业务管理")
public class KFBusinessController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(KFBusinessController.class);

    /**
     * Phone users are read through _orgUser4TelLogic and WeChat users through
     * _orgUser4WechatLogic; the address and WeChat account logic fill in each result.
     */
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;
    @Inject
    IOrgUser4WechatLogic _orgUser4WechatLogic;
    @Inject
    IUserAddressLogic _orgUserAddressLogic;
    @Inject
    IWeixinAccountLogic _wechatAccountLogic;

    /**
     * The body is a JSON object with pageNum (default 0), pageSize (default
     * AppConstant.PAGE_MAX_SIZE), userName, tel and linkTel. Results are always limited to the
     * caller's corp and to rows with deleteTime 0. The count field is not set, and because both
     * queries use the same page, one call can return up to twice pageSize items.
     */
    @POST
    @Path("user/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("kf.user.view")
    @PermissionName("客服-用户查看")
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            // The cast needs pageNum to arrive as a JSON integer; a string or decimal throws
            // ClassCastException, which ends in the system-error reply.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long corpId = loginUser.getCorpId();

            String userName =  queryObj.getString("userName");
            String tel =  queryObj.getString("tel");
            String linkTel = queryObj.getString("linkTel");

            // At least one of the three search terms must be non-empty, so a blank query cannot
            // list the whole corp.
            if(!StringUtils.isNotEmpty(userName) && !StringUtils.isNotEmpty(tel)&& !StringUtils.isNotEmpty(linkTel)){
                msg.setCode(-1L);
                msg.setMsg("请输入查询信息");
                return msg;
            }

            // tel must match exactly, while userName is matched with like; rows are grouped by org
            // type and org, with the newest id first.
            Wheres where = Wheres.where()
                    .equal("corpId", corpId)
                    .equal("tel", tel)
                    .like("userName", userName)
                    .equal("deleteTime", 0)
                    .orderDesc("orgType")
                    .orderDesc("orgId")
                    .orderDesc("id");

            // A contact number matches when it equals any of the five link phone columns; these
            // alternatives are joined with or and then and-ed onto the main filter.
            if(StringUtils.isNotEmpty(linkTel)){
                Wheres or = Wheres.where()
                        .equal("linkTel1", linkTel)
                        .orEqual("linkTel2", linkTel)
                        .orEqual("linkTel3", linkTel)
                        .orEqual("linkTel4", linkTel)
                        .orEqual("linkTel5", linkTel);
                where = where.and(or);
            }
            List<OrgUser4TelEntity> mlist = _orgUser4TelLogic.findWhere(OrgUser4TelEntity.class, where, pageNum, pageSize);
            for (OrgUser4TelEntity orgUser4TelEntity :mlist){

                OrgUser4KFVO vo = new OrgUser4KFVO(orgUser4TelEntity);
                // A null org info leaves the org name unset rather than failing the request; the
                // same lookup is used for both user kinds.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(),vo.getOrgId(),true);
                if(orgInfo!=null){
                    vo.setOrgName(orgInfo.getName());
                }
                // Addresses are fetched by user id together with the user type index for phone
                // users, with 0 and 10 passed as fixed arguments.
                List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(orgUser4TelEntity.getId(), UserTypeEnum.telUser4Org.getIndex(), 0, 10);
                addressLinkOrg(addressentityList);
                vo.copyUserAddressList(addressentityList);
                msg.getData().add(vo);
            }


            // For WeChat users the phone filter uses memberTel instead of tel; otherwise the
            // filter and ordering mirror the first query.
            Wheres where2 = Wheres.where()
                    .equal("corpId", corpId)
                    .equal("memberTel", tel)
                    .equal("deleteTime", 0)
                    .like("userName", userName)
                    .orderDesc("orgType")
                    .orderDesc("orgId")
                    .orderDesc("id");

            // Here the contact number is compared with the three telephone columns.
            if(StringUtils.isNotEmpty(linkTel)){
                Wheres or = Wheres.where()
                        .orEqual("telephone", linkTel)
                        .orEqual("telephone2", linkTel)
                        .orEqual("telephone3", linkTel);
                where2 = where2.and(or);
            }

            List<OrgUser4WechatEntity> mlist2 = _orgUser4WechatLogic.findWhere(OrgUser4WechatEntity.class, where2, pageNum, pageSize);
            for (OrgUser4WechatEntity wechatUser :mlist2){

                OrgUser4KFVO vo = new OrgUser4KFVO(wechatUser);
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(),vo.getOrgId(),true);
                if(orgInfo!=null){
                    vo.setOrgName(orgInfo.getName());
                }

                // The user's weixinId is looked up as an app id to attach the WeChat account
                // details.
                WeixinAccountEntity wechatAccount = _wechatAccountLogic.getByAppId(wechatUser.getWeixinId(), true);
                vo.copyWechatAccountInfo(wechatAccount);

                List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(wechatUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), 0, 10);
                addressLinkOrg(addressentityList);
                vo.copyUserAddressList(addressentityList);
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // Any exception discards the rows already collected and returns a new failure response
            // with the system-error code and an empty message.
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR,"");
        }

        return msg;
    }
}
