/*
 * Serves the staff screens for customer follow-up (interview) logs: two paged list queries, one
 * create-or-edit endpoint and one delete endpoint, all answered as JSON. Each handler first
 * resolves the caller from the Authorization token and stops early if checkLogin rejects it.
 * Handlers then read JSON filters or fields, read or write UserInterviewLogEntity rows through the
 * injected log DB logic, and attach order data through the order logic. Any exception is logged
 * and turned into a system-error code carrying the exception message, so callers always get a
 * response object rather than an HTTP error.
 */
package com.obbedex.housekeeping.webapi.module.mgr.interview.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.interview.vo.UserInterviewLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response codes used here are 0 for success, -1 for rejected input, permission or ownership, -11
 * for a missing customer, and AppConstant.RESPONSE_CODE_SYS_ERROR for exceptions. The inherited
 * fields _houseWorkerOrderLogic, _userLogic and _globalService are used alongside the two injected
 * here.
 */
@NettyController
@PermissionName("用户回访记录")
@Path("/homekeepingmgr/interview/log")
@Produces("application/json")
public class InterviewLogController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(InterviewLogController.class);
    /**
     * Reads, counts, saves, updates and deletes the follow-up log rows; findlist2 also reaches its
     * DAO directly for grouped queries.
     */
    @Inject
    IUserInterviewLogDBLogic _userInterviewLogDBLogic;

    /**
     * Resolves an order id plus order type into an OrderInfoEntity, which may be a service order
     * or a worker link order.
     */
    @Inject
    IOrderLogic _orderServiceImpl;


    /**
     * Lists individual follow-up logs matching the JSON filters, one response item per log, with
     * the customer name and order details attached.
     */
    @POST
    @Path("findlist")
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.interview.log.view"})
    @PermissionName("用户回访记录-查看")
    public MsgResponse getlist(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token,
                               String queryString) {
        // Code 0 and an empty message are preset so every early return below only has to overwrite
        // them on failure.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent; pageNum has no default
            // and goes to findWhere as sent.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String typeTitle = queryObj.getString("typeTitle");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            String code = queryObj.getString("code");
            Long orderId = queryObj.getLong("orderId");
            Integer orderType = queryObj.getInteger("orderType");

            Long startNextTime = queryObj.getLong("startNextTime");
            Long endNextTime = queryObj.getLong("endNextTime");


            // An order code takes priority over any orderId or orderType in the query. A matched
            // code pins the filter to that service order; when no order matches, orderId is forced
            // to -1 rather than left as sent, so a client-supplied order id cannot widen the
            // search past the unknown code.
            if (StringUtils.isNotEmpty(code)) {
                HouseServiceOrderEntity entity = _houseWorkerOrderLogic.getByCode(loginUser.getCorpId(), code, false);
                if (entity != null) {
                    orderId = entity.getId();
                    orderType = OrderTypeEnum.service.getIndex();
                }else {
                    orderId = -1L;
                }
            }
            // Shop users cannot pick another organisation: their filter is replaced with their
            // corp id and the corp org type, so they see the corp-level logs.
            if (loginUser.getOrgType().intValue() == OrgTypeEnum.shop.getIndex()) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            // The nextTime bounds are strict on both ends, so a log whose nextTime equals
            // startNextTime or endNextTime is excluded. Sorting puts the soonest next follow-up
            // first, then newest created, then highest id as a stable tie-break.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("typeTitle", typeTitle)
                    .equal("orderId", orderId)
                    .equal("orderType", orderType)
                    .lt("nextTime",endNextTime).gt("nextTime",startNextTime)
                    .orderAsc("nextTime")
                    .orderDesc("createTime")
                    .orderDesc("id")
                    ;

            // The count uses the same where as the page query, so it is the total over all pages
            // and not the size of this page.
            long count = _userInterviewLogDBLogic.getWhereCount(UserInterviewLogEntity.class, where);
            msg.setCount(count);
            List<UserInterviewLogEntity> entityList = _userInterviewLogDBLogic.findWhere(UserInterviewLogEntity.class, where,pageNum,pageSize);
            for (UserInterviewLogEntity item : entityList) {
                // One customer lookup and one order lookup run per row, so a page of 20 logs costs
                // 40 extra lookups.
                OrgUserEntity customer = _userLogic.getOrgUser(item.getUserId(), item.getUserType(),true);
                OrderInfoEntity order = _orderServiceImpl.getOrder(item.getOrderId(), item.getOrderType());

                UserInterviewLogVO vo = new UserInterviewLogVO(item);
                vo.setUserName(customer.getUserName());
                vo.setOrderview(order);
                msg.getData().add(vo);
            }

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
     * Lists one row per distinct order rather than per log, taking the same filters, code lookup
     * and shop override as findlist.
     */
    @POST
    @Path("findlist2")
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.interview.log.view"})
    @PermissionName("用户回访记录-查看")
    public MsgResponse getlist2(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token,
                               String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String typeTitle = queryObj.getString("typeTitle");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            String code = queryObj.getString("code");
            Long orderId = queryObj.getLong("orderId");
            Integer orderType = queryObj.getInteger("orderType");

            Long startNextTime = queryObj.getLong("startNextTime");
            Long endNextTime = queryObj.getLong("endNextTime");

            if (StringUtils.isNotEmpty(code)) {
                HouseServiceOrderEntity entity = _houseWorkerOrderLogic.getByCode(loginUser.getCorpId(), code, false);
                if (entity != null) {
                    orderId = entity.getId();
                    orderType = OrderTypeEnum.service.getIndex();
                }else {
                    orderId = -1L;
                }
            }


            // Shop users are narrowed to their corp exactly as in findlist, so both lists cover
            // the same set of logs before grouping.
            if (loginUser.getOrgType().intValue() == OrgTypeEnum.shop.getIndex()) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("typeTitle", typeTitle)
                    .equal("orderId", orderId)
                    .equal("orderType", orderType)
                    .lt("nextTime",endNextTime).gt("nextTime",startNextTime)
                    .orderAsc("nextTime")
                    .orderDesc("createTime")
                    .orderDesc("id")
                    ;

            // one row per order: grouped by order id and order type
            long count = _userInterviewLogDBLogic.getDao().getCountWhere2( UserInterviewLogEntity.class, where,
                    " 1=1 group by order_id,order_type ");

            // The count is taken over the grouped rows, so it counts distinct order and type
            // pairs, not individual logs.
            msg.setCount(count);
            // The select list aliases order_id and order_type to the entity's property names so
            // each grouped row can be read back as a UserInterviewLogEntity.
            List<UserInterviewLogEntity> entityList = _userInterviewLogDBLogic.getDao().getWhereEntityWithGroupBy(UserInterviewLogEntity.class,
                    where,null,
                    " order_id as orderId, order_type as orderType","group by order_id,order_type", pageNum,pageSize);

            // No customer lookup is made here, so each item carries only the order fields from the
            // grouped row plus the fetched order view.
            for (UserInterviewLogEntity item : entityList) {
                OrderInfoEntity order = _orderServiceImpl.getOrder(item.getOrderId(), item.getOrderType());

                UserInterviewLogVO vo = new UserInterviewLogVO(item);
                vo.setOrderview(order);
                msg.getData().add(vo);
            }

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
     * 新建或编辑回访记录
     */
    @POST
    @Path("save")
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.interview.log.edit"})
    @PermissionName("新建回访-编辑")
    public MsgResponse edit(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token,
                            String dataString) {
        // Creates a log when the posted JSON has no id, otherwise edits the existing log with that
        // id; the response data is the posted VO after the fields filled in below.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if( !checkLogin(loginUser,msg))
                return msg;

            // Only users of corp organisations may write logs; shop and any other org types are
            // refused before the body is parsed.
            if( loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            // The corp id always comes from the logged-in user, so a corpId in the posted JSON is
            // overwritten and new logs are tied to the caller's corp.
            UserInterviewLogVO interviewVO = JSONUtil.json2Obj(dataString, UserInterviewLogVO.class);
            interviewVO.setCorpId(loginUser.getCorpId());

            // Creating needs typeTitle, orderId, reason and result; nextTime is not required.
            if( interviewVO.getId() == null ) {
                //增加回访记录
                if( StringUtils.isEmpty(interviewVO.getTypeTitle()) ||
                        interviewVO.getOrderId() == null  ||
                        StringUtils.isEmpty(interviewVO.getReason()) ||
                        StringUtils.isEmpty(interviewVO.getResult())
                        ) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The posted orderType chooses which kind of order the id refers to, and the order
                // must exist before the customer can be taken from it.
                OrderInfoEntity order = _orderServiceImpl.getOrder(interviewVO.getOrderId(),interviewVO.getOrderType());
                if( order == null ) {
                    msg.setCode(-1L);
                    msg.setMsg("订单不存在");
                    return msg;
                }
                // The customer is always taken from the service order, never from the posted JSON.
                // A worker link order is first resolved to its parent service order: link order 55
                // whose parent is service order 12 stores orderId 12.
                if(order instanceof HouseServiceOrderEntity)
                {
                    interviewVO.setUserId(((HouseServiceOrderEntity)order).getCustomerUserId());
                    interviewVO.setUserType(((HouseServiceOrderEntity)order).getCustomerUserType());
                }else if(order instanceof HouseWorkerOrderLinkEntity){
                    HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(((HouseWorkerOrderLinkEntity)order).getOrderId());
                    if( serviceOrder != null) {
                        interviewVO.setOrderId(serviceOrder.getId());
                        interviewVO.setUserId(serviceOrder.getCustomerUserId());
                        interviewVO.setUserType(serviceOrder.getCustomerUserType());
                    }
                }
                // This catches a link order whose parent service order is not found, and a service
                // order without customer fields.
                if( interviewVO.getUserId() == null || interviewVO.getUserType() == null) {
                    msg.setCode(-11L);
                    msg.setMsg("缺少客户信息");
                    return msg;
                }
                // Stored logs are set to reference service orders, matching the orderId resolution
                // above.
                interviewVO.setOrderType(OrderTypeEnum.service.getIndex());
                interviewVO.setCreateTime(System.currentTimeMillis());

                interviewVO.setKfUserId(loginUser.getId());
                interviewVO.setKfUserName(loginUser.getUserName());
                // The caller is recorded as the staff member who wrote the log, under the kfUserId
                // and kfUserName fields.
                _userInterviewLogDBLogic.save(interviewVO.toEntity());
            }else {
                //编辑回访记录
                UserInterviewLogEntity entity = _userInterviewLogDBLogic.get(interviewVO.getId());
                // A log belonging to another corp is reported the same way as a log that does not
                // exist.
                if (entity == null || !Objects.equals(entity.getCorpId(), loginUser.getCorpId())) {
                    msg.setCode(-1L);
                    msg.setMsg("该记录不存在");
                    return msg;
                }

                // Updating works on a copy that starts from the id alone, so only the fields set
                // below are changed and corp, customer and order fields stay as stored.
                UserInterviewLogEntity cloneEntity = (UserInterviewLogEntity) HomeKeepingUtils.cloneEntityOnlyId(entity);

                cloneEntity.setUpdateTime(System.currentTimeMillis());
                cloneEntity.setTypeTitle(interviewVO.getTypeTitle());
                cloneEntity.setReason(interviewVO.getReason());
                cloneEntity.setResult(interviewVO.getResult());
                // nextTime is copied as posted, so an edit that omits it passes null into the
                // update.
                cloneEntity.setNextTime(interviewVO.getNextTime());

                cloneEntity.setKfUserId(loginUser.getId());
                cloneEntity.setKfUserName(loginUser.getUserName());
                // The caller replaces the previous staff member as the log's recorded author on
                // every edit.
                cloneEntity.setOrderType(OrderTypeEnum.service.getIndex());

                _userInterviewLogDBLogic.update(cloneEntity);

                // The cache entry for this log is cleared after the update so later reads see the
                // new values.
                _globalService.cleanCache(cloneEntity);
            }

            // On edit the returned data is the posted VO, not the updated entity.
            msg.setData(interviewVO);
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
     * 删回访记录
     */
    @POST
    @Path("dele")
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.interview.log.edit"})
    @PermissionName("删除回访-编辑")
    public MsgResponse deleInterview(@Context HttpRequest request,
                                     @HeaderParam("Authorization") String token,
                                     String dataString) {
        // Deletes one follow-up log by id, under the same corp-only and same-corp rules as
        // editing.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if( !checkLogin(loginUser,msg))
                return msg;

            // Only corp organisation users may delete, matching the rule in edit.
            if( loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            // Only the id of the posted object is used; all other fields are ignored.
            UserInterviewLogVO productView = JSONUtil.json2Obj(dataString, UserInterviewLogVO.class);

            if( productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            UserInterviewLogEntity interviewentity = _userInterviewLogDBLogic.get(productView.getId());
            // The stored row must belong to the caller's corp, otherwise the request is answered
            // as if the log did not exist.
            if (interviewentity == null || !Objects.equals(interviewentity.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("回访记录不存在");
                return msg;
            }

            // The stored entity is passed to delete, not the posted object, so the row removed is
            // the one that passed the corp check.
            _userInterviewLogDBLogic.delete(interviewentity);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
