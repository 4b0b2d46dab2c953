/*
 * Serves the back-office endpoints for housework service orders. They cover listing and Excel
 * export, the detail view, and creating orders either standalone or from a contract line. They
 * also edit expiry, booking time and description, delete, force-finish, dispatch, reassign and
 * cancel dispatches, and run single, batch and reset audits. Every handler follows the same path:
 * it resolves the caller from the Authorization header, parses the JSON body, validates it, and
 * calls logic objects that are used here but declared in the superclass chain. Order updates then
 * clean the cache and usually reset the org's booking schedule and write an operation log. Prices,
 * totals, quantities and worker shares are stored as integers in hundredths, so 10000 means 100%.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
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
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.DispatchOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.MgrAuditOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.MgrBatchAuditOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgPdServiceVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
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
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/normal")
@Produces("application/json")
public class HouseserviceOrderController extends ServiceOrderBaseController {
    /**
     * Shared by all handlers to log caught exceptions with their stack traces and a few
     * informational messages.
     */
    protected static final Logger logger = LoggerFactory.getLogger(HouseserviceOrderController.class);

    /**
     * Lists orders: after the login check, the inherited findOrderList fills a VO list from the
     * raw query JSON, and each VO is appended to the ListMsgResponse data. Any exception is logged
     * and turned into the system-error code with the exception message, so callers get a response
     * body rather than an HTTP error.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.view")
    @PermissionName("服务订单查看")
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        // Code 0 with an empty message is the success default; later branches only overwrite these
        // on failure, so a path that reaches the final return untouched reports success.
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin receives msg, so whatever failure detail it records there is what the
            // caller sees when the handler returns early.
            if (!checkLogin(loginUser, msg)) return msg;

            List<HouseServiceOrderVO> voList = Lists.newArrayList();
            // Results arrive through the voList argument rather than a return value; msg is passed
            // as well, so the search can record its own status on the same response.
            findOrderList(loginUser, queryString, null, voList, msg);
            // Copies the VOs one by one into the response's data list, which the ListMsgResponse
            // supplies already created.
            for (HouseServiceOrderVO vo : voList) {
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            // Every handler ends with this same catch: it logs the exception with its stack and
            // returns the exception message under AppConstant.RESPONSE_CODE_SYS_ERROR.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    /**
     * 服务订单导出 POST org.houseservice.order.exportExcel
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.exportExcel")
    @PermissionName("服务订单导出")
    public Response exportExcel(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Runs the same search as findlist but returns the rows as a downloadable .xls file
        // instead of JSON. Failures here become bare HTTP statuses: 403 when the login check fails
        // and 500 on any exception. msg is still filled but is never sent to the client.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // A failed login check gives FORBIDDEN with no body, because this endpoint's success
            // response is a file stream, not a JSON message.
            if (!checkLogin(loginUser, msg)) return Response.status(Response.Status.FORBIDDEN).build();
            List<HouseServiceOrderVO> volist = Lists.newArrayList();
            findOrderList(loginUser, queryString, null, volist, msg);

            // HSSFWorkbook writes the legacy binary Excel format, which matches the .xls extension
            // used in the file name below.
            final Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();

            // Row 0 holds the header, so data rows start at index 1 and the post-increment gives
            // each order the next row: with three orders, rows 1, 2 and 3 are created.
            exportExcel4HouseOrder.createSheetHeaderForOrder(sheet);
            index = 1;
            for (HouseServiceOrderVO vo : volist) {//生成数据
                Row row = sheet.createRow(index++);
                exportExcel4HouseOrder.createSheetDataForOrder(row, vo);
            }

            logger.info("开始下载");
            // The whole workbook is built in memory before the response is returned; only the byte
            // writing is deferred until the JAX-RS runtime writes the response body. A write
            // failure is wrapped in WebApplicationException because that is one of the exceptions
            // the StreamingOutput interface declares.
            StreamingOutput stream = new StreamingOutput() {
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };

            // The current time formatted by TimeUtils.formatYMDTime goes into the file name, so
            // repeated exports get different names.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            final String fileName = "服务订单-" + timeString + ".xls";
            final String headString = "attachment; filename=\"%s\"";
            // "attachment" in content-disposition makes browsers save the file rather than display
            // it, and the octet-stream media type given here replaces the JSON type declared by
            // @Produces.
            return Response.ok(stream, "application/octet-stream").header("content-disposition", String.format(headString, fileName)).build();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Returns one order with its related data. The order is looked up by id when a positive id is
     * given, otherwise by code. Contract, worker links, salesman, product, customer and address
     * are then attached; each is optional and simply skipped when its reference is empty or the
     * record is missing.
     */
    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.view")
    @PermissionName("服务订单查看")
    public MsgResponse findinfo(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            // The query JSON is bound straight to the order VO, of which only id and code are used
            // for the lookup.
            HouseServiceOrderVO bean = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);

            HouseServiceOrderEntity houseWorkerOrderentity = null;
            // Lookup by id is not scoped by corporation, so the loaded order is discarded when its
            // corp differs from the caller's. A foreign order then looks exactly like a missing
            // one.
            if (bean.getId() != null && bean.getId() > 0) {
                houseWorkerOrderentity = _houseWorkerOrderLogic.get(bean.getId());
                if (houseWorkerOrderentity != null && !Objects.equals(houseWorkerOrderentity.getCorpId(), platformUser.getCorpId())) {
                    houseWorkerOrderentity = null;
                }
            } else if (StringUtils.isNotEmpty(bean.getCode())) {
                // Lookup by code passes the caller's corp id into the query, so no separate corp
                // comparison is needed on this path.
                houseWorkerOrderentity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), bean.getCode(), false);
            }
            // This single -1 answer covers a missing id and code, an unknown id, an unknown code
            // and an order that belongs to another corporation.
            if (houseWorkerOrderentity == null) {
                msg.setCode(-1);
                msg.setMsg("订单不存在");
                return msg;
            }
            HouseServiceOrderVO houseServiceOrderVO = new HouseServiceOrderVO(houseWorkerOrderentity);

            // The contract is attached only when the order carries a non-empty contract number;
            // the lookup uses the order's own corp id, which on every path that gets here equals
            // the caller's.
            if (StringUtils.isNotEmpty(houseWorkerOrderentity.getContractNo())) {
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrderentity.getCorpId(), houseWorkerOrderentity.getContractNo());
                if (contractInfo != null) {
                    houseServiceOrderVO.setContractInfoVO(new ContractInfoVO(contractInfo));
                }
            }
            // Worker assignment links are fetched by corp and order code, and the VO copies them
            // into its worker order list.
            List<HouseWorkerOrderLinkEntity> houseWorkerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderentity.getCorpId(), houseWorkerOrderentity.getCode());
            houseServiceOrderVO.copyWorkerOrderList(houseWorkerOrderList);

            // The salesman is resolved only when the id is positive and a user type is present,
            // because getOrgUser takes both to find the right kind of user.
            if (houseWorkerOrderentity.getSalesmanUserId() != null && houseWorkerOrderentity.getSalesmanUserId() > 0 && houseWorkerOrderentity.getSalesmanUserType() != null) {
                OrgUserEntity salseUser = _userLogic.getOrgUser(houseWorkerOrderentity.getSalesmanUserId(), houseWorkerOrderentity.getSalesmanUserType(), true);
                if (salseUser != null) {
                    houseServiceOrderVO.setSalaceUserView(new OrgUserVO(salseUser));
                }
            }

            // A product id with no matching product is logged with the full order JSON but does
            // not fail the request; the VO just lacks the product view.
            if (houseWorkerOrderentity.getGoodsId() != null) {
                OrgPdServiceEntity pdserviceentity = _orgPdServiceLogic.get(houseWorkerOrderentity.getGoodsId());
                if (pdserviceentity != null) {
                    houseServiceOrderVO.setOrgPdServiceVO(new OrgPdServiceVO(pdserviceentity));
                } else {
                    logger.error("pdserviceentity is null {}", JSONUtil.obj2Json(houseWorkerOrderentity));
                }
            }
            // A missing customer goes to the global error logger rather than failing the request;
            // the VO then lacks customer details.
            if (houseWorkerOrderentity.getCustomerUserId() != null) {
                OrgUserEntity customer = _userLogic.getOrgUser(houseWorkerOrderentity.getCustomerUserId(), houseWorkerOrderentity.getCustomerUserType(), true);
                if (customer != null) {
                    houseServiceOrderVO.copyOrgUerInfo(customer);
                } else {
                    GlobalServiceImpl.ErrorLogger.error("找不到合同用户:{}", JSONUtil.obj2Json(houseWorkerOrderentity));
                }
            }
            // The address view is attached only when the stored address id still resolves to a
            // record.
            if (houseWorkerOrderentity.getCustomerAddressid() != null) {
                UserAddressEntity address = _orgUserAddressLogic.get(houseWorkerOrderentity.getCustomerAddressid());
                if (address != null) {
                    houseServiceOrderVO.setUserAddressVO(new UserAddressVO(address));
                }
            }


            msg.setData(houseServiceOrderVO);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Creates a standalone service order. It first checks the required fields and the goods type,
     * and that the customer, the customer's org, the address and the product all exist. Then it
     * bounds the commission ratio, finds the matching price row, and derives the quantity, unit
     * price and total in hundredths. Finally it fills a fresh entity with defaults and derived
     * values, saves it and marks the address as used. The saved entity is the response data.
     */
    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse save(@Context HttpRequest request,
                            @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) return msg;
            HouseServiceOrderVO bean = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            // All seven fields are required up front. Under the home-area pricing policy the
            // quantity is later replaced from the address, and the org id and type are later taken
            // from the address or the customer rather than from the request.
            if (bean.getGoodsId() == null || bean.getCustomerUserId() == null || bean.getCustomerAddressid() == null || bean.getOrgId() == null || bean.getOrgType() == null
                    || bean.getGoodsValue() == null || bean.getPricePolicy() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (bean.getCode() == null) {
                bean.setCode(IdGen.uuid());
            }
            // A missing goods type defaults to the service type, and any other type is rejected
            // with -2, so this endpoint only ever creates service goods orders.
            if (bean.getGoodsType() == null) {
                bean.setGoodsType(GoodsTypeEnum.service.getIndex());
            }
            if (bean.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
                msg.setCode(-2);
                msg.setMsg("参数错误");
                return msg;
            }
            // The customer must be a telephone user record found by the customer id, and the org
            // that user belongs to must still resolve. Otherwise the request asks for the
            // customer's org to be re-edited.
            OrgUser4TelEntity customer = _orgUser4TelLogic.get(bean.getCustomerUserId());
            if (customer == null) {
                msg.setCode(-1);
                msg.setMsg("客户不存在");
                return msg;
            }

            OrgInfoEntity customerOrg = _orgLogic.getOrgInfo(customer.getOrgType(), customer.getOrgId(), false);
            if (customerOrg == null) {
                msg.setCode(-1);
                msg.setMsg("客户信息错误,请重新编辑客户的所属组织信息");
                return msg;
            }
            UserAddressEntity addressentity = _orgUserAddressLogic.get(bean.getCustomerAddressid());
            if (addressentity == null) {
                msg.setCode(-1);
                msg.setMsg("地址不存在");
                return msg;
            }
            OrgPdServiceEntity pdserviceEntity = _orgPdServiceLogic.get(bean.getGoodsId());
            if (pdserviceEntity == null) {
                msg.setCode(-1);
                msg.setMsg("产品不存在");
                return msg;
            }
            // The product must define a default commission ratio, because that value is the
            // fallback used when the request gives none.
            if (pdserviceEntity.getCommissionRatio() == null) {
                msg.setCode(-10);
                msg.setMsg("请设置商品" + pdserviceEntity.getName() + "的提出比例");
                return msg;
            }

            // A missing ratio or one below 1 falls back to the product default. A supplied ratio
            // is checked against the product's maximum and minimum, each applied only when set and
            // positive. Example: with max 60 and min 20, a request of 70 fails the maximum, 10
            // fails the minimum and 0 becomes the default.
            if (bean.getCommissionRatio() == null || bean.getCommissionRatio() < 1) {
                bean.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            } else {
                if (pdserviceEntity.getCommissionMaxRatio() != null && pdserviceEntity.getCommissionMaxRatio() > 0 && pdserviceEntity.getCommissionMaxRatio() < bean.getCommissionRatio()) {
                    msg.setCode(-1);
                    msg.setMsg("提成比例不能大于最大值");
                    return msg;
                }
                if (pdserviceEntity.getCommissionMinRatio() != null && pdserviceEntity.getCommissionMinRatio() > 0 && pdserviceEntity.getCommissionMinRatio() > bean.getCommissionRatio()) {
                    msg.setCode(-1);
                    msg.setMsg("提成比例不能小于最小值");
                    return msg;
                }
            }

            // The price row is selected by goods id, goods type, pricing policy, specs and the
            // constant 1; without a row no price can be derived.
            GoodsPriceEntity goodsPrice = _goodsPriceLogic.getGoodPrice(bean.getGoodsId(), bean.getGoodsType(), bean.getPricePolicy(), bean.getSpecs(), 1);

            if (goodsPrice == null) {
                msg.setCode(-1);
                msg.setMsg("产品价格不存在");
                return msg;
            }

            // The entity is built from the VO before pricing runs, so the prices below are read
            // and written on the entity. The quantity adjustments, however, stay on the bean until
            // they are copied over further down.
            HouseServiceOrderEntity houseWorkerOrderEntity = bean.toEntity();
            long payment = 0;

            // Under the home-area policy the quantity is the address's settlement area, which is
            // held in hundredths. An area of 8550 therefore gives a quantity of 85.5, and an area
            // below 1 (zero or unset) is rejected.
            if (goodsPrice.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
                if (addressentity.getSettlementArea() == null || addressentity.getSettlementArea() < 1) {
                    msg.setCode(-1);
                    msg.setMsg("请完善地址面积信息");
                    return msg;
                }
                bean.setGoodsValue(addressentity.getSettlementArea() * 1.0 / 100);
            } else {
                if (bean.getGoodsValue() == null) {
                    msg.setCode(-1);
                    msg.setMsg("请填写商品数量");
                    return msg;
                }
                // For other policies the quantity times 100, rounded, must be at least 10, so the
                // smallest accepted amount is 0.1. For example, 0.05 rounds to 5 and is rejected
                // with -10.
                Long goodsValue = Math.round(bean.getGoodsValue() * 100);
                if (goodsValue < 10) {
                    msg.setCode(-10);
                    msg.setMsg("请填写商品数量");
                    return msg;
                }
            }

            // There are two pricing modes. Without a positive total, the unit price drives the
            // total. With a total supplied, the total drives the unit price, which must then fall
            // within the price row's bounds.
            if (bean.getPayment() == null || bean.getPayment() < 1) {//没有传入总价

                // A client-supplied unit price, as converted onto the entity, must lie within the
                // row's max and min. Both are in hundredths, which is why the error text divides
                // them by 100 to show currency. Without a client price, the row's list price is
                // used.
                if (bean.getActualPrice() != null) {
                    if (goodsPrice.getMaxPrice() != null) {
                        if (houseWorkerOrderEntity.getActualPrice() > goodsPrice.getMaxPrice()) {
                            msg.setCode(-1);
                            msg.setMsg("不能超过价格上限:" + goodsPrice.getMaxPrice() * 1.0 / 100 + "元");
                            return msg;
                        }
                    }
                    if (goodsPrice.getMinPrice() != null) {
                        if (houseWorkerOrderEntity.getActualPrice() < goodsPrice.getMinPrice()) {
                            msg.setCode(-1);
                            msg.setMsg("不能低于价格下限:" + goodsPrice.getMinPrice() * 1.0 / 100 + "元");
                            return msg;
                        }
                    }
                } else {
                    houseWorkerOrderEntity.setActualPrice(goodsPrice.getPrice());
                }

                // Total = round(unit price × round(quantity × 100) / 100). Example: a unit price
                // of 3500 and a quantity of 2.5 give 250, then 3500 × 250 / 100 = 8750. Rounding
                // the quantity to hundredths first keeps it on the same grid as the stored goods
                // value.
                payment = Math.round(houseWorkerOrderEntity.getActualPrice() * Math.round(bean.getGoodsValue() * 100) * 1.0 / 100);

                logger.info("价格:{};数量:{}, 产值:{}", goodsPrice.getPrice(), bean.getGoodsValue(), payment);
            } else {
                // The unit price is derived as total / quantity and converted to hundredths. A
                // total of 100 over a quantity of 3 gives 33.333…, which becomes 3333. The minimum
                // and maximum are each checked only when set and positive.
                Double aprice = bean.getPayment() / bean.getGoodsValue();
                long aprice2 = Math.round(aprice * 100);

                if (goodsPrice.getMinPrice() != null && goodsPrice.getMinPrice() > 0) {//有最小值，先判断最小值
                    if (aprice2 < goodsPrice.getMinPrice()) {
                        msg.setCode(-10);
                        msg.setMsg("计算的价格小于最小价格");
                        return msg;
                    }
                }
                if (goodsPrice.getMaxPrice() != null && goodsPrice.getMaxPrice() > 0) {//有最大值，判断最大值
                    if (aprice2 > goodsPrice.getMaxPrice()) {
                        msg.setCode(-10);
                        msg.setMsg("计算的价格大于最大价格");
                        return msg;
                    }
                }
                houseWorkerOrderEntity.setActualPrice((int) aprice2);
                // The supplied total is then stored in hundredths as well, so 100 becomes 10000.
                payment = Math.round(bean.getPayment() * 100);
            }

            // A total that rounds below one hundredth is rejected with -20 before anything is
            // written.
            if (payment < 1) {
                msg.setCode(-20);
                msg.setMsg("商品总价为0!");
                return msg;
            }
            // The unit of measure and specs come from the matched price row, not from the request.
            houseWorkerOrderEntity.setPerunit(goodsPrice.getPerunit());
            houseWorkerOrderEntity.setSpecs(goodsPrice.getSpecs());


            // The salesman is recorded only when the id is positive and a platform user with that
            // id exists; the type is always the system-user type. An unknown id is silently
            // ignored.
            if (bean.getSalesmanUserId() != null && bean.getSalesmanUserId() > 0) {
                PlatformUserEntity sales = _platformUserLogic.get(bean.getSalesmanUserId());
                if (sales != null) {
                    houseWorkerOrderEntity.setSalesmanUserId(sales.getId());
                    houseWorkerOrderEntity.setSalesmanUserType(UserTypeEnum.sys.getIndex());
                    houseWorkerOrderEntity.setSalesmanUserName(sales.getUserName());
                }
            }
            // The corporation comes from the customer. When that fails, the customer is logged and
            // the logged-in user's corporation is used instead.
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(customer);
            if (corpInfo == null) {
                logger.error("{} = {} is error", customer.getTel(), JSONUtil.obj2Json(customer));
                corpInfo = _orgLogic.getOrgCorpInfo(loginUser);
            }
            houseWorkerOrderEntity.setCorpId(corpInfo.getId());
            // The order's org comes from the address's linked org when both its type and id are
            // set; otherwise it is the customer's own org.
            if (addressentity.getLinkOrgType() != null && addressentity.getLinkOrgId() != null) {
                houseWorkerOrderEntity.setOrgId(addressentity.getLinkOrgId());
                houseWorkerOrderEntity.setOrgType(addressentity.getLinkOrgType());
            } else {
                houseWorkerOrderEntity.setOrgId(customer.getOrgId());
                houseWorkerOrderEntity.setOrgType(customer.getOrgType());
            }

            // Fixed defaults for a new order: deleteTime 0, commentScore -1 and a fresh order code
            // from the global service. The goods id, name and category are copied from the product
            // record, and the goods type is forced to service.
            houseWorkerOrderEntity.setDeleteTime(0l);
            houseWorkerOrderEntity.setCommentScore(-1);
            houseWorkerOrderEntity.setCode(_globalService.genOrderCode());
            houseWorkerOrderEntity.setGoodsId(pdserviceEntity.getId());
            houseWorkerOrderEntity.setGoodsName(pdserviceEntity.getName());
            houseWorkerOrderEntity.setGoodsCategory(pdserviceEntity.getCategory());
            houseWorkerOrderEntity.setGoodsType(GoodsTypeEnum.service.getIndex());
            // The product's default ratio is applied again in case the converted entity came out
            // without a commission ratio.
            if (houseWorkerOrderEntity.getCommissionRatio() == null) {
                houseWorkerOrderEntity.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            }

            // The quantity is stored in hundredths, so 85.5 becomes 8550, on the same grid as the
            // quantity used in the total.
            houseWorkerOrderEntity.setGoodsValue(Math.round(bean.getGoodsValue() * 100));
            houseWorkerOrderEntity.setPayment(payment);
            // New standalone orders are marked as cash payment with nothing paid yet.
            houseWorkerOrderEntity.setPayType(PayTypeEnum.PAY_CASH.getIndex());
            houseWorkerOrderEntity.setActualPayment(0l);
            // The description is cut to 120 characters by trimString before storage.
            houseWorkerOrderEntity.setDesc1(HomeKeepingUtils.trimString(bean.getDesc1(), 120));
            houseWorkerOrderEntity.setBookTime(0l);
            houseWorkerOrderEntity.setBookSureTime(0l);
            houseWorkerOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());

            houseWorkerOrderEntity.setBookTime(bean.getBookTime());
            houseWorkerOrderEntity.setBookSureTime(0l);
            // Only isBookSure == 1 stamps the confirmation time with now; any other value leaves
            // it at 0.
            if (bean.getIsBookSure() != null && bean.getIsBookSure() == 1) {
                houseWorkerOrderEntity.setBookSureTime(System.currentTimeMillis());
            }

            houseWorkerOrderEntity.setCreateUserid(loginUser.getId());
            houseWorkerOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
            houseWorkerOrderEntity.setCreateTime(System.currentTimeMillis());

            // New orders start at progress none, come from the local system, and have both the
            // audit and the financial audit states set to None.
            houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            houseWorkerOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            // This is the final write of the booking time: a missing booking time becomes 0, the
            // value the other handlers treat as "not booked" because they test for values above
            // 1000.
            houseWorkerOrderEntity.setBookTime(bean.getBookTime() == null ? 0 : bean.getBookTime());
            houseWorkerOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());

            // When no partner was chosen, the partner is the business-partner org linked to the
            // address's country, province, city, district and community. If no link matches, bpId
            // keeps whatever value the entity already had.
            if (bean.getBusinessPartnersId() == null) {//如果没有选择合作伙伴，根据服务地址 来获取对应的合作伙伴
                OrgCommunityLinkEntity bpCommunityLink = _orgCommunityLinkLogic.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(),
                        addressentity.getCountry(), addressentity.getProvince(), addressentity.getCity(),
                        addressentity.getDistrict(), addressentity.getCommunity());
                if (bpCommunityLink != null) {
                    houseWorkerOrderEntity.setBpId(bpCommunityLink.getOrgId());
                }
            }


            // Expiry defaults to 90 days from now; a positive effectiveDay on the product replaces
            // it. For example, 30 days gives 30 × 86,400,000 = 2,592,000,000 ms.
            long expireTime = TimeUnit.DAYS.toMillis(90);//过期时间默认为90天.
            Integer effectiveDay = pdserviceEntity.getEffectiveDay();
            if (effectiveDay != null && effectiveDay > 0) {
                expireTime = TimeUnit.DAYS.toMillis(1) * effectiveDay;
            }

            houseWorkerOrderEntity.setGoodsExpirationTime(System.currentTimeMillis() + expireTime);

            // The address is marked as used only after the save returns, and the saved entity is
            // what the client receives.
            HouseServiceOrderEntity result = _houseWorkerOrderLogic.save(houseWorkerOrderEntity);
            _orgUserAddressLogic.addressUsed(addressentity);
            msg.setData(result);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Creates an order for one product line of a contract. The contract must exist in the caller's
     * corporation and still be in the news state, and the line must exist and not have reached its
     * total work count. The contract user must be a telephone user, and the contract address and
     * the product must exist. Prices, quantity and payment are copied from the contract line.
     * Persistence goes through addContractOrder, followed by cache cleanup for both the order and
     * the contract.
     */
    @POST
    @Path("saveByContract")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse saveByContract(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) return msg;
            HouseServiceOrderVO bean = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            // The raw request body is logged before validation.
            logger.info(queryString);
            // A contract number, goods id and goods type are all needed, because together they
            // select the contract product line.
            if (StringUtils.isEmpty(bean.getContractNo()) || bean.getGoodsId() == null || bean.getGoodsType() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(loginUser.getCorpId(), bean.getContractNo());
            if (contractInfo == null) {
                msg.setCode(-2);
                msg.setMsg("合同不存在");
                return msg;
            }
            // Orders can be added only while the contract is in the news state; other contract
            // states are rejected with -2.
            if (contractInfo.getContractState() != ContractStateEnum.news.getIndex()) {
                msg.setCode(-2);
                msg.setMsg("新建状态的合同才允许新建订单");
                return msg;
            }
            //检查合同产品
            ContractGoodsLinkEntity contractGoods = _contractGoodsLinkLogic.getContractGoods(contractInfo.getId(), bean.getGoodsId(), bean.getGoodsType());
            if (contractGoods == null) {
                msg.setCode(-2);
                msg.setMsg("合同产品不存在");
                return msg;
            }

            // A line whose finished count has reached its total is rejected: a total of 10 with 10
            // finished is refused, while 9 finished passes. When either count is null the check is
            // skipped.
            Integer finishedCount = contractGoods.getFinishedTimes();
            Integer goodsCount = contractGoods.getTotalWorkTimes();
            if (finishedCount != null && goodsCount != null && finishedCount >= goodsCount) {
                msg.setCode(-2);
                msg.setMsg("完成次数已经达到要求!");
                return msg;
            }

            // The customer is the contract's user, resolved by the user id and type stored on the
            // contract.
            OrgUserEntity orgUser1 = _userLogic.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType(), false);
            if (orgUser1 == null) {
                msg.setCode(-2);
                msg.setMsg("合同用户不存在");
                return msg;
            }
            // Only telephone users are accepted, because the order copies the phone number and
            // surname that only that type provides.
            if (!(orgUser1 instanceof OrgUser4TelEntity)) {
                msg.setCode(-2);
                msg.setMsg("目前只支持电话用户");
                return msg;
            }

            OrgUser4TelEntity orgUser = (OrgUser4TelEntity) orgUser1;


            // The service address is the one stored on the contract, not one taken from the
            // request.
            UserAddressEntity addressentity = _orgUserAddressLogic.get(contractInfo.getUserAddressId());
            if (addressentity == null) {
                msg.setCode(-1);
                msg.setMsg("合同地址不存在");
                return msg;
            }
            OrgPdServiceEntity pdserviceEntity = _orgPdServiceLogic.get(bean.getGoodsId());
            if (pdserviceEntity == null) {
                msg.setCode(-1);
                msg.setMsg("产品不存在");
                return msg;
            }
            // A contract whose org does not resolve to a corporation is rejected as a faulty
            // contract.
            OrgInfoEntity contractOrg = _orgLogic.getOrgInfo(contractInfo.getOrgType(), contractInfo.getOrgId(), false);
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(contractOrg);
            if (corpInfo == null) {
                msg.setCode(-1);
                msg.setMsg("该合同有误，请联系系统管理员");
                return msg;
            }

            // The line's payment becomes both the payment and the actual payment of the new order,
            // treating the contract as paid in one sum.
            long payment2 = contractGoods.getGoodsPayment();

            // The inherited createServiceOrderByContractInfo builds the base entity from the
            // contract and the line; the lines that follow override or add the fields this handler
            // controls.
            HouseServiceOrderEntity houseWorkerOrderEntity = createServiceOrderByContractInfo(contractInfo, contractGoods);
            houseWorkerOrderEntity.setCorpId(contractInfo.getCorpId());
            houseWorkerOrderEntity.setCommentScore(-1);
            houseWorkerOrderEntity.setCode(_globalService.genOrderCode());

            // Customer name, phone and surname are copied from the contract user, and the customer
            // code is set to null.
            houseWorkerOrderEntity.setCustomerName(orgUser.getUserName());
            houseWorkerOrderEntity.setCustomerCode(null);
            houseWorkerOrderEntity.setCustomerTelephone(orgUser.getTel());

            houseWorkerOrderEntity.setCustomerSurame(orgUser.getSurname());
            houseWorkerOrderEntity.setCustomerName(orgUser.getUserName());


            // The actual unit price and the quantity come from the contract line, so no price
            // lookup or bounds check runs for contract orders.
            houseWorkerOrderEntity.setActualPrice(contractGoods.getActualPrice());
            houseWorkerOrderEntity.setGoodsValue(contractGoods.getGoodsValue());

            houseWorkerOrderEntity.setPayment(payment2);//合同默认一次性付款
            houseWorkerOrderEntity.setPayType(PayTypeEnum.PAY_CASH.getIndex());
            houseWorkerOrderEntity.setActualPayment(payment2);

            if (contractInfo.getActualPayment() != null && contractInfo.getPayment().longValue() == contractInfo.getActualPayment().longValue()) {
                houseWorkerOrderEntity.setActualPayment(payment2);//合同默认一次性付款
            }

            // The description is cut to 120 characters; the booking and confirmation times start
            // at 0 and are set again further down.
            houseWorkerOrderEntity.setDesc1(HomeKeepingUtils.trimString(bean.getDesc1(), 120));
            houseWorkerOrderEntity.setBookTime(0l);
            houseWorkerOrderEntity.setBookSureTime(0l);
            houseWorkerOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());

            // The ratio starts at the contract's ratio, or 50 when the contract has none. A
            // requested ratio above 1 replaces it after the product's min and max checks, each
            // applied only when non-null. Example: with min 40 and max 60, a request of 45 is kept
            // and 70 is rejected. A requested ratio of 1 or less is ignored.
            houseWorkerOrderEntity.setCommissionRatio(contractInfo.getCommissionRatio() == null ? 50 : contractInfo.getCommissionRatio());
            if (bean.getCommissionRatio() != null && bean.getCommissionRatio() > 1) {
                if ((pdserviceEntity.getCommissionMinRatio() != null && bean.getCommissionRatio() < pdserviceEntity.getCommissionMinRatio())
                        || (pdserviceEntity.getCommissionMaxRatio() != null && bean.getCommissionRatio() > pdserviceEntity.getCommissionMaxRatio())) {
                    msg.setCode(-1);
                    msg.setMsg("提出比例有误，请重新设置");
                    return msg;
                }
                houseWorkerOrderEntity.setCommissionRatio(bean.getCommissionRatio());
            }

            // If the ratio is still missing or below 1, the product default applies; if it is
            // still below 1 after that, the request fails with -10.
            if (houseWorkerOrderEntity.getCommissionRatio() == null || houseWorkerOrderEntity.getCommissionRatio() < 1) {
                houseWorkerOrderEntity.setCommissionRatio(pdserviceEntity.getCommissionRatio());
            }

            if (houseWorkerOrderEntity.getCommissionRatio() == null || houseWorkerOrderEntity.getCommissionRatio() < 1) {
                msg.setCode(-10);
                msg.setMsg("请设置产品的提出比例!");
                return msg;
            }

            houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            houseWorkerOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());

            // Booking and confirmation times come from the request, with null becoming 0.
            houseWorkerOrderEntity.setBookTime(bean.getBookTime() == null ? 0 : bean.getBookTime());
            houseWorkerOrderEntity.setBookSureTime(bean.getBookSureTime() == null ? 0 : bean.getBookSureTime());

            houseWorkerOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());

            houseWorkerOrderEntity.setCreateUserid(loginUser.getId());
            houseWorkerOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
            houseWorkerOrderEntity.setCreateTime(System.currentTimeMillis());

            // The request's partner is used first. When none was sent, the partner is looked up
            // from the contract address's region, exactly as in save.
            houseWorkerOrderEntity.setBpId(bean.getBusinessPartnersId());

            if (bean.getBusinessPartnersId() == null) {//如果没有选择合作伙伴，根据合同服务地址 来获取对应的合作伙伴
                OrgCommunityLinkEntity bpCommunityLink = _orgCommunityLinkLogic.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(),
                        addressentity.getCountry(), addressentity.getProvince(), addressentity.getCity(),
                        addressentity.getDistrict(), addressentity.getCommunity());
                if (bpCommunityLink != null) {
                    houseWorkerOrderEntity.setBpId(bpCommunityLink.getOrgId());
                }
            }

            // addContractOrder receives msg, so any status it records there travels back with the
            // saved order. Afterwards the address is marked as used and the caches of both the
            // order and the contract are cleared.
            HouseServiceOrderEntity result = _contractInfoDBLogic.addContractOrder(houseWorkerOrderEntity, msg);
            _orgUserAddressLogic.addressUsed(addressentity);
            _globalService.cleanCache(result);
            _globalService.cleanCache(contractInfo);

            msg.setData(result);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * 修改电商订单的失效时间
     */
    @POST
    @Path("expiration/edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.electrical.order.edit.expiration")
    @PermissionName("电商订单-修改电商订单的有效时间")
    public MsgResponse expirationEdit(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie, String queryString) {
        // Changes an order's goods expiry time. The request needs a positive order id and an
        // expiry of at least 1000 ms, and the order must belong to the caller's corporation. Only
        // the expiry is set on the update copy; after the update the cache is cleared and the old
        // and new times are logged as formatted text.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            // The caller's IP is captured only for the operation log.
            String userIp = IpAddressUtil.getIpAddr(request);

            HouseServiceOrderVO vo = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            if (vo.getId() == null || vo.getId() < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            // Values below 1000 ms are treated as "not set". The same threshold decides whether
            // the old expiry is formatted or logged as an empty string.
            if (vo.getExpirationTime() == null || vo.getExpirationTime() < 1000L) {
                msg.setCode(-1);
                msg.setMsg("请设定截止时间");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderEntity1 = _houseWorkerOrderLogic.get(vo.getId());
            if (houseWorkerOrderEntity1 == null || !Objects.equals(houseWorkerOrderEntity1.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-10);
                msg.setMsg("参数错误");
                return msg;
            }

            String oldExpirationTime = "";
            if (houseWorkerOrderEntity1.getGoodsExpirationTime() != null && houseWorkerOrderEntity1.getGoodsExpirationTime() > 1000L) {
                oldExpirationTime = TimeUtils.formatYMDHMSTime(houseWorkerOrderEntity1.getGoodsExpirationTime());
            }

            // The update runs through a copy from cloneEntityOnlyId, so the loaded entity keeps
            // its old values for the log written afterwards.
            HouseServiceOrderEntity updateOrder = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity1);

            updateOrder.setGoodsExpirationTime(vo.getExpirationTime());

            _houseWorkerOrderLogic.update(updateOrder);
            _globalService.cleanCache(updateOrder);

            String newExpirationTime = TimeUtils.formatYMDHMSTime(updateOrder.getGoodsExpirationTime());

            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.modifyExpirationTime, houseWorkerOrderEntity1.getCode(),
                    oldExpirationTime, newExpirationTime);

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Applies general edits from the VO to an order in the caller's corporation. Orders that are
     * finished, working, discarded or cancelled are refused, and any other progress value passes.
     * When the booking time changes, the booking source is reset to the system. The worker links
     * are then refreshed, the booking schedule is reset if a time was sent, and the old and new
     * booking time and description are logged.
     */
    @POST
    @Path("modify")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse modify(@Context HttpRequest request,
                              @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            String userIp = IpAddressUtil.getIpAddr(request);
            HouseServiceOrderVO vo = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            if (vo.getId() == null || vo.getId() < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderEntity1 = _houseWorkerOrderLogic.get(vo.getId());
            if (houseWorkerOrderEntity1 == null || !Objects.equals(houseWorkerOrderEntity1.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-10);
                msg.setMsg("参数错误");
                return msg;
            }
            // This handler blocks four states; unlike modifyBookTime it does not block the sured
            // state, so accepted orders can still be edited here.
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已经完成，不支持修改");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("当前状态不支持修改");
                return msg;
            }

            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已废弃,不支持修改");
                return msg;
            }

            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已取消,不支持修改");
                return msg;
            }
            // The old booking time and description are captured from the loaded entity before the
            // copy is modified, so the log can show the values before and after the edit.
            String oldBookInfo = "";
            String oldDesc = "";

            if (houseWorkerOrderEntity1.getBookTime() != null && houseWorkerOrderEntity1.getBookTime() > 1000L) {
                oldBookInfo = TimeUtils.formatYMDHMSTime(houseWorkerOrderEntity1.getBookTime());
            }
            oldDesc = houseWorkerOrderEntity1.getDesc1();

            HouseServiceOrderEntity houseWorkerOrder2 = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity1);
            // vo.update writes the VO's editable fields onto the copy; which fields it covers is
            // decided by the VO.
            vo.update(houseWorkerOrder2);

            // The source is reset only when both the old and the new time are present and differ;
            // resending the same time leaves the booking source unchanged.
            Long oldBookTime = houseWorkerOrderEntity1.getBookTime();//编辑了时间，重置预约方
            if (oldBookTime != null && vo.getBookTime() != null) {
                if (vo.getBookTime().longValue() != oldBookTime.longValue()) {//编辑了时间
                    houseWorkerOrder2.setBookFrom(PlatformTypeEnum.sys.getIndex());
                }
            }

            _houseWorkerOrderLogic.update(houseWorkerOrder2);
            _globalService.cleanCache(houseWorkerOrder2);

            // The worker links are refreshed from the service order after the update, so they pick
            // up the values just written.
            _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(houseWorkerOrderEntity1.getCorpId(), houseWorkerOrderEntity1.getCode());
            // The org's booking schedule is rebuilt only when the request carried a booking time.
            if (vo.getBookTime() != null) {
                _globalService.resetBookScheduleInfo(houseWorkerOrderEntity1.getOrgId(), houseWorkerOrderEntity1.getOrgType());
            }
            String newBookInfo = "";
            String newDesc = "";

            // The new values are read back from the updated copy, formatted the same way as the
            // old ones.
            if (houseWorkerOrder2.getBookTime() != null && houseWorkerOrder2.getBookTime() > 1000L) {
                newBookInfo = TimeUtils.formatYMDHMSTime(houseWorkerOrder2.getBookTime());
            }
            newDesc = houseWorkerOrder2.getDesc1();

            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.modify, houseWorkerOrderEntity1.getCode(),
                    oldBookInfo, oldDesc, newBookInfo, newDesc);


            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * 修改预约时间
     */
    @POST
    @Path("modifyBookTime")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.edit")
    @PermissionName("服务订单编辑")
    public MsgResponse modifyBookTime(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie, String queryString) {
        // Sets a new booking time, optionally confirmed. id, bookTime and isSure are read from raw
        // JSON, and a missing isSure is treated as 0. Orders that are finished, working,
        // discarded, cancelled or already accepted (sured) are refused. The new time must be at
        // least 1000 ms.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;
            String userIp = IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orderId = queryObj.getLong("id");
            Long newBookTime = queryObj.getLong("bookTime");
            Integer isSure = queryObj.getInteger("isSure");
            if (isSure == null) {
                isSure = 0;
            }
            if (orderId == null || orderId < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderEntity1 = _houseWorkerOrderLogic.get(orderId);
            if (houseWorkerOrderEntity1 == null || !Objects.equals(houseWorkerOrderEntity1.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-10);
                msg.setMsg("参数错误");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已经完成，不支持修改");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("当前状态不支持修改");
                return msg;
            }

            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已废弃,不支持修改");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已取消,不支持修改");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已接单,不支持修改");
                return msg;
            }

            // The time check comes after the state checks, so an order in a blocked state reports
            // its state even when no time was sent.
            if (newBookTime == null || newBookTime < 1000L) {
                msg.setCode(-10);
                msg.setMsg("请设定预约时间");
                return msg;
            }
            String oldBookInfo = "";
            if (houseWorkerOrderEntity1.getBookTime() != null && houseWorkerOrderEntity1.getBookTime() > 1000L) {
                oldBookInfo = TimeUtils.formatYMDHMSTime(houseWorkerOrderEntity1.getBookTime());
            }
            HouseServiceOrderEntity houseWorkerOrder2 = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity1);

            // Any manual time change marks the system as the booking source.
            houseWorkerOrder2.setBookTime(newBookTime);
            houseWorkerOrder2.setBookFrom(PlatformTypeEnum.sys.getIndex());
            // isSure 0 clears the confirmation and a positive value stamps it with now; a negative
            // value matches neither branch and leaves the confirmation field unset on the copy.
            if (isSure == 0) {
                houseWorkerOrder2.setBookSureTime(0l);
            } else if (isSure > 0) {
                houseWorkerOrder2.setBookSureTime(System.currentTimeMillis());
            }

            // An order waiting for confirmation is moved back to progress none when its time
            // changes.
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                houseWorkerOrder2.setOrderProgress(Order4ProgressEnum.none.getIndex());
            } else if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex()) {
                houseWorkerOrder2.setOrderProgress(Order4ProgressEnum.none.getIndex());
            }

            _houseWorkerOrderLogic.update(houseWorkerOrder2);
            _globalService.cleanCache(houseWorkerOrder2);

            // The org's booking schedule is rebuilt after the update so it reflects the new time.
            _globalService.resetBookScheduleInfo(houseWorkerOrderEntity1.getOrgId(), houseWorkerOrderEntity1.getOrgType());

            String newBookInfo = TimeUtils.formatYMDHMSTime(newBookTime);
            // The log stores the old time (empty when it was unset or below 1000), the new time
            // and the isSure flag.
            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.modifyBookTime, houseWorkerOrderEntity1.getCode(),
                    oldBookInfo, newBookInfo, isSure);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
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
                              @HeaderParam("Authorization") String cookie, String queryString) {
        // Clears an order's booking. The request needs a positive id and an intention time of at
        // least 100. The same five states blocked by modifyBookTime are refused here. The booking
        // time, confirmation time and worker count are reset to 0 on the copy, the schedule is
        // rebuilt, and the previous time is logged.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            String userIp = IpAddressUtil.getIpAddr(request);
            HouseServiceOrderVO vo = JSONObject.parseObject(queryString, HouseServiceOrderVO.class);
            if (vo.getId() == null || vo.getId() < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (vo.getIntentionTime() == null || vo.getIntentionTime() < 100) {
                msg.setCode(-1);
                msg.setMsg("烦请设置意向时间");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderEntity1 = _houseWorkerOrderLogic.get(vo.getId());
            if (houseWorkerOrderEntity1 == null) {
                msg.setCode(-10);
                msg.setMsg("参数错误");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已经完成，不能取消预约时间");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("当前状态不支持取消预约时间");
                return msg;
            }

            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已废弃,不支持取消预约时间");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已取消,不支持取消预约时间");
                return msg;
            }
            if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单已接单,不能取消预约时间");
                return msg;
            }

            Long oldBookTime = houseWorkerOrderEntity1.getBookTime();
            // A null old time becomes 0 so the formatter always has a value for the log entry.
            if (oldBookTime == null) oldBookTime = 0l;

            HouseServiceOrderEntity cloneOrder = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity1);

            // The booking source is set to the system, the same as for every other manual booking
            // change.
            cloneOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
            cloneOrder.setBookTime(0l);
            cloneOrder.setBookSureTime(0l);
            cloneOrder.setWorkersCount(0);

            _houseWorkerOrderLogic.update(cloneOrder);
            _globalService.cleanCache(cloneOrder);

            _globalService.resetBookScheduleInfo(houseWorkerOrderEntity1.getOrgId(), houseWorkerOrderEntity1.getOrgType());

            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.cancelBookTime, houseWorkerOrderEntity1.getCode(),
                    TimeUtils.formatYMDHMSTime(oldBookTime));

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Deletes an order that is still at progress none. Contract orders are deleted through
     * delContractOrder, which can refuse and report through msg. Orders linked to an e-commerce
     * order are refused. Any other order is deleted directly, after which the schedule is rebuilt,
     * the sorts are recomputed and a JSON snapshot of the order is logged.
     */
    @POST
    @Path("del")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.del")
    @PermissionName("服务订单删除")
    public MsgResponse delOrder(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orderId = queryObj.getLong("id");

            if (orderId == null || orderId < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.get(orderId);
            if (houseWorkerOrderEntity == null || !Objects.equals(houseWorkerOrderEntity.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-10);
                msg.setMsg("参数错误");
                return msg;
            }

            // Any progress other than none, such as a dispatched or finished order, is refused
            // with -20.
            if (houseWorkerOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
                msg.setCode(-20);
                msg.setMsg("该订单状态下，不能删除");
                return msg;
            }
            // The cache entry is cleared before the branch is chosen, so even the refused
            // e-commerce case clears it.
            _globalService.cleanCache(houseWorkerOrderEntity);

            if (StringUtils.isNotEmpty(houseWorkerOrderEntity.getContractNo())) {
                // delContractOrder returns false and fills msg when it refuses; on success the
                // shared return below reports code 0.
                boolean isok = _contractInfoDBLogic.delContractOrder(houseWorkerOrderEntity, msg);
                if (!isok) return msg;
            } else if (StringUtils.isNotEmpty(houseWorkerOrderEntity.getEorderCode())) {
                msg.setCode(-1);
                msg.setMsg("电商订单的服务单,无法删除");
                return msg;
            } else {//单个商品的订单可以随意删除
                // The order is serialized before deletion, so the log keeps the full record after
                // it is gone.
                String orderJson = JSONUtil.obj2Json(houseWorkerOrderEntity);
                _houseWorkerOrderLogic.delete(houseWorkerOrderEntity);
                // Deleting an order frees its booking slot, so the org's schedule is rebuilt.
                _globalService.resetBookScheduleInfo(houseWorkerOrderEntity.getOrgId(), houseWorkerOrderEntity.getOrgType());
                _contractInfoDBLogic.computeOrderSort(houseWorkerOrderEntity.getCorpId(), houseWorkerOrderEntity.getContractNo(), true);
                _eorderDbLogic.computeOrderSort(houseWorkerOrderEntity.getCorpId(), houseWorkerOrderEntity.getEorderCode(), true);

                _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.del, houseWorkerOrderEntity.getCode(),
                        orderJson);
                return msg;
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
     * 强制完成 POST /homekeepingmgr/order/workerhouse/normal/forceFinish
     */
    @POST
    @Path("forceFinish")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.forceFinish")//强制完成服务订单
    @PermissionName("强制完成服务订单")
    public MsgResponse forceFinish(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String cookie, String queryString) {
        // Marks an order as finished by its code, whatever its current progress unless it is
        // cancelled. Every worker link of the order is set to finished as well, application event
        // 4097 is fired with the order id and the service order type, and the previous progress is
        // logged.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;
            String userIp = IpAddressUtil.getIpAddr(request);
            //解析前台发过来的参数
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("code");

            //做初步检查
            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            //查询要强制完成的服务订单
            HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), serviceCode, false);
            if (houseWorkerOrderEntity == null) {
                msg.setCode(-10);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            // The progress is captured before the update so the log records what the order was
            // forced out of.
            Integer oldProgress = houseWorkerOrderEntity.getOrderProgress();
            if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                msg.setCode(-20);
                msg.setMsg("该订单已经取消");
                return msg;
            }
            //将服务订单及其家政工订单都设为完成
            List<HouseWorkerOrderLinkEntity> orderLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderEntity.getCorpId(), serviceCode);
            HouseServiceOrderEntity houseWorkerOrderEntity2 = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity);
            houseWorkerOrderEntity2.setOrderProgress(Order4ProgressEnum.finished.getIndex());

            _houseWorkerOrderLogic.update(houseWorkerOrderEntity2);
            _globalService.cleanCache(houseWorkerOrderEntity2);
            if (orderLinkList != null) {
                for (HouseWorkerOrderLinkEntity linkEntity : orderLinkList) {
                    // Each link is updated through its own id-only copy and has its cache cleared,
                    // just like the parent order.
                    HouseWorkerOrderLinkEntity updateOrderLink = HomeKeepingUtils.cloneEntityOnlyId(linkEntity);
                    updateOrderLink.setOrderProgress(Order4ProgressEnum.finished.getIndex());
                    _orderHouseWorkerLinkLogic.update(updateOrderLink);
                    _globalService.cleanCache(updateOrderLink);
                }
            }

            logger.info("{} 已经强制完成", houseWorkerOrderEntity.getCode());
            // The event is fired only after the order and all its links have been updated.
            _appService.fire(4097, true, new OrderEventBean(houseWorkerOrderEntity.getId(), OrderTypeEnum.service.getIndex()));

            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.forceFinish, houseWorkerOrderEntity.getCode(),
                    oldProgress);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Reverts a dispatch under a lock keyed by the order code. The worker links are deleted, the
     * order goes back to progress none with dispatch time, dispatcher and worker count at 0 and
     * the audit state at None. Contract and e-commerce sorts are recomputed, the schedule is
     * rebuilt, and the number of removed links is logged.
     */
    @POST
    @Path("cancelDispatch")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.cancelDispatch")
    @PermissionName("取消服务订单的派单")
    public MsgResponse cancelDispatch(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);//首先确定登录用户
            if (!checkLogin(loginUser, msg)) return msg;//查检是否登录
            // The caller's corporation must resolve, because it scopes the lookup of the order
            // code.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);//是否有公司
            if (corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);//获取用户的IpAddr
            //下面的是JSON的解析
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            if (StringUtils.isEmpty(code)) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderEntity1 = _houseWorkerOrderLogic.getByCode(corp.getId(), code, false);

            if (houseWorkerOrderEntity1 == null) {
                msg.setCode(-10);
                msg.setMsg("订单不存在");
                return msg;
            }

            // The cancel check and all writes run inside a block synchronized on the object
            // returned by getLockObj for this code, which serialises them with other blocks
            // holding the same object.
            synchronized (_globalService.getLockObj(houseWorkerOrderEntity1.getCode())) {
                if (houseWorkerOrderEntity1.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
                    msg.setCode(-20);
                    msg.setMsg("该订单已经取消");
                    return msg;
                }
                // The returned count is only used in the log text, for example "3个家政工订单".
                long houseWorkerCount = _orderHouseWorkerLinkLogic.delHouseWorkerOrder(houseWorkerOrderEntity1.getCorpId(), code);
                logger.error("取消服务订单的派单:{}", houseWorkerOrderEntity1.getCode());

                HouseServiceOrderEntity cloneOrder = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity1);
                // Progress none is the awaiting-booking state, as the inline note says, so the
                // order can be dispatched again.
                cloneOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());//待预约
                cloneOrder.setDispatchTime(0l);
                cloneOrder.setDispatchUserId(0l);
                cloneOrder.setAuditState(AuditStateEnum.None.getIndex());
                cloneOrder.setWorkersCount(0);

                _houseWorkerOrderLogic.update(cloneOrder);
                _globalService.cleanCache(cloneOrder);
                //设定合同里面的完成次数
                _contractInfoDBLogic.computeOrderSort(houseWorkerOrderEntity1.getCorpId(), houseWorkerOrderEntity1.getContractNo(), true);
                // The e-commerce order's sort is recomputed with the same arguments pattern as the
                // contract's.
                _eorderDbLogic.computeOrderSort(houseWorkerOrderEntity1.getCorpId(), houseWorkerOrderEntity1.getEorderCode(), true);

                // Removing the workers frees their booked slots, so the org's schedule is rebuilt.
                _globalService.resetBookScheduleInfo(houseWorkerOrderEntity1.getOrgId(), houseWorkerOrderEntity1.getOrgType());

                _dologLogic.addDoLog(loginUser, userIp, LogReasons.ServiceOrderLog.cancelDispatch, code,
                        houseWorkerCount + "个家政工订单");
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
     * Assigns house workers to an order. It validates the code, the booking time and the worker
     * list, and the time must fall between 07:00 and 21:59 local time on a 30-minute mark. The
     * order must exist in the caller's corporation, and contract orders need a contract in
     * execution that passes canDispatch. The product must be a service product. Under a per-order
     * lock the handler normalises the chief flags and shares, validates each worker, and calls
     * dispatchHouseWorker. It then recomputes distances, sets the progress, saves, recomputes the
     * sorts, logs, and rebuilds the schedule.
     */
    @POST
    @Path("dispatch/houseworker")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.dispatch")
    @PermissionName("派单")
    public MsgResponse dispacthOrder(@Context HttpRequest request,
                                     @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {

            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;
            String userIp = IpAddressUtil.getIpAddr(request);
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }

            DispatchOrderVO bean = JSONObject.parseObject(queryString, DispatchOrderVO.class);
            long now = System.currentTimeMillis();
            if (bean.getCode() == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            // A booking time below 100 counts as not chosen; the hour and minute checks follow
            // below.
            if (bean.getBookTime() == null || bean.getBookTime() < 100) {
                msg.setCode(-1);
                msg.setMsg("请选择预约时间");
                return msg;
            }
            if (bean.getOrderhouseworkerlinkvo() == null || bean.getOrderhouseworkerlinkvo().size() < 1) {
                msg.setCode(-1);
                msg.setMsg("请选择服务人员");
                return msg;
            }
            //按本地时间检查预约的小时与分钟
            Calendar _calendar = Calendar.getInstance();
            // The Calendar uses the JVM's default time zone. Only the hour and minute are checked:
            // 21:30 passes because its hour is 21, 22:00 and 06:30 fail, and 09:15 fails the
            // 30-minute check. Seconds are not examined here.
            _calendar.setTimeInMillis(bean.getBookTime());
            int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
            if (houseTime < 7 || houseTime > 21) {
                msg.setCode(-1);
                msg.setMsg("预约时间应该在7点后21点之前");
                return msg;
            }
            int mini = _calendar.get(Calendar.MINUTE);
            if (mini % 30 != 0) {
                msg.setCode(-1);
                msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                return msg;
            }
            if (bean.getOrderhouseworkerlinkvo().size() < 1) {
                msg.setCode(-1);
                msg.setMsg("没有家政工");
                return msg;
            }

            // The order is looked up by code within the caller's corporation.
            HouseServiceOrderEntity serviceOrder2 = _houseWorkerOrderLogic.getByCode(corp.getId(), bean.getCode(), false);
            if (serviceOrder2 == null) {
                msg.setCode(-1);
                msg.setMsg("订单不存在");
                return msg;
            }

            // The previous time is saved before it is overwritten below, so the log can show it.
            Long oldBookTime = serviceOrder2.getBookTime();

            if (StringUtils.isNotEmpty(serviceOrder2.getContractNo())) {
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(serviceOrder2.getCorpId(), serviceOrder2.getContractNo());
                if (contractInfo == null) {
                    msg.setCode(-10);
                    msg.setMsg("此订单是合同订单，但合同已经删除。故无法派单");
                    return msg;
                }
                // Contract orders can be dispatched only while the contract is in the execute
                // state; canDispatch then applies its own checks and reports through msg.
                if (contractInfo.getContractState() != ContractStateEnum.execute.getIndex()) {
                    msg.setCode(-20);
                    msg.setMsg("订单的合同不是执行状态.故无法派单");
                    return msg;
                }

                if (!_contractInfoDBLogic.canDispatch(serviceOrder2, contractInfo, msg)) {
                    return msg;
                }
            }
            //判别有无设置预约时间
            if (serviceOrder2.getBookTime() == null || serviceOrder2.getBookTime() < 1000L) {
                // The system becomes the booking source only when the order had no real time
                // before (unset or below 1000); an existing booking keeps its source.
                serviceOrder2.setBookFrom(PlatformTypeEnum.sys.getIndex());
            }
            // The new time is written on the loaded entity itself, which is the object that is
            // later saved.
            serviceOrder2.setBookTime(bean.getBookTime());
            GoodsInfoEntity orgGoodsInfo = _productLogic.getGoodsInfo(serviceOrder2.getGoodsId(), serviceOrder2.getGoodsType());
            if (orgGoodsInfo == null) {
                msg.setCode(-1);
                msg.setMsg("服务产品:【" + serviceOrder2.getGoodsName() + "】不存在");
                return msg;
            }
            // Only OrgPdServiceEntity products can be dispatched; any other goods type returns -1
            // naming the product.
            if (orgGoodsInfo instanceof OrgPdServiceEntity) {
                // The lock key is the order code joined with the corp id, so dispatches of the
                // same order in the same corporation run one at a time inside this block.
                synchronized (_globalService.getLockObj(serviceOrder2.getCode() + serviceOrder2.getCorpId())) {
                    List<HouseWorkerUserEntity> houseWorkerList = Lists.newArrayList();

                    //有负责人 也有均分比例， 则 按照实际传递进来的 比例分配
                    //有负责人 没有均分比例，则  按照实际传递进来的 负责人 设置均分比例
                    //没有负责人 也没有均分比例 ，则 默认均分
                    //并非所有人都设置了负责人时， 默认 设置 第1个人为负责人，其余非负责人
                    int setChiefCount = 0;
                    int setDevidedCount = 0;
                    // Counts how many entries arrived with a chief flag and how many with a share
                    // of 0 or more; these counts decide whether the defaults below replace the
                    // client's values.
                    for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                        if (item.getChief() != null) setChiefCount++;
                        if (item.getDividedRatio() != null && item.getDividedRatio() >= 0) setDevidedCount++;
                    }

                    // If any entry lacks a chief flag, every flag is replaced: the first worker
                    // becomes chief (1) and the rest get 0. For example, flags [null, 1, 0] become
                    // [1, 0, 0].
                    if (setChiefCount != bean.getOrderhouseworkerlinkvo().size()) {//并不是所有家政工都设置了负责人
                        int chiefInde = 0;
                        for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                            if (chiefInde == 0) {
                                item.setChief(1);
                            } else {
                                item.setChief(0);
                            }
                            chiefInde++;
                        }
                    }
                    // If any entry lacks a usable share, all shares become 100 / n percent. Three
                    // workers each get 33.333…
                    if (setDevidedCount != bean.getOrderhouseworkerlinkvo().size()) {//并不是所有家政工都设置了分配比例。则默认平均分
                        for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                            item.setDividedRatio(100.0 / bean.getOrderhouseworkerlinkvo().size());
                        }
                    }
                    Integer dividedRatio = 0;
                    Integer chief = 0;
                    // Each entry needs a chief flag, a share of 0 or more and a positive worker
                    // id. The worker must exist and must not be of the outgoing (left) employee
                    // type.
                    for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {

                        if (item.getChief() == null) {
                            msg.setCode(-10);
                            msg.setMsg("没有设置负责人信息");
                            return msg;
                        }
                        if (item.getDividedRatio() == null || item.getDividedRatio() < 0) {
                            msg.setCode(-10);
                            msg.setMsg("没有设置分配比例");
                            return msg;
                        }

                        if (item.getHouseWorkerId() == null || item.getHouseWorkerId() < 1) {
                            msg.setCode(-10);
                            msg.setMsg("没有家政工");
                            return msg;
                        }

                        HouseWorkerUserEntity houseWorkerEntity = (HouseWorkerUserEntity) _houseWorkerLogic.get(item.getHouseWorkerId());
                        if (houseWorkerEntity == null) {
                            msg.setCode(-11);
                            msg.setMsg("家政工不存在");
                            return msg;
                        }
                        if (houseWorkerEntity.getEmployeeType() != null && houseWorkerEntity.getEmployeeType() == EmployeeTypeEnum.outgoing.getIndex()) {
                            msg.setCode(-10);
                            msg.setMsg(houseWorkerEntity.getUserName() + " 已经离职");
                            return msg;
                        }


                        // If the attendance check for this worker at the booking time returns a
                        // negative code, its response is sent to the client unchanged.
                        MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(houseWorkerEntity.getId(), UserTypeEnum.houseworker.getIndex(), serviceOrder2.getBookTime());
                        if (canWorkerMsg.getCode() < 0) {
                            return canWorkerMsg;
                        }

                        // Shares are converted from percent to hundredths of a percent. 33.333…
                        // becomes 3333, and three of them sum to 9999, which passes the ≤ 10000
                        // check; two workers at 50 give exactly 10000.
                        int workderDevideRatio = (int) Math.round(item.getDividedRatio() * 100);


                        // The share and chief flag are set on the loaded worker entities that are
                        // passed to dispatchHouseWorker; this handler does not save them.
                        houseWorkerEntity.setDividedRatio(workderDevideRatio);
                        houseWorkerEntity.setChief(item.getChief());
                        houseWorkerList.add(houseWorkerEntity);
                        dividedRatio += workderDevideRatio;
                        // Any flag of 1 or more counts as a chief.
                        if (item.getChief() >= 1) {//是否是负责人
                            chief++;
                        }
                    }
                    // The total share must be above 0 and at most 10000, which is 100%.
                    if (dividedRatio <= 0) {
                        msg.setCode(-20);
                        msg.setMsg("请设置分配比例");
                        return msg;
                    }
                    if (dividedRatio > 1 * 10000) {
                        msg.setCode(-20);
                        msg.setMsg("分配比例大于100%");
                        return msg;
                    }

                    // Exactly one chief is required. When defaults were applied there is always
                    // exactly one, so these errors arise only when every entry arrived with its
                    // own flag.
                    if (chief > 1) {
                        msg.setCode(-20);
                        msg.setMsg("负责人超过1人");
                        return msg;
                    }
                    if (chief < 1) {
                        msg.setCode(-20);
                        msg.setMsg("必须要有负责人");
                        return msg;
                    }

                    Integer isPreBook = bean.getIsPreBook();
                    if (isPreBook == null) isPreBook = 0;

                    // A missing pre-booking flag counts as 0. A null result from
                    // dispatchHouseWorker ends the request with msg as that call left it.
                    List<HouseWorkerOrderLinkEntity> dispatchOrderList = _orderHouseWorkerLinkLogic.dispatchHouseWorker(serviceOrder2,
                            isPreBook,
                            houseWorkerList, bean.getDesc1(), msg);
                    if (dispatchOrderList == null) {
                        return msg;
                    }
                    // The links are read again by order id, so the distances and the worker count
                    // are based on what was stored.
                    dispatchOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrder2.getId());
                    //计算服务距离
                    for (HouseWorkerOrderLinkEntity orderLinkEntity : dispatchOrderList) {
                        _orderLogic.computeServiceDistance(serviceOrder2, orderLinkEntity);
                    }
                    serviceOrder2.setAuditState(AuditStateEnum.None.getIndex());
                    serviceOrder2.setWorkersCount(dispatchOrderList.size());


                    // Pre-booking 1 puts the order in preDispatch; anything else puts it in
                    // wait_sure.
                    if (isPreBook != null && isPreBook == 1) {
                        serviceOrder2.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
                    } else {
                        serviceOrder2.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
                    }
                    // The dispatch time and dispatcher are recorded, and the audit state goes back
                    // to None so any earlier audit does not carry over.
                    serviceOrder2.setDispatchTime(System.currentTimeMillis());
                    serviceOrder2.setDispatchUserId(platformUser.getId());


                    // The update writes the loaded entity, including the booking time set earlier.
                    // The contract and e-commerce sorts are recomputed only after the order is
                    // saved.
                    _houseWorkerOrderLogic.update(serviceOrder2);
                    _contractInfoDBLogic.computeOrderSort(serviceOrder2.getCorpId(), serviceOrder2.getContractNo(), true);
                    _eorderDbLogic.computeOrderSort(serviceOrder2.getCorpId(), serviceOrder2.getEorderCode(), true);

                    _globalService.cleanCache(serviceOrder2);

                    // The old time is formatted only when it was a real timestamp above 1000;
                    // otherwise the log gets an empty string.
                    String oldBookTimeStr = "";
                    if (oldBookTime != null && oldBookTime > 1000L) {
                        oldBookTimeStr = TimeUtils.formatYMDHMSTime(oldBookTime);
                    }
                    _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.dispatch, serviceOrder2.getCode(),
                            TimeUtils.formatYMDHMSTime(serviceOrder2.getBookTime()), oldBookTimeStr);
                    // The schedule is rebuilt last, after the order and its links are saved.
                    _globalService.resetBookScheduleInfo(serviceOrder2.getOrgId(), serviceOrder2.getOrgType());
                    return msg;
                }
            } else {
                msg.setCode(-1);
                msg.setMsg(serviceOrder2.getGoodsName() + "不是服务产品!");
                return msg;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Reassigns an order's workers and booking time. Code, worker list and booking time must all
     * be present, otherwise the final branch answers with a parameter error. Validation matches
     * dispatch, except that the time must sit exactly on a 30-minute boundary of its day. Contract
     * orders go through canDispatch and then state checks that give a specific message for each
     * non-executing state. Under the lock the old links are deleted, the new ones are created via
     * changeDispatchHouseWorker, and the order is updated and logged.
     */
    @POST
    @Path("dispatch/changeHouseworker")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.dispatch")
    @PermissionName("改派订单")
    public MsgResponse change(@Context HttpRequest request,
                              @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {

            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;
            String userIp = IpAddressUtil.getIpAddr(request);

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }

            DispatchOrderVO bean = JSONObject.parseObject(queryString, DispatchOrderVO.class);

            if (bean.getCode() != null && bean.getOrderhouseworkerlinkvo() != null && bean.getBookTime() != null) {
                // Inside this branch the time is already non-null, so only the 10000 ms lower
                // bound takes effect here.
                if (bean.getBookTime() == null || bean.getBookTime() < 10000L) {
                    msg.setCode(-1);
                    msg.setMsg("请选择预约时间");
                    return msg;
                }
                long now = System.currentTimeMillis();
                // The offset from the start of the day must be a whole multiple of 1,800,000 ms.
                // 09:30:00.000 gives 34,200,000 = 19 × 1,800,000 and passes; 09:30:05 leaves 5000
                // and fails. Seconds and milliseconds therefore count here, unlike in dispatch.
                long bookDayTime = TimeUtils.getBeginOfDay(bean.getBookTime());
                long timeInDay = bean.getBookTime() - bookDayTime;
                // The hour comes from TimeUtils.getHourTime, and 07 through 21 are accepted.
                int houseTime = TimeUtils.getHourTime(bean.getBookTime());

                if (houseTime < 7 || houseTime > 21) {
                    msg.setCode(-1);
                    msg.setMsg("预约时间应该在7点后21点之前");
                    return msg;
                }
                if (timeInDay % (1L * 60 * 1000 * 30) != 0) {
                    msg.setCode(-1);
                    msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                    return msg;
                }
                if (bean.getOrderhouseworkerlinkvo().size() < 1) {
                    msg.setCode(-1);
                    msg.setMsg("没有家政工");
                    return msg;
                }

                HouseServiceOrderEntity houseWorkerOrder1 = _houseWorkerOrderLogic.getByCode(corp.getId(), bean.getCode(), false);
                if (houseWorkerOrder1 == null) {
                    msg.setCode(-1);
                    msg.setMsg("订单不存在");
                    return msg;
                }
                ContractInfoEntity contractInfo = null;
                if (StringUtils.isNotEmpty(houseWorkerOrder1.getContractNo())) {
                    contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrder1.getCorpId(), houseWorkerOrder1.getContractNo());
                    if (contractInfo == null) {
                        msg.setCode(-10);
                        msg.setMsg("此订单是合同订单，但合同已经删除。故无法改派");
                        return msg;
                    }
                    // canDispatch runs before the state checks, so its own message takes
                    // precedence when it refuses.
                    if (!_contractInfoDBLogic.canDispatch(houseWorkerOrder1, contractInfo, msg)) {
                        return msg;
                    }
                    // Discarded, aborted, new and finished contracts each get their own message.
                    // Any other state that is not execute is caught by the final check.
                    if (contractInfo.getContractState() == ContractStateEnum.discarded.getIndex()) {
                        msg.setCode(-20);
                        msg.setMsg("该订单关联的合同已经废弃.故无法改派");
                        return msg;
                    }
                    if (contractInfo.getContractState() == ContractStateEnum.abort.getIndex()) {
                        msg.setCode(-20);
                        msg.setMsg("该订单关联的合同已经终止.故无法改派");
                        return msg;
                    }
                    if (contractInfo.getContractState() == ContractStateEnum.news.getIndex()) {
                        msg.setCode(-20);
                        msg.setMsg("该订单关联的合同未执行.故无法改派");
                        return msg;
                    }
                    if (contractInfo.getContractState() == ContractStateEnum.finished.getIndex()) {
                        msg.setCode(-20);
                        msg.setMsg("该订单关联的合同已经完成.故无法改派");
                        return msg;
                    }
                    if (contractInfo.getContractState() != ContractStateEnum.execute.getIndex()) {
                        msg.setCode(-20);
                        msg.setMsg("该订单关联的合同状态不对.故无法派单");
                        return msg;
                    }
                }
                GoodsInfoEntity orgGoodsInfo = _productLogic.getGoodsInfo(houseWorkerOrder1.getGoodsId(), houseWorkerOrder1.getGoodsType());
                if (orgGoodsInfo == null) {
                    msg.setCode(-1);
                    msg.setMsg("服务产品【" + houseWorkerOrder1.getGoodsName() + "】不存在");
                    return msg;
                }
                // As in dispatch, only OrgPdServiceEntity products can be reassigned.
                if (orgGoodsInfo instanceof OrgPdServiceEntity) {


                    // A missing old time becomes 0 so the log formatter always has a value.
                    Long oldBookTime = houseWorkerOrder1.getBookTime();
                    if (oldBookTime == null) oldBookTime = 0l;

                    // This uses the same code + corp id lock key as dispatch, so a reassignment
                    // and a dispatch of the same order serialise on the same object when
                    // getLockObj returns one per key.
                    synchronized (_globalService.getLockObj(houseWorkerOrder1.getCode() + houseWorkerOrder1.getCorpId())) {
                        List<HouseWorkerUserEntity> houseWorkerList = Lists.newArrayList();


                        //有负责人 也有均分比例， 则 按照实际传递进来的 比例分配
                        //有负责人 没有均分比例，则  按照实际传递进来的 负责人 设置均分比例
                        //没有负责人 也没有均分比例 ，则 默认均分
                        //并非所有人都设置了负责人时， 默认 设置 第1个人为负责人，其余非负责人
                        int setChiefCount = 0;
                        int setDevidedCount = 0;
                        // The chief and share normalisation matches dispatch: one missing chief
                        // flag makes the first worker chief, and one missing share splits 100%
                        // evenly.
                        for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                            if (item.getChief() != null) setChiefCount++;
                            if (item.getDividedRatio() != null && item.getDividedRatio() >= 0) setDevidedCount++;
                        }

                        if (setChiefCount != bean.getOrderhouseworkerlinkvo().size()) {//并不是所有家政工都设置了负责人
                            int chiefInde = 0;
                            for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                                if (chiefInde == 0) {
                                    item.setChief(1);
                                } else {
                                    item.setChief(0);
                                }
                                chiefInde++;
                            }
                        }
                        if (setDevidedCount != bean.getOrderhouseworkerlinkvo().size()) {//并不是所有家政工都设置了分配比例。则默认平均分
                            for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                                item.setDividedRatio(100.0 / bean.getOrderhouseworkerlinkvo().size());
                            }
                        }

                        Integer dividedRatio = 0;
                        Integer chief = 0;


                        for (OrderHouseWorkerLinkVO item : bean.getOrderhouseworkerlinkvo()) {
                            if (item.getChief() == null) {
                                msg.setCode(-10);
                                msg.setMsg("没有设置负责人信息");
                                return msg;
                            }
                            if (item.getDividedRatio() == null || item.getDividedRatio() < 0) {
                                msg.setCode(-10);
                                msg.setMsg("没有设置分配比例");
                                return msg;
                            }

                            if (item.getHouseWorkerId() == null || item.getHouseWorkerId() < 1) {
                                msg.setCode(-10);
                                msg.setMsg("没有家政工");
                                return msg;
                            }

                            HouseWorkerUserEntity houseWorkerEntity = (HouseWorkerUserEntity) _houseWorkerLogic.get(item.getHouseWorkerId());
                            if (houseWorkerEntity == null) {
                                msg.setCode(-10);
                                msg.setMsg("家政工不存在");
                                return msg;
                            }
                            if (houseWorkerEntity.getEmployeeType() != null && houseWorkerEntity.getEmployeeType() == EmployeeTypeEnum.outgoing.getIndex()) {
                                msg.setCode(-10);
                                msg.setMsg(houseWorkerEntity.getUserName() + " 已经离职");
                                return msg;
                            }

                            // Attendance is checked against the requested booking time from the
                            // request body.
                            MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(houseWorkerEntity.getId(), UserTypeEnum.houseworker.getIndex(), bean.getBookTime());
                            if (canWorkerMsg.getCode() < 0) {
                                return canWorkerMsg;
                            }

                            int workderDevideRatio = (int) Math.round(item.getDividedRatio() * 100);

                            houseWorkerEntity.setDividedRatio(workderDevideRatio);
                            houseWorkerEntity.setChief(item.getChief());
                            houseWorkerList.add(houseWorkerEntity);
                            dividedRatio += workderDevideRatio;
                            if (item.getChief() >= 1) {//是否是负责人
                                chief++;
                            }
                        }
                        // The total share must be between 1 and 10000 in hundredths of a percent,
                        // and exactly one chief is required, just as in dispatch.
                        if (dividedRatio < 1) {
                            msg.setCode(-20);
                            msg.setMsg("请设置分配比例");
                            return msg;
                        }
                        if (dividedRatio > 1 * 10000) {
                            msg.setCode(-20);
                            msg.setMsg("分配比例大于100%");
                            return msg;
                        }
                        if (chief > 1) {
                            msg.setCode(-20);
                            msg.setMsg("负责人超过1人");
                            return msg;
                        }
                        if (chief < 1) {
                            msg.setCode(-20);
                            msg.setMsg("必须要有负责人");
                            return msg;
                        }

                        //先删除 原来的订单
                        _orderHouseWorkerLinkLogic.delHouseWorkerOrder(houseWorkerOrder1.getCorpId(), houseWorkerOrder1.getCode());

                        // The booking time goes onto a separate id-only copy, while the loaded
                        // order is what changeDispatchHouseWorker and the distance calculation
                        // receive.
                        HouseServiceOrderEntity houseWorkerOrder3 = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrder1);
                        houseWorkerOrder3.setBookTime(bean.getBookTime());

                        // Any links still returned for the order after the delete have their cache
                        // entries cleared.
                        List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrder1.getCorpId(), houseWorkerOrder1.getCode());
                        if (orderWorkerLinkList != null && orderWorkerLinkList.size() > 0) {
                            for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                                _globalService.cleanCache(link);
                            }
                        }

                        Integer isPreBook = bean.getIsPreBook();
                        if (isPreBook == null) isPreBook = 0;

                        // changeDispatchHouseWorker takes the order, the pre-booking flag, the
                        // workers, the constant true, the description and msg. A null result ends
                        // the request with msg as left by that call.
                        orderWorkerLinkList = _orderHouseWorkerLinkLogic.changeDispatchHouseWorker(houseWorkerOrder1,
                                isPreBook,
                                houseWorkerList, true, bean.getDesc1(), msg);
                        if (orderWorkerLinkList == null) {
                            return msg;
                        }

                        // Service distance is computed for each new link, and its cache entry is
                        // cleared.
                        for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                            _orderLogic.computeServiceDistance(houseWorkerOrder1, link);
                            _globalService.cleanCache(link);
                        }

                        // The worker count is the number of links returned by the reassignment.
                        houseWorkerOrder3.setWorkersCount(orderWorkerLinkList.size());


                        // Pre-booking 1 gives preDispatch and anything else gives wait_sure, as in
                        // dispatch.
                        if (isPreBook != null && isPreBook == 1) {
                            houseWorkerOrder3.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
                        } else {
                            houseWorkerOrder3.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
                        }
                        houseWorkerOrder3.setDispatchTime(System.currentTimeMillis());
                        houseWorkerOrder3.setDispatchUserId(platformUser.getId());
                        _houseWorkerOrderLogic.update(houseWorkerOrder3);

                        _globalService.cleanCache(houseWorkerOrder3);

                        // The sorts are recomputed after the order update so they see the new
                        // progress.
                        _contractInfoDBLogic.computeOrderSort(houseWorkerOrder1.getCorpId(), houseWorkerOrder1.getContractNo(), true);
                        _eorderDbLogic.computeOrderSort(houseWorkerOrder1.getCorpId(), houseWorkerOrder1.getEorderCode(), true);

                        _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.changeDispatch, houseWorkerOrder1.getCode(),
                                TimeUtils.formatYMDHMSTime(oldBookTime), TimeUtils.formatYMDHMSTime(houseWorkerOrder1.getBookTime()));
                        // The org's schedule is rebuilt after the log entry, just before success
                        // is returned.
                        _globalService.resetBookScheduleInfo(houseWorkerOrder1.getOrgId(), houseWorkerOrder1.getOrgType());
                        return msg;
                    }
                } else {
                    msg.setCode(-1);
                    msg.setMsg(houseWorkerOrder1.getGoodsName() + "不是服务产品!");
                    return msg;
                }
            } else {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * 后台管理员验单
     */
    @POST
    @Path("mgr/audit/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialAudit")
    @PermissionName("服务订单-验单")
    public MsgResponse MgrAuditOrder(@Context HttpRequest request,
                                     @HeaderParam("Authorization") String cookie, String queryString) {
        // Audits one finished order. The request carries the order code, the audit result, a
        // reason and, for a pass, the worker links with their shares. The order must exist in the
        // caller's corporation, be finished and not already passed. A pass requires every stored
        // link to be covered and both share totals to lie within 1 to 10000. Under a per-code lock
        // the checks are repeated and every link must be finished. Then each link and the order
        // get the audit fields, and event 4098 fires on a pass.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出错，请联系管理员");
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            MgrAuditOrderVO vo = JSONObject.parseObject(queryString, MgrAuditOrderVO.class);
            // The result is mapped through AuditStateEnum.valueOf; a null result is rejected
            // together with None, because an audit must choose an actual outcome.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());


            if (StringUtils.isEmpty(vo.getOrderCode())) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("请选择验单结果");
                return msg;
            }
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), vo.getOrderCode(), false);

            if (serviceOrderEntity == null) {
                msg.setCode(-10);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单未完成，不能验单");
                return msg;
            }
            if (serviceOrderEntity.getAuditState() != null && serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("已经验单通过，无需在验单");
                return msg;
            }

            List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());

            Map<Long, OrderHouseWorkerLinkVO> orderLinkMap = Maps.newHashMap();
            // Share validation and the link-to-entry map are needed only for a pass; other
            // outcomes skip straight to the locked section.
            if (auditStateEnum.getIndex() == AuditStateEnum.Pass.getIndex()) {
                Integer totalDevideRatio = 0;
                for (OrderHouseWorkerLinkVO item : vo.getWorkerOrderList()) {
                    // Each submitted entry needs a positive link id and a share of 0 or more, and
                    // the link id must exist.
                    if (item.getId() == null || item.getId() < 1 || item.getDividedRatio() == null || item.getDividedRatio() < 0) {
                        msg.setCode(-10);
                        msg.setMsg("参数错误");
                        return msg;
                    }
                    HouseWorkerOrderLinkEntity orderLink = _orderHouseWorkerLinkLogic.get(item.getId());
                    if (orderLink == null) {
                        msg.setCode(-11);
                        msg.setMsg("参数错误");
                        return msg;
                    }
                    // The worker is looked up by mobile number. An unknown worker is tolerated
                    // only when its share is 0.
                    HouseWorkerUserEntity houseWorkerEntity = _houseWorkerLogic.getHouswWorkerByMobile(item.getHouseWorkerMobile());
                    if (houseWorkerEntity == null && item.getDividedRatio() > 0) {
                        msg.setCode(-10);
                        msg.setMsg(item.getHouseWorkerName() + "(" + item.getHouseWorkerMobile() + ")家政工不存在");
                        return msg;
                    }
                    if (item.getDividedRatio() == null) {
                        msg.setCode(-10);
                        msg.setMsg("请设置分配比例");
                        return msg;
                    }
                    Integer workderDevideRatio = (int) Math.round(item.getDividedRatio() * 100);

                    totalDevideRatio += workderDevideRatio;
                    // The map is keyed by link id. A duplicated id counts twice in the submitted
                    // total, but only its last entry is kept in the map.
                    orderLinkMap.put(item.getId(), item);
                }
                if (totalDevideRatio < 1) {
                    msg.setCode(-20);
                    msg.setMsg("请设置分配比例");
                    return msg;
                }
                if (totalDevideRatio > 1 * 10000) {
                    msg.setCode(-20);
                    msg.setMsg("总分配比例不能超过100%");
                    return msg;
                }

                // The second total covers only links that belong to this order. Example: stored
                // links A and B submitted at 60 and 40 give 10000 and pass. A stored link without
                // a submitted entry fails with -30.
                Integer devideRatio = 0;
                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    OrderHouseWorkerLinkVO vo2 = orderLinkMap.get(workerOrder.getId());
                    if (vo2 == null) {
                        msg.setCode(-30);
                        msg.setMsg("请验收该订单的所有家政工");
                        return msg;
                    }
                    Integer workderDevideRatio = (int) Math.round(vo2.getDividedRatio() * 100);
                    devideRatio += workderDevideRatio;
                }

                if (devideRatio < 1) {
                    msg.setCode(-40);
                    msg.setMsg("请设置分配比例");
                    return msg;
                }
                if (devideRatio > 1 * 10000) {
                    msg.setCode(-40);
                    msg.setMsg("总分配比例不能超过100%");
                    return msg;
                }
            }


            // The state checks are repeated inside a block synchronized on the object that
            // getLockObj returns for the code.
            synchronized (_globalService.getLockObj(serviceOrderEntity.getCode())) {
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("订单未完成，不能验单");
                    return msg;
                }
                if (serviceOrderEntity.getAuditState() != null && serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("已经验单通过，无需在验单");
                    return msg;
                }

                // All links must be finished before anything is written, so this failure leaves
                // the order and its links unchanged.
                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    if (workerOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                        msg.setCode(-20);
                        msg.setMsg(workerOrder.getHouseWorkerName() + " 未完成订单，请通知先完成订单");
                        return msg;
                    }
                }

                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    if (auditStateEnum.getIndex() == AuditStateEnum.Pass.getIndex()) {
                        OrderHouseWorkerLinkVO vo2 = orderLinkMap.get(workerOrder.getId());
                        // For a pass, every link has a map entry because the earlier loop rejected
                        // missing ones. The share is stored in hundredths of a percent, for
                        // example 33.5 becomes 3350.
                        Integer workderDevideRatio = (int) Math.round(vo2.getDividedRatio() * 100);
                        workerOrder.setDividedRatio(workderDevideRatio);
                    }

                    // The audit state, time and auditor are written on every link, whatever the
                    // outcome.
                    workerOrder.setAuditState(auditStateEnum.getIndex());
                    workerOrder.setAuditTime(System.currentTimeMillis());
                    workerOrder.setAuditUser(platformUser.getId());

                    _orderHouseWorkerLinkLogic.update(workerOrder);
                    _globalService.cleanCache(workerOrder);
                }


                // vo.update copies the VO's fields onto the order first; the audit fields set next
                // are written after it, so they win.
                vo.update(serviceOrderEntity);
                serviceOrderEntity.setAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                serviceOrderEntity.setAuditState(auditStateEnum.getIndex());
                serviceOrderEntity.setAuditTime(System.currentTimeMillis());
                serviceOrderEntity.setAuditUser(platformUser.getId());

                _houseWorkerOrderLogic.update(serviceOrderEntity);
                _globalService.cleanCache(serviceOrderEntity);

                if (auditStateEnum.getIndex() == AuditStateEnum.Pass.getIndex()) {
                    // Event 4098 fires only for a pass, after the order update.
                    _appService.fire(4098, true, new OrderEventBean(serviceOrderEntity.getId(), OrderTypeEnum.service.getIndex()));
                }
                _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderFinanceLog.audit, vo.getOrderCode(),
                        auditStateEnum.getDesc());
                return msg;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

    }


    /**
     * Audits several finished orders at once without changing any shares. The first loop validates
     * every code, checking that the order exists, is finished, is not already passed and has only
     * finished links, before anything is written. One bad code therefore rejects the whole batch
     * with no changes. The second loop reloads each order and writes the audit fields to its links
     * and to the order.
     */
    @POST
    @Path("mgr/batchAudit/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialAudit")
    @PermissionName("服务订单-验单")
    public MsgResponse bachAuditOrder(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }

            MgrBatchAuditOrderVO vo = JSONObject.parseObject(queryString, MgrBatchAuditOrderVO.class);
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());

            List<String> orderCodeList = vo.getOrderCodeList();

            // An empty or missing code list is rejected before the audit result is checked.
            if (orderCodeList == null || orderCodeList.size() < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("请选择验单结果");
                return msg;
            }
            //检测是否有未完成了
            for (String orderCode : orderCodeList) {
                HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), orderCode, false);

                if (serviceOrderEntity == null) {
                    msg.setCode(-10);
                    msg.setMsg("服务订单不存在");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("订单未完成，不能验单");
                    return msg;
                }
                if (serviceOrderEntity.getAuditState() != null && serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("已经验单通过，无需在验单");
                    return msg;
                }

                List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());

                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    if (workerOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                        String msgTip = "{0} 未完成订单{1}，请通知先完成订单";
                        // MessageFormat fills {0} with the worker's name and {1} with the order
                        // code, so the client can see which order in the batch is blocking.
                        msg.setMsg(MessageFormat.format(msgTip, workerOrder.getHouseWorkerName(), serviceOrderEntity.getCode()));
                        msg.setCode(-20);
                        return msg;
                    }
                }
            }


            // Each order is looked up again by code for the write pass, instead of reusing the
            // objects from the validation loop.
            for (String orderCode : orderCodeList) {
                HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), orderCode, false);
                List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());

                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    workerOrder.setAuditState(auditStateEnum.getIndex());
                    workerOrder.setAuditTime(System.currentTimeMillis());
                    workerOrder.setAuditUser(platformUser.getId());

                    _orderHouseWorkerLinkLogic.update(workerOrder);
                    _globalService.cleanCache(workerOrder);
                }

                // The same trimmed reason, result, time and auditor are applied to every order in
                // the batch.
                serviceOrderEntity.setAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                serviceOrderEntity.setAuditState(auditStateEnum.getIndex());
                serviceOrderEntity.setAuditTime(System.currentTimeMillis());
                serviceOrderEntity.setAuditUser(platformUser.getId());

                // In this loop the pass event fires before the order update, whereas the single
                // audit fires it after.
                if (auditStateEnum.getIndex() == AuditStateEnum.Pass.getIndex()) {
                    _appService.fire(4098, true, new OrderEventBean(serviceOrderEntity.getId(), OrderTypeEnum.service.getIndex()));
                }
                _houseWorkerOrderLogic.update(serviceOrderEntity);
                _globalService.cleanCache(serviceOrderEntity);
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
     * 后台管理员重新验单-针对于已经验单通过的单子才能重新验单-
     */
    @POST
    @Path("mgr/resetAudit/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.resetAudit")
    @PermissionName("服务订单-重新验单")
    public MsgResponse MgrResetAuditOrder(@Context HttpRequest request,
                                          @HeaderParam("Authorization") String cookie, String queryString) {
        // Reopens a passed audit on a finished order. The order id must belong to the caller's
        // corporation and the order must be finished. Under a per-code lock it must still be in
        // the Pass state. Every link's audit and financial audit fields are reset to None and 0,
        // the order's audit state, time and auditor are cleared, and the reset is logged.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) return msg;

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出错，请联系管理员");
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // The id is read from the orderId key, not id as in the other handlers.
            Long orderId = queryObj.getLong("orderId");

            if (orderId == null || orderId < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.get(orderId);
            // Orders from another corporation get the same "order does not exist" answer as
            // unknown ids.
            if (serviceOrderEntity == null || !Objects.equals(serviceOrderEntity.getCorpId(), corp.getId())) {
                msg.setCode(-10);
                msg.setMsg("服务订单不存在");
                return msg;
            }

            if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10);
                msg.setMsg("订单未完成，不能重新验单");
                return msg;
            }

            synchronized (_globalService.getLockObj(serviceOrderEntity.getCode())) {
                // The Pass check sits inside the lock; a missing or non-pass state is refused,
                // since only passed audits can be reset.
                if (serviceOrderEntity.getAuditState() == null || serviceOrderEntity.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10);
                    msg.setMsg("已经没有验单通过，不能重新验单");
                    return msg;
                }

                List<HouseWorkerOrderLinkEntity> workerOrderList = _orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());


                // Each link is cleared in place on the loaded entity and saved, including its
                // financial audit user, time and state.
                for (HouseWorkerOrderLinkEntity workerOrder : workerOrderList) {
                    workerOrder.setAuditState(AuditStateEnum.None.getIndex());
                    workerOrder.setAuditTime(0L);
                    workerOrder.setAuditUser(0L);
                    workerOrder.setFinancialAuditUser(0L);
                    workerOrder.setFinancialAuditTime(0L);
                    workerOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());

                    _orderHouseWorkerLinkLogic.update(workerOrder);
                    _globalService.cleanCache(workerOrder);
                }


                // On the order itself only the audit state, time and auditor are cleared before
                // saving.
                serviceOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
                serviceOrderEntity.setAuditTime(0l);
                serviceOrderEntity.setAuditUser(0l);

                _houseWorkerOrderLogic.update(serviceOrderEntity);
                _globalService.cleanCache(serviceOrderEntity);

                _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderFinanceLog.resetAudit, serviceOrderEntity.getCode());
                return msg;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

    }

}
