/*
 * Serves POST endpoints that search, read, create, update and cache-evict corporation records, and
 * that copy a corporation's head image, hotline and closing time onto selected shops. Each handler
 * starts from a response with code 0, authenticates the Authorization token through getUserByToken
 * and checkLogin inherited from ApiBaseController, and maps any exception to
 * AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message. Corporation reads and writes go
 * through ICorpInfoLogic and shop writes through IShopLogic. After a change, the affected entity
 * is evicted through the inherited _globalService.cleanCache. Empty-body and missing-id checks run
 * before the login check, so they answer even without a valid token.
 */
package com.obbedex.housekeeping.webapi.module.org.corp.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.ICorpConfigLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.Collection;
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

@Path("/homekeepingmgr/company")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "公司管理")
public class CorpInfoController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(CorpInfoController.class);

    //公司业务逻辑
    @Inject
    private ICorpInfoLogic _corpInfoLogic;

    /**
     * Used only when a corporation's shop-facing fields are copied to its shops, to persist each
     * changed shop.
     */
    @Inject
    IShopLogic _shopLogic;

    @Inject
    ICorpConfigLogic _corpConfig;


    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("corp.company.view")
    @PermissionName(value = "企业公司编辑")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString)
    {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // A body that is missing or not a JSON object makes the reads below throw, which the
            // catch turns into a system-error response.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize defaults to AppConstant.PAGE_MAX_SIZE when absent; pageNum is passed
            // through unchanged, possibly null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            String name = queryObj.getString("name");
            String code = queryObj.getString("code");
            String address = queryObj.getString("address");
            String telephone = queryObj.getString("telephone");
            String province= queryObj.getString("province");
            String city= queryObj.getString("city");
            String district= queryObj.getString("district");
            // nstatus defaults to 0, so a search without it only returns corporations in status 0;
            // new corporations are saved with status 0 by the save endpoint, so a default search
            // includes them.
            Integer nstatus= queryObj.getInteger("nstatus");
            if(nstatus==null)
                nstatus=0;

            // The text fields are matched with like and the status with equal, and results are
            // ordered newest id first; the same condition object feeds both the count and the page
            // query.
            Wheres where = Wheres.where()
                    .like("name",name)
                    .like("code",code)
                    .like("address",address)
                    .like("telephone",telephone)
                    .like("province",province)
                    .equal("nstatus",nstatus)
                    .like("city",city)
                    .like("district",district)
                    .orderDesc("id");

            // The count is the total number of matches, not the page size, so it is set
            // independently of pageNum and pageSize.
            msg.setCount(_corpInfoLogic.getWhereCount(CorpInfoEntity.class,where));
            //根据条件查询
            List<CorpInfoEntity> entityList = _corpInfoLogic.findWhere(CorpInfoEntity.class,where, pageNum, pageSize);

            for (CorpInfoEntity entity : entityList) {
                CorpInfoView view = new CorpInfoView(entity);
                msg.getData().add(view);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }


    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("corp.company.edit")
    @PermissionName(value = "企业公司编辑")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String token, CorpInfoView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // The id is the only field read from the body; without it the handler answers -11 before
        // checking the token.
        Long id = bean.getId();

        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // A missing corporation answers -111; otherwise the entity read here is what gets
            // evicted and returned.
            CorpInfoEntity entity = _corpInfoLogic.get(id);

            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("公司不存在");
                return msg;
            }

            // In this handler the corporation is evicted from the global cache and then returned
            // as it was read through _corpInfoLogic.
            _globalService.cleanCache(entity);

            CorpInfoView view = new CorpInfoView(entity);

            msg.setData(view);

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }


    @POST
    @Path("get")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("corp.company.view")
    @PermissionName(value = "企业公司编辑")
    public MsgResponse getCorp(@Context HttpRequest request, @HeaderParam("Authorization") String token, CorpInfoView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // Read-only lookup by id: a missing id gives -11 and an unknown id gives -111, the same
        // codes the delete endpoint uses.
        Long id = bean.getId();

        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            CorpInfoEntity entity = _corpInfoLogic.get(id);

            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("公司不存在");
                return msg;
            }

            CorpInfoView view = new CorpInfoView(entity);

            msg.setData(view);

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }


    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("corp.company.edit")
    @PermissionName(value = "企业公司编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, CorpInfoView corpInfoView) {
        // One endpoint covers both cases: a body without id creates a corporation, and a body with
        // id updates the stored one.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        if (corpInfoView == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            //以下是创建公司信息
            Long id = corpInfoView.getId();

            // Creation first requires address, province, city and district, answering -10 if any
            // is empty.
            if (id == null) {
                if(StringUtils.isEmpty(corpInfoView.getAddress())||StringUtils.isEmpty(corpInfoView.getProvince())||
                        StringUtils.isEmpty(corpInfoView.getCity())||StringUtils.isEmpty(corpInfoView.getDistrict()))
                {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }

                CorpInfoEntity corpInfo = corpInfoView.toEntity();

                // The status is forced to 0 whatever the request carried, which matches the
                // default status filter of the list endpoint.
                corpInfo.setNstatus(0);

                // Name, code and coordinates are checked on the converted entity and answer -122
                // instead. For example, a body with a full address but no lat gets -122, while one
                // missing city already stopped above with -10.
                if (StringUtils.isEmpty(corpInfo.getName()) || StringUtils.isEmpty(corpInfo.getCode())
                        || corpInfo.getLat() == null || corpInfo.getLng() == null) {
                    msg.setCode(-122L);
                    msg.setMsg("基础参数错误");
                    return msg;
                }

                //添加
                CorpInfoEntity newCorp = _corpInfoLogic.save(corpInfo);

                if (newCorp == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }

                // The response is built from the saved entity so it carries the new id; returning
                // here keeps creation from falling into the update path below, and no cache
                // eviction is done for a new record.
                msg.setData(new CorpInfoView(newCorp));

                return msg;
            }

            //以下是修改企业公司信息
            CorpInfoEntity corpInfo = _corpInfoLogic.get(id);

            if (corpInfo == null) {
                msg.setCode(-2L);
                msg.setMsg("数据错误");
                return msg;
            }

            // The view copies its fields onto the loaded entity. The required-field checks of the
            // create path are not applied to updates; which fields are copied is decided by
            // CorpInfoView.update.
            corpInfoView.update(corpInfo);

            // A result below 1 is treated as failure with -30, and the cache is only cleared after
            // a successful update.
            long relt = _corpInfoLogic.update(corpInfo);

            if (relt < 1L) {
                msg.setCode(-30L);
                msg.setMsg("更新失败");
                return msg;
            }

            _globalService.cleanCache(corpInfo);

            // The response echoes the request view, not a fresh read of the entity.
            msg.setData(corpInfoView);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }

    @Path("shop/user/bind")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("corp.company.shop.bind.edit")
    @PermissionName(value = "企业公司门店绑定操作")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject dataJsonObj = JSONObject.parseObject(dataJson);
            dataJsonObj.getLong("orgId");//组织 编号
            dataJsonObj.getInteger("orgType");//组织 类型
            dataJsonObj.getString("shops");//门店列表

            return msg;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }

    @Path("public/corps/eshopinfo")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("corp.eshop.info.toshops")
    @PermissionName(value = "公司电商信息同步到多家门店")
    public MsgResponse corpEshopInfo2Shops(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject dataJsonObj = JSONObject.parseObject(dataJson);
            Long orgId = dataJsonObj.getLong("orgId");//组织 编号
            Integer orgType= dataJsonObj.getInteger("orgType");//组织 类型
            JSONArray shopIdArray = dataJsonObj.getJSONArray("shops");//门店ID列表

            // shops, orgId and orgType must all be present, and orgType must be the corporation
            // type from OrgTypeEnum; otherwise the handler answers -2.
            if (shopIdArray == null || orgType == null || orgId == null || orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-2L);
                msg.setMsg("数据错误");
                return msg;
            }

            // The corporation supplies the values copied below, so an unknown orgId stops with -10
            // before any shop is touched.
            CorpInfoEntity corp = _corpInfoLogic.get(orgId);

            if(corp == null)
            {
                msg.setCode(-10L);
                msg.setMsg("公司不存在");
                return msg;
            }

            // The id list is converted to Long and handed to getShops together with orgId; only
            // shops it returns are changed, and ids it leaves out are skipped without an error.
            List<Long> shopIdList= shopIdArray.toJavaList(Long.class);
            Collection<ShopInfoEntity> shopList = _corpInfoLogic.getShops(orgId,shopIdList);

            // Each returned shop gets the corporation's head image, hotline and closing time,
            // overwriting its own values even when the corporation's are null, and is saved with
            // its own update call, so an exception part way leaves earlier shops already updated.
            for(ShopInfoEntity shop : shopList)
            {
                shop.setHeadImg(corp.getHeadImg());//公司头像
                shop.setHotline(corp.getHotline());//热线电话号码
                shop.setCloseTime(corp.getCloseTime());//关门时间
                _shopLogic.update(shop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        // On success the response has code 0 and no data.
        return msg;
    }
}
