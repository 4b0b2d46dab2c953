/*
 * Serves the contract management endpoints under /homekeepingmgr/contract: pricing a draft
 * contract, listing and exporting contracts to Excel, viewing one contract, creating and editing
 * it, changing its state, recording the payment audit and the financial audit, and rebuilding
 * computed counters. Each endpoint resolves the caller from the Authorization header, returns
 * early when checkLogin fails, parses the JSON body with fastjson, and reports the outcome through
 * a msg object: code 0 on success, a negative code on validation failure, RESPONSE_CODE_SYS_ERROR
 * when an exception escapes. Creating and editing run the same steps in order: checkContractGoods
 * validates and prices the goods lines and fills a map keyed by goods id plus goods type,
 * saveContractGoodsList replaces the stored goods links, and createServivceOrderByContract turns
 * each link's stored visit times into service orders. Money is held as whole hundredths of a yuan.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.TimePeriodEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractAuditInfoVO;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractGoodsLinkVO;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.IContractLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.impl.ContractGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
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
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every public endpoint here is a POST that takes the request body as a raw JSON string and the
 * login token from the Authorization header; endpoints that also carry RequiresPermissions need
 * that permission key as well. The fields _orgLogic, _globalService, _houseWorkerOrderLogic,
 * _dologLogic and _appService are used below but not declared here, so they come from the
 * superclass.
 */
