/*
 * Serves POST endpoints for the e-shop orders of the logged-in user's corp: paged listing, an
 * Excel export, a business-partner listing, a detail view, a note edit, resetting expiration on
 * linked service orders, and spreading product payments over them. Each endpoint resolves the user
 * from the Authorization header, stops when checkLogin fails, then parses the body as JSON.
 * Listing and export build a Wheres filter and share the private findList. The edit endpoints load
 * the order by corpId and code, write a copy made by cloneEntityOnlyId, then clear its cache.
 */
package com.obbedex.housekeeping.webapi.module.eshop.electrical.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.eshop.electrical.vo.OrgElectricalOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each endpoint pairs a Shiro permission string with a PermissionName label; all answer JSON
 * except exportExcel, whose body is a binary .xls file.
 */
@NettyController()
@PermissionName("电商订单管理")
@Path("/homekeepingmgr/order/electrical/normal")
@Produces({"application/json"})
public class electricalOrderController extends ApiBaseController {
  // Logs every caught failure with its stack trace, plus the export start and products that have
  // no service orders in computePayment.
  protected static final Logger logger = LoggerFactory.getLogger(electricalOrderController.class);

  // Reads and updates e-shop orders; getByCode is always called with the caller's corpId, so
  // lookups stay within that corp.
  @Inject
  IOrgElectricalOrderDBLogic _electricalOrderLogic;

  // Supplies the product lines of an order, looked up by order id together with the eshop order
  // type index.
  @Inject
  IOrderProductLinkDBLogic _orderProductLogic;

  // Reads and updates the service orders generated from an e-shop order, matched by corpId and
  // order code, optionally narrowed to one goods id.
  @Inject
  IHouseServiceOrderLogic _houseServiceOrderLogic;

  // Fills msg with a total count and one page of VOs. For each order the org name comes from
  // _orgLogic.getOrgInfo with the order's orgType and orgId; when that returns null the VO is
  // still added, only without a name, so data holds one entry per fetched row.
  void findList(Wheres wheres,
                String extendOrderCond,
                Integer pageNum,
                Integer pageSize,
                ListMsgResponse msg
  ) {
    // The count uses the same filter but no paging, so it reports the total across all pages while
    // data holds only the requested page.
    msg.setCount(_electricalOrderLogic.getWhereCount(OrgElectricalOrderEntity.class, wheres));
    // Every caller passes null for extendOrderCond, so row order comes only from the
    // orderDesc("id") already set on wheres.
    List<OrgElectricalOrderEntity> mlist =
      _electricalOrderLogic.getDao().getWhereEntityList2(OrgElectricalOrderEntity.class,
        wheres, extendOrderCond, pageNum, pageSize);
    for (OrgElectricalOrderEntity order : mlist) {
      OrgInfoEntity msgItem4OrgInfo =
        _orgLogic.getOrgInfo(order.getOrgType(), order.getOrgId(), true);
      OrgElectricalOrderVO vo = new OrgElectricalOrderVO(order);
      if (msgItem4OrgInfo != null) {
        vo.setOrgName(msgItem4OrgInfo.getName());
      }
      msg.getData().add(vo);
    }
  }

