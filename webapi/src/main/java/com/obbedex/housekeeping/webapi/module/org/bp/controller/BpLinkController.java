/*
 * Serves three POST endpoints that list, delete, and create or update records linking a business
 * partner to a community address. Each handler resolves the caller from the Authorization header
 * token through the inherited getUserByToken and checkLogin, then parses the JSON body with
 * fastjson. Each handler reports its outcome in a response object whose code starts at 0 and is
 * set to a negative value when validation fails. Reads and writes go through two injected DB logic
 * interfaces, one for partners and one for links, and after a change the inherited _globalService
 * is asked to clear cached entries. Any exception is logged and returned as the system-error code
 * carrying the exception message.
 */
package com.obbedex.housekeeping.webapi.module.org.bp.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BpCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.bp.vo.BpCommunityLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.DefinePermission;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBpCommunityLinkDBLogic;
import com.obbedex.housekeeping.webapi.module.org.vo.BPartnersInfoVO;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PermissionName("商业合作伙伴管理")
@Path("/homekeepingmgr/bpartnersLink")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "商业合作伙伴")
public class BpLinkController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(BpLinkController.class);

    /**
     * Partner lookup, used only by save: to confirm that the partner exists before creating a
     * link, and to build the response.
     */
    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;
    /**
     * Link persistence shared by all three handlers: count, paged find, get, save, update and
     * delete.
     */
    @Inject
    private IBpCommunityLinkDBLogic _bpCommunityLinkLogic;

    /**
     * 合作伙伴小区列表
     */
    @POST
    @Path("community/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.bpartners.view")
    @PermissionName("商业合作伙伴查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        // Two queries run against the same filter: the total count of matches and then one page of
        // rows.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // When pageSize is absent it defaults to AppConstant.PAGE_MAX_SIZE, and castToInt
            // accepts a JSON number or numeric string. pageNum has no default and is passed on as
            // parsed.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long bpId = queryObj.getLong("bpId");

            // A partner id is required and must be positive. For example, bpId 0 or a missing bpId
            // returns code -1 before any query runs.
            if (bpId == null || bpId < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");

            // Province, city and district are equality filters and community is a like filter.
            // Results are ordered newest id first.
            Wheres where = Wheres.where().equal("bpId", bpId).equal("province", province)
                    .equal("city", city)
                    .equal("district", district)
                    .like("community", community)
                    .orderDesc("id");

            // The count uses the same where object as the page query, so it is the total across
            // all pages, not the size of this page.
            msg.setCount(_bpCommunityLinkLogic.getWhereCount(BpCommunityLinkEntity.class, where));

            List<BpCommunityLinkEntity> entityList = _bpCommunityLinkLogic.findWhere(BpCommunityLinkEntity.class, where, pageNum, pageSize);

            // Each stored link is wrapped in a view object before being added to the response
            // list.
            for (BpCommunityLinkEntity entity : entityList) {
                BpCommunityLinkVO view = new BpCommunityLinkVO(entity);
                msg.getData().add(view);
            }

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure, any partial data stays in the list while the code switches to the
            // system-error value.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * 删除小区绑定
     */
    @POST
    @Path("community/delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.bpartners.edit")
    @PermissionName("商业合作伙伴编辑")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // A missing id returns -11 without touching storage.
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-11L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            // The link is loaded first, so an unknown id gives -111 instead of a delete that
            // affects nothing.
            BpCommunityLinkEntity entity = _bpCommunityLinkLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("小区不存在");
                return msg;
            }

            _bpCommunityLinkLogic.delete(entity);

            // The deleted entity is passed to cache cleanup, so cached copies of that link are
            // cleared.
            _globalService.cleanCache(entity);

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }

    }

    /**
     * 编辑小区
     */
    @Path("community/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.bpartners.edit")
    @PermissionName("商业合作伙伴编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // This check runs before the try block and before the login check, so an empty body
        // returns -1 even when the token is invalid.
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            BpCommunityLinkVO vo = JSONObject.parseObject(dataJson, BpCommunityLinkVO.class);

            Long id = vo.getId();

            // A null id means create and any other id means update an existing link.
            if (id == null) {
                if (vo.getBpId() == null || vo.getBpId() < 1) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                // A blank country is filled with a default value before the other address checks.
                if (StringUtils.isEmpty(vo.getCountry())) {
                    vo.setCountry("中国");
                }
                // All four address parts are required on create. For example, a blank district
                // returns -122 and nothing is saved.
                if (StringUtils.isEmpty(vo.getProvince())
                        || StringUtils.isEmpty(vo.getCity())
                        || StringUtils.isEmpty(vo.getDistrict())
                        || StringUtils.isEmpty(vo.getCommunity())
                ) {
                    msg.setCode(-122L);
                    msg.setMsg("请填写信息");
                    return msg;
                }

                // The partner must exist before a link can point to it. Code -30 is also returned
                // when the update branch fails, so the code alone does not tell the two cases
                // apart.
                BPartnersInfoEntity bPartnersInf = _bPartnersInfoLogic.get(vo.getBpId());
                if (bPartnersInf == null) {
                    msg.setCode(-30L);
                    msg.setMsg("合作伙伴不存在！");
                    return msg;
                }

                BpCommunityLinkEntity linkEntity = vo.toEntity();
                // The saved entity carries the generated id, which is reused below to load the
                // stored row.
                linkEntity = _bpCommunityLinkLogic.save(linkEntity);
                if (linkEntity == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }
                id = linkEntity.getId();
            } else {
                // On update, the stored row is loaded, the incoming values are copied onto it, and
                // the affected count is checked. A count below 1 returns -30.
                BpCommunityLinkEntity linkEntity = _bpCommunityLinkLogic.get(vo.getId());

                vo.update(linkEntity);

                long relt = _bpCommunityLinkLogic.update(linkEntity);
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
            }

            // Both branches re-read the stored link by id to find its owning partner. That
            // partner's cache is cleared, and the partner, not the link, is returned as data.
            BPartnersInfoEntity bPartnersInf = _bPartnersInfoLogic.get(_bpCommunityLinkLogic.get(id).getBpId());
            _globalService.cleanCache(bPartnersInf);

            msg.setData(new BPartnersInfoVO(bPartnersInf));
            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            // As in the other handlers, the exception message is returned to the caller in the
            // response.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }

    }
}
