/*
 * Turns a JSON query string into a filtered, paged search over house-service orders and fills a
 * caller-supplied list of view objects, with the total count on the response. findOrderList reads
 * the filters and narrows the organisation scope from the login user. It then builds a Wheres
 * condition plus raw SQL fragments for schedule windows and sort order, and asks the order DAO for
 * the count and one page. Each order on that page is enriched through the injected logic services
 * with org, worker, attendance, finance, auditor, comment, creator, dispatcher and contract data,
 * depending on request flags. Results leave through the voList and msg arguments rather than a
 * return value, and the injected services are shared with subclasses.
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
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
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
 * 服务订单基类
 */
public class ServiceOrderBaseController extends ApiBaseController {

    /**
     * Used only to report schedule ids in scheduleIdList that resolve to no schedule config.
     */
    private static final Logger logger = LoggerFactory.getLogger(ServiceOrderBaseController.class);

    /**
     * Filled by Guice field injection; findOrderList uses it to attach contract details when
     * needContractInfo is 1.
     */
    @Inject
    protected IContractInfoDBLogic _contractInfoDBLogic;// 合同

    /**
     * Injected like the other services here and left protected so subclasses can call it directly.
     */
    @Inject
    protected IContractGoodsLinkDBLogic _contractGoodsLinkLogic;

    @Inject
    protected IOrgPdServiceLogic _orgPdServiceLogic;


    /**
     * Package-private rather than protected, so only classes in this same package, subclasses
     * included, can read it directly.
     */
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    @Inject
    IUserAddressLogic _orgUserAddressLogic;

    /**
     * Supplies the customer comment for an order when the orderComment flag is 1 and the order has
     * a comment time.
     */
    @Inject
    protected IOrderCommentLogLogic _orderCommentLogLogic;


    @Inject
    protected IHouseWorkerUserLogic _houseWorkerLogic;

    /**
     * Loads the worker links for each order when the workerlink flag is 1.
     */
    @Inject
    protected IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    @Inject
    protected IProductLogic _productLogic;

    @Inject
    protected IGoodsPriceLogic _goodsPriceLogic;

    /**
     * Supplies per-order finance data when the finaceInfo flag is 1.
     */
    @Inject
    protected IOrderFinanceInfoDBLogic _orderFinanceLogic;
    /**
     * Looked up per linked worker and booking day when both workerlink and workAttendanceInfo are
     * 1.
     */
    @Inject
    protected IUserAttendanceInfoDBLogic _userAttendanceLogic;
    @Inject
    protected IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

    /**
     * Resolves schedule ids to start and end offsets, which are multiplied by one minute in
     * milliseconds and added to the start of the booking day.
     */
    @Inject
    protected IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;


    /**
     * Package-private like _orgUser4TelLogic, so only same-package code can reach it directly.
     */
    @Inject
    IOrderLogic _orderLogic;


