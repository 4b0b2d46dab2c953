/*
 * Provides JSON POST endpoints that let an organisation list, view, audit and create courier
 * delivery orders and edit the receipts attached to them. Most endpoints accept only the shop org
 * type, and they reject any order whose orgId differs from the one in the request. Creating an
 * order in save builds a shop order, order product rows and a courier order in that sequence, then
 * links each product to the saved courier order's id. It then sends an SMS to the customer, a
 * message to the courier for courier delivery, and a notice through the RPC client. Receipts are
 * matched to a courier order by its code, and auditing and receipt edits require nstatus 1 and an
 * order that has not yet been approved.
 */
package com.obbedex.webapi.module.eshop.courierorder.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.data.center.zeroc.core.centerCore.MalanMessage;
import com.obbedex.data.center.zeroc.core.centerCore.MessageType;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.PickupWayEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.module.dic.entity.DicCommonTypeEntity;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.product.entity.BrandEntity;
import com.obbedex.walnut.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.walnut.basicservice.module.user.entity.CourierUserEntity;
import com.obbedex.walnut.basicservice.module.user.entity.OrgUserAddressEntity;
import com.obbedex.walnut.basicservice.module.user.entity.TelephoneUserInfoEntity;
import com.obbedex.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.obbedex.walnut.eshopservice.common.constants.ExpressWayEnum;
import com.obbedex.walnut.eshopservice.common.constants.Order4LogisticsProgressEnum;
import com.obbedex.walnut.eshopservice.common.constants.OrderPayStatusEnum;
import com.obbedex.walnut.eshopservice.common.constants.OrderStatusEnum;
import com.obbedex.walnut.eshopservice.common.constants.OrderTimeTypeEnum;
import com.obbedex.walnut.eshopservice.module.courier.entity.CourierOrderReceiptEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.CourierOrderEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.common.constant.DicTypeEnum;
import com.obbedex.webapi.module.eshop.courierorder.bean.CourierOrderAuditBean;
import com.obbedex.webapi.module.eshop.courierorder.bean.CourierOrderBean;
import com.obbedex.webapi.module.eshop.courierorder.bean.CourierOrderProductBean;
import com.obbedex.webapi.module.eshop.courierorder.bean.CourierOrderReceiptBean;
import com.obbedex.webapi.module.eshop.courierorder.logic.ICourierOrderLogic;
import com.obbedex.webapi.module.eshop.courierorder.logic.ICourierOrderReceiptLogic;
import com.obbedex.webapi.module.eshop.courierorder.view.CourierOrderReceiptView;
import com.obbedex.webapi.module.eshop.courierorder.view.EshopCourierOrderView;
import com.obbedex.webapi.module.eshop.order.logic.IOrderProductLogic;
import com.obbedex.webapi.module.eshop.order.logic.IShopOrderLogic;
import com.obbedex.webapi.module.eshop.order.vo.OrderProductView;
import com.obbedex.webbase.api.response.ListMsgResponse;
import com.obbedex.webbase.api.response.MsgResponse;
import com.obbedex.webbase.api.response.ObjMsgResponse;
import com.obbedex.webbase.api.zeroc.ZerocCenterRPCClient;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.IEntityLogic;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.webbase.module.platform.dic.logic.IDicLogic;
import com.obbedex.webbase.module.product.logic.IBrandLogic;
import com.obbedex.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4TelephoneLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4WeixinLogic;
import com.obbedex.webbase.module.user.common.logic.ITelephoneUserLogic;
import com.obbedex.webbase.module.user.common.logic.IWeixinUserLogic;
import com.obbedex.webbase.module.user.courier.logic.ICourierUserLogic;
import com.obbedex.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 门店网点(物流)
 * 快递员
 */
