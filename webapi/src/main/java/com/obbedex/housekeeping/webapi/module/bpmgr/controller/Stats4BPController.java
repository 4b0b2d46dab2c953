/*
 * Serves one POST endpoint that gives a business-partner login a set of counts and payment totals
 * for its own organization. The handler checks the token and the organization type, reads filters
 * from the JSON body, and then calls the helper methods in turn. Each helper builds a Wheres
 * condition and hands it to one injected DAO, covering phone users, WeChat users, service orders,
 * contracts and e-shop orders. Each helper catches its own exceptions and yields 0 or 0.0, so one
 * failing query leaves a zero in its slot while the other figures are still returned in a single
 * JSON object.
 */
package com.obbedex.housekeeping.webapi.module.bpmgr.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 各种统计
 *
 */
@NettyController
@PermissionName("合作伙伴管理平台")
@Path("/homekeepingmgr/bpmgr/stats1")
@Produces(MediaType.APPLICATION_JSON)
public class Stats4BPController extends ApiBaseController{
    /**
     * Shared by every helper and the handler; errors are logged with their stack trace before a
     * zero or an error response is returned.
     */
    protected final static Logger logger = LoggerFactory.getLogger(Stats4BPController.class);
    /**
     * Source of the DAO used for service-order counts and payment sums.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    /**
     * Source of the DAO used for WeChat user counts.
     */
    @Inject
    IOrgUser4WechatLogic _wechatUserLogic;
    /**
     * Source of the DAO used for phone user counts.
     */
    @Inject
    IOrgUser4TelLogic _telUserLogic;
    /**
     * Source of the DAO used for contract counts and payment sums.
     */
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    /**
     * Source of the DAO used for e-shop order counts and payment sums.
     */
    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;