    /**
     * The login user is dereferenced throughout, so it must be non-null, and queryString must
     * parse to a JSON object. On success the count is set on msg and one VO per returned order is
     * appended to voList, which is not cleared first. When neither an org scope nor a customer id
     * and type pair can be resolved, msg gets code -1 and nothing is queried.
     */
    protected void findOrderList(PlatformUserEntity loginUser, String queryString, Integer isContractParam, List<HouseServiceOrderVO> voList, ListMsgResponse msg) {
        //解析查询参数
        JSONObject queryObj = JSONObject.parseObject(queryString);
        // pageNum is passed to the DAO as read, null included; pageSize falls back to
        // AppConstant.PAGE_MAX_SIZE only when the key is absent, and castToInt accepts a number or
        // a numeric string.
        Integer pageNum = queryObj.getInteger("pageNum");
        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

        //筛选条件---组织或企业
        Long orgId = queryObj.getLong("orgId");
        Integer orgType = queryObj.getInteger("orgType");
        // Applied only when it equals the login user's own corpId; any other value is ignored.
        Long corpId = queryObj.getLong("corpId");//企业总后台使用该条件

        //查询条件
        String code = queryObj.getString("code");
        Long salesmanUserId = queryObj.getLong("salesmanUserId");
        String contractNo = queryObj.getString("contractNo");
        Long customerUserId = queryObj.getLong("customerUserId");
        Integer customerUserType = queryObj.getInteger("customerUserType");
        // A positive customer id sent without a type is taken as a telUser4Org customer.
        if (customerUserId != null && customerUserId > 0 && customerUserType == null) {
            customerUserType = UserTypeEnum.telUser4Org.getIndex();
        }
        // A positive wechatCustomerId wins over any customerUserId and forces the wechatUser4Org
        // type.
        Long wechatCustomerId = queryObj.getLong("wechatCustomerId");
        //以微信用户为条件时，使用wechatuser替代customerUserId条件
        if (wechatCustomerId != null && wechatCustomerId > 0) {
            customerUserType = UserTypeEnum.wechatUser4Org.getIndex();
            customerUserId = wechatCustomerId;
        }
        Long customerAddressid = queryObj.getLong("customerAddressid");
        Long startTime = queryObj.getLong("startTime");
        Long endTime = queryObj.getLong("endTime");
        // This booking window may later be replaced by bookDayTime, by a single scheduleId, by the
        // scheduleIdList fragment, or cleared or moved by orderState 1 or 18.
        Long bookStartTime = queryObj.getLong("bookStartTime");
        Long bookEndTime = queryObj.getLong("bookEndTime");
        //0---上门时间未确认，大于0---上门时间已确认
        Integer isBookTimeSure = queryObj.getInteger("isBookTimeSure");
        Long startAuditTime = queryObj.getLong("startAuditTime");
        Long endAuditTime = queryObj.getLong("endAuditTime");
        //倾向时间过滤
        Long intentionStartTime = queryObj.getLong("intentionStartTime");
        Long intentionEndTime = queryObj.getLong("intentionEndTime");


        //财务审核流程做 过滤
        Long financialAuditTimeStartTime = queryObj.getLong("financialAuditTimeStartTime");
        Long financialAuditTimeEndTime = queryObj.getLong("financialAuditTimeEndTime");


        // Each of these three flags turns on its extra per-order lookup only when it equals 1.
        Integer workerlink = queryObj.getInteger("workerlink");
        Integer workAttendanceInfo = queryObj.getInteger("workAttendanceInfo");
        Integer finaceInfo = queryObj.getInteger("finaceInfo");

        //城市---小区 筛选
        String customerCity = queryObj.getString("customerCity");
        String customerDistrict = queryObj.getString("customerDistrict");
        String customerCommunity = queryObj.getString("customerCommunity");
        String customerAddress = queryObj.getString("customerAddress");

        //商品筛选
        Long goodsId = queryObj.getLong("goodsId");
        Long goodsType = queryObj.getLong("goodsType");//不是商品类别
        String goodsCategory = queryObj.getString("goodsCategory");
        Integer isContract = queryObj.getInteger("isContract");//是否需要查询有合同的订单

        // A non-null method argument overrides the isContract value sent in the query.
        if (isContractParam != null) {
            isContract = isContractParam;
        }
        String eorderCode = queryObj.getString("eorderCode");//电子合同id

        //是否需要返回评价信息
        Integer orderComment = queryObj.getInteger("orderComment");
        //清算方式
        String settlementMethod = queryObj.getString("settlementMethod");
        //是否需要返回合同信息
        Integer needContractInfo = queryObj.getInteger("needContractInfo");

        //增加订单描述过滤
        String orderDesc = queryObj.getString("orderDesc");

        //增加上门时间过滤，采用天级时间过滤，定位到时间段
        Long bookDayTime = queryObj.getLong("bookDayTime");
        // Any bookDayTime above 1000 is treated as a timestamp inside the wanted day and replaces
        // explicit bookStartTime and bookEndTime with that day's bounds.
        if (bookDayTime != null && bookDayTime > 1000L) {
            bookStartTime = TimeUtils.getBeginOfDay(bookDayTime);
            bookEndTime = TimeUtils.getTodayEnd(bookDayTime);
        }

        //通过班次过滤---班次由组织指定
        Long scheduleId = queryObj.getLong("scheduleId");
        // Start and end are minute offsets from the start of the day; for example, offsets 480 and
        // 720 give day start plus 28,800,000 ms and day start plus 43,200,000 ms. An unknown
        // schedule leaves the whole-day bounds.
        if (bookDayTime != null && bookDayTime > 1000L && scheduleId != null && scheduleId > 0 ) {
            OrgScheduleConfigEntity shceduleConfig = _orgScheduleConfigLogic.getScheduleInfo(scheduleId,true);
            if (shceduleConfig != null) {
                bookStartTime = TimeUtils.getBeginOfDay(bookDayTime) + (shceduleConfig.getStartTime() * TimeUnit.MINUTES.toMillis(1));
                bookEndTime = TimeUtils.getBeginOfDay(bookDayTime) + (shceduleConfig.getEndTime() * TimeUnit.MINUTES.toMillis(1));
            }
        }


        //运营用户查询条件
        {
            // Shop and business-partner logins are always pinned to their own org, whatever orgId
            // or orgType the request sends.
            if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()
                    || loginUser.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {//--运营及合伙人用户查询,忽略组织筛选条件
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            }
        }

//        1：业务人员只能查询自己所属公司下 各地的所有数据。
//        2：业务合伙人，只能查看自己下线相关数据无法看到其他业务合伙人数据。
//        3：运营，只能查看自己店铺相关数据。
        {
            //未指定组织时,使用登录用户的组织条件
            if (orgId == null || orgType == null) {
                // If either value is still missing, both come from the login user, so only users
                // of these two org types are forced here; others may choose any org.
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            }

        }


        // Searching requires an org scope or a customer id and type pair; otherwise the else
        // branch reports a parameter error.
        if ((orgType != null && orgId != null) ||
                (customerUserId != null && customerUserType != null)) {
            // The base condition always pins corpId to the login user's corporation; the remaining
            // calls carry the optional filters read above, passed through whether or not they were
            // sent.
            Wheres where = Wheres.where()
                    .equal("corpId", loginUser.getCorpId())
                    .equal("eorderCode", eorderCode)
                    .equal("salesmanUserId", salesmanUserId)
                    .equal("goodsCategory", goodsCategory)
                    .equal("customerUserId", customerUserId)
                    .equal("customerUserType", customerUserType)
                    .equal("customerAddressid", customerAddressid)
                    .equal("goodsId", goodsId)
                    .equal("goodsType", goodsType)
                    .equal("settlementMethod", settlementMethod)
                    .equal("customerCity", customerCity)
                    .equal("customerDistrict", customerDistrict)
                    .like("customerCommunity", customerCommunity)
                    .like("customerAddress", customerAddress)
                    .gt("auditTime", startAuditTime)
                    .lt("auditTime", endAuditTime)
                    .like("desc1", orderDesc)
            ;


            //添加过滤条件
            if (isContract != null && isContract == 1) {
                //查询有合同号的订单
                where = where.notNull("contractNo");
            }
            // isContract 0 requires both contractNo and eorderCode to be null, 1 requires a
            // contractNo, 2 requires an eorderCode, and any other value adds nothing.
            if (isContract != null && isContract == 0) {
                //查询没有合同号和电子单号的订单
                where = where.isNull("contractNo").isNull("eorderCode");
            }

            // A contract number and an electronic order code are tested separately, so an order
            // holding only an eorderCode matches 2 but not 1.
            if (isContract != null && isContract == 2) {
                //查询有电子单号的订单
                where = where.notNull("eorderCode");
            }

            // Shops match on orgId plus orgType and partners match on bpId, while the corp branch
            // adds no condition, leaving only the corpId bound. After this, a request corpId equal
            // to the login user's own limits results to orders owned by the corporation org
            // itself.
            if (orgType != null) {
                //组织
                if (orgType == OrgTypeEnum.shop.getIndex()) {
                    where = where.equal("orgId", orgId).equal("orgType", orgType);
                }

                //合伙人
                if (orgType == OrgTypeEnum.businessPartners.getIndex()) {
                    where = where.equal("bpId", orgId);
                }

                //企业
                if (orgType == OrgTypeEnum.corp.getIndex()) {

                }

            }

            //企业总后台查询
            if (corpId != null && corpId.longValue() == loginUser.getCorpId().longValue()) {
                where = where.equal("orgId", corpId).equal("orgType", OrgTypeEnum.corp.getIndex());
            }

            // Raw ORDER BY fragment over the table alias tt; it stays null unless an orderState
            // case or a contractNo search sets one, and timeNow is the reference point for the
            // distance-to-now sorts.
            String extendOrderCond = null;//扩展表排序条件
            long timeNow = System.currentTimeMillis();

            //订单筛选条件;功能归类
            Integer orderState = queryObj.getInteger("orderState");
            // Only orderState 0 and 1 add a contract state (execute); the list goes to the DAO
            // with the count and list queries.
            List<Integer> contractStateList = Lists.newArrayList();
            if (orderState != null) {
                // Codes 0 to 19 are handled except 11; any other value adds no state condition. A
                // bookTime or intentionTime of 10000 or less counts as not set.
                switch (orderState) {
                    // In service: no progress yet but a real bookTime. Sorting is by progress,
                    // then by distance from now; with timeNow 1,000,000, bookTimes 900,000 and
                    // 1,200,000 give distances 100,000 and 200,000, so the first comes first.
                    case 0://服务中
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).gt("bookTime", 10000);
                        extendOrderCond = " tt.order_progress asc";
                        extendOrderCond = extendOrderCond + ",abs(tt.book_time -" + timeNow + ") asc ";
                        contractStateList.add(ContractStateEnum.execute.getIndex());
                        break;
                    // Awaiting placement: neither booking nor intention time is set, so every time
                    // window is cleared to keep date filters from hiding these orders.
                    case 1://待上岗
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).lt("bookTime", 10000).lt("intentionTime", 10000);
                        extendOrderCond = " tt.create_time desc";
                        extendOrderCond = extendOrderCond + ",tt.contract_no asc ";
                        intentionStartTime = null;
                        intentionEndTime = null;
                        bookStartTime = null;
                        bookEndTime = null;
                        contractStateList.add(ContractStateEnum.execute.getIndex());
                        break;
                    case 2://待确认
                        where = where.equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex());
                        break;
                    case 3://已确认
                        where = where.equal("orderProgress", Order4ProgressEnum.sured.getIndex());
                        break;
                    case 4://已完成
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                        extendOrderCond = " tt.book_time desc ";
                        break;
                    // Finished and awaiting audit; the null-or-None test is wrapped in and(...) so
                    // its OR stays grouped apart from the other conditions.
                    case 5://待审核
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .and(Wheres.where().isNull("auditState").orEqual("auditState", AuditStateEnum.None.getIndex()));
                        break;
                    case 6://已取消
                        where = where.equal("orderProgress", Order4ProgressEnum.cancel.getIndex());
                        break;
                    case 7://工作中
                        where = where.equal("orderProgress", Order4ProgressEnum.working.getIndex());
                        break;
                    // Pending finance audit applies no orderProgress condition, so orders in any
                    // progress state can match.
                    case 8://待财务审核
                        where = where.and(Wheres.where().isNull("financialAuditState").orEqual("financialAuditState", AuditStateEnum.None.getIndex()));
                        break;
                    case 9://考核通过
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex());
                        extendOrderCond = " tt.audit_time desc ";
                        break;
                    case 10://财务审核通过
                        where = where.equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                        extendOrderCond = " tt.financial_audit_time desc ";
                        break;