@Path("/silasmgr/eshop/courier/order")
@Produces({"application/json"})
@NettyController
public class CourierOrderController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(CourierOrderController.class);

    // Store for courier orders, used by every endpoint here for lookup, paging, save and update.
    @Inject
    private ICourierOrderLogic _courierOrderLogic;

    @Inject
    private IBrandLogic brandLogic;

    @Inject
    private IWeixinAccountLogic weixinAccountLogic;

    @Inject
    private IWeixinUserLogic weixinUserLogic;

    @Inject
    private ITelephoneUserLogic telephoneUserLogic;

    @Inject
    private IOrgUser4TelephoneLogic telephoneUserShopLogic;

    @Inject
    private IOrgUser4WeixinLogic weixinUserShopLogic;

    @Inject
    private IDicLogic _dicCommonTypeLogic;

    // Resolves shop products by id, both when pricing new orders in save and when building
    // receipts in receiptUpdate.
    @Inject
    private IOrgProductLogic shopProductLogic;


    @Inject
    private IShopOrderLogic eshopOrderLogic;

    // Order product rows, written in save and read back by courierOrderId in getCourierOrder.
    @Inject
    private IOrderProductLogic _orderProductLogic;

    // Receipt rows, which are linked to a courier order through its code rather than its id.
    @Inject
    private ICourierOrderReceiptLogic courierOrderReceiptLogic;

    // Courier lookups by courierId, used only for courier-delivery orders (orderType 0) in save.
    @Inject
    private ICourierUserLogic weixinCourierLogic;

    // Customer addresses; one address supplies all customer name, phone and location fields of
    // both the shop order and the courier order.
    @Inject
    private IOrgUserAddressLogic customerAddressLogic;

    
    // RPC client whose core order proxy sends the SMS, the courier message and the courier-order
    // notice at the end of save.
    @Inject
    private ZerocCenterRPCClient _zerocCenterRPCService;
    @Inject
    IShopLogic _shopLogic;


    // Paged search of courier orders for one organisation: reads filters from the JSON body, turns
    // the optional type shortcut into status filters, and returns the total match count plus one
    // page of views.
    @POST
    @Path("findlist")
    @Produces({"application/json" })
    @RequiresPermissions("eshop.courierorder.view")
    @PermissionName("快递员物流订单查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Every response starts as success with code 0 and an empty message; validation failures
        // and the catch block below overwrite both.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent; the cast needs an
            // integer-typed JSON value, and any other type throws into the catch and becomes a
            // system error.
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            String code = queryObj.getString("code");
            Long courierId = queryObj.getLong("courierId");
            Integer type = queryObj.getInteger("type");
            String payType = queryObj.getString("payType");
            String customerName = queryObj.getString("customerName");
            String customerTelephone = queryObj.getString("customerTelephone");
            Integer receiptAudit = queryObj.getInteger("receiptAudit");
            String auditUserName = queryObj.getString("auditUserName");
            String auditUserTelephone = queryObj.getString("auditUserTelephone");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // orgId and orgType are both mandatory because one of them always ends up in the
            // filter below; if either is missing the request fails with -10 before any query runs.
            if (orgId == null || orgType == null) {
                msg.setCode((long)-10);
                msg.setMsg("参数错误");
                return msg;
            } 
            // The inherited helper maps the org to a list of shop ids; the list decides below
            // whether the filter uses a set of shops or this exact org.
            List<Object> shopIdList = getShopIdFromCorpList(orgType, orgId);
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");


            String customerProvince = queryObj.getString("customerProvince");
            String customerCity = queryObj.getString("customerCity");
            String customerDistrict = queryObj.getString("customerDistrict");

            // A request-supplied nstatus is used only when type is null or outside 0..5; each
            // known type replaces it.
            Integer nstatus = queryObj.getInteger("nstatus");
            // Type presets: 0 means not yet started; 1 means confirmed with receiptAudit 0; 2
            // means finished and not audited (0); 3 means finished and rejected (-1); 4 means
            // finished and approved (1); 5 means cancelled with receiptAudit reset to null. For
            // example, type 3 overrides nstatus and receiptAudit from the body with finished and
            // -1.
            if (type != null) {
                switch (type) {
                    case 0:
                        nstatus = Order4LogisticsProgressEnum.none.getIndex();
                        break;
                    case 1:
                        nstatus = Order4LogisticsProgressEnum.sure.getIndex();
                        receiptAudit = 0;
                        break;
                    case 2:
                        nstatus = Order4LogisticsProgressEnum.finished.getIndex();
                        receiptAudit = 0;
                        break;
                    case 3:
                        nstatus = Order4LogisticsProgressEnum.finished.getIndex();
                        receiptAudit = -1;
                        break;
                    case 4:
                        nstatus = Order4LogisticsProgressEnum.finished.getIndex();
                        receiptAudit = 1;
                        break;
                    case 5:
                        nstatus = Order4LogisticsProgressEnum.cancel.getIndex();
                        receiptAudit = null;
                        break;
                }

            }
            logger.debug("" + type + " - " + nstatus + "  " + receiptAudit);
            // createTime bounds are exclusive on both sides (gt and lt), and results are sorted
            // newest first.
            Wheres where = Wheres.where().like("code", code).equal("payType", payType).equal("courierId", courierId)
                    .equal("nstatus", nstatus).equal("receiptAudit", receiptAudit).like("customerName", customerName)
                    .like("customerTelephone", customerTelephone)
                    .like("auditUserName", auditUserName).like("auditUserTelephone", auditUserTelephone)
                    .gt("createTime", startTime).lt("createTime", endTime)
                    .equal("customerProvince", customerProvince).equal("customerCity", customerCity)
                    .equal("customerDistrict", customerDistrict)
                    .orderDesc("createTime");
            // A non-empty shop id list filters orgId by membership and ignores orgType; an empty
            // list filters on this exact orgId and orgType pair.
            if (shopIdList.size() > 0) {
            	where = where.in("orgId", shopIdList);
            } else {
            	where = where.equal("orgId", orgId).equal("orgType", orgType);
            }

            // The count uses the same filter as the page query, so it is the total across all
            // pages and not the size of this page.
            msg.setCount(_courierOrderLogic.getWhereCount(CourierOrderEntity.class, where));
            // The cast reaches the paged findWhere on the generic entity logic; pageNum comes from
            // the body unchanged.
            List<CourierOrderEntity> entityList = ((IEntityLogic) _courierOrderLogic).findWhere(CourierOrderEntity.class, where, pageNum, pageSize);
            for (CourierOrderEntity entity : entityList) {
                msg.getData().add(new EshopCourierOrderView(entity));
            }
        } catch (Exception e) {
            // A malformed body, a bad cast or any store failure ends here; the exception message
            // is returned to the client with the system error code.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    // Returns one courier order with its products and receipts, for a shop that owns it.
    @Path("get")
    @POST
    @Produces({"application/json"})
    @RequiresPermissions("eshop.courierorder.view")
    public MsgResponse getBusinessOrder(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long id = queryObj.getLong("id");
            // The id, the orgId and the shop org type are all required, and all three failures
            // share code -10.
            if (id == null || orgId==null || orgType != OrgTypeEnum.shop.getIndex()) {
                msg.setCode((long)-10);
                msg.setMsg("订单号为空");
                return msg;
            }
            CourierOrderEntity orderEntity = _courierOrderLogic.get(id);
            // A missing order and an order owned by another org both return -110 with the same
            // message.
            if (orderEntity == null || orgId.longValue() != orderEntity.getOrgId().longValue()) {
                msg.setCode((long)-110);
                msg.setMsg("订单不存在");
                return msg;
            }
            EshopCourierOrderView view = getCourierOrder(orderEntity);
            msg.setData(view);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    // Batch version of get: takes comma-separated order ids and returns one full view per id, in
    // request order.
    @Path("/audit/get")
    @POST
    @Produces({"application/json"})
    @RequiresPermissions("eshop.courierorder.view")
    public MsgResponse getAuditOrder(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String cookie, String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Only shops may call this; orgId is not checked here, but it is compared against
            // every loaded order below.
            if (orgType != OrgTypeEnum.shop.getIndex()) {
                msg.setCode((long)-1);
                msg.setMsg("不是门店");
                return msg;
            }
            String ids = queryObj.getString("ids");
            if (StringUtils.isEmpty(ids)) {
                msg.setCode((long)-10);
                msg.setMsg("订单号为空");
                return msg;
            }
            // Empty pieces are skipped, so "5,,7" loads orders 5 and 7; a non-numeric piece makes
            // Long.valueOf throw, which becomes a system error.
            String[] orderIds = ids.split(",");
            for (String id : orderIds) {
                if (!StringUtils.isEmpty(id)) {
                    CourierOrderEntity orderEntity = _courierOrderLogic.get(Long.valueOf(id));
                    // The first missing or foreign id ends the request with -110, and views
                    // already added for earlier ids stay in the data list.
                    if (orderEntity == null || orderEntity.getOrgId().longValue() != orgId.longValue()) {
                        msg.setCode((long)-110);
                        msg.setMsg("订单不存在");
                        return msg;
                    }
                    EshopCourierOrderView view = getCourierOrder(orderEntity);
                    msg.getData().add(view);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    // Builds the detailed view: the base view from the entity, the order product rows whose
    // courierOrderId is this order's id, and the receipts whose courierCode equals this order's
    // code.
    private EshopCourierOrderView getCourierOrder(CourierOrderEntity orderEntity){
        EshopCourierOrderView view = new EshopCourierOrderView(orderEntity);
        OrderProductEntity param = new OrderProductEntity();
        param.setCourierOrderId(orderEntity.getId());
        List<OrderProductEntity> plist =  _orderProductLogic.find(param, null, null, null);
        List<OrderProductView> pviews = Lists.newArrayList();
        plist.forEach(item->{
            OrderProductView pdView = new OrderProductView(item);
            // For each product linked to a courier order, that order is reloaded to copy the
            // courier id, the courier name and the courier order code onto the product view.
            if(item.getCourierOrderId()!=null) {
                CourierOrderEntity courerOrder = _courierOrderLogic.get(item.getCourierOrderId());
                pdView.setCourierId(courerOrder.getCourierId());
                pdView.setCourierName(courerOrder.getCourierName());
                pdView.setCourierCode(courerOrder.getCode());
            }

            pviews.add(pdView);
        });
        view.setProducts(pviews);

        // Receipts are matched by courier code, so a receipt joins the view only when its
        // courierCode equals this order's code.
        CourierOrderReceiptEntity cparam = new CourierOrderReceiptEntity();
        cparam.setCourierCode(orderEntity.getCode());
        List<CourierOrderReceiptEntity> rlist =courierOrderReceiptLogic.find(cparam,null,null,null);
        List<CourierOrderReceiptView> rviews = Lists.newArrayList();
        rlist.forEach(item->{
            CourierOrderReceiptView receiptView = new CourierOrderReceiptView(item);
            rviews.add(receiptView);
        });
        view.setReceipts(rviews);
        return view;
    }

    // Approves or rejects receipts for several courier orders at once. A first pass validates
    // every id and collects the entities; a second pass writes the audit result. Because each
    // check returns before the update loop, no order is changed when any id in the list fails.
    @Path("/audit/order")
    @POST
    @Produces({ "application/json" })
    @RequiresPermissions("eshop.courierorder.audit")
    @PermissionName("门店快递员物流单回单审核")
    public MsgResponse auditOrder(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, CourierOrderAuditBean bean) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // audit and a non-empty id list are required; the login check comes after them, so a
            // bad request fails before any token lookup.
            if (bean.getAudit() == null || StringUtils.isEmpty(bean.getCourierOrderIds())) {
                msg.setCode((long)-10);
                msg.setMsg("请求参数错误");
                return msg;
            }
            // The logged-in platform user becomes the recorded auditor; the inherited checkLogin
            // fills msg on failure.
            PlatformUserEntity user = getUserByToken(cookie);
            if (!checkLogin(user, msg)) {
                return msg;
            }
            String[] orderIds = bean.getCourierOrderIds().split(",");
            List<CourierOrderEntity> result = Lists.newArrayList();
            for (String id : orderIds) {
                if (!StringUtils.isEmpty(id)) {
                    CourierOrderEntity orderEntity = _courierOrderLogic.get(Long.valueOf(id));
                    // Each order must belong to the bean's orgId; note that orgType is not checked
                    // in this endpoint.
                    if (orderEntity == null || orderEntity.getOrgId().longValue() != bean.getOrgId().longValue()) {
                        msg.setCode((long)-110);
                        msg.setMsg("订单不存在");
                        return msg;
                    }
                    // Only orders whose delivery status is 1 can be audited, and a null status is
                    // rejected as well.
                    if (orderEntity.getNstatus() == null || orderEntity.getNstatus() != 1) {
                        msg.setCode((long)-110);
                        msg.setMsg("订单未配送完成");
                        return msg;
                    }

                    // Orders already approved (1) or rejected (-1) are refused, so only orders
                    // with a null or other receiptAudit value, such as the 0 set at creation, get
                    // through.
                    if (orderEntity.getReceiptAudit() != null && orderEntity.getReceiptAudit() == 1) {
                        msg.setCode((long)-110);
                        msg.setMsg("订单已经审核通过");
                        return msg;
                    }
                    if (orderEntity.getReceiptAudit() != null && orderEntity.getReceiptAudit() == -1) {
                        msg.setCode((long)-110);
                        msg.setMsg("订单已经审核");
                        return msg;
                    }
                    result.add(orderEntity);

                    // On approval the order's customer must still exist: a telephone-type customer
                    // is looked up among telephone users, and every other type, null included,
                    // among WeChat users; a missing user fails the whole batch with -210.
                    if (bean.getAudit() == 1) {
                        CourierOrderReceiptEntity cparam = new CourierOrderReceiptEntity();
                        cparam.setCourierCode(orderEntity.getCode());
                        courierOrderReceiptLogic.find(cparam,null,null,null);
                        Long customerId = orderEntity.getCustomerId();
                        Integer type = orderEntity.getCustomerType();
                        if(type != null && type == UserTypeEnum.tel.getIndex()) {
                            TelephoneUserInfoEntity tuentity = telephoneUserLogic.get(customerId);
                            if(tuentity==null){
                                msg.setCode((long)-210);
                                msg.setMsg("订单用户不存在");
                                return msg;
                            }
                        }else{
                            WeixinUserInfoEntity wuentity = weixinUserLogic.get(customerId);
                            if(wuentity==null){
                                msg.setCode((long)-210);
                                msg.setMsg("订单用户不存在");
                                return msg;
                            }
                        }
                    }

                }
            }
            // Write pass: stores the audit value, marks payStatus 1 only on approval, stamps the
            // reason, the time and the auditor's id, image, name and phone, then updates each
            // entity and clears its cache entry.
            for (CourierOrderEntity entity : result) {
                entity.setReceiptAudit(bean.getAudit());
                if (bean.getAudit() == 1)
                    entity.setPayStatus(1);
                entity.setAuditReson(bean.getAuditReson());
                entity.setAuditTime(System.currentTimeMillis());
                entity.setAuditUser(user.getId());
                entity.setAuditUserImge(user.getHeadImage());
                entity.setAuditUserName(user.getName());
                entity.setAuditUserTelephone(user.getTelephone());
                _courierOrderLogic.update(entity);
                _globalService.cleanCache(entity);
            }

            msg.setMsg("审核成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    // Creates a shop-delivered order: validates the request, prices the products, saves a shop
    // order, a courier order and the order products in that sequence, then sends notifications.
    @Path("save")
    @POST
    @Produces({"application/json"})
    @RequiresPermissions("eshop.courierorder.edit")
    @PermissionName("门店快递员物流单编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, CourierOrderBean bean) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // These checks run outside the try, so they return their codes (-1, -2) directly; every
        // later exception goes to the catch.
        if (bean == null || bean.getOrgId() == null || bean.getOrgType() == null) {
            msg.setCode((long)-1);
            msg.setMsg("数据错误");
            return msg;
        }
        if (bean.getOrgType() != OrgTypeEnum.shop.getIndex()) {
            msg.setCode((long)-2);
            msg.setMsg("不是门店");
            return msg;
        }

        try {
            PlatformUserEntity logUser = getUserByToken(cookie);
            if (!checkLogin(logUser, msg)) {
                return msg;
            }
            //验证参数
            if (bean.getOrderType() == null || StringUtils.isEmpty(bean.getPayType()) || bean.getCustomerAddressid()==null || bean.getProducts() == null || bean.getProducts().isEmpty()) {
                // Order type, pay type, a customer address id and at least one product are all
                // required.
                msg.setCode((long)-11);
                msg.setMsg("基础数据错误");
                return msg;
            }
            // orderType 0 (courier delivery) needs a courierId, and orderType 1 (express) needs
            // both an express name and a trade number; any other orderType passes both checks.
            if (bean.getOrderType() == 0 && bean.getCourierId() == null) {
                msg.setCode((long)-12);
                msg.setMsg("快递员数据错误");
                return msg;
            }
            if (bean.getOrderType() == 1 && (StringUtils.isEmpty(bean.getExpressName()) || StringUtils.isEmpty(bean.getExpressTrade()))) {
                msg.setCode((long)-13);
                msg.setMsg("物流数据错误");
                return msg;
            }
            // Each product line needs an id, a count and a price; this reuses code -13, the same
            // code as the express-data error.
            for (CourierOrderProductBean product : bean.getProducts()) {
                if (product.getShopProductId() == null || product.getCount() == null || product.getPrice() == null) {
                    msg.setCode((long)-13);
                    msg.setMsg("产品数据错误");
                    return msg;
                }
            }

            // courier stays null unless orderType is 0; the product linking, the courier message
            // and createCourierOrder all depend on that.
            CourierUserEntity courier = null;
            //判断快递员
            if (bean.getOrderType() == 0) {
                //快递员送货
                courier = weixinCourierLogic.get(bean.getCourierId());
                if (courier == null) {
                    msg.setCode((long)-110);
                    msg.setMsg("快递员不存在");
                    return msg;
                }
                // A courier whose isWork is 1 is refused with -150.
                if (courier.getIsWork() != null && courier.getIsWork() == 1) {
                    msg.setCode((long)-150);
                    msg.setMsg("快递员已经下班");
                    return msg;
                }
            }

            // The address must exist; it supplies every customer field of both orders.
            OrgUserAddressEntity address = customerAddressLogic.get(bean.getCustomerAddressid());
            if (address == null) {
                msg.setCode((long)-120);
                msg.setMsg("客户地址不存在");
                return msg;
            }
            // The shop supplies the orgId and corpId of the shop order and the pickup address of
            // each product.
            ShopInfoEntity shop = _shopLogic.get(bean.getOrgId());

            //生成代码
            String couriercode = _globalService.genOrderCode();
            // Two codes come from the same generator: the first becomes the courier order's code,
            // this one the shop order's code, which is also written onto each product row.
            String ordercode = _globalService.genOrderCode();

            // The shop order is built before pricing; its totals are filled in after the product
            // loop.
            ShopOrderEntity order = createShopOrder(ordercode, bean, courier, address, shop);
            //生成订单
            Long payment = 0L;
            // payment and postfee accumulate in cents across all product lines.
            Long postfee = 0L;
            List<OrderProductEntity> products = Lists.newArrayList();
            for (CourierOrderProductBean pbean : bean.getProducts()) {

                // A missing shop product aborts with -130; at this point nothing has been saved
                // yet, because every save comes after the loop.
                OrgProductEntity product = shopProductLogic.get(pbean.getShopProductId());
                if (product == null) {
                    msg.setCode((long)-130);
                    msg.setMsg("门店产品不存在");
                    return msg;
                }
                if (product.getBrandId() != null && product.getBrandId() > 0) {
                    //不用校验商标
                }
                // Converts the request price from yuan to cents with rounding, e.g. 12.5 gives
                // 1250.
                Long courierPrice = (long) Math.round(pbean.getPrice() * 100d);
                // This builds the product row only; its courierOrderId and courierId are set after
                // the courier order is saved.
                OrderProductEntity oproduct = createEshopOrderProduct(order, product, ordercode, shop, pbean.getCount(), bean.getOrderType(), courierPrice, logUser);
                // A product without a carriage fee contributes 0 to postfee.
                Long postPrice = product.getCarriageFee();
                if (postPrice == null)
                    postPrice = 0L;
                // Line totals, e.g. price 1250 and count 3 add 3750 to payment, and a carriage fee
                // of 200 adds 600 to postfee.
                payment += (courierPrice * pbean.getCount());
                postfee += postPrice * pbean.getCount();
                products.add(oproduct);
            }
            // This defaults payStatus to 0 after createShopOrder has already run, so the default
            // reaches only the courier order; createShopOrder handles a null status on its own.
            if (bean.getPayStatus() == null)
                bean.setPayStatus(0);
            // totalFee and payment are both the product sum; postage is kept apart in postFee and
            // is not added to them.
            order.setTotalFee(payment);
            order.setPayment(payment);
            order.setPostFee(postfee);
            //将订单添加到全局订单
            eshopOrderLogic.save(order);
            CourierOrderEntity courierorder = createCourierOrder(couriercode, ordercode, bean, courier, address, payment, postfee, logUser.getId(), shop);
            CourierOrderEntity newOrder = _courierOrderLogic.save(courierorder);
            if (newOrder == null) {
                msg.setCode((long)-111);
                msg.setMsg("保存错误");
                return msg;
            }
            // Products are saved only once the courier order id is known; courierId is set only
            // for courier delivery.
            for (OrderProductEntity product : products) {
                if (courier != null) {
                    product.setCourierId(courier.getId());
                }
                product.setCourierOrderId(newOrder.getId());
                _orderProductLogic.save(product);
            }
            _globalService.cleanCache(courierorder);


            //发送消息

            String telmessage = String.format("尊敬的客户：%s您好，你的物流订单%s已经发货。请注意查收！", courierorder.getCustomerName(), courierorder.getCode());
            // SMS to the customer's telephone, carrying the customer's name and the courier order
            // code.
            MalanMessage customerMessage = new MalanMessage(0, telmessage, courierorder.getCustomerId(), "", "", logUser.getId(),courierorder.getCustomerTelephone());
            _zerocCenterRPCService.getCoreOrderPrx().sendMalanMessageAsync(MessageType.Sms, customerMessage);
            // Only courier-delivery orders message the courier, with the courier order code and
            // the courier's WeChat and open ids.
            if (bean.getOrderType() == 0) {
                //发送快递员消息
                MalanMessage message = new MalanMessage(0, couriercode, courier.getId(), courier.getWeixinId(), courier.getOpenId(), logUser.getId(),"");
                _zerocCenterRPCService.getCoreOrderPrx().sendMalanMessageAsync(MessageType.EorderCourier, message);

            }    
            // The notice carries the shop order code and is sent for every order type.
            _zerocCenterRPCService.getCoreOrderPrx().noticeCourierOrderAsync(ordercode);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }

    // Builds the unsaved shop order. orgId is the shop's id and corpId is the shop's own orgId,
    // and the customer fields are copied from the address. Totals are left for the caller to set.
    private ShopOrderEntity createShopOrder(String ordercode, CourierOrderBean bean, CourierUserEntity courier, OrgUserAddressEntity address, ShopInfoEntity shop) {
        ShopOrderEntity entity = new ShopOrderEntity();
        entity.setCode(ordercode);
        entity.setOrgId(shop.getId());
        entity.setCorpId(shop.getOrgId());
        entity.setPromotionUser(0L);
        entity.setCustomerId(address.getUserId());
        entity.setCustomerType(address.getUserType());
        entity.setCustomerSurName(address.getSurname()); 
        entity.setCustomerAddressid(address.getId());
        entity.setCustomerName(address.getName());
        entity.setCustomerCode(address.getUserCode());
        entity.setCustomerTelephone(address.getTelephone());
        entity.setCustomerProvince(address.getProvince());
        entity.setCustomerCity(address.getCity());
        entity.setCustomerDistrict(address.getDistrict());
        entity.setCustomerAddress(address.getAddress());
        entity.setCustomerFormatAddress(address.getFormatAddress());
        entity.setCustomerLat(address.getLat());
        entity.setCustomerLng(address.getLng());
        // payStatus 1 maps to paid and awaiting receipt; any other non-null value maps to not paid
        // and awaiting payment, the same result as a null status below.
        if (bean.getPayStatus() != null) {
            entity.setPayStatus(bean.getPayStatus() == 1 ? OrderPayStatusEnum.PAY_SUCCESS.getStatus() : OrderPayStatusEnum.PAY_NOTPAY.getStatus());
            entity.setProgressStatus(bean.getPayStatus() == 1 ? OrderProgressEnum.NONE_RECEIVED.getCode() : OrderProgressEnum.NONE_PAY.getCode());
        } else {
            entity.setPayStatus(OrderPayStatusEnum.PAY_NOTPAY.getStatus());
            entity.setProgressStatus(OrderProgressEnum.NONE_PAY.getCode());

        }
        // payTime is stamped with the current time whatever the pay status; delivery is set to
        // today with the two-hour slot.
        entity.setPayTime(System.currentTimeMillis());
        entity.setDeliveryDay(System.currentTimeMillis());
        entity.setDeliverHour(OrderTimeTypeEnum.twoHour.getCode());
        entity.setNstatus(OrderStatusEnum.nomal.getCode());
        entity.setCreateTime(System.currentTimeMillis());
        entity.setIsComment(0);
        
        entity.setRefundedFee(0L);
        return entity;
    }

    // Adds receipts to a finished, not yet approved courier order and optionally records the
    // actual payment. This runs without a try, so exceptions propagate to the framework instead of
    // becoming a system-error response.
    @POST
    @Path("/receipt/update")
    @Produces({"application/json"})
    @RequiresPermissions("eshop.courierorder.edit")
    public MsgResponse receiptUpdate(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, CourierOrderBean bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (bean == null || bean.getOrgId() == null || (bean.getOrgType() != OrgTypeEnum.shop.getIndex())|| bean.getId() == null) {
            msg.setCode((long)-1);
            msg.setMsg("数据错误");
            return msg;
        }
        PlatformUserEntity loginUser = getUserByToken(cookie);
        if (!checkLogin(loginUser, msg)) {
            return msg;
        }
        // A null receipt list is treated as empty; in that case only the actualPayment update
        // below can take effect.
        List<CourierOrderReceiptBean> receipts = bean.getReceipts();
        if (receipts == null)
            receipts = Lists.newArrayList();

        // An order with a null orgId is treated like a missing one, and so is an order belonging
        // to another org.
        CourierOrderEntity order = _courierOrderLogic.get(bean.getId());
        if (order == null || order.getOrgId() == null || order.getOrgId().longValue() != bean.getOrgId().longValue()) {
            msg.setCode((long)-100);
            msg.setMsg("物流订单不存在");
            return msg;
        }


        //判断配送状态
        Integer nstatus = order.getNstatus();
        // Receipts can only be recorded once delivery status is 1.
        if (nstatus == null || nstatus != 1) {
            msg.setCode((long)-101);
            msg.setMsg("物流订单未完成");
            return msg;
        }
        // Only approved orders are locked here; a rejected order (-1) can still take new receipts,
        // unlike in auditOrder.
        if (order.getReceiptAudit() != null && order.getReceiptAudit() == 1) {

            msg.setCode((long)-102);
            msg.setMsg("物流订单审核通过，请勿重复提交");
            return msg;
        }

        // Every receipt is validated and built before any is saved, so one bad entry (-103) aborts
        // with nothing written.
        List<CourierOrderReceiptEntity> saveList = Lists.newArrayList();
        for (CourierOrderReceiptBean repceipt : receipts) {
            if (repceipt.getRealCount() == null || repceipt.getReceiptCount()==null || repceipt.getReceiptTicketcount()==null
            || repceipt.getReceiptLat()==null || repceipt.getReceiptLng()==null) {
                msg.setCode((long)-103);
                msg.setMsg("回单数据错误");
                return msg;
            }

            // The receipt's orderPruductId is looked up as a shop product id, and that product
            // supplies the receipt's product fields.
            OrgProductEntity product = shopProductLogic.get(repceipt.getOrderPruductId());
            if (product == null) {
                msg.setCode((long)-103);
                msg.setMsg("回单产品" + repceipt.getOrderPruductId() + "不存在");
                return msg;
            }
            BrandEntity brand = null;
            // The brand is loaded only for a positive brandId and stays null otherwise.
            if (product.getBrandId() != null && product.getBrandId() > 0) {
                brand = brandLogic.get(product.getBrandId());
            }
            DicCommonTypeEntity spcesMap = _dicCommonTypeLogic.getDicByCode(product.getSpecs(), DicTypeEnum.specs.getDbType());
            DicCommonTypeEntity perunitMap = _dicCommonTypeLogic.getDicByCode(product.getPerunit(), DicTypeEnum.perunit.getDbType());
            CourierOrderReceiptEntity entity = createCourierReceipt(order, product, repceipt, brand,perunitMap,spcesMap);
            saveList.add(entity);
        }

        // Each receipt is saved as a new row and its cache entry cleared.
        for (CourierOrderReceiptEntity entity : saveList) {
            courierOrderReceiptLogic.save(entity);
            _globalService.cleanCache(entity);
        }
        // actualPayment arrives in yuan and is stored in cents, e.g. 25.5 gives 2550; the order is
        // updated only when a value is sent.
        Double actualPayment = bean.getActualPayment();
        if(actualPayment!=null){
            order.setActualPayment(Math.round(actualPayment*100));
            _courierOrderLogic.update(order);
        }
        msg.setMsg("保存成功");
        return msg;
    }

    // Deletes receipts from a finished, not yet approved courier order, with the same order and
    // status checks as receiptUpdate and also without a surrounding try.
    @POST
    @Path("/receipt/delete")
    @Produces({"application/json"})
    @RequiresPermissions("eshop.courierorder.edit")
    public MsgResponse receiptDelete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, CourierOrderBean bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // Besides org, shop type and order id, at least one receipt entry is required.
        if (bean == null || bean.getOrgId() == null || bean.getId() == null || (bean.getOrgType() != OrgTypeEnum.shop.getIndex())|| bean.getReceipts() == null || bean.getReceipts().isEmpty()) {
            msg.setCode((long)-1);
            msg.setMsg("数据错误");
            return msg;
        }
        getUserByToken(cookie);
        List<CourierOrderReceiptBean> receipts = bean.getReceipts();
        CourierOrderEntity order = _courierOrderLogic.get(bean.getId());
        if (order == null || order.getOrgId() == null || order.getOrgId().longValue() != bean.getOrgId().longValue()) {
            msg.setCode((long)-100);
            msg.setMsg("物流订单不存在");
            return msg;
        }
        //判断配送状态
        Integer nstatus = order.getNstatus();
        if (nstatus == null || nstatus != 1) {
            msg.setCode((long)-101);
            msg.setMsg("物流订单未完成");
            return msg;
        }

        if (order.getReceiptAudit() != null && order.getReceiptAudit() == 1) {

            msg.setCode((long)-102);
            msg.setMsg("物流订单审核通过，请勿重复提交");
            return msg;
        }
        List<CourierOrderReceiptEntity> delList = Lists.newArrayList();
        // Each receipt id must exist and carry this order's courier code; the first mismatch
        // returns -103 before anything is deleted.
        for (CourierOrderReceiptBean repceipt : receipts) {
            Long id = repceipt.getId();
            CourierOrderReceiptEntity entity = courierOrderReceiptLogic.get(id);
            if (entity == null || !StringUtils.equals(entity.getCourierCode(), order.getCode())) {
                msg.setCode((long)-103);
                msg.setMsg("回单数据不存在");
                return msg;
            }
            delList.add(entity);
        }

        // Deletion happens only after every entry has passed the check above.
        for (CourierOrderReceiptEntity entity : delList) {
            courierOrderReceiptLogic.delete(entity);
            _globalService.cleanCache(entity);
        }
        msg.setMsg("删除成功");
        return msg;
    }

    // Builds one receipt row. The org comes from the product, the courier fields and the code that
    // links the receipt come from the order, and the counts and position come from the request.
    // buyCount is fixed at 1, and price is the product's list price rather than the ordered price.
    private CourierOrderReceiptEntity createCourierReceipt(CourierOrderEntity order, OrgProductEntity product, CourierOrderReceiptBean repceipt
    , BrandEntity brand, DicCommonTypeEntity dicPerunit, DicCommonTypeEntity dicSpecs) {

        CourierOrderReceiptEntity entity = new CourierOrderReceiptEntity();
        entity.setOrgId(product.getOrgId());
        entity.setOrgType(product.getOrgType());
        entity.setCourierCode(order.getCode());
        entity.setCourierId(order.getCourierId());
        entity.setCourierName(order.getCourierName());
        entity.setCourierTelephone(order.getCourierTelephone());
        entity.setOrderProductId(product.getId());
        entity.setBuyCount(1);
        entity.setGoodsId(product.getId());
        entity.setGoodsType(GoodsTypeEnum.orgProduct.getIndex());
        entity.setProductName(product.getName());
        entity.setProductHeadimg(product.getHeadImg());
        entity.setBrandId(product.getBrandId());
        entity.setPrice(product.getPrice());
        if (brand != null) {
            entity.setBrandName(brand.getName());
            entity.setBrandHeadimg(brand.getHeadImg());
        }
        entity.setPerunit(product.getPerunit());

        entity.setSpecs(product.getSpecs());
        entity.setRealCount(repceipt.getRealCount());
        entity.setReceiptCount(repceipt.getReceiptCount());
        entity.setReceiptTicketcount(repceipt.getReceiptTicketcount());
        // oweCount is the real count minus the receipted count, e.g. 10 and 7 give 3; it turns
        // negative if more was receipted than delivered.
        entity.setOweCount(repceipt.getRealCount() - repceipt.getReceiptCount());
        entity.setDesc1(repceipt.getDesc1());
        // Coordinates are scaled by one million and truncated toward zero into longs, e.g. 31.5
        // becomes 31500000.
        entity.setReceiptLat((long)(repceipt.getReceiptLat() * 1000000));
        entity.setReceiptLng((long)(repceipt.getReceiptLng() * 1000000));

        entity.setCreateTime(System.currentTimeMillis());
        // New receipts start with nstatus 0.
        entity.setNstatus(0);
        return entity;
    }

    // Builds one unsaved order product row for the shop order. price holds the ordered price in
    // cents, while courierPrice holds the product's carriage fee.
    private OrderProductEntity createEshopOrderProduct(ShopOrderEntity order, OrgProductEntity product, String code, ShopInfoEntity shop, Integer count, Integer orderType, Long courierPrice, PlatformUserEntity bossuser) {
        OrderProductEntity entity = new OrderProductEntity();
        entity.setOrderCode(code);
        entity.setOrgId(order.getOrgId());
        entity.setCreateTime(System.currentTimeMillis());
        entity.setUserDoType(UserWealthDoTypeEnum.buy.getIndex());
        entity.setOrgType(OrgTypeEnum.shop.getIndex());
        entity.setCustomerId(order.getCustomerId());
        entity.setCustomerType(order.getCustomerType());
        entity.setGoodsId(product.getId());
        entity.setGoodsType(GoodsTypeEnum.orgProduct.getIndex());
        entity.setGoodsName(product.getName());
        entity.setGoodsHeadImg(product.getHeadImg());
        entity.setBrandId(product.getBrandId());
        entity.setPerunit(product.getPerunit());

        entity.setSpecs(product.getSpecs());
        entity.setProductRegion(product.getProductRegion());
        entity.setWeight(product.getWeight());
        entity.setExpiryDate(product.getExpiryDate());
        entity.setPrice(courierPrice);
        entity.setCourierPrice(product.getCarriageFee());
        entity.setCount(count);
        entity.setExpressWay(product.getExpressWay());
        entity.setPickupWay(product.getPickupWay());
        entity.setIsRecycled(product.getIsRecycled());
        entity.setCourierTime(System.currentTimeMillis());

        // The pickup way defaults to shop pickup when the product has none; for shop pickup the
        // shop's address and location, plus the logged-in user as pickup contact, are copied onto
        // the row.
        Integer pickway = PickupWayEnum.shop.getIndex();
        if(product.getPickupWay()!=null){
            pickway = product.getPickupWay();
        }
        if(pickway == PickupWayEnum.shop.getIndex()){
            entity.setPickupAddress(shop.getId());
            entity.setPickupAddressTitle(shop.getTitle());
            entity.setPickupAddressStreet(shop.getSniper());
            entity.setPickupAddressProvince(shop.getProvince());
            entity.setPickupAddressCity(shop.getCity());
            entity.setPickupAddressDistrict(shop.getDistrict());
            entity.setPickupAddressDetail(shop.getAddress());
            entity.setPickupAddressLat(shop.getLat());
            entity.setPickupAddressLng(shop.getLng());
            if(bossuser!=null){
                entity.setPickupUserId(bossuser.getId());
                entity.setPickupUserName(bossuser.getName());
                entity.setPickupUserTelephone(bossuser.getMobile());
            }
        }
        return entity;
    }

    // Builds the unsaved courier order that pairs the courier code with the shop order code,
    // copies the customer fields from the address and sets the initial audit and delivery state.
    private CourierOrderEntity createCourierOrder(String couriercode, String ordercode, CourierOrderBean bean,
                                                  CourierUserEntity courier, OrgUserAddressEntity address, Long payment,
                                                  Long postfee, Long createUserid, ShopInfoEntity shop) throws Exception {
        CourierOrderEntity entity = new CourierOrderEntity();
        entity.setOrgId(shop.getId());
        entity.setOrgType(OrgTypeEnum.shop.getIndex());
        entity.setOrderCode(ordercode);
        entity.setCode(couriercode);
        entity.setPayType(bean.getPayType());
        entity.setPayment(payment);
        entity.setCourierPayment(0L);
        // orderType 0 records the courier and the assignment time; every other type records the
        // express name and trade number instead.
        if (bean.getOrderType() == 0) {
            entity.setCourierId(courier.getId());
            entity.setCourierName(courier.getUserName());
            entity.setCourierTelephone(courier.getMobile());
            entity.setCourierTime(System.currentTimeMillis());
        } else {
            entity.setExpressName(bean.getExpressName());
            entity.setExpressTrade(bean.getExpressTrade());
        }
        entity.setCustomerId(address.getUserId());
        entity.setCustomerType(address.getUserType());
        entity.setCustomerAddressid(address.getId());
        entity.setCustomerName(address.getName());
        entity.setCustomerCode(address.getUserCode());
        entity.setCustomerSurame(address.getSurname());
        entity.setCustomerTelephone(address.getTelephone());
        entity.setCustomerProvince(address.getProvince());
        entity.setCustomerCity(address.getCity());
        entity.setCustomerDistrict(address.getDistrict());
        entity.setCustomerAddress(address.getAddress());
        entity.setCustomerFormatAddress(address.getFormatAddress());
        entity.setCustomerLat(address.getLat());
        entity.setCustomerLng(address.getLng());
        entity.setPostFee(postfee);
        // Carries the bean's payStatus, which save has already defaulted to 0 when it was missing.
        entity.setPayStatus(bean.getPayStatus());
        // Starts unaudited at 0, the value that getlist types 1 and 2 filter on.
        entity.setReceiptAudit(0);
        entity.setCreateTime(System.currentTimeMillis());
        // The express way is derived from orderType; a fetch order counts as finished at once,
        // while any other way, or none, starts as not started.
        entity.setExpressWayType(CourierOrderEntity.getExpressWayType(bean.getOrderType()));
        if (entity.getExpressWayType() != null && entity.getExpressWayType() == ExpressWayEnum.fetch.getCode()) {
            //门店自取  完成
            entity.setNstatus(Order4LogisticsProgressEnum.finished.getIndex());
        } else {
            entity.setNstatus(Order4LogisticsProgressEnum.none.getIndex());
        }
        entity.setCreateUserid(createUserid);
        entity.setIsComment(0);
        return entity;
    }
}
