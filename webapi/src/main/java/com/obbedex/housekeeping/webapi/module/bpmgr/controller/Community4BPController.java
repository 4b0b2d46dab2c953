/*
 * Serves a paged list of the community links belonging to the logged-in business-partner
 * organisation. The single POST handler resolves the user from the Authorization header and
 * rejects users without a positive corp id or whose org type is not businessPartners. It then
 * reads paging and the province, city and district filters from the JSON body. One Wheres filter,
 * pinned to the user's own org id, org type and corp id, drives both the total count and the page
 * fetch, and each entity on the page is wrapped in an OrgCommunityLinkVO.
 */
package com.obbedex.housekeeping.webapi.module.bpmgr.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.link.vo.OrgCommunityLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合作伙伴小区附属管理
 */
@NettyController
@PermissionName("合作伙伴管理平台")
@Path(value = "/homekeepingmgr/bpmgr/community")
@Produces(value = "application/json")
public class Community4BPController extends ApiBaseController
{
    protected static final Logger logger = LoggerFactory.getLogger(Community4BPController.class);

    /**
     * Data access for community links; both the count and the page query go through it.
     */
    @Inject
    IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

    /**
     * Handles getCommunityList and returns the same ListMsgResponse on every path; it starts at
     * code 0 with an empty message, and each rejection below sets its own negative code before
     * returning.
     */
    @SuppressWarnings("rawtypes")
    @POST
    @Path(value = "getCommunityList")
    @Produces(value = "application/json")
    @RequiresPermissions("bpmgr.community.view")
    @PermissionName("合作伙伴管理平台-小区查看")
    public MsgResponse modifyContractUser(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
                                          String queryString)
    {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin is given msg, so on a failed login the response is returned as checkLogin
            // left it.
            if (!checkLogin(loginUser, msg))
            {
                return msg;
            }
            // A missing corp id and a corp id of 0 or below are both refused with -1; the query
            // below filters by this corp id.
            if (loginUser.getCorpId() == null || loginUser.getCorpId() < 1)
            {
                msg.setCode(-1);
                msg.setMsg("没有权限");
                return msg;
            }
            // Only business-partner users pass; code -2 separates this refusal from the corp
            // check, though the message text is the same.
            if (loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex())
            {
                msg.setCode(-2);
                msg.setMsg("没有权限");
                return msg;
            }

            // A malformed body makes the parse or the getters below throw, which ends in the catch
            // with the system error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the body has no pageSize;
            // castToInt also accepts a numeric string, so "20" becomes 20. pageNum has no default
            // and is passed on as read.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            // orgId, orgType and corpId come from the login user, not the body, so a caller lists
            // only its own organisation's links.
            Long orgId = loginUser.getOrgId();
            Integer orgType = loginUser.getOrgType();
            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");

            // Sorted by city, district and community ascending, with id descending fixing the
            // order among rows that are equal on those three.
            Wheres where = Wheres.where()  //
                    .equal("orgId", orgId) //
                    .equal("orgType", orgType) //
                    .equal("corpId", loginUser.getCorpId()) //
                    .equal("province", province) //
                    .equal("city", city) //
                    .equal("district", district) //
                    .orderAsc("city").orderAsc("district").orderAsc("community") //
                    .orderDesc("id");

            // The count gets the same filter but no paging, so it reports every matching link
            // while data holds only one page.
            msg.setCount(_orgCommunityLinkLogic.getWhereCount(OrgCommunityLinkEntity.class, where));

            List<OrgCommunityLinkEntity> entityList = _orgCommunityLinkLogic.findWhere(OrgCommunityLinkEntity.class, where, pageNum, pageSize);

            // An empty page leaves data empty with the count still set.
            for (OrgCommunityLinkEntity entity : entityList)
            {
                OrgCommunityLinkVO view = new OrgCommunityLinkVO(entity);
                msg.getData().add(view);
            }
            return msg;
        }
        catch (Exception e)
        {
            // The exception is logged and its message returned under RESPONSE_CODE_SYS_ERROR; the
            // count may already be set if the failure came after it.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

}
