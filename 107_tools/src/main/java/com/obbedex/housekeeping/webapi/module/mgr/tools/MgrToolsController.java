/*
 * Exposes three permission-guarded POST tools that start batch jobs for the caller's corp:
 * recomputing worker income over a time window, refilling missing customer coordinates on service
 * orders from saved user addresses, and refreshing commission ratios on unprogressed service
 * orders. Each endpoint resolves the login user from the Authorization header, returns early if
 * checkLogin fails, and otherwise hands an AbstractBindTaskOper to the global IO operation
 * service. The batch work runs in that task's doIo, which pages through orders and writes back
 * id-only clones followed by a cache clean.
 */
package com.obbedex.housekeeping.webapi.module.mgr.tools;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 运营工具
 */
@Path("/homekeepingmgr/mgr/tools")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("管理平台-运营工具")
public class MgrToolsController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(MgrToolsController.class);

    /**
     * Used only by recomputeIncome, which delegates the whole income computation for the corp to
     * it.
     */
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    /**
     * Lets relinkAddress(order) find an address first by the order's stored address id, then by
     * customer and region.
     */
    @Inject
    IUserAddressLogic _userAddressLogic;

    /**
     * Pages through and updates orders for resetCommissionRatio.
     */
    @Inject
    IHouseServiceOrderLogic _serviceOrderLogic;

    /**
     * Supplies the service product whose commission ratio is copied onto service-type orders.
     */
    @Inject
    IOrgPdServiceLogic _orgPdServiceLogic;

    @POST
    @Path("recomputeIncome")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "mgr.tools.worker.recomputeIncome")
    @PermissionName("重新计算所有员工收入")
    public MsgResponse recomputeIncome(@Context HttpRequest request,
                                       @HeaderParam("Authorization") final String cookie,
                                       final String queryString,
                                       @Context HttpResponse response) {

        // Code 0 and the start message are set first, so every path that passes the login check
        // and submits the task without throwing returns them unchanged.
        final ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("开始计算，请稍后");

        try {

            final PlatformUserEntity loginUser = super.getUserByToken(cookie);
            // checkLogin fills msg itself on failure, so the method returns it as is and no task
            // is submitted.
            if (!super.checkLogin(loginUser, msg)) {
                return msg;
            }
            final JSONObject queryObj = JSONObject.parseObject(queryString);
            GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
                @Override
                public String getBindTaskID() {
                    // The task ID joins the caller's Authorization value with the tool name, so
                    // different callers or tools never share an ID.
                    return cookie + "_recomputeIncome";
                }

                @Override
                public int doIo() {
                    // queryObj comes from the request body. A body with neither field, or no body
                    // at all, still works, because both values are read as nullable Longs.
                    Long minTime = queryObj == null ? null : queryObj.getLong("minTime");
                    Long maxTime = queryObj == null ? null : queryObj.getLong("maxTime");
                    if (minTime == null) {
                        // With no minTime the window starts 30 days back: 30 × 86,400,000 =
                        // 2,592,000,000 ms before now.
                        minTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) * 30;
                    }
                    // maxTime is passed on even when null, and the corp always comes from the
                    // login user, never from the body.
                    _houseWorkerOrderLinkLogic.computeAllOrderAdditionalMoney(loginUser.getCorpId(), minTime, maxTime);
                    return 0;
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while parsing the body or submitting the task reach here;
            // they turn the reply into the system error code with the exception message.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;

    }


    @POST
    @Path("relinkAddress")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "mgr.tools.worker.relinkAddress")
    @PermissionName("服务订单-重新关联地址")
    public MsgResponse relinkAddress(@Context HttpRequest request,
                                     @HeaderParam("Authorization") final String cookie,
                                     final String queryString,
                                     @Context HttpResponse response) {

        final ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("开始计算，请稍后");

        try {



            final PlatformUserEntity loginUser = super.getUserByToken(cookie);
            if (!super.checkLogin(loginUser, msg)) {
                return msg;
            }

            GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
                @Override
                public String getBindTaskID() {
                    return cookie + "_relinkAddress";
                }

                @Override
                public int doIo() {
                    // The task runs the corp-wide overload, which pages through orders and relinks
                    // each one.
                    relinkAddress(loginUser.getCorpId());
                    return 0;
                }
            });

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;

    }

    /**
     * Returns at once for a null corp. Otherwise it walks the corp's orders by ascending id, 100
     * per query, and relinks each order whose coordinates are missing or invalid.
     */
    void relinkAddress(Long corpId) {
        if (corpId == null) {
            return;
        }
        try {
            Integer pageSize = 100;
            // pageNum stays 0 throughout; paging is driven by lastId instead, so each query starts
            // after the last id seen.
            Integer pageNum = 0;
            Long lastId = 0L;

            int ncount = 0;
            List<HouseServiceOrderEntity> lists;
            // The loop ends on an empty page or when a page holds fewer than 100 rows, which means
            // the last matching id has been passed.
            do {
                Wheres wheres = Wheres.where().equal("corpId", corpId).gt("id", lastId)
                        .orderAsc("id");

                // Candidates are orders where either coordinate is null or below 1, such as a lat
                // of 0 left by a failed geocode.
                wheres = wheres.and(Wheres.where().isNull("customerLat")
                        .orIsNull("customerLng")
                        .orLt("customerLat", 1)
                        .orLt("customerLng", 1));
                lists = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNum, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                // Advancing by id matters because orders that get no matching address keep their
                // bad coordinates and would match the filter again. With an offset the same page
                // could repeat, but id > lastId guarantees progress.
                lastId = lists.get(lists.size() - 1).getId();

                for (HouseServiceOrderEntity order : lists) {
                    // The query can return an order that isValidLatLng still accepts, and such an
                    // order is left untouched.
                    if (HomeKeepingUtils.isValidLatLng(order.getCustomerLat(), order.getCustomerLng())) {

                        continue;
                    }
                    relinkAddress(order);
                    // ncount counts attempts, including orders for which no address was found, and
                    // a progress line is logged every 10.
                    ncount++;
                    if (ncount % 10 == 0) {
                        logger.info("服务订单-重新关联地址 当前数量:{}", ncount);
                    }

                }

            } while (lists.size() >= pageSize);

            logger.info("服务订单-重新关联地址 订单总数量:{} 结束", ncount);

            return;

        } catch (Exception e) {
            // An exception here ends the whole corp run, while per-order failures are caught
            // inside relinkAddress(order).
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Picks an address for the order and copies its id and coordinates onto the order; if none is
     * found it only logs a warning and leaves the order unchanged.
     */
    void relinkAddress(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        try {
            UserAddressEntity userAddress = null;
            if (order.getCustomerAddressid() != null) {
                userAddress = _userAddressLogic.get(order.getCustomerAddressid());
            }

            // When there is no stored id, or it points to nothing, the fallback searches the
            // customer's addresses by user id and type, province, city, district and community.
            if (userAddress == null) {
                List<UserAddressEntity> alist = _userAddressLogic.getUserAddress(order.getCustomerUserId(), order.getCustomerUserType(),
                        order.getCustomerProvince(), order.getCustomerCity(), order.getCustomerDistrict(), order.getCustomerCommunity());
                if (alist != null && alist.size() > 0) {
                    // With several matches, the first one in the list returned is used.
                    userAddress = alist.get(0);
                }
            }

            if (userAddress == null) {
                logger.warn("订单id:{},code:{} 无法找到匹配的地址", order.getId(), order.getCode());
                return;
            }
            // The clone carries only the id, so the update writes the three address fields without
            // rewriting the rest of the order.
            HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
            updateOrder.setCustomerAddressid(userAddress.getId());
            updateOrder.setCustomerLng(userAddress.getLng());
            updateOrder.setCustomerLat(userAddress.getLat());

            _houseWorkerOrderLogic.update(updateOrder);
            // The cache entry is cleared after the write so later reads load the new coordinates.
            _globalService.cleanCache(updateOrder);

        } catch (Exception e) {
            // Errors are swallowed per order, so the corp-wide loop moves on to the next order.
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Starts a task that sets commission ratios on the caller's corp orders whose progress is
     * none, taking each ratio from the order's service product.
     */
    @POST
    @Path("serviceorder/resetCommissionRatio")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "mgr.tools.serviceorder.resetCommissionRatio")
    @PermissionName("服务订单-重置佣金比例")
    public MsgResponse resetCommissionRatio(@Context HttpRequest request,
                                     @HeaderParam("Authorization") final String cookie,
                                     final String queryString,
                                     @Context HttpResponse response) {

        final ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("开始计算，请稍后");

        try {



            final PlatformUserEntity loginUser = super.getUserByToken(cookie);
            if (!super.checkLogin(loginUser, msg)) {
                return msg;
            }
            logger.info("开始");
            GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
                @Override
                public String getBindTaskID() {
                    return cookie + "_resetCommissionRatio";
                }

                @Override
                public int doIo() {
                    // Offset paging works here because the update only changes commissionRatio, so
                    // rows never leave the filter and shift later pages.
                    Integer pageNo = 0;
                    Integer pageSize = 200;
                    int count = 0;
                    // Selects the caller's corp's orders whose progress is the none state.
                    Wheres wh = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("orderProgress",
                            Order4ProgressEnum.none.getIndex());
                    List<HouseServiceOrderEntity> lists;
                    do {
                        // pageNo++ is a post-increment, so the first query asks for page 0, then
                        // 1, and so on.
                        lists = _serviceOrderLogic.findWhere(HouseServiceOrderEntity.class, wh, pageNo++, pageSize);
                        if (lists == null || lists.size() < 1) {
                            break;
                        }
                        for (HouseServiceOrderEntity order : lists) {
                            HouseServiceOrderEntity orderM = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
                            // Only service-type goods get a ratio from their product; for other
                            // types the clone keeps whatever ratio cloneEntityOnlyId leaves on it.
                            if (order.getGoodsType().intValue() == GoodsTypeEnum.service.getIndex()) {//服务商品
                                OrgPdServiceEntity orgPdService = _orgPdServiceLogic.get(order.getGoodsId());
                                if (orgPdService == null) {
                                    // An order whose product no longer exists is skipped and not
                                    // counted.
                                    continue;
                                }
                                orderM.setCommissionRatio(orgPdService.getCommissionRatio());
                            }

                            // A null ratio, whether from the product or left on the clone, means
                            // nothing to write, so no update is made.
                            if (orderM.getCommissionRatio() == null) {
                                continue;
                            }
                            _serviceOrderLogic.update(orderM);
                            _globalService.cleanCache(orderM);
                            // count counts only orders that were actually updated and had their
                            // cache cleared, and the final log reports it.
                            count ++;
                        }
                    } while (lists.size() >= pageSize);
                    logger.info("结束,数量:{}", count);
                    return 0;
                }
            });

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;

    }


}
