/*
 * REST endpoints under /homekeepingmgr/holidays that list, create, bulk-create, retitle and delete
 * holiday days belonging to the caller's corporation. Each handler resolves the user from the
 * Authorization header, stops if checkLogin fails, refuses users without a corp id, and scopes
 * every query by orgId equal to that corp id and orgType equal to the corp index. Reads and writes
 * go through the injected holidays logic. Retitles and deletes then clear the entity from the
 * cache through _globalService. Every handler catches its own exceptions and answers with the
 * system-error code and the exception message, so callers always get a response object with code 0
 * on success.
 */
package com.obbedex.housekeeping.webapi.module.mgr.holidays.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.holidays.vo.OrgHolidaysVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.logic.IOrgHolidaysDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/holidays")
@Produces({"application/json"})
@NettyController
@PermissionName(value = "节假日管理")
public class OrgHolidaysController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(OrgHolidaysController.class);

    // Used both as a query and update service and, through getDao, for the paged list query.
    @Inject
    IOrgHolidaysDBLogic _holidaysLogic;



    @POST
    @Path("getlist")
    @RequiresPermissions("org.holidays.view")
    @PermissionName("节假日-查看")
    @Produces({"application/json"})
    public MsgResponse getlist(@Context HttpRequest request,
                               @HeaderParam(value = "Authorization") String token,
                               String queryString,
                               @Context HttpResponse response) {

        ListMsgResponse<OrgHolidaysVO> msg = new ListMsgResponse<OrgHolidaysVO>();
        // Code 0 with an empty message means success; each refusal below overwrites both before
        // returning early.
        msg.setCode(0l);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(token);
            // When checkLogin returns false the response is returned as it stands, so any error
            // code on it comes from checkLogin.
            if (!checkLogin(platformUser, msg))
                return msg;
            if(platformUser.getCorpId() == null)
            {
                msg.setCode(-1l);
                msg.setMsg("权限不够");
                return msg;
            }

            Long timeNow = System.currentTimeMillis();

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent, and castToInt accepts
            // either a number or a numeric string; pageNum has no default.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long minDay = queryObj.getLong("minDay");
            Long maxDay = queryObj.getLong("maxDay");

            // Both bounds are exclusive (lt and gt), so a holiday stored exactly at minDay or
            // maxDay is left out.
            Wheres where = Wheres.where().equal("orgId", platformUser.getCorpId())
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .lt("dayTime",maxDay)
                    .gt("dayTime",minDay)
                    .orderDesc("dayTime");


            // The count uses the same filter before paging, so it is the total number of matches
            // rather than the size of the returned page.
            long count = _holidaysLogic.getWhereCount(OrgHolidaysEntity.class,where);
            msg.setCount(count);

            // The third argument is built from timeNow; at timeNow 1000 it is the string "
            // day_time-1000 ".
            List<OrgHolidaysEntity> lists = _holidaysLogic.getDao().getWhereEntityList2(OrgHolidaysEntity.class,where,
                    " day_time-"+timeNow+" ",pageNum,pageSize);

            // Each entity is wrapped in a view object and appended to the response's data list in
            // the order the query returned.
            for (OrgHolidaysEntity item : lists) {
               OrgHolidaysVO view=   new OrgHolidaysVO(item);

               msg.getData().add(view);
            }
        }catch (Exception e){
            // The count set earlier may stay on the response even though the code now reports a
            // system error.
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }



    @POST
    @Path("save")
    @Produces({"application/json"})
    @RequiresPermissions("org.holidays.edit")
    @PermissionName("节假日-编辑")
    public MsgResponse editHolidays(@Context HttpRequest request,
                                   @HeaderParam(value = "Authorization") String token,
                                   OrgHolidaysVO view,
                                   @Context HttpResponse response) {

        ObjMsgResponse<OrgHolidaysVO> msg = new ObjMsgResponse<OrgHolidaysVO>();
        msg.setCode(0l);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
                return msg;

            if(loginUser.getCorpId() == null)
            {
                msg.setCode(-1l);
                msg.setMsg("权限不够");
                return msg;
            }

            // dayTime is checked before branching, so even a title-only update must send it.
            if(view.getDayTime() == null)
            {
                msg.setCode(-10l);
                msg.setMsg("参数错误");
                return msg;
            }

            // A missing or non-positive id means create; any id of 1 or more means update of an
            // existing row.
            if(view.getId() == null || view.getId() < 1)
            {
                // Only one holiday per corp and day is allowed; an existing one for that day ends
                // the request with -10 instead of adding a second.
                OrgHolidaysEntity holidaysEntity = _holidaysLogic.getHoliday(loginUser.getCorpId(),view.getDayTime());
                if(holidaysEntity!= null)
                {
                    msg.setCode(-10l);
                    msg.setMsg("已经存在");
                    return msg;
                }

                // The created entity, not the request view, is sent back, so the client gets the
                // stored values.
                holidaysEntity = _holidaysLogic.addholiday(loginUser.getCorpId(),view.getDayTime(),view.getTitle());
                msg.setData(new OrgHolidaysVO(holidaysEntity));
                return msg;
            }else{
                // Ownership check: the id must belong to the caller's corp with the corp org type,
                // so an id from another corp gets the same -1 answer as a missing one.
                Wheres ownWhere = Wheres.where().equal("id", view.getId())
                        .equal("orgId", loginUser.getCorpId())
                        .equal("orgType", OrgTypeEnum.corp.getIndex());
                if(_holidaysLogic.getWhereCount(OrgHolidaysEntity.class, ownWhere) < 1)
                {
                    msg.setCode(-1l);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The row is loaded again by id after the count check and tested for null, since
                // it can vanish between the two calls.
                OrgHolidaysEntity holidaysEntity = (OrgHolidaysEntity) _holidaysLogic.get(view.getId());

                if(holidaysEntity == null)
                {
                    msg.setCode(-1l);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // Only the title changes, cut to at most 64 characters; the dayTime sent with the
                // update is not written.
                holidaysEntity.setTitle(HomeKeepingUtils.trimString(view.getTitle(),64));

                _holidaysLogic.update(holidaysEntity);
                // Clearing the cache after the update keeps cached copies from serving the old
                // title.
                _globalService.cleanCache(holidaysEntity);

                // The request view is echoed back, so the returned title is the one sent, not the
                // trimmed one.
                msg.setData(view);
                return msg;
            }
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    @POST
    @Path("addMoreHolidy")
    @Produces({"application/json"})
    @RequiresPermissions("org.holidays.edit")
    @PermissionName("节假日-编辑")
    public MsgResponse addMoreHolidy(@Context HttpRequest request,
                                                    @HeaderParam(value = "Authorization") String token,
                                                    String queryString,
                                                    @Context HttpResponse response) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
                return msg;

            if(loginUser.getCorpId() == null)
            {
                msg.setCode(-1l);
                msg.setMsg("权限不够");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String title = queryObj.getString("title");
            // Only the two times are required; title may be absent and is stored as received.
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            if(startTime==null || endTime ==null ){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }

            // The range starts at the beginning of startTime's day and steps one day at a time
            // while below endTime. Example: startTime at 10:00 on day D and endTime at 00:00 of
            // D+2 give days D and D+1. An endTime at or before the start of day D adds nothing and
            // still reports success.
            long startDay = TimeUtils.getBeginOfDay(startTime);
            long day = startDay;

            // add a holiday for each day in the range that does not have one yet
            for(; day<endTime; day+= TimeUtils.DAY)
            {
                // Days that already have a holiday are skipped, so the call can be repeated over
                // overlapping ranges without making duplicates.
                OrgHolidaysEntity holidaysEntity = _holidaysLogic.getHoliday(loginUser.getCorpId(),day);
                if(holidaysEntity== null)
                {
                    _holidaysLogic.addholiday(loginUser.getCorpId(),day,title);
                }
            }
            // The response carries no data or count of the days that were added.
            return msg;

        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }



    @POST
    @Path("delete")
    @Produces({"application/json"})
    @RequiresPermissions("org.holidays.delete")
    @PermissionName("节假日-删除")
    public MsgResponse deleteHolidays(@Context HttpRequest request,
                                @HeaderParam(value = "Authorization") String token,
                                OrgHolidaysVO view,
                                @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(token);
            if (!checkLogin(platformUser, msg))
                return msg;

            // The id is checked before the corp id, so a bad id reports -10 even for a user
            // without a corp.
            if(view.getId()==null || view.getId()<1)
            {
                msg.setCode(-10l);
                msg.setMsg("数据错误");
                return msg;
            }

            if(platformUser.getCorpId() == null)
            {
                msg.setCode(-1l);
                msg.setMsg("权限不够");
                return msg;
            }

            Wheres ownWhere = Wheres.where().equal("id", view.getId())
                    .equal("orgId", platformUser.getCorpId())
                    .equal("orgType", OrgTypeEnum.corp.getIndex());
            // Same ownership filter as in save; an id owned by another corp is reported as not
            // existing.
            if(_holidaysLogic.getWhereCount(OrgHolidaysEntity.class, ownWhere) < 1)
            {
                msg.setCode(-1l);
                msg.setMsg("不存在");
                return msg;
            }

            OrgHolidaysEntity holidaysEntity = (OrgHolidaysEntity) _holidaysLogic.get(view.getId());
            if(holidaysEntity == null)
            {
                msg.setCode(-1l);
                msg.setMsg("不存在");
                return msg;
            }

            // delete returns a count of affected rows; anything below 1 is reported as a failed
            // delete with -300.
            long relt = _holidaysLogic.delete(holidaysEntity);
            if(relt < 1)
            {
                msg.setCode(-300l);
                msg.setMsg("删除失败");
                return msg;
            }

            // The cache is cleared only after a delete that removed at least one row.
            _globalService.cleanCache(holidaysEntity);
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }


}
