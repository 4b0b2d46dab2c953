/*
 * Builds paged lists of housekeeping service orders, and of worker-to-order assignment links, from
 * a JSON query string sent by a logged-in platform user. Both methods parse the query and fix the
 * org scope, pinning it to the login's own org when its org type requires that. They turn filters
 * and an orderState code into a Wheres condition, fetch a total count and one page from the DAO,
 * then walk the page and build an enriched view object per row. Results go back through the
 * caller's voList and ListMsgResponse. When the scope cannot be resolved, the response gets code
 * -1 and nothing is appended.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.product.IProductLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for order controllers, sharing the injected logic services and the two list builders with
 * its subclasses through protected members.
 */
public class ServiceOrderBaseController extends ApiBaseController {
    private static final Logger logger = LoggerFactory.getLogger(ServiceOrderBaseController.class);
    @Inject
    IOrgElectricalOrderDBLogic _eorderDbLogic;
    @Inject
    protected IContractInfoDBLogic _contractInfoDBLogic;
    @Inject
    protected IContractGoodsLinkDBLogic _contractGoodsLinkLogic;
    @Inject
    protected IOrgPdServiceLogic _orgPdServiceLogic;
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;
    @Inject
    IUserAddressLogic _orgUserAddressLogic;
    @Inject
    protected IOrderCommentLogLogic _orderCommentLogLogic;
    @Inject
    protected IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    protected IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    protected IProductLogic _productLogic;
    @Inject
    protected IGoodsPriceLogic _goodsPriceLogic;
    @Inject
    protected IOrderFinanceInfoDBLogic _orderFinanceLogic;
    @Inject
    protected IUserAttendanceInfoDBLogic _userAttendanceLogic;
    @Inject
    protected IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
    @Inject
    protected IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;
    @Inject
    IOrderLogic _orderLogic;