  // 电商订单列表
  @POST
  @Path("findlist")
  @Produces({"application/json"})
  @RequiresPermissions("org.electrical.order.view")
  @PermissionName("电商订单-查看")
  public MsgResponse findList(@Context HttpRequest request,
                              @HeaderParam("Authorization") String cookie,
                              String queryString) {
    // 先校验通行证
    ListMsgResponse msg = new ListMsgResponse();
    // Code 0 and an empty message are preset, so a successful run needs no further writes to them;
    // later branches overwrite them only on failure.
    msg.setCode(0L);
    msg.setMsg("");
    try {
      PlatformUserEntity platformUser = getUserByToken(cookie);
      if (!checkLogin(platformUser, msg)) {
        return msg;
      }
      // Absent keys read back as null, and those nulls are passed straight into the filter calls
      // below.
      JSONObject queryObj = JSONObject.parseObject(queryString);
      Integer pageNum = queryObj.getInteger("pageNum");
      // When the body has no pageSize, AppConstant.PAGE_MAX_SIZE is used; the raw value is cast,
      // so the key must hold an integer.
      Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
      Long orgId = queryObj.getLong("orgId");
      Integer orgType = queryObj.getInteger("orgType");
      String code = queryObj.getString("code");
      String outTrade = queryObj.getString("outTrade"); // 第三方流水单号
      Long customerUserId = queryObj.getLong("customerUserId"); // 订户用户id
      Integer customerUserType = queryObj.getInteger("customerUserType"); // 订户用户类型
      Long customerAddressid = queryObj.getLong("customerAddressid"); // 订户联系地址id
      Long wechatCustomerId = queryObj.getLong("wechatCustomerId"); // 订户微信后台用户id
      // A positive wechatCustomerId replaces both customer filters: with customerUserId 5 and
      // wechatCustomerId 9 the query filters customerId 9 with type wechatUser4Org; a
      // wechatCustomerId of 0 leaves 5 and its type as sent.
      if (wechatCustomerId != null && wechatCustomerId > 0) {
        customerUserId = wechatCustomerId;
        customerUserType = UserTypeEnum.wechatUser4Org.getIndex();
      }
      Long startTime = queryObj.getLong("startTime"); // 订单下单开始时间
      Long endTime = queryObj.getLong("endTime"); // 订单下单结束时间
      Long startPayTime = queryObj.getLong("startPayTime"); // 订单支付开始时间
      // Clients send the pay-time upper bound under the key endTimePayTime.
      Long endPayTime = queryObj.getLong("endTimePayTime"); // 订单支付结束时间

      String customerCity = queryObj.getString("customerCity"); // 地区
      String customerDistrict = queryObj.getString("customerDistrict"); // 地区
      String customerCommunity = queryObj.getString("customerCommunity"); // 小区
      String customerAddress = queryObj.getString("customerAddress"); // 地址
      Integer payStatus = queryObj.getInteger("payStatus"); // 支付状态
      // Ids, city and district are matched exactly; community and address use like so partial text
      // can match.
      Wheres wheres = Wheres.where().
                        equal("payStatus", payStatus).
                        equal("customerId", customerUserId).
                        equal("customerType", customerUserType).
                        equal("customerAddressid", customerAddressid).
                        equal("customerCity", customerCity).
                        equal("customerDistrict", customerDistrict).
                        like("customerCommunity", customerCommunity).
                        like("customerAddress", customerAddress);
      // Scope depends on who asks. A business-partner user is pinned to its own corp and bpId
      // whatever orgId the body sends; a request with orgType corp sees the whole corp; anything
      // else adds the body's orgId and orgType to the user's corpId.
      if (platformUser.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {
        wheres = wheres.equal("corpId", platformUser.getCorpId()).equal("bpId", platformUser.getOrgId());
      } else if (orgType != null && orgType == OrgTypeEnum.corp.getIndex()) {
        wheres = wheres.equal("corpId", platformUser.getCorpId());
      } else {
        wheres = wheres.equal("corpId", platformUser.getCorpId()).
                   equal("orgId", orgId).equal("orgType", orgType);
      }
      String extendOrderCond = null;
      long timeNow = System.currentTimeMillis();
      // Time bounds use gt and lt, so orders created exactly at startTime or endTime fall outside;
      // orderDesc("id") puts the newest ids first.
      wheres = wheres.equal("outTrade", outTrade).like("code", code).
                gt("createTime", startTime).
                lt("createTime", endTime).
                gt("payTime",startPayTime).
                lt("payTime",endPayTime).
                orderDesc("id");
      findList(wheres, extendOrderCond, pageNum, pageSize, msg);
    } catch (Exception e) {
      // Any exception, including a body that is not JSON, is reported in msg with the system error
      // code instead of propagating to the container.
      logger.error(e.getMessage(), e);
      msg.setMsg(e.getMessage());
      msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
    }
    return msg;
  }

  // Applies the same scoping and filters as findlist, minus the wechatCustomerId override, then
  // streams the page as a spreadsheet. A failed login answers 403 and any other failure 500, both
  // without a body.
  @POST
  @Path("exportExcel")
  @Produces({"application/json"})
  @RequiresPermissions("org.electrical.order.exportExcel")
  @PermissionName("电商订单-导出")
  public Response exportExcel(@Context HttpRequest request,
                              @HeaderParam("Authorization") String cookie,
                              String queryString) {
    // 先校验通行证
    ListMsgResponse msg = new ListMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      PlatformUserEntity loginUser = getUserByToken(cookie);
      if (!checkLogin(loginUser, msg)) {
        return Response.status(Response.Status.FORBIDDEN).build();
      }
      JSONObject queryObj = JSONObject.parseObject(queryString);
      Integer pageNum = queryObj.getInteger("pageNum");
      // Only one page is exported, so without pageSize the file holds at most PAGE_MAX_SIZE
      // orders.
      Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
      Long orgId = queryObj.getLong("orgId");
      Integer orgType = queryObj.getInteger("orgType");
      String code = queryObj.getString("code");
      String outTrade = queryObj.getString("outTrade"); // 第三方流水单号
      Long customerUserId = queryObj.getLong("customerUserId"); // 订户用户id
      Integer customerUserType = queryObj.getInteger("customerUserType"); // 订户用户类型
      Long customerAddressid = queryObj.getLong("customerAddressid"); // 订户联系地址id
      Long startTime = queryObj.getLong("startTime"); // 订单下单开始时间
      Long endTime = queryObj.getLong("endTime"); // 订单下单结束时间
      Long startPayTime = queryObj.getLong("startPayTime"); // 订单支付开始时间
      Long endPayTime = queryObj.getLong("endTimePayTime"); // 订单支付结束时间
      String customerCity = queryObj.getString("customerCity"); // 地区
      String customerDistrict = queryObj.getString("customerDistrict"); // 地区
      String customerCommunity = queryObj.getString("customerCommunity"); // 小区
      String customerAddress = queryObj.getString("customerAddress"); // 地址
      Integer payStatus = queryObj.getInteger("payStatus"); // 支付状态
      Wheres wheres = Wheres.where().
                        equal("payStatus", payStatus).
                        equal("customerId", customerUserId).
                        equal("customerType", customerUserType).
                        equal("customerAddressid", customerAddressid).
                        equal("customerCity", customerCity).
                        equal("customerDistrict", customerDistrict).
                        like("customerCommunity", customerCommunity).
                        like("customerAddress", customerAddress);
      if (loginUser.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {
        wheres = wheres.equal("corpId", loginUser.getCorpId()).equal("bpId", loginUser.getOrgId());
      } else if (orgType != null && orgType == OrgTypeEnum.corp.getIndex()) {
        wheres = wheres.equal("corpId", loginUser.getCorpId());
      } else {
        wheres = wheres.equal("corpId", loginUser.getCorpId()).
                   equal("orgId", orgId).equal("orgType", orgType);
      }
      String extendOrderCond = null;
      long timeNow = System.currentTimeMillis();
      wheres = wheres.equal("outTrade", outTrade).like("code", code).
                gt("createTime", startTime).
                lt("createTime", endTime).
                gt("payTime",startPayTime).
                lt("payTime",endPayTime).
                orderDesc("id");
      // findList fills msg.getData with VOs, which the loop below reads back as
      // OrgElectricalOrderVO.
      findList(wheres, extendOrderCond, pageNum, pageSize, msg);

      // HSSFWorkbook writes the binary .xls format, matching the extension in the file name below.
      Workbook sheetWork = new HSSFWorkbook();
      int index = 0;
      Sheet sheet = sheetWork.createSheet();
      exportExcel4ElectricalOrder.createSheetHeaderForOrder(sheet);
      // The header is written first and order data starts at row index 1.
      index = 1;
      for (Object vo : msg.getData()) {
        OrgElectricalOrderVO orderVo = (OrgElectricalOrderVO) vo;
        // 查询商品列表
        List<OrderProductLinkEntity> houseWorkerOrderList = _orderProductLogic.
          getPdListByCode(orderVo.getId(), OrderTypeEnum.eshop.getIndex());
        orderVo.copyPdList(houseWorkerOrderList);
        // createSheetDataForOrder returns how many rows it used; adding that keeps orders from
        // overlapping, e.g. if the first order takes 3 rows the second starts at index 4.
        int rowsCount = exportExcel4ElectricalOrder.createSheetDataForOrder(sheet, index, orderVo);
        index += rowsCount;
      }
      logger.info("开始下载");
      // The workbook is serialized only when the container writes the body, after this method has
      // returned, so errors there are wrapped as WebApplicationException and never reach the outer
      // catch.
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
      String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
      // The name carries the current time from TimeUtils.formatYMDTime, and the attachment
      // disposition makes browsers save the body as a file.
      String fileName = "电商订单-" + timeString + ".xls";
      String headString = "attachment; filename=\"%s\"";
      return Response.ok(stream, "application/octet-stream").
        header("content-disposition", String.format(headString, fileName)).
        build();
    } catch (Exception e) {
      // msg is filled for symmetry with the other endpoints but is not sent; the client sees only
      // the 500 status.
      logger.error(e.getMessage(), e);
      msg.setMsg(e.getMessage());
      msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  // 合作伙伴(bp)电商订单列表
   @POST
   @Path("findlist4bp")
   @Produces({"application/json"})
   @RequiresPermissions("org.electrical.order.view")
   @PermissionName("电商订单-查看")
   public MsgResponse findlist4bp(@Context HttpRequest request,
                               @HeaderParam("Authorization") String cookie,
                               String queryString) {
     // 先校验通行证
     ListMsgResponse msg = new ListMsgResponse();
     // Lists orders of one business partner named by the body's orgId, always inside the caller's
     // corp.
     msg.setCode(0L);
     msg.setMsg("");
     try {
       PlatformUserEntity platformUser = getUserByToken(cookie);
       if (!checkLogin(platformUser, msg)) {
         return msg;
       }
       JSONObject queryObj = JSONObject.parseObject(queryString);
       Integer pageNum = queryObj.getInteger("pageNum");
       Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
       Long orgId = queryObj.getLong("orgId"); // bpId
       Integer orgType = queryObj.getInteger("orgType");
       String code = queryObj.getString("code");
       Long customerUserId = queryObj.getLong("customerUserId"); // 订户用户id
       Integer customerUserType = queryObj.getInteger("customerUserType"); // 订户用户类型
       Long customerAddressid = queryObj.getLong("customerAddressid"); // 订户联系地址id
       Long startTime = queryObj.getLong("startTime"); // 订单下单开始时间
       Long endTime = queryObj.getLong("endTime"); // 订单下单结束时间
       Long startPayTime = queryObj.getLong("startPayTime"); // 订单支付开始时间
       Long endPayTime = queryObj.getLong("endTimePayTime"); // 订单支付结束时间

       String customerCity = queryObj.getString("customerCity"); // 地区
       String customerDistrict = queryObj.getString("customerDistrict"); // 地区
       String customerCommunity = queryObj.getString("customerCommunity"); // 小区
       String customerAddress = queryObj.getString("customerAddress"); // 地址

       Integer payStatus = queryObj.getInteger("payStatus"); // 支付状态

       // The request must say orgType businessPartners; any other value ends with code -1 and 参数错误
       // before querying.
       if (orgType != OrgTypeEnum.businessPartners.getIndex()) {
         msg.setCode(-1L);
         msg.setMsg("参数错误");
         return msg;
       }
       // bpId comes from the body while corpId comes from the user, so a partner id from another
       // corp matches nothing here; there is no outTrade filter on this endpoint.
       Wheres wheres = Wheres.where().equal("bpId", orgId).
                         equal("corpId", platformUser.getCorpId()).
                         equal("payStatus", payStatus).
                         equal("customerId", customerUserId).
                         equal("customerType", customerUserType).
                         equal("customerAddressid", customerAddressid).
                         equal("customerCity", customerCity).
                         equal("customerDistrict", customerDistrict).
                         like("customerCommunity", customerCommunity).
                         like("customerAddress", customerAddress);

      String extendOrderCond = null;
      long timeNow = System.currentTimeMillis();
      wheres = wheres.like("code", code).
                gt("createTime", startTime).
                lt("createTime", endTime).
                gt("payTime", startPayTime).
                lt("payTime", endPayTime).
                orderDesc("id");
      // The same time bounds and id ordering as findlist apply before the shared helper runs.
      findList(wheres, extendOrderCond, pageNum, pageSize, msg);
     } catch (Exception e) {
       logger.error(e.getMessage(), e);
       msg.setMsg(e.getMessage());
       msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
     }
     return msg;
   }

  @POST
  @Path("info")
  @Produces({"application/json"})
  @RequiresPermissions("org.electrical.order.view")
  @PermissionName("电商订单-查看")
  public MsgResponse findinfo(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
    // Returns one order with its product lines; code -1 covers both a missing code and an order
    // not found in the caller's corp.
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      PlatformUserEntity platformUser = getUserByToken(cookie);
      if (!checkLogin(platformUser, msg)) {
        return msg;
      }
      JSONObject queryObj = JSONObject.parseObject(queryString);
      String code = queryObj.getString("code");
      // isEmpty treats both a missing key and an empty string as absent.
      if (StringUtils.isEmpty(code)) {
        msg.setCode(-1L);
        msg.setMsg("参数错误");
        return msg;
      }
      // The lookup is scoped by the user's corpId, so a code from another corp reads as 订单不存在.
      OrgElectricalOrderEntity electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(), code);
      if (electricalOrder == null) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在");
        return msg;
      }
      OrgElectricalOrderVO orderVO = new OrgElectricalOrderVO(electricalOrder);
      // 查询商品列表
      List<OrderProductLinkEntity> houseWorkerOrderList = _orderProductLogic.
        getPdListByCode(electricalOrder.getId(), OrderTypeEnum.eshop.getIndex());
      orderVO.copyPdList(houseWorkerOrderList);
      msg.setData(orderVO);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      msg.setMsg(e.getMessage());
      msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
    }
    return msg;
  }

