/*
 * Serves two JSON endpoints for attendance records: a paged list scoped to the caller's
 * organisation, and an insert-or-update of one record. Each endpoint resolves the caller from the
 * Authorization token and parses the raw body as JSON. Each reports failures through the response
 * code and message rather than an HTTP status. The listing narrows the requested organisation by
 * the caller's org type, fetches the total count and one page, and attaches user details to each
 * row. The edit looks a record up by user, user type and day, then inserts or updates it.
 */
package com.obbedex.housekeeping.webapi.module.user.times.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户考勤管理
 */
@NettyController
@Path("/homekeepingmgr/user/attendance")
@Produces({ "application/json" })
@PermissionName(value = "用户考勤管理")
public class UserAttendanceController extends ApiBaseController {
    final static protected Logger logger = LoggerFactory.getLogger(UserAttendanceController.class);

    // Injected attendance logic shared by both endpoints; the listing bypasses it and queries its
    // DAO directly.
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;

    /**
     * 用户考勤记录
     * @param request
     * @param token
     * @param queryString
     * @return
     */
    @POST
    @Path("info/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.attendance.view")
    @PermissionName(value = "用户考勤管理-查看")
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization")String token, String queryString)
    {
        // Code 0 with an empty message marks success; every early return below overwrites both
        // with -1 and a reason.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(token);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // When the body has no pageSize, AppConstant.PAGE_MAX_SIZE is used; pageNum has no
            // default and is passed on as read, possibly null.
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            // Both fields are required even for shop users, whose values are then replaced by
            // their own shop below.
            if(orgId == null || orgType == null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            //检查权限

            //集团--所有员工
            //机构--机构员工
            //门店--门店员工
            if(loginUser.getOrgType().intValue() == OrgTypeEnum.shop.getIndex()){
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            }else{
                // For other callers, the requested org must resolve to a corp whose id matches the
                // caller's corpId; Objects.equals also rejects a null corp id.
                CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(orgType, orgId, true));
                if(orgCorp == null || !Objects.equals(orgCorp.getId(), loginUser.getCorpId())){
                    msg.setCode(-1L);
                    msg.setMsg("没有权限");
                    return msg;
                }
            }
            //查询条件
            Wheres where = Wheres.where()
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .gt("dayTime", startTime)
                    .lt("dayTime", endTime);
            // corpId is filled only when the target is a corp, so for a corp with id 7 the DAO
            // gets corpId 7, orgId 7; for any other org it gets corpId null.
            Long corpId = null;
            if(orgType.intValue() == OrgTypeEnum.corp.getIndex()){
                corpId = orgId;
            }

            // The count uses the same conditions as the page query but no paging, so it gives the
            // total for the client's pager.
            msg.setCount(_userAttendanceLogic.getDao().getUserAttendanceCount(where, corpId, orgId, orgType, userType));
            List<UserAttendanceInfoEntity> mlist = _userAttendanceLogic.getDao().getUserAttendanceInfoList(where, corpId, orgId, orgType, userType, pageNum, pageSize);
            for(UserAttendanceInfoEntity info : mlist){
                UserAttendanceInfoVO vo = new UserAttendanceInfoVO(info);
                //获取用户信息
                OrgUserEntity orgUser = _userLogic.getOrgUser(info.getUserId(), info.getUserType(), true);
                vo.copyUserInfo(orgUser);

                msg.getData().add(vo);
            }

            return msg;
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * 编辑考勤记录
     * @param request
     * @param token
     * @param queryString
     * @return
     */
    @POST
    @Path("info/edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.attendance.edit")
    @PermissionName(value = "用户考勤管理-编辑")
    public MsgResponse editInfo(@Context HttpRequest request, @HeaderParam("Authorization")String token, String queryString)
    {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(token);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            UserAttendanceInfoVO bean = JSONObject.parseObject(queryString, UserAttendanceInfoVO.class);
            // dayTime is not checked here; it is passed as-is into the lookup below.
            if(bean.getUserId() == null || bean.getUserType() == null || bean.getAttendanceType() == null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            //考勤类型
            AttendanceTypeEnum attendanceType = AttendanceTypeEnum.valueOf(bean.getAttendanceType());
            // A null result from the enum lookup is treated as no type chosen and rejected.
            if(attendanceType == null){
                msg.setCode(-1L);
                msg.setMsg("请选择考勤类型");
                return msg;
            }

            //检查记录是否存在
            UserAttendanceInfoEntity userAttendanceInfo = _userAttendanceLogic.getUserAtendanceInfo(bean.getUserId(), bean.getUserType(), bean.getDayTime());
            if(userAttendanceInfo == null){
                userAttendanceInfo = bean.toEntity();
                // Missing start or end times default to 0 only on insert; on update, bean.update
                // decides which fields change.
                if(bean.getStartTime() == null){
                    userAttendanceInfo.setStartTime(0);
                }
                if(bean.getEndTime() == null){
                    userAttendanceInfo.setEndTime(0);
                }
                // The saved instance returned by save replaces the local one, so the response
                // carries what save returned.
                userAttendanceInfo = (UserAttendanceInfoEntity)_userAttendanceLogic.save(userAttendanceInfo);
            }
            else{
                bean.update(userAttendanceInfo);
                _userAttendanceLogic.update(userAttendanceInfo);
            }
            // The response data is the entity itself, not the VO used for listing.
            msg.setData(userAttendanceInfo);

            return msg;
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
