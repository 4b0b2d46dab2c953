/*
 * Serves the JAX-RS POST endpoints that manage shop records: editing, fetching, listing, exporting
 * to an .xls file, enabling and disabling, creating, changing the owner-level dispatch setting,
 * deleting and naming a shop chief. Most handlers follow the same path. They start a response with
 * code 0, resolve the caller from the Authorization header through getUserByToken and checkLogin,
 * validate the input, and call the shop logic. Every handler except exportExcel reports failure as
 * a negative code and message in the JSON body, not as an HTTP status. Handlers that write to a
 * shop then pass it to _globalService.cleanCache, so cached copies are refreshed only after the
 * database update.
 */
package com.obbedex.housekeeping.webapi.module.org.shop.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.org.vo.ShopInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method below is a POST under this prefix plus its own sub-path. The class-level
 * PermissionName groups the per-method permission labels.
 */
@Path("/homekeepingmgr/shop")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("门店管理")
public class ShopController extends ApiBaseController {
    /**
     * Each catch block logs the exception here with its stack trace before turning it into a
     * response.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ShopController.class);
    @Inject
    private IWeixinAccountLogic weixinAccountLogic;
    @Inject
    private ICorpInfoLogic _corpInfoLogic;
    /**
     * Resolves an organisation record from an (orgType, orgId) pair. The list endpoint uses it to
     * fill in owner names, and save uses it to check that a new shop's owner is a corporation.
     */
    @Inject
    private IOrgLogic _orgLogic;
    @Inject
    private IPlatformUserLogic sysUserLogic;
    /**
     * Shop persistence: get by id, filtered count and find with a Wheres filter, lookup by name
     * under an owner, save, update and delete. Callers treat an update result below 1 as failure.
     */
    @Inject
    IShopLogic _shopLogic;
    @Inject
    @CloudStorage
    protected INameResourceService<IStorageProcesser> _fileStorageProcess;
    @Inject
    @ServiceRedis
    protected CacheStorager _redisCache;
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    /**
     * 门店基础信息更新
     *
     * @param request
     * @param cookie
     * @param shopView
     * @return
     */
    @Path("update/baseinfo")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.baseinfo")
    @PermissionName("门店-基础信息编辑")
    public MsgResponse updateBaseInfo(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie,
                                      ShopInfoVO shopView) {
        // The response starts as success. Each failed check overwrites the code and message and
        // returns early, so a msg that reaches the end unchanged means success.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // Checked before the token lookup, so a missing body or id is rejected with -1 without
        // resolving the caller.
        if (shopView == null || shopView.getId() == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }

        // When checkLogin returns false, the handler returns msg as checkLogin left it.
        PlatformUserEntity platformUser = getUserByToken(cookie);
        if (!checkLogin(platformUser, msg)) {
            return msg;
        }

        // StringUtils.isEmpty treats null and zero-length strings alike. Address, province, city,
        // district and name must all be present, or the result is -10.
        try {
            //验证数据
            if (shopView.getId() == null
                    || StringUtils.isEmpty(shopView.getAddress())
                    || StringUtils.isEmpty(shopView.getProvince())
                    || StringUtils.isEmpty(shopView.getCity())
                    || StringUtils.isEmpty(shopView.getDistrict())
                    || StringUtils.isEmpty(shopView.getName())) {
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }

            // The bound is 24*60 = 1440, so 0 through 1440 inclusive pass, while -1 or 1441 give
            // -123. A null time skips the check and is accepted.
            if (shopView.getCloseTime() != null && (shopView.getCloseTime() < 0 || shopView.getCloseTime() > (24 * 60))) {
                msg.setCode(-123L);
                msg.setMsg("营业时间错误");
                return msg;
            }
            if (shopView.getOfficeTime() != null && (shopView.getOfficeTime() < 0 || shopView.getOfficeTime() > (24 * 60))) {
                msg.setCode(-123L);
                msg.setMsg("营业时间错误");
                return msg;
            }
            // A caller with a corpId may only edit shops whose corpId equals it. For example,
            // corpId 7 editing a shop with corpId 9 gets -1. When the caller's corpId is null, the
            // comparison is skipped.
            ShopInfoEntity shopEntity = _shopLogic.get(shopView.getId());
            if (shopEntity == null || (platformUser.getCorpId() != null && !platformUser.getCorpId().equals(shopEntity.getCorpId()))) {
                msg.setCode(-1L);
                msg.setMsg("数据错误");
                return msg;
            }
            // The view's fields are copied onto the loaded entity. The three region fields are
            // then set explicitly, so the stored values are exactly the ones validated above.
            shopView.update(shopEntity);
            shopEntity.setProvince(shopView.getProvince());
            shopEntity.setCity(shopView.getCity());
            shopEntity.setDistrict(shopView.getDistrict());
            // A result below 1 returns -30 before the cache step, so the cache keeps its previous
            // copy.
            long relt = _shopLogic.update(shopEntity);
            if (relt < 1) {
                msg.setCode(-30L);
                msg.setMsg("更新失败");
                return msg;
            }

            // The shop is reloaded after the update, so cache cleanup works from what get returns
            // now, not from the in-memory entity.
            ShopInfoEntity cleanEntity = _shopLogic.get(shopEntity.getId());
            _globalService.cleanCache(cleanEntity);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 根据ID获取门店信息
     *
     * @param request
     * @param cookie
     * @return
     */
    @Path("get")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.view")
    @PermissionName("门店-信息查看")
    public MsgResponse get(@Context HttpRequest request,
                           @HeaderParam("Authorization") String cookie,
                           String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // A body that is absent or not a JSON object ends in the catch block as a system
            // error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // orgType is unboxed and compared numerically with the shop type index. Any other
            // value, or null, gives -1. Because of this check, orgId names the shop itself, so
            // {"orgType": shop index, "orgId": 12} loads shop 12.
            if (orgType == null || orgType != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("必需是门店");
                return msg;
            }

            ShopInfoEntity shopEntity = _shopLogic.get(orgId);
            if (shopEntity == null) {
                msg.setCode(-100L);
                msg.setMsg("门店不存在");
                return msg;
            }
            // The entity is wrapped in a ShopInfoVO, which is the shape returned to the client.
            ShopInfoVO view = new ShopInfoVO(shopEntity);
            msg.setData(view);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 查询门店详情
     *
     * @param request
     * @param cookie  用户token
     * @return
     */
    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.shop.view")
    @PermissionName("查询门店详情")
    public MsgResponse finfo(@Context HttpRequest request,
                             @HeaderParam("Authorization") String cookie,
                             String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // All three of id, orgId and orgType are required. The filter matches the shop only if
            // that id also belongs to the given organisation and type. The descending id order,
            // combined with taking element 0, fixes which row is returned if several match.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if (id == null || orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            //按ID倒序排序
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("id", id)
                    .orderDesc("id");
            // Both page arguments are null here. An empty or null list gives -1 "shop not found"
            // rather than an error.
            List<ShopInfoEntity> mlist = _shopLogic.findWhere(ShopInfoEntity.class, where, null, null);
            if (mlist != null && mlist.size() > 0) {
                msg.setData(new ShopInfoVO(mlist.get(0)));
            } else {
                msg.setCode(-1L);
                msg.setMsg("门店不存在");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }


    /**
     * 根据条件查询门店列表
     *
     * @param request
     * @param token   用户token
     * @return
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.view")
    @PermissionName("门店-信息查看")
    public MsgResponse getshopList(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platUser = getUserByToken(token);
            if (!checkLogin(platUser, msg)) {
                return msg;
            }
            // The request must contain a JSON object. Name is matched with like, and the other
            // request filters with equality.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            //分页
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            String name = queryObj.getString("name");
            String linkTelephone = queryObj.getString("linkTelephone");
            String code = queryObj.getString("code");
            Integer nstatus = queryObj.getInteger("nstatus");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Only orgType is mandatory. The corpId in the filter comes from the logged-in user,
            // never from the request, which scopes the list to the caller's corporation.
            if (orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            //按ID倒序排序
            Wheres where = Wheres.where()
                    .equal("corpId", platUser.getCorpId())
                    .like("name", name)
                    .equal("code", code)
                    .equal("nstatus", nstatus)
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("linkTelephone", linkTelephone)
                    .orderDesc("id");
            // The total is counted with the same filter before paging. The client gets the full
            // number of matches in count, while data holds only the requested page.
            msg.setCount(_shopLogic.getWhereCount(ShopInfoEntity.class, where));
            List<ShopInfoEntity> entityList = _shopLogic.findWhere(ShopInfoEntity.class, where, pageNum, pageSize);
            for (ShopInfoEntity entity : entityList) {
                ShopInfoVO view = new ShopInfoVO(entity);
                // One extra organisation lookup is made per listed shop. When it returns null,
                // orgName stays unset and the row is still added.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(entity.getOrgType(), entity.getOrgId(), true);
                if (orgInfo != null) {
                    view.setOrgName(orgInfo.getName());
                }
                msg.getData().add(view);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }


    /**
     * Builds an .xls workbook in memory, with a header row and one row for each matching shop, and
     * streams it back as the attachment out.xls. It uses the same filter as findlist, without
     * paging. Failures are reported as HTTP statuses, not JSON: 403 when checkLogin fails, and 500
     * when orgType is missing or an exception is thrown.
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.statistics.view")
    @PermissionName("用户统计查看")
    public Response exportExcel(@Context HttpRequest request,
                                @HeaderParam("Authorization") String token,
                                String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platUser = getUserByToken(token);
            if (!checkLogin(platUser, msg)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            //分页
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            String name = queryObj.getString("name");
            String linkTelephone = queryObj.getString("linkTelephone");
            String code = queryObj.getString("code");
            Integer nstatus = queryObj.getInteger("nstatus");
            // A missing nstatus defaults to 0, the value enableShop gives an enabled shop. An
            // export without a status filter therefore contains only shops with status 0, and
            // disabled shops (-1) must be requested explicitly.
            if (nstatus == null) {
                nstatus = 0;
            }
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if (orgType == null) {
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
            //按ID倒序排序
            Wheres where = Wheres.where()
                    .equal("corpId", platUser.getCorpId())
                    .like("name", name)
                    .equal("code", code)
                    .equal("nstatus", nstatus)
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("linkTelephone", linkTelephone)
                    .orderDesc("id");

            // HSSFWorkbook writes the binary .xls format, whose sheets hold at most 65,536 rows,
            // header included.
            Workbook sheetWork = new HSSFWorkbook();
            Sheet sheet = sheetWork.createSheet();
            // index is the next row to create and comn the next column. The header takes row 0, so
            // the first shop lands in row 1.
            int index = 0;
            int comn = 0;
            //首行字段
            Row headRow = sheet.createRow(index++);
            // The seven header cells fix the column order: id, name, contact phone, province,
            // city, district, detailed address. The data rows below must keep the same order.
            Cell cell = headRow.createCell(comn++);
            cell.setCellValue("id");
            cell = headRow.createCell(comn++);
            cell.setCellValue("名称");
            cell = headRow.createCell(comn++);
            cell.setCellValue("联系方式");
            cell = headRow.createCell(comn++);
            cell.setCellValue("省");
            cell = headRow.createCell(comn++);
            cell.setCellValue("市");
            cell = headRow.createCell(comn++);
            cell.setCellValue("区");
            cell = headRow.createCell(comn++);
            cell.setCellValue("详细地址");


            // Both page arguments are null here, unlike findlist, which pages its results.
            List<ShopInfoEntity> entityList = _shopLogic.findWhere(ShopInfoEntity.class, where, null, null);
            for (ShopInfoEntity entity : entityList) {
                Row row = sheet.createRow(index++);
                // comn is reset for each row so the data lines up with the header, with id in
                // column 0 through address in column 6.
                comn = 0;
                Cell cell1 = row.createCell(comn++);
                // The id is written as a numeric cell, because a Long only fits the double
                // overload of setCellValue. The other columns are written as text.
                cell1.setCellValue(entity.getId());
                cell1 = row.createCell(comn++);
                cell1.setCellValue(entity.getName());
                cell1 = row.createCell(comn++);
                cell1.setCellValue(entity.getLinkTelephone());
                cell1 = row.createCell(comn++);
                cell1.setCellValue(entity.getProvince());
                cell1 = row.createCell(comn++);
                cell1.setCellValue(entity.getCity());
                cell1 = row.createCell(comn++);
                cell1.setCellValue(entity.getDistrict());
                cell1 = row.createCell(comn++);
                cell1.setCellValue(entity.getAddress());
            }

            // JAX-RS calls write while sending the body, after this method has returned. Any
            // failure there is wrapped in WebApplicationException and never reaches the catch
            // block below.
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };
            // The media type passed here sets this response's Content-Type to octet-stream,
            // despite the method's JSON Produces. The content-disposition attachment header makes
            // clients save the body as out.xls.
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM).header("content-disposition", "attachment; filename=\"" + "out.xls" + "\"").build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }


    /**
     * 门店启用/禁用
     *
     * @param request
     * @param cookie  用户token
     * @return
     */
    @POST
    @Path("enable")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.edit")
    @PermissionName("门店-信息编辑")
    public MsgResponse enableShop(@Context HttpRequest request,
                                  @HeaderParam("Authorization") String cookie,
                                  String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // id and enable are both required. If either is missing, the result is -11.
            JSONObject dataObj = JSONObject.parseObject(dataJson);
            Long id = dataObj.getLong("id");
            Integer enable = dataObj.getInteger("enable");
            if (id == null || enable == null) {
                msg.setCode(-11L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            ShopInfoEntity entity = _shopLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("门店不存在");
                return msg;
            }
            // Any negative enable disables the shop (nstatus -1), and any other value enables it
            // (nstatus 0). For example, enable=-5 gives -1, while enable=0 or enable=1 give 0.
            if (enable < 0) {
                entity.setNstatus(-1);
            } else {
                entity.setNstatus(0);
            }
            _shopLogic.update(entity);
            // The cache is cleared from the in-memory entity. The returned view reflects the new
            // status.
            _globalService.cleanCache(entity);
            ShopInfoVO view = new ShopInfoVO(entity);
            msg.setData(view);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 新增或者编辑门店
     *
     * @return
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.edit")
    public MsgResponse save(@Context HttpRequest request,
                            @HeaderParam("Authorization") String cookie,
                            ShopInfoVO shopView) {
        // A null body is rejected before the caller is resolved.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (shopView == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            //验证权限
            if (loginUser.getCorpId() == null || loginUser.getCorpId() < 1) {
                msg.setCode(-2L);
                msg.setMsg("权限不够");
                return msg;
            }
            // The client address is resolved up front for the audit log written after a successful
            // create.
            String userIp = IpAddressUtil.getIpAddr(request);
            //验证数据
            String headerImg = shopView.getHeadImg();
            // headImg is a comma-separated list capped at four entries. StringUtils.split drops
            // empty tokens, so "a,,b" counts as two, while five names give -2.
            if (StringUtils.isNotEmpty(headerImg)) {
                String[] imgs = StringUtils.split(headerImg, ",");
                if (imgs != null && imgs.length > 4) {
                    msg.setCode(-2L);
                    msg.setMsg("图片太多了");
                    return msg;
                }
            }
            // The name is not required here. Only the four address parts are checked, each giving
            // -10 when missing.
            if (StringUtils.isEmpty(shopView.getAddress())
                    || StringUtils.isEmpty(shopView.getProvince())
                    || StringUtils.isEmpty(shopView.getCity())
                    || StringUtils.isEmpty(shopView.getDistrict())) {
                msg.setCode(-10L);
                msg.setMsg("请选择地址");
                return msg;
            }
            // Same 0 to 1440 bound as in updateBaseInfo, but with separate messages for the
            // opening and closing times.
            if (shopView.getOfficeTime() != null && (shopView.getOfficeTime() < 0 || shopView.getOfficeTime() > (24 * 60))) {
                msg.setCode(-123L);
                msg.setMsg("营业开始时间错误");
                return msg;
            }
            if (shopView.getCloseTime() != null && (shopView.getCloseTime() < 0 || shopView.getCloseTime() > (24 * 60))) {
                msg.setCode(-123L);
                msg.setMsg("营业结束时间错误");
                return msg;
            }

            // A null id selects the create branch; any id selects the edit branch.
            Long id = shopView.getId();
            if (id == null) {
                // If either half of the owner pair is missing, both are replaced by the caller's
                // corporation, so a partial pair is never stored. For example, orgId 5 with a null
                // orgType becomes the caller's corpId with the corp type.
                if (shopView.getOrgId() == null || shopView.getOrgType() == null) {
                    shopView.setOrgId(loginUser.getCorpId());
                    shopView.setOrgType(OrgTypeEnum.corp.getIndex());
                }

                // The entity is built after the owner defaults, so it carries them. It starts
                // enabled (nstatus 0) and is stamped with the caller's corpId. When checkShop
                // returns false, msg is returned as checkShop left it.
                ShopInfoEntity shopEntity = shopView.toEntity();
                shopEntity.setNstatus(0);
                shopEntity.setCorpId(loginUser.getCorpId());
                if (!checkShop(shopEntity, msg)) {
                    return msg;
                }
                // The owner must resolve, or the result is -200. It must also be a corporation, or
                // the result is -201. New shops therefore cannot hang under another shop.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(shopView.getOrgType(), shopView.getOrgId(), false);
                if (orgInfo == null) {
                    msg.setCode(-200L);
                    msg.setMsg("所属单位错误");
                    return msg;
                }

                CorpInfoEntity corpInfo = null;
                if (orgInfo instanceof CorpInfoEntity) {
                    corpInfo = (CorpInfoEntity) orgInfo;
                } else {
                    msg.setCode(-201L);
                    msg.setMsg("所属单位类型错误");
                    return msg;
                }
                // Counts the shops already under the owner. A null or non-positive limitShop means
                // no limit. The request is refused only when the limit is below the count: with a
                // limit of 3, three existing shops pass and a fourth is created, while four
                // existing shops give -300.
                Wheres where = Wheres.where().like("orgId", shopView.getOrgId()).like("orgType", shopView.getOrgType());
                int shopCount = (int) _shopLogic.getWhereCount(ShopInfoEntity.class, where);
                Integer limitShop = corpInfo.getLimitShops();
                if (limitShop != null && limitShop > 0 && limitShop < shopCount) {
                    msg.setCode(-300L);
                    msg.setMsg("已经超出了门店数量限制，请联系系统管理员");
                    return msg;
                }

                // A shop that getByName finds under the same owner blocks the create. It reuses
                // code -300, so the message tells the two cases apart.
                ShopInfoEntity exitShop = _shopLogic.getByName(shopView.getOrgId(), shopView.getOrgType(), shopView.getName());
                if (exitShop != null) {
                    msg.setCode(-300L);
                    msg.setMsg(shopView.getName() + " 已经存在，无法添加");
                    return msg;
                }
                // save returns the stored shop. Its id is needed for the audit log, and the cache
                // refresh depends on that log not throwing after the save.
                ShopInfoEntity newShop = _shopLogic.save(shopEntity);
                if (newShop == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }

                //记录日志到DB
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.shopLog.add, new Object[]{newShop.getName()});

                //成功后保存ID
                id = newShop.getId();
            } else {
                // In the edit branch, checkShop sees the stored entity before any request values
                // are copied onto it.
                ShopInfoEntity shopEntity = _shopLogic.get(shopView.getId());
                if (shopEntity == null) {
                    msg.setCode(-1L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                if (!checkShop(shopEntity, msg)) {
                    return msg;
                }
                shopView.update(shopEntity);
                // The name is set explicitly only when getByName finds no shop of that name under
                // the entity's owner. If one exists, including this same shop, this step leaves
                // the name as shopView.update left it.
                if (StringUtils.isNotEmpty(shopView.getName())) {
                    ShopInfoEntity oldShop = _shopLogic.getByName(shopEntity.getOrgId(), shopEntity.getOrgType(), shopView.getName());
                    if (oldShop == null) {
                        shopEntity.setName(shopView.getName());
                    }
                }

                long relt = _shopLogic.update(shopEntity);
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
            }
            // Runs for both branches, using the new id on create or the request id on edit. The
            // response echoes the request view, so on create its id stays as the client sent it.
            ShopInfoEntity cacheShop = _shopLogic.get(id);
            _globalService.cleanCache(cacheShop);
            msg.setData(shopView);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 门店派单方式编辑
     *
     * @param request
     * @param cookie
     * @param shopView
     * @return
     */
    @Path("distribe")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.distribe")
    @PermissionName("门店-物流派单方式编辑")
    public MsgResponse distribe(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                ShopInfoVO shopView) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // orgType must equal the shop type index. As in get, orgId therefore names the shop
        // itself.
        if (shopView == null || shopView.getOrgId() == null || shopView.getOrgType() != OrgTypeEnum.shop.getIndex()) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }

        PlatformUserEntity platformUser = getUserByToken(cookie);
        if (!checkLogin(platformUser, msg)) {
            return msg;
        }

        try {
            //验证数据
            ShopInfoEntity entity = _shopLogic.get(shopView.getOrgId());
            if (entity == null) {
                msg.setCode(-110L);
                msg.setMsg("门店不存在");
                return msg;
            }

            long relt = _shopLogic.update(entity);
            if (relt < 1) {
                msg.setCode(-30L);
                msg.setMsg("更新失败");
                return msg;
            }
            // The cache is cleared only after a successful update. The response echoes the request
            // view.
            _globalService.cleanCache(entity);
            msg.setData(shopView);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 删除门店
     *
     * @return
     */
    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.shop.del")
    @PermissionName("删除门店")
    public MsgResponse deleteShop(@Context HttpRequest request,
                                  @HeaderParam("Authorization") String cookie,
                                  String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // Only id is read from the body. A missing id gives -1 before any lookup.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            ShopInfoEntity shopInfoEntity = _shopLogic.get(id);
            if (shopInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("用户信息不存在");
                return msg;
            }
            // Deletion is refused while anything still references the shop. The checks run in
            // order: telephone users, WeChat users, houseworkers, then system users, each counted
            // for this shop. The first non-zero count returns -1 with its own message.
            long userCount = _userLogic.getUserCount4Org(shopInfoEntity.getId(), OrgTypeEnum.shop.getIndex(), UserTypeEnum.telUser4Org.getIndex());
            if (userCount > 0) {
                msg.setCode(-1L);
                msg.setMsg("该门店有电话用户，无法删除");
                return msg;
            }
            userCount = _userLogic.getUserCount4Org(shopInfoEntity.getId(), OrgTypeEnum.shop.getIndex(), UserTypeEnum.wechatUser4Org.getIndex());
            if (userCount > 0) {
                msg.setCode(-1L);
                msg.setMsg("该门店有微信用户，无法删除");
                return msg;
            }
            userCount = _userLogic.getUserCount4Org(shopInfoEntity.getId(), OrgTypeEnum.shop.getIndex(), UserTypeEnum.houseworker.getIndex());
            if (userCount > 0) {
                msg.setCode(-1L);
                msg.setMsg("该门店有家政工服务人员，无法删除");
                return msg;
            }
            userCount = _userLogic.getUserCount4Org(shopInfoEntity.getId(), OrgTypeEnum.shop.getIndex(), UserTypeEnum.sys.getIndex());
            if (userCount > 0) {
                msg.setCode(-1L);
                msg.setMsg("该门店有门店管理，无法删除");
                return msg;
            }

            // After the user checks, addresses linked to this shop also block deletion. Every
            // refusal uses code -1, so clients tell them apart by message.
            long userAddressCount = _userLogic.getUserAddressCount4LinkOrg(shopInfoEntity.getId(), OrgTypeEnum.shop.getIndex());
            if (userAddressCount > 0) {
                msg.setCode(-1L);
                msg.setMsg("该门店有用户的关联地址信息，无法删除");
                return msg;
            }


            // A shop is removed only after every count above is zero, and success leaves code 0
            // with no data.
            _shopLogic.delete(shopInfoEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

    /**
     * 设置门店的店长
     *
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @Path("setchief")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("center.shop.edit.chief")
    @PermissionName("设置门店店长")
    public MsgResponse setChiefShoper(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie,
                                      String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // This endpoint reads its input without resolving the caller. Both ids must be at
            // least 1 and the user type present, or the result is -1.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long shopId = queryObj.getLong("shopId");
            Long shopChiefUserId = queryObj.getLong("shopChiefUserId");
            Integer shopChiefUserType = queryObj.getInteger("shopChiefUserType");
            if (shopId == null || shopId < 1 || shopChiefUserId == null || shopChiefUserId < 1 || shopChiefUserType == null) {
                msg.setCode(-1L);
                msg.setMsg("必需是门店");
                return msg;
            }

            ShopInfoEntity shopEntity = _shopLogic.get(shopId);
            if (shopEntity == null) {
                msg.setCode(-100L);
                msg.setMsg("门店不存在");
                return msg;
            }

            // shopChiefUserType is non-null by now, so unboxing is safe. Any type other than
            // houseworker gives -100.
            if (shopChiefUserType != UserTypeEnum.houseworker.getIndex()) {
                msg.setCode(-100L);
                msg.setMsg("目前只支持服务人员出任店长");
                return msg;
            }

            // The candidate is loaded by both id and type. If none is found, the result is -1.
            OrgUserEntity orgUser = _userLogic.getOrgUser(shopChiefUserId, shopChiefUserType, false);
            if (orgUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return msg;
            }
            // The null check must come first: the comparisons below unbox getOrgType and call
            // longValue, which would throw on null.
            if (orgUser.getOrgType() == null || orgUser.getOrgId() == null) {
                msg.setCode(-1L);
                msg.setMsg("该用户不属于门店，无法设置为店长");
                return msg;
            }
            // The ids are compared as primitive longs, because != on two Long objects compares
            // references and fails for values outside the small cached range. The user must belong
            // to this exact shop: a houseworker of shop 8 cannot be chief of shop 9.
            if (orgUser.getOrgType() != OrgTypeEnum.shop.getIndex() || orgUser.getOrgId().longValue() != shopEntity.getId().longValue()) {
                msg.setCode(-100L);
                msg.setMsg("该用户不属于门店，无法设置为店长");
                return msg;
            }

            // The chief's id, type and user name are copied onto the shop record, so the name
            // shown is the one read at this moment.
            shopEntity.setShopChiefUserId(orgUser.getId());
            shopEntity.setShopChiefUserType(shopChiefUserType);
            shopEntity.setShopChiefUserName(orgUser.getUserName());
            _shopLogic.update(shopEntity);

            // The cache is refreshed only after the update, so readers see the new chief.
            _globalService.cleanCache(shopEntity);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