                    case 12://驳回
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Rejected.getIndex());
                        break;

                    case 13://财务审核驳回
                        where = where.equal("financialAuditState", AuditStateEnum.Rejected.getIndex());
                        break;

                    case 14://已废单
                        where = where.equal("orderProgress", Order4ProgressEnum.discarded.getIndex());
                        break;

                    // Requires both the financial audit and the settlement verification to have
                    // passed.
                    case 15://结算审核通过  强制2次审核通过
                        where = where.equal("financialAuditState", AuditStateEnum.Pass.getIndex()).equal("financialVerificationState", AuditStateEnum.Pass.getIndex());
                        break;

                    // Financial audit passed but settlement verification still null or None.
                    case 16://待结算审核
                        where = where.equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                        where = where.and(Wheres.where().isNull("financialVerificationState").orEqual("financialVerificationState", AuditStateEnum.None.getIndex()));
                        break;

                    case 17://结算审核驳回
                        where = where.equal("financialVerificationState", AuditStateEnum.Rejected.getIndex());
                        break;

                    // Awaiting dispatch: an intention time is set but no booking time, sorted by
                    // the intention time's distance from now. If no intention window was sent, the
                    // booking window, including one built from bookDayTime or a schedule, becomes
                    // the intention window.
                    case 18://待分派
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex())
                                .gt("intentionTime", 10000);
                        where = where.and(Wheres.where().isNull("bookTime").orLt("bookTime", 10000));
                        //订单按倾向时间排序
                        extendOrderCond = " abs(tt.intention_time -" + timeNow + ") asc ";
                        if (intentionStartTime == null && intentionEndTime == null) {
                            intentionStartTime = bookStartTime;
                            intentionEndTime = bookEndTime;
                        }
                        bookStartTime = null;
                        bookEndTime = null;

                        break;
                    // No progress yet, but the booked time is already in the past relative to
                    // timeNow.
                    case 19://待更换
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex()).gt("bookTime", 10000)
                                .lt("bookTime", timeNow);
                        extendOrderCond = " tt.book_time desc ";
                        break;
                }
            }

            // A contract search with no sort chosen yet groups that contract's orders by progress,
            // then by closeness of booking time and of intention time to now.
            if (StringUtils.isNotEmpty(contractNo) && StringUtils.isEmpty(extendOrderCond)) {//为了便于查看合同对应的所有订单，强制排序
                extendOrderCond = " tt.order_progress asc ";
                extendOrderCond = extendOrderCond + ",abs(tt.book_time -" + timeNow + ") asc ";
                extendOrderCond = extendOrderCond + ",abs(tt.intention_time -" + timeNow + ") asc ";
            }


            //班次订单筛选
            String extendWhere = "";
            // The scheduleIdList fragment is built only with a bookDayTime; each found schedule
            // becomes an open interval and the intervals are joined with OR. For example, 480–720
            // and 780–1080 give two ranges of day start plus 28,800,000 to 43,200,000 ms and
            // 46,800,000 to 64,800,000 ms, both bounds exclusive.
            JSONArray scheduleIdArray = queryObj.getJSONArray("scheduleIdList");
            if (bookDayTime != null && bookDayTime > 1000L && scheduleIdArray != null && scheduleIdArray.size() > 0) {
                StringBuffer scheduleWhere = new StringBuffer();
                for (int i = 0; i < scheduleIdArray.size(); i++) {
                    Long selScheduleId = scheduleIdArray.getLong(i);
                    OrgScheduleConfigEntity shceduleConfig = _orgScheduleConfigLogic.getScheduleInfo(selScheduleId, true);
                    if (shceduleConfig != null) {
                        Long newBookStartTime = TimeUtils.getBeginOfDay(bookDayTime) + (shceduleConfig.getStartTime() * TimeUnit.MINUTES.toMillis(1));
                        Long newBookEndTime = TimeUtils.getBeginOfDay(bookDayTime) + (shceduleConfig.getEndTime() * TimeUnit.MINUTES.toMillis(1));
                        if (scheduleWhere.length() == 0) {
                            scheduleWhere.append("(tt.book_time <" + newBookEndTime);
                            scheduleWhere.append(" and tt.book_time >" + newBookStartTime + ")");
                        } else {
                            scheduleWhere.append("or (tt.book_time <" + newBookEndTime);
                            scheduleWhere.append(" and tt.book_time >" + newBookStartTime + ")");
                        }
                    }else{
                        logger.error("班次:{} 不存在",selScheduleId);
                    }
                }
                String scheduleSql = scheduleWhere.toString();
                // Only when at least one schedule resolved does the fragment replace the single
                // booking window; otherwise the whole-day or single-schedule window stays.
                if (StringUtils.isNotEmpty(scheduleSql)) {
                    extendWhere = " and (" + scheduleSql + ")";
                    bookStartTime = null;
                    bookEndTime = null;
                }
            }


            where = where.equal("contractNo", contractNo)
                    .like("code", code)
                    .gt("createTime", startTime)
                    .lt("createTime", endTime)
                    .gt("bookTime", bookStartTime)
                    .lt("bookTime", bookEndTime)
                    .gt("intentionTime", intentionStartTime)
                    .lt("intentionTime", intentionEndTime)
                    .gt("financialAuditTime", financialAuditTimeStartTime)
                    .lt("financialAuditTime", financialAuditTimeEndTime)
                    .orderDesc("id")
                    .orderDesc("bookTime")
                    .orderAsc("orderProgress")
            ;
            // 0 keeps orders whose bookSureTime is below 1, meaning not confirmed; a positive
            // value keeps those with bookSureTime above 1.
            if (isBookTimeSure != null) {
                if (isBookTimeSure == 0) {
                    where = where.lt("bookSureTime", 1);
                } else if (isBookTimeSure > 0) {
                    where = where.gt("bookSureTime", 1);
                }
            }

            //查询工单数目
            msg.setCount(_houseWorkerOrderLogic.getDao().getOrderCountWithContract(where, extendWhere, contractStateList));

            //查询工单列表
            List<HouseServiceOrderEntity> mlist = _houseWorkerOrderLogic.getDao().getOrderListWithContract(where, extendWhere, extendOrderCond, contractStateList, pageNum, pageSize);

            // Count and page are computed from the same where, extendWhere and contractStateList,
            // so the count matches the paged list. Each order below is enriched with its own
            // service calls.
            for (HouseServiceOrderEntity order : mlist) {

                //查询组织信息
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(order.getOrgType(), order.getOrgId(), true);

                // The VO starts from the order entity, and its org details come from the order's
                // own org type and id.
                HouseServiceOrderVO vo = new HouseServiceOrderVO(order);
                vo.copyOrgInfo(orgInfo);

                // Attendance is nested under the worker links, so it needs workerlink 1 as well as
                // workAttendanceInfo 1.
                if (workerlink != null && workerlink == 1) {
                    List<HouseWorkerOrderLinkEntity> houseWorkerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(order.getCorpId(), order.getCode());
                    vo.copyWorkerOrderList(houseWorkerOrderList);

                    //服务人员接单时,查询下该工人当天出勤信息
                    if (workAttendanceInfo != null && workAttendanceInfo == 1 && vo.getWorkerOrderList() != null) {
                        for (OrderHouseWorkerLinkVO linkVO : vo.getWorkerOrderList()) {
                            // Attendance is looked up by worker id, the houseworker user type and
                            // the order's bookTime.
                            UserAttendanceInfoEntity ainfo = _userAttendanceLogic.getUserAtendanceInfo(linkVO.getHouseWorkerId(), UserTypeEnum.houseworker.getIndex(), order.getBookTime());
                            if (ainfo != null) {
                                linkVO.copyAttendanceInfo(ainfo);
                            } else {
                                //没有出勤信息时,返回一条空的出勤记录
                                UserAttendanceInfoVO vo4 = new UserAttendanceInfoVO();
                                // A placeholder with attendance type none, zero start and end
                                // times, and the booking day's start, so each linked worker still
                                // carries an attendance object.
                                vo4.setUserId(linkVO.getHouseWorkerId());
                                vo4.setUserType(UserTypeEnum.houseworker.getIndex());
                                vo4.setAttendanceType(AttendanceTypeEnum.none.getIndex());
                                vo4.setStartTime(0L);
                                vo4.setEndTime(0L);
                                vo4.setDayTime(TimeUtils.getBeginOfDay(order.getBookTime()));
                                linkVO.setAttendanceInfo(vo4);
                            }
                        }
                    }
                }

                // Finance data is keyed by order id and the service order type.
                if (finaceInfo != null && finaceInfo == 1) {
                    //财务信息
                    OrderFinanceInfoEntity financeInfoEntity = _orderFinanceLogic.getOrder(order.getId(), OrderTypeEnum.service.getIndex());
                    vo.copyFinanceInfo(financeInfoEntity);
                }

                //复制审核人信息
                if (order.getAuditState() != null && order.getAuditState() != AuditStateEnum.None.getIndex()) {
                    // Auditors are always resolved as sys users; a missing user is shown as "系统"
                    // rather than left empty.
                    OrgUserEntity auditUser = _userLogic.getOrgUser(order.getAuditUser(), UserTypeEnum.sys.getIndex(), true);
                    if (auditUser != null) {
                        vo.setAuditUserName(auditUser.getUserName());
                    } else {
                        vo.setAuditUserName("系统");
                    }
                }

                //复制财务审核人信息
                if (order.getFinancialAuditState() != null && order.getFinancialAuditState() != AuditStateEnum.None.getIndex()) {
                    // Same rule as the audit user, applied to the financial auditor.
                    OrgUserEntity auditUser = _userLogic.getOrgUser(order.getFinancialAuditUser(), UserTypeEnum.sys.getIndex(), true);
                    if (auditUser != null) {
                        vo.setFinancialAuditUserName(auditUser.getUserName());
                    } else {
                        vo.setFinancialAuditUserName("系统");
                    }
                }

                //复制财务结算审核人信息
                if (order.getFinancialVerificationState() != null && order.getFinancialVerificationState() != AuditStateEnum.None.getIndex()) {
                    // Same rule again, applied to the settlement verification user.
                    OrgUserEntity auditUser = _userLogic.getOrgUser(order.getFinancialVerificationUser(), UserTypeEnum.sys.getIndex(), true);
                    if (auditUser != null) {
                        vo.setFinancialVerificationUserName(auditUser.getUserName());
                    } else {
                        vo.setFinancialVerificationUserName("系统");
                    }
                }

                //查询用户评论
                if (orderComment != null && orderComment == 1 && order.getCommentTime() != null
                        && order.getCommentTime() > 100) {
                    // The comment is fetched only when commentTime is above 100, which treats
                    // smaller values as no comment.
                    OrderCommentLogEntity log = _orderCommentLogLogic.getComment(order.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
                    vo.copyOrderCommentLog(log);
                }


                //复制创建人
                if (order.getCreateUserType() != null && order.getCreateUserid() != null && order.getCreateUserid() > 0) {
                    // Unlike the auditors, the creator is resolved with the order's own
                    // createUserType.
                    OrgUserEntity createUserEntity = _userLogic.getOrgUser(order.getCreateUserid(), order.getCreateUserType(), true);
                    vo.copyCreateUserInfo(createUserEntity);
                }

                //复制指派人
                if (order.getDispatchUserId() != null && order.getDispatchUserId() > 0) {
                    // The dispatcher is looked up as a sys user, and only when dispatchUserId is
                    // positive.
                    OrgUserEntity dispatchUser = _userLogic.getOrgUser(order.getDispatchUserId(), UserTypeEnum.sys.getIndex(), true);
                    vo.copyDispatchUser(dispatchUser);
                }

                //如果需要查询是否有合同信息
                if (needContractInfo != null && needContractInfo == 1 && StringUtils.isNotEmpty(order.getContractNo())) {
                    // The contract is found by the order's corp and contract number; if none is
                    // found, the VO keeps no contract info.
                    ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(order.getCorpId(), order.getContractNo(), true);
                    if (contractInfo != null) {
                        vo.setContractInfoVO(new ContractInfoVO(contractInfo));
                    }
                }

                //客户端为合伙人时，过滤掉佣金比例和实收金额
                if (orgType != null && orgType == OrgTypeEnum.businessPartners.getIndex()) {
                    // A partner scope hides the commission ratio and actual payment, and a partner
                    // login always reaches here because its orgType was forced earlier.
                    vo.setCommissionRatio(null);
                    vo.setActualPayment(null);
                }

                // VOs are appended in the order the DAO returned them.
                voList.add(vo);

            }


        } else {
            // On this path the count is never set and voList is left as passed in.
            msg.setCode(-1L);
            msg.setMsg("参数错误");
        }
    }


}