  @POST
  @Path("des/edit")
  @Produces({"application/json"})
  @RequiresPermissions(value={"org.electrical.order.edit.desc"})
  @PermissionName(value="电商订单-备注修改")
  public MsgResponse desedit(@Context HttpRequest request,
                         @HeaderParam(value="Authorization") String cookie,
                         String queryString) {
    // Replaces the order's desc1 note; both code and desc1 must be non-empty, so this endpoint
    // cannot clear a note.
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      PlatformUserEntity platformUser = getUserByToken(cookie);
      if (!checkLogin(platformUser, msg)) {
        return msg;
      }
      JSONObject queryObj = JSONObject.parseObject(queryString);
      String code = queryObj.getString("code");
      String desc1 = queryObj.getString("desc1");
      if (StringUtils.isEmpty(code) || StringUtils.isEmpty(desc1)) {
        msg.setCode(-1L);
        msg.setMsg("参数错误");
        return msg;
      }
      OrgElectricalOrderEntity electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(), code);
      if (electricalOrder == null) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在");
        return msg;
      }
      // The update is built on a copy made by cloneEntityOnlyId rather than on the loaded order,
      // and only desc1 is set on it.
      OrgElectricalOrderEntity updateEntity = (OrgElectricalOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(electricalOrder);
      // The note is passed through trimString with a limit of 120 before storing.
      updateEntity.setDesc1(HomeKeepingUtils.trimString(desc1, 120));
      _electricalOrderLogic.update(updateEntity);
      // The cache is cleared after the write, so a read between the two steps can still see the
      // old note.
      _globalService.cleanCache(updateEntity);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      msg.setMsg(e.getMessage());
      msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
    }
    return msg;
  }

  @POST
  @Path("expiration/edit")
  @Produces({"application/json"})
  @RequiresPermissions(value={"org.electrical.order.edit.expiration"})
  @PermissionName(value="电商订单-修改电商订单的有效时间")
  public MsgResponse expirationEdit(@Context HttpRequest request,
                         @HeaderParam(value="Authorization") String cookie,
                         String queryString) {
    // Sets the goods expiration time on the service orders of one e-shop order; orders already in
    // progress keep theirs.
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      PlatformUserEntity platformUser = getUserByToken(cookie);
      if (!checkLogin(platformUser, msg)) {
        return msg;
      }
      JSONObject queryObj = JSONObject.parseObject(queryString);
      String code = queryObj.getString("code");
      // expirationTime is optional; its presence and size choose between a fixed value and a
      // staggered schedule below.
      Long expirationTime = queryObj.getLong("expirationTime");

      OrgElectricalOrderEntity electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(), code);
      if (electricalOrder == null) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在");
        return msg;
      }
      List<HouseServiceOrderEntity> orderList= _houseServiceOrderLogic.getOrderByElectricalOrder(electricalOrder.getCorpId(), electricalOrder.getCode());
      // A null list is reported as 没有服务订单, while an empty list loops zero times and returns
      // success with nothing changed.
      if (orderList == null) {
        msg.setCode(-1L);
        msg.setMsg("没有服务订单");
        return msg;
      }
      // index counts only updated orders, so skipped orders do not push later deadlines further
      // out.
      int index = 0;
      long timeNow = System.currentTimeMillis();
      for (HouseServiceOrderEntity orderEntity : orderList) {
        // Only service orders whose progress equals Order4ProgressEnum.none are touched.
        if (orderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
          continue;
        }
        HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
        // Values of 1000 or less count as absent. Then each eligible order gets a later deadline:
        // with now T, the first gets T + 30 days, the second T + 60 days, each step being 30 ×
        // 86,400,000 ms.
        if (expirationTime != null && expirationTime > 1000) {
          updateOrder.setGoodsExpirationTime(expirationTime);
        } else {
          updateOrder.setGoodsExpirationTime(timeNow + (index + 1) * 30 * TimeUnit.DAYS.toMillis(1));
        }
        // Each order is written and its cache cleared one by one, so an exception midway leaves
        // earlier orders updated.
        _houseServiceOrderLogic.update(updateOrder);
        _globalService.cleanCache(updateOrder);
        index++;
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      msg.setMsg(e.getMessage());
      msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
    }
    return msg;
  }

  @POST
  @Path("order/computePayment")
  @Produces({"application/json"})
  @RequiresPermissions(value={"org.electrical.order.edit.expiration"})
  @PermissionName(value="电商订单-修改电商订单的有效时间")
  public MsgResponse computePayment(@Context HttpRequest request,
                         @HeaderParam(value="Authorization") String cookie,
                         String queryString) {
    // Spreads each product line's payment evenly over the service orders made for that product,
    // storing each share as actualPayment.
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      PlatformUserEntity platformUser = getUserByToken(cookie);
      if (!checkLogin(platformUser, msg)) {
        return msg;
      }
      JSONObject queryObj = JSONObject.parseObject(queryString);
      String code = queryObj.getString("code");

      OrgElectricalOrderEntity electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(), code);
      if (electricalOrder == null) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在");
        return msg;
      }
      // 获取电商商品列表
      List<OrderProductLinkEntity> orderPdlist = _orderProductLogic.
        getPdListByCode(electricalOrder.getId(), OrderTypeEnum.eshop.getIndex());
      // Both null and empty product lists end with code -1 before any service order is read.
      if (orderPdlist == null || orderPdlist.size() < 1) {
        msg.setCode(-1L);
        msg.setMsg("没有电商商品");
        return msg;
      }
      for (OrderProductLinkEntity orderPd : orderPdlist) {
        // This lookup adds the goods id, so each product's payment goes only to the service orders
        // of that product.
        List<HouseServiceOrderEntity> orderList= _houseServiceOrderLogic.
          getOrderByElectricalOrder(electricalOrder.getCorpId(), electricalOrder.getCode(), orderPd.getGoodsId());
        // A product with no service orders is logged and skipped, and the remaining products are
        // still processed.
        if (orderList == null || orderList.size() < 1) {
          logger.warn("电商订单:{} 产品:{}-{} 没有服务订单",
            electricalOrder.getCode(), orderPd.getGoodsId(), orderPd.getGoodsName());
          continue;
        }
        for (HouseServiceOrderEntity orderEntity : orderList) {
          HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
          // Each order gets payment divided by the list size, e.g. a line paid 300 with 3 service
          // orders gives each 100; the guard above keeps the divisor at least 1.
          updateOrder.setActualPayment(orderPd.getPayment()/orderList.size());
          _houseServiceOrderLogic.update(updateOrder);
          _globalService.cleanCache(updateOrder);
        }
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      msg.setMsg(e.getMessage());
      msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
    }
    return msg;
  }
}
