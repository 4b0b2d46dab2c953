/*
 * Serves HTTP POST endpoints for app version records. They list records page by page with optional
 * filters, save a new or changed record, delete any record but the newest, rewrite the host in
 * every download URL, and return the newest version for one app, org and platform. Each handler
 * first builds its response with code 0 and an empty message. All but the version lookup resolve
 * the Authorization token to a user and return early when checkLogin fails. Version reads and
 * writes go through the injected version logic, and company lookups go through the corp logic. Any
 * exception inside a handler is logged and returned as a system-error code carrying the exception
 * message.
 */
package com.obbedex.housekeeping.webapi.module.app.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AppPlatformEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.DefinePermission;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.app.logic.IAppVersionLogic;
import com.obbedex.housekeeping.webbase.module.app.view.AppVersionView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 版本控制器
 */
@Path("/homekeepingmgr/app")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
@PermissionName("app管理")
@DefinePermission(name = "版本")
public class AppVersionController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(AppVersionController.class);

    // Supplied by Guice; every count, query, save, update and delete on version records in this
    // controller goes through it.
    @Inject
    private IAppVersionLogic _appVersionLogic;

    /**
     * 获取APP版本列表
     */
    @POST
    @Path("getlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"app.version.view"})
    @PermissionName("app版本查看")
    public ListMsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                   String queryString, @Context HttpResponse response) {

        // Starts as a success with an empty list; the same object is handed to checkLogin, so a
        // failed login returns it directly.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The body is a JSON object of optional filters plus paging; a body that cannot be
            // read as an object ends in the catch block as a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // castToInt accepts either a number or numeric text, so "20" and 20 both give 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Integer appType = queryObj.getInteger("type");
            String platformStr = queryObj.getString("platform");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            // The platform arrives as a name and is stored as its enum index; an empty or unknown
            // name leaves platform null, the same as sending no platform.
            Integer platform = null;
            if (StringUtils.isNotEmpty(platformStr)) {
                AppPlatformEnum appPlatform = AppPlatformEnum.valueOfName(platformStr);
                if (appPlatform != null) {
                    platform = appPlatform.getIndex();
                }
            }

            // All four filters share one Wheres, and results are ordered by appversion descending
            // so the newest versions come first.
            Wheres where = Wheres.where().equal("type", appType).equal("orgId", orgId)
                    .equal("orgType", orgType)  .equal("platform", platform)
                    .orderDesc("appversion");

            // The count uses the same filter without paging, so with 45 matching rows and pageSize
            // 20 the response reports 45 while data holds at most 20 views.
            msg.setCount(_appVersionLogic.getWhereCount(AppVersionEntity.class, where));
            List<AppVersionEntity> entityList = _appVersionLogic.findWhere(AppVersionEntity.class, where, pageNum, pageSize);

            for (AppVersionEntity entity : entityList) {
                AppVersionView view = new AppVersionView(entity);
                if (entity.getOrgId() != null && entity.getOrgId() > 0
                        && Objects.equals(entity.getOrgType(), OrgTypeEnum.corp.getIndex())) {
                    // Only corp rows with a positive orgId get a company name; a row whose company
                    // is gone is listed without one.
                    CorpInfoEntity corpInfo = _corpLogic.get(entity.getOrgId());
                    if (corpInfo != null) {
                        view.setOrgName(corpInfo.getName());
                    }
                }

                msg.getData().add(view);
            }

            msg.setCode(0L);
        } catch (Exception e) {
            // Any failure while querying replaces the response code with the system-error code and
            // puts the exception message in msg.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 保存APP版本，有id时更新，否则新增
     */
    @POST
    @Path("save")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"app.version.edit"})
    @PermissionName("app版本编辑")
    public ObjMsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                               AppVersionView view, @Context HttpResponse response) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The platform name must match a known AppPlatformEnum for both update and insert; an
            // unknown name is rejected before any lookup.
            AppPlatformEnum appPlatform = AppPlatformEnum.valueOfName(view.getPlatform());
            if (appPlatform == null) {
                msg.setCode(-1L);
                msg.setMsg("数据错误");
                return msg;
            }

            // A present id selects the update path; without one the request is treated as a new
            // record.
            if (view.getId() != null) {
                // Updates must carry a type, and a missing one gets its own code of -10 rather
                // than -1.
                if (view.getType() == null) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                // The stored record is loaded and the view is copied onto it, so only what
                // updateEntity copies changes; an unknown id returns -1.
                AppVersionEntity appVersionEntity = _appVersionLogic.get(view.getId());
                if (appVersionEntity == null) {
                    msg.setCode(-1L);
                    msg.setMsg("不存在");
                    return msg;
                }

                view.updateEntity(appVersionEntity);
                _appVersionLogic.update(appVersionEntity);
                // The cached copy of the changed record is cleared right after the update so later
                // reads do not serve the old values.
                _globalService.cleanCache(appVersionEntity);
                // The reply echoes the request view rather than re-reading the stored record.
                msg.setData(view);
            } else {

                // Inserts need name, version, downloadUrl, platform, appversion, orgType and
                // orgId. type is not required here, and an orgId of 0 passes this check.
                if (StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getVersion()) || StringUtils.isEmpty(view.getDownloadUrl())
                        || view.getPlatform() == null || view.getAppversion() == null || view.getOrgType() == null || view.getOrgId() == null ) {
                    msg.setCode(-1L);
                    msg.setMsg("数据错误");
                    return msg;
                }

                // Duplicates are judged by org, org type, type, appversion and platform, so the
                // same appversion can be added for each platform of one app.
                List<AppVersionEntity> sameVersions = _appVersionLogic.findWhere(AppVersionEntity.class,
                        Wheres.where().equal("orgId", view.getOrgId()).equal("orgType", view.getOrgType())
                                .equal("type", view.getType()).equal("appversion", view.getAppversion())
                                .equal("platform", appPlatform.getIndex()), null, null);
                // Any match at all rejects the insert; only the first row is looked at.
                AppVersionEntity versionEntity = sameVersions.isEmpty() ? null : sameVersions.get(0);
                if (versionEntity != null) {
                    msg.setCode(-1L);
                    msg.setMsg("该版本已经存在");
                    return msg;
                }

                // The company check runs only for corp records with a positive orgId; other org
                // types and orgId 0 are saved without it.
                versionEntity = view.toEntity();
                if (versionEntity.getOrgId() != null && versionEntity.getOrgId() > 0
                        && versionEntity.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                    CorpInfoEntity corpInfo = _corpLogic.get(versionEntity.getOrgId());
                    if (corpInfo == null) {
                        msg.setCode(-1L);
                        msg.setMsg("所属公司不存在");
                        return msg;
                    }
                }

                // createTime is set here in epoch milliseconds, just before the save.
                versionEntity.setCreateTime(System.currentTimeMillis());
                AppVersionEntity newEntity = _appVersionLogic.save(versionEntity);

                // The reply is built from the entity that save returns, not from the request view.
                AppVersionView newView = new AppVersionView(newEntity);
                msg.setData(newView);
            }

            msg.setCode(0L);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 替换所有版本下载地址中的域名
     */
    @Path("updateImg")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"app.version.edit"})
    @PermissionName("app版本编辑")
    public MsgResponse updateImg(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                 String dataString) {
        // dataString is not read; the call rewrites every record, and the response keeps code 0
        // unless an exception occurs.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }


            // id greater than 0 matches every record with a positive id, and null paging loads all
            // of them in one list.
            Wheres wheres = Wheres.where().gt("id", 0);
            List<AppVersionEntity> goodslist = _appVersionLogic.findWhere(AppVersionEntity.class, wheres, null, null);

            for (AppVersionEntity goods : goodslist) {
                // The update is made on the copy from cloneEntityOnlyId, which gets only the new
                // download URL set, instead of on the loaded row.
                AppVersionEntity updatPd = (AppVersionEntity) HomeKeepingUtils.cloneEntityOnlyId(goods);

                String headImg = goods.getDownloadUrl();
                if (StringUtils.isNotEmpty(headImg)) {
                    // replaceAll treats its first argument as a regular expression and replaces
                    // every occurrence. A URL that does not contain the old host is still written
                    // back unchanged.
                    headImg = headImg.replaceAll("ufile.old-cdn.example", "ufile.new-cdn.example");
                    updatPd.setDownloadUrl(headImg);
                }

                // Records with an empty download URL are skipped, so they get neither an update
                // nor a cache clear.
                if (StringUtils.isEmpty(headImg)) {
                    continue;
                } else {
                    // Each rewritten URL is logged before its record is updated and its cached
                    // copy cleared.
                    logger.info(headImg);
                    _appVersionLogic.update(updatPd);
                    _globalService.cleanCache(updatPd);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 删除APP版本，最新版本不能删除
     */
    @POST
    @Path("delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"app.version.edit"})
    public ObjMsgResponse deleteApp(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                    String queryString, @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The body is a JSON object whose id field names the record to delete.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long appId = queryObj.getLong("id");

            AppVersionEntity appVersion = _appVersionLogic.get(appId);
            if (appVersion == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在");
                return msg;
            }

            // The newest version is looked up for the same type, platform, org and org type as the
            // record being deleted, so each platform and org keeps its own newest.
            AppVersionEntity lastVersion =
                    _appVersionLogic.getLastVersion(appVersion.getType(), appVersion.getPlatform(), appVersion.getOrgId(), appVersion.getOrgType());
            // With no newest version in that group, the delete is refused rather than guessed at.
            if (lastVersion == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在,无法删除");
                return msg;
            }

            // The ids are compared as Long objects with equals. For example, if ids 7 and 9 share
            // a group and 9 is the newest, deleting 9 is refused and deleting 7 goes ahead.
            if (appVersion.getId().equals(lastVersion.getId())) {
                msg.setCode(-1L);
                msg.setMsg("当前版本是最新版本，不能删除");
                return msg;
            }

            _appVersionLogic.delete(appVersion);
            msg.setCode(0L);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 获取APP最新版本
     */
    @Path("/getApp/{type}/{orgId}/{orgType}/{platform}/version")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public ObjMsgResponse version(@PathParam("type") Integer type, @HeaderParam("Authorization") String token,
                                  @PathParam("orgId") Long orgId,
                                  @PathParam("orgType") Integer orgType, @PathParam("platform") String platformStr, @Context HttpRequest request) {

        // This lookup makes no checkLogin call, so it answers without a logged-in user.
        ObjMsgResponse response = new ObjMsgResponse();
        response.setCode(0L);
        response.setMsg("");
        try {




            // The platform defaults to android, so an empty or unknown name such as "xyz" looks up
            // the android version.
            Integer platform = AppPlatformEnum.android.getIndex();

            if (StringUtils.isNotEmpty(platformStr)) {
                AppPlatformEnum appPlatform = AppPlatformEnum.valueOfName(platformStr);
                if (appPlatform != null) {
                    platform = appPlatform.getIndex();
                }
            }
            // The org's own newest version is tried first. If there is none, the lookup falls back
            // to records stored with orgId 0 and orgType 0.
            AppVersionEntity version = _appVersionLogic.getLastVersion(type, platform, orgId, orgType);
            if (version == null) {
                version = _appVersionLogic.getLastVersion(type, platform, 0L, 0);
            }

            // The reply uses -10 only when neither the org-specific nor the orgId 0 lookup finds a
            // version.
            if (version == null) {
                response.setCode(-10L);
                response.setMsg("版本不存在");
                return response;
            }


            AppVersionView view = new AppVersionView(version);
            response.setData(view);
        } catch (Exception e) {
            // As in the other handlers, a failure here is logged and returned as the system-error
            // code with the exception message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            response.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            response.setMsg(e.getMessage());
        }
        return response;
    }


}
