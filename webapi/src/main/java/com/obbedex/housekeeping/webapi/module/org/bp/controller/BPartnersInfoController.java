/*
 * Serves JSON endpoints to list, fetch, create or update, and delete business partner records,
 * each behind a view or edit permission. Every endpoint starts from a response with code 0 and an
 * empty message. It resolves the caller from the Authorization header with the inherited
 * getUserByToken and checkLogin, and returns early with a negative code on bad input. Unexpected
 * exceptions are logged and turned into the system error code with the exception message. Save and
 * delete also clear the cached partner entity through the inherited global service, and delete
 * also removes the partner's platform users.
 */
package com.obbedex.housekeeping.webapi.module.org.bp.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.vo.BPartnersInfoVO;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webbase.common.annotation.DefinePermission;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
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

@PermissionName("商业合作伙伴管理")
@Path("/homekeepingmgr/bpartners")
@Produces("application/json")
@NettyController
@DefinePermission(name = "商业合作伙伴")
public class BPartnersInfoController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(BPartnersInfoController.class);

    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;

    /**
     * Returns one page of one org's partners, filtered by name and code patterns, newest id first,
     * together with the total match count.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.bpartners.view")
    @PermissionName("商业合作伙伴查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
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
            // pageSize falls back to the maximum page size when absent, and castToInt also accepts
            // a numeric string such as "20". pageNum is passed on as given, including null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            String name = queryObj.getString("name");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both org fields are required; either one missing gives code -1 before any query
            // runs.
            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            String code = queryObj.getString("code");
            Wheres where = Wheres.where().equal("orgType", orgType).equal("orgId", orgId).like("name", name).like("code", code)
                    .orderDesc("id");
            // The count uses the same conditions as the page query, so it reports all matches. For
            // example, 45 matches with pageSize 20 give a count of 45 and at most 20 rows.
            msg.setCount(_bPartnersInfoLogic.getWhereCount(BPartnersInfoEntity.class, where));
            List<BPartnersInfoEntity> entityList = _bPartnersInfoLogic.findWhere(BPartnersInfoEntity.class, where, pageNum, pageSize);
            for (BPartnersInfoEntity entity : entityList) {
                BPartnersInfoVO view = new BPartnersInfoVO(entity);
                msg.getData().add(view);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * Deletes one partner by id, then deletes the platform users that belong to it. A missing id
     * gives code -11, and an id with no partner gives -111.
     */
    @POST
    @Path("delete")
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
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-11L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            BPartnersInfoEntity entity = (BPartnersInfoEntity) _bPartnersInfoLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("合作伙伴不存在");
                return msg;
            }
            Long bpId = entity.getId();

            _globalService.cleanCache(entity);
            _bPartnersInfoLogic.delete(entity);

            // Users are matched on orgId equal to the partner id and on the business partner org
            // type. Users of other org types that share the same numeric id are kept.
            Wheres delUserWhere = Wheres.where().equal("orgId", bpId).equal("orgType", OrgTypeEnum.businessPartners.getIndex());
            _platformUserLogic.deleteWhere(PlatformUserEntity.class, delUserWhere);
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
     * Returns one partner as a view. The id check runs before the login check, so a request
     * without an id gets -11 even with an invalid token.
     */
    @POST
    @Path("get")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.bpartners.view")
    @PermissionName("商业合作伙伴查看")
    public MsgResponse getBp(@Context HttpRequest request, @HeaderParam("Authorization") String token, CorpInfoView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        Long id = bean.getId();
        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            BPartnersInfoEntity entity = (BPartnersInfoEntity) _bPartnersInfoLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("公司不存在");
                return msg;
            }
            BPartnersInfoVO view = new BPartnersInfoVO(entity);
            msg.setData(view);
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
     * Creates a partner when the body has no id and updates the existing one otherwise. Either way
     * it then reloads the partner, clears its cache and returns it as a view.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.bpartners.edit")
    @PermissionName("商业合作伙伴编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // An empty body is rejected with -1 before the login check.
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
            BPartnersInfoVO vo = (BPartnersInfoVO) JSONObject.parseObject(dataJson, BPartnersInfoVO.class);
            Long id = vo.getId();
            // Creation needs org, address, province, city and district (else -10), then name and
            // coordinates (else -122). The name must not already be used within the same orgId and
            // orgType (else -30).
            if (id == null) {
                if (vo.getOrgId() == null || vo.getOrgType() == null || StringUtils.isEmpty(vo.getAddress()) || StringUtils.isEmpty(vo.getProvince())
                        || StringUtils.isEmpty(vo.getCity()) || StringUtils.isEmpty(vo.getDistrict())) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                if (StringUtils.isEmpty(vo.getName()) || vo.getLat() == null || vo.getLng() == null) {
                    msg.setCode(-122L);
                    msg.setMsg("基础参数错误");
                    return msg;
                }
                BPartnersInfoEntity bPartnersInf = _bPartnersInfoLogic.getbPartnersByName(vo.getOrgId(), vo.getOrgType(), vo.getName());
                if (bPartnersInf != null) {
                    msg.setCode(-30L);
                    msg.setMsg(vo.getName() + "已经存在");
                    return msg;
                }

                bPartnersInf = vo.toEntity();
                // New partners start with status 0, overriding whatever the body sent.
                bPartnersInf.setNstatus(0);
                bPartnersInf = (BPartnersInfoEntity) _bPartnersInfoLogic.save(bPartnersInf);

                // A null result from save is reported as -20, and nothing is reloaded.
                if (bPartnersInf == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }

                // The generated id is kept for the reload at the end.
                id = bPartnersInf.getId();
            } else {
                BPartnersInfoEntity oldInfo = (BPartnersInfoEntity) _bPartnersInfoLogic.get(vo.getId());
                // The name clash check runs only when a non-empty new name differs from the stored
                // one. It searches within the stored org, not the request's, so renaming "A" to
                // "A" skips the lookup.
                if (StringUtils.isNotEmpty(vo.getName()) && (!oldInfo.getName().equals(vo.getName()))) {
                     BPartnersInfoEntity bPartnersInf = _bPartnersInfoLogic.getbPartnersByName(oldInfo.getOrgId(), oldInfo.getOrgType(), vo.getName());
                    if (bPartnersInf != null) {
                        msg.setCode(-30L);
                        msg.setMsg(vo.getName() + "已经存在");
                        return msg;
                    }
                }

                BPartnersInfoEntity bPartnersInf = vo.toEntity();
                // The org fields are cleared on the entity sent to update, so the request's
                // orgType and orgId are not carried into it; an empty name is cleared the same
                // way.
                bPartnersInf.setOrgType(null);
                bPartnersInf.setOrgId(null);
                if (StringUtils.isEmpty(vo.getName())) {
                    bPartnersInf.setName(null);
                }
                // update returns an affected count; a count below 1 gives code -30, the same code
                // as a name clash.
                long relt = _bPartnersInfoLogic.update(bPartnersInf);
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
            }
            // Both branches meet here: the stored row is read back by id, so the cache clear and
            // the response use what was saved.
            BPartnersInfoEntity bPartnersInf = (BPartnersInfoEntity) _bPartnersInfoLogic.get(id);
            _globalService.cleanCache(bPartnersInf);
            msg.setData(new BPartnersInfoVO(bPartnersInf));

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

}