@NettyController
@PermissionName("合同")
@Path("/homekeepingmgr/contract")
@Produces({"application/json"})
public class ContractInfoController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ContractInfoController.class);

    // Reads, replaces and deletes the goods lines of a contract; the same store is read by the
    // export, the detail view and order creation.
    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkDBLogic;

    // Main contract store: lookups by id or by corp plus code, filtered paging, create, update,
    // delete and the state-change hooks.
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    // Used only to look up the salesman platform user, both on save and in the detail view.
    @Inject
    IPlatformUserLogic _platformUserLogic;

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;



    // Resolves customers (org users) and the corp a user belongs to; the final boolean argument of
    // getOrgUser is passed as true for list rows and false for the detail view and for save.
    @Inject
    IUserLogic _userLogic;

    // Customer address store; contracts copy their location fields from it, and saving or editing
    // a contract sets the address's canModify and canDelete to 0.
    @Inject
    IUserAddressLogic _orgUserAddressLogic;

    // Service products; supply the default commission ratio and the min/max bounds that a per-line
    // commission must stay within.
    @Inject
    IOrgPdServiceLogic _orgPdServiceLogic;

    // Price policy lookup by goods id, goods type, policy, specs and a trailing 1; supplies the
    // contract price and the min/max price bounds, all in hundredths of a yuan.
    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    @Inject
    IFinanceLogic _financeLogic;

    @Inject
    IContractLogic _contractLogic;

    // Finance ledger; MgrAuditOrder writes an entry when the collected amount of a contract goes
    // up.
    @Inject
    IFinanceIOLogDBLogic _financeIOLogLogic;

    // Used by saveContractGoodsList to copy the goods category onto each stored link.
    @Inject
    IGoodsLogic _goodsLogic;

    /**
     * 计算合同中的商品价值
     */
    @POST
    @Path("computeGoodsMoney")
    @Produces({"application/json"})
    public MsgResponse computeGoodsMoney(@Context HttpRequest request,
                                            @HeaderParam("Authorization") String cookie,
                                            String queryString) {
        // Prices a draft contract without writing anything: each goods line is validated, its
        // price policy must exist, duplicates are refused, a per-visit payment is derived, and
        // that payment is multiplied by the number of visit times HomeKeepingUtils.computeTimes
        // produces between start and end. The result carries payMent in yuan and orderCount, the
        // total number of visits over all lines.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);

            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }
            // The corp lookup only decides whether the caller may use this endpoint; corpInfo is
            // not used in the pricing below.
            CorpInfoEntity corpInfo = _userLogic.getUserCorpInfo(platformUser);
            if (corpInfo == null) {
                msg.setCode(-1);
                msg.setMsg("你权限不够，请联系管理员");
                return msg;
            }


            logger.info("computeGoodsMoney:" + queryString);
            // A body that fastjson cannot map to ContractInfoVO throws here, and the outer catch
            // turns that into a system-error response.
            ContractInfoVO bean = (ContractInfoVO) JSONObject.parseObject(queryString, ContractInfoVO.class);

            if (bean.getStartTime() == null || bean.getEndTime() == null) {
                msg.setCode(-1);
                msg.setMsg("请选择开始时间或者结束时间");
                return msg;
            }
            // The period must be strictly positive; equal start and end times are refused, as in
            // save.
            if (bean.getEndTime() <= bean.getStartTime()) {
                msg.setCode(-1);
                msg.setMsg("合同结束时间应该大于开始时间");
                return msg;
            }

            // A null list is refused, but an empty list passes and yields payMent 0.0 and
            // orderCount 0.
            if (bean.getGoodsLinkList() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            // Running total in hundredths of a yuan; converted back to yuan only when the response
            // is built.
            Long totalPayment = 0L;
            long  contractOrderCount = 0;
            // Keys are goods id and goods type joined as text, e.g. goods 12 of type 3 gives
            // "123"; checkContractGoods and createServivceOrderByContract build keys the same way.
            Map<String, ContractGoodsLinkVO> goodsLinkVOMap = Maps.newHashMap();
            for (ContractGoodsLinkVO item : bean.getGoodsLinkList()) {
                // Unlike checkContractGoods, this check does not require intentionTimes; a null
                // value there makes the split below throw, which ends in the system-error
                // response.
                if (item.getGoodsId() == null || item.getGoodsType() == null ||
                        item.getGoodsName() == null ||
                        item.getGoodsValue() == null || item.getPricePolicy() == null ||
                        item.getTimePeriodType() == null ||
                        item.getPeriodTimes() == null
                ) {
                    msg.setCode(-2);
                    msg.setMsg("商品参数错误");
                    return msg;
                }
                // valueOf here takes the integer policy index; a null result is treated as an
                // unknown policy and reported with code -3, while -4 marks an unknown time period.
                PricePolicyEnum pricePolicyEnum = PricePolicyEnum.valueOf(item.getPricePolicy());
                if (pricePolicyEnum == null) {
                    msg.setCode(-3);
                    msg.setMsg("商品参数错误");
                    return msg;
                }
                TimePeriodEnum timePeriodEnum = TimePeriodEnum.valueOf(item.getTimePeriodType());
                if (timePeriodEnum == null) {
                    msg.setCode(-4);
                    msg.setMsg("商品参数错误");
                    return msg;
                }

                //判断价格策略是否存在
                GoodsPriceEntity goodsPrice = _goodsPriceLogic.getGoodPrice(item.getGoodsId(), item.getGoodsType(), item.getPricePolicy(), item.getSpecs(), 1);
                // Code -10 is shared by a missing price policy and a duplicated goods line; only
                // the message tells them apart.
                if (goodsPrice == null) {
                    msg.setCode(-10);
                    msg.setMsg("价格策略不存在");
                    return msg;
                }


                // The first line for a goods id and type wins; a second line with the same key
                // fails the whole request rather than being merged.
                ContractGoodsLinkVO selgoods = goodsLinkVOMap.get(item.getGoodsId() + "" + item.getGoodsType());
                if (selgoods != null) {
                    msg.setCode(-10);
                    msg.setMsg(item.getGoodsName() + " 重复了");
                    return msg;
                }
                goodsLinkVOMap.put(item.getGoodsId() + "" + item.getGoodsType(), item);

                // goodsValue is scaled by 100 here and divided by 100 again in the payment formula
                // below, so the two cancel.
                Double goodsValue = item.getGoodsValue() * 100;
                Integer actualPrice = null;

                // A caller's actual price counts only if it rounds to at least 1 yuan: 0.4 rounds
                // to 0 and falls back to the contract price, while 88.5 becomes 8850 hundredths.
                if (item.getActualPrice() != null && Math.round(item.getActualPrice()) > 0) {
                    actualPrice = (int) Math.round(item.getActualPrice() * 100);
                } else {
                    // The contract price is already in hundredths; with no contract price the unit
                    // price is 0 and the line adds nothing.
                    actualPrice = goodsPrice.getContractPrice() != null ? goodsPrice.getContractPrice() : 0;
                }
                //当前单项的总价
                Long goodsPayment = 0L;
                // An explicit per-visit payment in yuan overrides the price times quantity
                // product; 221.25 becomes 22125.
                if (item.getGoodsPayment() != null) {
                    goodsPayment = Math.round(item.getGoodsPayment() * 100);
                }
                // Anything under one hundredth counts as "not given" and is derived: actualPrice
                // 8850 with goodsValue 2.5 gives 8850 * 250 / 100 = 22125.
                if (goodsPayment < 1) {
                    goodsPayment = Math.round(actualPrice * goodsValue * 1.0 / 100);
                }
                String intentionTimes = item.getIntentionTimes();
                // intentionTimes is a ";"-separated list of preferred times which, with the period
                // type, tells computeTimes which dates inside the contract period are visits.
                List<String> intentionList = Splitter.on(";").splitToList(intentionTimes);
                // Each element is one visit time; only the count is used here, while
                // saveContractGoodsList stores the times themselves.
                List<Long> timesList = HomeKeepingUtils.computeTimes(bean.getStartTime(), bean.getEndTime(), item.getTimePeriodType(), intentionList);
                logger.info("单次产值:{},时间内的总次数{}",goodsPayment, timesList.size());
                contractOrderCount += timesList.size();
                // Line total is per-visit payment times visit count, e.g. 22125 * 4 = 88500
                // hundredths.
                totalPayment += goodsPayment * timesList.size();
            }

            // Converts hundredths back to yuan for the response: 88500 becomes 885.0.
            Double payMent = totalPayment * 1.0 / 100;
            JSONObject contractGoodsMoneyObj = new JSONObject();
            contractGoodsMoneyObj.put("payMent",payMent);
            contractGoodsMoneyObj.put("orderCount",contractOrderCount);
            msg.setData(contractGoodsMoneyObj);
            logger.info("订单个数:{} 总产值:{}", contractOrderCount, payMent);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    // Builds the filtered, paged contract list for both findList and exportExcel: reads filters
    // from the JSON body, always restricts to the caller's corp, narrows by org, turns the
    // contractState filter code into conditions and sort order, sets the total count on msg, and
    // appends one VO per row to volist with org name, customer and the three auditors filled in.
    // It writes only to volist and msg and returns nothing.
    public static void findContractList(IContractInfoDBLogic contractInfoDBLogic,
                                        IOrgLogic orgLogic,
                                        IUserLogic userLogic,
                                        PlatformUserEntity loginUser, String queryString,
                                        List<ContractInfoVO> volist, ListMsgResponse msg) {
        JSONObject queryObj = JSONObject.parseObject(queryString);
        // pageNum is passed to the DAO as given, so it may be null.
        Integer pageNum = queryObj.getInteger("pageNum");
        // pageSize falls back to AppConstant.PAGE_MAX_SIZE; castToInt accepts a number or a
        // numeric string from the JSON.
        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

        Long orgId = queryObj.getLong("orgId");
        Integer orgType = queryObj.getInteger("orgType");


        String code = queryObj.getString("code");

        //合同收款审核的起始时间
        Long auditStartTime = queryObj.getLong("auditStartTime");
        Long auditEndTime = queryObj.getLong("auditEndTime");

        // If either orgId or orgType is missing, both come from the caller's own org, so a
        // half-given pair is never mixed with the caller's values.
        if (orgId == null || orgType == null) {
            orgId = loginUser.getOrgId();
            orgType = loginUser.getOrgType();
        }

        Long startMinTime = queryObj.getLong("startMinTime");
        Long startMaxTime = queryObj.getLong("startMaxTime");

        Long userId = queryObj.getLong("userId");
        Integer userType = queryObj.getInteger("userType");
        String province = queryObj.getString("province");
        String city = queryObj.getString("city");
        String district = queryObj.getString("district");

        //小区名
        String community = queryObj.getString("community");
        //详细地址
        String address = queryObj.getString("address");

        Integer signedState = queryObj.getInteger("signedState");

        String settlementMethod = queryObj.getString("settlementMethod");
        Integer infoAuditState = queryObj.getInteger("infoAuditState");
        // Shop users always see their own shop, whatever orgId and orgType the request sent.
        if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            orgId = loginUser.getOrgId();
            orgType = loginUser.getOrgType();
        }


        // Every query is limited to the caller's corpId; the other equality, like and range
        // conditions take their values straight from the request.
        Wheres where = Wheres.where().equal("corpId", loginUser.getCorpId())
                .equal("userId", userId).equal("userType", userType)
                .equal("province", province)
                .equal("city", city).equal("district", district).equal("signedState", signedState)
                .equal("settlementMethod", settlementMethod).equal("infoAuditState", infoAuditState)
                .like("community", community)
                .like("address", address)
                .gt("auditTime", auditStartTime).lt("auditTime", auditEndTime)
                .gt("startTime", startMinTime).lt("startTime", startMaxTime)
                .like("code", code);


        // Shops filter on orgId and orgType, business partners on bpId; any other org type sees
        // every contract of the corp.
        if (orgType.intValue() == OrgTypeEnum.shop.getIndex()) {
            where = where.equal("orgId", orgId).equal("orgType", orgType);
        } else if (orgType.intValue() == OrgTypeEnum.businessPartners.getIndex()) {
            where = where.equal("bpId", orgId);
        }

        // Read once so that the expiry windows in cases 11 and 12 share the same "now".
        long timeNow = System.currentTimeMillis();
        String extendOrderCond = null;
        String extendedWhere = null;
        // myContractState is only read by case 13, where it picks the contract state to scan.
        Integer contractState1 = queryObj.getInteger("myContractState");
        // contractState in the request is a filter code, not a stored state: codes 0 to 4 map to
        // the contract states, 5 to 16 combine audit states, expiry windows and remaining visits.
        // A code outside 0 to 16 adds no state filter.
        Integer serachState = queryObj.getInteger("contractState");
        if (serachState != null) {
            switch (serachState) {
                case 0:
                    where = where.equal("contractState", ContractStateEnum.news.getIndex());
                    break;
                case 1:
                    where = where.equal("contractState", ContractStateEnum.execute.getIndex());
                    break;
                case 2:
                    where = where.equal("contractState", ContractStateEnum.abort.getIndex());
                    break;
                case 3:
                    where = where.equal("contractState", ContractStateEnum.finished.getIndex());
                    break;
                case 4:
                    where = where.equal("contractState", ContractStateEnum.discarded.getIndex());
                    break;
                // Payment audit passed; the extra order clause puts the most recently audited
                // first.
                case 5:
                    where = where.equal("auditState", AuditStateEnum.Pass.getIndex());
                    extendOrderCond = " audit_time desc ";
                    break;
                case 6:
                    where = where.equal("auditState", AuditStateEnum.Rejected.getIndex());
                    break;

                // Both the payment audit and the financial audit passed.
                case 7:
                    where = where.equal("auditState", AuditStateEnum.Pass.getIndex()).equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                    extendOrderCond = " financial_audit_time desc ";
                    break;
                // Financial audit rejected while the payment audit is either passed or rejected;
                // FinancialAudit sets both to rejected on a rejection.
                case 8:
                    where = where.equal("financialAuditState", AuditStateEnum.Rejected.getIndex()).and(Wheres.where().equal("auditState", AuditStateEnum.Pass.getIndex()).orEqual("auditState", AuditStateEnum.Rejected.getIndex()));
                    break;
                //待审核
                case 9:
                    where = where.equal("contractState",ContractStateEnum.execute.getIndex()).and(
                            Wheres.where().isNull("auditState").orEqual("auditState", AuditStateEnum.None.getIndex())
                    );
                    break;
                //待核单
                case 10:
                    where = where.equal("auditState", AuditStateEnum.Pass.getIndex()).and(
                            Wheres.where().isNull("financialAuditState").orEqual("financialAuditState", AuditStateEnum.None.getIndex())
                    );
                    break;
                // Executing, payment-audited contracts ending within the next 20 days, soonest
                // first; with now at day 0 an end on day 19 matches and one on day 21 does not.
                case 11:
                    where = where.equal("contractState",ContractStateEnum.execute.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex())
                            .lt("endTime", timeNow + TimeUnit.DAYS.toMillis(20)).gt("endTime", timeNow);
                    extendOrderCond = " end_time asc ";
                    break;
                // Executing, payment-audited contracts whose end time has already passed.
                case 12://过期合同
                    where = where.equal("contractState",ContractStateEnum.execute.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex())
                            .lt("endTime", timeNow);
                    extendOrderCond = " end_time asc ";
                    break;
                // Raw SQL fragment passed as extendedWhere; leftTimes is an Integer, so only
                // digits reach the SQL. With the default 3, a contract with 10 planned and 8
                // finished visits has 2 left and matches.
                case 13://剩余服务次数在leftTimes以内（默认3次）的合同
                    Integer leftTimes = queryObj.getInteger("leftTimes");
                    if (leftTimes == null) {
                        leftTimes = 3;
                    }
                    if (contractState1 == null) {
                        contractState1 = ContractStateEnum.execute.getIndex();
                    }
                    where = where.equal("contractState", contractState1);
                    extendedWhere = "total_work_times - finished_times < " + leftTimes;
                    extendOrderCond = " end_time asc ";
                    break;
                case 14:
                    //info审核通过
                    where = where.equal("infoAuditState", AuditStateEnum.Pass.getIndex());
                    extendOrderCond = " info_audit_time desc ";
                    break;
                case 15:
                    //info审核拒绝
                    where = where.equal("infoAuditState", AuditStateEnum.Rejected.getIndex());
                    break;
                // With no break, case 16 runs on into default, which adds nothing more.
                case 16:
                    //info未审核
                    where = where.and(
                            Wheres.where().isNull("infoAuditState").orEqual("infoAuditState", AuditStateEnum.None.getIndex())
                    );
                default:
                    break;
            }
        }
        where = where.orderDesc("id");

        // The count uses the same conditions and extendedWhere as the page query but ignores
        // paging, so it is the total number of matches.
        msg.setCount(contractInfoDBLogic.getDao().getCountWhere2(ContractInfoEntity.class, where, extendedWhere));
        List<ContractInfoEntity> mlist = contractInfoDBLogic.getDao().getWhereEntityList3(ContractInfoEntity.class, where, extendedWhere, extendOrderCond, pageNum, pageSize);

        // Each row makes up to five further lookups: its org and four org users.
        for (ContractInfoEntity info : mlist) {
            ContractInfoVO vo = new ContractInfoVO(info);
            // 填充收银人和核单人
            OrgInfoEntity orgInfoEntity = orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), true);
            if (orgInfoEntity != null) {
                vo.setOrgName(orgInfoEntity.getName());
            }

            // The customer is set on the VO even when the lookup returns null.
            OrgUserEntity orgUser = userLogic.getOrgUser(info.getUserId(), info.getUserType(), true);
            vo.setOrgUser(orgUser);
            // Payment auditor, financial auditor and info auditor are all looked up as sys-type
            // users, by the ids stored on the contract.
            orgUser = userLogic.getOrgUser(info.getAuditUser(), UserTypeEnum.sys.getIndex(), true);
            vo.copyAuditUser(orgUser);
            orgUser = userLogic.getOrgUser(info.getFinancialAuditUser(), UserTypeEnum.sys.getIndex(), true);
            vo.copyFinancialAuditUser(orgUser);
            orgUser = userLogic.getOrgUser(info.getInfoAuditUser(), UserTypeEnum.sys.getIndex(), true);
            vo.copyInfoAuditUserName(orgUser);
            volist.add(vo);
        }
    }



    @POST
    @Path("findlist")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.view")
    @PermissionName(value = "合同查看")
    public MsgResponse findList(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        // findContractList sets the total count on msg; the VOs are then appended to msg's data
        // list in list order.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            List<ContractInfoVO> volist = Lists.newArrayList();
            findContractList(_contractInfoDBLogic,_orgLogic,_userLogic,loginUser,queryString,volist,msg);
            for (ContractInfoVO vo : volist) {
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

    @POST
    @Path("exportExcel")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.exportExcel")
    @PermissionName(value = "合同导出")
    public javax.ws.rs.core.Response exportExcel(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        // msg only collects the count from findContractList; the caller sees an HTTP status and a
        // file, not msg.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                // A failed login gives 403 with an empty body rather than a JSON error.
                return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.FORBIDDEN).build();
            }
            List<ContractInfoVO> volist = Lists.newArrayList();
            // The export shares the list filters and paging, so without pageSize in the body it
            // holds at most AppConstant.PAGE_MAX_SIZE contracts.
            findContractList(_contractInfoDBLogic,_orgLogic,_userLogic,loginUser,queryString,volist,msg);

            //创建一个空的excel文件表
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            //创建一个sheet对象，存放对应的数据信息
            Sheet sheet = sheetWork.createSheet();
            // Row 0 holds the header written by createSheetHeaderForContract, so data rows start
            // at 1.
            exportExcel4Contract.createSheetHeaderForContract(sheet);
            index = 1;
            //从第几行开始读
            for (ContractInfoVO vo : volist) {
                Row row = sheet.createRow(index++);
                //当前行写数据 要注意 不能超过创建的列，否则抛出异常
                //求剩余金额
                long leftMoney = 0L;
                long totalOrder = 0;
                // Goods lines are read per contract, one lookup per exported row.
                List<ContractGoodsLinkEntity> goodslinkentity = _contractGoodsLinkDBLogic.getGoodsList(vo.getId());
                if (goodslinkentity != null) {
                    for (ContractGoodsLinkEntity goodsLink : goodslinkentity) {
                        totalOrder += goodsLink.getTotalWorkTimes();
                        // Remaining value of a line is unfinished visits times per-visit payment:
                        // 8 planned, 3 finished and 22125 per visit give 5 * 22125 = 110625
                        // hundredths.
                        long leftmoney2 = (goodsLink.getTotalWorkTimes() - goodsLink.getFinishedTimes()) * goodsLink.getGoodsPayment();
                        leftMoney += leftmoney2;
                    }
                }
                // Forcing at least 1 keeps the average below from dividing by zero for a contract
                // with no goods lines.
                if(totalOrder < 1){
                    totalOrder = 1;
                }
                // The last argument is the average payment per planned visit, e.g. 88500 over 4
                // visits gives 22125.0, still in hundredths.
                exportExcel4Contract.createSheetDataForContract(row,vo,leftMoney,vo.getPayment() * 1.0 / totalOrder);
            }

            // 用一个流来编写：
            logger.info("开始下载");
            // The workbook is written only when the container writes the response body, after this
            // method has returned.
            StreamingOutput stream = new StreamingOutput() {

                public void write(OutputStream output)
                        throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        // Write failures are wrapped in WebApplicationException, the unchecked
                        // type StreamingOutput allows besides IOException.
                        throw new WebApplicationException(e);
                    }
                }
            };
            // The file name carries the current date from TimeUtils and is placed as-is in the
            // content-disposition header.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "合同收款-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            return javax.ws.rs.core.Response.ok(stream, "application/octet-stream").
                    header("content-disposition",String.format(headString,fileName)).
                    build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            // Any failure while building the sheet gives 500 with an empty body; the error is only
            // logged.
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    @POST
    @Path("info")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.view")
    @PermissionName(value = "合同查看")
    public MsgResponse getInfo(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        // Loads one contract with its customer, address, salesman and goods lines.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);

            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }


            ContractInfoVO bean = (ContractInfoVO) JSONObject.parseObject(queryString, ContractInfoVO.class);

            ContractInfoEntity cotractInfoEntity = null;
            // A positive id wins; the code is used only when no usable id is sent.
            if (bean.getId() != null && bean.getId() > 0) {
                cotractInfoEntity = _contractInfoDBLogic.get(bean.getId());
            } else if (StringUtils.isNotEmpty(bean.getCode())) {
                // The code lookup is already scoped to the caller's corp.
                cotractInfoEntity = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), bean.getCode());
            } else {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            // A contract of another corp is reported as not existing, so neither an id nor a code
            // reaches another corp's data.
            if (cotractInfoEntity == null || !Objects.equals(cotractInfoEntity.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }
            ContractInfoVO contractinfovo = new ContractInfoVO(cotractInfoEntity);

            // The customer is attached only when it is a telephone user (OrgUser4TelEntity); other
            // customer types leave orgUser unset.
            OrgUserEntity orgUser = this._userLogic.getOrgUser(cotractInfoEntity.getUserId(), contractinfovo.getUserType(), false);
            if (orgUser != null && orgUser instanceof OrgUser4TelEntity) {

                OrgUser4TelVO user4telvo = new OrgUser4TelVO((OrgUser4TelEntity) orgUser);
                contractinfovo.setOrgUser(user4telvo);
            }
            UserAddressEntity addressentity = _orgUserAddressLogic.get(cotractInfoEntity.getUserAddressId());
            if (addressentity != null) {
                UserAddressVO useraddressvo = new UserAddressVO(addressentity);

                contractinfovo.setUserAddress(useraddressvo);
            }

            // The salesman list is always present in the response: empty, or holding the one
            // salesman found.
            List<PlatformUserView> salaceUserList = Lists.newArrayList();
            contractinfovo.setSalaceUserList(salaceUserList);
            if (cotractInfoEntity.getSalesmanUserId() != null && cotractInfoEntity.getSalesmanUserId() > 0) {
                PlatformUserEntity salesentity = _platformUserLogic.get(cotractInfoEntity.getSalesmanUserId());
                if (salesentity != null) {
                    PlatformUserView salaceUserView = new PlatformUserView(salesentity);
                    salaceUserList.add(salaceUserView);
                }
            }
            List<ContractGoodsLinkVO> goodsLinkList = Lists.newArrayList();
            // Goods lines are copied into VOs in the order the store returns them.
            List<ContractGoodsLinkEntity> goodslinkentity = _contractGoodsLinkDBLogic.getGoodsList(cotractInfoEntity.getId());
            for (ContractGoodsLinkEntity item : goodslinkentity) {
                ContractGoodsLinkVO goodslink = new ContractGoodsLinkVO(item);
                goodsLinkList.add(goodslink);
            }
            contractinfovo.setGoodsLinkList(goodsLinkList);
            msg.setData(contractinfovo);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    // Validates and prices the goods lines for save and modify. Returns the contract total in
    // hundredths of a yuan; returns null with msg's code and text set on the first bad line;
    // returns 0 for a null or empty list. As it goes it puts each accepted line into
    // goodsLinkVOMap, which the caller later hands to saveContractGoodsList and
    // createServivceOrderByContract.
    private Long checkContractGoods(CorpInfoEntity corpInfo,
                                    UserAddressEntity userAddressEntity,
                                    List<ContractGoodsLinkVO> goodsLinkVOList,
                                    Long startTime, Long endTime,
                                    Map<String, ContractGoodsLinkVO> goodsLinkVOMap,
                                    MsgResponse msg
    ) {
        if (goodsLinkVOList == null || goodsLinkVOList.size() < 1) {
            return 0L;
        }
        Long totalPayment = 0L;
        for (ContractGoodsLinkVO item : goodsLinkVOList) {
            // Same required fields as computeGoodsMoney plus a non-empty intentionTimes, since the
            // visit times are computed and stored from it.
            if (item.getGoodsId() == null || item.getGoodsType() == null ||
                    item.getGoodsName() == null ||
                    item.getGoodsValue() == null || item.getPricePolicy() == null ||
                    item.getTimePeriodType() == null ||
                    item.getPeriodTimes() == null || StringUtils.isEmpty(item.getIntentionTimes())
            ) {
                msg.setCode(-2);
                msg.setMsg("商品参数错误");
                return null;
            }
            PricePolicyEnum pricePolicyEnum = PricePolicyEnum.valueOf(item.getPricePolicy());
            if (pricePolicyEnum == null) {
                msg.setCode(-3);
                msg.setMsg("商品参数错误");
                return null;
            }
            TimePeriodEnum timePeriodEnum = TimePeriodEnum.valueOf(item.getTimePeriodType());
            if (timePeriodEnum == null) {
                msg.setCode(-4);
                msg.setMsg("商品参数错误");
                return null;
            }
            // Only service goods can be placed on a contract; code -4 is shared with the
            // unknown-period check above.
            if (item.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
                msg.setCode(-4);
                msg.setMsg(item.getGoodsName() + "不支持该服务类型");
                return null;
            }

            // The service product must exist and have a default commission ratio, which order
            // creation falls back to.
            OrgPdServiceEntity orgPdService = _orgPdServiceLogic.get(item.getGoodsId());
            if (orgPdService == null) {
                msg.setCode(-10);
                msg.setMsg("服务商品不存在");
                return null;
            }

            if (orgPdService.getCommissionRatio() == null) {
                msg.setCode(-10);
                msg.setMsg("请设置商品" + orgPdService.getName() + "的提出比例");
                return null;
            }
            //判断价格策略是否存在
            GoodsPriceEntity goodsPrice = _goodsPriceLogic.getGoodPrice(item.getGoodsId(), item.getGoodsType(), item.getPricePolicy(), item.getSpecs(), 1);
            if (goodsPrice == null) {
                msg.setCode(-10);
                msg.setMsg("价格策略不存在");
                return null;
            }

            // A requested commission is checked only when it is positive and the product has both
            // bounds; the range is inclusive, so with 10 to 20 a ratio of 20 passes and 21 fails.
            if (item.getCommissionRatio() != null && item.getCommissionRatio() > 0) {
                if (orgPdService.getCommissionMinRatio() != null && orgPdService.getCommissionMaxRatio() != null) {
                    if (item.getCommissionRatio() < orgPdService.getCommissionMinRatio() ||
                            item.getCommissionRatio() > orgPdService.getCommissionMaxRatio()) {
                        msg.setCode(-10);
                        msg.setMsg("提出比例范围，请重新设置");
                        return null;
                    }
                }
            }

            // Duplicate goods id and type pairs are refused, the same rule as in
            // computeGoodsMoney.
            ContractGoodsLinkVO selgoods = goodsLinkVOMap.get(item.getGoodsId() + "" + item.getGoodsType());
            if (selgoods != null) {
                msg.setCode(-10);
                msg.setMsg(item.getGoodsName() + " 重复了");
                return null;
            }
            goodsLinkVOMap.put(item.getGoodsId() + "" + item.getGoodsType(), item);

            // goodsValue stays in plain units here, unlike computeGoodsMoney which scales it by
            // 100 before dividing again.
            Double goodsValue = item.getGoodsValue();
            // For the homeArea policy the quantity is the address's settlement area, stored in
            // hundredths: 8550 becomes 85.5, and the caller's goodsValue is ignored.
            if (item.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
                goodsValue = userAddressEntity.getSettlementArea() * 1.0 / 100;
            } else {
                goodsValue = 1.0 * item.getGoodsValue();
            }
            // The explicit per-visit payment is converted to hundredths; under one hundredth
            // counts as not given.
            Long goodsPayment = 0L;
            if (item.getGoodsPayment() != null) {
                goodsPayment = Math.round(item.getGoodsPayment() * 100);
            }
            Integer actualPrice = 0;
            // No payment given: the unit price comes from the caller's actual price, bounded by
            // the policy's max and min when they are positive, or else from the contract price, or
            // else stays 0.
            if (goodsPayment < 1) {
                if (item.getActualPrice() != null && item.getActualPrice() > 0) {
                    actualPrice = (int) Math.round(item.getActualPrice() * 100);
                    if (goodsPrice.getMaxPrice() != null && goodsPrice.getMaxPrice() > 0) {
                        if (actualPrice > goodsPrice.getMaxPrice()) {
                            msg.setCode(-1);
                            msg.setMsg("不能超过价格上限:" + goodsPrice.getMaxPrice() * 1.0 / 100 + "元");
                            return null;
                        }
                    }
                    if (goodsPrice.getMinPrice() != null && goodsPrice.getMinPrice() > 0) {
                        if (actualPrice < goodsPrice.getMinPrice()) {
                            msg.setCode(-1);
                            msg.setMsg("不能低于价格下限:" + goodsPrice.getMinPrice() * 1.0 / 100 + "元");
                            return null;
                        }
                    }
                } else if (goodsPrice.getContractPrice() != null) {
                    actualPrice = goodsPrice.getContractPrice();
                }
                // Per-visit payment is unit price times quantity, e.g. 300 hundredths per unit *
                // 85.5 = 25650.
                goodsPayment = Math.round(actualPrice * goodsValue);
            } else {
                // Payment given: the unit price is worked back as payment over quantity, 25650 /
                // 85.5 = 300, and must still respect the positive max and min bounds.
                Long aprice = Math.round(goodsPayment * 1.0 / goodsValue);
                if (goodsPrice.getMaxPrice() != null && goodsPrice.getMaxPrice() > 0) {
                    if (aprice > goodsPrice.getMaxPrice()) {
                        msg.setCode(-1);
                        msg.setMsg("计算的实际价格 不能超过价格上限:" + goodsPrice.getMaxPrice() * 1.0 / 100 + "元");
                        return null;
                    }
                }
                if (goodsPrice.getMinPrice() != null && goodsPrice.getMinPrice() > 0) {
                    if (aprice < goodsPrice.getMinPrice()) {
                        msg.setCode(-1);
                        msg.setMsg("计算的实际价格 不能低于价格下限:" + goodsPrice.getMinPrice() * 1.0 / 100 + "元");
                        return null;
                    }
                }
                actualPrice = aprice.intValue();
            }

            String intentionTimes = item.getIntentionTimes();
            List<String> intentionList = Splitter.on(";").splitToList(intentionTimes);
            // The visit count comes from the same computeTimes call that saveContractGoodsList
            // later makes to store the times.
            List<Long> timesList = HomeKeepingUtils.computeTimes(startTime, endTime, timePeriodEnum.getIndex(), intentionList);

            // Contract total is the sum over lines of per-visit payment times visit count.
            totalPayment += goodsPayment * timesList.size();
            logger.info("单位:{},规格:{}; 周期总次数:{},周期:{}; 单项产值:{} 单价:{}/",
                    goodsPrice.getPerunit(),
                    goodsPrice.getSpecs(),
                    timesList.size(),
                    timePeriodEnum.getDesc(),
                    goodsPayment, (goodsPrice.getContractPrice() == null ? 0 : goodsPrice.getContractPrice()) * 1.0 / 100);
        }
        return totalPayment;
    }


    // Replaces a contract's goods lines. Existing links are deleted first, then one entity per VO
    // is built with its category, its concrete visit times, unit price, quantity and per-visit
    // payment in hundredths, and all are saved in one batch. Returns the count savelist reports,
    // which save and modify compare against what they expected.
    private long saveContractGoodsList(CorpInfoEntity corpInfo,
                                       ContractInfoEntity contractInfo,
                                       UserAddressEntity userAddressEntity,
                                       Collection<ContractGoodsLinkVO> goodsLinkVOList) {
        _contractGoodsLinkDBLogic.deleteContractGoods(contractInfo.getId());

        List<ContractGoodsLinkEntity> linkEntityList = Lists.newArrayList();
        for (ContractGoodsLinkVO item : goodsLinkVOList) {
            // The contract id is also written back onto the caller's VO, which stays in
            // goodsLinkVOMap.
            item.setContractId(contractInfo.getId());
            // The goods lookup is used only for its category; a null result throws on the next
            // use, and the callers' try blocks treat that as a failed save.
            GoodsInfoEntity goodsInfoEntity = _goodsLogic.getGoods(item.getGoodsType(), item.getGoodsId(), true);
            ContractGoodsLinkEntity linkentityitem = item.toEntity();
            linkentityitem.setGoodsCategory(goodsInfoEntity.getCategory());
            linkentityitem.setContractId(contractInfo.getId());

            String intentionTimes = item.getIntentionTimes();
            List<String> intentionList = Splitter.on(";").splitToList(intentionTimes);
            TimePeriodEnum timePeriodEnum = TimePeriodEnum.valueOf(item.getTimePeriodType());
            //明确拿到时间了
            List<Long> timesList = HomeKeepingUtils.computeTimes(contractInfo.getStartTime(), contractInfo.getEndTime(), timePeriodEnum.getIndex(), intentionList);
            // Stored as ","-joined timestamps; createServivceOrderByContract splits on "," to make
            // one order per time.
            linkentityitem.setIntentionTimes(Joiner.on(",").join(timesList));
            GoodsPriceEntity goodsPrice = _goodsPriceLogic.getGoodPrice(item.getGoodsId(), item.getGoodsType(), item.getPricePolicy(), item.getSpecs(), 1);

            // The actual price comes from the VO through toEntity; under 1 hundredth it falls back
            // to the policy's contract price, or 0.
            if (linkentityitem.getActualPrice() == null || linkentityitem.getActualPrice() < 1) {
                linkentityitem.setActualPrice(goodsPrice.getContractPrice() == null ? 0 : goodsPrice.getContractPrice());
            }
            linkentityitem.setSpecs(item.getSpecs());
            // Quantity is stored in hundredths: homeArea takes the settlement area as it is, other
            // policies scale goodsValue, so 2.5 becomes 250.
            if (linkentityitem.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
                linkentityitem.setGoodsValue(userAddressEntity.getSettlementArea());
            } else {
                linkentityitem.setGoodsValue(Math.round(item.getGoodsValue() * 100));
            }
            Long goodsPayment = 0L;
            if (item.getGoodsPayment() != null) {
                goodsPayment = Math.round(item.getGoodsPayment() * 100);
            }
            // No explicit payment: per-visit payment is unit price times stored quantity over 100,
            // e.g. 300 * 8550 / 100 = 25650.
            if (goodsPayment < 1) {
                linkentityitem.setGoodsPayment(
                        linkentityitem.getActualPrice() * linkentityitem.getGoodsValue() / 100
                );
            } else {
                //反算
                linkentityitem.setGoodsPayment(goodsPayment);
                // Explicit payment: the stored unit price is worked back as payment * 100 /
                // quantity, e.g. 25650 * 100 / 8550 = 300.
                Long price333 = goodsPayment * 100 / linkentityitem.getGoodsValue();
                linkentityitem.setActualPrice(price333.intValue());
            }

            // Planned visits equal the number of computed times; createServivceOrderByContract
            // overwrites this with the count of orders it actually saved.
            linkentityitem.setTotalWorkTimes(timesList.size());
            linkentityitem.setFinishedTimes(0);
            linkentityitem.setDeleteTime(0L);
            linkEntityList.add(linkentityitem);
        }
        long ncount = _contractGoodsLinkDBLogic.savelist(linkEntityList);
        return ncount;
    }

    // Creates one service order per stored visit time for each service line of a contract in the
    // news state, and returns how many were saved. Returns null when the contract or customer is
    // null, when the contract is not in news, or when the customer is not a telephone user. It
    // reads the links back from the store, so saveContractGoodsList must run first; goodsLinkVOMap
    // may be null, and then per-line booking confirmation and commission overrides are not
    // applied.
    private Integer createServivceOrderByContract(OrgUserEntity orgUser,
                                                  UserAddressEntity userAddressEntity,
                                                  Map<String, ContractGoodsLinkVO> goodsLinkVOMap,
                                                  ContractInfoEntity contractInfo,
                                                  Integer isBookTimeSure
    ) {
        if (contractInfo == null || orgUser == null) {
            return null;
        }
        if (orgUser instanceof OrgUser4TelEntity) {
            OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity) orgUser;
            // Orders are only generated while the contract is still in its news state.
            if (contractInfo.getContractState() != ContractStateEnum.news.getIndex()) {
                return null;
            }

            List<ContractGoodsLinkEntity> goodsList = _contractGoodsLinkDBLogic.getGoodsList(contractInfo.getId());
            int orderCount = 0;
            int goodsOrderCount = 0;
            // Lines that are skipped below keep the planned visit count saveContractGoodsList gave
            // them, since the update at the end of the loop is not reached.
            for (ContractGoodsLinkEntity link : goodsList) {
                // Reset per line so each link gets the count of its own saved orders.
                goodsOrderCount = 0;
                String intentionTimesString = link.getIntentionTimes();
                if (StringUtils.isEmpty(intentionTimesString)) {
                    continue;
                }

                if (link.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
                    continue;
                }

                OrgPdServiceEntity orgPdService = _orgPdServiceLogic.get(link.getGoodsId());
                if (orgPdService == null) {
                    GlobalServiceImpl.ErrorLogger.error("服务产品{} 为null", link.getGoodsId());
                    continue;
                }

                // Visit times were stored ","-joined by saveContractGoodsList.
                List<String> timesList = Splitter.on(",").splitToList(intentionTimesString);
                if (timesList == null || timesList.isEmpty()) {
                    continue;
                }

                GoodsPriceEntity goodsPrice = _goodsPriceLogic.getGoodPrice(link.getGoodsId(), link.getGoodsType(), link.getPricePolicy(), link.getSpecs(), 1);

                if (goodsPrice == null) {
                    GlobalServiceImpl.ErrorLogger.error("产品价格{} 为null", link.getGoodsId());
                    continue;
                }

                // Per-visit payment in hundredths, copied onto each order.
                long payment = link.getGoodsPayment(); //一次消费多少钱

                // One order object is built per line and reused for each visit time; code, book
                // time and the per-time fields are set again before every save.
                HouseServiceOrderEntity serviceOrder = ContractGoodsLinkDBLogicImpl.createServiceOrder(link);

                serviceOrder.setOrgId(contractInfo.getOrgId());
                serviceOrder.setOrgType(contractInfo.getOrgType());
                serviceOrder.setCorpId(contractInfo.getCorpId());
                serviceOrder.setDeleteTime(0L);
                serviceOrder.setBpId(contractInfo.getBpId());
                serviceOrder.setCommentScore(-1);

                serviceOrder.setContractNo(contractInfo.getCode());
                serviceOrder.setPerunit(goodsPrice.getPerunit());
                serviceOrder.setSpecs(goodsPrice.getSpecs());
                serviceOrder.setPricePolicy(goodsPrice.getPricePolicy());
                serviceOrder.setActualPrice(link.getActualPrice());
                serviceOrder.setPayment(payment);
                serviceOrder.setActualPayment(0L);
                serviceOrder.setDesc1(contractInfo.getDesc1());

                serviceOrder.setCustomerAddressid(contractInfo.getUserAddressId());
                serviceOrder.setCustomerProvince(contractInfo.getProvince());
                serviceOrder.setCustomerCity(contractInfo.getCity());
                serviceOrder.setCustomerDistrict(contractInfo.getDistrict());
                serviceOrder.setCustomerCommunity(contractInfo.getCommunity());
                serviceOrder.setCustomerAddress(contractInfo.getAddress());
                // Customer contact and name come from the telephone user, the location from the
                // contract's address snapshot, and coordinates from the address entity when it is
                // given.
                serviceOrder.setCustomerTelephone(orgTelUser.getTel());
                if (userAddressEntity != null) {

                    serviceOrder.setCustomerLat(userAddressEntity.getLat());
                    serviceOrder.setCustomerLng(userAddressEntity.getLng());
                }
                serviceOrder.setCustomerUserId(orgTelUser.getId());
                serviceOrder.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
                serviceOrder.setCustomerName(orgTelUser.getUserName());


                // A contract-level commission of at least 1 wins over the service product's
                // default; a per-line ratio may still override it inside the loop.
                if (contractInfo.getCommissionRatio() != null && contractInfo.getCommissionRatio() >= 1) {
                    serviceOrder.setCommissionRatio(contractInfo.getCommissionRatio());
                } else {
                    serviceOrder.setCommissionRatio(orgPdService.getCommissionRatio());
                }

                // Times are parsed and sorted so orders are created in chronological order; a
                // non-numeric entry throws and leaves the method.
                List<Long> orderTimeList = Lists.newArrayList();
                for (String timestr : timesList) {
                    orderTimeList.add(Long.parseLong(timestr));
                }
                Collections.sort(orderTimeList);
                for (Long orderTime : orderTimeList) {
                    // Each order gets a fresh code from the global service.
                    serviceOrder.setCode(_globalService.genOrderCode());
                    serviceOrder.setBookTime(orderTime);
                    serviceOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
                    // 0 means the booking time is not confirmed; it becomes the current time when
                    // the contract-wide flag is 1 or the line's isBookSure is 1.
                    serviceOrder.setBookSureTime(0L);
                    serviceOrder.setGoodsExpirationTime(contractInfo.getEndTime());

                    if (isBookTimeSure != null && isBookTimeSure == 1) {
                        serviceOrder.setBookSureTime(System.currentTimeMillis());
                    }
                    if (goodsLinkVOMap != null) {
                        // Same key format as checkContractGoods, so the line's request VO is found
                        // again here.
                        ContractGoodsLinkVO linkVo = goodsLinkVOMap.get(link.getGoodsId() + "" + link.getGoodsType());
                        if (linkVo != null) {
                            serviceOrder.setBookTime(orderTime);
                            if (linkVo.getIsBookSure() != null && linkVo.getIsBookSure() == 1) {
                                serviceOrder.setBookSureTime(System.currentTimeMillis());
                            }
                            // A per-line commission applies only inside the product's inclusive
                            // min/max range; outside it, or with missing bounds, the earlier ratio
                            // stays.
                            if (linkVo.getCommissionRatio() != null && linkVo.getCommissionRatio() > 0) {
                                if (orgPdService.getCommissionMinRatio() != null
                                        && orgPdService.getCommissionMaxRatio() != null) {
                                    if (linkVo.getCommissionRatio() >= orgPdService.getCommissionMinRatio()
                                            && linkVo.getCommissionRatio() <= orgPdService.getCommissionMaxRatio()) {
                                        serviceOrder.setCommissionRatio(linkVo.getCommissionRatio());
                                    }
                                }
                            }
                        }
                    }
                    serviceOrder.setCreateTime(System.currentTimeMillis());
                    serviceOrder.setCanModifyGoodsValue(0);
                    serviceOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
                    serviceOrder.setDataFromType(DataFromTypeEnum.localSys.getIndex());
                    // A failed save is logged and that visit is skipped, so the counts below only
                    // include orders actually stored.
                    try {
                        _houseWorkerOrderLogic.save(serviceOrder);
                        orderCount += 1;
                        goodsOrderCount += 1;
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
                // The link's planned visits are set to the number of orders saved for it, then
                // stored and dropped from the cache.
                link.setTotalWorkTimes(goodsOrderCount);
                _contractGoodsLinkDBLogic.update(link);
                _globalService.cleanCache(link);
            }
            return orderCount;
        } else {
            logger.error("目前仅仅支持电话用户创建合同服务订单");
            return null;
        }
    }

    @POST
    @Path("save")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.edit")
    @PermissionName(value = "合同编辑")
    public MsgResponse save(@Context HttpRequest request,
                            @HeaderParam("Authorization") String cookie, String queryString) {
        // Creates a contract. Validates the body, checks customer, address and corp, prices the
        // goods lines, copies the address onto the contract, limits executing contracts per
        // customer and address, creates the contract, stores its goods lines, generates its
        // service orders, stores the visit total and order sort, and finally locks the address. If
        // storing the lines or generating orders fails, the new contract row is deleted and -10000
        // is returned.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            // The client IP is only used in the operation log.
            String userIp = IpAddressUtil.getIpAddr(request);
            ContractInfoVO bean = (ContractInfoVO) JSONObject.parseObject(queryString, ContractInfoVO.class);
            // Shop users always create contracts for their own shop; others fall back to their own
            // org only when orgId or orgType is missing.
            if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                bean.setOrgId(loginUser.getOrgId());
                bean.setOrgType(loginUser.getOrgType());
            }
            if (bean.getOrgId() == null || bean.getOrgType() == null) {
                bean.setOrgId(loginUser.getOrgId());
                bean.setOrgType(loginUser.getOrgType());
            }

            if (bean.getUserId() == null || bean.getUserType() == null
                    || bean.getUserAddressId() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            if (bean.getStartTime() == null || bean.getEndTime() == null) {
                msg.setCode(-1);
                msg.setMsg("请选择开始时间或者结束时间");
                return msg;
            }
            if (bean.getEndTime() <= bean.getStartTime()) {
                msg.setCode(-1);
                msg.setMsg("合同结束时间应该大于开始时间");
                return msg;
            }
            // Only telephone-user customers are accepted; createServivceOrderByContract would make
            // no orders for other types.
            if (bean.getUserType() != UserTypeEnum.telUser4Org.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("目前只支持会员用户");
                return msg;
            }
            if (bean.getGoodsLinkList() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            // The contract-wide booking-confirmed flag defaults to 0, meaning orders start
            // unconfirmed unless a line sets isBookSure.
            Integer isBookTimeSure = bean.getIsBookTimeSure();
            if (isBookTimeSure == null) {
                isBookTimeSure = 0;
            }

            UserAddressEntity userAddressEntity = _orgUserAddressLogic.get(bean.getUserAddressId());
            if (userAddressEntity == null) {
                msg.setCode(-1);
                msg.setMsg("用户地址不存在");
                return msg;
            }
            OrgUserEntity orgUser = _userLogic.getOrgUser(bean.getUserId(), bean.getUserType(), false);

            if (orgUser == null) {
                msg.setCode(-1);
                msg.setMsg("客户不存在");
                return msg;
            }
            // The corp comes from the customer, not from the logged-in user.
            CorpInfoEntity corpInfo = _userLogic.getUserCorpInfo(orgUser);
            if (corpInfo == null) {
                msg.setCode(-1);
                msg.setMsg("客户不属于任何单位");
                return msg;
            }

            //判断商品参数的合法性
            Map<String, ContractGoodsLinkVO> goodsLinkVOMap = Maps.newHashMap();
            // goodsLinkVOMap is filled here and reused for saving the lines and creating the
            // orders; with an empty list the total is 0 and the map stays empty.
            Long totalPayment = checkContractGoods(corpInfo, userAddressEntity, bean.getGoodsLinkList(), bean.getStartTime(), bean.getEndTime(), goodsLinkVOMap, msg);
            if (totalPayment == null) {
                return msg;
            }


            logger.info("合同价值:{}", totalPayment);


            // The contract keeps its own copy of the address fields, which list filters on
            // province, city, district, community and address read.
            bean.setCountry(userAddressEntity.getCountry());
            bean.setProvince(userAddressEntity.getProvince());
            bean.setCity(userAddressEntity.getCity());
            bean.setDistrict(userAddressEntity.getDistrict());
            bean.setTitle(userAddressEntity.getTitle());
            bean.setSniper(userAddressEntity.getSniper());
            bean.setCommunity(userAddressEntity.getCommunity());
            bean.setAddress(userAddressEntity.getAddress());
            bean.setUserAddressId(userAddressEntity.getId());

            // The salesman's name is copied onto the contract; a positive id that does not exist
            // is refused.
            if (bean.getSalesmanUserId() != null && bean.getSalesmanUserId() > 0) {
                PlatformUserEntity salesentity = _platformUserLogic.get(bean.getSalesmanUserId());
                if (salesentity == null) {
                    msg.setCode(-1);
                    msg.setMsg("业务员不存在");
                    return msg;
                }
                bean.setSalesmanUserName(salesentity.getUserName());
            }

            // Executing contracts of the same org, customer and address are counted; with two
            // already executing a new one is still allowed, with three it is refused.
            List<ContractInfoEntity> cotractInfoList = _contractInfoDBLogic.getContractList(
                    bean.getOrgId(), bean.getOrgType(), bean.getUserId(), bean.getUserType()
                    , bean.getUserAddressId(), ContractStateEnum.execute.getIndex()
            );
            if (cotractInfoList != null && cotractInfoList.size() > 2) {
                msg.setCode(-1);
                msg.setMsg("该用户以及地址合同（正在执行）超过2分了，所以不能新建新合同了");
                return msg;
            }
            ContractInfoEntity contractInfo = bean.toEntity();
            // Contract payment is the total from checkContractGoods, in hundredths.
            contractInfo.setPayment(totalPayment);
            contractInfo.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            // createContract sets msg itself when it fails and returns null.
            contractInfo = _contractInfoDBLogic.createContract(loginUser, orgUser, corpInfo, contractInfo, userAddressEntity, msg);
            if (contractInfo == null) {
                return msg;
            }
            boolean saveGoodsLinks = false;
            try {
                //批量保存合同商品关系映射表
                long goodsCount = saveContractGoodsList(corpInfo, contractInfo, userAddressEntity, goodsLinkVOMap.values());
                // Success when at least as many links were saved as there are distinct goods
                // lines; an empty map gives 0 >= 0, so a contract with no goods still succeeds.
                saveGoodsLinks = goodsCount >= goodsLinkVOMap.size();
                if (saveGoodsLinks) {
                    // The creation is logged only after the goods lines are stored.
                    this._dologLogic.addDoLog(loginUser, userIp, LogReasons.contractLog.add, contractInfo.getCode());
                }
                Integer orderCount = 0;
                if (saveGoodsLinks) {
                    orderCount = createServivceOrderByContract(
                            orgUser, userAddressEntity, goodsLinkVOMap, contractInfo, isBookTimeSure);
                }
                // The contract's planned visits are the orders actually created; a null from order
                // creation counts as 0.
                contractInfo.setTotalWorkTimes(orderCount == null ? 0 : orderCount);
                contractInfo.setFinishedTimes(0);

                _contractInfoDBLogic.update(contractInfo);
                _globalService.cleanCache(contractInfo);

                //计算订单的序号
                _contractInfoDBLogic.computeOrderSort(contractInfo.getCorpId(), contractInfo.getCode(), true);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                saveGoodsLinks = false;
            }
            if (!saveGoodsLinks) {
                _contractInfoDBLogic.delete(contractInfo);
                msg.setCode(-10000);
                msg.setMsg("创建合同失败");
                return msg;
            }
            //设置用户地址不能被再修改和再删除
            userAddressEntity.setCanModify(0);
            userAddressEntity.setCanDelete(0);
            _orgUserAddressLogic.update(userAddressEntity);
            _globalService.cleanCache(userAddressEntity);

            msg.setData(contractInfo);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    @POST
    @Path("modify")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.edit")
    @PermissionName(value = "合同编辑")
    public MsgResponse modify(@Context HttpRequest request,
                              @HeaderParam("Authorization") String cookie, String queryString) {
        // Edits a contract that is still in the news state: re-prices the goods lines, updates the
        // period, payment and remark, replaces the goods lines, deletes and regenerates the
        // service orders, and locks the address. The customer and address are taken from the
        // stored contract, not from the request.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);
            ContractInfoVO bean = (ContractInfoVO) JSONObject.parseObject(queryString, ContractInfoVO.class);

            if (bean.getId() == null || bean.getId() < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            Long contractId = bean.getId();
            ContractInfoEntity contractInfo = _contractInfoDBLogic.get(contractId);
            if (contractInfo == null) {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }
            // valueOf is resolved before the state check so its description can go into the
            // refusal message.
            ContractStateEnum changeState = ContractStateEnum.valueOf(contractInfo.getContractState());
            if (contractInfo.getContractState() != ContractStateEnum.news.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("合同状态为:" + changeState.getDesc() + ",故无法修改");
                return msg;
            }

            UserAddressEntity userAddressEntity = _orgUserAddressLogic.get(contractInfo.getUserAddressId());
            if (userAddressEntity == null) {
                msg.setCode(-1);
                msg.setMsg("合同错误,用户地址不存在");
                return msg;
            }

            Integer isBookTimeSure = bean.getIsBookTimeSure();
            if (isBookTimeSure == null) {
                isBookTimeSure = 0;
            }

            OrgUserEntity orgUser = _userLogic.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType(), false);
            if (orgUser == null) {
                msg.setCode(-1);
                msg.setMsg("合同错误,客户不存在");
                return msg;
            }
            CorpInfoEntity corpInfo = _userLogic.getUserCorpInfo(orgUser);
            if (corpInfo == null) {
                msg.setCode(-1);
                msg.setMsg("客户不属于任何单位");
                return msg;
            }
            //判断商品参数的合法性
            Map<String, ContractGoodsLinkVO> goodsLinkVOMap = Maps.newHashMap();
            // Pricing uses the start and end times from the request, even though they are only
            // stored below when both are present and valid.
            Long totalPayment = checkContractGoods(corpInfo, userAddressEntity,
                    bean.getGoodsLinkList(), bean.getStartTime(),
                    bean.getEndTime(), goodsLinkVOMap, msg);
            if (totalPayment == null) {
                return msg;
            }
            // The stored period changes only when both times are given and end is after start;
            // otherwise the old period stays.
            if (bean.getStartTime() != null && bean.getEndTime() != null) {
                if (bean.getEndTime() > bean.getStartTime()) {
                    contractInfo.setStartTime(bean.getStartTime());
                    contractInfo.setEndTime(bean.getEndTime());
                }
            }

            contractInfo.setPayment(totalPayment);
            // The remark is cut to 250 characters, the same limit as modifyDesc.
            contractInfo.setDesc1(HomeKeepingUtils.trimString(bean.getDesc1(), 250));
            // The contract is updated before the goods lines are replaced, so its new payment and
            // remark are already stored if a later step fails.
            _contractInfoDBLogic.update(contractInfo);
            _globalService.cleanCache(contractInfo);


            boolean saveGoodsLinks = false;
            try {
                //批量保存合同商品关系映射表
                long goodsCount = saveContractGoodsList(corpInfo, contractInfo, userAddressEntity, goodsLinkVOMap.values());
                // Unlike save, success needs at least one saved link, so an empty goods list ends
                // in the -1000 response.
                saveGoodsLinks = goodsCount > 0;
                if (saveGoodsLinks) {
                    this._dologLogic.addDoLog(loginUser, userIp, LogReasons.contractLog.add, contractInfo.getCode());
                }

                if (saveGoodsLinks) {
                    // Every order of this contract code in the corp is deleted before fresh ones
                    // are generated from the new lines.
                    _houseWorkerOrderLogic.deleteWhere(
                            HouseServiceOrderEntity.class,
                            Wheres.where().equal("corpId", contractInfo.getCorpId()).equal("contractNo", contractInfo.getCode())
                    );
                    Integer orderCount = createServivceOrderByContract(orgUser, userAddressEntity, goodsLinkVOMap, contractInfo, isBookTimeSure);
                    contractInfo.setTotalWorkTimes(orderCount == null ? 0 : orderCount);
                    _contractInfoDBLogic.update(contractInfo);
                    _globalService.cleanCache(contractInfo);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                saveGoodsLinks = false;
            }
            if (!saveGoodsLinks) {
                msg.setCode(-1000);
                msg.setMsg("合同修改失败");
                return msg;
            }

            //设置用户地址不能被再修改和再删除
            userAddressEntity.setCanModify(0);
            userAddressEntity.setCanDelete(0);
            _orgUserAddressLogic.update(userAddressEntity);
            _globalService.cleanCache(userAddressEntity);

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    @POST
    @Path("modifyDesc")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.edit")
    @PermissionName(value = "合同编辑")
    public MsgResponse modifyDesc(@Context HttpRequest request,
                                  @HeaderParam("Authorization") String cookie, String queryString) {
        // Replaces only the contract's remark, cut to 250 characters; the contract state is not
        // checked.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long contractId = queryObj.getLong("contractId");
            String desc1 = queryObj.getString("desc1");
            if (contractId == null || contractId < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            // An empty remark is refused, so this endpoint cannot clear it.
            if (StringUtils.isEmpty(desc1)) {
                msg.setCode(-1);
                msg.setMsg("请填写备注!");
                return msg;
            }


            ContractInfoEntity contractInfo = _contractInfoDBLogic.get(contractId);
            if (contractInfo == null) {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }
            contractInfo.setDesc1(HomeKeepingUtils.trimString(desc1, 250));

            _contractInfoDBLogic.update(contractInfo);
            _globalService.cleanCache(contractInfo);


            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    @POST
    @Path("modifyOrderDesc")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.edit")
    @PermissionName(value = "合同编辑")
    public MsgResponse modifyOrderDesc(@Context HttpRequest request,
                                       @HeaderParam("Authorization") String cookie, String queryString) {
        // Copies a remark onto the service orders of a contract; only orders of that corp and
        // contract code whose progress is still none are changed.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long contractId = queryObj.getLong("contractId");
            String desc1 = queryObj.getString("desc1");
            if (contractId == null || contractId < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (StringUtils.isEmpty(desc1)) {
                msg.setCode(-1);
                msg.setMsg("请填写备注!");
                return msg;
            }

            ContractInfoEntity contractInfo = _contractInfoDBLogic.get(contractId);
            if (contractInfo == null) {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }
            // A fresh entity carrying only desc1 is passed together with the filter to update2.
            HouseServiceOrderEntity descServiceOrder = new HouseServiceOrderEntity();
            descServiceOrder.setDesc1(HomeKeepingUtils.trimString(desc1, 120));
            Wheres wheres = Wheres.where().equal("corpId", contractInfo.getCorpId()).equal("contractNo", contractInfo.getCode())
                    .equal("orderProgress", Order4ProgressEnum.none.getIndex());

            _houseWorkerOrderLogic.update2(descServiceOrder, wheres);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    @POST
    @Path("del")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.edit")
    @PermissionName(value = "合同编辑")
    public MsgResponse deleteContract(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie,
                                      String dataString) {
        // Deletes a contract that belongs to the caller's corp and is still in the news state,
        // together with its goods lines and service orders.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);

            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(dataString);

            Long contractId = queryObj.getLong("id");

            ContractInfoEntity conTractInfo = _contractInfoDBLogic.get(contractId);
            if (conTractInfo == null || !Objects.equals(conTractInfo.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }
            ContractStateEnum changeState = ContractStateEnum.valueOf(conTractInfo.getContractState());
            if (conTractInfo.getContractState() != ContractStateEnum.news.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("合同状态为:" + changeState.getDesc() + ",故无法删除");
                return msg;
            }

            // Goods lines, then service orders, then the contract row are removed; the cache is
            // cleared and the deletion logged afterwards.
            _contractGoodsLinkDBLogic.deleteContractGoods(conTractInfo.getId());
            _houseWorkerOrderLogic.deleteWhere(
                    HouseServiceOrderEntity.class,
                    Wheres.where().equal("corpId", conTractInfo.getCorpId()).equal("contractNo", conTractInfo.getCode())
            );
            _contractInfoDBLogic.delete(conTractInfo);

            _globalService.cleanCache(conTractInfo);

            this._dologLogic.addDoLog(loginUser, userIp, LogReasons.contractLog.del, conTractInfo.getCode());
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    @POST
    @Path("changeState")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.edit")
    @PermissionName(value = "合同编辑")
    public MsgResponse discardedContract(@Context HttpRequest request,
                                         @HeaderParam("Authorization") String cookie,
                                         String dataString) {
        // Moves a contract of the caller's corp to another state. The news state cannot be a
        // target; discarded and finished contracts cannot change; an aborted contract can only be
        // discarded; the current state cannot be set again. After the update the matching hook
        // runs: onDiscarded, onAbort, or onResumeExecute when going from abort back to execute.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);

            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(dataString);

            Long contractId = queryObj.getLong("id");
            Integer contractState = queryObj.getInteger("contractState");

            // An unknown or missing state index gives a null enum and the parameter error below.
            ContractStateEnum changeState = ContractStateEnum.valueOf(contractState);
            if (contractId == null || changeState == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (changeState.getIndex() == ContractStateEnum.news.getIndex()) {
                msg.setCode(-2);
                msg.setMsg("不能修改为此状态");
                return msg;
            }
            ContractInfoEntity cotractInfoEntity = _contractInfoDBLogic.get(contractId);
            if (cotractInfoEntity == null || !Objects.equals(cotractInfoEntity.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }

            // The lock object is taken per contract code, so two state changes of the same
            // contract in this process run one after the other; the entity was read before
            // entering the lock.
            synchronized (_globalService.getLockObj(cotractInfoEntity.getCode())) {

                // With a null stored state none of these checks apply and any target except news
                // is accepted.
                if (cotractInfoEntity.getContractState() != null) {
                    if (cotractInfoEntity.getContractState() == ContractStateEnum.discarded.getIndex()) {
                        msg.setCode(-2);
                        msg.setMsg("合同已经废弃!");
                        return msg;
                    } else if (cotractInfoEntity.getContractState() == ContractStateEnum.finished.getIndex()) {
                        msg.setCode(-1);
                        msg.setMsg("合同已经完成，无法更改");
                        return msg;
                    } else if (cotractInfoEntity.getContractState() == ContractStateEnum.abort.getIndex()) {
                        if (changeState.getIndex() != ContractStateEnum.discarded.getIndex()) {
                            msg.setCode(-2);
                            msg.setMsg("合同已经终止，无法修改状态!");
                            return msg;
                        }
                    }

                    if (cotractInfoEntity.getContractState() == changeState.getIndex()) {
                        msg.setCode(-1);
                        msg.setMsg("合同状态已经是:" + changeState.getDesc() + ",无需修改");
                        return msg;
                    }
                }
                // The old state is kept for the abort-to-execute check, because the hooks below
                // receive the entity read before the change.
                Integer oldContractState = cotractInfoEntity.getContractState();
                // The update goes through a copy from cloneEntityOnlyId that only has the new
                // state set, plus the actual end time when finishing.
                ContractInfoEntity cotractInfoEntity2 = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(cotractInfoEntity);
                cotractInfoEntity2.setContractState(changeState.getIndex());
                if (changeState.getIndex() == ContractStateEnum.finished.getIndex()) {
                    cotractInfoEntity2.setActualEndTime(System.currentTimeMillis());
                }

                _contractInfoDBLogic.update(cotractInfoEntity2);
                _globalService.cleanCache(cotractInfoEntity2);
                if (changeState.getIndex() == ContractStateEnum.discarded.getIndex()) {
                    _contractInfoDBLogic.onDiscarded(cotractInfoEntity);
                } else if (changeState.getIndex() == ContractStateEnum.abort.getIndex()) {
                    _contractInfoDBLogic.onAbort(cotractInfoEntity);
                } else if (oldContractState == ContractStateEnum.abort.getIndex() && changeState.getIndex() == ContractStateEnum.execute.getIndex()) {
                    _contractInfoDBLogic.onResumeExecute(cotractInfoEntity);
                }

                //计算订单的序号
                _contractInfoDBLogic.computeOrderSort(cotractInfoEntity.getCorpId(), cotractInfoEntity.getCode(), true);

                this._dologLogic.addDoLog(loginUser, userIp, LogReasons.contractLog.modifyState, cotractInfoEntity.getCode(), changeState.getDesc());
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
     * 合同收款
     */
    @POST
    @Path("mgr/audit/contract")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.audit")
    @PermissionName(value = "合同-合同收款")
    public MsgResponse MgrAuditOrder(@Context HttpRequest request,
                                     @HeaderParam("Authorization") String cookie,
                                     String queryString) {
        // Records the payment audit of a contract identified by code within the caller's corp.
        // Needs a settlement method, a result other than None, and an invoice amount no larger
        // than the collected amount. Contracts in the news state cannot be audited, and once the
        // audit has passed it cannot be repeated. A rise in the collected amount is written to the
        // finance ledger.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }

            ContractAuditInfoVO vo = (ContractAuditInfoVO) JSONObject.parseObject(queryString, ContractAuditInfoVO.class);

            // The enum is resolved before the checks; a null or None result is refused further
            // down.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());

            if (StringUtils.isEmpty(vo.getContractNo())) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (StringUtils.isEmpty(vo.getSettlementMethod())) {
                msg.setCode(-1);
                msg.setMsg("请选择结算方式");
                return msg;
            }

            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("请选择验单结果");
                return msg;
            }
            // The invoice check only runs when both amounts are sent.
            if (vo.getInvoiceMoney() != null && vo.getActualPayment() != null) {
                if (vo.getInvoiceMoney() > vo.getActualPayment()) {
                    msg.setCode(-10);
                    msg.setMsg("开票金额应该不大于实收金额");
                    return msg;
                }

            }

            ContractInfoEntity conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), vo.getContractNo());

            if (conTractInfo == null) {
                msg.setCode(-10);
                msg.setMsg("合同不存在");
                return msg;
            }
            if (conTractInfo.getContractState() == ContractStateEnum.news.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("合同未执行，不能验单");
                return msg;
            }
            // The lock key is the contract code plus "Contract", the same key FinancialAudit uses,
            // so the two audits of one contract do not run at the same time in this process.
            synchronized (_globalService.getLockObj(conTractInfo.getCode() + "Contract")) {
                // The contract is read again inside the lock so the pass check sees the latest
                // state.
                conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), vo.getContractNo());
                // Only a passed audit blocks; a rejected one can be audited again.
                if (conTractInfo.getAuditState() != null && conTractInfo.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("已经验单通过，无需再验单");
                    return msg;
                }

                // The old collected amount is read before vo.update overwrites the entity's fields
                // from the request.
                long oldActuralMoney = conTractInfo.getActualPayment() == null ? 0 : conTractInfo.getActualPayment();
                vo.update(conTractInfo);

                conTractInfo.setAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                conTractInfo.setAuditState(auditStateEnum.getIndex());
                conTractInfo.setAuditTime(System.currentTimeMillis());
                conTractInfo.setAuditUser(platformUser.getId());

                _contractInfoDBLogic.update(conTractInfo);
                _globalService.cleanCache(conTractInfo);
                long nowActuralMoney = conTractInfo.getActualPayment() == null ? 0 : conTractInfo.getActualPayment();
                // Only an increase goes to the ledger: from 50000 to 80000 hundredths records
                // 30000; a decrease or no change records nothing.
                if (nowActuralMoney - oldActuralMoney > 0) {
                    _financeIOLogLogic.addContractIoLog(conTractInfo, nowActuralMoney - oldActuralMoney, 0, vo.getSettlementMethod(), platformUser);
                }
                //触发合同的方法
                this._appService.fire(8194, true, conTractInfo.getId());
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    @POST
    @Path("financial/audit/contract")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.financialAudit")
    @PermissionName(value = "合同-核单")
    public MsgResponse FinancialAudit(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie,
                                      String queryString) {
        // Records the financial audit of a contract identified by code within the caller's corp.
        // The payment audit must already have passed and the financial audit must not have passed
        // yet; a rejection also sets the payment audit back to rejected.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }

            ContractAuditInfoVO vo = (ContractAuditInfoVO) JSONObject.parseObject(queryString, ContractAuditInfoVO.class);

            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());

            if (StringUtils.isEmpty(vo.getContractNo())) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("请选择核单结果");
                return msg;
            }
            if (vo.getInvoiceMoney() != null && vo.getActualPayment() != null) {
                if (vo.getInvoiceMoney() > vo.getActualPayment()) {
                    msg.setCode(-10);
                    msg.setMsg("开票金额应该不大于实收金额");
                    return msg;
                }

            }

            ContractInfoEntity conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), vo.getContractNo());

            if (conTractInfo == null) {
                msg.setCode(-10);
                msg.setMsg("合同不存在");
                return msg;
            }
            if (conTractInfo.getContractState() == ContractStateEnum.news.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("合同未执行，不能核单");
                return msg;
            }

            // Same lock key as MgrAuditOrder; unlike that method, the contract is not read again
            // inside the lock.
            synchronized (_globalService.getLockObj(conTractInfo.getCode() + "Contract")) {
                if (conTractInfo.getAuditState() == null || conTractInfo.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("合同未验单通过，不能核单");
                    return msg;
                }

                if (conTractInfo.getFinancialAuditState() != null && conTractInfo.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("合同已核单通过，无需再核单");
                    return msg;
                }

                vo.update(conTractInfo);

                conTractInfo.setFinancialAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                conTractInfo.setFinancialAuditState(auditStateEnum.getIndex());
                conTractInfo.setFinancialAuditTime(System.currentTimeMillis());
                conTractInfo.setFinancialAuditUser(platformUser.getId());

                // A rejection also marks the payment audit rejected, with the same reason, time
                // and user, so MgrAuditOrder, which only refuses an already passed audit, will
                // accept the contract again.
                if (auditStateEnum.getIndex() == AuditStateEnum.Rejected.getIndex()) {
                    conTractInfo.setAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                    conTractInfo.setAuditState(AuditStateEnum.Rejected.getIndex());
                    conTractInfo.setAuditTime(System.currentTimeMillis());
                    conTractInfo.setAuditUser(platformUser.getId());
                }

                _contractInfoDBLogic.update(conTractInfo);
                _globalService.cleanCache(conTractInfo);

                //触发合同的方法
                this._appService.fire(8195, true, conTractInfo.getId());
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
     * 重置执行状态下的合同的数据
     */
    @POST
    @Path("finishedContract/resetComputeData")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.resetComputeData")
    @PermissionName(value = "重置下合同的计算的数据")
    public MsgResponse resetComputeData4serviceOrders(@Context HttpRequest request,
                                                      @HeaderParam("Authorization") String cookie,
                                                      String queryString) {
        // Recomputes order finish counts for every executing contract of the caller's corp, newest
        // id first, one contract after another.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }
            // Without a corp id the query below would not be scoped, so such accounts are refused.
            if (platformUser.getCorpId() == null) {
                msg.setCode(-10);
                msg.setMsg("您的账号错误，请联系管理员");
                return msg;
            }
            Wheres where1 = Wheres.where().equal("corpId", platformUser.getCorpId())
                    .equal("contractState", ContractStateEnum.execute.getIndex())
                    .orderDesc("id");
            List<ContractInfoEntity> conTractInfoList = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, where1, null, null);
            // No executing contracts is reported as code -10, not as success.
            if (conTractInfoList == null || conTractInfoList.size() < 1) {
                msg.setCode(-10);
                msg.setMsg("没有执行状态的合同");
                return msg;
            }
            logger.info("重置执行状态下的合同的数据, 所属公司:{} 执行合同个数:{} --> 开始", platformUser.getCorpId(), conTractInfoList.size());
            for (ContractInfoEntity info : conTractInfoList) {
                _contractInfoDBLogic.resetComputeOrderFinishTimes4Order(info);
            }
            logger.info("重置执行状态下的合同的数据 --> 结束");
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * 重置下合同的计算的数据
     */
    @POST
    @Path("resetComputeData")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.contract.resetComputeData")
    @PermissionName(value = "重置下合同的计算的数据")
    public MsgResponse resetComputeData(@Context HttpRequest request,
                                        @HeaderParam("Authorization") String cookie,
                                        String queryString) {
        // Rebuilds the computed order data of one contract, found by code within the caller's
        // corp: resetContractOrderInfo runs first, then resetComputeOrderFinishTimes4Order, the
        // same call the bulk endpoint makes for each executing contract.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }


            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            if (StringUtils.isEmpty(code)) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            ContractInfoEntity conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), code);

            if (conTractInfo == null) {
                msg.setCode(-10);
                msg.setMsg("合同不存在");
                return msg;
            }
            _contractInfoDBLogic.resetContractOrderInfo(conTractInfo);
            _contractInfoDBLogic.resetComputeOrderFinishTimes4Order(conTractInfo);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


}
