/*
 * Serves JSON POST endpoints that list, create, look up, delete, submit and audit withdrawal
 * documents for organisations. Every endpoint first resolves the platform user from the
 * Authorization header and stops if checkLogin fails. It then validates its input and calls the
 * injected document logic. A response starts with code 0 and an empty message; validation failures
 * set a negative code and return early, and any exception becomes
 * AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message. The audit states used here run
 * None, then Request through RequestAudit, then whatever state audit assigns; deletion is allowed
 * only while a document is in None or Request.
 */
package com.obbedex.webapi.module.mgr.fetchmoney.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.AuditStateEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.common.response.ObjMsgResponse;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.mgr.fetchmoney.entity.FetchMoneyDocsEntity;
import com.obbedex.webapi.module.mgr.fetchmoney.logic.IFetchMoneyDocsLogic;
import com.obbedex.webapi.module.mgr.fetchmoney.view.FetchMoneyDocsView;
import com.obbedex.webbase.common.annotation.DefinePermission;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;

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
 * Fields _shopLogic and _corpLogic are used below but not declared in this class, so they come
 * from ApiBaseController's hierarchy.
 */
@Path("/silasmgr/fetchmoney/docs")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "提现单据管理")
public class FetchMoneyDocsController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(FetchMoneyDocsController.class);

    /**
     * Document store used for counting, paged finds, get by id, update, delete, latest-document
     * lookup, creation and unlinking from shop orders.
     */
    @Inject
    IFetchMoneyDocsLogic _fetchMoneyLogic;
    /**
     * Resolves an organisation entity from a type index and an id; both getlist and its per-row
     * name lookup go through it.
     */
    @Inject
    IOrgLogic _orgLogic;

    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.fetchmoney.view")
    @PermissionName("提现查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie, String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        // Code 0 with an empty message marks success; every early return below overwrites these.
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            // On failure checkLogin is handed msg, so the method returns it as checkLogin left it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE only when the key is absent from
            // the JSON.
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            String search = queryObj.getString("search");
            Integer auditState = queryObj.getInteger("auditState");
            Integer fetchState = queryObj.getInteger("fetchState");

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId, false);

            // The requested organisation must exist before any query runs; otherwise the response
            // carries code -1.
            if (orgInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            // Collects the ids to filter on when the requested organisation is a corp. It holds
            // the corp's shop ids followed by the corp's own id, so corp 5 with shops 11 and 12
            // gives [11, 12, 5].
            List<Object> shopIdList = Lists.newArrayList();

            if (orgInfo instanceof CorpInfoEntity) {
                List<Long> shopId2List = _corpLogic.getShopIds(orgInfo.getId());
                if (shopId2List != null) {
                    shopIdList.addAll(shopId2List);
                }
                shopIdList.add(orgId);
            }

            // createTime bounds are strict, so documents created exactly at startTime or endTime
            // fall outside. Ordering by orgId then id, both descending, keeps each organisation's
            // documents together, newest id first.
            Wheres where = Wheres.where().equal("fetchState", fetchState)
                    .equal("auditState", auditState)
                    .lt("createTime", endTime)
                    .gt("createTime", startTime)
                    .orderDesc("orgId")
                    .orderDesc("id");

            if (StringUtils.isNotEmpty(search)) {
                // The search text is tried against userCode, surname and telephone, any one
                // matching, and that group is joined to the main conditions through or().
                Wheres or = Wheres.where().like("userCode", search).orLike("surname", search).orLike("telephone", search);
                where = where.or(or);
            }
            // The orgId IN filter is used only when the list holds more than one id. A corp
            // without shops yields a single entry, and a non-corp leaves the list empty. Both fall
            // to the exact orgId plus orgType match.
            if (shopIdList.size() > 1) {
                where = where.in("orgId", shopIdList);
            } else {
                where = where.equal("orgId", orgId).equal("orgType", orgType);
            }

            // The count uses the same conditions as the paged find, so it reports all matching
            // documents, not just this page.
            msg.setCount(_fetchMoneyLogic.getWhereCount(FetchMoneyDocsEntity.class, where));
            List<FetchMoneyDocsEntity> entityList = _fetchMoneyLogic.findWhere(FetchMoneyDocsEntity.class, where, pageNum, pageSize);
            // Caches organisations for this request only. The key is orgType and orgId
            // concatenated as text, so type 2 and id 7 give "27".
            Map<String, OrgInfoEntity> orgMap = Maps.newHashMap();
            for (FetchMoneyDocsEntity entity : entityList) {
                FetchMoneyDocsView userView = new FetchMoneyDocsView(entity);
                String orgKey = entity.getOrgType() + "" + entity.getOrgId();
                OrgInfoEntity orgInfo2 = orgMap.get(orgKey);
                if (orgInfo2 == null) {
                    orgInfo2 = _orgLogic.getOrgInfo(entity.getOrgType(),
                            entity.getOrgId(), false);
                }
                // A document whose organisation cannot be found is logged and left out of the
                // returned data.
                if (orgInfo2 == null) {
                    logger.error("have not org: {} {}", entity.getOrgType(), entity.getOrgId());
                    continue;
                } else if (orgInfo2 != null) {
                    orgMap.put(orgKey, orgInfo2);
                    userView.setOrgName(orgInfo2.getName());
                }
                msg.getData().add(userView);
            }

            return msg;
        } catch (Exception e) {
            // Any failure, including unparsable JSON, is logged with its stack trace and reported
            // with the system error code.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.fetchmoney.edit")
    @PermissionName("提现编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, FetchMoneyDocsView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            FetchMoneyDocsEntity entity = null;

            // dayTime is the start of the current day from TimeUtils; the requested end time is
            // checked against it below.
            long timeNow = System.currentTimeMillis();
            long dayTime = TimeUtils.getBeginOfDay(timeNow);

            if (view.getOrgId() == null || view.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            // Only shop organisations may withdraw; corps and other types get code -1 before any
            // shop lookup.
            if (view.getOrgType() != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("目前只支持门店提现");
                return msg;
            }

            ShopInfoEntity shop = (ShopInfoEntity) _shopLogic.get(view.getOrgId());
            if (shop == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            // The creation path checks bank card, bank name, sub-branch and account holder are
            // non-empty, money is at least 1, and an end time is given. Each failure returns code
            // -10 at the first missing item.
            if (view.getId() == null) {
                if (StringUtils.isEmpty(view.getBankCard())) {
                    msg.setCode(-10L);
                    msg.setMsg("请填写银行卡号");
                    return msg;
                }
                if (StringUtils.isEmpty(view.getBankName())) {
                    msg.setCode(-10L);
                    msg.setMsg("请填写银行名称");
                    return msg;
                }
                if (StringUtils.isEmpty(view.getSubBranch())) {
                    msg.setCode(-10L);
                    msg.setMsg("请填写银行支行名称");
                    return msg;
                }
                if (StringUtils.isEmpty(view.getAccountHolder())) {
                    msg.setCode(-10L);
                    msg.setMsg("请填写持卡人姓名");
                    return msg;
                }
                if (view.getMoney() == null || view.getMoney() < 1) {
                    msg.setCode(-10L);
                    msg.setMsg("请填写提现金额");
                    return msg;
                }
                if (view.getEndTime() == null) {
                    msg.setCode(-10L);
                    msg.setMsg("请选择要提现的截止时间");
                    return msg;
                }
                // An end time later than the start of today returns code -11. An end time of
                // exactly today's start passes, while any moment later today is rejected.
                if (view.getEndTime() > dayTime) {
                    msg.setCode(-11L);
                    msg.setMsg("截止时间不能超过今天");
                    return msg;
                }

                // The end time is replaced by the value TimeUtils.getTodayEnd gives for it before
                // the start time is worked out and the entity is built.
                long docsEndTime = TimeUtils.getTodayEnd(view.getEndTime());
                view.setEndTime(docsEndTime);
                // the new period starts right after the end of the previous fetch
                FetchMoneyDocsEntity lastLog = _fetchMoneyLogic.getLastFetchMoney(view.getOrgId(), view.getOrgType());
                // Periods are chained: with no earlier document the start is 1. Otherwise it is
                // one past the previous document's end, so a previous end of 1000 gives a start of
                // 1001 and periods never overlap.
                if (lastLog == null) {
                    view.setStartTime(1L);
                } else {
                    view.setStartTime(lastLog.getEndTime() + 1);
                }
                // The logic receives msg. When it returns null, the response goes back with
                // whatever code and message the logic set.
                entity = _fetchMoneyLogic.newFetchMoneyLog(shop, view, loginUser, msg);
                if (entity == null) {
                    return msg;
                }
            }

            // Wraps the created entity in a view for the response.
            msg.setData(new FetchMoneyDocsView(entity));

            return msg;
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);
            return msg;
        }
    }

    @POST
    @Path("lastday")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.fetchmoney.lastday")
    @PermissionName("提现信息最后一天")
    public MsgResponse lastDay(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject jsonObject = JSONObject.parseObject(queryString);
            Long orgId = jsonObject.getLong("orgId");
            Integer orgType = jsonObject.getInteger("orgType");
            // Both orgId and orgType are required; either missing gives code -1.
            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误！");
                return msg;
            }
            FetchMoneyDocsEntity lastLog = _fetchMoneyLogic.getLastFetchMoney(orgId, orgType);
            msg.setData(lastLog);

        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);
        }
        // Unlike the other endpoints, both the success and failure paths end at this single
        // return.
        return msg;
    }


    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.fetchmoney.delete")
    @PermissionName("提现删除")
    public MsgResponse deleteDocs(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, FetchMoneyDocsView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if (view.getId() == null || view.getOrgId() == null || view.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            if (view.getOrgType() != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;

            }

            ShopInfoEntity shop = (ShopInfoEntity) _shopLogic.get(view.getOrgId());
            if (shop == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            // A document id that matches nothing returns code -100.
            FetchMoneyDocsEntity docsEntity = (FetchMoneyDocsEntity) _fetchMoneyLogic.get(view.getId());
            if (docsEntity == null) {
                msg.setCode(-100L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Deletion is refused with code -10 once a document has left the None and Request
            // states, for example after it passed or was rejected.
            if (docsEntity.getAuditState() != AuditStateEnum.None.getIndex() && docsEntity.getAuditState() != AuditStateEnum.Request.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("该提现单据无法删除");
                return msg;
            }

            // The document is unlinked from the shop's orders first, and only then is the document
            // row deleted.
            _fetchMoneyLogic.unLinkFetchMoneyDocsShopOrder(docsEntity, shop);
            _fetchMoneyLogic.delete(docsEntity);

            return msg;
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);
            return msg;
        }
    }

    @POST
    @Path("RequestAudit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.fetchmoney.edit")
    @PermissionName("提现编辑")
    public MsgResponse RequestAudit(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, FetchMoneyDocsView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if (view.getId() == null || view.getOrgId() == null || view.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            if (view.getOrgType() != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            ShopInfoEntity shop = (ShopInfoEntity) _shopLogic.get(view.getOrgId());
            if (shop == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            FetchMoneyDocsEntity docsEntity = (FetchMoneyDocsEntity) _fetchMoneyLogic.get(view.getId());
            if (docsEntity == null) {
                msg.setCode(-100L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Only a document still in None can be submitted; a repeat submission or an audited
            // document returns code -10.
            if (docsEntity.getAuditState() != AuditStateEnum.None.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("该提现单据无法提交审核");
                return msg;
            }
            // Only the audit state is changed before the document is saved through update.
            docsEntity.setAuditState(AuditStateEnum.Request.getIndex());
            _fetchMoneyLogic.update(docsEntity);

            return msg;
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);
            return msg;
        }
    }

    @POST
    @Path("audit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.fetchmoney.audit")
    @PermissionName("提现审核")
    public MsgResponse audit(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, String dataJson) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject dataObj = JSONObject.parseObject(dataJson);
            Integer auditState = dataObj.getInteger("auditState");
            Long id = dataObj.getLong("id");
            Long orgId = dataObj.getLong("orgId");
            Integer orgType = dataObj.getInteger("orgType");
            String rejectedReason = dataObj.getString("rejectedReason");

            // The numeric auditState is turned into an enum value, and a null result is rejected
            // just below with code -10.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(auditState);

            if (auditStateEnum == null || orgId == null || orgType == null) {
                msg.setCode(-10L);
                msg.setMsg("非法数据");
                return msg;
            }

            // Audits are accepted only from corp organisations; any other orgType returns code -1.
            if (orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            CorpInfoEntity corpInfo = (CorpInfoEntity) _corpLogic.get(orgId);
            if (corpInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("非法数据");
                return msg;
            }

            // Rejecting requires a non-empty reason and returns code -11 without one; other states
            // accept an empty reason.
            if (auditStateEnum.getIndex() == AuditStateEnum.Rejected.getIndex() && StringUtils.isEmpty(rejectedReason)) {
                msg.setCode(-11L);
                msg.setMsg("请填写拒绝理由!");
                return msg;
            }

            // An id that matches no document returns code -20.
            FetchMoneyDocsEntity entity = (FetchMoneyDocsEntity) _fetchMoneyLogic.get(id);
            if (entity == null) {
                msg.setCode(-20L);
                msg.setMsg("非法数据");
                return msg;
            }

            // A document can be audited only while in Request, so code -21 is returned for None,
            // Pass or Rejected.
            if (entity.getAuditState() != AuditStateEnum.Request.getIndex()) {
                msg.setCode(-21L);
                msg.setMsg("为提交申请，无法审核");
                return msg;
            }
            if (entity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                msg.setCode(-21L);
                msg.setMsg("已经通过，无需再次审核");
                return msg;
            }
            if (entity.getAuditState() == AuditStateEnum.Rejected.getIndex()) {
                msg.setCode(-21L);
                msg.setMsg("已经拒绝，无需再次审核");
                return msg;
            }

            // Records the auditor as a system-type user with id and name, stamps the current time,
            // and stores rejectedReason as sent, which may be null. It then writes the new state.
            entity.setAuditUserId(loginUser.getId());
            entity.setAuditUserType(UserTypeEnum.sys.getIndex());
            entity.setAuditUserName(loginUser.getName());
            entity.setAuditTime(System.currentTimeMillis());
            entity.setRejectedReason(rejectedReason);
            entity.setAuditState(auditStateEnum.getIndex());

            // All audit fields reach storage in this single update call.
            _fetchMoneyLogic.update(entity);

            return msg;
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);
            return msg;
        }
    }


}