    /**
     * Appends one page of service orders matching the JSON query to voList and sets the total
     * count on msg. A non-null contractFlag overrides the query's isContract. The flags
     * workerlink, workAttendanceInfo, finaceInfo, orderComment and needContractInfo each take
     * effect only when equal to 1. Each one adds lookups for every order on the page, so a large
     * pageSize with many flags multiplies the number of queries.
     */
    @SuppressWarnings("MagicConstant")
    protected void findOrderList(PlatformUserEntity loginUser, String queryString, Integer contractFlag,
                                 List<HouseServiceOrderVO> voList, ListMsgResponse msg) {
        JSONObject queryObj = JSONObject.parseObject(queryString);
        Integer pageNum = queryObj.getInteger("pageNum");
        // An absent pageSize falls back to AppConstant.PAGE_MAX_SIZE. A value that is present is
        // converted to Integer, so numeric strings and long numbers are accepted too.
        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

        //根据orgId查找
        Long orgId = queryObj.getLong("orgId");
        Integer orgType = queryObj.getInteger("orgType");
        Long corpId = queryObj.getLong("corpId");
        String code = queryObj.getString("code");
        Long salesmanUserId = queryObj.getLong("salesmanUserId");
        String contractNo = queryObj.getString("contractNo");
        //查询客户信息
        Long customerUserId = queryObj.getLong("customerUserId");
        Integer customerUserType = queryObj.getInteger("customerUserType");
        // A customer id given without a type is treated as a telephone user of the org.
        if (customerUserId != null && customerUserId > 0 && customerUserType == null) {
            customerUserType = UserTypeEnum.telUser4Org.getIndex();
        }
        Long wechatCustomerId = queryObj.getLong("wechatCustomerId");
        // wechatCustomerId takes priority over customerUserId: a positive value replaces both the
        // customer id and the type. A query carrying both filters therefore searches only by the
        // WeChat customer.
        if (wechatCustomerId != null && wechatCustomerId > 0) {
            customerUserType = UserTypeEnum.wechatUser4Org.getIndex();
            customerUserId = wechatCustomerId;
        }
        Long customerAddressid = queryObj.getLong("customerAddressid");
        //查询时间段
        Long startTime = queryObj.getLong("startTime");
        Long endTime = queryObj.getLong("endTime");
        //预约时间
        Long bookStartTime = queryObj.getLong("bookStartTime");
        Long bookEndTime = queryObj.getLong("bookEndTime");
        Integer isBookTimeSure = queryObj.getInteger("isBookTimeSure");
        //审核时间
        Long startAuditTime = queryObj.getLong("startAuditTime");
        Long endAuditTime = queryObj.getLong("endAuditTime");
        //财务结算时间
        Long financialAuditTimeStartTime = queryObj.getLong("financialAuditTimeStartTime");
        Long financialAuditTimeEndTime = queryObj.getLong("financialAuditTimeEndTime");
        //是否需要查询家政工订单链接
        Integer workerlink = queryObj.getInteger("workerlink");
        //是否需要查询家政工的考勤信息
        Integer workAttendanceInfo = queryObj.getInteger("workAttendanceInfo");

        //是否需要查询款项信息
        Integer finaceInfo = queryObj.getInteger("finaceInfo");
        //地址信息
        String customerCity = queryObj.getString("customerCity");
        String customerDistrict = queryObj.getString("customerDistrict");
        String customerCommunity = queryObj.getString("customerCommunity");
        String customerAddress = queryObj.getString("customerAddress");

        Long goodsId = queryObj.getLong("goodsId");
        Long goodsType = queryObj.getLong("goodsType");
        String goodsCategory = queryObj.getString("goodsCategory");
        Integer isContract = queryObj.getInteger("isContract");
        // The caller's contractFlag wins over whatever isContract the query holds. This lets a
        // fixed endpoint force contract, non-contract or e-shop orders.
        if (contractFlag != null) {
            isContract = contractFlag;
        }

        String eorderCode = queryObj.getString("eorderCode");
        Integer isWithlnglat = queryObj.getInteger("isWithlnglat");
        //是否需要评分信息
        Integer orderComment = queryObj.getInteger("orderComment");

        String settlementMethod = queryObj.getString("settlementMethod");

        //是否需要查询合同信息
        Integer needContractInfo = queryObj.getInteger("needContractInfo");
        //订单描述
        String orderDesc = queryObj.getString("orderDesc");
        //订单描述1
        String desc1 = queryObj.getString("desc1");
        //客户描述
        String clientDesc = queryObj.getString("clientDesc");

        Integer orderProgress = queryObj.getInteger("orderProgress");
        Long bookDayTime = queryObj.getLong("bookDayTime");
        // A bookDayTime above 1000 replaces any bookStartTime/bookEndTime with that whole calendar
        // day. Values of 0 or other tiny numbers are ignored. For a timestamp at 15:30 on some
        // day, the window becomes that day's start to that day's end as TimeUtils computes them.
        if (bookDayTime != null && bookDayTime > 1000) {
            bookStartTime = TimeUtils.getBeginOfDay(bookDayTime);
            bookEndTime = TimeUtils.getTodayEnd(bookDayTime);
        }

        // A shop or business-partner login can only see its own org, whatever orgId/orgType the
        // query asks for.
        if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()
                || loginUser.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {
            // For shop and business-partner logins, this overwrites the query's orgId and orgType,
            // so such users cannot list another org's orders by passing a different id.
            orgId = loginUser.getOrgId();
            orgType = loginUser.getOrgType();
        }
        // For other logins, such as corp users, the query's org is used only when both orgId and
        // orgType are present. If either is missing, both come from the login.
        if (orgId == null || orgType == null) {
            orgId = loginUser.getOrgId();
            orgType = loginUser.getOrgType();
        }
        // After the fallback above, this fails only when the login itself lacks an org id or type
        // and the query has no complete customer filter. msg then gets code -1 and voList stays
        // untouched.
        if ((orgType == null || orgId == null) && (customerUserId == null || customerUserType == null)) {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return;
        }

        // The login's corpId is always applied, so results never cross corps. The other criteria
        // are equalities, LIKE matches on free-text fields, and lower/upper bounds on audit time.
        Wheres where = Wheres.where().equal("corpId", loginUser.getCorpId())
                .equal("eorderCode", eorderCode)
                .equal("salesmanUserId", salesmanUserId)
                .equal("goodsCategory", goodsCategory)
                .equal("customerUserId", customerUserId)
                .equal("customerUserType", customerUserType)
                .equal("customerAddressid", customerAddressid)
                .equal("goodsId", goodsId)
                .equal("goodsType", goodsType)
                .equal("settlementMethod", settlementMethod)
                .equal("orderProgress", orderProgress)
                .equal("customerCity", customerCity)
                .equal("customerDistrict", customerDistrict)
                .like("customerCommunity", customerCommunity)
                .like("customerAddress", customerAddress)
                .gt("auditTime", startAuditTime)
                .lt("auditTime", endAuditTime)
                .like("orderDesc", orderDesc)
                .like("desc1", desc1)
                .like("clientDesc", clientDesc);

        // isContract selects the order kind: 1 means a contract number is present. 0 means neither
        // a contract number nor an e-shop order code. 2 means an e-shop order code is present. Any
        // other value adds nothing.
        if (isContract != null && isContract == 1) {
            where = where.notNull("contractNo");
        }
        if (isContract != null && isContract == 0) {
            where = where.isNull("contractNo").isNull("eorderCode");
        }
        if (isContract != null && isContract == 2) {
            where = where.notNull("eorderCode");
        }

        // With 0, the OR group matches orders whose longitude or latitude is missing or below 1,
        // so either bad coordinate qualifies. With 1, both coordinates must be present and
        // positive.
        if (isWithlnglat != null) {
            if (isWithlnglat == 0) {
                where = where.and(Wheres.where().isNull("customerLng").orIsNull("customerLat").orLt("customerLat", 1).orLt("customerLng", 1));
            } else if (isWithlnglat == 1) {
                where = where.notNull("customerLng").notNull("customerLat").gt("customerLng", 0).gt("customerLat", 0);
            }
        }

        if (orgType != null) {
            // Shop scope adds orgId/orgType only when no eorderCode is searched, so an e-shop code
            // lookup spans the whole corp. Business partners match on bpId rather than orgId. Corp
            // scope adds no org filter here.
            if (orgType == OrgTypeEnum.shop.getIndex()) {
                //门店
                if (StringUtils.isEmpty(eorderCode)) {
                    where = where.equal("orgId", orgId).equal("orgType", orgType);
                }
            } else if (orgType == OrgTypeEnum.businessPartners.getIndex()) {
                where = where.equal("bpId", orgId);
            } else if (orgType == OrgTypeEnum.corp.getIndex()) {
                //总公司
            }
        }
        // An explicit corpId equal to the login's corp narrows the list to orders owned by the
        // corp org itself (orgId = corpId with the corp org type). A corpId for any other corp is
        // ignored.
        if (corpId != null && corpId.longValue() == loginUser.getCorpId().longValue()) {
            where = where.equal("orgId", corpId).equal("orgType", OrgTypeEnum.corp.getIndex());
        }

        // Raw SQL ORDER BY fragment on the table alias tt, handed to the DAO in addition to the
        // Wheres ordering. It stays null unless a state or a code search sets it.
        String extendOrderCond = null; //扩展排序条件
        // Captured once so every state condition and sort fragment in this call compares against
        // the same instant.
        long timeNow = System.currentTimeMillis();
        Integer orderState = queryObj.getInteger("orderState");
        // Filled with the executing contract state only by orderState 0 and 1, and passed to both
        // the count and the page query. It stays empty for every other state.
        List<Integer> contractStateList = Lists.newArrayList();

        if (orderState != null) {
            switch (orderState) {
                // Orders not yet started that already have a booking time; this code treats values
                // above 10000 as a set time. They are sorted by distance from now. With timeNow
                // 1000000, a booking at 1000500 (distance 500) comes before one at 998000
                // (distance 2000).
                case 0:
                    //待处理合同
                    where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).gt("bookTime",10000);
                    extendOrderCond = " tt.order_progress asc";
                    extendOrderCond += ",abs(tt.book_time -"+timeNow+") asc ";
                    contractStateList.add(ContractStateEnum.execute.getIndex());
                    break;
                // Orders not yet started that have neither a booking time nor a confirmed booking
                // time, newest first. The booking window is cleared because these rows have no
                // booking time for it to match.
                case 1:
                    //待处理服务
                    where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).lt("bookTime",10000).lt("bookSureTime",10000);
                    extendOrderCond = " tt.create_time desc";
                    extendOrderCond += ",tt.contract_no asc ";
                    bookStartTime = null;
                    bookEndTime = null;
                    contractStateList.add(ContractStateEnum.execute.getIndex());
                    break;
                case 2:
                    where = where.equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex());
                    break;
                case 3:
                    where = where.equal("orderProgress", Order4ProgressEnum.sured.getIndex());
                    break;
                case 4:
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                    //代验收
                    extendOrderCond = " tt.book_time desc ";
                    break;
                // Finished orders whose audit is still pending. A null audit state counts as
                // pending, hence the OR group.
                case 5:
                    //待审核
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                    where = where.and(Wheres.where().isNull("auditState").orEqual("auditState", AuditStateEnum.None.getIndex()));
                    break;
                case 6:
                    //已取消
                    where = where.equal("orderProgress", Order4ProgressEnum.cancel.getIndex());
                    break;
                case 7:
                    //服务中
                    where = where.equal("orderProgress", Order4ProgressEnum.working.getIndex());
                    break;
                // Pending financial audit at any progress: null or None financial audit state.
                case 8:
                    //待财务审核
                    where = where.and(Wheres.where().isNull("financialAuditState").orEqual("financialAuditState", AuditStateEnum.None.getIndex()));
                    break;