    /**
     * Counts the partner's WeChat users matching the given address parts, whatever their creation
     * time. The where clause only requires createTime above 0. bpId and the address parts go to
     * getUserCountByAddress as separate arguments, with null in the third and last positions. A
     * null bpId returns 0 at once without a query.
     */
    long getUserCount4Wechat(Long bpId, Long salesmanUserId, Integer salesmanUserType, String province, String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            Wheres wheres = Wheres.where().gt("createTime", 0);
            return _wechatUserLogic.getDaoMapper().getUserCountByAddress(wheres, bpId, null, province, city, district, community, null);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }
    /**
     * Same count as getUserCount4Wechat, but limited to users created strictly between startTime
     * and endTime. Both bounds are exclusive, so a user created exactly at startTime is not
     * counted.
     */
    long getUserCount4Wechat4Add(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String province, String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            Wheres wheres = Wheres.where().gt("createTime", startTime).lt("createTime", endTime);
            return _wechatUserLogic.getDaoMapper().getUserCountByAddress(wheres, bpId, null, province, city, district, community, null);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Phone-user counterpart of getUserCount4Wechat: the same where clause and arguments go to the
     * phone-user DAO.
     */
    long getUserCount4Tel(Long bpId, Long salesmanUserId, Integer salesmanUserType, String province,  String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            Wheres wheres = Wheres.where().gt("createTime", 0);
            return _telUserLogic.getDaoMapper().getUserCountByAddress(wheres, bpId, null, province, city, district, community, null);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }
    /**
     * Phone users created strictly inside the (startTime, endTime) window, with the same address
     * arguments as getUserCount4Tel.
     */
    long getUserCount4Tel4Add(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String province,  String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            Wheres wheres = Wheres.where().gt("createTime", startTime).lt("createTime", endTime);
            return _telUserLogic.getDaoMapper().getUserCountByAddress(wheres, bpId, null, province, city, district, community, null);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    long getServiceOrderCount(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String category, String province, String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            // Community is matched with like, while the other address parts use equal. Orders that
            // carry a contract number or an e-shop order code are excluded, so service orders
            // linked to a contract or an e-shop order are left to getContractCount and
            // getEshopCount.
            Wheres wheres = Wheres.where().equal("bpId", bpId).equal("salesmanUserId", salesmanUserId).equal("salesmanUserType", salesmanUserType).equal(
                    "customerProvince",province).equal("customerCity", city).equal("customerDistrict",district).like("customerCommunity", community).isNull("contractNo").isNull("eorderCode").gt("createTime", startTime).lt("createTime", endTime);
            return _houseServiceOrderLogic.getDao().getOrderCount(wheres, category);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Sums payments over the same service-order set that getServiceOrderCount counts.
     */
    Double getServiceOrderPayment(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String category, String province, String city, String district, String community) {
        if(bpId==null){
            return 0.0;
        }
        try{
            Wheres wheres = Wheres.where().equal("bpId", bpId).equal("salesmanUserId", salesmanUserId).equal("salesmanUserType", salesmanUserType).equal(
                    "customerProvince", province).equal("customerCity", city).equal("customerDistrict",district).like("customerCommunity", community).isNull("contractNo").isNull("eorderCode").gt("createTime", startTime).lt("createTime", endTime);
            List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao().statsOrderPayment(wheres, category);
            // A null or empty result means nothing matched, so 0.0 is returned instead of reading
            // a missing first row.
            if(lists==null||lists.isEmpty()) {
                return 0.0;
            }
            logger.info("stats size: {}", lists.size());
            // Only the first row's actualPayment is read, and it is divided by 100 in floating
            // point; an aggregated value of 12345 becomes 123.45.
            return lists.get(0).getActualPayment() * 1.0 / 100;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0.0;
        }
    }
    long getContractCount(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String category, String province, String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            // Contracts are filtered by their own province, city, district and community columns,
            // and the time window applies to the contract's startTime rather than a creation time.
            Wheres wheres = Wheres.where().equal("bpId", bpId).equal("salesmanUserId", salesmanUserId).equal("salesmanUserType", salesmanUserType).equal(
                    "province", province).equal("city", city).equal("district",district).like("community", community).gt("startTime", startTime).lt("startTime", endTime);
            return _contractInfoDBLogic.getDao().getContractCount(wheres, category);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }
    Double getContractPayment(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String category, String province, String city, String district, String community) {
        if(bpId==null){
            return 0.0;
        }
        try{
            Wheres wheres = Wheres.where().equal("bpId", bpId).equal("salesmanUserId", salesmanUserId).equal("salesmanUserType", salesmanUserType).equal(
                    "province", province).equal("city", city).equal("district",district).like("community", community).gt("startTime", startTime).lt("startTime", endTime);
            // The aggregate comes back as a list of entities; the first row's actualPayment is
            // scaled by 1/100 in the same way as service-order payments.
            List<ContractInfoEntity> lists = _contractInfoDBLogic.getDao().statsContractPayment(wheres, category);
            if(lists==null||lists.size()<1) {
                return 0.0;
            }
            return lists.get(0).getActualPayment() * 1.0 / 100;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0.0;
        }
    }

    long getEshopCount(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String category, String province, String city, String district, String community) {
        if(bpId==null){
            return 0;
        }
        try{
            // E-shop orders use the customer address columns like service orders, but the window
            // is applied to payTime, and no contract or e-order exclusion is needed.
            Wheres wheres = Wheres.where().equal("bpId", bpId).equal("salesmanUserId", salesmanUserId).equal("salesmanUserType", salesmanUserType).equal(
                    "customerProvince",province).equal("customerCity", city).equal("customerDistrict",district).like("customerCommunity", community).gt("payTime", startTime).lt("payTime", endTime);
            return _electricalOrderLogic.getDao().getOrderCount(wheres, category);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    Double getEshopPayment(Long bpId, Long salesmanUserId, Integer salesmanUserType, Long startTime, Long endTime, String category, String province, String city, String district, String community) {
        if(bpId==null){
            return 0.0;
        }
        try{
            Wheres wheres = Wheres.where().equal("bpId", bpId).equal("salesmanUserId", salesmanUserId).equal("salesmanUserType", salesmanUserType).equal(
                "customerProvince", province).equal("customerCity", city).equal("customerDistrict",district).like("customerCommunity", community).gt("payTime", startTime).lt("payTime", endTime);
            // Sums payments over the same e-shop order set that getEshopCount counts; an empty
            // result gives 0.0, otherwise the first row is divided by 100.
            List<OrgElectricalOrderEntity> lists = _electricalOrderLogic.getDao().statsOrderPayment(wheres, category);
            if(lists==null||lists.size()<1) {
                return 0.0;
            }
            return lists.get(0).getActualPayment() * 1.0 / 100;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0.0;
        }
    }



    /**
     * 基础统计数据
     */
    @POST
    @Path("baseStats")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("bpmgr.serviceOrder.modify.salesman")
    @PermissionName("合作伙伴管理平台-修改服务订单业务员")
    public MsgResponse stats(@Context HttpRequest request, @HeaderParam("Authorization")String cookie, String queryString) {
        // Code 0 with an empty message is the success state; the refusal and error branches
        // overwrite it.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin fills msg itself when the token gives no valid user.
            if(!checkLogin(loginUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // Only logins whose organization type is the business-partner type get statistics.
            if(loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("权限不够");
                return msg;
            }
            // The login's own organization id serves as bpId for every query, so a partner only
            // sees its own figures. A null id makes every helper return zero.
            Long bpId = loginUser.getOrgId();
            String goodsCategory = queryObj.getString("goodsCategory");
            Long salesmanUserId = queryObj.getLong("salesmanUserId");
            Integer salesmanUserType = queryObj.getInteger("salesmanUserType");

            // minTime and maxTime bound the "4Add" user counts and all order, contract and e-shop
            // figures; the total user counts ignore them.
            Long minTime = queryObj.getLong("minTime");
            Long maxTime = queryObj.getLong("maxTime");

            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");

            JSONObject statsObj = new JSONObject();
            //电话用户
            long telCount = getUserCount4Tel(bpId, salesmanUserId, salesmanUserType, province, city, district, community);
            // Two phone-user figures are returned: the total and the new users within the window.
            long telCount4Add = getUserCount4Tel4Add(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, province, city, district, community);
            statsObj.put("telCount", telCount);
            statsObj.put("telCount4Add", telCount4Add);

            //微信用户
            long userWechatCount = getUserCount4Wechat(bpId, salesmanUserId, salesmanUserType, province, city, district, community);
            long userWechatCount4Add = getUserCount4Wechat4Add(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, province, city, district, community);
            statsObj.put("userWechatCount", userWechatCount);
            statsObj.put("userWechatCount4Add", userWechatCount4Add);

            //服务订单数
            long serviceCount = getServiceOrderCount(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, goodsCategory, province, city, district, community);
            // goodsCategory is passed as a separate argument to the service-order, contract and
            // e-shop DAO calls rather than as part of the where clause.
            statsObj.put("serviceCount", serviceCount);
            //合同数
            long contractCount = getContractCount(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, goodsCategory, province, city, district, community);
            statsObj.put("contractCount", contractCount);
            //电商订单
            long eshopCount = getEshopCount(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, goodsCategory, province, city, district, community);
            statsObj.put("eshopCount", eshopCount);

            //服务订单支付金额
            double servicePayment = getServiceOrderPayment(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, goodsCategory, province, city, district, community);
            // The payment figures are already divided by 100 by their helpers and are stored as
            // doubles.
            statsObj.put("servicePayment", servicePayment);
            //合同支付金额
            double contractPayment = getContractPayment(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, goodsCategory, province, city, district, community);
            statsObj.put("contractPayment", contractPayment);
            //电商订单支付金额
            double eshopPayment = getEshopPayment(bpId, salesmanUserId, salesmanUserType, minTime, maxTime, goodsCategory, province, city, district, community);
            statsObj.put("eshopPayment", eshopPayment);

            msg.setData(statsObj);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


}
