/*
 * Exposes JSON HTTP endpoints for customer-service work orders that are stored as threaded
 * messages. A top-level order has pid 0, and each reply stores its parent's id in pid. Every
 * endpoint starts its response with code 0 and an empty message. It replaces that code with a
 * negative value on a validation failure, or with AppConstant.RESPONSE_CODE_SYS_ERROR on any
 * caught exception, and returns the response instead of throwing. Listing endpoints query through
 * the injected IWorkOrderMsgLogic and turn each entity into a WorkOrderMsgView carrying its
 * creator's user name. Other endpoints create orders or replies, change a top-level order's state,
 * or replace a message's attachments.
 */
package com.obbedex.housekeeping.webapi.module.platform.msg.workorder.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.entity.WorkOrderMsgEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic.IWorkOrderMsgLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.view.WorkOrderMsgView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Date;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the base path for every route below; each method's RequiresPermissions value puts it in
 * either the view group (sys.workmsg.view) or the edit group (sys.workmsg.edit).
 */
@Path("/homekeepingmgr/workorder")
@Produces({ "application/json" })
@NettyController
@PermissionName(value="客服工单")
public class WorkOrderMsgController extends BaseController {
    // This logger is shared by all endpoints; each catch block both prints the stack trace and
    // logs the exception here with its message.
    protected static final Logger logger = LoggerFactory.getLogger(WorkOrderMsgController.class);
    // Injected by Guice, this is the single data-access entry point for work-order messages; every
    // endpoint uses it for get, count, find, save or update.
    @Inject
    IWorkOrderMsgLogic
            _workOrderMsgLogic;

