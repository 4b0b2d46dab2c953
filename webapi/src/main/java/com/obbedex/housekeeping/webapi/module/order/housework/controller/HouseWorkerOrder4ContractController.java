/*
 * Creates house-service orders from a contract through one POST endpoint. It reads a contract
 * code, goods id, goods type and optional service time type from the JSON body. It then checks, in
 * order, that the contract exists in the caller's corp, that the goods load and are an
 * OrgPdServiceEntity, and that the goods are linked to that contract. `_houseWorkerOrderLogic`
 * builds the order list. Each order gets a fresh code and the corp id, goes into the response data
 * as a view object, and the whole list is saved at the end. Validation failures return code -1
 * with a message, and exceptions return the system-error code with the exception message.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 家政工订单
 */
// 标示为Netty的Controller
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/contract")
@Produces(MediaType.APPLICATION_JSON) // 返回的类型
public class HouseWorkerOrder4ContractController extends ApiBaseController {
    /**
     * Records exceptions caught by the endpoint, with stack trace.
     */
    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrder4ContractController.class);

    /**
     * Used to confirm that the requested goods are attached to the contract before any order is
     * built.
     */
    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkDBLogic;
    @Inject
    IContractInfoDBLogic _contractInfoDBService;
    @Inject
    IGoodsLogic _goodsLogic;

    /**
     * 通过合同保存订单信息
     * POST请求方式
     * @param request
     * @param cookie
     * 授权信息
     * @param queryString
     * {
     *    "code":"",   //合同编号
     *    "goodsId": 123, //下单的商品id
     *    "goodsType":1  //下单的商品类型
     *    "serviceTimeType": 0 //服务时间类型，不传时为0
     * }
     * @return
     */
    @POST
    @Path("contract/save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("contract.houseservice.order.view")
    @PermissionName("通过合同保存订单")
    public MsgResponse savebycontract(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        // Starts as success (code 0, empty message); every early return reports through it, and
        // its data list collects the views of the created orders.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // checkLogin is handed msg, so a failed check returns whatever it wrote there.
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            // The caller's corp scopes the contract lookup and is stamped onto every created
            // order.
            CorpInfoEntity corpInfoEntity = _orgLogic.getOrgCorpInfo(platformUser);
            // A body that is not valid JSON makes parsing throw, which ends in the catch block as
            // a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");
            Integer serviceTimeType = queryObj.getInteger("serviceTimeType");
            // A missing service time type defaults to 0, so only code, goodsId and goodsType are
            // required.
            if(serviceTimeType == null){
                serviceTimeType = 0;
            }
            if (code == null || goodsId == null || goodsType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            //判断合同是否存在
            ContractInfoEntity contractInfoEntity = _contractInfoDBService.getContractInfoByCode(corpInfoEntity.getId(), code);
            // The contract is looked up by code inside the caller's corp, so a code belonging to
            // another corp also reports that the contract does not exist.
            if (contractInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("合同不存在");
                return msg;
            }
            //加载服务信息
            GoodsInfoEntity goodsInfoEntity = _goodsLogic.getGoods(goodsType,goodsId,false);
            if(goodsInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }
            // Only service products of type OrgPdServiceEntity can be ordered through a contract;
            // other goods are refused with their name in the message.
            if(!(goodsInfoEntity instanceof OrgPdServiceEntity)) {
                msg.setCode(-1L);
                msg.setMsg("不支持该产品:" + goodsInfoEntity.getName());
                return msg;
            }
            // 判断产品是否属于合同
            ContractGoodsLinkEntity goodslinkentity = _contractGoodsLinkDBLogic.getContractGoods(contractInfoEntity.getId(), goodsId, goodsType);
            // The link must match the contract id together with both goodsId and goodsType.
            if (goodslinkentity == null) {
                msg.setCode(-1L);
                msg.setMsg("商品和合同不匹配");
                return msg;
            }
            // 按照合同创建订单
            List<HouseServiceOrderEntity> orderList = _houseWorkerOrderLogic.createOrderByContractInfo(contractInfoEntity, goodslinkentity, serviceTimeType, msg);
            // createOrderByContractInfo received msg, so when it returns null its code and message
            // are returned unchanged.
            if (orderList == null) {
                return msg;
            }
            // 生成订单code
            for(HouseServiceOrderEntity order : orderList) {
                // Code and corp id are set before the view is built, so the response shows the
                // same values that are stored.
                order.setCode(_globalService.genOrderCode());
                order.setCorpId(corpInfoEntity.getId());
                msg.getData().add(new HouseServiceOrderVO(order));
            }
            // Saving happens after every order has its code; if this throws, the catch sets an
            // error code but the data list already holds the views.
            _houseWorkerOrderLogic.savelist(orderList);
            return msg;
        } catch (Exception e) {
            // The exception message is passed back to the client as the response message.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