                case 9:
                    //待结算
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex());
                    extendOrderCond = " tt.audit_time desc ";
                    break;
                case 10:
                    //已结算
                    where = where.equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                    extendOrderCond = " tt.financial_audit_time desc ";
                    break;

                case 12:
                    //审核驳回
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Rejected.getIndex());
                    break;
                case 13:
                    //财务审核驳回
                    where = where.equal("financialAuditState", AuditStateEnum.Rejected.getIndex());
                    break;

                case 14:
                    //已废弃
                    where = where.equal("orderProgress", Order4ProgressEnum.discarded.getIndex());
                    break;
                case 15:
                    //已核销
                    where = where.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
                            .equal("financialVerificationState", AuditStateEnum.Pass.getIndex());
                    break;
                case 16:
                    //待核销
                    where = where.equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                    where = where.and(Wheres.where().isNull("financialVerificationState").orEqual("financialVerificationState", AuditStateEnum.None.getIndex()));
                    break;
                case 17:
                    //核销驳回
                    where = where.equal("financialVerificationState", AuditStateEnum.Rejected.getIndex());
                    break;
                case 18:
                    //待安排
                    where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).equal("bookSureTime",0);
                    where = where.and(Wheres.where().isNull("bookTime").orLt("bookTime",10000));
                    bookStartTime = null;
                    bookEndTime = null;
                    break;
                case 19:
                    //待服务
                    where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).gt("bookTime",10000).lt("bookTime",timeNow);
                    extendOrderCond = " tt.book_time desc ";
                    break;
                case 20:
                    //合同已过期
                    where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).lt("goodsExpirationTime",HomeKeepingUtils.getBeginOfDay(timeNow));
                    extendOrderCond = " tt.goods_expiration_time desc ";
                    break;
                // Unknown codes, including 11, add no state filter.
                default:
                    break;
            }
        }

        // A contract-number or e-shop code search that no state gave an ordering uses the same
        // progress-then-closeness-to-now ordering as state 0.
        if (StringUtils.isNotEmpty(contractNo) && StringUtils.isEmpty(extendOrderCond)) {
            extendOrderCond = " tt.order_progress asc ";
            extendOrderCond += ",abs(tt.book_time -"+timeNow+") asc ";
        }
        if (StringUtils.isNotEmpty(eorderCode) && StringUtils.isEmpty(extendOrderCond)) {
            extendOrderCond = " tt.order_progress asc ";
            extendOrderCond += ",abs(tt.book_time -"+timeNow+") asc ";
        }

        String extendWhere = "";
        // Each entry in scheduleIdList names a shift with start and end minutes of the day. For
        // every booking day and every shift found, a raw SQL range on tt.book_time is built, and
        // the ranges are joined with OR into extendWhere.
        JSONArray scheduleIdArray = queryObj.getJSONArray("scheduleIdList");
        if (scheduleIdArray != null && scheduleIdArray.size() > 0) {
            StringBuffer scheduleWhere = new StringBuffer();
            List<Long> bookDayList = Lists.newArrayList();
            // With a valid window, one entry is added per 24-hour step from bookStartTime,
            // stopping before bookEndTime. For a window from day D 00:00 to D+2 00:00 this yields
            // D and D+1. Since bookDayTime already produced a one-day window above, the else
            // branch is reached only after a state such as 1 or 18 cleared the window.
            if (bookEndTime != null && bookStartTime != null && bookStartTime > 1000 && bookEndTime > bookStartTime) {
                for (long curbookT = bookStartTime; curbookT < bookEndTime; curbookT += TimeUnit.DAYS.toMillis(1)) {
                    bookDayList.add(curbookT);
                }
            } else if (bookDayTime != null && bookDayTime > 1000) {
                bookDayList.add(bookDayTime);
            }
            // Counts the ranges appended so far, so only the first range is written without a
            // leading "or".
            int sqlCount = 0;
            for (Long bookDayTemp : bookDayList) {
                for (int i = 0; i < scheduleIdArray.size(); i++) {
                    Long selScheduleId = scheduleIdArray.getLong(i);
                    OrgScheduleConfigEntity shceduleConfig = _orgScheduleConfigLogic.getScheduleInfo(selScheduleId, true);
                    if (shceduleConfig != null) {
                        // Shift minutes are offsets from the day's start. A startTime of 480 and
                        // an endTime of 720 give 08:00 to 12:00 of that day, since 480 × 60000 ms
                        // = 8 h. Both bounds are strict in the SQL built below.
                        Long newBookStartTime = TimeUtils.getBeginOfDay(bookDayTemp) + shceduleConfig.getStartTime() * TimeUnit.MINUTES.toMillis(1);
                        Long newBookEndTime = TimeUtils.getBeginOfDay(bookDayTemp) + shceduleConfig.getEndTime() * TimeUnit.MINUTES.toMillis(1);

                        if (sqlCount == 0) {
                            scheduleWhere.append("(tt.book_time <" + newBookEndTime);
                            scheduleWhere.append(" and tt.book_time >" + newBookStartTime + ")");
                        } else {
                            scheduleWhere.append("or (tt.book_time <" + newBookEndTime);
                            scheduleWhere.append(" and tt.book_time >" + newBookStartTime + ")");
                        }

                        sqlCount++;


                    } else {
                        // A shift that does not resolve is logged and skipped. If none resolve, no
                        // range is built and the plain booking window still applies.
                        logger.error("班次:{} 不存在", selScheduleId);
                    }
                }
            }
            String scheduleSql = scheduleWhere.toString();
            // The booking window is dropped only when at least one shift range exists, because
            // those ranges replace it. Otherwise the bookTime bounds below stay in force.
            if (StringUtils.isNotEmpty(scheduleSql)) {
                extendWhere = " and (" + scheduleSql + ")";
                bookStartTime = null;
                bookEndTime = null;
            }
        }

        where = where.equal("contractNo", contractNo).like("code", code).gt("createTime", startTime).lt("createTime", endTime)
                .gt("bookTime", bookStartTime).lt("bookTime", bookEndTime)
                .gt("financialAuditTime", financialAuditTimeStartTime)
                .lt("financialAuditTime", financialAuditTimeEndTime)
                .orderAsc("orderProgress")
                .orderDesc("bookTime")
                .orderDesc("id");
        // 0 selects orders with no confirmed booking time (below 1) and a positive value those
        // with one above 1. A negative value adds no condition.
        if (isBookTimeSure != null) {
            if (isBookTimeSure == 0) {
                where = where.lt("bookSureTime", 1);
            } else if (isBookTimeSure > 0) {
                where = where.gt("bookSureTime", 1);
            }
        }

        // The count and the page query take the same condition, extra SQL and contract states, so
        // the count matches the rows being paged. Only the page query also gets the raw ordering
        // fragment.
        msg.setCount(_houseWorkerOrderLogic.getDao().getOrderCountWithContract(where, extendWhere, contractStateList));
        List<HouseServiceOrderEntity> mlist = _houseWorkerOrderLogic.getDao().getOrderListWithContract(where, extendWhere, extendOrderCond, contractStateList, pageNum, pageSize);

        // Each order is turned into a view with its org info. Every optional section below is a
        // separate lookup per order.
        for (HouseServiceOrderEntity order : mlist) {
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(order.getOrgType(), order.getOrgId(), true);
            HouseServiceOrderVO vo = new HouseServiceOrderVO(order);
            vo.copyOrgInfo(orgInfo);
            //如果需要插入家政工信息
            if (workerlink != null && workerlink == 1) {
                // Worker links are loaded by corp and order code, not by order id.
                List<HouseWorkerOrderLinkEntity> houseWorkerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(order.getCorpId(), order.getCode());
                vo.copyWorkerOrderList(houseWorkerOrderList);
                // Attendance is fetched only when worker links were requested too, since this sits
                // inside that branch. It is looked up per worker at the order's booking time.
                if (workAttendanceInfo != null && workAttendanceInfo == 1 && vo.getWorkerOrderList() != null) {
                    for (OrderHouseWorkerLinkVO linkVO : vo.getWorkerOrderList()) {
                        UserAttendanceInfoEntity ainfo = _userAttendanceLogic.getUserAtendanceInfo(linkVO.getHouseWorkerId(),
                                UserTypeEnum.houseworker.getIndex(), order.getBookTime());
                        if (ainfo != null) {
                            linkVO.copyAttendanceInfo(ainfo);
                        } else {
                            // Without an attendance record, a placeholder is attached: type none,
                            // zero start and end, and the booking day. Every listed worker
                            // therefore carries attendance info.
                            UserAttendanceInfoVO attendanceVo = new UserAttendanceInfoVO();
                            attendanceVo.setUserId(linkVO.getHouseWorkerId());
                            attendanceVo.setUserType(UserTypeEnum.houseworker.getIndex());
                            attendanceVo.setAttendanceType(AttendanceTypeEnum.none.getIndex());
                            attendanceVo.setStartTime(0L);
                            attendanceVo.setEndTime(0L);
                            attendanceVo.setDayTime(TimeUtils.getBeginOfDay(order.getBookTime()));
                            linkVO.setAttendanceInfo(attendanceVo);
                        }
                    }
                }
            }
            //如果需要款项信息
            if (finaceInfo != null && finaceInfo == 1) {
                // Finance data is keyed by the order id together with the service order type.
                OrderFinanceInfoEntity financeInfoEntity = _orderFinanceLogic.getOrder(order.getId(), OrderTypeEnum.service.getIndex());
                vo.copyFinanceInfo(financeInfoEntity);
            }

            // 审核人员
            if (order.getAuditState() != null && order.getAuditState() != AuditStateEnum.None.getIndex()) {
                // Reached only once the audit has left the None state. An auditor id that no
                // longer resolves to a system user shows the fixed system label instead of a name.
                OrgUserEntity auditUser = _userLogic.getOrgUser(order.getAuditUser(), UserTypeEnum.sys.getIndex(), true);
                if (auditUser != null) {
                    vo.setAuditUserName(auditUser.getUserName());
                } else {
                    vo.setAuditUserName("系统");
                }
            }
            // 审核财务
            if (order.getFinancialAuditState() != null && order.getFinancialAuditState() != AuditStateEnum.None.getIndex()) {
                // Same rule for the financial auditor: looked up as a system user, with the system
                // label as fallback.
                OrgUserEntity auditUser = _userLogic.getOrgUser(order.getFinancialAuditUser(), UserTypeEnum.sys.getIndex(), true);
                if (auditUser != null) {
                    vo.setFinancialAuditUserName(auditUser.getUserName());
                } else {
                    vo.setFinancialAuditUserName("系统");
                }
            }
            //核销用户
            if (order.getFinancialVerificationState() != null && order.getFinancialVerificationState() != AuditStateEnum.None.getIndex()) {
                // Same rule for the verifying user.
                OrgUserEntity auditUser = _userLogic.getOrgUser(order.getFinancialVerificationUser(), UserTypeEnum.sys.getIndex(), true);
                if (auditUser != null) {
                    vo.setFinancialVerificationUserName(auditUser.getUserName());
                } else {
                    vo.setFinancialVerificationUserName("系统");
                }
            }

            //需要调查评价信息
            if (orderComment != null && orderComment == 1 && order.getCommentTime() != null && order.getCommentTime() > 100) {
                // Comments are fetched only when requested and when the order has a comment time
                // above 100, which this code treats as commented.
                OrderCommentLogEntity log = _orderCommentLogLogic.getComment(order.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
                vo.copyOrderCommentLog(log);
            }


            //填充创建者信息
            if (order.getCreateUserType() != null && order.getCreateUserid() != null && order.getCreateUserid() > 0) {
                // The creator is looked up with the order's own creator user type, because
                // creators may be of different user kinds.
                OrgUserEntity createUserEntity = _userLogic.getOrgUser(order.getCreateUserid(), order.getCreateUserType(), true);
                vo.copyCreateUserInfo(createUserEntity);
            }

            if (order.getDispatchUserId() != null && order.getDispatchUserId() > 0) {
                // The dispatcher is always looked up as a system user.
                OrgUserEntity dispatchUser = _userLogic.getOrgUser(order.getDispatchUserId(), UserTypeEnum.sys.getIndex(), true);
                vo.copyDispatchUser(dispatchUser);
            }
            //填充销售者信息
            if (order.getSalesmanUserId() != null && order.getSalesmanUserId() > 0 && order.getSalesmanUserType() != null) {
                // The salesman view is set only when the user resolves; otherwise it stays unset.
                OrgUserEntity salseUser = _userLogic.getOrgUser(order.getSalesmanUserId(), order.getSalesmanUserType(), true);
                if (salseUser != null) {
                    vo.setSalaceUserView(new OrgUserVO(salseUser));
                }
            }
            //如果需要合同信息
            if ((needContractInfo != null && needContractInfo == 1 || StringUtils.isNotEmpty(contractNo))
                    && StringUtils.isNotEmpty(order.getContractNo())) {
                // Contract details load when requested or when the query searched by contract
                // number, and only for orders that carry one. The && inside the first group binds
                // before the ||.
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(order.getCorpId(), order.getContractNo(), true);
                if (contractInfo != null) {
                    vo.setContractInfoVO(new ContractInfoVO(contractInfo));
                    // The order's own goods expiration wins when set (10000 or more); otherwise
                    // the contract's end time is shown.
                    if (order.getGoodsExpirationTime() == null || order.getGoodsExpirationTime() < 10000) {
                        vo.setExpirationTime(contractInfo.getEndTime());
                    }

                    // Finished orders keep their stored sequence number; any other order is shown
                    // as the next visit. For a contract with 3 finished visits and 10 total work
                    // times, an open order shows as 4 of 10.
                    int finishedCount = _contractInfoDBLogic.getTontractFinishedCount(contractInfo.getCorpId(), contractInfo.getCode());
                    if (order.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                        vo.setOrderSort(order.getOrderSort());
                    } else {
                        vo.setOrderSort(finishedCount + 1);
                    }
                    vo.setOrderCount(contractInfo.getTotalWorkTimes());
                }
            }
            if (StringUtils.isNotEmpty(order.getEorderCode())) {
                // The same numbering applies to e-shop orders. For an order with both a contract
                // and an e-shop code, these values overwrite the contract-based ones because this
                // block runs second.
                int finishedCount = _houseWorkerOrderLogic.getEshopOrderFinishedCount(order.getEorderCode());
                if (order.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                    vo.setOrderSort(order.getOrderSort());
                } else {
                    vo.setOrderSort(finishedCount + 1);
                }
                vo.setOrderCount(_houseWorkerOrderLogic.getEshopOrderCount(order.getEorderCode()));
            }

            //对于一级商务做,不返回佣金，和实付
            if (orgType != null && orgType == OrgTypeEnum.businessPartners.getIndex()) {
                // orgType here is the resolved scope, which is always the business-partner type
                // for partner logins. Those users never receive the commission ratio or the actual
                // payment.
                vo.setCommissionRatio(null);
                vo.setActualPayment(null);
            }
            voList.add(vo);
        }
    }

    /**
     * Appends one page of worker assignment links, each joined with its service order and worker,
     * to voList, and sets the total count on msg. The count is taken before rows are skipped, so
     * it still includes links whose order or worker no longer resolves.
     */
    protected void findWorkOrderList(PlatformUserEntity loginUser, String queryString,
                                     List<OrderHouseWorkerLinkVO> voList, ListMsgResponse msg) {
        JSONObject queryObj = JSONObject.parseObject(queryString);
        Integer pageNum = queryObj.getInteger("pageNum");
        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

        //根据orgId查找
        Long orgId = queryObj.getLong("orgId");
        Integer orgType = queryObj.getInteger("orgType");
        String code = queryObj.getString("code");
        Long houseWorkerId = queryObj.getLong("houseWorkerId");
        Integer orderProgress = queryObj.getInteger("orderProgress");
        //查询时间段
        Long startTime = queryObj.getLong("startTime");
        Long endTime = queryObj.getLong("endTime");
        //day查询
        Long bookDayTime = queryObj.getLong("bookDayTime");
        // Here bookDayTime replaces startTime/endTime, which bound bookTime in this query;
        // findOrderList instead keeps a separate creation-time range.
        if (bookDayTime != null && bookDayTime > 1000) {
            startTime = TimeUtils.getBeginOfDay(bookDayTime);
            endTime = TimeUtils.getTodayEnd(bookDayTime);
        }
        // Only shop logins are pinned to their own org here; business partners are not.
        if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            orgId = loginUser.getOrgId();
            orgType = loginUser.getOrgType();
        }
        // Unlike findOrderList, there is no fallback to the login's org, so both orgId and orgType
        // must be known by now.
        if (orgId == null || orgType == null) {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return;
        }
        // A search by order code drops the time bounds, so the code is found regardless of the day
        // it was booked.
        if (StringUtils.isNotEmpty(code)) {
            startTime = null;
            endTime = null;
        }
        Wheres where = Wheres.where().equal("corpId", loginUser.getCorpId())
                .equal("houseWorkerId", houseWorkerId).equal("orderProgress", orderProgress).equal("orderCode", code)
                .lt("bookTime", endTime).gt("bookTime", startTime)
                .orderAsc("startWorkTime")
                .orderDesc("id")
                .orderDesc("orderCode");
        // For corp scope, the query's orgId must equal the login's corp as well, since both corpId
        // equalities apply. Mismatched ids return no rows.
        if (orgType == OrgTypeEnum.corp.getIndex()) {
            //总公司
            where = where.equal("corpId", orgId);
        }

        // The shop filter is skipped when an order code is searched, so a code lookup by a shop
        // covers the whole corp.
        if (StringUtils.isEmpty(code) && orgType == OrgTypeEnum.shop.getIndex()) {
            //门店
            where = where.equal("orgId", orgId).equal("orgType", orgType);
        }
        // State codes here differ from findOrderList: 8 means audited, 9 settled and 10 awaiting
        // settlement, while 1 is not handled.
        Integer orderState = queryObj.getInteger("orderState");
        if (orderState != null) {
            switch (orderState) {
                case 0:
                    where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex());
                    break;
                case 2:
                    where = where.equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex());
                    break;
                case 3:
                    where = where.equal("orderProgress", Order4ProgressEnum.sured.getIndex());
                    break;
                case 4:
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                    break;
                case 5:
                    //待审核
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.None.getIndex());
                    break;
                case 6:
                    //已取消
                    where = where.equal("orderProgress", Order4ProgressEnum.cancel.getIndex());
                    break;
                case 7:
                    //服务中
                    where = where.equal("orderProgress", Order4ProgressEnum.working.getIndex());
                    break;
                case 8:
                    //已审核
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex());
                    break;
                case 9:
                    //已结算
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex()).equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                    break;
                case 10:
                    //待结算
                    where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex());
                    break;
                default:
                    break;
            }
        }
        // Count and page both run directly on the link table with the same condition.
        msg.setCount(_orderHouseWorkerLinkLogic.getWhereCount(HouseWorkerOrderLinkEntity.class, where));
        List<HouseWorkerOrderLinkEntity> mlist = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, where, pageNum, pageSize);

        for (HouseWorkerOrderLinkEntity link : mlist) {
            OrderHouseWorkerLinkVO vo = new OrderHouseWorkerLinkVO(link);
            // Each link is joined to its service order by corp and order code. Links whose order
            // cannot be found are logged and left out of the page.
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(link.getCorpId(), link.getOrderCode(), true);
            if (serviceOrderEntity == null) {
                logger.error("serviceOrder corpid:{} code:{}  orderid:{} is null", link.getCorpId(), link.getOrderCode(), link.getOrderId());
                continue;
            }
            HouseWorkerUserEntity houseWorkerUserEntity = _houseWorkerLogic.get(link.getHouseWorkerId());
            // Links whose worker cannot be found are also logged and dropped, so the page can hold
            // fewer rows than pageSize.
            if (houseWorkerUserEntity == null) {
                logger.error("serviceOrder corpid:{} code:{} 家政工:{} 找不到", link.getCorpId(), link.getOrderCode(), link.getHouseWorkerId());
                continue;
            }
            vo.copyServiceOrderInfo(serviceOrderEntity);
            // The worker's pay is set by the view from the order, the link and the worker's
            // category.
            vo.setHouseWorkerMoney(serviceOrderEntity, link, houseWorkerUserEntity.getCategory());
            voList.add(vo);

        }
    }
}
