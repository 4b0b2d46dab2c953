/*
 * Serves complaint log records through three JSON POST endpoints: list, save and delete. Each
 * endpoint resolves the caller from the Authorization token and returns at once if `checkLogin`
 * rejects the caller. The work runs in a try block that turns any exception into
 * `RESPONSE_CODE_SYS_ERROR` with the exception message. Listing is scoped to the caller's corp,
 * and each row is enriched with the customer name and order. Save and delete are open only to
 * corp-level users and to records of their own corp. Every response starts with code 0 and an
 * empty msg, so success means those values are left untouched.
 */
package com.obbedex.housekeeping.webapi.module.mgr.complaints.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.complaints.vo.KFComplaintsLogVO;
import com.obbedex.housekeeping.webapi.module.mgr.interview.vo.UserInterviewLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.IKFComplaintsLogDBLogic;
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("用户投诉记录")
@Path("/homekeepingmgr/complaints/log")
@Produces(MediaType.APPLICATION_JSON)
public class ComplaintsLogController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(ComplaintsLogController.class);

    /**
     * DB access for complaint log rows, used for counting, paging, get, save, update and delete.
     */
    @Inject
    IKFComplaintsLogDBLogic _kFComplaintsLogDBLogic;

    @Inject
    IOrderLogic _orderServiceImpl;

    /**
     * Lists complaint logs from a JSON query string. `pageNum` is passed on as given and may be
     * null. `pageSize` falls back to `AppConstant.PAGE_MAX_SIZE` when the key is absent.
     */
    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.complaints.log.view"})
    @PermissionName("用户回访记录-查看")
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
            // `castToInt` accepts either a JSON number or a numeric string for pageSize.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String typeTitle = queryObj.getString("typeTitle");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            String code = queryObj.getString("code");
            Long orderId = null;
            Integer orderType = null;
            // A non-empty order code is looked up as a service order in the caller's corp. When no
            // order matches, orderId is set to -1 rather than left null, so the query still
            // carries an order filter.
            if(StringUtils.isNotEmpty(code)) {
                HouseServiceOrderEntity entity = _houseWorkerOrderLogic.getByCode(loginUser.getCorpId(), code, false);
                if (entity != null) {
                    orderId = entity.getId();
                    orderType = OrderTypeEnum.service.getIndex();
                }else{
                    orderId=-1l;
                }
            }
            //判断权限
            if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }
            // The corpId term always comes from the logged-in user, not the request. Results come
            // newest id first.
            Wheres where = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("orgId", orgId).equal("orgType", orgType)
                    .equal("userId", userId).equal("userType", userType).equal("typeTitle", typeTitle)
                    .equal("orderId", orderId).equal("orderType", orderType)
                    .orderDesc("id");
            // The count uses the same where as the page, so it is the total over all pages. For
            // example, 45 matches with pageSize 20 gives count 45 and at most 20 rows here.
            long count = _kFComplaintsLogDBLogic.getWhereCount(KFComplaintsLogEntity.class, where);
            msg.setCount(count);
            List<KFComplaintsLogEntity> entityList = _kFComplaintsLogDBLogic.findWhere(KFComplaintsLogEntity.class, where, pageNum, pageSize);
            for (KFComplaintsLogEntity item : entityList) {
                // Each row costs one user lookup and one order lookup. The customer's name is read
                // straight from the lookup result.
                OrgUserEntity customer = _userLogic.getOrgUser(item.getUserId(), item.getUserType(), true);
                OrderInfoEntity order = _orderServiceImpl.getOrder(item.getOrderId(), item.getOrderType());
                KFComplaintsLogVO vo = new KFComplaintsLogVO(item);
                vo.setUserName(customer.getUserName());
                vo.setOrderview(order);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Every failure is logged and reported with the system error code and the exception
            // text, instead of being thrown to the framework.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Creates a record when the JSON has no id and updates the stored record otherwise. Both paths
     * return the VO as data.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.complaints.log.edit"})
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
            // Only users whose org type is corp may write; all others get -1 with a permission
            // message.
            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            KFComplaintsLogVO complaintsLogVO = (KFComplaintsLogVO) JSONUtil.json2Obj(dataString, KFComplaintsLogVO.class);
            // corpId is overwritten before branching, so the record written always carries the
            // caller's corp, whatever corpId the JSON held.
            complaintsLogVO.setCorpId(loginUser.getCorpId());
            if (complaintsLogVO.getId() == null) {
                // A new complaint needs typeTitle, orderId, reason and nstate; if any is missing
                // the request gets -1 "参数错误".
                if (StringUtils.isEmpty(complaintsLogVO.getTypeTitle()) || complaintsLogVO.getOrderId() == null
                        || StringUtils.isEmpty(complaintsLogVO.getReason()) || complaintsLogVO.getNstate() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                // The order is looked up with the orderType sent by the client. Only after it is
                // found is orderType set to service.
                OrderInfoEntity order = _orderServiceImpl.getOrder(complaintsLogVO.getOrderId(), complaintsLogVO.getOrderType());
                if (order == null) {
                    msg.setCode(-1L);
                    msg.setMsg("订单不存在");
                    return msg;
                }
                complaintsLogVO.setOrderType(OrderTypeEnum.service.getIndex());
                // createTime is stamped on the server in epoch milliseconds. The complaint handler
                // is recorded as the logged-in user.
                complaintsLogVO.setCreateTime(System.currentTimeMillis());
                complaintsLogVO.setKfUserId(loginUser.getId());
                complaintsLogVO.setKfUserName(loginUser.getUserName());
                _kFComplaintsLogDBLogic.save(complaintsLogVO.toEntity());
                msg.setData(complaintsLogVO);
                return msg;
            } else {
                // An existing id must resolve to a row in the caller's corp. Missing rows and rows
                // of other corps get the same "记录不存在" reply.
                KFComplaintsLogEntity entity = (KFComplaintsLogEntity) _kFComplaintsLogDBLogic.get(complaintsLogVO.getId());
                if (entity == null || !Objects.equals(entity.getCorpId(), loginUser.getCorpId())) {
                    msg.setCode(-1L);
                    msg.setMsg("记录不存在");
                    return msg;
                }
                // The editor becomes the recorded handler, and orderType is forced to service on
                // every update.
                complaintsLogVO.setKfUserId(loginUser.getId());
                complaintsLogVO.setKfUserName(loginUser.getUserName());
                complaintsLogVO.setOrderType(OrderTypeEnum.service.getIndex());
                KFComplaintsLogEntity logEntity=complaintsLogVO.toEntity();
                _kFComplaintsLogDBLogic.update(logEntity);
                // The cache entry is cleared with the entity built from the VO right after the
                // update, so later reads see the new values.
                _globalService.cleanCache(logEntity);
                msg.setData(complaintsLogVO);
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
    @RequiresPermissions(value = {"org.complaints.log.edit"})
    @PermissionName("删除投诉-编辑")
    public MsgResponse deleInterview(@Context HttpRequest tokenRequest, @HeaderParam("Authorization") String token, String dataString) {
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
            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            // The body is parsed as a `UserInterviewLogVO`; only its id is read.
            UserInterviewLogVO productView = (UserInterviewLogVO) JSONUtil.json2Obj(dataString, UserInterviewLogVO.class);
            if (productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            KFComplaintsLogEntity interviewentity = (KFComplaintsLogEntity) _kFComplaintsLogDBLogic.get(productView.getId());
            // Deletion needs the row to exist and to belong to the caller's corp, checked the same
            // way as an update.
            if (interviewentity == null || !Objects.equals(interviewentity.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("投诉记录不存在");
                return msg;
            }
            // On success the response keeps code 0 and carries no data.
            _kFComplaintsLogDBLogic.delete(interviewentity);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


}
