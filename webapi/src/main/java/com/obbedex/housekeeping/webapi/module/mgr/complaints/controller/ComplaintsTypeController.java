/*
 * Manages complaint types, which link to a parent type through pid. Listing filters by org, title
 * and parent. Saving checks that the caller is corp-level, owns the target org and, when a parent
 * is named, that the parent exists; it then creates or updates the type. Deleting removes a type
 * together with the rows whose pid points at it. Every endpoint follows the same pattern: token
 * lookup, `checkLogin` early return, and a catch-all that reports `RESPONSE_CODE_SYS_ERROR` with
 * the exception message.
 */
package com.obbedex.housekeeping.webapi.module.mgr.complaints.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsTypeEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.complaints.vo.KFComplaintsTypeVO;
import com.obbedex.housekeeping.webapi.module.mgr.interview.vo.UserInterviewTypeVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.IKFComplaintsTypeDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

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
@PermissionName("用户投诉类型")
@Path("/homekeepingmgr/complaints/type")
@Produces(MediaType.APPLICATION_JSON)
public class ComplaintsTypeController extends ApiBaseController{

    protected static final Logger logger = LoggerFactory.getLogger(ComplaintsTypeController.class);

    /**
     * DB access for complaint type rows, used for listing, get, save, update and delete by
     * condition.
     */
    @Inject
    IKFComplaintsTypeDBLogic _kFComplaintsTypeDBLogic;

    /**
     * Lists types a page at a time. pageSize defaults to `AppConstant.PAGE_MAX_SIZE` when absent,
     * and pageNum is passed on as read.
     */
    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.interview.type.view"})
    @PermissionName("用户投诉类型-查看")
    public MsgResponse getlist(@Context HttpRequest tokenRequest, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
            {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId=queryObj.getLong("orgId");
            Integer orgType=queryObj.getInteger("orgType");
            String title = queryObj.getString("title");
            Long pid=queryObj.getLong("pid");
            //判断权限
            if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()){
                orgId=loginUser.getCorpId();
                orgType=OrgTypeEnum.corp.getIndex();
            }
            // Title is matched with `like` while orgId, orgType and pid must match exactly.
            // Results come newest id first.
            Wheres where = Wheres.where().equal("orgId",orgId).equal("orgType",orgType).like("title", title).equal("pid",pid)
                    .orderDesc("id");
            long count = _kFComplaintsTypeDBLogic.getWhereCount(KFComplaintsTypeEntity.class,where);
            msg.setCount(count);
            List<KFComplaintsTypeEntity> entityList = _kFComplaintsTypeDBLogic.findWhere(KFComplaintsTypeEntity.class,where, pageNum, pageSize);
            // Entities are returned as stored, with no VO conversion, unlike the complaint log
            // list.
            msg.getData().addAll(entityList);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.interview.type.edit"})
    @PermissionName("新建投诉-编辑")
    public MsgResponse edit(@Context HttpRequest tokenRequest, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
            {
                return msg;
            }
            // Only corp-level users may create or edit types.
            if(loginUser.getOrgType()!= OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            KFComplaintsTypeVO interviewtypeVO = (KFComplaintsTypeVO) JSONUtil.json2Obj(dataString, KFComplaintsTypeVO.class);
            // title, orgId and orgType are all required, on both create and update.
            if(StringUtils.isEmpty(interviewtypeVO.getTitle()) || interviewtypeVO.getOrgId()==null ||
                    interviewtypeVO.getOrgType()==null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The target orgId must equal the caller's corpId, so a type is always written under
            // the caller's own corp.
            if(!Objects.equals(interviewtypeVO.getOrgId(), loginUser.getCorpId())){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            // When pid is given, `get` must return a row for it, or the request fails with
            // "上级类型不存在". A null pid skips this check.
            if(interviewtypeVO.getPid()!=null){
                KFComplaintsTypeEntity entity=(KFComplaintsTypeEntity) _kFComplaintsTypeDBLogic.get(interviewtypeVO.getPid());
                if(entity==null) {
                    msg.setCode(-1L);
                    msg.setMsg("上级类型不存在");
                    return msg;
                }
            }
            // Create returns the entity as handed back by `save`. Update instead returns the
            // submitted VO.
            if(interviewtypeVO.getId()==null){
                KFComplaintsTypeEntity entity= (KFComplaintsTypeEntity) _kFComplaintsTypeDBLogic.save(interviewtypeVO.toEntity());
                msg.setData(entity);
                return msg;
            }else{
                // When the stored row exists, its orgId must be the caller's corp before the
                // update goes ahead.
                KFComplaintsTypeEntity old=(KFComplaintsTypeEntity) _kFComplaintsTypeDBLogic.get(interviewtypeVO.getId());
                if(old!=null && !Objects.equals(old.getOrgId(), loginUser.getCorpId())){
                    msg.setCode(-1L);
                    msg.setMsg("您的权限不够");
                    return msg;
                }
                _kFComplaintsTypeDBLogic.update(interviewtypeVO.toEntity());
                msg.setData(interviewtypeVO);
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    @Path("dele")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.interview.type.edit"})
    @PermissionName("删除投诉类型-编辑")
    public MsgResponse deleInterviewType(@Context HttpRequest tokenRequest, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
            {
                return msg;
            }
            if(loginUser.getOrgType()!= OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            // The body is parsed as a `UserInterviewTypeVO`; only its id is read.
            UserInterviewTypeVO interviewType = (UserInterviewTypeVO) JSONUtil.json2Obj(dataString, UserInterviewTypeVO.class);
            if(interviewType.getId()==null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            KFComplaintsTypeEntity entity = (KFComplaintsTypeEntity) _kFComplaintsTypeDBLogic.get(interviewType.getId());
            // This endpoint tells "not found" apart from "not yours" by message, unlike the log
            // controller's delete.
            if(entity==null){
                msg.setCode(-1L);
                msg.setMsg("投诉类型不存在");
                return msg;
            }
            if(!Objects.equals(entity.getOrgId(), loginUser.getCorpId())){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            // The type is deleted first. `deleteWhere` then removes the rows whose pid equals its
            // id: deleting type 7 also removes every type with pid 7.
            _kFComplaintsTypeDBLogic.delete(entity);
            Wheres where = Wheres.where().equal("pid",entity.getId())
                    .orderDesc("id");
            _kFComplaintsTypeDBLogic.deleteWhere(KFComplaintsTypeEntity.class,where);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
