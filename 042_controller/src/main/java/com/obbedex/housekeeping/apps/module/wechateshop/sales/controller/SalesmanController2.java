/*
 * Serves four POST endpoints for a WeChat shop salesman: commission totals, the approved
 * commission log, the salesman's customers, and the orders linked to one commission record. Every
 * handler follows the same path. It builds a response preset to code 0 and resolves the caller
 * from the Authorization header. It returns early with an empty success response when the caller
 * is unknown or, depending on the endpoint, is not a salesman, does not own the record or sends a
 * bad id. Otherwise it builds Wheres filters for the injected services and wraps each returned
 * entity in an app view object. Any exception is logged and becomes the system-error code with the
 * message 系统错误.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.vo.SalesmanFetchLogAppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.vo.SalesmanFetchOrderLinkAppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchLogService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>title: 销售接口</p>
 * <p>Description: 销售</p>
 */
@NettyController
@Path("/wechateshop/salesman2")
@Produces({"application/json"})
public class SalesmanController2 extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(SalesmanController2.class);

    @Inject
    IUserService _userService;

    // Loads each linked order by id in getFetchLogOrder, where the result is cast to
    // OrgElectricalOrderEntity.
    @Inject
    IOrgElectricalOrderService _eshopOrderService;

    // Decides whether the logged-in user is a salesman; getIncome, getFetchLog and getCustomer
    // treat a null result as an early, empty reply, while getFetchLogOrder does not consult it.
    @Inject
    ISalesUserInfoService _salesUserService;

    // Backs the commission sums in getIncome, the paged log in getFetchLog and the ownership check
    // in getFetchLogOrder.
    @Inject
    ISalesmanFetchLogService _salesmanFetchlogService;

    // Reads the rows that link a commission record to the orders it covers; only getFetchLogOrder
    // uses it.
    @Inject
    ISalesmanFetchOrderLinkService _salesFetchOrderService;

    /**
     * 查询销售员提成收入
     */
    @POST
    @Path("/getIncome")
    @Produces({"application/json"})
    public MsgResponse getIncome(@Context HttpRequest request,
                                 @Context HttpResponse response,
                                 String dataJson,
                                 @HeaderParam(value = "Authorization") String token) {

        // The response starts as a success with an empty message; the token check receives this
        // same object, so whatever it writes there is what the caller gets when it returns null.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
            if(loginUser == null) return msg;
            Long userId = loginUser.getId();
            // The user type is fixed to the organisation WeChat user index, so the salesman lookup
            // and the sums only match records stored under that type.
            Integer userType = UserTypeEnum.wechatUser4Org.getIndex();
            //检查是否是销售
            SalesUserInfoEntity salesman = _salesUserService.getSalesMan(userId, userType);
            if(salesman == null) {
                logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
                // A non-salesman gets code 0 with no data rather than an error; only the log
                // records it.
                return msg;
            }
            //查询总提成
            JSONObject resObj = new JSONObject();
            // Amounts come back as integers and are divided by 100 as doubles for the reply, e.g.
            // 12345 becomes 123.45.
            long totalFetchMoney = _salesmanFetchlogService.getTotalFetchMoney(userId, userType);
            resObj.put("totalFetchMoney", totalFetchMoney*1.0/100);

            // Unlike the total, the withdrawable amount is computed from the salesman entity
            // itself, with null as the second argument, and is scaled the same way.
            long canFetchMoney = _salesmanFetchlogService.getCanFetchMoney(salesman, null);
            resObj.put("canFetchMoney", canFetchMoney*1.0/100);
            msg.setData(resObj);

            return msg;
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 查询提成记录
     * pageNo
     * pageSize
     */
    @POST
    @Path("/getFetchLog")
    @Produces({"application/json"})
    public MsgResponse getFetchLog(@Context HttpRequest request,
                                   @Context HttpResponse response,
                                   String dataJson,
                                   @HeaderParam(value = "Authorization") String token) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
            if(loginUser == null) return msg;
            Long userId = loginUser.getId();
            Integer userType = UserTypeEnum.wechatUser4Org.getIndex();
            //检查是否是销售
            SalesUserInfoEntity salesman = _salesUserService.getSalesMan(userId, userType);
            if(salesman == null) {
                logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
                return msg;
            }
            // The body is parsed only after the salesman check; if it is missing or not JSON, the
            // reads below throw and the catch returns the system error.
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            // Only approved entries (audit state Pass) of this user within the user's own corp are
            // listed, newest fetch time first, so pending or rejected applications never appear
            // here.
            Wheres wheres = Wheres.where()
                    .equal("corpId", loginUser.getCorpId())
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("auditState", AuditStateEnum.Pass.getIndex())
                    .orderDesc("fetchTime");
            //查询提成记录
            List<SalesmanFetchLogEntity> lists = _salesmanFetchlogService.findBySql(wheres, pageNo, pageSize);
            // A null or empty page returns the preset success response with nothing added to data.
            if(lists == null || lists.size() < 1) {
                return msg;
            }
            for(SalesmanFetchLogEntity log : lists) {
                SalesmanFetchLogAppVO vo = new SalesmanFetchLogAppVO(log);
                msg.getData().add(vo);
            }
            return msg;
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 查询所有客户
     * pageNo
     * pageSize
     * nickName
     * orderByLastTime
     * orderByOrderMoney
     */
    @POST
    @Path("/getCustomer")
    @Produces({"application/json"})
    public MsgResponse getCustomer(@Context HttpRequest request,
                                   @Context HttpResponse response,
                                   String dataJson,
                                   @HeaderParam(value = "Authorization") String token) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
            if(loginUser == null) return msg;
            // Here the body is parsed before the salesman check, so a malformed body yields the
            // system error even for a non-salesman.
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            String nickName = queryObj.getString("nickName");
            Integer orderByLastTime = queryObj.getInteger("orderByLastTime");
            Integer orderByOrderMoney = queryObj.getInteger("orderByOrderMoney");

            Long userId = loginUser.getId();
            Integer userType = UserTypeEnum.wechatUser4Org.getIndex();
            //检查是否是销售
            SalesUserInfoEntity salesman = _salesUserService.getSalesMan(userId, userType);
            if(salesman == null) {
                logger.warn("用户:{} 昵称:{} 不是销售员", loginUser.getId(), loginUser.getNickName());
                return msg;
            }
            // Customers are matched by the salesman id and type stored on the customer record,
            // then narrowed by a like filter on the nickname taken from the request.
            Wheres wheres = Wheres.where()
                    .equal("salesUserId", userId)
                    .equal("salesUserType", userType)
                    .like("nickName", nickName);
            //查询
            List<OrgUser4WechatEntity> lists = _orgUser4WechatService.findUser4Salesman(wheres, orderByLastTime, orderByOrderMoney, pageNo, pageSize);
            if(lists == null || lists.size() < 1) {
                return msg;
            }
            // Each customer becomes a WechatUserInfoVO in the order the service returned, which
            // already reflects the two sort flags passed to it.
            for(OrgUser4WechatEntity user : lists) {
                WechatUserInfoVO vo = new WechatUserInfoVO(user);
                msg.getData().add(vo);
            }
            return msg;
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }


    /**
     * 查询提成记录对应的订单
     * <p>如查询返回的List的size==0 则表示已满页</p>
     * pageNo
     * pageSize
     * fetchLogId 提成申请ID
     */
    @POST
    @Path("/getFetchLogOrder")
    @Produces({"application/json"})
    public MsgResponse getFetchLogOrder(@Context HttpRequest request,
                                        @Context HttpResponse response,
                                        String dataJson,
                                        @HeaderParam(value = "Authorization") String token) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
            if(loginUser == null) return msg;
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            Long fetchLogId = queryObj.getLong("fetchLogId");
            // A missing or non-positive id is logged as a parameter error but still answered with
            // code 0 and an empty list.
            if(fetchLogId == null || fetchLogId < 1) {
                logger.error("参数错误");
                return msg;
            }
            //检查提成记录是否属于当前用户
            Wheres ownerWheres = Wheres.where()
                    .equal("id", fetchLogId)
                    .equal("userId", loginUser.getId())
                    .equal("userType", UserTypeEnum.wechatUser4Org.getIndex());
            // Fetching page 1 with size 1 is enough to prove the record exists for this user and
            // type; no corp or audit filter is applied, so the caller's own records pass in any
            // audit state.
            List<SalesmanFetchLogEntity> ownLogs = _salesmanFetchlogService.findBySql(ownerWheres, 1, 1);
            // A record that is absent and one that belongs to someone else look the same to the
            // client: an empty success.
            if(ownLogs == null || ownLogs.size() < 1) {
                logger.warn("用户:{} 提成记录:{} 不存在", loginUser.getId(), fetchLogId);
                return msg;
            }
            //查询提成记录相关订单
            Wheres wheres = Wheres.where()
                    .equal("fetchLogId", fetchLogId)
                    .equal("orderType", OrderTypeEnum.eshop.getIndex());
            // Only links whose order type is the e-shop index are paged, which matches the e-shop
            // order service used to load each order below.
            List<SalesmanFetchOrderLinkEntity> lists = _salesFetchOrderService.findBySql(wheres, pageNo, pageSize);
            if(lists == null || lists.size() < 1) {
                return msg;
            }
            //查询订单
            for(SalesmanFetchOrderLinkEntity link : lists) {
                SalesmanFetchOrderLinkAppVO vo = new SalesmanFetchOrderLinkAppVO(link);
                // Each link costs one extra lookup by order id, so a page of n links makes n
                // further calls; if the service returns another type, the cast throws and the
                // whole page becomes the system error.
                vo.copyEshopOrder((OrgElectricalOrderEntity)_eshopOrderService.get(link.getOrderId()));
                msg.getData().add(vo);
            }
            return msg;
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

}
