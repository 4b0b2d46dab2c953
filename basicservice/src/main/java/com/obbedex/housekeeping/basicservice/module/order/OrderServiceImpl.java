/*
 * Keeps order records for the housekeeping service. It saves order logs, and it finds or updates
 * three kinds of orders by their type index. When a service order's progress changes,
 * orderProgressChanged loads the worker link orders. It copies the chief link's progress onto the
 * service order and writes it. It then calls computeTotalServiceTime, and then
 * computeOrderAdditionalMoney for each link. That method uses computeServiceDistance, which in
 * turn uses getCustomerLatLngByServiceOrder. The injected services are the only shared state, and
 * most methods catch exceptions, log them, and return null, 0 or nothing instead of throwing.
 */
package com.obbedex.housekeeping.basicservice.module.order;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderLogDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.HouseWorkerOrderLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.platform.job.IMyJobInfoService;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserAttendanceLogService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderServiceImpl implements IOrderService {
    protected static final Logger logger = LoggerFactory
            .getLogger(OrderServiceImpl.class);


    @Inject
    IOrgElectricalOrderService _eshopOrderService;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderLinkService;

    @Inject
    IOrderLogDao _orderLogDao;

    @Inject
    IOrgUserAddressService _userAddressService;


    @Inject
    IHouseWorkerService _houseWorkerService;


    @Inject
    IMyJobInfoService _myJobInfoService;


    @Inject
    IOrderCommentLogService _commentLogService;


    @Inject
    IUserAttendanceLogService _userAttendanceLogService;


    @Inject
    public OrderServiceImpl() {

    }

    @Override
    public void addOrderLog(OrderLogEntity log) {
        try {
            // A failed save is logged and swallowed, so the caller gets no sign that the log was
            // not stored.
            _orderLogDao.save(log);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Only builds an unsaved log entity; storing it is a separate step, such as addOrderLog. It
     * returns null for a null order or reason, for any exception, and for any order type other
     * than service and eshop orders, which includes HouseWorkerOrderLinkEntity.
     */
    public static OrderLogEntity createLog(OrgUser4WechatEntity orgUser,
                                           OrderInfoEntity order, LogCommonReasons.ILogReason logReason) {
        if (order == null || logReason == null) {
            return null;
        }
        try {
            Integer orderType = 0;
            if (order instanceof HouseServiceOrderEntity) {
                orderType = OrderTypeEnum.service.getIndex();
            } else if (order instanceof OrgElectricalOrderEntity) {
                orderType = OrderTypeEnum.eshop.getIndex();
            } else {
                return null;
            }
            OrderLogEntity orderLog = new OrderLogEntity();
            orderLog.setLogTime(System.currentTimeMillis());
            orderLog.setOrderId(order.getId());
            orderLog.setOrderType(orderType);

            // The stored log class is the simple class name of the reason object itself, not a
            // value read from the reason.
            orderLog.setLogclass(logReason.getClass().getSimpleName());

            // With no acting user, every doUser field stays unset and only the order, type and
            // time are recorded.
            if (orgUser != null) {

                orderLog.setDoUserId(orgUser.getId());
                orderLog.setDoUserType(UserTypeEnum.wechatUser4Org.getIndex());
                orderLog.setDoUserName(orgUser.getUserName());
                orderLog.setDoUserIp(orgUser.getLastIp());

            }
            orderLog.setLogTime(System.currentTimeMillis());
            return orderLog;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns a point with x as longitude and y as latitude, both in degrees. The saved address is
     * read only when a coordinate is missing on the order and the address id is positive. It then
     * replaces both coordinates together, so a half-filled order never mixes with the address.
     * Null comes back if either coordinate is still missing.
     */
    private Point2D.Double getCustomerLatLngByServiceOrder(HouseServiceOrderEntity serviceOrder) {
        if (serviceOrder == null)
            return null;
        try {
            Long customerLat = serviceOrder.getCustomerLat();
            Long customerLng = serviceOrder.getCustomerLng();
            if ((customerLat == null || customerLng == null) && serviceOrder.getCustomerAddressid() != null && serviceOrder.getCustomerAddressid() > 0) {

                UserAddressEntity userAddressEntity = _userAddressService.get(serviceOrder.getCustomerAddressid());
                if (userAddressEntity != null) {
                    customerLat = userAddressEntity.getLat();
                    customerLng = userAddressEntity.getLng();
                }
            }
            if (customerLat == null || customerLng == null) {

                return null;
            }
            // Multiplying by 1.0 makes the division floating point, so the fraction left after
            // dividing the scaled long by GeoUtils.SCALE is kept rather than truncated.
            Point2D.Double point = new Point2D.Double(customerLng * 1.0 / GeoUtils.SCALE, customerLat * 1.0 / GeoUtils.SCALE);
            return point;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 计算出服务距离
     */
    private Long computeServiceDistance(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity orderLink) {

        // Every rejected or failed case returns 0, so callers cannot tell "no distance" apart from
        // "distance could not be computed".
        if (serviceOrder == null || orderLink == null)
            return 0L;

        try {
            if (serviceOrder.getId().longValue() != orderLink.getOrderId().longValue()) {
                logger.error("家政工订单{}不属于服务订单{}",
                        orderLink.getOrderId(),
                        serviceOrder.getId());
                return 0L;
            }
            if (orderLink.getHouseWorkerId() == null ||
                    orderLink.getHouseWorkerId() < 1) {
                logger.error("家政工订单{}的家政工ID 错误 {} {}",
                        orderLink.getOrderId(),
                        orderLink.getHouseWorkerMobile(), orderLink.getHouseWorkerName());
                return 0L;
            }
            if (serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {

                return 0L;
            }

            Point2D.Double customerLngLat = getCustomerLatLngByServiceOrder(serviceOrder);
            if (customerLngLat == null) {

                logger.error("服务订单{} 客户的地址 {} 没有经纬度",
                        serviceOrder.getId(),
                        serviceOrder.getCustomerCommunity() + serviceOrder.getCustomerAddress());
                return 0L;
            }
            // A book time below 1000 is treated as unset, because no day window can be built from
            // it.
            if (serviceOrder.getBookTime() == null || serviceOrder.getBookTime() < 1000) {

                return 0L;
            }
            if (serviceOrder.getOrderProgress() == null ||
                    serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {

                return 0L;
            }

            //开始计算距离
            long serviceDay = TimeUtils.getBeginOfDay(serviceOrder.getBookTime());

            // Together with serviceDay, this limits the search to the calendar day of the booking,
            // as TimeUtils defines it.
            long serviceEndDay = TimeUtils.getTodayEnd(serviceOrder.getBookTime());

            Wheres wheres = Wheres.where().
                    equal("houseWorkerId", orderLink.getHouseWorkerId())
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex());
            // Gets the same worker's finished link orders for that day. Which order counts as
            // "previous" depends entirely on the row order that genSql4OrderList gives this list.
            List<HouseWorkerOrderLinkEntity> orderLinkList = _workerOrderLinkService.getEntityListBySql(HouseWorkerOrderLinkServiceImpl.genSql4OrderList(wheres,
                    serviceDay, serviceEndDay, null, null));
            if (orderLinkList == null || orderLinkList.size() < 1) {

                return 0L;
            }

            //计算家政工订单的前一个家政工订单
            HouseWorkerOrderLinkEntity preWorkerOrder = null;
            // Finds this link's place in the day's list. If it is first (i == 0) or not found,
            // preWorkerOrder stays null and the worker's own location is used as the starting
            // point. For example, when the link sits at index 2, the previous point is the
            // customer address of the link at index 1.
            for (int i = 0; i < orderLinkList.size(); i++) {

                HouseWorkerOrderLinkEntity workerOrder = orderLinkList.get(i);
                if (workerOrder.getId().longValue() == orderLink.getId().longValue() && i >= 1) {
                    preWorkerOrder = orderLinkList.get(i - 1);
                    break;
                }
            }
            Point2D.Double preCustomerLngLat = null;
            if (preWorkerOrder != null) {

                HouseServiceOrderEntity preServiceOrder = _houseServiceOrderService.get(preWorkerOrder.getOrderId());
                preCustomerLngLat = getCustomerLatLngByServiceOrder(preServiceOrder);
            } else {
                //或者前一个客户地址为本家政工的地址
                if (orderLink.getHouseWorkerId() != null && orderLink.getHouseWorkerId() > 0) {
                    HouseWorkerUserEntity workerEntity = _houseWorkerService.get(orderLink.getHouseWorkerId());
                    // isValideWorkerLatLng turns the worker entity into a point or null; a null
                    // here ends in the 0 return below.
                    preCustomerLngLat = HomeKeepingUtils.isValideWorkerLatLng(workerEntity);
                }

            }
            if (preCustomerLngLat == null) {

                logger.error("服务订单{} 前一个客户的地址 {} 没有经纬度",
                        serviceOrder.getId(),
                        serviceOrder.getCustomerCommunity() + serviceOrder.getCustomerAddress());
                return 0L;
            }
            // GetDistance takes latitude and longitude pairs, so the y (lat) and x (lng) fields
            // are passed in that order. The result keeps GeoUtils' unit and is rounded to the
            // nearest whole number.
            double dis = GeoUtils.GetDistance(customerLngLat.y, customerLngLat.x, preCustomerLngLat.y, preCustomerLngLat.x);

            return Math.round(dis);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return 0L;
    }


    /**
     * 计算家政工订单的评价、距离和技能附加收入
     */
    @Override
    public void computeOrderAdditionalMoney(HouseServiceOrderEntity inputServiceOrder, HouseWorkerOrderLinkEntity inputOrderLink) {

        try {
            // Both entities are reloaded by id, so the arguments only supply ids and any stale
            // fields on them are ignored. A null argument or a missing row throws here, and the
            // error is logged by the catch below.
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(inputServiceOrder.getId());
            HouseWorkerOrderLinkEntity orderLink = _workerOrderLinkService.get(inputOrderLink.getId());


            if (serviceOrder.getId().longValue() != orderLink.getOrderId().longValue()) {
                logger.error("家政工订单{}不属于服务订单{}",
                        orderLink.getOrderId(),
                        serviceOrder.getId());
                return;
            }
            // Extra income is computed only when both the service order and this worker's link are
            // finished.
            if (serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                return;
            }
            if (orderLink.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                return;
            }
            HouseWorkerUserEntity workerEntity = _houseWorkerService.get(orderLink.getHouseWorkerId());
            if (workerEntity == null) {
                logger.error("家政工订单{} 服务订单{} 没有家政工{}-{}-{}", orderLink.getOrderId(), serviceOrder.getId(), orderLink.getHouseWorkerId(), orderLink.getHouseWorkerMobile(), orderLink.getHouseWorkerName());
                return;
            }

            // The distance is 0 when computeServiceDistance rejects the order, and income is still
            // computed with that 0.
            Long serviceDistance = computeServiceDistance(serviceOrder, orderLink);
            if (serviceDistance == null) {
                serviceDistance = 0L;
            }
            MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(), OrgTypeEnum.corp.getIndex(),
                    workerEntity.getJobName(), workerEntity.getSkillsLevel());
            //取家政工订单的评价，没有则取服务订单的评价
            OrderCommentLogEntity mainComment = _commentLogService.getComment(orderLink.getId(),
                    OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
            // A comment left on the worker's link order comes first; the comment on the whole
            // service order is used only when there is none.
            if (mainComment == null) {
                mainComment = _commentLogService.getComment(serviceOrder.getId(),
                        OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
            }

            // Set on the loaded link before the calculators run, so the distance-based and
            // comment-based income sees the distance just computed.
            orderLink.setServiceCustomerDistance(serviceDistance);
            long commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, orderLink, mainComment, workerEntity.getCategory());
            logger.info("计算评价上浮收入{} 评价:{}",
                    commentMoney, mainComment != null ? mainComment.getScore() : -1);

            long distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, orderLink, workerEntity.getCategory());

            long skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, orderLink, myJobInfoEntity, workerEntity.getCategory());

            // The update entity starts from orderLink's id and carries only the distance and the
            // three income fields. This keeps the other columns of the stored link out of the
            // write.
            HouseWorkerOrderLinkEntity updateLink = HomeKeepingUtils.cloneEntityOnlyId(orderLink);
            updateLink.setServiceCustomerDistance(serviceDistance);
            updateLink.setCommentMoney(commentMoney);
            updateLink.setDistanceMoney(distanceMoney);
            updateLink.setSkillsMoney(skillsMoney);
            _workerOrderLinkService.updateHouseWorkerOrder(updateLink);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    @Override
    public void orderProgressChanged(HouseServiceOrderEntity order) {
        if (order == null ||
                StringUtils.isEmpty(order.getCode()) || order.getId() == null)
            return;

        try {
            //同步现在的工单进度
            List<HouseWorkerOrderLinkEntity> linkOrderList = _workerOrderLinkService.getWorkerLinkOrders(order.getCorpId(), order.getCode());
            if (linkOrderList == null || linkOrderList.size() < 1)
                return;

            boolean ischange = false;
            HouseServiceOrderEntity changeOrder = HomeKeepingUtils.cloneEntityOnlyId(order);
            // The worker count is set on the partial entity, but it is written only when a chief
            // link is found below. If no link has chief == 1, nothing is stored, not even the
            // count.
            changeOrder.setWorkersCount(linkOrderList.size());
            for (HouseWorkerOrderLinkEntity orderLink : linkOrderList) {
                // Only the first link with chief == 1 drives the service order's progress; any
                // further chief links are ignored because of the break.
                if (orderLink.getChief() == null || orderLink.getChief() != 1) {
                    continue;
                }

                // A cancel or refuse by the chief worker sets the service order's progress to none
                // rather than copying the worker's state.
                if (orderLink.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                    changeOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
                    logger.info("家政工取消订单:{} {};服务订单为:", orderLink.getHouseWorkerMobile(), orderLink.getId(), order.getCode());
                } else if (orderLink.getOrderProgress() == Order4ProgressEnum.refuse.getIndex()) {
                    changeOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
                    logger.info("家政工拒绝订单:{} {};服务订单为:", orderLink.getHouseWorkerMobile(), orderLink.getId(), order.getCode());
                } else {
                    changeOrder.setOrderProgress(orderLink.getOrderProgress());
                }

                ischange = true;
                break;
            }
            if (ischange) {
                _houseServiceOrderService.updateToDb(changeOrder);
            }
            //计算总的服务时间
            computeTotalServiceTime(order);

            for (HouseWorkerOrderLinkEntity orderLink : linkOrderList) {

                computeOrderAdditionalMoney(order, orderLink);

            }
            logger.info("服务订单:{} 状态:{}，家政工人人数:{} ",
                    order.getCode(),
                    order.getOrderProgress(),
                    linkOrderList.size());

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    @Override
    public void computeTotalServiceTime(HouseServiceOrderEntity serviceOrder) {
        if (serviceOrder == null || serviceOrder.getId() == null) {
            return;
        }
        try {
            // Service time is summed only for a finished order; for any other progress the stored
            // service time is left unchanged.
            if (serviceOrder.getOrderProgress() != Order4ProgressEnum.finished
                    .getIndex())
                return;
            int totalServiceTime = 0;
            List<HouseWorkerOrderLinkEntity> houseWorkerLinkList = _workerOrderLinkService
                    .getWorkerLinkOrders(serviceOrder.getCorpId(), serviceOrder.getCode());
            // If the link lookup returns null, this loop throws, and the catch below logs it
            // without writing anything.
            for (HouseWorkerOrderLinkEntity orderLink : houseWorkerLinkList) {
                // Links that lack a start or completion timestamp, or have a non-positive one, add
                // nothing to the total.
                if (orderLink.getCompleteWorkTime() == null
                        || orderLink.getCompleteWorkTime() <= 0
                        || orderLink.getStartWorkTime() == null
                        || orderLink.getStartWorkTime() <= 0) {
                    continue;
                }
                Long diff = orderLink.getCompleteWorkTime()-orderLink.getStartWorkTime();
                if(diff <0)
                    continue;
                // Each link's span is cut down to whole minutes on its own before it is added. For
                // example, spans of 90.5 and 0.9 minutes add 90 and 0, for a total of 90.
                Long min = diff / TimeUnit.MINUTES.toMillis(1L);

                totalServiceTime = totalServiceTime + min.intValue();
            }
            // The total is written even when it is 0, so an order whose links have no usable times
            // is stored with a service time of 0.
            HouseServiceOrderEntity updateOrder = HomeKeepingUtils
                    .cloneEntityOnlyId(serviceOrder);
            updateOrder.setServiceTime(totalServiceTime);
            _houseServiceOrderService
                    .updateToDb(updateOrder);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }


    @Override
    public OrderInfoEntity getOrder(Long orderId, Integer orderType) {
        // Ids below 1 are treated as invalid and return null without a lookup.
        if (orderId == null || orderType == null || orderId < 1) {
            return null;
        }
        // The type index picks the service that owns that kind of order; an unknown index returns
        // null.
        if (orderType == OrderTypeEnum.eshop.getIndex()) {
            return _eshopOrderService.get(orderId);
        } else if (orderType == OrderTypeEnum.service.getIndex()) {
            return _houseServiceOrderService.get(orderId);
        } else if (orderType == OrderTypeEnum.houseworker.getIndex()) {
            return _workerOrderLinkService.get(orderId);
        } else {
            return null;
        }
    }

    @Override
    public void update(OrderInfoEntity order) {
        if (order == null) {
            return;
        }
        // Dispatches on the runtime class, so each order kind goes to its own service's update
        // method. Any other OrderInfoEntity subtype is dropped without notice.
        if (order instanceof OrgElectricalOrderEntity) {
            _eshopOrderService.update((OrgElectricalOrderEntity) order);
        } else if (order instanceof HouseServiceOrderEntity) {
            _houseServiceOrderService.updateToDb((HouseServiceOrderEntity) order);
        } else if (order instanceof HouseWorkerOrderLinkEntity) {
            _workerOrderLinkService.updateHouseWorkerOrder((HouseWorkerOrderLinkEntity) order);
        }
    }


}
