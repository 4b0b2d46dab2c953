/*
 * Lists, adds and deletes an organization's payment types, which are stored as dictionary tree
 * rows whose dtype is "orgPayType". Each POST handler starts from a response with code 0 and an
 * empty message. It resolves the caller from the Authorization token through the inherited
 * getUserByToken and checkLogin, and returns the response as checkLogin left it when login fails.
 * Reads and writes go through the injected IOrgDicTreeDBService, either its own getOrgDic/add or
 * the DAO it exposes. Any exception is logged and reported as AppConstant.RESPONSE_CODE_SYS_ERROR
 * with the exception's message.
 */
package com.obbedex.housekeeping.webapi.module.org.corp.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.vo.OrgPayTypeView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgDicTreeDBService;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.inject.Inject;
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

//公司相关字典（例如：支付类型等 ）

@Path("/homekeepingmgr/corp/settings/paytype")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "公司管理")
public class CorpInfo4PayTypeController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(CorpInfo4PayTypeController.class);

    /**
     * All three handlers share this service: getOrgDic and add work on the (orgId, orgType, dtype,
     * name) key, and getOrgDicDao gives the raw count, page, get and delete calls.
     */
    @Inject
    IOrgDicTreeDBService _dicLogic;

    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("pay.corp.company.view")
    @PermissionName(value = "公司支付管理查看")
    public MsgResponse getpayTypelist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString)
    {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // The request body is the raw JSON text; a body that is missing or not a JSON object
            // makes one of the following reads throw, and the catch below reports that as a system
            // error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // castToInt accepts either a number or a numeric string; pageNum has no default and is
            // passed on as sent.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");//组织 编号
            Integer orgType= queryObj.getInteger("orgType");//组织 类型

            // The same condition object feeds both the count and the page query, so the total and
            // the page always describe the same filter; dtype is fixed so only payment-type rows
            // of the given org are matched.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("dtype", "orgPayType")
                    .orderDesc("id");

            // The count is the number of all matching rows, not the size of the returned page, so
            // a client can compute the page count from it.
            msg.setCount(_dicLogic.getOrgDicDao().getCountWhere(OrgDicTreeEntity.class, where));

            List<OrgDicTreeEntity> entityList = _dicLogic.getOrgDicDao().getWhereEntityList(OrgDicTreeEntity.class,where, pageNum, pageSize);

            for (OrgDicTreeEntity entity : entityList) {
                OrgPayTypeView view = new OrgPayTypeView(entity);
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
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("pay.corp.company.edit")
    @PermissionName(value = "公司支付管理编辑")
    public MsgResponse paytypeSave(@Context HttpRequest request, @HeaderParam("Authorization") String token, OrgPayTypeView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        bean.getId();

        // This check runs before the login check, so a request missing orgId, orgType or name gets
        // -11 even without a valid token.
        if ((bean.getOrgId() == null || bean.getOrgType() == null
                || StringUtils.isEmpty(bean.getName()))) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // A row with the same org, org type, dtype and name counts as a duplicate and stops
            // the add with -10 before anything is written.
            OrgDicTreeEntity orgPayDic = _dicLogic.getOrgDic(bean.getOrgId(),bean.getOrgType(),"orgPayType",bean.getName());
             if(orgPayDic != null){
                 msg.setCode(-10L);
                 msg.setMsg("支付方式已经存在，无法添加");
                 return msg;
             }

            // add returns the stored entity or null; null is reported with the same -10 code as a
            // duplicate, so only the message tells the two cases apart.
            orgPayDic = _dicLogic.add(bean.getOrgId(),bean.getOrgType(),"orgPayType",bean.getName());

            if(orgPayDic == null){
                msg.setCode(-10L);
                msg.setMsg("添加失败");
                return msg;
            }

            msg.setCode(0L);
            // The response carries a view built from the stored entity rather than the request
            // bean, so the client receives the id assigned on insert.
            msg.setData(new OrgPayTypeView(orgPayDic));
            msg.setMsg("添加成功");

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }

    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("pay.corp.company.edit")
    @PermissionName(value = "公司支付管理编辑")
    public MsgResponse paytypeDelete(@Context HttpRequest request, @HeaderParam("Authorization") String token, OrgPayTypeView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // Only the id is read from the body; a missing id is rejected with -11 before the token is
        // checked.
        Long id = bean.getId();

        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // The row is fetched by primary key alone; an id that matches nothing yields -111.
            OrgDicTreeEntity entity =_dicLogic.getOrgDicDao().get(OrgDicTreeEntity.class,id);

            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("支付不存在");
                return msg;
            }

            // The cache entry is cleared after the DAO delete, and the response view is built from
            // the entity already in memory, so it echoes the deleted row's fields.
            _dicLogic.getOrgDicDao().delete(entity);
            _globalService.cleanCache(entity);

            OrgPayTypeView view = new OrgPayTypeView(entity);

            msg.setData(view);

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }
}
