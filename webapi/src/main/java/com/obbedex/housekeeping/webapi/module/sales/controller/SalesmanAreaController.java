/*
 * Exposes three POST endpoints under /homekeepingmgr/sales/area that list, create or update, and
 * delete the area links of a salesman, each guarded by its own permission. Every handler follows
 * the same sequence: it starts from a success response (code 0, empty message), resolves the
 * caller from the Authorization header through getUserByToken and checkLogin, parses the JSON body
 * with fastjson, and then calls the injected ISalesmanAreaLinkDBLogic. Bad input or an unknown id
 * returns code -1 with a message. Any exception is caught and turned into
 * AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message, so errors reach callers as a
 * response object.
 */
package com.obbedex.housekeeping.webapi.module.sales.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.validator.BeanValidators;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.sales.vo.SalesmanAreaLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesUserInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanAreaLinkDBLogic;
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

@NettyController
@Path("/homekeepingmgr/sales/area")
@Produces({ MediaType.APPLICATION_JSON })
@PermissionName("销售员管理")
public class SalesmanAreaController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(SalesmanAreaController.class);
    // Gateway for area-link rows; every count, find, get, save, update and delete in this class
    // goes through it.
    @Inject
    ISalesmanAreaLinkDBLogic _salesmanArealinkLogic;
    @Inject
    ISalesUserInfoDBLogic _salesUserLogic;

    @POST
    @Path("findlist")
    @Produces({ MediaType.APPLICATION_JSON })
    @RequiresPermissions("sales.user.area.view")
    @PermissionName("销售员-负责区域-查看")
    public MsgResponse getAreaList(@Context   HttpRequest request,
                                          @HeaderParam(value = "Authorization") String cookie, String queryString)
    {
        // Starts as success; later branches overwrite code and message only on failure.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // When checkLogin rejects the token, the response is returned as checkLogin left it,
            // before the body is parsed.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSON.parseObject(queryString);
            // pageNum defaults to 0 when absent. pageSize defaults to AppConstant.PAGE_MAX_SIZE
            // and goes through TypeUtils.castToInt, so a value sent as a string such as "20" still
            // becomes the Integer 20.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));

            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            // Both userId and userType are required because together they form the whole filter of
            // the query below.
            if (userId == null || userType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Results are sorted descending by country, then province, city, district, community,
            // buildings and unit, each key breaking ties left by the one before it.
            Wheres where = Wheres.where().equal("userId", userId).equal("userType", userType)
                    .orderDesc("country").orderDesc("province").orderDesc("city")
                    .orderDesc("district").orderDesc("community")
                    .orderDesc("buildings").orderDesc("unit");

            // The count uses the same where clause without pageNum and pageSize, so it reports all
            // matching links rather than the size of this page.
            msg.setCount(_salesmanArealinkLogic.getWhereCount(SalesmanAreaLinkEntity.class, where));

            List<SalesmanAreaLinkEntity> lists = _salesmanArealinkLogic.findWhere(SalesmanAreaLinkEntity.class, where,pageNum, pageSize);

            // Each entity is wrapped in a SalesmanAreaLinkVO and appended to the list the response
            // already holds; an empty page leaves data empty while count is still set.
            for (SalesmanAreaLinkEntity entity : lists) {
                SalesmanAreaLinkVO vo = new SalesmanAreaLinkVO(entity);
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            // The exception message is passed to the caller as the response message.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @POST
    @Path("edit")
    @Produces({ MediaType.APPLICATION_JSON })
    @RequiresPermissions("sales.user.area.edit")
    @PermissionName("销售员-负责区域-编辑")
    public MsgResponse edit(@Context   HttpRequest request, @HeaderParam(value = "Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            IpAddressUtil.getIpAddr(request);
            // The raw request body is logged at info level before it is parsed.
            logger.info(queryString);
            // The whole body maps onto the VO; its id decides between create and update.
            SalesmanAreaLinkVO vo = JSON.parseObject(queryString, SalesmanAreaLinkVO.class);

            // A missing, zero or negative id means create. BeanValidators.validate writes its
            // result into msg, and the call returns as soon as validation fails.
            if (vo.getId() == null || vo.getId() < 1) {
                //新建
                if (!BeanValidators.validate(vo, msg)) {
                    return msg;
                }
                SalesmanAreaLinkEntity areaLinkEntity = vo.toEntity();
                // StringUtils.isEmpty treats null and "" alike, so either one gets the default
                // country constant; a string of spaces is kept as sent.
                if (StringUtils.isEmpty(vo.getCountry())) {
                    areaLinkEntity.setCountry("中国");
                }
                // save returns the stored entity, which is converted back into a VO so that the
                // caller receives the saved row in data.
                areaLinkEntity = (SalesmanAreaLinkEntity) _salesmanArealinkLogic.save(areaLinkEntity);
                SalesmanAreaLinkVO vo2 = new SalesmanAreaLinkVO(areaLinkEntity);
                msg.setData(vo2);
                return msg;
            }

            //更新
            Long id = vo.getId();
            // The update path loads the existing row first, so vo.update applies the request onto
            // the stored row, and an unknown id returns code -1 instead of creating a row.
            SalesmanAreaLinkEntity areaLinkEntity = (SalesmanAreaLinkEntity) _salesmanArealinkLogic.get(id);
            if (areaLinkEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在");
                return msg;
            }

            vo.update(areaLinkEntity);
            _salesmanArealinkLogic.update(areaLinkEntity);

            // The update path returns the default success response with no data set.
            return msg;
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    @POST
    @Path("del")
    @Produces({ MediaType.APPLICATION_JSON })
    @RequiresPermissions("sales.user.area.del")
    @PermissionName("销售员-负责区域-删除")
    public MsgResponse del(@Context   HttpRequest request, @HeaderParam(value = "Authorization") String cookie, String queryString)
    {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSON.parseObject(queryString);
            Long id = queryObj.getLong("id");
            // An absent id or an id below 1 is rejected before any database access.
            if (id == null || id < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The row is loaded before deleting, so an unknown id yields code -1 rather than a
            // success; delete receives the loaded entity, not the id.
            SalesmanAreaLinkEntity areaLinkEntity = (SalesmanAreaLinkEntity) _salesmanArealinkLogic.get(id);
            if (areaLinkEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在");
                return msg;
            }

            _salesmanArealinkLogic.delete(areaLinkEntity);
            return msg;
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
