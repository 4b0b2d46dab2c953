/*
 * Lets a business-partner user reassign the salesman on one of its contracts and carries the
 * change onto that contract's service orders. The POST handler authenticates from the
 * Authorization header and applies the same corp id and org type gate as the other partner
 * controllers. It then loads the contract by the user's corp id and contractNo and requires its
 * bpId to equal the user's org id. The new salesman, looked up by id and type, must exist and
 * share the user's corp. The contract is updated through a clone and its cache cleaned; the orders
 * matching contractNo and the contract's corpId then get the same three salesman fields, and the
 * order cache is cleared.
 */
package com.obbedex.housekeeping.webapi.module.bpmgr.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合作伙伴合同附属管理
 */
@NettyController
@PermissionName("合作伙伴管理平台")
@Path(value = "/homekeepingmgr/bpmgr/contract")
@Produces(value = "application/json")
public class ContractInfo4BPController extends ApiBaseController
{
    protected static final Logger logger = LoggerFactory.getLogger(ContractInfo4BPController.class);

    /**
     * Looks up the contract by corp and number and writes the changed salesman fields.
     */
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    /**
     * Applies the salesman change to the contract's orders and clears the order cache afterwards.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    /**
     * Handles modifyContractSalesman; expects contractNo, newSalesmanUserId and
     * newSalesmanUserType in the JSON body and returns code 0 with an empty message once the
     * contract and its orders are updated.
     */
    @SuppressWarnings("rawtypes")
    @POST
    @Path(value = "modifyContractSalesman")
    @Produces(value = "application/json")
    @RequiresPermissions("bpmgr.contract.modify.salesman")
    @PermissionName("合作伙伴管理平台-修改合同业务员")
    public MsgResponse modifyContractUser(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
                                          String queryString)
    {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
            {
                return msg;
            }
            // Refused with -1 when the user has no corp id or one below 1; the contract lookup is
            // keyed by this corp id.
            if (loginUser.getCorpId() == null || loginUser.getCorpId() < 1)
            {
                msg.setCode(-1);
                msg.setMsg("没有权限");
                return msg;
            }
            if (loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex())
            {
                msg.setCode(-2);
                msg.setMsg("没有权限");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String contractNo = queryObj.getString("contractNo");
            Long newSalesmanUserId = queryObj.getLong("newSalesmanUserId");
            Integer newSalesmanUserType = queryObj.getInteger("newSalesmanUserType");
            // The lookup is scoped by the user's corp id as well as contractNo; a null result is
            // reported as -1, the same code as the corp check above but with its own message.
            ContractInfoEntity contractInfoEntity = _contractInfoDBLogic.getContractInfoByCode(loginUser.getCorpId(), contractNo);
            if (contractInfoEntity == null)
            {
                msg.setCode(-1);
                msg.setMsg("合同不存在");
                return msg;
            }
            // Within the corp, only the partner recorded on the contract may change it: a null
            // bpId or one different from the user's org id gives -100. For example, bpId 12 with
            // org id 15 is refused.
            if (contractInfoEntity.getBpId() == null || contractInfoEntity.getBpId().longValue() != loginUser.getOrgId().longValue())
            {
                msg.setCode(-100);
                msg.setMsg("权限不够");
                return msg;
            }

            // The salesman is identified by both id and type; no match gives -200.
            OrgUserEntity orgUser = _userLogic.getOrgUser(newSalesmanUserId, newSalesmanUserType, false);
            if (orgUser == null)
            {
                msg.setCode(-200);
                msg.setMsg("业务员不存在");
                return msg;
            }
            // The new salesman must belong to the same corp as the login user.
            if (orgUser.getCorpId() == null || orgUser.getCorpId().longValue() != loginUser.getCorpId().longValue())
            {
                msg.setCode(-100);
                msg.setMsg("权限不够");
                return msg;
            }
            // The clone is what gets written, with the three salesman fields set on it, while
            // contractInfoEntity is kept for its corpId in the order filter below. The user name
            // comes from the looked-up salesman, not from the body.
            ContractInfoEntity modifyContract = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfoEntity);
            modifyContract.setSalesmanUserId(newSalesmanUserId);
            modifyContract.setSalesmanUserType(newSalesmanUserType);
            modifyContract.setSalesmanUserName(orgUser.getUserName());

            // The contract is written and its cache cleaned before the orders are touched; an
            // exception from the order update still reaches the catch after the contract has been
            // written.
            _contractInfoDBLogic.update(modifyContract);
            // 删除缓存
            _globalService.cleanCache(modifyContract);
            // 修改订单
            HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
            // orderEntity holds only the new salesman values; update2 pairs it with the filter
            // that picks which orders change.
            orderEntity.setSalesmanUserId(newSalesmanUserId);
            orderEntity.setSalesmanUserType(newSalesmanUserType);
            orderEntity.setSalesmanUserName(orgUser.getUserName());
            // Orders are matched by contractNo plus the corpId stored on the loaded contract.
            Wheres wheres = Wheres.where() //
                    .equal("contractNo", contractNo) //
                    .equal("corpId", contractInfoEntity.getCorpId());
            _houseServiceOrderLogic.update2(orderEntity, wheres);
            // Clears the order cache as a whole, as the filtered update may change any number of
            // orders and none of them is loaded here.
            _houseServiceOrderLogic.delAllCache();

            return msg;
        }
        catch (Exception e)
        {
            // Logs the exception and returns its message with RESPONSE_CODE_SYS_ERROR.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

}
