/*
 * Serves a POST endpoint that reports, per housekeeper and per day, the finished work of the
 * caller's corporation. It resolves the corporation from the Authorization token, then loads the
 * worker-order links for that corporation. A link is kept only if it is finished, has passed both
 * the normal audit and the financial audit, and was booked inside the range; it can also be
 * narrowed to one shop. For each link it loads the service order and the worker user, then groups
 * the results by worker mobile plus the start of the booking day. Each group sums payment, worker
 * money, order count, minutes worked and three extra fees. Any exception becomes a system-error
 * response.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.HouseWorkerStatsVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.utils.WebBaseUtiles;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构用户统计
 */
@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/orguser")
@Produces(MediaType.APPLICATION_JSON)
public class OrgUserStatsController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgUserStatsController.class);
    /**
     * Queried once with the built filter; its links drive the whole aggregation.
     */
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;
    /**
     * Used to load each link's service order by corporation id and order code.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IMyJobInfoDBLogic _myJobInfoLogic;
    @Inject
    IOrderCommentLogLogic _orderCommentLogic;

    /**
     * 家政产值统计
     */
    @POST
    @Path("houseworker/payment")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.stats.shop.payment")
    @PermissionName("家政工产值统计")
    public MsgResponse statsPayment(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Code 0 with an empty message marks success; the data list is filled only after every
        // group is built.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            // When checkLogin returns false, msg is returned exactly as checkLogin left it.
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            // All later queries are keyed on this corporation id, so a user with no corporation
            // gets code -1.
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String houseWorkerMobile = queryObj.getString("houseWorkerMobile");
            Integer orgType = queryObj.getInteger("orgType");
            Long orgId = queryObj.getLong("orgId");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Both bounds are required, and the filter below treats both as exclusive on bookTime.
            if (startTime == null || endTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                return msg;
            }
            if (orgType == null || orgId == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            Wheres wheres = Wheres.where()
                    .equal("corpId", corp.getId())
                    .equal("houseWorkerMobile", houseWorkerMobile)
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                    .equal("auditState", AuditStateEnum.Pass.getIndex())
                    .equal("financialAuditState", AuditStateEnum.Pass.getIndex())
                    .gt("bookTime",startTime)
                    .lt("bookTime",endTime);
            // Only the shop org type narrows by orgId and orgType; any other orgType queries the
            // whole corporation, and orgId is then checked for presence but not used.
            if (orgType == OrgTypeEnum.shop.getIndex()) {
                wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
            }
            List<HouseWorkerOrderLinkEntity> lists = _houseWorkerOrderLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
            logger.info("订单数量:{}", lists.size());
            Map<String, HouseWorkerStatsVO> statsVOList = Maps.newHashMap();
            // Holds the grouping key, which is rebuilt for every link.
            String key = "";
            for (HouseWorkerOrderLinkEntity orderLinkEntity : lists) {
                HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderLogic.getByCode(corp.getId(), orderLinkEntity.getOrderCode(), true);
                // A link whose service order cannot be found is logged and skipped, so it adds
                // nothing to any group, not even its count.
                if (serviceOrderEntity == null) {
                    logger.error("服务订单{} 找不到", orderLinkEntity.getOrderCode());
                    continue;
                }
                // The cast assumes getOrgUser returns a housekeeper for this user type; the
                // category is needed by computeOrderMoney.
                HouseWorkerUserEntity houseWorkerUserEntity = (HouseWorkerUserEntity) _userLogic.getOrgUser(orderLinkEntity.getHouseWorkerId(), UserTypeEnum.houseworker.getIndex(), true);
                if (houseWorkerUserEntity == null) {
                    logger.error("服务订单{} 没有用户", orderLinkEntity.getOrderCode());
                    continue;
                }
                // Payment and worker money are divided by 100 per order, before they are summed;
                // for example, a payment of 12345 becomes 123.45.
                Double payment = serviceOrderEntity.getPayment() * 1.0 / 100.0;
                Long workDay = serviceOrderEntity.getBookTime();
                Double money = WebBaseUtiles.computeOrderMoney(serviceOrderEntity, orderLinkEntity, houseWorkerUserEntity.getCategory())*1.0/100;
                // Joins the mobile and the day start with no separator, so all orders of one
                // worker booked on the same day share a group.
                key = orderLinkEntity.getHouseWorkerMobile() + TimeUtils.getBeginOfDay(workDay);
                Long workTime4m = 0L;
                if (orderLinkEntity.getCompleteWorkTime() != null && orderLinkEntity.getStartWorkTime() != null) {
                    // Integer division truncates to whole minutes; a gap of 5,400,000 between
                    // start and completion gives 90. A link missing either timestamp counts as 0
                    // minutes.
                    workTime4m = (orderLinkEntity.getCompleteWorkTime() - orderLinkEntity.getStartWorkTime()) / TimeUnit.MINUTES.toMillis(1);
                }
                //统计拓展提成
                Long commentMoney = orderLinkEntity.getCommentMoney();
                // Null extra fees count as zero so the sums below never unbox null.
                if (commentMoney == null) {
                    commentMoney = 0L;
                }
                Long distanceMoney = orderLinkEntity.getDistanceMoney();
                if (distanceMoney == null) {
                    distanceMoney = 0L;
                }
                Long skillsMoney = orderLinkEntity.getSkillsMoney();
                if (skillsMoney == null) {
                    skillsMoney = 0L;
                }
                HouseWorkerStatsVO vo = statsVOList.get(key);
                // The first order for a key creates the group and seeds it with this order's
                // values.
                if (vo == null) {
                    vo = new HouseWorkerStatsVO();
                    vo.setHouseWorkerId(orderLinkEntity.getHouseWorkerId());
                    vo.setHouseWorkerName(orderLinkEntity.getHouseWorkerName());
                    vo.setHouseWorkerMobile(orderLinkEntity.getHouseWorkerMobile());
                    vo.setWorkTime4D(TimeUtils.getBeginOfDay(workDay));
                    vo.setPayment(payment);
                    vo.setMoney(money);
                    vo.setOrderCount(1);
                    vo.setCommentMoney(commentMoney * 1.0);
                    vo.setDistanceMoney(distanceMoney * 1.0);
                    vo.setSkillsMoney(skillsMoney * 1.0);
                    vo.setWorkTime4M(workTime4m.intValue());
                    // Output payment is derived from the running payment times work_output_rate
                    // over 100, so it is recomputed after every change to payment.
                    vo.setOutputPayment(vo.getPayment() * HomeKeepingUtils.work_output_rate/100);
                    statsVOList.put(key, vo);
                } else {
                    // Later orders for the same key add to the existing totals; name, id and day
                    // stay as set by the first order.
                    vo.setPayment(payment + vo.getPayment());
                    vo.setMoney(money + vo.getMoney());
                    vo.setOrderCount(1 + vo.getOrderCount());
                    vo.setWorkTime4M(vo.getWorkTime4M() + workTime4m.intValue());
                    vo.setCommentMoney(commentMoney + vo.getCommentMoney());
                    vo.setDistanceMoney(distanceMoney + vo.getDistanceMoney());
                    vo.setSkillsMoney(skillsMoney + vo.getSkillsMoney());
                    vo.setOutputPayment(vo.getPayment() * HomeKeepingUtils.work_output_rate/100);
                }
            }
            // The three extra fees are summed unscaled and divided by 100 only once, here, per
            // group, unlike payment and money; output payment is derived again from the final
            // payment.
            for (HouseWorkerStatsVO vo : statsVOList.values()) {
                vo.setCommentMoney(vo.getCommentMoney() / 100);
                vo.setDistanceMoney(vo.getDistanceMoney() / 100);
                vo.setSkillsMoney(vo.getSkillsMoney() / 100);
                vo.setOutputPayment(vo.getPayment() * HomeKeepingUtils.work_output_rate/100);
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            // The exception's message is passed back to the client together with the system-error
            // code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }
}
