/*
 * Serves the management API for interview types: listing them by page, creating or updating one,
 * and deleting one. Every endpoint first resolves the caller from the Authorization header through
 * getUserByToken and checkLogin. Each reply starts with code 0, which becomes -1 when a rule fails
 * or AppConstant.RESPONSE_CODE_SYS_ERROR when an exception is caught. Writes are open only to
 * corp-level users, and updates and deletes are limited to rows of the caller's corp, which
 * isCorpInterviewType checks. Type rows form a tree through pid.
 */
package com.obbedex.housekeeping.webapi.module.mgr.interview.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewTypeEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.interview.vo.UserInterviewTypeVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewTypeDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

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
 * 回访类型
 */
@NettyController
@PermissionName("用户回访类型")
@Path("/homekeepingmgr/interview/type")
@Produces(MediaType.APPLICATION_JSON)
public class InterviewTypeController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(InterviewTypeController.class);

    /**
     * Data access for interview type rows; every read and write in this controller goes through
     * it, including the count check in isCorpInterviewType.
     */
    @Inject
    IUserInterviewTypeDBLogic _userInterviewTypeDBLogic;


    /**
     * Returns one page of interview types plus the total match count, newest id first. The body is
     * a JSON object with optional pageNum, pageSize, orgId, orgType, title (matched with like) and
     * pid. pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent, while pageNum stays null
     * when absent.
     */
    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.interview.type.view")
    @PermissionName("用户回访类型-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // A missing body makes parseObject return null, so the reads below throw and the catch
            // turns that into a system-error reply.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String title = queryObj.getString("title");
            Long pid = queryObj.getLong("pid");

            // Shop users cannot choose the scope: any orgId and orgType they sent is replaced by
            // their corp id and the corp org type, so they see their corp's types.
            if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()){
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .like("title", title)
                    .equal("pid", pid)
                    .orderDesc("id");

            // Count and page use the same where, so count is the total across all pages, not the
            // size of this page.
            long count = _userInterviewTypeDBLogic.getWhereCount(UserInterviewTypeEntity.class, where);
            msg.setCount(count);

            List<UserInterviewTypeEntity> entityList = _userInterviewTypeDBLogic.findWhere(UserInterviewTypeEntity.class, where, pageNum, pageSize);
            msg.getData().addAll(entityList);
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
     * Creates a type when the body has no id, otherwise updates the row with that id. Only corp
     * users may call it, and title, orgId and orgType must all be present in the body or the reply
     * is a parameter error.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.interview.type.edit")
    @PermissionName("新建回访-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            UserInterviewTypeVO interviewtypeVO = JSONUtil.json2Obj(dataString, UserInterviewTypeVO.class);
            if (StringUtils.isEmpty(interviewtypeVO.getTitle())
                    || interviewtypeVO.getOrgId() == null
                    || interviewtypeVO.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The orgId and orgType checked above are overwritten from the caller; for example, a
            // body with orgId 7 sent by a user of corp 3 is stored with orgId 3 and the corp org
            // type.
            interviewtypeVO.setOrgId(loginUser.getCorpId());
            interviewtypeVO.setOrgType(OrgTypeEnum.corp.getIndex());

            // A given pid only has to name an existing row; a null pid skips this lookup.
            if(interviewtypeVO.getPid() != null){
                UserInterviewTypeEntity entity = _userInterviewTypeDBLogic.get(interviewtypeVO.getPid());
                if(entity==null){
                    msg.setCode(-1L);
                    msg.setMsg("上级类型不存在");
                    return msg;
                }
            }

            // Creation replies with the entity returned by save, not with the request VO.
            if(interviewtypeVO.getId() == null){
                //新建
                UserInterviewTypeEntity entity = _userInterviewTypeDBLogic.save(interviewtypeVO.toEntity());
                msg.setData(entity);
                return msg;
            }

            // An update needs the id to belong to the caller's corp; ids of other orgs get the
            // same not-found message as ids that do not exist.
            if (!isCorpInterviewType(interviewtypeVO.getId(), loginUser)) {
                msg.setCode(-1L);
                msg.setMsg("回访类型不存在");
                return msg;
            }

            // toEntity is called separately for update and for cleanCache, and the reply carries
            // the request VO rather than a reloaded row.
            _userInterviewTypeDBLogic.update(interviewtypeVO.toEntity());
            _globalService.cleanCache(interviewtypeVO.toEntity());
            msg.setData(interviewtypeVO);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
        return msg;
    }

    /**
     * Deletes one type and its direct children. Only corp users may call it, the body must carry
     * an id, and the row must exist and belong to the caller's corp, otherwise the reply is code
     * -1.
     */
    @Path("dele")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.interview.type.edit")
    @PermissionName("删除回访类型-编辑")
    public MsgResponse deleInterviewType(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            UserInterviewTypeVO interviewType = JSONUtil.json2Obj(dataString, UserInterviewTypeVO.class);

            if(interviewType.getId() == null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            UserInterviewTypeEntity entity = _userInterviewTypeDBLogic.get(interviewType.getId());
            if(entity==null || !isCorpInterviewType(entity.getId(), loginUser)){
                msg.setCode(-1L);
                msg.setMsg("回访类型不存在");
                return msg;
            }
            //删除
            _userInterviewTypeDBLogic.delete(entity);
            //并删除下级
            Wheres where = Wheres.where()
                    .equal("pid", entity.getId())
                    .orderDesc("id");
            // Removes every row whose pid equals the deleted id; rows further down, under those
            // children, are not matched by this where.
            _userInterviewTypeDBLogic.deleteWhere(UserInterviewTypeEntity.class, where);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
        return msg;
    }

    /**
     * True when a row with this id exists with the caller's corp id and the corp org type; a count
     * is used, so no entity is loaded.
     */
    private boolean isCorpInterviewType(Long id, PlatformUserEntity loginUser) throws Exception {
        Wheres where = Wheres.where()
                .equal("id", id)
                .equal("orgId", loginUser.getCorpId())
                .equal("orgType", OrgTypeEnum.corp.getIndex());
        return _userInterviewTypeDBLogic.getWhereCount(UserInterviewTypeEntity.class, where) > 0;
    }
}
