/*
 * REST endpoints, reached by POST with JSON bodies, that list, show, create, edit, delete, cancel,
 * dispatch, force-finish and audit housekeeping service orders. Each endpoint starts a response
 * with code 0 and resolves the caller from the Authorization header through the inherited
 * getUserByToken and checkLogin. It then parses the body with fastjson and returns early with a
 * negative code at the first failed check; any exception is logged and turned into a system-error
 * code carrying its message. Order rows and their per-worker link rows are kept in step with the
 * cache: most writes are followed by _globalService.cleanCache, and cancelDispatch and the single
 * audit share a per-order-code lock from getLockObj.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.module.finance.IFinanceLogic;
import com.obbedex.housekeeping.webapi.module.order.housework.view.DispatchOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.MgrAuditOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.MgrBatchAuditOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgPdServiceVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.product.IProductLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单的查询、创建（手工或按合同）、派单和验单接口
 */
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/normal")
@Produces(MediaType.APPLICATION_JSON)
public class HouseWorkerOrderController extends ApiBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderController.class);

    /**
     * Store for service order rows. Reads by id, by corp id plus order code through getByCode,
     * counts, paged queries, updates and deletes all go through it.
     */
    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;

    /**
     * Contract lookups by corp id and contract number, plus the contract-side creation and
     * deletion of orders and the canDispatch check used by both dispatch endpoints.
     */
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    /**
     * Finds one goods line of a contract by contract number, goods id and goods type.
     * saveByContract reads its finished and total work counts, price, quantity and payment from
     * it.
     */
    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkLogic;

    /**
     * Service products by id. The product's commission ratio and its min/max bounds drive the
     * commission rules in save and saveByContract.
     */
    @Inject
    IOrgPdServiceLogic _orgPdServiceLogic;

    /**
     * Telephone-type customer records, looked up by id in save and findinfo.
     */
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    /**
     * Customer addresses by id. Both create endpoints call addressUsed on the chosen address after
     * the order is stored.
     */
    @Inject
    IOrgUserAddressLogic _orgUserAddressLogic;

    /**
     * Worker records, read by id when dispatching and by mobile number during the single audit.
     */
    @Inject
    private IHouseWorkerUserLogic _houseWorkerLogic;

    /**
     * Per-worker link rows of an order, always fetched by corp id plus order code.
     * dispatchHouseWorker and changeDispatchHouseWorker return null after writing their refusal
     * into the response passed to them.
     */
    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    /**
     * Used by both dispatch endpoints to confirm that the order's goods still exists and is a
     * service product.
     */
    @Inject
    private IProductLogic _productLogic;

    /**
     * Price records keyed by org, goods, goods type and price policy; save takes list price, price
     * bounds and unit from them.
     */
    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    /**
     * Finance records by order code and order type; only findList reads them, and only when the
     * finaceInfo switch is 1.
     */
    @Inject
    IOrderFinanceInfoDBLogic _orderFinanceLogic;

    /**
     * Called only by the two audit endpoints, through onOrderAudited, after the audit fields are
     * set and before the order is saved.
     */
    @Inject
    IFinanceLogic _finaceLogic;

    /**
     * Returns one page of orders plus the total count for the same filters. The JSON body supplies
     * exact and like filters, time windows and an orderState code that picks a progress/audit
     * combination and sometimes a raw ORDER BY fragment. Each row is then wrapped in a view and
     * decorated with the org name, optional worker links and finance info, and the names of
     * whoever set each of the three audit states.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.view")
    @PermissionName("服务订单查看")
    public MsgResponse findList(@Context HttpRequest request,
                                @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser =getUserByToken(cookie);
            if(!checkLogin(platformUser,msg)){
                return msg;
            }


            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE. The cast needs the JSON value to
            // be a plain integer number, otherwise the cast throws and the catch block reports a
            // system error.
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");


            String code = queryObj.getString("code");

            Long salesmanUserId = queryObj.getLong("salesmanUserId");//业务
            String contractNo = queryObj.getString("contractNo");
            Integer orderState = queryObj.getInteger("orderState");
            Long customerUserId = queryObj.getLong("customerUserId");
            Integer customerUserType = queryObj.getInteger("customerUserType");
            Long customerAddressid = queryObj.getLong("customerAddressid");

            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");


            Long intentionStartTime = queryObj.getLong("intentionStartTime");
            Long intentionEndTime = queryObj.getLong("intentionEndTime");

            // workerlink and finaceInfo act as switches: only the value 1 turns on the per-row
            // link and finance lookups further down.
            Integer workerlink = queryObj.getInteger("workerlink");
            Integer finaceInfo = queryObj.getInteger("finaceInfo");

            String customerCity = queryObj.getString("customerCity");
            String customerDistrict = queryObj.getString("customerDistrict");
            String customerCommunity = queryObj.getString("customerCommunity");
            String customerAddress = queryObj.getString("customerAddress");

            Long goodsId = queryObj.getLong("goodsId");
            Long goodsType = queryObj.getLong("goodsType");
            Integer isContract = queryObj.getInteger("isContract");


                    // Base filter from the exact-match fields, with community and address matched
                    // by like. Each builder call's result is reassigned to where, and the same
                    // object, extended below, drives both the count and the page query.
                    Wheres where = Wheres.where().equal("salesmanUserId",salesmanUserId)
                            .equal("customerUserId",customerUserId)
                            .equal("customerUserType",customerUserType)
                            .equal("customerAddressid",customerAddressid)
                            .equal("goodsId",goodsId)
                            .equal("goodsType",goodsType)
                            .equal("customerCity",customerCity)
                            .equal("customerDistrict",customerDistrict)
                            .like("customerCommunity",customerCommunity)
                            .like("customerAddress",customerAddress);


            // isContract 1 keeps only orders with a contract number, 0 keeps only orders without
            // one; any other value, or none, adds no contract filter.
            if (isContract != null && isContract == 1) {
                where = where.notNull("contractNo");
            }
            if (isContract != null && isContract == 0) {
                where = where.isNull("contractNo");
            }

            // A corp-type org is matched on the order's corpId column; any other org type is
            // matched on the orgId plus orgType pair.
            if (orgType == OrgTypeEnum.corp.getIndex()) {
                where = where.equal("corpId", orgId);
            } else {
                where = where.equal("orgId", orgId)
                        .equal("orgType", orgType);
            }

            // Raw SQL ordering fragment chosen by the orderState switch or the contract-number
            // rule below. It uses column names such as book_time rather than the field names that
            // Wheres uses, and it stays null when nothing sets it.
            String extendOrderCond = null;

            // One timestamp is taken so that every abs(...) distance expression below measures
            // from the same instant.
            long timeNow = System.currentTimeMillis();
            if (orderState != null) {//按订单状态追加筛选条件和排序
                switch (orderState) {
                    // State 0: unstarted orders that have a booking. The test bookTime > 10000
                    // separates real millisecond timestamps from the 0 that save and
                    // cancelBookTime write for "no booking". Rows sort by progress and then by
                    // distance of the booking from now, so a booking 1 hour away (3,600,000 ms)
                    // comes before one 1 day away.
                    case 0:
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex())
                                .gt("bookTime", 10000);
                        extendOrderCond = " order_progress asc";
                        extendOrderCond += (",abs(book_time -" + timeNow + ") asc ");
                        break;
                    // State 1: unstarted orders with neither a booking nor an intention time, both
                    // below 10000. The book and intention windows are cleared, so a date range
                    // sent by the client cannot hide these rows, which hold 0 in both columns.
                    // Newest orders come first.
                    case 1:
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex())
                                .lt("bookTime", 10000)
                                .lt("intentionTime", 10000);
                        extendOrderCond = " create_time desc";
                        extendOrderCond += (",contract_no asc ");
                        intentionStartTime = null;
                        intentionEndTime = null;


                        bookStartTime = null;
                        bookEndTime = null;
                        break;
                    // States 2, 3, 6, 7 and 14 each filter on one progress value and add no
                    // ordering fragment.
                    case 2:
                        where = where.equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex());
                        break;
                    case 3:
                        where = where.equal("orderProgress", Order4ProgressEnum.sured.getIndex());
                        break;
                    // State 4: every finished order, latest booking first.
                    case 4:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                        extendOrderCond = " book_time desc ";
                        break;
                    // State 5: finished orders not yet audited, meaning auditState is null or
                    // None. The OR group is wrapped in and(...) so it cannot loosen the other
                    // conditions; states 8, 16 and 18 use the same pattern.
                    case 5:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
                        where = where.and(Wheres.where().isNull("auditState")
                                .orEqual("auditState", AuditStateEnum.None.getIndex())
                        );
                        break;
                    case 6:
                        where = where.equal("orderProgress", Order4ProgressEnum.cancel.getIndex());
                        break;

                    case 7:
                        where = where.equal("orderProgress", Order4ProgressEnum.working.getIndex());
                        break;

                    // State 8: finished orders that passed the first audit and have not yet been
                    // through the financial audit (financialAuditState null or None).
                    case 8:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("auditState", AuditStateEnum.Pass.getIndex())
                                ;
                        where = where.and(Wheres.where().isNull("financialAuditState")
                                .orEqual("financialAuditState", AuditStateEnum.None.getIndex())
                        );
                        break;
                    // States 9 and 10: finished orders past the first audit, and in 10 also past
                    // the financial audit, each ordered by the time of its latest audit step, most
                    // recent first.
                    case 9:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("auditState", AuditStateEnum.Pass.getIndex())
                        ;
                        extendOrderCond = " audit_time desc ";
                        break;
                    case 10:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("auditState", AuditStateEnum.Pass.getIndex())
                                .equal("financialAuditState", AuditStateEnum.Pass.getIndex())
                        ;
                        extendOrderCond = " financial_audit_time desc ";
                        break;
                    // States 12 and 13 are the rejected counterparts: 12 was rejected at the first
                    // audit, 13 passed it but was rejected at the financial audit. No case handles
                    // 11.
                    case 12:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("auditState", AuditStateEnum.Rejected.getIndex())
                        ;
                        break;
                    case 13:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("auditState", AuditStateEnum.Pass.getIndex())
                                .equal("financialAuditState", AuditStateEnum.Rejected.getIndex())
                        ;
                        break;

                    case 14:
                        where = where.equal("orderProgress", Order4ProgressEnum.discarded.getIndex())
                        ;
                        break;

                    // State 15: finished, with audit, financial audit and financial verification
                    // all passed.
                    case 15:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("auditState", AuditStateEnum.Pass.getIndex())
                                .equal("financialAuditState", AuditStateEnum.Pass.getIndex())
                                .equal("financialVerificationState", AuditStateEnum.Pass.getIndex());
                        break;

                    // State 16: finished, financial audit passed, verification still pending (null
                    // or None). auditState is not constrained here.
                    case 16:
                        where = where.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                                .equal("financialAuditState", AuditStateEnum.Pass.getIndex());
                        where = where.and(Wheres.where().isNull("financialVerificationState")
                                .orEqual("financialVerificationState", AuditStateEnum.None.getIndex()));

                        break;
                    // State 17 has no progress filter: it lists any order whose audit passed and
                    // whose financial verification was rejected.
                    case 17:
                        where = where.equal("auditState", AuditStateEnum.Pass.getIndex())
                                .equal("financialVerificationState", AuditStateEnum.Rejected.getIndex());

                        break;

                    // State 18: unstarted orders with an intention time but no booking (bookTime
                    // null or below 10000), nearest intention first. A book window sent without an
                    // intention window is reused as the intention window, so bookStartTime A and
                    // bookEndTime B become the intention range A..B. The book window is then
                    // cleared, because these rows have no booking.
                    case 18:
                        where = where.equal("orderProgress", Order4ProgressEnum.none.getIndex())
                                .gt("intentionTime", 10000);

                        where = where.and(Wheres.where().isNull("bookTime")
                                .orLt("bookTime", 10000));

                        extendOrderCond = " abs(intention_time -"+timeNow+") asc ";
                        if(intentionStartTime == null && intentionEndTime ==null)
                        {
                            intentionStartTime = bookStartTime;
                            intentionEndTime = bookEndTime;
                        }
                        bookStartTime = null;
                        bookEndTime = null;
                        break;



                    // Any other orderState, 11 included, adds no state filter and no ordering
                    // fragment.
                    default:
                        break;



                }

            }

            // When filtering on one contract and no state ordering was chosen, unstarted orders
            // come first, then orders by how near their booking and then their intention time is
            // to now, so a contract's upcoming visits head the list.
            if(StringUtils.isNotEmpty(contractNo) && StringUtils.isEmpty(extendOrderCond))
            {
                extendOrderCond = " order_progress asc ";
                extendOrderCond += (",abs(book_time -" + timeNow + ") asc ");
                extendOrderCond += (",abs(intention_time -" + timeNow + ") asc ");
            }

                    where = where.equal("contractNo",contractNo)
                            .like("code",code)
                            .gt("createTime",startTime)
                            .lt("createTime",endTime)

                            .gt("bookTime",bookStartTime)
                            .lt("bookTime",bookEndTime)

                            .gt("intentionTime",intentionStartTime)
                            .lt("intentionTime",intentionEndTime)

                            .orderDesc("id")
                            .orderDesc("bookTime")
                            .orderAsc("orderProgress")
                    ;


            // The count runs on the same filters as the page, so it is the total across all pages.
            // The time windows added just above use gt and lt, so a row equal to a bound is left
            // out; for example, createTime equal to startTime does not match.
            msg.setCount(_houseWorkerOrderLogic.getWhereCount(HouseServiceOrderEntity.class,where));
            // Both the fixed orderDesc/orderAsc chain held in where and the raw extendOrderCond
            // fragment are passed to getWhereEntityList2, together with the page number and size.
            List<HouseServiceOrderEntity>  mlist = _houseWorkerOrderLogic.getDao().getWhereEntityList2(HouseServiceOrderEntity.class,where,extendOrderCond,pageNum,pageSize);

            // Every row costs further lookups: one org lookup, up to two optional ones and up to
            // three user lookups. A larger page size therefore multiplies the backing calls.
            for(HouseServiceOrderEntity order : mlist)
            {

                // The org is found from the order's own orgType and orgId; when nothing is found,
                // the view simply has no org name.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(order.getOrgType(),order.getOrgId(),true);
                HouseServiceOrderVO vo = new HouseServiceOrderVO(order);
                if(orgInfo != null) {
                    vo.setOrgName(orgInfo.getName());
                }


                if(workerlink != null && workerlink == 1) {
                    List<HouseWorkerOrderLinkEntity> houseWorkerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(order.getCorpId(),order.getCode());
                    vo.copyWorkerOrderList(houseWorkerOrderList);

                }

                if(finaceInfo !=null && finaceInfo == 1)
                {

                    // Finance info is fetched by order code together with the service order-type
                    // index, so only finance rows filed for service orders are attached.
                    OrderFinanceInfoEntity financeInfoEntity = _orderFinanceLogic.getOrder(order.getCode(),OrderTypeEnum.service.getIndex());
                    vo.copyFinanceInfo(financeInfoEntity);
                }


                // An auditor name is resolved only when the state is set and not None. The stored
                // user id is looked up as a system-type org user, and when nobody is found the
                // view shows the fixed label for "system". The financial audit and verification
                // blocks below repeat this rule with their own user ids.
                if(order.getAuditState() != null && order.getAuditState() != AuditStateEnum.None.getIndex() ) {
                    OrgUserEntity auditUser = _userLogic.getOrgUser(order.getAuditUser(),UserTypeEnum.sys.getIndex(),true);
                    if(auditUser != null) {
                        vo.setAuditUserName(auditUser.getUserName());
                    } else {
                        vo.setAuditUserName("系统");
                    }

                }

                if(order.getFinancialAuditState() != null && order.getFinancialAuditState() != AuditStateEnum.None.getIndex() ) {
                    OrgUserEntity auditUser = _userLogic.getOrgUser(order.getFinancialAuditUser(),UserTypeEnum.sys.getIndex(),true);
                    if(auditUser != null) {
                        vo.setFinancialAuditUserName(auditUser.getUserName());
                    } else {
                        vo.setFinancialAuditUserName("系统");
                    }

                }

                if(order.getFinancialVerificationState() != null && order.getFinancialVerificationState() != AuditStateEnum.None.getIndex() ) {
                    OrgUserEntity auditUser = _userLogic.getOrgUser(order.getFinancialVerificationUser(),UserTypeEnum.sys.getIndex(),true);
                    if(auditUser != null) {
                        vo.setFinancialVerificationUserName(auditUser.getUserName());
                    } else {
                        vo.setFinancialVerificationUserName("系统");
                    }

                }

                msg.getData().add(vo);

            }
        } catch (Exception e) {
            // Any failure, malformed JSON included, becomes a system error carrying the exception
            // message. Rows added to the data list before the failure stay in the response.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



    /**
     * Returns one order by id, with its contract, worker links, salesman, product, customer and
     * address attached, each only when the referenced record exists. The body is parsed as
     * ContractInfoVO, and only its id is read.
     */
    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.view")
    @PermissionName("服务订单查看")
    public MsgResponse findinfo(@Context HttpRequest request,
                          @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                          String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if(!checkLogin(platformUser,msg)){
                return msg;
            }

            ContractInfoVO bean = JSONObject.parseObject(queryString, ContractInfoVO.class);
            if(bean.getId() == null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderentity = _houseWorkerOrderLogic.get(bean.getId());
            // An order of another corp gets the same "order does not exist" reply as an unknown
            // id, so the caller cannot tell the two cases apart.
            if(houseWorkerOrderentity == null || !Objects.equals(houseWorkerOrderentity.getCorpId(), platformUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            HouseServiceOrderVO houseServiceOrderVO = new HouseServiceOrderVO(houseWorkerOrderentity);



            // The contract is attached only for orders that carry a contract number and only when
            // that number still resolves within the order's corp.
            if(StringUtils.isNotEmpty(houseWorkerOrderentity.getContractNo())) {
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrderentity.getCorpId(),houseWorkerOrderentity.getContractNo());
                if(contractInfo!=null){
                      houseServiceOrderVO.setContractInfoVO(new ContractInfoVO(contractInfo));
                }

            }

            List<HouseWorkerOrderLinkEntity> houseWorkerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderentity.getCorpId(),houseWorkerOrderentity.getCode());
            houseServiceOrderVO.copyWorkerOrderList(houseWorkerOrderList);



            // A salesman id of 0 or below counts as no salesman.
            if(houseWorkerOrderentity.getSalesmanUserId() !=null && houseWorkerOrderentity.getSalesmanUserId() > 0){
                PlatformUserEntity salesentity = _platformUserLogic.get(houseWorkerOrderentity.getSalesmanUserId());
                if(salesentity != null){
                    houseServiceOrderVO.setSalaceUserView(new PlatformUserView(salesentity));
                }
            }


            // A missing product or customer is logged but does not fail the request; the view is
            // returned without that part.
            if(houseWorkerOrderentity.getGoodsId() != null ){
                OrgPdServiceEntity pdserviceentity = _orgPdServiceLogic.get(houseWorkerOrderentity.getGoodsId());
                    if(pdserviceentity != null) {
                        houseServiceOrderVO.setOrgPdServiceVO(new OrgPdServiceVO(pdserviceentity));
                    } else {
                        logger.error("pdserviceentity is null {}",JSONUtil.obj2Json(houseWorkerOrderentity));
                    }
            }


            if(houseWorkerOrderentity.getCustomerUserId() != null ){
                OrgUser4TelEntity customer = _orgUser4TelLogic.get(houseWorkerOrderentity.getCustomerUserId());
                if(customer != null) {
                    houseServiceOrderVO.setOrgUser4TelVO(new OrgUser4TelVO(customer));
                } else {
                    GlobalServiceImpl.ErrorLogger.error("找不到合同用户:{}",JSONUtil.obj2Json(houseWorkerOrderentity));
                }
            }

            // The address view is attached only when the stored address id still resolves.
            if(houseWorkerOrderentity.getCustomerAddressid() != null)
            {
                UserAddressEntity address = _orgUserAddressLogic.get(houseWorkerOrderentity.getCustomerAddressid());
                if(address != null)
                {
                    houseServiceOrderVO.setUserAddressVO(new UserAddressVO(address));
                }
            }

            msg.setData(houseServiceOrderVO);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


   // HouseServiceOrderVO bean的goodsId,customerUserId,customerAddressid,orgId,orgType,goodsValue,pricePolicy不能为null
    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse save(@Context HttpRequest request,
                            @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                            String queryString) {
        // Creates a service order that has no contract. Product, commission and price come from
        // the product and from its price record for the requested org, while the order itself is
        // filed under the customer's org and corp. The new order starts unstarted with both audit
        // states None, and the chosen address is marked as used after saving.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser,msg)){
                return msg;
            }


            HouseServiceOrderVO bean = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            if( bean.getGoodsId() == null ||
                    bean.getCustomerUserId()==null ||
                    bean.getCustomerAddressid()==null ||
                    bean.getOrgId() == null ||
                    bean.getOrgType() == null ||
                    bean.getGoodsValue() == null ||
                    bean.getPricePolicy()== null) {

                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            if(bean.getCode() == null){
                bean.setCode(IdGen.uuid());
            }

            // A missing goodsType defaults to service; any other type is refused with -2, so this
            // endpoint only creates service orders.
            if(bean.getGoodsType() == null)
            {
                bean.setGoodsType(GoodsTypeEnum.service.getIndex());
            }

            if(bean.getGoodsType() != GoodsTypeEnum.service.getIndex())
            {
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }


            // Customer, address and product must each exist; each missing one is refused with -1
            // and its own message.
            OrgUser4TelEntity  customer = _orgUser4TelLogic.get(bean.getCustomerUserId());
            if(customer == null)
            {
                msg.setCode(-1L);
                msg.setMsg("客户不存在");
                return msg;
            }
            // The customer's own org must resolve, because the order is filed under that org
            // rather than the one named in the request.
            OrgInfoEntity customerOrg = _orgLogic.getOrgInfo(customer.getOrgType(),customer.getOrgId(),false);
            if(customerOrg==null)
            {
                msg.setCode(-1L);
                msg.setMsg("客户信息错误,请重新编辑客户的所属组织信息");
                return msg;
            }
            UserAddressEntity addressentity = _orgUserAddressLogic.get(bean.getCustomerAddressid());
            if(addressentity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("地址不存在");
                return msg;
            }

            OrgPdServiceEntity pdserviceEntity = _orgPdServiceLogic.get(bean.getGoodsId());
            if(pdserviceEntity == null){

                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // A product without a commission ratio blocks creation with -10, because the order's
            // ratio falls back to the product's just below.
            if (pdserviceEntity.getCommissionRatio() == null) {
                msg.setCode(-10L);
                msg.setMsg("请设置商品" + pdserviceEntity.getName() + "的提出比例");
                return msg;

            }

            //如果手工设置的值是有效值的情况下...按照手工设置的来
            if (bean.getCommissionRatio() == null || bean.getCommissionRatio() < 1) {
                // A missing request ratio, or one below 1, takes the product's ratio without any
                // bounds check.
                bean.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            } else {
                // An explicit ratio must lie within the product's bounds, and a bound counts only
                // when it is set and positive. With min 10 and max 40, a ratio of 45 is refused
                // and 25 is kept; with a max of 0, any ratio at or above the minimum passes.
                if (pdserviceEntity.getCommissionMaxRatio() != null && pdserviceEntity.getCommissionMaxRatio() > 0 &&
                        pdserviceEntity.getCommissionMaxRatio() < bean.getCommissionRatio()) {
                    msg.setCode(-1L);
                    msg.setMsg("提成比例不能大于最大值");
                    return msg;
                }
                if (pdserviceEntity.getCommissionMinRatio() != null && pdserviceEntity.getCommissionMinRatio() > 0 &&
                        pdserviceEntity.getCommissionMinRatio() > bean.getCommissionRatio()) {
                    msg.setCode(-1L);
                    msg.setMsg("提成比例不能小于最小值");
                    return msg;
                }
            }





            //检查是否存在
            GoodsPriceEntity goodsPrice = _goodsPriceLogic.getGoodPrice(bean.getOrgId(), bean.getOrgType(), bean.getGoodsId(), bean.getGoodsType(),
                    bean.getPricePolicy(), 1);
            // The price record is keyed by the request's orgId and orgType, goods id and type and
            // price policy. Without it there is no list price or price range, so creation stops.
            if (goodsPrice == null) {
                msg.setCode(-1L);
                msg.setMsg("产品价格不存在");
                return msg;
            }


            // The entity is built from the request first; the setters below overwrite most of what
            // toEntity copied.
            HouseServiceOrderEntity houseWorkerOrderEntity = bean.toEntity();
            if(bean.getPayment() == null){
            }


            // A client-given actual price must lie within the price record's bounds, which are in
            // hundredths of a yuan, so a maxPrice of 15000 is shown as 150.0元. Without a client
            // price, the list price is used, narrowed to int.
            if(bean.getActualPrice() != null)
            {
                if( goodsPrice.getMaxPrice() !=null  &&
                    houseWorkerOrderEntity.getActualPrice() > goodsPrice.getMaxPrice())
                {
                    msg.setCode(-1L);
                    msg.setMsg("不能超过价格上限:"+(goodsPrice.getMaxPrice() * 1.0 / 100)+"元");
                    return msg;
                }

                if(goodsPrice.getMinPrice() !=null &&
                    houseWorkerOrderEntity.getActualPrice() < goodsPrice.getMinPrice())
                {
                    msg.setCode(-1L);
                    msg.setMsg("不能低于价格下限:"+(goodsPrice.getMinPrice() * 1.0 / 100)+"元");
                    return msg;
                }

            } else {
                houseWorkerOrderEntity.setActualPrice(goodsPrice.getPrice().intValue());
            }


            // For area-priced goods, the quantity is the address's settlement area in hundredths,
            // and any quantity sent in the request is ignored. An area of 8550 gives a bean value
            // of 85.5 and an entity value of 8550.
            if(goodsPrice.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()){
                bean.setGoodsValue(addressentity.getSettlementArea() * 1.0 / 100 );
                houseWorkerOrderEntity.setGoodsValue(Math.round(bean.getGoodsValue() * 100));
            }
            // payment = actualPrice × entity goodsValue / 100, rounded, so an actualPrice of 500
            // with a goodsValue of 8550 gives 42750. For other price policies, the entity value at
            // this point is whatever toEntity produced, because the ×100 bean value is written
            // only at the later setGoodsValue.
            long payment = Math.round(houseWorkerOrderEntity.getActualPrice() * houseWorkerOrderEntity.getGoodsValue() * 1.0 / 100);

            logger.info("价格:{};数量:{}, 产值:{}",goodsPrice.getPrice(),bean.getGoodsValue(),payment);

            houseWorkerOrderEntity.setPerunit(goodsPrice.getPerunit());
            // A salesman is taken only when the id is positive and names an existing platform
            // user, who is recorded as a system-type user with the name copied in. Otherwise the
            // salesman fields stay as toEntity set them.
            if(bean.getSalesmanUserId() != null && bean.getSalesmanUserId() >0 ){
                PlatformUserEntity sales = _platformUserLogic.get(bean.getSalesmanUserId());
                if(sales != null) {
                    houseWorkerOrderEntity.setSalesmanUserId(sales.getId());
                    houseWorkerOrderEntity.setSalesmanUserType(UserTypeEnum.sys.getIndex());
                    houseWorkerOrderEntity.setSalesmanUserName(sales.getUserName());
                }

            }




            // The corp is derived from the customer; when that fails, the error is logged and the
            // logged-in user's corp is used instead.
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(customer);
            if(corpInfo==null)
            {
                logger.error("{} = {} is error",customer.getTel(),JSONUtil.obj2Json(customer));
                corpInfo = _orgLogic.getOrgCorpInfo(loginUser);
            }




            // Org fields come from the customer, not from the request's orgId and orgType, which
            // were used only to find the price record.
            houseWorkerOrderEntity.setOrgId(customer.getOrgId());
            houseWorkerOrderEntity.setOrgType(customer.getOrgType());
            houseWorkerOrderEntity.setCorpId(corpInfo.getId());


            houseWorkerOrderEntity.setCommentScore(-1);
            // The order code comes from the global generator and replaces any code already on the
            // entity.
            houseWorkerOrderEntity.setCode(_globalService.genOrderCode());

            houseWorkerOrderEntity.setGoodsId(pdserviceEntity.getId());
            houseWorkerOrderEntity.setGoodsName(pdserviceEntity.getName());
            houseWorkerOrderEntity.setGoodsType(GoodsTypeEnum.service.getIndex()); //没有合同，只能是服务


            // The commission ratio was settled on the bean earlier; this fallback covers an entity
            // left without one by toEntity.
            if(houseWorkerOrderEntity.getCommissionRatio() == null) {
                houseWorkerOrderEntity.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            }
            // goodsValue is stored as the bean value times 100, rounded, so 2.5 becomes 250.
            houseWorkerOrderEntity.setGoodsValue(Math.round(bean.getGoodsValue() * 100));
            houseWorkerOrderEntity.setPayment(payment);
            // New manual orders are recorded as cash payment with nothing paid yet.
            houseWorkerOrderEntity.setPayType(PayTypeEnum.PAY_CASH.getIndex());
            houseWorkerOrderEntity.setActualPayment(0L);

            houseWorkerOrderEntity.setDesc1( HomeKeepingUtils.trimString(bean.getDesc1(), 255));

            houseWorkerOrderEntity.setBookTime(0L);
            houseWorkerOrderEntity.setIntentionTime(0L);

            houseWorkerOrderEntity.setCreateUserid(loginUser.getId());
            houseWorkerOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
            houseWorkerOrderEntity.setCreateTime(System.currentTimeMillis());
            houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            houseWorkerOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            // A missing book or intention time is stored as 0, which findList treats as unset,
            // since its state filters compare these columns against 10000.
            houseWorkerOrderEntity.setBookTime(bean.getBookTime() == null ? 0 : bean.getBookTime());
            houseWorkerOrderEntity.setIntentionTime(bean.getIntentionTime() == null ? 0 : bean.getIntentionTime());


            houseWorkerOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());


            // The order is saved before the address is marked as used, so a failed save leaves the
            // address untouched.
            HouseServiceOrderEntity result =  _houseWorkerOrderLogic.save(houseWorkerOrderEntity);
            _orgUserAddressLogic.addressUsed(addressentity);

            msg.setData(result);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }




    /**
     * 合同订单创建
     */
    @POST
    @Path("saveByContract")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse saveByContract(@Context HttpRequest request,
                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                      String queryString) {
        // Creates one service order from a goods line of a contract that is still new. The
        // contract, looked up in the caller's corp, must exist, along with its goods line, its
        // telephone-type customer, its address and the product. Price, quantity and payment are
        // copied from the goods line. For the commission ratio, a request value overrides the
        // contract's (default 50), and the product's fills in when the result is below 1.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser,msg)){
                return msg;
            }


            HouseServiceOrderVO bean2 = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            logger.info(queryString);
            // Contract number, goods id and goods type are all required, because the goods line is
            // looked up by exactly these three.
            if( StringUtils.isEmpty(bean2.getContractNo()) ||
                    bean2.getGoodsId() == null ||
                    bean2.getGoodsType() == null

                    ) {

                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(loginUser.getCorpId(),bean2.getContractNo());
            if(contractInfo == null){
                msg.setCode(-2L);
                msg.setMsg("合同不存在");
                return msg;
            }
            // Orders can be added only while the contract is still in the new state; dispatching
            // such an order later requires the contract to be executing.
            if(contractInfo.getContractState() != ContractStateEnum.news.getIndex()){
                msg.setCode(-2L);
                msg.setMsg("新建状态的合同才允许新建订单");
                return msg;
            }

            // The goods line is matched on contract number and goods, not on corp; the contract
            // itself was already confirmed to be in the caller's corp.
            ContractGoodsLinkEntity contractGoods = _contractGoodsLinkLogic.getContractGoods(bean2.getContractNo(),bean2.getGoodsId(),bean2.getGoodsType());
            if(contractGoods == null)
            {
                msg.setCode(-2L);
                msg.setMsg("合同产品不存在");
                return msg;
            }

            // The work-count limit applies only when both counts are present. With 10 total and 10
            // finished the request is refused; with 9 finished it passes.
            Integer finishedCount = contractGoods.getFinishedTimes();
            Integer goodsCount = contractGoods.getTotalWorkTimes();

            if(finishedCount != null && goodsCount != null) {
                if(finishedCount >= goodsCount )
                {
                    msg.setCode(-2L);
                    msg.setMsg("完成次数已经达到要求!");
                    return msg;
                }
            }


            // The contract's user is looked up with the contract's user type and must exist.
            OrgUserEntity orgUser1 = _userLogic.getOrgUser(contractInfo.getUserId(),contractInfo.getUserType(),false);
            if(orgUser1 == null) {
                msg.setCode(-2L);
                msg.setMsg("合同用户不存在");
                return msg;
            }
            // Only telephone-type customers are accepted, since name, surname and phone are read
            // from OrgUser4TelEntity below.
            if(!(orgUser1 instanceof OrgUser4TelEntity))
            {
                msg.setCode(-2L);
                msg.setMsg("目前只支持电话用户");
                return msg;
            }

            OrgUser4TelEntity orgUser = (OrgUser4TelEntity)orgUser1;



            // The service address is the contract's, not one chosen in the request.
            UserAddressEntity addressentity = _orgUserAddressLogic.get(contractInfo.getUserAddressId());
            if(addressentity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("合同地址不存在");
                return msg;
            }

            OrgPdServiceEntity pdserviceEntity = _orgPdServiceLogic.get(bean2.getGoodsId());
            if(pdserviceEntity == null){

                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }


            // The contract's org must lead to a corp. corpInfo serves only as this check, because
            // the order's corpId is taken from the contract itself.
            OrgInfoEntity contractOrg = _orgLogic.getOrgInfo(contractInfo.getOrgType(), contractInfo.getOrgId(), false);
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(contractOrg);
            if(corpInfo == null){
                msg.setCode(-1L);
                msg.setMsg("该合同有误，请联系系统管理员");
                return msg;
            }





            // Payment is the goods line's total payment unboxed into a long; a goods line without
            // one throws here and ends as a system error.
            long payment = contractGoods.getGoodsPayment();


            // The order returned here from the contract and its goods line is the base that the
            // setters below fill in or overwrite.
            HouseServiceOrderEntity houseWorkerOrderEntity  = createServiceOrderByContractInfo(contractInfo, contractGoods);

            houseWorkerOrderEntity.setCorpId(contractInfo.getCorpId());


            houseWorkerOrderEntity.setCommentScore(-1);
            houseWorkerOrderEntity.setBpId(bean2.getBusinessPartnersId());

            houseWorkerOrderEntity.setCode(_globalService.genOrderCode());

            // Customer name, phone and surname are copied from the contract's telephone user, and
            // the customer code is cleared.
            houseWorkerOrderEntity.setCustomerName(orgUser.getUserName());
            houseWorkerOrderEntity.setCustomerCode(null);
            houseWorkerOrderEntity.setCustomerTelephone(orgUser.getTel());
            houseWorkerOrderEntity.setCustomerSurame(orgUser.getSurname());
            houseWorkerOrderEntity.setCustomerName(orgUser.getUserName());



            // Price, quantity and payment come from the contract goods line rather than from the
            // request or a price record, and actualPayment is set equal to payment.
            houseWorkerOrderEntity.setActualPrice(contractGoods.getActualPrice());
            houseWorkerOrderEntity.setGoodsValue(contractGoods.getGoodsValue());

            houseWorkerOrderEntity.setPayment(payment);
            houseWorkerOrderEntity.setPayType(PayTypeEnum.PAY_CASH.getIndex());

            houseWorkerOrderEntity.setActualPayment(payment);
            if(contractInfo.getActualPayment() != null && contractInfo.getPayment().longValue() == contractInfo.getActualPayment().longValue())
            {
                houseWorkerOrderEntity.setActualPayment(payment);
            }


            houseWorkerOrderEntity.setDesc1(HomeKeepingUtils.trimString(bean2.getDesc1(),120));

            houseWorkerOrderEntity.setBookTime(0L);
            houseWorkerOrderEntity.setIntentionTime(0L);

            //合同没有提成比例时默认50
            houseWorkerOrderEntity.setCommissionRatio(contractInfo.getCommissionRatio() == null? 50:contractInfo.getCommissionRatio());
            // A request ratio above 1 overrides the contract's, but only within the product's min
            // and max where these are set. A ratio of exactly 1 is ignored here, while save
            // accepts 1. With a product range of 10..40, a request of 60 is refused and 30
            // replaces the contract's 50.
            if(bean2.getCommissionRatio() != null && bean2.getCommissionRatio() >1) {
                if ((pdserviceEntity.getCommissionMinRatio() != null && bean2.getCommissionRatio() < pdserviceEntity.getCommissionMinRatio()) ||
                        (pdserviceEntity.getCommissionMaxRatio() != null && bean2.getCommissionRatio() > pdserviceEntity.getCommissionMaxRatio())) {
                    msg.setCode(-1L);
                    msg.setMsg("提出比例有误，请重新设置");
                    return msg;
                }
                houseWorkerOrderEntity.setCommissionRatio(bean2.getCommissionRatio());

            }
            // A ratio still below 1 falls back to the product's; if the product has none either,
            // creation stops with -10.
            if (houseWorkerOrderEntity.getCommissionRatio() == null || houseWorkerOrderEntity.getCommissionRatio() < 1) {
                houseWorkerOrderEntity.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            }

            if (houseWorkerOrderEntity.getCommissionRatio() == null || houseWorkerOrderEntity.getCommissionRatio() < 1) {
                msg.setCode(-10L);
                msg.setMsg("请设置产品的提出比例!");
                return msg;
            }

            houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            houseWorkerOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());

            houseWorkerOrderEntity.setBookTime(bean2.getBookTime() == null ? 0 : bean2.getBookTime());
            houseWorkerOrderEntity.setIntentionTime(bean2.getIntentionTime() == null ? 0 : bean2.getIntentionTime());

            houseWorkerOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());

            houseWorkerOrderEntity.setCreateUserid(loginUser.getId());
            houseWorkerOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
            houseWorkerOrderEntity.setCreateTime(System.currentTimeMillis());

            // The order is stored through the contract logic rather than
            // _houseWorkerOrderLogic.save, and msg is passed in so that call can set its own code
            // and message.
            HouseServiceOrderEntity result =   _contractInfoDBLogic.addContractOrder(houseWorkerOrderEntity,msg);

            _orgUserAddressLogic.addressUsed(addressentity);


            // Both the new order and its contract are evicted from the cache after the write.
            _globalService.cleanCache(result);
            _globalService.cleanCache(contractInfo);

            msg.setData(result);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



    //修改服务订单
    @POST
    @Path("modify")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse modify(@Context HttpRequest request,
                               @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                               String queryString) {
        // Applies a partial edit from the request to an order of the caller's corp through
        // vo.update. Orders that are finished, working, discarded or cancelled are refused, so
        // edits are possible for any other progress, such as none, wait_sure or sured.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            HouseServiceOrderVO vo = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            if(vo.getId() == null || vo.getId() < 1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // An order of another corp is refused with the same -10 reply as an unknown id.
            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.get(vo.getId());
            if(houseWorkerOrderEntity == null || !Objects.equals(houseWorkerOrderEntity.getCorpId(), platformUser.getCorpId()))
            {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            if(houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已经完成，不支持修改");
                return msg;
            }


            if(houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("当前状态不支持修改");
                return msg;
            }


            if(houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已废弃,不支持修改");
                return msg;
            }

            if(houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已取消,不支持修改");
                return msg;
            }

            //把修改内容写入订单实体
            vo.update(houseWorkerOrderEntity);


            //同步派单记录的预约时间
            if (vo.getBookTime() != null ){
                // When the edit carries a bookTime, the order's updated book time is copied to
                // every worker link. Failures here are only logged, so the order update below
                // still runs and some links may keep the old time.
                try {
                    List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderEntity.getCorpId(), houseWorkerOrderEntity.getCode());
                    for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                        link.setBookTime(houseWorkerOrderEntity.getBookTime());
                        _orderHouseWorkerLinkLogic.update(link);
                        _globalService.cleanCache(link);

                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }



            // The order is written after the links, and its cache entry is evicted afterwards so
            // the next read sees the edit.
            _houseWorkerOrderLogic.update(houseWorkerOrderEntity);
            _globalService.cleanCache(houseWorkerOrderEntity);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    /**
     * 取消预约时间
     */
    @POST
    @Path("cancelBookTime")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse cancelBookTime(@Context HttpRequest request,
                              @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                              String queryString) {
        // Clears an order's booking and records an intention time instead, which moves an
        // unstarted order from findList state 0 to state 18. Finished, working, discarded,
        // cancelled and sured orders are refused, and the book time on every worker link is zeroed
        // as well.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            HouseServiceOrderVO vo = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            if (vo.getId() == null || vo.getId() < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The new intention time must be at least 100; anything smaller counts as unset and is
            // refused.
            if ( vo.getIntentionTime()== null ||  vo.getIntentionTime() < 100) {
                msg.setCode(-1L);
                msg.setMsg("烦请设置意向时间");
                return msg;
            }

            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.get(vo.getId());
            if (houseWorkerOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已经完成，不能取消预约时间");
                return msg;
            }


            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("当前状态不支持取消预约时间");
                return msg;
            }


            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已废弃,不支持取消预约时间");
                return msg;
            }

            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已取消,不支持取消预约时间");
                return msg;
            }
            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单已接单,不能取消预约时间");
                return msg;
            }


                // bookTime 0 is the "no booking" marker used throughout this controller; the
                // intention time from the request replaces the old one.
                houseWorkerOrderEntity.setBookTime(0L);
                houseWorkerOrderEntity.setIntentionTime(vo.getIntentionTime());


            // Links are updated before the order, and their failures are only logged, so the order
            // still loses its booking.
            try {
                List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderEntity.getCorpId(), houseWorkerOrderEntity.getCode());
                for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                    link.setBookTime(0L);
                    _orderHouseWorkerLinkLogic.update(link);
                    _globalService.cleanCache(link);

                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            _houseWorkerOrderLogic.update(houseWorkerOrderEntity);
            _globalService.cleanCache(houseWorkerOrderEntity);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



    /**
     * Deletes an unstarted order of the caller's corp. An order without a contract is deleted
     * directly; a contract order goes through delContractOrder, which receives msg and reports its
     * own outcome. Every path answers with msg.
     */
    @POST
    @Path("del")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.del")
    @PermissionName("服务订单删除")
    public MsgResponse delOrder(@Context HttpRequest request,
                               @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                               String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orderId = queryObj.getLong("id");
            if( orderId ==null || orderId < 1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }


            // An order of another corp and an unknown id both get -10.
            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.get(orderId);
            if(houseWorkerOrderEntity == null || !Objects.equals(houseWorkerOrderEntity.getCorpId(), platformUser.getCorpId()))
            {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Only progress none may be deleted. A dispatched order must first go through
            // cancelDispatch, which resets it to none.
            if(houseWorkerOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单状态下，不能删除");
                return msg;
            }


            // The cache entry is evicted before either delete path runs.
            _globalService.cleanCache(houseWorkerOrderEntity);


            // An empty contract number marks an order created without a contract.
            if(!StringUtils.isNotEmpty(houseWorkerOrderEntity.getContractNo())){
                _houseWorkerOrderLogic.delete(houseWorkerOrderEntity);
                return msg;
            }

            boolean isok = _contractInfoDBLogic.delContractOrder(houseWorkerOrderEntity, msg);
            if(isok)
            {
                return msg;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    /**
     * Answers whether an order, found by id, can be cancelled. Cancelled, finished and working
     * orders are refused with -20. wait_sure and sured orders are logged and answered with code 0.
     * Any other progress, such as none or discarded, gets -20 with a cannot-cancel message.
     */
    @POST
    @Path("cancel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.cancel")
    @PermissionName("服务订单取消")
    public MsgResponse cancelOrder(@Context HttpRequest request,
                                @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orderId = queryObj.getLong("id");
            if (orderId == null || orderId < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }


            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.get(orderId);
            if (houseWorkerOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }
            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单已经取消");
                return msg;
            }

            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单已经完成");
                return msg;
            }

            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单处于服务中,无法取消");
                return msg;
            }



            //可取消的订单这里只记录日志，不修改订单状态
            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex() ||
            houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                logger.error("取消服务订单:{}",houseWorkerOrderEntity.getCode());
                return msg;

            }


            // Reached for none, discarded or any progress value not matched above.
            msg.setCode(-20L);
            msg.setMsg("订单无法取消");


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    /**
     * 强制完成服务订单及其所有派单
     */

    @POST @Produces(MediaType.APPLICATION_JSON)
    @Path("forceFinish")
    @RequiresPermissions("org.houseservice.order.forceFinish")
    @PermissionName("强制完成服务订单")
    public MsgResponse forceFinish(@Context HttpRequest request,
                               @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                               String queryString) {
        // Moves an order, found by code in the caller's corp, and all its worker links to
        // finished. Cancelled and finished orders are refused, and at least one link is required;
        // any other progress, none and working included, is accepted. The order is written first,
        // then each link in turn, each followed by a cache eviction.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("code");
            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The order is looked up by code within the caller's platform corp id.
            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), serviceCode, false);
            if(houseWorkerOrderEntity == null)
            {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }

            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单已经取消");
                return msg;
            }

            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单已经完成");
                return msg;
            }
            List<HouseWorkerOrderLinkEntity> orderLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderEntity.getCorpId(),serviceCode);
            // An order with no links, because it was never dispatched or its dispatch was
            // cancelled, cannot be force-finished; a null and an empty list are both refused.
            if(orderLinkList == null || orderLinkList.size() < 1){
                msg.setCode(-20L);
                msg.setMsg("没有派单，无法强制完成");
                return msg;
            }

            // The order is saved before its links, so an exception part-way through the link loop
            // leaves the order finished with only some links finished, and the catch block reports
            // a system error.
            houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.finished.getIndex());
            _houseWorkerOrderLogic.update(houseWorkerOrderEntity);
            _globalService.cleanCache(houseWorkerOrderEntity);

            for(HouseWorkerOrderLinkEntity linkEntity : orderLinkList){
                linkEntity.setOrderProgress(Order4ProgressEnum.finished.getIndex());
                _orderHouseWorkerLinkLogic.update(linkEntity);
                _globalService.cleanCache(linkEntity);

            }
            logger.info("{} 已经强制完成", houseWorkerOrderEntity.getCode());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }





    /**
     * Removes every worker link of an order, returns the order to unstarted with all three audit
     * states back to None, and writes an operation log naming the order and the removed workers.
     * Only cancelled orders are refused; an order in any other progress, finished included, is
     * reset.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("cancelDispatch")
    @RequiresPermissions("org.houseservice.order.cancelDispatch")
    @PermissionName("取消服务订单的派单")
    public MsgResponse cancelDispatch(@Context HttpRequest request,
                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                      String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The corp is resolved from the caller's account and scopes the lookup of the order by
            // code; an account without a corp is refused.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }

            // The caller's IP is taken for the operation log written at the end.
            String userIp = IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");

            if (StringUtils.isEmpty(code)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }


            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), code, false);
            if(houseWorkerOrderEntity == null)
            {
                msg.setCode(-10L);
                msg.setMsg("订单不存在");
                return msg;
            }

            // Only the cancelled state is refused here; there is no check against finished or
            // working orders.
            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-20L);
                msg.setMsg("该订单已经取消");
                return msg;
            }

            // The lock object is taken from getLockObj with the order code, and MgrAuditOrder
            // locks on the same code, so a dispatch cancellation and an audit of the same order
            // run one after the other.
            synchronized (_globalService.getLockObj(houseWorkerOrderEntity.getCode())) {
                List<String> houseWorkerList = Lists.newArrayList();
                List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderEntity.getCorpId(), code);
                for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                    // Each removed worker is recorded as "name:mobile" for the log. The link's
                    // cache entry is evicted before its row is deleted.
                    houseWorkerList.add(link.getHouseWorkerName() + ":" + link.getHouseWorkerMobile());
                    _globalService.cleanCache(link);

                    _orderHouseWorkerLinkLogic.delete(link);
                }

                logger.error("取消服务订单的派单:{}",houseWorkerOrderEntity.getCode());
                // Progress none puts the order back into findList's unstarted states, and clearing
                // the three audit states means a later dispatch and audit start from scratch.
                houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());

                houseWorkerOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
                houseWorkerOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());
                houseWorkerOrderEntity.setFinancialVerificationState(AuditStateEnum.None.getIndex());


                _houseWorkerOrderLogic.update(houseWorkerOrderEntity);
                _globalService.cleanCache(houseWorkerOrderEntity);

                // The log entry gets the order code and the comma-joined "name:mobile" list.
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.ServiceOrderLog.cancelDispatch, new Object[]{
                        code, Joiner.on(",").join(houseWorkerList)
                });



            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Assigns workers to an order and moves it to wait_sure. The body names the order code, a
     * booking time, an estimated service time and each worker's share and chief flag. Shares are
     * summed in hundredths of a percent, and exactly one chief is required. Contract orders also
     * need an executing contract that canDispatch accepts. dispatchHouseWorker writes the links,
     * and the order's audit states are reset to None before it is saved.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("dispatch/houseworker")
    @RequiresPermissions("org.houseservice.order.dispatch")
    @PermissionName("派单")
    public MsgResponse dispacthOrder(@Context HttpRequest request,
                                     @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                     String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            DispatchOrderVO bean = JSONObject.parseObject(queryString, DispatchOrderVO.class);

            if (bean.getCode()==null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            if (bean.getBookTime() == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择预约时间");
                return msg;
            }

            // At least one worker entry is required.
            if (bean.getOrderhouseworkerlinkvo() == null || bean.getOrderhouseworkerlinkvo().size() < 1) {
                msg.setCode(-1L);
                msg.setMsg("请选择服务人员");
                return msg;
            }

            // The estimated service time must lie between 1 and 7 × 60 = 420, inclusive.
            if (bean.getEstimatedServiceTime() == null || bean.getEstimatedServiceTime() < 1 ) {
                msg.setCode(-1L);
                msg.setMsg("请填写预估时间");
                return msg;
            }

            if (bean.getEstimatedServiceTime() > 7 * 60 ) {
                msg.setCode(-1L);
                msg.setMsg("预估时间太大了");
                return msg;
            }

            // Hour and minute are read in the server's default time zone. A booking at 21:30
            // passes, because hour 21 is allowed; 22:00 fails; and 09:15 fails the half-hour rule
            // just below. Seconds and milliseconds are not checked here.
            Calendar _calendar = Calendar.getInstance();
            _calendar.setTimeInMillis(bean.getBookTime());
            int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
            if (houseTime < 7 || houseTime > 21) {
                msg.setCode(-1L);
                msg.setMsg("预约时间应该在7点后21点之前");
                return msg;
            }
            int mini = _calendar.get(Calendar.MINUTE);
            if (mini % 30 != 0) {
                msg.setCode(-1L);
                msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                return msg;
            }

            if (bean.getOrderhouseworkerlinkvo().size() < 1) {
                msg.setCode(-1L);
                msg.setMsg("没有家政工");
                return msg;
            }

            // The order is found by code within the caller's corp.
            HouseServiceOrderEntity houseWorkerOrder = _houseWorkerOrderLogic.getByCode(corp.getId(), bean.getCode(), false);
            if (houseWorkerOrder == null) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }

            // A contract order needs its contract to still exist and be executing. canDispatch may
            // refuse for further reasons, in which case it has already written its reason into
            // msg.
            if (StringUtils.isNotEmpty(houseWorkerOrder.getContractNo())) {
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrder.getCorpId(),houseWorkerOrder.getContractNo());
                if (contractInfo == null) {
                    msg.setCode(-10L);
                    msg.setMsg("此订单是合同订单，但合同已经删除。故无法派单");
                    return msg;
                }

                if (contractInfo.getContractState().intValue() != ContractStateEnum.execute.getIndex()) {
                    msg.setCode(-20L);
                    msg.setMsg("订单的合同不是执行状态.故无法派单");
                    return msg;
                }

                if(! _contractInfoDBLogic.canDispatch(houseWorkerOrder,contractInfo,msg))
                {
                    return msg;
                }

            }


            // Book and estimated times are set on the in-memory order here and reach storage only
            // through the update at the end; dispatchHouseWorker receives the order with the new
            // booking already set.
            houseWorkerOrder.setBookTime(bean.getBookTime());
            if (bean.getEstimatedServiceTime() != null) {
                houseWorkerOrder.setEstimatedServiceTime(bean.getEstimatedServiceTime());
            }

            // The goods must still exist and be a service product; otherwise the reply names the
            // goods.
            GoodsInfoEntity orgGoodsInfo = _productLogic.getGoodsInfo(houseWorkerOrder.getGoodsId(), houseWorkerOrder.getGoodsType());
            if (orgGoodsInfo == null) {
                msg.setCode(-1L);
                msg.setMsg(houseWorkerOrder.getGoodsName() + "不存在");
                return msg;
            }

            if (!(orgGoodsInfo instanceof OrgPdServiceEntity)) {
                msg.setCode(-1L);
                msg.setMsg(houseWorkerOrder.getGoodsName() + "不是服务产品!");
                return msg;
            }




            List<HouseWorkerUserEntity> houseWorkerList = Lists.newArrayList();
            Integer dividedRatio = 0;
            Integer chief = 0;//只有一个负责人
            // Each entry needs a chief flag, a worker id and a share of 0 or more. The worker must
            // exist and must not be of the outgoing employee type. The share and chief flag are
            // set on the loaded worker entity, and that entity is what dispatchHouseWorker
            // receives.
            for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                if (item.getChief() == null || item.getHouseWorkerId() == null ||
                        item.getDividedRatio() == null || item.getDividedRatio() < 0) {
                    msg.setCode(-10L);
                    msg.setMsg("家政工信息参数错误");

                    return msg;
                }

                HouseWorkerUserEntity houseWorkerEntity = _houseWorkerLogic.get(item.getHouseWorkerId());
                if (houseWorkerEntity == null) {
                    msg.setCode(-10L);
                    msg.setMsg("家政工不存在");
                    return msg;
                }
                if (houseWorkerEntity.getEmployeeType() != null &&
                        houseWorkerEntity.getEmployeeType() == EmployeeTypeEnum.outgoing.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg(houseWorkerEntity.getUserName() + " 已经离职");
                    return msg;
                }

                // Shares arrive as percentages and are kept in hundredths of a percent, so 33.33
                // becomes 3333, and two workers at 60 and 40 add up to exactly 10000.
                int workderDevideRatio = (int) Math.round(item.getDividedRatio().doubleValue() * 100);
                houseWorkerEntity.setDividedRatio(workderDevideRatio);
                houseWorkerEntity.setChief(item.getChief());

                houseWorkerList.add(houseWorkerEntity);

                dividedRatio += workderDevideRatio;

                // Any chief value of 1 or more counts as a chief.
                if (item.getChief() >= 1 ) {
                    chief++;
                }


            }
            // The total must be at least 1 (0.01%) and at most 10000 (100%). Shares of 60 and 50
            // give 11000 and are refused, while a total under 100% is allowed.
            if (dividedRatio < 1 ) {
                msg.setCode(-20L);
                msg.setMsg("请设置分配比例");
                return msg;
            }

            if (dividedRatio > 100 * 100) {
                msg.setCode(-20L);
                msg.setMsg("分配比例大于100%");
                return msg;
            }

            // Exactly one chief: zero chiefs, or two or more, are refused.
            if (chief > 1 ) {
                msg.setCode(-20L);
                msg.setMsg("负责人超过1人");
                return msg;
            }

            if (chief < 1) {
                msg.setCode(-20L);
                msg.setMsg("必须要有负责人");
                return msg;
            }

            // dispatchHouseWorker creates the link rows. A null result means it refused and wrote
            // its reason into msg, and the order is left unsaved.
            List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.dispatchHouseWorker(houseWorkerOrder, houseWorkerList,bean.getDesc1(), msg);
            if (orderWorkerLinkList == null) {
                return msg;
            }




            // Audit states are reset, so a re-dispatched order has to be audited again.
            houseWorkerOrder.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());

            //派单后订单进入待确认状态
            houseWorkerOrder.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
            _houseWorkerOrderLogic.update(houseWorkerOrder);
            _globalService.cleanCache(houseWorkerOrder);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Replaces the workers of an order and sets it to wait_sure, with the same worker, share and
     * chief checks as dispatch. Cache entries of the old links are evicted before
     * changeDispatchHouseWorker runs, and those of the returned links after. The estimated time is
     * stored only when given, and audit states are left as they were.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("dispatch/changeHouseworker")
    @RequiresPermissions("org.houseservice.order.dispatch")
    @PermissionName("改派订单")
    public MsgResponse change(@Context HttpRequest request,
                              @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                              String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            DispatchOrderVO bean = JSONObject.parseObject(queryString, DispatchOrderVO.class);

            // Code, worker list and booking time are all required here; an empty worker list is
            // refused a few lines below.
            if (bean.getCode() == null || bean.getOrderhouseworkerlinkvo() == null || bean.getBookTime() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            //获取当天的开始时间
            long bookDayTime = TimeUtils.getBeginOfDay(bean.getBookTime());
            // This is the booking's offset within its day, which must be a whole multiple of 30
            // minutes, or 1,800,000 ms. 09:30:00.000 (34,200,000 ms) passes, while 09:30:15 fails,
            // whereas dispatch checks only the minute.
            long timeInDay  = bean.getBookTime() - bookDayTime;

            //判断是否在规定时间
            int houseTime = TimeUtils.getHourTime(bean.getBookTime());
            // The same 7-to-21 hour window as dispatch, read here through TimeUtils.getHourTime.
            if (houseTime < 7 || houseTime > 21) {
                msg.setCode(-1L);
                msg.setMsg("预约时间应该在7点后21点之前");
                return msg;
            }

            if (timeInDay % (TimeUnit.MINUTES.toMillis(1) * 30) != 0) {
                msg.setCode(-1L);
                msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                return msg;
            }

            if (bean.getOrderhouseworkerlinkvo().size() < 1) {
                msg.setCode(-1L);
                msg.setMsg("没有家政工");
                return msg;
            }

            // The order is found by code in the caller's corp; a contract order then gets the same
            // contract checks as dispatch.
            HouseServiceOrderEntity houseWorkerOrder = _houseWorkerOrderLogic.getByCode(corp.getId(), bean.getCode(), false);
            if (houseWorkerOrder == null) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            if (StringUtils.isNotEmpty(houseWorkerOrder.getContractNo())) {
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrder.getCorpId(),houseWorkerOrder.getContractNo());
                if (contractInfo == null) {
                    msg.setCode(-10L);
                    msg.setMsg("此订单是合同订单，但合同已经删除。故无法改派");
                    return msg;
                }
                if (contractInfo.getContractState().intValue() != ContractStateEnum.execute.getIndex()) {
                    msg.setCode(-20L);
                    msg.setMsg("订单的合同不是执行状态.故无法改派");
                    return msg;
                }
                if(! _contractInfoDBLogic.canDispatch(houseWorkerOrder,contractInfo,msg))
                {
                    return msg;
                }
            }

            GoodsInfoEntity orgGoodsInfo = _productLogic.getGoodsInfo(houseWorkerOrder.getGoodsId(), houseWorkerOrder.getGoodsType());
            if (orgGoodsInfo == null) {
                msg.setCode(-1L);
                msg.setMsg(houseWorkerOrder.getGoodsName() + "不存在");
                return msg;
            }

            if (!(orgGoodsInfo instanceof OrgPdServiceEntity)) {
                msg.setCode(-1L);
                msg.setMsg(houseWorkerOrder.getGoodsName() + "不是服务产品!");
                return msg;
            }

            // Worker validation, share totals and the single-chief rule match dispatch; see the
            // worked numbers there.
            List<HouseWorkerUserEntity> houseWorkerList = Lists.newArrayList();
            Integer dividedRatio = 0;
            Integer chief = 0;
            for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                if (item.getHouseWorkerId() == null || item.getChief() == null || item.getDividedRatio() == null || item.getDividedRatio() < 0) {
                    msg.setCode(-10L);
                    msg.setMsg("家政工信息参数错误");

                    return msg;
                }

                HouseWorkerUserEntity houseWorkerEntity = _houseWorkerLogic.get(item.getHouseWorkerId());
                if (houseWorkerEntity == null) {
                    msg.setCode(-10L);
                    msg.setMsg("家政工不存在");

                    return msg;
                }

                if (houseWorkerEntity.getEmployeeType() != null &&
                        houseWorkerEntity.getEmployeeType() == EmployeeTypeEnum.outgoing.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg(houseWorkerEntity.getUserName() + " 已经离职");

                    return msg;
                }

                int workderDevideRatio = (int) Math.round(item.getDividedRatio().doubleValue() * 100);
                houseWorkerEntity.setDividedRatio(workderDevideRatio);
                houseWorkerEntity.setChief(item.getChief());

                houseWorkerList.add(houseWorkerEntity);

                dividedRatio += workderDevideRatio;

                if (item.getChief() >= 1 ) {
                    chief++;
                }


            }
            if (dividedRatio < 1 ) {
                msg.setCode(-20L);
                msg.setMsg("请设置分配比例");
                return msg;
            }

            if (dividedRatio > 100 * 100) {
                msg.setCode(-20L);
                msg.setMsg("分配比例大于100%");
                return msg;
            }

            if (chief > 1 ) {
                msg.setCode(-20L);
                msg.setMsg("负责人超过1人");
                return msg;
            }

            if (chief < 1) {
                msg.setCode(-20L);
                msg.setMsg("必须要有负责人");
                return msg;
            }

            // The new booking and estimated time are set on the in-memory order before it is
            // handed to changeDispatchHouseWorker.
            houseWorkerOrder.setBookTime(bean.getBookTime());
            if (bean.getEstimatedServiceTime() != null) {
                houseWorkerOrder.setEstimatedServiceTime(bean.getEstimatedServiceTime());
            }

            // The old links' cache entries are evicted before the change, so links it replaces are
            // not served from the cache afterwards.
            List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrder.getCorpId(), houseWorkerOrder.getCode());
            if (orderWorkerLinkList != null && orderWorkerLinkList.size() > 0) {
                for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                    _globalService.cleanCache(link);
                }
            }

            // The true flag is passed through as it stands. A null result means the change was
            // refused and msg already carries the reason.
            orderWorkerLinkList = _orderHouseWorkerLinkLogic.changeDispatchHouseWorker(houseWorkerOrder, houseWorkerList, true,bean.getDesc1(), msg);

            if (orderWorkerLinkList == null) {
                return msg;
            }

            for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                _globalService.cleanCache(link);
            }


            // The order goes back to wait_sure whatever its previous progress.
            houseWorkerOrder.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
            _houseWorkerOrderLogic.update(houseWorkerOrder);
            _globalService.cleanCache(houseWorkerOrder);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



    /**
     * Audits one finished order: the auditor sends the result, a reason and the final share of
     * every worker link. Checks run first without a lock; then the order is re-read and re-checked
     * under the per-code lock before the links and the order are written and the finance logic is
     * notified. A Rejected order can be audited again, a Passed one cannot.
     */
    @POST
    @Path("mgr/audit/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialAudit")
    @PermissionName("服务订单-验单")
    public MsgResponse MgrAuditOrder(@Context HttpRequest request,
                                     @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                     String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // The corp from the caller's account scopes the order lookup by code.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出错，请联系管理员");
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);

            MgrAuditOrderVO vo = JSONObject.parseObject(queryString, MgrAuditOrderVO.class);
            // The result is mapped to the enum before the other checks; a null or None result is
            // refused a few lines below.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());
            if (StringUtils.isEmpty(vo.getOrderCode())) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请选择验单结果");
                return msg;
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), vo.getOrderCode(), false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单未完成，不能验单");
                return msg;
            }

            // A previous Pass blocks a new audit; a previous Rejected does not.
            if (serviceOrderEntity.getAuditState() != null && serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("已经验单通过，无需在验单");
                return msg;
            }


            // The links are read once here, before the lock, and the same list is used for the
            // writes inside it.
            List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
            Map<Long, OrderHouseWorkerLinkVO> orderLinkMap = Maps.newHashMap();

            Integer totalDevideRatio = 0;
            // Each submitted entry needs an id of 1 or more that names an existing link, and a
            // share of 0 or more. The worker named by mobile must exist only when the share is
            // above 0, so a zero-share entry passes without a worker match. Entries are keyed by
            // link id, so a repeated id keeps the last entry.
            for (OrderHouseWorkerLinkVO item : vo.getWorkerOrderList()) {
                if (item.getId() == null || item.getId() < 1 ) {
                    msg.setCode(-10L);
                    msg.setMsg("参数错误");

                    return msg;
                }

                if (item.getDividedRatio() == null || item.getDividedRatio() < 0 ) {
                    msg.setCode(-10L);
                    msg.setMsg("参数错误");

                    return msg;
                }

                HouseWorkerOrderLinkEntity orderLink = _orderHouseWorkerLinkLogic.get(item.getId());
                if (orderLink == null) {
                    msg.setCode(-11L);
                    msg.setMsg("参数错误");

                    return msg;
                }

                HouseWorkerUserEntity houseWorkerEntity = _houseWorkerLogic.getHouswWorkerByMobile(item.getHouseWorkerMobile());
                if (houseWorkerEntity == null && item.getDividedRatio() > 0 ) {
                    msg.setCode(-10L);
                    msg.setMsg(item.getHouseWorkerName() + "(" + item.getHouseWorkerMobile() + ")家政工不存在");

                    return msg;
                }

                if (item.getDividedRatio() == null ) {
                    msg.setCode(-10L);
                    msg.setMsg("请设置分配比例");
                    return msg;
                }

                Integer workderDevideRatio = (int) Math.round(item.getDividedRatio().doubleValue() * 100);
                totalDevideRatio += workderDevideRatio;

                orderLinkMap.put(item.getId(), item);
            }

            // The first total covers every submitted entry, in hundredths of a percent, and must
            // lie between 1 and 10000.
            if (totalDevideRatio < 1) {
                msg.setCode(-20L);
                msg.setMsg("请设置分配比例");
                return msg;
            }

            if (totalDevideRatio > 100 * 100) {
                msg.setCode(-20L);
                msg.setMsg("总分配比例不能超过100%");
                return msg;
            }

            Integer devideRatio = 0;

            // The second total covers only the order's own links, and each of them must have been
            // submitted. With links A and B and entries A=70 and B=30, both totals are 10000.
            // Leaving B out fails with -30, and an extra entry for some other link counts only
            // toward the first total.
            for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                OrderHouseWorkerLinkVO vo2 = orderLinkMap.get(workerOrder.getId());
                if (vo2 == null) {
                    msg.setCode(-30L);
                    msg.setMsg("请验收该订单的所有家政工");
                    return msg;
                }

                Integer workderDevideRatio = (int) Math.round(vo2.getDividedRatio().doubleValue() * 100);
                devideRatio += workderDevideRatio;
            }



            if (devideRatio < 1) {
                msg.setCode(-40L);
                msg.setMsg("请设置分配比例");
                return msg;
            }

            if (devideRatio > 100 * 100) {
                msg.setCode(-40L);
                msg.setMsg("总分配比例不能超过100%");
                return msg;
            }


            // The order is re-read under the lock and both checks repeated, since another request
            // may have audited or changed it after the checks above; cancelDispatch holds the same
            // lock.
            synchronized (_globalService.getLockObj(serviceOrderEntity.getCode())) {
                serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), vo.getOrderCode(), false);
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("订单未完成，不能验单");
                    return msg;
                }
                if (serviceOrderEntity.getAuditState() != null && serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("已经验单通过，无需在验单");
                    return msg;
                }

                // All links must be finished before anything is written, so one unfinished link
                // leaves the order and its links unchanged.
                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    if (workerOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                        msg.setCode(-20L);
                        msg.setMsg(workerOrder.getHouseWorkerName() + " 未完成订单，请通知先完成订单");
                        return msg;
                    }

                }

                // Each link stores its audited share in hundredths of a percent, along with the
                // result, time and auditor. The map lookup always finds an entry, because every
                // link was checked above to be present.
                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    OrderHouseWorkerLinkVO vo2 = orderLinkMap.get(workerOrder.getId());

                    Integer workderDevideRatio = (int) Math.round(vo2.getDividedRatio().doubleValue() * 100);
                    workerOrder.setDividedRatio(workderDevideRatio);
                    workerOrder.setAuditState(auditStateEnum.getIndex());
                    workerOrder.setAuditTime(System.currentTimeMillis());
                    workerOrder.setAuditUser(platformUser.getId());
                    _orderHouseWorkerLinkLogic.update(workerOrder);
                    _globalService.cleanCache(workerOrder);

                }


                // vo.update runs first, so the reason, state, time and user set next take
                // precedence over anything it wrote; the reason is cut to 120 characters.
                vo.update(serviceOrderEntity);
                serviceOrderEntity.setAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                serviceOrderEntity.setAuditState(auditStateEnum.getIndex());
                serviceOrderEntity.setAuditTime(System.currentTimeMillis());
                serviceOrderEntity.setAuditUser(platformUser.getId());


                // The finance logic is called once the audit fields are set but before the order
                // is saved. If it throws, the order update is skipped, while the link updates
                // above are already written.
                _finaceLogic.onOrderAudited(serviceOrderEntity, false);
                _houseWorkerOrderLogic.update(serviceOrderEntity);
                _globalService.cleanCache(serviceOrderEntity);
                // The operation log records the order code and the description of the audit
                // result.
                _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderFinanceLog.audit, new Object[]{
                        vo.getOrderCode(), auditStateEnum.getDesc()
                });
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    /**
     * Applies one result and one reason to a list of finished orders without changing any worker
     * shares. A first pass checks every order and returns at the first failure, before anything is
     * written. A second pass re-reads each order and writes its links and then the order. This
     * path takes no per-order lock and writes no operation log.
     */
    @POST
    @Path("mgr/batchAudit/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialAudit")
    @PermissionName("服务订单-验单")
    public MsgResponse bachAuditOrder(@Context HttpRequest request,
                                     @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                     String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }

            MgrBatchAuditOrderVO vo = JSONObject.parseObject(queryString, MgrBatchAuditOrderVO.class);
            // The result is mapped once and used for every order in the batch; a null or None
            // result is refused before any order is read.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());

            List<String> orderCodeList = vo.getOrderCodeList();
            if (orderCodeList == null || orderCodeList.size() < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请选择验单结果");
                return msg;
            }

            // Checks only: each order must exist in the caller's corp, be finished, not already be
            // Passed, and have every link finished. Nothing is written in this loop, so one bad
            // code rejects the whole batch.
            for (String orderCode : orderCodeList) {
                HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), orderCode, false);
                if (serviceOrderEntity == null) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单不存在");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("订单未完成，不能验单");
                    return msg;
                }

                if (serviceOrderEntity.getAuditState() != null && serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("已经验单通过，无需在验单");
                    return msg;
                }


                List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());

                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    if (workerOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                        // The message names both the worker and the order code, since several
                        // orders are being checked.
                        String msgTip = "{0} 未完成订单{1}，请通知先完成订单";
                        msg.setMsg(MessageFormat.format(msgTip, workerOrder.getHouseWorkerName(), serviceOrderEntity.getCode()));
                        msg.setCode(-20L);
                        return msg;
                    }

                }
            }


            // Each order and its links are fetched again for writing. An exception here leaves
            // orders earlier in the list already audited.
            for (String orderCode : orderCodeList) {
                HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), orderCode, false);
                List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());

                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {


                    // Link shares stay as they are; only the result, time and auditor change.
                    workerOrder.setAuditState(auditStateEnum.getIndex());
                    workerOrder.setAuditTime(System.currentTimeMillis());
                    workerOrder.setAuditUser(platformUser.getId());
                    _orderHouseWorkerLinkLogic.update(workerOrder);
                    _globalService.cleanCache(workerOrder);
                }


                serviceOrderEntity.setAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                serviceOrderEntity.setAuditState(auditStateEnum.getIndex());
                serviceOrderEntity.setAuditTime(System.currentTimeMillis());
                serviceOrderEntity.setAuditUser(platformUser.getId());
                // As in the single audit, finance is notified before the order is saved, and each
                // saved order is then evicted from the cache.
                _finaceLogic.onOrderAudited(serviceOrderEntity, false);
                _houseWorkerOrderLogic.update(serviceOrderEntity);
                _globalService.cleanCache(serviceOrderEntity);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

}