    // Lists messages that match filters from the JSON body, ordered by descending id. The response
    // count holds the total number of matching rows, while data holds only the requested page of
    // views.
    @POST
    @Path("getlist")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.view")
    @PermissionName(value="工单查看")
    public MsgResponse getlist( @Context HttpRequest request,
                                    @HeaderParam("Authorization") String cookie, String queryString,
                                    @Context HttpResponse response) {
        // The response starts as a success; views are appended to its getData() list further down.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            // The body arrives as a raw string parameter, so it is parsed here by hand. Any
            // failure from here on ends in the catch block as a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE only when the key is absent.
            // castToInt also accepts a numeric string, so a body of {"pageSize":"20"} gives 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));
            String title = queryObj.getString("title");
            String createTimeStart = queryObj.getString("createTimeStart") ;
            String createTimeEnd = queryObj.getString("createTimeEnd") ;
            Long pid = queryObj.getLong("pid") ;
            Long orgId = queryObj.getLong("orgId");
            Integer orgType= queryObj.getInteger("orgType");

            // Login is checked only after the body has been parsed, so a malformed body is
            // reported as a system error before any login failure. checkLogin writes its own
            // failure into msg, so the method just returns it.
            PlatformUserEntity userEntity = this.getUserByToken(cookie) ;
            if (!this.checkLogin(userEntity, msg)){ return msg; }

            Long start = null ;
            Long end = null ;
            // A missing or empty date string leaves its bound null; a non-empty one is turned into
            // a Long by TimeUtils.getYMDTime before it is used against create_time.
            if (StringUtils.isNotEmpty(createTimeStart)){
                start = TimeUtils.getYMDTime(createTimeStart);
            }
            if (StringUtils.isNotEmpty(createTimeEnd)){
                end = TimeUtils.getYMDTime(createTimeEnd);
            }

            // One filter object drives both the count and the page query, so the total and the
            // page always use the same conditions. orgId is matched against create_shopId, the
            // column that newOrder and answerOrder fill from the view's orgId.
            Wheres where = Wheres.where().
                    equal("create_shopId", orgId).
                    like("title", title).
                    gt("create_time", start).
                    lt("create_time", end).
                    equal("pid",pid).
                    orderDesc("id");


            // The count runs before the paged find and ignores paging, so count can exceed the
            // number of views returned.
            long count= _workOrderMsgLogic.getWhereCount(WorkOrderMsgEntity.class, where) ;
            msg.setCount(count);

            List<WorkOrderMsgEntity> msgList = _workOrderMsgLogic.findWhere(WorkOrderMsgEntity.class, where, pageNum, pageSize);
            // Each row costs one more user lookup through the inherited _platformUserLogic. A
            // creator id with no matching user gives a null name instead of an error.
            for (WorkOrderMsgEntity msgEntity: msgList){
                WorkOrderMsgView view = new WorkOrderMsgView(msgEntity) ;
                PlatformUserEntity createUser = _platformUserLogic.get(msgEntity.getCreate_userId());
                view.setCreateUserName(createUser == null ? null : createUser.getUserName());
                msg.getData().add(view);
            }

        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            // The exception text becomes the client message, and the code marks a system error
            // rather than a validation failure.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    // Lists the replies under one order. Unlike getlist, it filters with an example entity rather
    // than a Wheres chain, and it passes the body's orderCond string to find as the ordering.
    @POST
    @Path("getSubMsglist")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.view")
    public MsgResponse getMsglist( @Context HttpRequest request,
                                        @HeaderParam("Authorization") String cookie,
                                        @QueryParam("msgId") Long msgId,
                                        String queryString,
                                        @Context HttpResponse response) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        // A missing msgId is refused with -10 before the body is parsed or anything is looked up.
        if (msgId == null) {
            msg.setCode(-10l);
            msg.setMsg("msgId 不能为空");
            return msg ;
        }

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));
            String orderCond = queryObj.getString("orderCond") ;
            Long orgId = queryObj.getLong("orgId");
            Integer orgType= queryObj.getInteger("orgType");

            // The parent must exist (otherwise -20) before login is checked, so the checks run in
            // this order: msgId present, parent exists, login.
            WorkOrderMsgEntity pmsg =_workOrderMsgLogic.get(msgId) ;
            if (pmsg == null ){
                msg.setCode(-20l);
                msg.setMsg("msgId 没有该业务");
                return msg ;
            }


            PlatformUserEntity userEntity = this.getUserByToken(cookie) ;
            if (!this.checkLogin(userEntity, msg)){ return msg; }

            // replies to the given order
            WorkOrderMsgEntity findEntity=new WorkOrderMsgEntity() ;
            findEntity.setCreate_shopId(orgId);
            findEntity.setPid(msgId);

            // The count and the paged find share the same example entity, so the total matches the
            // filter used for the page.
            msg.setCount(_workOrderMsgLogic.getCount(findEntity));

            List<WorkOrderMsgEntity> msgList = _workOrderMsgLogic.find(findEntity, orderCond, pageNum, pageSize);
            for (WorkOrderMsgEntity msgEntity: msgList){
                WorkOrderMsgView view = new WorkOrderMsgView(msgEntity) ;
                PlatformUserEntity createUser = _platformUserLogic.get(msgEntity.getCreate_userId());
                view.setCreateUserName(createUser == null ? null : createUser.getUserName());
                msg.getData().add(view);
            }
        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }



    // Creates a top-level order from the JSON body, which is bound to a WorkOrderMsgView, and
    // returns the saved order as a single view in data.
    @POST
    @Path("newOrder")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.edit")
    @PermissionName(value="工单编辑")
    public MsgResponse newOrder( @Context HttpRequest request,
                                   @HeaderParam("Authorization") String cookie,
                                    WorkOrderMsgView msgView,
                                   @Context HttpResponse response) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            WorkOrderMsgEntity msgEntity = msgView.toEntity() ;
            // Title and content must be non-empty, and pid must be absent because the server sets
            // it. For example, a body with pid 5 is refused with -10 before login is checked.
            if (StringUtils.isEmpty(msgEntity.getTitle()) || StringUtils.isEmpty(msgEntity.getContent()) || msgEntity.getPid() != null) {
                msg.setCode(-10l);
                msg.setMsg("数据错误");
                return msg ;
            }

            PlatformUserEntity curUser = this.getUserByToken(cookie) ;
            if (!this.checkLogin(curUser,msg)){ return msg  ;}
            Long curUserId = curUser.getId();

            // a new order is a top-level message (pid 0)
            msgEntity.setCreate_shopId(msgView.getOrgId());
            msgEntity.setCreate_userId(curUserId);
            msgEntity.setPid(0l);
            // Creation time comes from the server clock, and a new order always starts in the
            // normal state.
            msgEntity.setCreate_time((new Date()).getTime());
            msgEntity.setNstate(WorkOrderMsgEntity.TYPE_STATE_NORMAL);
            // The response view is built from the entity that save returned, not from the request
            // entity.
            WorkOrderMsgEntity  newMsg=  (WorkOrderMsgEntity)_workOrderMsgLogic.save(msgEntity);
            // create_time on the returned entity is set again after save, so the response carries
            // the clock reading from this moment rather than the value set before saving.
            newMsg.setCreate_time(System.currentTimeMillis());
            WorkOrderMsgView wview = new WorkOrderMsgView(newMsg);
            wview.setCreateUserName(curUser!=null?curUser.getUserName(): "");

            msg.setData(wview);
        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }




    // Adds a reply under order msgId. The checks run in this order, and each failure returns at
    // once: msgId present (-10), parent exists (-20), parent not fixed (-30), login, then body
    // valid (-40).
    @POST
    @Path("answerOrder")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.edit")
    @PermissionName(value="工单编辑")
    public MsgResponse answerOrder( @Context HttpRequest request,
                                   @HeaderParam("Authorization") String cookie,
                                   @QueryParam("msgId") Long msgId,
                                   WorkOrderMsgView msgView,
                                   @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        if (msgId == null) {
            msg.setCode(-10l);
            msg.setMsg("msgId 不能为空");
            return msg ;
        }

        try {

            WorkOrderMsgEntity pmsg =_workOrderMsgLogic.get(msgId) ;
            if (pmsg == null ){
                msg.setCode(-20l);
                msg.setMsg("msgId 没有该工单");
                return msg ;
            }

            // Only the fixed state blocks replies, so an order that is normal or reopened accepts
            // them.
            if  (pmsg.getNstate() == WorkOrderMsgEntity.TYPE_STATE_FIXED) {
                msg.setCode(-30l);
                msg.setMsg("该工单已经解决");
                return msg ;
            }

            PlatformUserEntity userEntity = this.getUserByToken(cookie) ;
            if (!this.checkLogin(userEntity, msg)){ return msg; }

            WorkOrderMsgEntity msgEntity = msgView.toEntity() ;
            // This is the same body check as in newOrder, but it fails with -40. A client-supplied
            // pid is refused because the parent comes only from the query parameter.
            if (StringUtils.isEmpty(msgEntity.getTitle()) || StringUtils.isEmpty(msgEntity.getContent()) || msgEntity.getPid() != null  ) {
                msg.setCode(-40l);
                msg.setMsg("数据错误");
                return msg ;
            }

            // pid is set from msgId here, which ties the reply to the parent checked above.
            msgEntity.setPid(msgId);
            Long curUserId = userEntity.getId();
            msgEntity.setCreate_shopId(msgView.getOrgId());
            msgEntity.setCreate_userId(curUserId);
            msgEntity.setNstate(WorkOrderMsgEntity.TYPE_STATE_NORMAL);
            msgEntity.setCreate_time((new Date()).getTime());

            WorkOrderMsgEntity  newMsg = (WorkOrderMsgEntity)_workOrderMsgLogic.save(msgEntity);
            newMsg.setCreate_time(System.currentTimeMillis());
            WorkOrderMsgView wview = new WorkOrderMsgView(newMsg);
            wview.setCreateUserName(userEntity.getUserName());
            msg.setData(wview);
        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    // A GET route that marks a top-level order as fixed. After this, answerOrder refuses replies
    // to it with -30. On success the response has code 0 and no data.
    @GET
    @Path("orderFixed")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.edit")
    @PermissionName(value="工单编辑")
    public MsgResponse workOrderFixed( @Context HttpRequest request,
                                         @HeaderParam("Authorization") String cookie,
                                         @QueryParam("msgId") Long msgId,
                                         @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        if (msgId == null) {
            msg.setCode(-10l);
            msg.setMsg("msgId 不能为空");
            return msg ;
        }

        try {

            WorkOrderMsgEntity pmsg =this._workOrderMsgLogic.get(msgId) ;
            if (pmsg == null ){
                msg.setCode(-20l);
                msg.setMsg("msgId 没有该工单");
                return msg ;
            }

            // only the top-level order can change state
            if (pmsg.getPid() != 0) {
                // This reuses -20, the same code as for a missing message, so a caller can tell
                // the two cases apart only by the message text.
                msg.setCode(-20l);
                msg.setMsg("该业务 不是发起工单");
                return msg ;
            }

            // The state change loads the whole entity, changes it and writes it back with update.
            pmsg.setNstate(WorkOrderMsgEntity.TYPE_STATE_FIXED);
            _workOrderMsgLogic.update(pmsg);

        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    // Works like orderFixed but sets the reopened state; after it, answerOrder accepts replies
    // again, because only the fixed state blocks them.
    @GET
    @Path("orderReopen")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.edit")
    public MsgResponse workOrderReopen( @Context HttpRequest request,
                                       @HeaderParam("Authorization") String cookie,
                                       @QueryParam("msgId") Long msgId,
                                       @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        if (msgId == null) {
            msg.setCode(-10l);
            msg.setMsg("msgId 不能为空");
            return msg ;
        }

        try {

            WorkOrderMsgEntity pmsg =this._workOrderMsgLogic.get(msgId) ;
            if (pmsg == null ){
                msg.setCode(-20l);
                msg.setMsg("msgId 没有该业务");
                return msg ;
            }

            if (pmsg.getPid() != 0) {
                msg.setCode(-20l);
                msg.setMsg("该业务 不是发起工单");
                return msg ;
            }
            pmsg.setNstate(WorkOrderMsgEntity.TYPE_STATE_REOPEN);
            _workOrderMsgLogic.update(pmsg);

        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    // Replaces the attachment JSON of the message with the given id, which may be an order or a
    // reply, with the raw request body string as sent.
    @POST
    @Path("SetAttachment")
    @Produces({ "application/json" })
    @RequiresPermissions(value="sys.workmsg.edit")
    public MsgResponse SetAttachment( @Context HttpRequest request,
                                          @HeaderParam("Authorization") String cookie,
                                          @QueryParam("msgId") Long msgId,
                                          String AttachmentList,
                                          @Context HttpResponse response) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {

            WorkOrderMsgEntity  msgEntity= (WorkOrderMsgEntity) _workOrderMsgLogic.get(msgId);
            if (msgEntity == null ) {
                msg.setCode(-20l);
                msg.setMsg("msgId 没有该业务");
                return msg ;
            }
            // Only a null body is refused (-30). An empty string passes this check and is stored.
            if (AttachmentList==null){
                msg.setCode(-30l);
                msg.setMsg("没有附件");
                return msg ;
            }

            // The string is stored as-is, without being parsed here.
            msgEntity.setAttachmentJson(AttachmentList);
            _workOrderMsgLogic.update(msgEntity);
            // The cache entry for the entity is cleared only after update returns; if update
            // throws, the catch block reports a system error and cleanCache does not run.
            _globalService.cleanCache(msgEntity);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
