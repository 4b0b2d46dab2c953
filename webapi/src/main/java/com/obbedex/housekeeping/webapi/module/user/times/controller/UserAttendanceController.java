/*
 * Serves the attendance REST endpoints: a paged list query, create-or-edit of one user's record
 * for a day, a single-day lookup, and an Excel export. The package-private findList helper holds
 * the shared logic, so the list endpoint and the export both pass through the same org permission
 * check and query. It returns a status response and fills a list the caller supplies. Edits store
 * start and end as second offsets from the start of the day, then reset the org's booking
 * schedule. The export groups the query results per user and lays them out as one row per org user
 * and one column per day.
 */
package com.obbedex.housekeeping.webapi.module.user.times.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description:
 * 用户考勤相关操作
 */
@NettyController
@Path("/homekeepingmgr/user/attendance")
@Produces(MediaType.APPLICATION_JSON)
@PermissionName("用户考勤管理")
public class UserAttendanceController extends ApiBaseController{
    protected final static Logger logger = LoggerFactory.getLogger(UserAttendanceController.class);

    /**
     * Supplies the DAO for the count and page queries, plus the per-day lookup, save, update and
     * cache clearing used by the edit endpoint.
     */
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;


    /**
     * Two outputs: the returned response carries code 0 with the total count, or -1 when access is
     * denied, and the converted records are added to voList. loginUser is dereferenced at once, so
     * callers must have checked the login first. The export passes null for pageNum and pageSize.
     */
    ListMsgResponse findList(PlatformUserEntity loginUser, Long orgId, Integer orgType, Long userId, Integer userType,
                             long startTime, long endTime, Integer pageNum, Integer pageSize, List<UserAttendanceInfoVO> voList) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        // A missing userType falls back to the houseworker type for both the filter and the DAO
        // calls.
        if (userType == null) {
            userType = UserTypeEnum.houseworker.getIndex();
        }
        // A shop login has the requested orgId and orgType replaced by its own, so a shop can only
        // ever query its own org.
        if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            orgId = loginUser.getOrgId();
            orgType = loginUser.getOrgType();
        } else {
            // 其他账号只能查看本公司的机构
            CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(orgType, orgId, true));
            // Denies access when the org's corp cannot be resolved or belongs to another corp;
            // Objects.equals also copes with null ids.
            if (orgCorp == null || !Objects.equals(orgCorp.getId(), loginUser.getCorpId())) {
                msg.setCode(-1);
                msg.setMsg("没有权限");
                return msg;
            }
        }

        // The range is inclusive at the start and exclusive at the end. For example, startTime
        // 1000 gives dayTime > 999, so 1000 is included, and dayTime < endTime leaves endTime
        // itself out.
        Wheres where = Wheres.where().equal("userId", userId)
                                .equal("userType", userType)
                                .gt("dayTime", startTime - 1)
                                .lt("dayTime", endTime);

        // corpId is set only when the org itself is a corp; for other org types the DAO gets null
        // here and relies on orgId and orgType.
        Long corpId = null;
        if (orgType == OrgTypeEnum.corp.getIndex()) {
            corpId = orgId;
        }
        // Count and page use the same filters, so the count covers all matches while the page is
        // limited by pageNum and pageSize.
        msg.setCount(_userAttendanceLogic.getDao().getUserAttendanceCount(where, corpId, orgId, orgType, userType));
        List<UserAttendanceInfoEntity> mlist = _userAttendanceLogic.getDao().getUserAttendanceInfoList(where, corpId, orgId, orgType, userType, pageNum, pageSize);
        for (UserAttendanceInfoEntity info : mlist) {
            UserAttendanceInfoVO vo = new UserAttendanceInfoVO(info);
            // Each record costs one user lookup to attach its display fields, so a page of N
            // records makes N lookups.
            OrgUserEntity orgUser = _userLogic.getOrgUser(info.getUserId(), info.getUserType(), true);
            vo.copyUserInfo(orgUser);
            voList.add(vo);
        }
        return msg;
    }

    @POST
    @Path("info/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.attendance.view")
    @PermissionName("用户考勤管理-查看")
    public MsgResponse findList(@Context HttpRequest request,
                                            @HeaderParam("Authorization") String cookie,
                                            String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // Without a pageSize key the page size defaults to AppConstant.PAGE_MAX_SIZE; pageNum
            // stays null when absent.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId =  queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startTime =  queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");

            // userId and userType are optional filters; only the org and the time range are
            // required.
            if (orgId == null || orgType == null || startTime == null || endTime == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            List<UserAttendanceInfoVO> volist = Lists.newArrayList();
            ListMsgResponse msg1 = findList(loginUser, orgId, orgType, userId, userType,
                    startTime, endTime, pageNum, pageSize, volist);
            // A permission failure from the helper is returned unchanged, with code -1 and its
            // message.
            if (msg1.getCode() < 0) {
                return msg1;
            }
            msg.setCount(msg1.getCount());

            for(UserAttendanceInfoVO vo : volist) {
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // Any exception, including a body that fails to parse, becomes a system-error response
            // carrying the exception message.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;

    }

    /**
     * 编辑用户考勤信息
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("info/edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.attendance.edit")
    @PermissionName("用户考勤管理-编辑")
    public MsgResponse editInfo(@Context HttpRequest request,
                                                   @HeaderParam("Authorization") String cookie,
                                                   String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            UserAttendanceInfoVO bean = JSONObject.parseObject(queryString, UserAttendanceInfoVO.class);
            // All four fields are needed to identify the day and the attendance kind; start and
            // end times are optional.
            if (bean.getUserId() == null || bean.getUserType() == null || bean.getAttendanceType() == null || bean.getDayTime() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            OrgUserEntity orgUser = _userLogic.getOrgUser(bean.getUserId(), bean.getUserType(), false);
            if (orgUser == null) {
                msg.setCode(-1);
                msg.setMsg("用户不存在");
                return msg;
            }

            // An attendance type index that the enum lookup cannot resolve to a constant is
            // rejected here.
            AttendanceTypeEnum attendanceType = AttendanceTypeEnum.valueOf(bean.getAttendanceType());
            if (attendanceType == null) {
                msg.setCode(-1);
                msg.setMsg("请选择考勤类型");
                return msg;
            }

            // Normalised to midnight so that a record is stored once per day, and used as the base
            // for the time offsets below.
            long dayTime = TimeUtils.getBeginOfDay(bean.getDayTime());
            UserAttendanceInfoEntity userAttendanceInfo = _userAttendanceLogic.getUserAtendanceInfo(bean.getUserId(), bean.getUserType(), bean.getDayTime());
            if (userAttendanceInfo == null) {
                // A new record with start after end is rejected with -10; the edit path uses -20
                // for the same check so the two cases can be told apart.
                if (bean.getStartTime() != null
                        && bean.getEndTime() != null
                        && bean.getStartTime() > bean.getEndTime()) {
                    msg.setCode(-10);
                    msg.setMsg("时间设置不正确");
                    return msg;
                }

                userAttendanceInfo = bean.toEntity();
                // Times are stored as seconds after the start of the day. For example, a start 9
                // hours after dayTime is 32,400,000 ms, and dividing by 1000 gives 32400. A null
                // start or a value below 1 is stored as 0, meaning no time set.
                if (bean.getStartTime() != null && bean.getStartTime() >= 1) {
                    userAttendanceInfo.setStartTime((int)((bean.getStartTime() - dayTime)/ TimeUnit.SECONDS.toMillis(1)));
                }else {
                    userAttendanceInfo.setStartTime(0);
                }
                if (bean.getEndTime() != null && bean.getEndTime() >= 1) {
                    userAttendanceInfo.setEndTime((int)((bean.getEndTime() - dayTime)/ TimeUnit.SECONDS.toMillis(1)));
                } else {
                    userAttendanceInfo.setEndTime(0);
                }

                userAttendanceInfo.setDayTime(dayTime);
                userAttendanceInfo = _userAttendanceLogic.save(userAttendanceInfo);
            } else {
                // 编辑的时候注意判断时间是否合理，比如休息，后面的开始时间为0
                if (bean.getStartTime() != null
                        && bean.getEndTime() != null
                        && bean.getStartTime() > bean.getEndTime()) {
                    msg.setCode(-20);
                    msg.setMsg("时间设置不正确");
                    return msg;
                }

                // The existing entity is updated from the bean in place. Cached copies are cleared
                // both before and after the update, and then the attendance logic's own cache is
                // dropped.
                bean.update(userAttendanceInfo);
                _globalService.cleanCache(userAttendanceInfo);
                _userAttendanceLogic.update(userAttendanceInfo);
                _globalService.cleanCache(userAttendanceInfo);
                _userAttendanceLogic.delCache();
            }
            // Holds the newly saved entity or the updated one, depending on which path ran.
            msg.setData(userAttendanceInfo);

            // Runs after both create and edit, so the booking schedule of the user's org is
            // rebuilt from the changed attendance.
            _globalService.resetBookScheduleInfo(orgUser.getOrgId(), orgUser.getOrgType());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

    /**
     * 获取查看用户的当前考勤信息
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("info/get4day")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.attendance.view")
    @PermissionName("用户考勤管理-查看")
    public MsgResponse getUserAttendanceInfoByDay(@Context HttpRequest request,
                                         @HeaderParam("Authorization") String cookie,
                                         String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long userId= queryObj.getLong("userId");
            Integer userType= queryObj.getInteger("userType");
            Long dayTime= queryObj.getLong("dayTime");
            if (userId == null || userType == null || dayTime == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            // When no record exists, a default is built and returned without being saved: type
            // none, zero times, and the day normalised to midnight.
            UserAttendanceInfoEntity info = _userAttendanceLogic.getUserAtendanceInfo(userId, userType, dayTime);
            UserAttendanceInfoVO vo = null;
            if (info == null) {
                vo = new UserAttendanceInfoVO();
                vo.setUserId(userId);
                vo.setUserType(userType);
                vo.setAttendanceType(AttendanceTypeEnum.none.getIndex());
                vo.setStartTime(0L);
                vo.setEndTime(0L);
                vo.setDayTime(TimeUtils.getBeginOfDay(dayTime));
            }else {
                vo = new UserAttendanceInfoVO(info);
            }
            msg.setData(vo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

    /**
     * 生成 sheet 头
     * @param sheet
     */
    public static void createSheetHeader(Sheet sheet, int days) {
        // Row 0 holds the label column and then one column per day, numbered from 1 whatever the
        // actual start date is. For example, days=3 gives "人员名称", "1号", "2号", "3号".
        int index = 0;
        int column = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(column++);
        cell.setCellValue("人员名称");
        // 需要生成头日期数据
        for(int i = 1; i<= days; i++) {
            cell = headRow.createCell(column++);
            cell.setCellValue(""+i + "号" );
        }
    }

    /**
     * 生成数据
     * @param row
     * @param orgUser
     * @param startDay
     * @param userVoMap
     * @param days
     */
    private static void createSheetData(Row row, OrgUserEntity orgUser, long startDay, Map<Long, List<UserAttendanceInfoVO>> userVoMap, int days) {
        // Column 0 is the user name and columns 1..days follow the header layout. Records are
        // looked up by orgUser.getId(), so that id must match the userId the export grouped them
        // by.
        int column = 0;
        Cell cell = row.createCell(column++);
        cell.setCellValue(orgUser.getUserName());
        List<UserAttendanceInfoVO> volist = userVoMap.get(orgUser.getId());

        for(int i=0; i< days; i++) {
            cell = row.createCell(column++);
            UserAttendanceInfoVO dayvo = null;
            // For each day column the user's records are scanned in turn; the labelled break
            // leaves the if block at the first record for that day.
            found:if (volist != null) {
                for (UserAttendanceInfoVO vo : volist) {
                    // The day offset is taken from the export start. For example, a record whose
                    // dayTime is two days after startDay gives 172,800,000 / 86,400,000 = 2, so it
                    // fills column i=2, under header "3号".
                    long indexDay = (vo.getDayTime() - startDay)/TimeUnit.DAYS.toMillis(1);
                    if (indexDay == i) {
                        dayvo = vo;
                        break found;
                    }
                }
            }
            if (dayvo != null) {
                int atype = dayvo.getAttendanceType();
                int startHoure = TimeUtils.getHourTime(dayvo.getStartTime());
                int startM = TimeUtils.getMinTime(dayvo.getStartTime());
                int endHoure = TimeUtils.getHourTime(dayvo.getEndTime());
                int endM = TimeUtils.getMinTime(dayvo.getEndTime());
                dayvo.getDayTime();

                AttendanceTypeEnum atypeEnum = AttendanceTypeEnum.valueOf(atype);
                // Only when both times are set is the period added, zero-padded, as
                // desc(HH:MM~HH:MM); otherwise the cell holds just the type description.
                if (dayvo.getStartTime() >= 1
                        && dayvo.getEndTime() >= 1) {
                    String descInfo = String.format("%s(%02d:%02d~%02d:%02d)",
                                            atypeEnum.getDesc(),
                                            startHoure,
                                            startM,
                                            endHoure,
                                            endM);
                    cell.setCellValue(descInfo);
                }else {
                    cell.setCellValue(atypeEnum.getDesc());
                }
            } else {
                // A day with no record for this user is written as "正常".
                cell.setCellValue("正常");
            }
        }
    }

    /**
     * 导出用户考勤数据
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.attendance.exportExcel")
    @PermissionName("用户考勤管理-导出")
    public Response exportExcel(@Context HttpRequest request,
                                          @HeaderParam("Authorization") String cookie,
                                          String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                // An unauthenticated call gets a bare 403, while a parameter or permission error
                // gets a 403 whose body is the message.
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            logger.info(queryString);
            Long orgId =  queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startTime =  queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Integer userType = queryObj.getInteger("userType");

            if (orgId == null || orgType == null || startTime == null || endTime == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return Response.status(Response.Status.FORBIDDEN).entity(msg.getMsg()).build();
            }

            List<UserAttendanceInfoVO> volist = Lists.newArrayList();
            // A null userId exports all users of the org, and null paging asks the DAO for every
            // matching record.
            ListMsgResponse msg1 = findList(loginUser, orgId, orgType, null, userType,
                    startTime, endTime, null, null, volist);
            if (msg1.getCode() < 0) {
                return Response.status(Response.Status.FORBIDDEN).entity(msg1.getMsg()).build();
            }

            // HSSFWorkbook writes the binary .xls format, which matches the file extension used
            // below.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();

            // The span runs from the start of startTime's day to the value getTodayEnd gives for
            // endTime, divided by one day in milliseconds. Integer division drops any remainder
            // under a full day.
            Long days = (TimeUtils.getTodayEnd(endTime) -  TimeUtils.getBeginOfDay(startTime)) / TimeUnit.DAYS.toMillis(1);
            createSheetHeader(sheet, days.intValue());
            index = 1;
            // Rows follow the org's full user list, not only users who have records, so a user
            // without records still gets a row in which every day reads "正常".
            List<OrgUserEntity> orgUserList = _userLogic.getUserList4Org(orgId, orgType, userType);
            // Groups the records by userId so that each row only scans that user's own records.
            Map<Long, List<UserAttendanceInfoVO>> userVoMap = Maps.newHashMap();
            for(UserAttendanceInfoVO vo : volist) {
                List<UserAttendanceInfoVO> voList2 = userVoMap.get(vo.getUserId());
                if (voList2 == null) {
                    voList2 = Lists.newArrayList();
                    userVoMap.put(vo.getUserId(), voList2);
                }

                voList2.add(vo);
            }

            logger.info("开始下载:{}, 考勤人员数量:{},人员数量:{}", volist.size(), userVoMap.size(), orgUserList.size());
            if (orgUserList != null && orgUserList.size() > 0) {
                for (OrgUserEntity orgUser : orgUserList) {
                    Row row = sheet.createRow(index++);
                    createSheetData(row,orgUser, TimeUtils.getBeginOfDay(startTime), userVoMap, days.intValue());
                }
            }

            // The workbook is written only when the response body is streamed, after this method
            // has returned. Write failures are wrapped in WebApplicationException.
            StreamingOutput stream = new StreamingOutput()
            {
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e)  {
                        throw new WebApplicationException(e);
                    }
                }

            };

            // The download name is "考勤-" followed by the current date as formatted by
            // formatYMDTime, with an .xls extension.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "考勤-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            // The response type is application/octet-stream, overriding the JSON type declared on
            // the method, and the attachment header makes clients save the body as a file.
            return Response.ok(stream, "application/octet-stream")
                    .header("content-disposition", String.format(headString, fileName)).build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            // Any failure before streaming starts returns a 500 with no body; the message is only
            // logged.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
