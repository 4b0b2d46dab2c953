/*
 * Serves the house-worker mobile app through JSON POST endpoints. They list and inspect a worker's
 * links to service orders, move a link through its progress states, total the worker's income,
 * create a service order for a customer, edit an order's quantity, and let a team chief change a
 * teammate's work state. Each endpoint rejects an empty Authorization token, resolves the worker
 * from it through _houseWorkerService and parses the body with fastjson. Service orders are
 * fetched by corp id plus order code, and each link carries the worker's mobile and the order code
 * that join the two. Exceptions are logged and turned into failure responses.
 */
package com.obbedex.housekeeping.apps.module.workersapp.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.constant.WorkerOrderDoTypeEnum;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.logic.async.OrderStateChangeAsyncImpl;
import com.obbedex.housekeeping.apps.module.workersapp.vo.WorkerOrderStatsMoneyVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseServiceOrderView;
import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseWorkerOrderLinkView;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderLogService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.IMyJobInfoService;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserTracksService;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes sit under /homekeepapp/app/houseworkerorder. The class keeps no mutable state of its own,
 * so each request works only on the injected services and the entities it loads, plus
 * _globalService inherited from AppBaseController.
 */
@NettyController
@Path("/homekeepapp/app/houseworkerorder")
@Produces(MediaType.APPLICATION_JSON)
public class HouseWorkerOrderAppController extends AppBaseController{

    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderAppController.class);

    @Inject
    IHouseWorkerService _houseWorkerService;
    /**
     * Holds the service-order store. Orders are read through getOrderByCode with a corp id, or
     * through get by primary id, and new orders are created with add.
     */
    @Inject
    IHouseServiceOrderService _houseWorkerOrderService;
    /**
     * Holds the link store. Each link ties one worker mobile to one order code and carries that
     * worker's progress, timestamps, coordinates, chief flag and divided ratio.
     */
    @Inject
    IHouseWorkerOrderLinkService _orderHouseWorkerLinkService;
    @Inject
    IOrderAppLogic _orderLogic;
    @Inject
    IContractAppLogic _contractLogic;
    @Inject
    IOrderLogService _orderLogService;
    @Inject
    IOrgService _orgService;
    @Inject
    IOrgUser4TelService _orgUser4TelService;
    /**
     * Used by shoperNewServiceOrder to load and lock the customer's address. modifyGoodsValue
     * instead uses _orgUserAddressService, which is injected separately with the same interface
     * type.
     */
    @Inject
    IOrgUserAddressService _userAddressService;
    @Inject
    IOrgPdServiceService _orgPdServiceService;
    @Inject
    IGoodsPriceService _goodsPriceService;
    @Inject
    IOrgUserAddressService _orgUserAddressService;
    /**
     * Called only from the background executor in save, so a track write runs apart from the
     * request and its failure never reaches the response.
     */
    @Inject
    IUserTracksService _userTracksService;
    /**
     * Supplies the job and skill-level record that feeds the skills bonus in getmoney.
     */
    @Inject
    IMyJobInfoService _myJobInfoService;
    /**
     * Supplies the comment records for the comment-based bonus in getmoney, looked up first per
     * link and then per service order.
     */
    @Inject
    IOrderCommentLogService _commentLogService;

    /**
     * Pages the caller's links, optionally filtered by progress type, and pairs each link with a
     * view of its service order. The body carries pageNum, pageSize and type.
     */
    @POST
    @Path("/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse findList(@Context HttpRequest request,
                                @HeaderParam("Authorization") String token,
                                String dataJson,
                                @Context HttpResponse response) throws Exception{
        // The token's presence is checked before anything else, so an empty header returns
        // TOKEN_ERROR without touching the database.
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        // Success is code 0 with an empty message. Every failure path below returns a new response
        // from FAIL instead of this object.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // Any failure while parsing or reading the body lands in the catch below, which
            // answers with RESPONSE_CODE_SYS_ERROR.
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = queryObj.getInteger("pageSize");
            Integer type = queryObj.getInteger("type");
            // pageNum is passed on as given, even when null; only pageSize gets a default, which
            // is 20.
            if (pageSize == null) {
                pageSize = 20;
            }

            // A type that does not map to an Order4ProgressEnum is rejected as a parameter error.
            // A null type skips this check and is passed on unchanged to count and
            // findWorkerOrderList.
            if(type != null) {
                Order4ProgressEnum orderstatustypeEnum = Order4ProgressEnum.valueOf(type);
                if (orderstatustypeEnum == null || orderstatustypeEnum == null) {
                    return ObjMsgResponse.FAIL(-1L, "参数错误");
                }
            }

            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerentity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }
            // The total comes from a separate count query on mobile and type. It is taken before
            // the loop drops external-system links, so the count can be larger than the number of
            // items returned.
            Integer ncount = _orderHouseWorkerLinkService.count(workerentity.getMobile(),type);
            msg.setCount(ncount==null?0L:(long)ncount);
            List<HouseWorkerOrderLinkEntity> entityList = _orderHouseWorkerLinkService.findWorkerOrderList(workerentity.getMobile(),type,pageNum,pageSize);
            for (HouseWorkerOrderLinkEntity entity : entityList) {
                // Orders are looked up within the worker's corp. If any listed link points at a
                // missing order, the whole page fails instead of that one item being skipped.
                HouseServiceOrderEntity orderEntity = _houseWorkerOrderService.getOrderByCode(workerentity.getCorpId(),entity.getOrderCode());
                if(orderEntity == null){
                    return ObjMsgResponse.FAIL(-1L,"订单不存在");
                }

                //如果是外部对接系统的订单，则直接过滤
                if (entity.getDataFromType() != null && entity.getDataFromType() == DataFromTypeEnum.gomertech.getIndex()) {
                    // A skipped link is still included in ncount and still takes up a slot of the
                    // requested page.
                    logger.info("云帆系统订单，已经过滤:{}", JSONUtil.obj2Json(entity));
                    continue;
                }

                HouseWorkerOrderLinkView itemlinkview = new HouseWorkerOrderLinkView(entity);
                HouseServiceOrderView serverOrderView = new HouseServiceOrderView(orderEntity);
                // When the finance audit passed and an actual payment exists, the view shows that
                // actual amount in both payment fields. Otherwise the view keeps whatever
                // HouseServiceOrderView copied from the entity.
                if(orderEntity.getFinancialAuditState()!=null&& orderEntity.getFinancialAuditState() ==AuditStateEnum.Pass.getIndex() && orderEntity.getActualPayment()!=null){
                    Long payment = orderEntity.getActualPayment();
                    serverOrderView.setPayment(payment);
                    serverOrderView.setActualPayment(payment);
                }
                itemlinkview.setOrderView(serverOrderView);
                msg.getData().add(itemlinkview);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR,"");
        }
    }

    /**
     * Applies one worker action to a link. The action is chosen by the body's type through
     * WorkerOrderDoTypeEnum, and the body also carries id, lat, lng and address. The link must
     * belong to the caller by mobile and its current progress must allow the action; starting and
     * finishing also need a distance check. The link is then saved, two background tasks are
     * queued, and the updated link view is returned.
     */
    @POST
    @Path("houseworker/do")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token,
                            String dataJson,
                            @Context HttpResponse response) throws Exception{
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        // Read once, so that every timestamp this request writes (accept, start, complete, refuse
        // or cancel) carries the same instant.
        long timeNow = System.currentTimeMillis();
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer type = queryObj.getInteger("type");
            Long id = queryObj.getLong("id");
            Double lat = queryObj.getDouble("lat");
            Double lng = queryObj.getDouble("lng");
            String address = queryObj.getString("address");

            // Both type and id are required. A type that does not map gives the same parameter
            // error as a missing id.
            WorkerOrderDoTypeEnum doOrdertype = WorkerOrderDoTypeEnum.valueOf(type);
            if (doOrdertype == null || doOrdertype == null || id == null) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }

            HouseWorkerUserEntity houseWorker = _houseWorkerService.getHouseWorkerByToken(token);
            if(houseWorker == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }
            // The link is fetched by its own id, so the caller names the assignment rather than
            // the service order.
            HouseWorkerOrderLinkEntity houswWorkerLinkOrder = _orderHouseWorkerLinkService.get(id);
            if(houswWorkerLinkOrder == null){
                return ObjMsgResponse.FAIL(-1L,"记录不存在");
            }
            // Ownership is matched by mobile number. A link belonging to another worker fails with
            // code -2 before the order is even loaded.
            if (!Objects.equals(houswWorkerLinkOrder.getHouseWorkerMobile(), houseWorker.getMobile())) {
                return ObjMsgResponse.FAIL(-2L, "不是您的订单");
            }

            // The order is read within the worker's corp. It is passed to the distance check, to
            // the response view and to the state-change task.
            HouseServiceOrderEntity orderEntity = _houseWorkerOrderService.getOrderByCode(houseWorker.getCorpId(),houswWorkerLinkOrder.getOrderCode());
            if(orderEntity == null){
                return ObjMsgResponse.FAIL(-1L,"订单不存在");
            }
            System.currentTimeMillis();
            // Each action is judged against the link's own progress, not the service order's
            // progress.
            Order4ProgressEnum orderStatustypeEnum = Order4ProgressEnum.valueOf(houswWorkerLinkOrder.getOrderProgress());
            switch (doOrdertype){
                // Accepting is allowed from wait_sure or preDispatch. An already accepted link
                // gets its own message, and every other state is refused. For example, a link in
                // preDispatch passes the inner check and falls through to the updates.
                case sure://确认接收
                    if(orderStatustypeEnum.getIndex() != Order4ProgressEnum.wait_sure.getIndex()){
                        if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.sured.getIndex()) {
                            return ObjMsgResponse.FAIL(-1L, "您已经接单了!");
                        } else {
                            logger.info("家政工:{}-{} 订单：{} 状态:{} true:{}", houseWorker.getUserName(), houseWorker.getMobile(), orderEntity.getCode(), orderStatustypeEnum.getIndex(), (orderStatustypeEnum.getIndex() == Order4ProgressEnum.wait_sure.getIndex()));
                            if (orderStatustypeEnum.getIndex() != Order4ProgressEnum.preDispatch.getIndex()) {
                                return ObjMsgResponse.FAIL(-1L, "订单不是待确认状态");
                            }
                        }
                    }
                    // Accepting clears the refused, start, complete and cancel times to 0 and
                    // resets the audit state to None, so a link that comes back from preDispatch
                    // carries no stale timestamps.
                    houswWorkerLinkOrder.setAcceptTime(timeNow);
                    houswWorkerLinkOrder.setAuditState(AuditStateEnum.None.getIndex());
                    houswWorkerLinkOrder.setRefusedTime(0L);
                    houswWorkerLinkOrder.setStartWorkTime(0L);
                    houswWorkerLinkOrder.setCompleteWorkTime(0L);
                    houswWorkerLinkOrder.setCancleTime(0L);
                    houswWorkerLinkOrder.setOrderProgress(Order4ProgressEnum.sured.getIndex());
                    // Coordinates are stored as rounded integers scaled by GeoUtils.SCALE, and a
                    // missing lat or lng is stored as 0. The address goes through
                    // HomeKeepingUtils.trimString with a limit of 120.
                    houswWorkerLinkOrder.setAcceptLat(lat==null?0L:Math.round(lat*GeoUtils.SCALE));
                    houswWorkerLinkOrder.setAcceptLng(lng==null?0L:Math.round(lng*GeoUtils.SCALE));
                    houswWorkerLinkOrder.setAcceptAddress(HomeKeepingUtils.trimString(address,120));
                    break;
                case worke://开始服务
                    // Starting work requires a link that has already been accepted.
                    if(orderStatustypeEnum.getIndex() != Order4ProgressEnum.sured.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"订单不是待服务状态");
                    }
                    // Looks for another link with the same worker mobile that is already in
                    // working progress. Fetching at most 10 rows is enough, because any single hit
                    // blocks the start and keeps one active job per worker.
                    HouseWorkerOrderLinkEntity params = new HouseWorkerOrderLinkEntity();
                    params.setHouseWorkerMobile(houswWorkerLinkOrder.getHouseWorkerMobile());
                    params.setOrderProgress(Order4ProgressEnum.working.getIndex());
                    List<HouseWorkerOrderLinkEntity> entityLists1 = _orderHouseWorkerLinkService.find(params, 0, 10);

                    if (entityLists1 != null && entityLists1.size() > 0) {
                        return ObjMsgResponse.FAIL(-1L,"您有服务中的订单未完成");
                    }

                    // The order, the link, the reported position and the 2000.0 limit go to
                    // _globalService.checkDistance. Only a true result records the start time,
                    // progress and start location. A false result is logged to the global error
                    // logger and returned as a failure, with nothing written.
                    if (_globalService.checkDistance(orderEntity, houswWorkerLinkOrder, lat, lng, 2000.0)) {
                        houswWorkerLinkOrder.setStartWorkTime(timeNow);
                        houswWorkerLinkOrder.setOrderProgress(Order4ProgressEnum.working.getIndex());
                        houswWorkerLinkOrder.setStartWorkAddress(HomeKeepingUtils.trimString(address,120));
                        houswWorkerLinkOrder.setStartWorkLat(lat==null?0L:Math.round(lat*GeoUtils.SCALE));
                        houswWorkerLinkOrder.setStartWorkLng(lng==null?0L:Math.round(lng*GeoUtils.SCALE));
                    } else {
                        GlobalServiceImpl.ErrorLogger.error("家政工{}-{} 服务订单:{} 家政工订单:{} 没有在规定范围内操作. 地址:{} - 客户地址:{}",houseWorker.getUserName(), houseWorker.getMobile(), orderEntity.getCode(), houswWorkerLinkOrder.getId(),address,
                                orderEntity.getCustomerDistrict()+ orderEntity.getCustomerCommunity());
                        return ObjMsgResponse.FAIL(-1L,"需要在客户地址的有效范围内操作");
                    }
                    break;
                case refuse://拒绝
                    // Refusing and cancelling use the same guards: a link in working, finished or
                    // sured progress is rejected. Any other progress, including one already
                    // refused or cancelled, is overwritten with a new time and a new progress.
                    if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.working.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"在服务中，无法拒绝");
                    }

                    if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.finished.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"订单已经完成，无法拒绝");
                    }

                    if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.sured.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"订单已经确认，无法拒绝");
                    }

                    houswWorkerLinkOrder.setRefusedTime(timeNow);
                    houswWorkerLinkOrder.setOrderProgress(Order4ProgressEnum.refuse.getIndex());
                    break;
                case cancle://取消
                    // Uses the same guards as refusing; only the timestamp field and the resulting
                    // progress differ.
                    if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.working.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"在服务中，无法取消");
                    }
                    if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.finished.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"订单已经完成，无法取消");
                    }

                    if(orderStatustypeEnum.getIndex() == Order4ProgressEnum.sured.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"订单已经确认，无法取消");
                    }


                    houswWorkerLinkOrder.setCancleTime(timeNow);
                    houswWorkerLinkOrder.setOrderProgress(Order4ProgressEnum.cancel.getIndex());
                    break;
                case finish://完成
                    // Completion can only follow working. As with starting, the distance check
                    // must pass before the complete time and location are written.
                    if(orderStatustypeEnum.getIndex() != Order4ProgressEnum.working.getIndex()){
                        return ObjMsgResponse.FAIL(-1L,"没在服务中，无法完成");
                    }
                    if (_globalService.checkDistance(orderEntity, houswWorkerLinkOrder, lat, lng, 2000.0)) {
                        houswWorkerLinkOrder.setCompleteWorkTime(timeNow);
                        houswWorkerLinkOrder.setOrderProgress(Order4ProgressEnum.finished.getIndex());
                        houswWorkerLinkOrder.setCompleteWorkAddress(HomeKeepingUtils.trimString(address,120));
                        houswWorkerLinkOrder.setCompleteWorkLat(lat==null?0L:Math.round(lat*GeoUtils.SCALE));
                        houswWorkerLinkOrder.setCompleteWorkLng(lng==null?0L:Math.round(lng*GeoUtils.SCALE));
                    } else {
                        GlobalServiceImpl.ErrorLogger.error("家政工{}-{} 服务订单:{} 家政工订单:{} 没有在规定范围内操作",houseWorker.getUserName(), houseWorker.getMobile(), orderEntity.getCode(), houswWorkerLinkOrder.getId());
                        return ObjMsgResponse.FAIL(-1L,"需要在客户地址的有效范围内操作");
                    }

                    break;
            }
            // Reached only when no case above returned, so a rejected action never writes. Every
            // accepted action saves the whole link entity.
            _orderHouseWorkerLinkService.updateHouseWorkerOrder(houswWorkerLinkOrder);

            final HouseWorkerOrderLinkView result = new HouseWorkerOrderLinkView(houswWorkerLinkOrder);
            // The view carries the order as it was loaded at the start of this request, before any
            // background state change runs.
            result.setOrderView(new HouseServiceOrderView(orderEntity));

            //异步 订单状态操作
            OrderStateChangeAsyncImpl impl = new OrderStateChangeAsyncImpl(orderEntity,_orderLogic,_contractLogic,_globalService);
            // The state-change task gets the service order, the order and contract logic and the
            // global service. It runs on a separate IO pool, so its outcome cannot change the
            // response built here.
            GlobalServiceImpl.getIoOperationService().execute(impl);

            //异步 轨迹添加
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The anonymous Runnable captures houseWorker, lat, lng, address and
                    // orderEntity, so these locals must stay effectively final. The track is
                    // tagged with the service order id and the houseworker order type.
                    _userTracksService.addHouseWorkerTracks(houseWorker,lat,lng,address,orderEntity.getId(),OrderTypeEnum.houseworker.getIndex());
                }
            });

            msg.setData(result);

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR,"系统异常");
        }
    }

    /**
     * Returns one link by id, together with its service order and the other links on that order.
     * The order is looked up within the caller's corp.
     */
    @POST
    @Path("/info")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getinfo(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token,
                            String dataJson,
                            @Context HttpResponse response) throws Exception{
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long id = queryObj.getLong("id");
            if (id == null) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }

            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerentity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            HouseWorkerOrderLinkEntity entity = _orderHouseWorkerLinkService.get(id);
            if(entity==null){
                return ObjMsgResponse.FAIL(-1L, "记录不存在");
            }

            // The order must exist in the caller's corp; otherwise the answer is "order not
            // found", even though the link itself exists.
            HouseServiceOrderEntity serverOrder = _houseWorkerOrderService.getOrderByCode(workerentity.getCorpId(),entity.getOrderCode());
            if(serverOrder == null){
                return ObjMsgResponse.FAIL(-1L, "订单不存在");
            }

            HouseWorkerOrderLinkView result = new HouseWorkerOrderLinkView(entity);
            List<HouseWorkerOrderLinkView> houseworkerlist = Lists.newArrayList();
            // Links on the order come from getWorkerLinkOrders with the order's corp id and code.
            // Links in cancel or refuse progress are dropped, and every other progress is kept.
            List<HouseWorkerOrderLinkEntity> orderhouseworkerlinkentitys = _orderHouseWorkerLinkService.getWorkerLinkOrders(serverOrder.getCorpId(),entity.getOrderCode());
            for (HouseWorkerOrderLinkEntity item : orderhouseworkerlinkentitys) {
                if(item.getOrderProgress()==Order4ProgressEnum.cancel.getIndex()||item.getOrderProgress()==Order4ProgressEnum.refuse.getIndex()){
                    continue;
                }
                HouseWorkerOrderLinkView linkView2 = new HouseWorkerOrderLinkView(item);
                houseworkerlist.add(linkView2);
            }
            HouseServiceOrderView orderVo = new HouseServiceOrderView(serverOrder);
            // Applies the same rule as findList: with a passed finance audit and a non-null actual
            // payment, both payment fields show the actual amount.
            if(serverOrder.getFinancialAuditState()!=null&& serverOrder.getFinancialAuditState() ==AuditStateEnum.Pass.getIndex() && serverOrder.getActualPayment()!=null){
                Long payment = serverOrder.getActualPayment();
                orderVo.setPayment(payment);
                orderVo.setActualPayment(payment);
            }
            result.setHouseworkerlist(houseworkerlist);
            result.setOrderView(orderVo);
            msg.setData(result);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(null,"系统异常");
        }
    }

    /**
     * Totals the caller's earnings over finished, audit-passed links between startTime and
     * endTime, and returns per-link amounts and summed totals. Amounts are added up in cents and
     * divided by 100 only at the end.
     */
    @POST
    @Path("/money")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getmoney(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token,
                               String dataJson,
                               @Context HttpResponse response) throws Exception{
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            // Both bounds are required here, unlike getMyServiceOrder, which fills in defaults.
            if (startTime == null || endTime==null) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }

            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            // Only links that are finished and whose audit passed are considered. The time window
            // is passed straight to the service.
            List<HouseWorkerOrderLinkEntity> entityList = _orderHouseWorkerLinkService.findWorkerOrders(workerEntity.getMobile(), Order4ProgressEnum.finished.getIndex(), AuditStateEnum.Pass.getIndex(),startTime,endTime);

            // An empty result is answered as a failure saying the record does not exist, so a
            // range with no income reaches the client as code -1 rather than as zero totals.
            if(entityList == null || entityList.size() ==0){
                return ObjMsgResponse.FAIL(-1L, "记录不存在");
            }

            logger.info("家政工：{} {}  订单个数：{} 查询收入 {}", workerEntity.getUserName(),workerEntity.getMobile(), entityList.size(), dataJson);


            WorkerOrderStatsMoneyVO vo = new WorkerOrderStatsMoneyVO();
            vo.setOrderList(Lists.<HouseWorkerOrderLinkView>newArrayList());
            // money holds the current link's commission and totalMoney its running sum. Each bonus
            // has a per-link value and a running total whose name ends in 2.
            long money = 0, totalMoney=0,commentMoney = 0, commentMoney2=0,distanceMoney = 0,distanceMoney2=0,skillsMoney = 0, skillsMoney2=0;
            for (HouseWorkerOrderLinkEntity link : entityList) {
                HouseServiceOrderEntity serviceOrder = _houseWorkerOrderService.getOrderByCode(workerEntity.getCorpId(), link.getOrderCode());
                // A link is logged and left out of both the list and the totals if its order is
                // missing, the order's payment is null, or the link's divided ratio is null.
                if (serviceOrder == null) {
                    logger.error("服务订单不存在 {}",link.getOrderCode());
                    continue;
                }
                if (serviceOrder.getPayment() == null) {
                    logger.error("服务订单产值为空 {}",link.getOrderCode());
                    continue;
                }
                if (link.getDividedRatio() == null) {
                    logger.error("家政工的订单提成比例为空 {}",link.getId());
                    continue;
                }

                // The base is the order's payment. It is replaced by the actual payment once the
                // finance audit has passed, the same rule the views use.
                long payment = serviceOrder.getPayment();
                HouseServiceOrderView orderVo = new HouseServiceOrderView(serviceOrder);
                if(serviceOrder.getFinancialAuditState()!=null&& serviceOrder.getFinancialAuditState() ==AuditStateEnum.Pass.getIndex() && serviceOrder.getActualPayment()!=null){
                    payment = serviceOrder.getActualPayment();
                    orderVo.setPayment(payment);
                    orderVo.setActualPayment(payment);
                }

                // Commission multiplies the payment by the order's commission ratio and the link's
                // divided ratio, then divides once by 1,000,000. For example, payment 10000,
                // commission ratio 500 and divided ratio 1000 give 10000*500*1000/1000000 = 5000.
                money = payment * serviceOrder.getCommissionRatio() * link.getDividedRatio() / 1_000_000L;

                HouseWorkerOrderLinkView linkView = new HouseWorkerOrderLinkView(link);

                // The job record depends only on the worker's corp, job name and skills level, so
                // every pass through the loop asks for the same record.
                MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(), OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(), workerEntity.getSkillsLevel());

                //家政综合评分
                OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(), OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
                // A comment on the link takes precedence. Only when there is none is the
                // customer's overall comment on the service order used.
                if (mainComment == null) {
                    //从顾客角度对服务订单综合评分
                    mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
                }
                // HomeKeepingUtils computes the three bonuses from the order and the link, plus
                // the chosen comment or the job record. Each bonus is shown per link and summed
                // into its own total, and none is added to totalMoney.
                commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, link, mainComment);
                linkView.setCommentMoney(commentMoney);
                //订单距离
                distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, link);
                linkView.setDistanceMoney(distanceMoney);

                //技能级别工资
                skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link, myJobInfoEntity);
                linkView.setSkillsMoney(skillsMoney);

                commentMoney2 += commentMoney;
                distanceMoney2 += distanceMoney;
                skillsMoney2 += skillsMoney;
                totalMoney +=   money;
                linkView.setMoney(money);
                linkView.setOrderView(orderVo);
                vo.getOrderList().add(linkView);
            }
            // The totals leave cents here: for example, totalMoney 12345 becomes 123.45, and each
            // bonus total is divided by 100 in the same way.
            vo.setMoney(totalMoney*1f/100.0);
            vo.setCommentMoney(commentMoney2*1.0/100);
            vo.setDistanceMoney(distanceMoney2*1.0/100);
            vo.setSkillsMoney(skillsMoney2*1.0/100);
            msg.setData(vo);
            // Logs the raw total in cents, not the converted value.
            logger.info("家政工{} 收入:{}",workerEntity.getUserName(),totalMoney);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(null,"系统异常");
        }
    }

    /**
     * 创建商家服务订单
     * @param request
     * @param token
     * @param dataJsonString
     * @param response
     * @return
     * @throws Exception
     */
    @POST
    @Path("/shopper/newServiceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse shoperNewServiceOrder(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token,
                            String dataJsonString,
                            @Context HttpResponse response) throws Exception{
        // Creates a service order from the HouseServiceOrderView in the body, on behalf of an org
        // telephone customer. The calling worker is recorded as creator and salesman. Customer,
        // address, product, commission ratio and price are each checked in turn, and the first
        // problem found returns code -1 with a message.
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // The body arrives URL-encoded and is decoded as UTF-8 before parsing. A '+' becomes a
            // space, and a malformed '%' sequence throws, which the catch turns into a system
            // error.
            String dataJson = URLDecoder.decode(dataJsonString,"utf-8");

            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerentity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            // The worker's corp must resolve. It also serves as the fallback corp for the order
            // when the customer's corp does not resolve.
            CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(workerentity);
            if(corpInfoEntity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"账号信息有误，请联系管理员");
            }

            HouseServiceOrderView bean = JSONObject.parseObject(dataJson, HouseServiceOrderView.class);

            // The customer must be declared as an org telephone user with an id of at least 1.
            if (bean.getCustomerUserId() == null || bean.getCustomerUserId() < 1 || bean.getCustomerUserType() ==null || bean.getCustomerUserType() != UserTypeEnum.telUser4Org.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请选择客户");
                return msg;
            }
            // The customer is loaded by id and cast. The check above only looked at the user type
            // declared in the request.
            OrgUser4TelEntity customer = (OrgUser4TelEntity) _orgUser4TelService.get(bean.getCustomerUserId());

            if (customer == null) {
                msg.setCode(-1L);
                msg.setMsg("客户不存在");
                return msg;
            }

            // An address id of at least 1 is required, and the address must load.
            if (bean.getCustomerAddressid() == null || bean.getCustomerAddressid()<1) {
                msg.setCode(-1L);
                msg.setMsg("请选择客户地址");
                return msg;
            }

            UserAddressEntity addressentity = (UserAddressEntity) _userAddressService.get(bean.getCustomerAddressid());

            if (addressentity == null) {
                msg.setCode(-1L);
                msg.setMsg("地址不存在");
                return msg;
            }

            // Only service-type goods with an id of at least 1 are accepted.
            if (bean.getGoodsId() == null || bean.getGoodsId() <1 || bean.getGoodsType() == null || bean.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请选择产品");
                return msg;
            }

            // The cast goes through Object first. If the loaded object is of another type the cast
            // throws, and the catch answers with a system error.
            OrgPdServiceEntity pdserviceEntity = (OrgPdServiceEntity) (Object) _orgPdServiceService.get(bean.getGoodsId());

            if (pdserviceEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // A missing commission ratio takes the product's default. A given ratio is checked
            // against the product's maximum and minimum, and each bound applies only when it is
            // set and above 0. With max 300 and min 100, a ratio of 350 fails and 200 passes; with
            // max 0, any ratio passes the upper check.
            if (bean.getCommissionRatio() == null) {
                bean.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            } else {
                if (pdserviceEntity.getCommissionMaxRatio()!=null && pdserviceEntity.getCommissionMaxRatio() > 0 && pdserviceEntity.getCommissionMaxRatio() < bean.getCommissionRatio()) {
                    msg.setCode(-1L);
                    msg.setMsg("提成比例不能大于最大值");
                    return msg;
                }
                if (pdserviceEntity.getCommissionMinRatio() != null && pdserviceEntity.getCommissionMinRatio() > 0 && pdserviceEntity.getCommissionMinRatio() > bean.getCommissionRatio()) {
                    msg.setCode(-1L);
                    msg.setMsg("提成比例不能小于最小值");
                    return msg;
                }
            }

            // The price row is chosen by the request's goods id, goods type, price policy and
            // specs, with a final argument of 1. If no row is found, the order is refused.
            GoodsPriceEntity goodsPrice = _goodsPriceService.getGoodPrice(bean.getGoodsId(), bean.getGoodsType(), bean.getPricePolicy(),bean.getSpecs(),1);
            if (goodsPrice == null) {
                msg.setCode(-1L);
                msg.setMsg("产品价格不存在");
                return msg;
            }

            HouseServiceOrderEntity houseWorkerOrderEntity = bean.toEntity();

            // With a requested price, the bounds are checked against the actual price that
            // toEntity produced, and the messages show each bound divided by 100 in yuan. The
            // stored price is then recomputed from the request as price times 100, rounded; for
            // example, 35.5 becomes 3550. Without a requested price, the price row's own price is
            // used.
            if (bean.getActualPrice() != null) {
                if (goodsPrice.getMaxPrice() != null && houseWorkerOrderEntity.getActualPrice() > goodsPrice.getMaxPrice()) {
                    msg.setCode(-1L);
                    msg.setMsg("不能超过价格上限:" + goodsPrice.getMaxPrice()*1.0/100+"元");
                    return msg;
                }

                if (goodsPrice.getMinPrice() != null && houseWorkerOrderEntity.getActualPrice() < goodsPrice.getMinPrice()) {
                    msg.setCode(-1L);
                    msg.setMsg("不能低于价格下限:" + goodsPrice.getMinPrice()*1.0/100+"元");
                    return msg;
                }

                Long aprice = Math.round(bean.getActualPrice() * 100);
                houseWorkerOrderEntity.setActualPrice(aprice.intValue());
            } else {
                houseWorkerOrderEntity.setActualPrice(goodsPrice.getPrice());
            }

            // For area pricing, the quantity comes from the address's settlement area, kept in
            // hundredths. The bean gets the area divided by 100 and the entity gets the raw value;
            // for example, 8000 becomes 80.0 on the bean.
            if (goodsPrice.getPricePolicy().intValue() == PricePolicyEnum.homeArea.getIndex()) {
                //面积
                bean.setGoodsValue(addressentity.getSettlementArea() * 1.0 / 100);
                houseWorkerOrderEntity.setGoodsValue(addressentity.getSettlementArea());
            }

            // Payment is price times quantity divided by 100 and rounded, since both are in
            // hundredths. For example, price 3550 and quantity 8000 give 3550*8000/100 = 284000,
            // shown as 2840.00.
            long payment = Math.round(houseWorkerOrderEntity.getActualPrice() * houseWorkerOrderEntity.getGoodsValue() * 1.0/100);

            logger.info("价格:{};数量:{}, 产值:{}", goodsPrice.getPrice(), bean.getGoodsValue(), payment);

            houseWorkerOrderEntity.setPerunit(goodsPrice.getPerunit());
            houseWorkerOrderEntity.setSpecs(goodsPrice.getSpecs());

            // The order's corp comes from the customer's org. Only when that lookup fails is the
            // worker's corp used, and the failure is logged with the customer record.
            CorpInfoEntity corpInfo = _orgService.getOrgCorpInfo(customer);
            if (corpInfo == null) {
                //客户对应的企业信息有误时，改用家政工的企业信息
                logger.error("{} = {} is error", customer.getTel(), JSONUtil.obj2Json(customer));
                corpInfo = _orgService.getOrgCorpInfo(workerentity);
            }

            // Org, customer and address fields are copied from the loaded customer and address,
            // not from the request, so client values for them are overwritten.
            houseWorkerOrderEntity.setOrgId(customer.getOrgId());
            houseWorkerOrderEntity.setOrgType(customer.getOrgType());
            houseWorkerOrderEntity.setCorpId(corpInfo.getId());
            houseWorkerOrderEntity.setCommentScore(-1);
            // A fresh order code comes from the global service. The other endpoints find the order
            // by this code within its corp.
            houseWorkerOrderEntity.setCode(_globalService.genOrderCode());
            houseWorkerOrderEntity.setCustomerName(customer.getUserName());
            houseWorkerOrderEntity.setCustomerUserId(customer.getId());
            houseWorkerOrderEntity.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
            houseWorkerOrderEntity.setCustomerProvince(addressentity.getProvince());
            houseWorkerOrderEntity.setCustomerCity(addressentity.getCity());
            houseWorkerOrderEntity.setCustomerDistrict(addressentity.getDistrict());
            houseWorkerOrderEntity.setCustomerCommunity(addressentity.getCommunity());
            houseWorkerOrderEntity.setCustomerAddress(addressentity.getAddress());
            houseWorkerOrderEntity.setCustomerLat(addressentity.getLat());
            houseWorkerOrderEntity.setCustomerLng(addressentity.getLng());
            houseWorkerOrderEntity.setCustomerAddressid(addressentity.getId());
            houseWorkerOrderEntity.setCustomerTelephone(customer.getTel());

            houseWorkerOrderEntity.setGoodsId(pdserviceEntity.getId());
            houseWorkerOrderEntity.setGoodsName(pdserviceEntity.getName());
            houseWorkerOrderEntity.setGoodsCategory(pdserviceEntity.getCategory());
            houseWorkerOrderEntity.setGoodsType(GoodsTypeEnum.service.getIndex());
            houseWorkerOrderEntity.setCommissionRatio(bean.getCommissionRatio());

            // The quantity is rewritten from the bean in hundredths. For area pricing this
            // converts the settlement area set above back again, so 80.0 becomes 8000.
            houseWorkerOrderEntity.setGoodsValue(Math.round(bean.getGoodsValue()*100));

            // A new order starts as an unpaid cash order: actual payment 0, progress none, both
            // audit states None and a local data source.
            houseWorkerOrderEntity.setPayment(payment);
            houseWorkerOrderEntity.setPayType(PayTypeEnum.PAY_CASH.getIndex());
            houseWorkerOrderEntity.setActualPayment(0L);
            houseWorkerOrderEntity.setDesc1(HomeKeepingUtils.trimString(bean.getDesc1(),255));
            houseWorkerOrderEntity.setBookTime(0L);
            houseWorkerOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());
            houseWorkerOrderEntity.setIntentionTime(0L);
            houseWorkerOrderEntity.setCreateUserid(workerentity.getId());
            houseWorkerOrderEntity.setCreateUserType(UserTypeEnum.houseworker.getIndex());
            houseWorkerOrderEntity.setCreateTime(System.currentTimeMillis());
            houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            houseWorkerOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            // bookTime and intentionTime end up as the request's values, or 0 when absent,
            // replacing the 0 written a few lines above.
            houseWorkerOrderEntity.setBookTime(bean.getBookTime()==null?0:bean.getBookTime());
            houseWorkerOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());
            houseWorkerOrderEntity.setIntentionTime(bean.getIntentionTime()==null?0:bean.getIntentionTime());
            houseWorkerOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrderEntity.setCanModifyGoodsValue(bean.getCanModifyGoodsValue() == null ? 0:bean.getCanModifyGoodsValue());
            houseWorkerOrderEntity.setSalesmanUserId(workerentity.getId());
            houseWorkerOrderEntity.setSalesmanUserType(UserTypeEnum.houseworker.getIndex());
            houseWorkerOrderEntity.setSalesmanUserName(workerentity.getUserName());
            // The address is locked against modification and deletion only after the order has
            // been added, so a failure in add leaves the address editable.
            HouseServiceOrderEntity result = (HouseServiceOrderEntity)_houseWorkerOrderService.add(houseWorkerOrderEntity);
            addressentity.setCanModify(0);
            addressentity.setCanDelete(0);
            _userAddressService.updateAddress(addressentity);//修改地址不可删除标志
            msg.setData(result);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(null,"系统异常");
        }
    }

    /**
     * 工单负责人修改工程面积，修改订单产值信息
     * @param request
     * @param token
     * @param dataJson
     * @param response
     * @return
     * @throws Exception
     */
    @POST
    @Path("/modifyGoodsValue")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse modifyGoodsValue(@Context HttpRequest request,
                                          @HeaderParam("Authorization") String token,
                                          String dataJson,
                                          @Context HttpResponse response) throws Exception{
        // Lets the chief worker on an order change its quantity and recompute its payment. The
        // body carries workerOrderId and goodsValue, and for area pricing also constructionArea,
        // buildPrivateArea and givenArea.
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            logger.info("dataJson:{}",dataJson);

            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            JSONObject queryObj = JSONObject.parseObject(dataJson);

            Long workerOrderId = queryObj.getLong("workerOrderId");         //家政工订单id
            Double goodsValue = queryObj.getDouble("goodsValue");           //产品数量
            // goodsValue is required even for area pricing, where the sum of the areas replaces it
            // below.
            if (workerOrderId == null || workerOrderId<1 || goodsValue == null) {
                msg.setMsg("参数错误");
                msg.setCode(-1L);
                return msg;
            }
            //以下三项产品数量修改时，需要更新客户服务地址表(根据服务订单)对应的面积值
            Double constructionArea = queryObj.getDouble("constructionArea"); //施工面积
            Double buildPrivateArea = queryObj.getDouble("buildPrivateArea"); //建筑专属面积
            Double givenArea = queryObj.getDouble("givenArea");               //赠送面积

            HouseWorkerOrderLinkEntity workerOrderLinkEntity = _orderHouseWorkerLinkService.get(workerOrderId);
            if (workerOrderLinkEntity == null) {
                return ObjMsgResponse.FAIL(-1L, "家政工订单不存在");
            }
            // Ownership is matched by mobile before the chief flag is checked. The chief flag must
            // be exactly 1.
            if (!Objects.equals(workerOrderLinkEntity.getHouseWorkerMobile(), workerEntity.getMobile())) {
                return ObjMsgResponse.FAIL(-2L, "不是您的订单");
            }
            //只有负责人才能修改
            if (workerOrderLinkEntity.getChief() == null || workerOrderLinkEntity.getChief() != 1) {
                return ObjMsgResponse.FAIL(-1L, "只有负责人才能修改信息");
            }
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderService.getOrderByCode(workerEntity.getCorpId(),workerOrderLinkEntity.getOrderCode());
            if(serviceOrderEntity == null){
                return ObjMsgResponse.FAIL(-1L, "服务订单不存在");
            }

            // Only orders whose canModifyGoodsValue is 1 can be edited; null or any other value
            // refuses the change.
            if(serviceOrderEntity.getCanModifyGoodsValue() == null || serviceOrderEntity.getCanModifyGoodsValue() !=1){
                msg.setCode(-1L);
                msg.setMsg("不允许修改");
                return msg;
            }

            logger.error("can modify");
            // Each area is converted to hundredths, and a missing area counts as 0. For area
            // pricing the quantity is their sum: 60.5, 10 and 5 give 6050+1000+500 = 7550.
            Long area1 = constructionArea == null ? 0L : Math.round(constructionArea * 100) ;
            Long area2 = buildPrivateArea == null ? 0L : Math.round(buildPrivateArea * 100);
            Long area3 = givenArea == null ? 0L : Math.round(givenArea * 100);

            Long goodsValue2 = Math.round(goodsValue * 100);
            if (serviceOrderEntity.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
                goodsValue2 = area1 + area2 + area3;
            }

            serviceOrderEntity.setGoodsValue(goodsValue2);
            // Payment is quantity times actual price divided by 100. For example, quantity 7550
            // with price 3000 gives 7550*3000/100 = 226500.
            serviceOrderEntity.setPayment(serviceOrderEntity.getGoodsValue() * serviceOrderEntity.getActualPrice()/100);
            serviceOrderEntity.setBookTime(null);
            serviceOrderEntity.setIntentionTime(null);
            _houseWorkerOrderService.updateToDb(serviceOrderEntity);

            logger.info("修改数量 {} - {} 导致修改产值：{}", goodsValue, goodsValue2, serviceOrderEntity.getPayment()*1.0/100);

            // The customer address is synced only for area pricing with a positive address id. Its
            // three areas are written, together with a settlement area equal to their sum, so the
            // address matches the order's new quantity.
            Long userAddressId = serviceOrderEntity.getCustomerAddressid();
            if (serviceOrderEntity.getPricePolicy() == PricePolicyEnum.homeArea.getIndex() && userAddressId != null && userAddressId > 0) {
                UserAddressEntity userAddressEntity = _orgUserAddressService.get(userAddressId);
                if (userAddressEntity != null && serviceOrderEntity.getGoodsValue() == area1+area2+area3) {
                    userAddressEntity.setConstructionArea(area1);
                    userAddressEntity.setBuildPrivateArea(area2);
                    userAddressEntity.setGivenArea(area3);
                    userAddressEntity.setSettlementArea(area1+area2+area3);
                    _orgUserAddressService.updateAddress(userAddressEntity);
                }
            }

            return msg;
        } catch (Exception e) {
            // On failure the code is set to the system error, while the message stays empty.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    /**
     * 我的服务订单
     * @param request
     * @param token
     * @param dataJson{startTime,endTime,type,isShop,pageNum,pageSize}
     * @param response
     * @return
     * @throws Exception
     */
    @POST
    @Path("/shopper/getMyServiceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getMyServiceOrder(@Context HttpRequest request,
                                       @HeaderParam("Authorization") String token,
                                       String dataJson,
                                       @Context HttpResponse response) throws Exception{
        // Pages service orders by progress type, keeping only those whose bookTime lies between
        // the bounds. By default these are the orders the worker created. With isShop set to a
        // non-zero value, they are the orders of the worker's org.
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = queryObj.getInteger("pageSize");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Missing bounds widen the window: startTime becomes 0 and endTime 200 years ahead,
            // that is now + 86400000*365*200 = now + 6307200000000 ms.
            if (startTime == null) {
                startTime = 0L;
            }
            if (endTime == null) {
                endTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1) * 365 * 200;
            }
            Integer type = queryObj.getInteger("type");
            Integer isShop = queryObj.getInteger("isShop");   //是否查店铺订单
            List<HouseServiceOrderEntity> entityList = null;
            long ncount = 0;

            if (isShop == null || isShop == 0) {
                //查我的订单
                Wheres wheres = Wheres.where()
                        .equal("createUserid", workerEntity.getId())
                        .equal("createUserType", UserTypeEnum.houseworker.getIndex())
                        .equal("orderProgress",type)
                        .gt("bookTime",startTime)
                        .lt("bookTime", endTime);
                // The count and the page use the same conditions, so the count is the size of the
                // full match, not the page length.
                ncount = _houseWorkerOrderService.getCountBySql(wheres);
                entityList = _houseWorkerOrderService.findOrdersBySql(wheres, pageNum, pageSize);
            } else {
                Wheres wheres = Wheres.where()
                        .equal("orgId", workerEntity.getOrgId())
                        .equal("orgType", workerEntity.getOrgType())
                        .equal("orderProgress",type)
                        .gt("bookTime",startTime)
                        .lt("bookTime", endTime);
                ncount =  _houseWorkerOrderService.getCountBySql(wheres);
                entityList = _houseWorkerOrderService.findOrdersBySql(wheres, pageNum, pageSize);
            }
            msg.setCount(ncount);
            // Each order is wrapped as a HouseServiceOrderView. Its links are not loaded and the
            // payment override used elsewhere is not applied.
            for (HouseServiceOrderEntity entity : entityList) {
                HouseServiceOrderView serverOrderView = new HouseServiceOrderView(entity);
                msg.getData().add(serverOrderView);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(null,"系统异常");
        }
    }

    /**
     * 查询服务订单下的工单
     * @param request
     * @param token
     * @param dataJson{code}
     * @param response
     * @return
     * @throws Exception
     */
    @POST
    @Path("/serviceOrder/houseWorkerOrder")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getHouseWorkerOrder(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String token,
                                      String dataJson,
                                      @Context HttpResponse response) throws Exception{
        // Lists the links on a service order, identified by code within the caller's corp, leaving
        // out cancelled and refused links.
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            String code = queryObj.getString("code");
            if (StringUtils.isEmpty(code)) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }
            // The order must exist in the caller's corp. Its links are then fetched with the
            // order's own corp id, which here is the same value.
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderService.getOrderByCode(workerEntity.getCorpId(),code);
            if (serviceOrderEntity == null) {
                return ObjMsgResponse.FAIL(-1L, "订单号不存在");
            }
            List<HouseWorkerOrderLinkEntity> houseWorkerLinkList = _orderHouseWorkerLinkService.getWorkerLinkOrders(serviceOrderEntity.getCorpId(), code);
            for (HouseWorkerOrderLinkEntity item : houseWorkerLinkList) {
                if(item.getOrderProgress()==Order4ProgressEnum.cancel.getIndex() || item.getOrderProgress()==Order4ProgressEnum.refuse.getIndex()){
                    continue;
                }
                HouseWorkerOrderLinkView linkView2 = new HouseWorkerOrderLinkView(item);
                msg.getData().add(linkView2);
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(null,"系统异常");
        }
    }

    /**
     * Loads a service order by primary id and returns it with its links copied into the view.
     */
    @POST
    @Path("serviceOrder/info")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getserviceorderinfo(@Context HttpRequest request,
                                @HeaderParam("Authorization") String token,
                                String dataJson,
                                @Context HttpResponse response) throws Exception{
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long id = queryObj.getLong("id");
            if (id == null) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }

            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerentity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }


            HouseServiceOrderEntity serverOrder = (HouseServiceOrderEntity)_houseWorkerOrderService.get(id);
            if(serverOrder == null){
                return ObjMsgResponse.FAIL(-1L, "订单不存在");
            }
            // Access is granted if any one of these holds: same corp; created by this worker as a
            // houseworker; or same org id and org type. A denied order gets the same "order not
            // found" answer as a missing one.
            boolean isOwnCorp = Objects.equals(serverOrder.getCorpId(), workerentity.getCorpId());
            boolean isOwnOrder = Objects.equals(serverOrder.getCreateUserid(), workerentity.getId())
                    && Objects.equals(serverOrder.getCreateUserType(), UserTypeEnum.houseworker.getIndex());
            boolean isOwnShop = Objects.equals(serverOrder.getOrgId(), workerentity.getOrgId())
                    && Objects.equals(serverOrder.getOrgType(), workerentity.getOrgType());
            if (!isOwnCorp && !isOwnOrder && !isOwnShop) {
                return ObjMsgResponse.FAIL(-1L, "订单不存在");
            }

            HouseServiceOrderView result = new HouseServiceOrderView(serverOrder);
            List<HouseWorkerOrderLinkEntity> orderhouseworkerlinkentitys = _orderHouseWorkerLinkService.getWorkerLinkOrders(serverOrder.getCorpId(),serverOrder.getCode());
            // Unlike info and getHouseWorkerOrder, no progress filter is applied here. Every link
            // returned by getWorkerLinkOrders goes to copyHouseWorkerOrderLink.
            result.copyHouseWorkerOrderLink(orderhouseworkerlinkentitys);

            msg.setData(result);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(null,"系统异常");
        }
    }

    /**
     * 家政工修改小程序小家政工的状态
     * @param request
     * @param token
     * @param dataJson
     * @param response
     * @return
     * @throws Exception
     */
    @POST
    @Path("/modifyHouseWorkerState")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse modifyHouseWorkerState(@Context HttpRequest request,
                                                  @HeaderParam("Authorization") String token,
                                                  String dataJson,
                                                  @Context HttpResponse response) throws Exception{
        // Lets the chief of an order set the work state on another worker's link for the same
        // order. The body carries myWorkerOrderId (the caller's link), workerOrderId (the target
        // link) and workState.
        if (StringUtils.isEmpty(token)) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            logger.info("dataJson:{}",dataJson);

            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity == null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            JSONObject queryObj = JSONObject.parseObject(dataJson);

            Long myWorkerOrderId = queryObj.getLong("myWorkerOrderId");     //操作人订单id
            Long workerOrderId = queryObj.getLong("workerOrderId");         //作用家政工订单id
            Integer workState = queryObj.getInteger("workState");           //家政工小程序上的状态，固定服务项
            HouseWorkStateEnum houseWorkStateTypeEnum = HouseWorkStateEnum.valueOf(workState);
            // Both ids must be at least 1, and workState must map to a HouseWorkStateEnum.
            if (myWorkerOrderId == null || myWorkerOrderId<1|| workerOrderId ==null || workerOrderId<1 || houseWorkStateTypeEnum==null) {
                return ObjMsgResponse.FAIL(-1L, "请求参数错误");
            }
            // A chief cannot target their own link. Equal ids are rejected before anything is
            // loaded.
            if (myWorkerOrderId.equals(workerOrderId)) {
                return ObjMsgResponse.FAIL(-1L, "不能修改自己哦");
            }
            // A missing caller link fails with code -1 and a missing target link with code -2.
            HouseWorkerOrderLinkEntity myWorkerOrderLinkEntity = _orderHouseWorkerLinkService.get(myWorkerOrderId);
            if (myWorkerOrderLinkEntity == null) {
                return ObjMsgResponse.FAIL(-1L, "家政工订单不存在");
            }
            HouseWorkerOrderLinkEntity workerOrderLinkEntity = _orderHouseWorkerLinkService.get(workerOrderId);
            if (workerOrderLinkEntity == null) {
                return ObjMsgResponse.FAIL(-2L, "家政工订单不存在");
            }
            // Ownership is checked only on the caller's link. The target is tied to the caller's
            // link by order code below.
            if (!myWorkerOrderLinkEntity.getHouseWorkerMobile().equals(workerEntity.getMobile())) {
                return ObjMsgResponse.FAIL(-2L, "不是您的订单");
            }
            // Chief status means the chief flag on the caller's link equals 1.
            if (myWorkerOrderLinkEntity.getChief() == null || myWorkerOrderLinkEntity.getChief() != 1) {
                return ObjMsgResponse.FAIL(-2L, "只有负责人才有权限");
            }
            if (!Objects.equals(myWorkerOrderLinkEntity.getOrderCode(), workerOrderLinkEntity.getOrderCode())) {
                return ObjMsgResponse.FAIL(-2L, "不是同一服务订单");
            }
            // Only workState changes on the target link; its progress and timestamps are left as
            // they are.
            workerOrderLinkEntity.setWorkState(houseWorkStateTypeEnum.getIndex());
            _orderHouseWorkerLinkService.updateHouseWorkerOrder(workerOrderLinkEntity);

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

}
