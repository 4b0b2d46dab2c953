/*
 * Serves shop and corp revenue statistics over three POST endpoints: daily payment totals per
 * organisation, per-worker earnings, and an Excel export of those per-worker earnings. Each
 * endpoint resolves the caller from the Authorization header and parses the JSON body with
 * fastjson. It then narrows every query to the caller's corp and to an exclusive bookTime window,
 * and reads orders or worker-order links through the injected logic objects. Stored amounts are
 * divided by 100 before they are returned. The worker endpoint and the export share
 * statsShopWorkPayment, which signals bad parameters by returning null after writing an error code
 * and message into the response passed to it.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.HouseWorkerStatsVO;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.OrderPaymentStatsVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.utils.WebBaseUtiles;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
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
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint in this class sits under the same base path and requires the
 * mgr.stats.shop.payment permission; _orgLogic and _userLogic are used here but declared in
 * ApiBaseController.
 */
@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/shop")
@Produces(MediaType.APPLICATION_JSON)
public class ShopStatsController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(ShopStatsController.class);

    /**
     * Used both for grouped order queries in statsPayment and for per-link order lookups by code
     * in statsShopWorkPayment.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    /**
     * Supplies the worker-order links that drive per-worker aggregation, and the finished links
     * used to count the workers on an order.
     */
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;


    /**
     * Returns one row per organisation and booking day, each holding summed payment and
     * actualPayment; bookStartTime, bookEndTime, orgId and orgType are required, and pageNum,
     * pageSize and orderState are optional.
     */
    @POST
    @Path("payment")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "mgr.stats.shop.payment")
    @PermissionName(value = "门店产值统计")
    public MsgResponse statsPayment(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Success is the default state (code 0, empty message); each error path overwrites both
        // fields before returning.
        final ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            // When checkLogin rejects the user, msg is returned with whatever checkLogin wrote
            // into it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // A missing or malformed body ends in an exception, which the catch block turns into
            // RESPONSE_CODE_SYS_ERROR.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE, and castToInt accepts a number or
            // a numeric string such as "20"; pageNum is passed on as is, null included.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");


            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");
            // The time range is checked before orgId and orgType, so a request missing both kinds
            // of field gets the time-range message.
            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1l);
                msg.setMsg("请选择时间范围");
                return msg;
            }


            if (orgId == null || orgType == null) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }

            // Without orderState, the strictest filter (case 10) is used.
            Integer orderState = queryObj.getInteger("orderState");
            if (orderState == null) {
                orderState = 10;
            }

            // Every query starts pinned to the login user's corp id, whatever orgId the client
            // sends.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            // gt and lt make both bounds exclusive, so an order booked exactly at bookStartTime or
            // bookEndTime is not counted.
            Wheres wheres = Wheres.where().equal("corpId", corp.getId())
                    .gt("bookTime", bookStartTime)
                    .lt("bookTime", bookEndTime);
            // For the corp org type a second corpId condition is added, using orgId, next to the
            // one taken from the login user's corp; other types filter on orgId and orgType
            // together.
            if (orgType == OrgTypeEnum.corp.getIndex()) {
                wheres = wheres.equal("corpId", orgId);
            } else {
                wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
            }

            // Case 5 means finished and not audited, 9 means finished and audit passed, and 10
            // additionally requires a passed financial audit. Any other value adds no progress or
            // audit condition, so every order in the window counts.
            switch (orderState) {
                case 5:
                    wheres = wheres.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                    // The null-or-None alternative is built as its own nested Wheres, so the OR
                    // stays grouped and does not loosen the other conditions.
                    wheres = wheres.and(Wheres.where().isNull("auditState").orEqual("auditState", AuditStateEnum.None.getIndex()));
                    break;
                case 9:
                    wheres = wheres.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                            .equal("auditState", AuditStateEnum.Pass.getIndex());
                    break;
                case 10:
                    wheres = wheres.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                            .equal("auditState", AuditStateEnum.Pass.getIndex())
                            .equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                    break;
                default:
                    break;
            }


            // Groups by org and by the calendar day of book_time. book_time is divided by 1000
            // because FROM_UNIXTIME takes seconds, and the day boundary follows the database
            // session time zone. For example, two orders for one shop at 09:00 and 18:00 on the
            // same day collapse into one row with summed amounts; bookTime in that row is a value
            // taken from the group.
            List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
                    wheres, null, "org_id as orgId,org_type as orgType,book_time as bookTime ,sum(actual_payment) as actualPayment,sum(payment) as payment",
                    "group by org_id,org_type, DATE(FROM_UNIXTIME(book_time/1000))", pageNum, pageSize);

            // Rows whose organisation no longer resolves are logged and skipped, so a page can
            // hold fewer entries than pageSize.
            for (HouseServiceOrderEntity orderEntity : lists) {
                OrderPaymentStatsVO vo = new OrderPaymentStatsVO();
                OrgInfoEntity orgInfoEntity = _orgLogic.getOrgInfo(orderEntity.getOrgType(), orderEntity.getOrgId(), true);
                if (orgInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("org is null; org:{} {}", orderEntity.getOrgType(), orderEntity.getOrgId());
                    continue;
                }
                vo.setOrgId(orderEntity.getOrgId());
                vo.setOrgType(orderEntity.getOrgType());

                vo.setOrgName(orgInfoEntity.getName());
                vo.setBookTime(orderEntity.getBookTime());
                // Stored amounts are divided by 100, so 12345 becomes 123.45.
                vo.setPayment(orderEntity.getPayment() * 1.0 / 100.0);
                vo.setActualPayment(orderEntity.getActualPayment() * 1.0 / 100.0);

                msg.getData().add(vo);
            }

            return msg;

        } catch (Exception e) {
            // Rows already added to msg before the exception stay in its data alongside the error
            // code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);

            return msg;
        }
    }

    /**
     * @param houseWorkerId 员工id
     * @param corp          当前用户机构
     * @param orgId         查询的机构id
     * @param orgType       查询的机构类别
     */
    public List<HouseWorkerStatsVO> statsShopWorkPayment(Long houseWorkerId, CorpInfoEntity corp, Long orgId, Integer orgType, Long bookStartTime, Long bookEndTime, MsgResponse msg) {
        // Parameter errors are reported by returning null after setting code -1 and a message on
        // msg; both HTTP callers check for null. A null houseWorkerId is allowed here.
        if (orgId == null || orgType == null || corp == null) {
            msg.setCode(-1l);
            msg.setMsg("参数错误");
            return null;
        }

        // As in statsPayment, both bookTime bounds are exclusive.
        Wheres wheres = Wheres.where()
                .equal("houseWorkerId", houseWorkerId)
                .gt("bookTime", bookStartTime)
                .lt("bookTime", bookEndTime);

        // Chooses the scope. A positive houseWorkerId covers the whole corp; otherwise a shop
        // orgType limits to that shop, and any other orgType falls back to the whole corp, so
        // orgId is ignored for non-shop types.
        if (houseWorkerId != null && houseWorkerId > 0) {
            wheres = wheres.equal("corpId", corp.getId());
        } else if (orgType == OrgTypeEnum.shop.getIndex()) {
            wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
        } else {
            wheres = wheres.equal("corpId", corp.getId());
        }

        // Only finished, audit-passed links count; unlike orderState 10 in statsPayment, the
        // financial audit is not checked.
        wheres = wheres.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex());

        // All matching links are loaded at once, with no paging, and each one triggers further
        // lookups below.
        List<HouseWorkerOrderLinkEntity> lists = _houseWorkerOrderLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);

        logger.info("家政工订单数量:{}", lists.size());
        // Keyed by houseWorkerId, so each worker gets a single VO into which all of that worker's
        // links are summed.
        Map<Long, HouseWorkerStatsVO> statsVOMap = Maps.newHashMap();
        for (HouseWorkerOrderLinkEntity orderLinkEntity : lists) {

            // The order is looked up by code within the user's corp; links whose order cannot be
            // found add nothing.
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderLogic.getByCode(corp.getId(), orderLinkEntity.getOrderCode(), true);
            if (serviceOrderEntity == null) {
                continue;
            }
            // The worker count comes from the order's workersCount if positive, else from the
            // number of finished links on the order, else 1. For example, a null workersCount with
            // 3 finished links gives 3. The result is therefore always at least 1.
            int worksCount = 1;
            if (serviceOrderEntity.getWorkersCount() != null && serviceOrderEntity.getWorkersCount() > 0) {
                worksCount = serviceOrderEntity.getWorkersCount();
            } else {
                List<HouseWorkerOrderLinkEntity> serviceOrderLinkList = _houseWorkerOrderLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(),
                        serviceOrderEntity.getCode(), Order4ProgressEnum.finished.getIndex());
                if (serviceOrderLinkList != null && serviceOrderLinkList.size() > 0) {
                    worksCount = serviceOrderLinkList.size();
                }
            }

            HouseWorkerUserEntity orgUser = (HouseWorkerUserEntity) _userLogic.getOrgUser(
                    orderLinkEntity.getHouseWorkerId(), UserTypeEnum.houseworker.getIndex(), true);
            // Links whose worker user cannot be loaded are logged and skipped, so their order
            // counts toward no one.
            if (orgUser == null) {
                logger.error("订单：{} 没有家政工", orderLinkEntity.getId());
                continue;
            }

            Double payment = serviceOrderEntity.getPayment() * 1.0 / 100.0;
            Double actualPayment = serviceOrderEntity.getActualPayment() * 1.0 / 100.0;
            // paymentMoney and money come from the same computeOrderMoney call with the same
            // arguments, so each link adds the same amount to both.
            Double paymentMoney = WebBaseUtiles.computeOrderMoney(serviceOrderEntity, orderLinkEntity, orgUser.getCategory()) * 1.0 / 100.0;
            Double money = WebBaseUtiles.computeOrderMoney(serviceOrderEntity, orderLinkEntity, orgUser.getCategory()) * 1.0 / 100.0;

            // dividedRatio is applied as parts per ten thousand of payment: a payment of 200.0
            // with dividedRatio 5000 gives 100.0.
            Double serviceMoney = payment * (orderLinkEntity.getDividedRatio()) / 10000.0;


            // Minutes worked are counted only when both timestamps are set and above 1. Integer
            // division truncates, so 150000 ms gives 2 minutes, not 2.5.
            Long workTime4m = 0l;
            if (orderLinkEntity.getCompleteWorkTime() != null && orderLinkEntity.getStartWorkTime() != null &&
                    orderLinkEntity.getCompleteWorkTime() > 1l && orderLinkEntity.getStartWorkTime() > 1l) {
                workTime4m =
                        (orderLinkEntity.getCompleteWorkTime() - orderLinkEntity.getStartWorkTime()) / TimeUnit.MINUTES.toMillis(1);
            }


            // The first link seen for a worker creates and seeds the VO; later links fall through
            // to the additions below.
            HouseWorkerStatsVO vo = statsVOMap.get(orderLinkEntity.getHouseWorkerId());
            if (vo == null) {
                vo = new HouseWorkerStatsVO();
                vo.setHouseWorkerMobile(orderLinkEntity.getHouseWorkerMobile());
                vo.setHouseWorkerName(orderLinkEntity.getHouseWorkerName());
                vo.setHouseWorkerId(orderLinkEntity.getHouseWorkerId());

                vo.setPayment(payment);
                vo.setActualPayment(actualPayment);
                vo.setPaymentMoney(paymentMoney);


                vo.setMoney(money);
                vo.setOutputPayment(serviceMoney);

                // Skill, comment and distance bonuses are stored undivided here and divided by 100
                // only once, in the final pass; a null bonus counts as 0.
                vo.setSkillsMoney(orderLinkEntity.getSkillsMoney() == null ? 0.0 : 1.0 * orderLinkEntity.getSkillsMoney());
                vo.setCommentMoney(orderLinkEntity.getCommentMoney() == null ? 0.0 : 1.0 * orderLinkEntity.getCommentMoney());
                vo.setDistanceMoney(orderLinkEntity.getDistanceMoney() == null ? 0.0 : 1.0 * orderLinkEntity.getDistanceMoney());
                vo.setWorkerPayment(0.0);
                // Splits the order's payment evenly among its workers: 300.0 across 3 workers adds
                // 100.0 to each.
                if (worksCount > 0) {
                    vo.setWorkerPayment(payment * 1.0 / worksCount);
                }

                vo.setOrderCount(1);
                vo.setWorkTime4M(0);
                vo.setWorkTime4M(workTime4m.intValue());

                statsVOMap.put(orderLinkEntity.getHouseWorkerId(), vo);
                // continue keeps the first link from also being added a second time by the
                // accumulation code below.
                continue;
            }
            vo.setPayment(payment + vo.getPayment());
            vo.setActualPayment(actualPayment + vo.getActualPayment());
            vo.setPaymentMoney(paymentMoney + vo.getPaymentMoney());
            vo.setMoney(money + vo.getMoney());
            vo.setOutputPayment(serviceMoney + vo.getOutputPayment());
            // Null bonuses are skipped rather than added, leaving the running total unchanged.
            if (orderLinkEntity.getSkillsMoney() != null) {
                vo.setSkillsMoney(vo.getSkillsMoney() + orderLinkEntity.getSkillsMoney());
            }
            if (orderLinkEntity.getDistanceMoney() != null) {
                vo.setDistanceMoney(vo.getDistanceMoney() + orderLinkEntity.getDistanceMoney());
            }
            if (orderLinkEntity.getCommentMoney() != null) {
                vo.setCommentMoney(vo.getCommentMoney() + orderLinkEntity.getCommentMoney());
            }

            vo.setOrderCount(1 + vo.getOrderCount());
            vo.setWorkTime4M(workTime4m.intValue() + vo.getWorkTime4M());
            if (worksCount > 0) {
                vo.setWorkerPayment(vo.getWorkerPayment() + payment / worksCount);
            }
        }

        // HashMap iteration gives no defined order, so the returned list order can differ between
        // calls.
        List<HouseWorkerStatsVO> voList = Lists.newArrayList();
        for (HouseWorkerStatsVO vo : statsVOMap.values()) {
            vo.setMoney(vo.getMoney());
            vo.setPaymentMoney(vo.getPaymentMoney());
            // Only the three bonus sums are still undivided; dividing by 100 here brings them to
            // the same unit as the other amounts.
            vo.setSkillsMoney(vo.getSkillsMoney() / 100);
            vo.setDistanceMoney(vo.getDistanceMoney() / 100);
            vo.setCommentMoney(vo.getCommentMoney() / 100);
            vo.setWorkerPayment(vo.getWorkerPayment());

            voList.add(vo);
        }

        return voList;
    }


    @POST
    @Path("payment/workers")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "mgr.stats.shop.payment")
    @PermissionName(value = "门店产值统计")
    public MsgResponse statsShopWorkPayment(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Same input as the payment endpoint plus an optional houseWorkerId; a missing orgId or
        // orgType defaults to the user's own corp.
        final ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");


            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");
            Long houseWorkerId = queryObj.getLong("houseWorkerId");
            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                return msg;
            }

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            // Falling back to the corp type makes statsShopWorkPayment use the whole-corp scope.
            if (orgId == null || orgType == null) {
                orgId = corp.getId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            List<HouseWorkerStatsVO> volist = statsShopWorkPayment(houseWorkerId, corp, orgId, orgType, bookStartTime, bookEndTime, msg);
            // A null result means the helper already wrote code -1 and its message into msg.
            if (volist == null) {
                return msg;
            }
            for (HouseWorkerStatsVO vo : volist) {
                msg.getData().add(vo);
            }

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);

            return msg;
        }
    }


    /**
     * Writes the ten header cells into row 0; their order has to match the cell order in
     * createSheetDataForOrder.
     */
    private void createSheetHeaderForOrder(Sheet sheet) {
        int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("员工姓名");
        cell = headRow.createCell(comn++);
        cell.setCellValue("员工电话");

        cell = headRow.createCell(comn++);
        cell.setCellValue("订单实收金额");
        cell = headRow.createCell(comn++);
        cell.setCellValue("员工产值");
        cell = headRow.createCell(comn++);
        cell.setCellValue("实际提成收入");

        cell = headRow.createCell(comn++);
        cell.setCellValue("评论上浮收入");
        cell = headRow.createCell(comn++);
        cell.setCellValue("距离上浮收入");
        cell = headRow.createCell(comn++);
        cell.setCellValue("技能上浮收入");

        cell = headRow.createCell(comn++);
        cell.setCellValue("最终收入");

        cell = headRow.createCell(comn++);
        cell.setCellValue("总订单数量");
    }

    /**
     * Amounts are written as text formatted to four decimals, so the sheet holds strings, not
     * numbers; only the order count is a numeric cell.
     */
    private void createSheetDataForOrder(Row row, HouseWorkerStatsVO vo) {
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getHouseWorkerName());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getHouseWorkerMobile());
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", vo.getActualPayment() * 1.0));
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", vo.getOutputPayment() * 1.0));
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", vo.getMoney() * 1.0));


        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", vo.getCommentMoney() * 1.0));
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", vo.getDistanceMoney() * 1.0));
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", vo.getSkillsMoney() * 1.0));

        // Final income is commission plus the three bonuses: 100.0 + 2.5 + 1.0 + 0.5 gives
        // "104.0000".
        Double totalMoney = vo.getMoney() + vo.getCommentMoney() + vo.getDistanceMoney() + vo.getSkillsMoney();
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.4f", totalMoney * 1.0));


        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrderCount());

    }

    /**
     * Streams the per-worker statistics as an .xls attachment. Login failures and parameter errors
     * return 403 with no body, so their messages reach only the log.
     */
    @POST
    @Path("payment/workers/exportExcel")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @RequiresPermissions(value = "mgr.stats.shop.payment")
    @PermissionName(value = "门店产值统计")
    public Response statsShopWorkPaymentExportExcel(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String cookie, String queryString) {
        final ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                logger.error("导出错误:{}", "请登陆");
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");


            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");
            Long houseWorkerId = queryObj.getLong("houseWorkerId");

            // The date of bookStartTime becomes part of the download file name.
            String timeString = TimeUtils.formatYMDTime(bookStartTime);

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            // Same corp fallback as the JSON worker endpoint, which also selects the whole-corp
            // scope.
            if (orgId == null || orgType == null) {
                orgId = corp.getId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                logger.error("导出错误:{}", msg.getMsg());
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            List<HouseWorkerStatsVO> volist = statsShopWorkPayment(houseWorkerId, corp, orgId, orgType, bookStartTime, bookEndTime, msg);
            if (volist == null) {
                logger.error("导出错误:{}", msg.getMsg());
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            // HSSFWorkbook produces the binary .xls format. The whole workbook is built in memory
            // before the response is returned.
            final Workbook sheetWork = new HSSFWorkbook();
            int index = 0;

            Sheet sheet = sheetWork.createSheet();
            ShopStatsController.this.createSheetHeaderForOrder(sheet);

            // Data rows start at 1 because createSheetHeaderForOrder uses row 0.
            index = 1;
            for (HouseWorkerStatsVO vo : volist) {
                Row row = sheet.createRow(index++);
                ShopStatsController.this.createSheetDataForOrder(row, vo);
            }
            logger.info("开始下载");
            // write runs only when the JAX-RS runtime sends the body, after this method has
            // returned; any failure there is wrapped in WebApplicationException, since the catch
            // block below no longer applies.
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };
            // The content-disposition header marks the body as an attachment named
            // exportFile-<date>.xls.
            String fileName = "exportFile-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(headString, fileName)).build();

        } catch (Exception e) {
            // Unexpected errors become a bare 500; the message set on msg is logged but never
            // sent.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);

            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

}
