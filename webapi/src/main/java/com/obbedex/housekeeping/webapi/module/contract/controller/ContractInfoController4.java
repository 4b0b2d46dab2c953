/*
 * Exposes POST endpoints under /homekeepingmgr/contract4 that let a logged-in corp user change a
 * contract's customer, address or serving organization, and re-sequence its orders. Each endpoint
 * parses a JSON body and checks the login and parameters. It then writes a partial contract update
 * and clears the contract's cache. Address and organization changes also rewrite the service
 * orders that share the contract number, clear the whole order cache and add an operation log
 * entry. Every endpoint answers with a ListMsgResponse whose code starts at 0 and is replaced by a
 * distinct negative code on the first failed check, or by the system-error code if an exception is
 * caught. The order-sort reset differs: the endpoint hands the work to the shared executor and
 * returns at once, while the helper pages through executing contracts and recomputes each one's
 * order sequence.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合同
 */
@NettyController
@PermissionName("合同")
@Path("/homekeepingmgr/contract4")
@Produces({"application/json"})
public class ContractInfoController4 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ContractInfoController4.class);


    // Contract persistence: looking up a contract by corp and code, partial updates, counts, paged
    // queries and order-sequence recomputation.
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    // Service-order access, used for bulk where-based updates, listing by contract and clearing
    // the whole order cache.
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    // Looks up a telephone customer by phone number within one organization; used when reassigning
    // a contract's customer.
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    // Loads a stored customer address by id, which modifyOrderAddressByUserAddress copies onto the
    // contract and its orders.
    @Inject
    IUserAddressLogic _userAddressLogic;




    // Runs on an executor thread, not the request thread, so nothing here can reach the HTTP
    // response; any outcome is visible only in the logs and the data. A missing or non-positive
    // corpId returns without touching anything.
    void resetOrderSort(Long corpId, String contractNo) {
        if(corpId == null || corpId < 1L) {
            return;
        }

        // Fixed page size; a page shorter than this marks the last page.
        Integer pageSize = 100;
        Integer pageNum = 0;
        List<ContractInfoEntity> lists;
        // The filter keeps only executing contracts with the given code in the corp. Ordering by
        // code and then id gives a stable order, so successive pages neither skip nor repeat rows
        // while their membership stays the same.
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("code", contractNo).equal("contractState", ContractStateEnum.execute.getIndex()).orderAsc("code").orderAsc("id");

        ContractInfoEntity param = new ContractInfoEntity();
        param.setCorpId(corpId);
        // The count entity has only corpId set, so the logged figure is whatever getCount returns
        // for that entity and is used only for the log line.
        long ncount = _contractInfoDBLogic.getCount(param);
        logger.info("重置合同订单的完成顺序 开始, 重置合同个数:{}", ncount);

        do {
            // pageNum++ is a post-increment, so the first query asks for page 0. For 250 matching
            // contracts the pages hold 100, 100 and 50 rows, and the loop stops after the third
            // because 50 < 100.
            lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);
            // Covers a total that is an exact multiple of the page size: with 200 rows, page 2
            // comes back empty and the loop ends here instead of computing anything.
            if (lists == null || lists.isEmpty()) {
                break;
            }

            for(ContractInfoEntity contractInfo : lists) {
                // The recomputation is keyed by corp and contract code taken from the loaded row
                // rather than the request arguments.
                _contractInfoDBLogic.computeOrderSort(contractInfo.getCorpId(), contractInfo.getCode(), false);
            }
        }while (lists.size()>=pageSize);
        // Order sequence values may change on any number of orders, so the whole order cache is
        // cleared once after all pages are done.
        _houseServiceOrderLogic.delAllCache();
        logger.info("重置合同订单的完成顺序 结束 ");
    }

    /**
     * 重置合同订单的完成顺序
     */
    @POST
    @Path("resetOrderSort")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.resetOrderSort")
    @PermissionName("合同-重置合同订单的完成顺序")
    public MsgResponse resetOrderSort(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Code 0 with an empty message is the success answer. For this endpoint it only means the
        // job was queued, not that it finished.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if(!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String contractNo = queryObj.getString("contractNo");

            // The reset is queued on the shared executor, so a large corp does not hold the
            // request open. An exception thrown later inside the job is not caught by the catch
            // block below.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // platformUser and contractNo are effectively final locals captured by the
                    // anonymous Runnable, which fixes the corp and code at the moment of the
                    // request.
                    resetOrderSort(platformUser.getCorpId(), contractNo);
                }
            });

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            msg.setMsg(ex.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



    /**
     * 修改合同客户
     */
    @POST
    @Path("modifyContractUser")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.user.modify")
    @PermissionName("合同-修改合同用户")
    public MsgResponse modifyContractUser(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Only users attached to a corp (id >= 1) may change contracts. This check also keeps
            // the later getCorpId().longValue() calls from unboxing null.
            if(loginUser.getCorpId() == null || loginUser.getCorpId()<1L) {
                msg.setCode(-1L);
                msg.setMsg("没有权限");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String contractNo = queryObj.getString("contractNo");
            String newUserTel = queryObj.getString("newUserTel");
            Long newUserOrgId = queryObj.getLong("newUserOrgId");
            Integer newUserOrgType = queryObj.getInteger("newUserOrgType");
            // Phone number and contract number are not checked here. Only the organization of the
            // new customer is required, because it is needed for the lookups that follow.
            if(newUserOrgId == null || newUserOrgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The new customer must belong to an existing organization of the given type. An
            // unknown organization gets -5, so the caller can tell it apart from missing
            // parameters (-1).
            OrgInfoEntity newUserOrgInfo = _orgLogic.getOrgInfo(newUserOrgType, newUserOrgId, false);
            if(newUserOrgInfo == null) {
                msg.setCode(-5L);
                msg.setMsg("参数错误");
                return msg;
            }

            CorpInfoEntity newUserCorpInfo = _orgLogic.getOrgCorpInfo(newUserOrgInfo);
            // The new customer's organization must resolve to the login user's own corp. For
            // example, if the login corp is 7 and the organization belongs to corp 9, the call
            // returns -9 and nothing is written.
            if(newUserCorpInfo == null || newUserCorpInfo.getId() == null
                    || newUserCorpInfo.getId().longValue() != loginUser.getCorpId().longValue()) {
                msg.setCode(-9L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The lookup is scoped to the login user's corp, so a code belonging to another corp
            // is reported as a missing contract.
            ContractInfoEntity contractInfoEntity = _contractInfoDBLogic.getContractInfoByCode(loginUser.getCorpId(), contractNo);
            if(contractInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("合同不存在");
                return msg;
            }

            // Only contracts whose customer is a per-organization telephone user can be
            // reassigned. Other customer types are rejected before any lookup of the new user.
            if(contractInfoEntity.getUserType() != UserTypeEnum.telUser4Org.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("目前只支持电话用户");
                return msg;
            }

            // The new customer is found by phone number within the chosen organization. If no
            // telephone user has that number there, the contract is left unchanged.
            OrgUser4TelEntity newUser = _orgUser4TelLogic.findByTel(newUserTel, newUserOrgId, newUserOrgType);
            if(newUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return msg;
            }

            // The copy from cloneEntityOnlyId gets only the changed fields set before update, so
            // the write is keyed by the contract's id and carries just userId and userType.
            ContractInfoEntity modifyContract = HomeKeepingUtils.cloneEntityOnlyId(contractInfoEntity);
            modifyContract.setUserId(newUser.getId());
            modifyContract.setUserType(UserTypeEnum.telUser4Org.getIndex());
            _contractInfoDBLogic.update(modifyContract);
            // Clears the cached copy of this contract so later reads see the new customer.
            _globalService.cleanCache(modifyContract);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            msg.setMsg(ex.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    /**
     * 修改合同地址
     */
    @POST
    @Path("modifyContractAddress")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.address.modify")
    @PermissionName("合同-修改合同地址")
    public MsgResponse modifyContractAddress(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The caller's IP is taken before any validation because it is written to the
            // operation log after a successful change.
            String userIp = IpAddressUtil.getIpAddr(request);

            if(loginUser.getCorpId() == null || loginUser.getCorpId()<1L) {
                msg.setCode(-1L);
                msg.setMsg("没有权限");
                return msg;
            }


            JSONObject queryObj = JSONObject.parseObject(queryString);
            String contractNo = queryObj.getString("contractNo");
            String address = queryObj.getString("address");
            // An empty or missing address is rejected before the contract is loaded, so nothing is
            // read or written for it.
            if(StringUtils.isEmpty(address)) {
                msg.setCode(-1L);
                msg.setMsg("请填写地址");
                return msg;
            }

            ContractInfoEntity contractInfoEntity = _contractInfoDBLogic.getContractInfoByCode(loginUser.getCorpId(), contractNo);
            if(contractInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("合同不存在");
                return msg;
            }

            if(contractInfoEntity.getUserType() != UserTypeEnum.telUser4Org.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("目前只支持电话用户");
                return msg;
            }

            // The previous address is kept for the log entry, which records the old and new values
            // side by side.
            String oldAddress = contractInfoEntity.getAddress();

            ContractInfoEntity modifyContract = HomeKeepingUtils.cloneEntityOnlyId(contractInfoEntity);
            modifyContract.setAddress(address);
            modifyContract.setUserType(UserTypeEnum.telUser4Org.getIndex());
            _contractInfoDBLogic.update(modifyContract);
            _globalService.cleanCache(modifyContract);


            // Every order in the same corp whose contractNo equals the contract's code receives
            // the new address. The template entity carries only customerAddress, so that is the
            // one value being pushed to the orders.
            Wheres wheres=Wheres.where().equal("corpId", loginUser.getCorpId()).equal("contractNo", contractInfoEntity.getCode());
            HouseServiceOrderEntity serviceOrderEntity = new HouseServiceOrderEntity();
            serviceOrderEntity.setCustomerAddress(address);
            _houseServiceOrderLogic.update2(serviceOrderEntity, wheres);
            // A where-based update does not say which orders changed, so the whole order cache is
            // dropped rather than individual entries.
            _houseServiceOrderLogic.delAllCache();
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.contractLog.modifyAddress, contractInfoEntity.getCode(), oldAddress, address);

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            msg.setMsg(ex.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



    /**
     * 修改合同服务组织
     */
    @POST
    @Path("modifyLinkOrg")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.modifyLinkOrg")
    @PermissionName("合同-修改关联组织")
    public MsgResponse modifyContractLinkOrg(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            if(loginUser.getCorpId() == null || loginUser.getCorpId()<1L) {
                msg.setCode(-1L);
                msg.setMsg("没有权限");
                return msg;
            }


            JSONObject queryObj = JSONObject.parseObject(queryString);
            String contractNo = queryObj.getString("contractNo");

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if(orgId == null || orgType == null || StringUtils.isEmpty(contractNo)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Only shops and corps may be linked; any other organization type returns -2 before
            // any lookup.
            if(orgType != OrgTypeEnum.shop.getIndex() && orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }


            // A corp link may only point at the user's own corp. An orgId of 5 from a user of corp
            // 7 gets -4. On a match the id is replaced by the login value, which has the same
            // number.
            if(orgType == OrgTypeEnum.corp.getIndex()) {
                if(orgId.longValue() != loginUser.getCorpId().longValue()) {
                    msg.setCode(-4L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                orgId = loginUser.getCorpId();
            }
            OrgInfoEntity orgInfoEntity = _orgLogic.getOrgInfo(orgType, orgId, false);
            if(orgInfoEntity == null) {
                msg.setCode(-5L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The organization's owning corp must exist (-6 otherwise) and must be the user's corp
            // (-9 otherwise). This is what limits a shop link to the user's own shops.
            CorpInfoEntity corpInfoEntity =  _orgLogic.getOrgCorpInfo(orgInfoEntity);
            if(corpInfoEntity == null) {
                msg.setCode(-6L);
                msg.setMsg("参数错误");
                return msg;
            }
            if(corpInfoEntity.getId() != loginUser.getCorpId().longValue()) {
                msg.setCode(-9L);
                msg.setMsg("参数错误");
                return msg;
            }



            ContractInfoEntity contractInfoEntity = _contractInfoDBLogic.getContractInfoByCode(loginUser.getCorpId(), contractNo);
            if(contractInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("合同不存在");
                return msg;
            }

            if(contractInfoEntity.getUserType() != UserTypeEnum.telUser4Org.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("目前只支持电话用户");
                return msg;
            }

            // The old organization string stays empty when the contract has no linked organization
            // or when that organization can no longer be loaded. The log then shows an empty old
            // value.
            String oldOrgInfoStr = "";
            OrgInfoEntity oldOrgInfo = null;
            // The lookup is skipped when either id or type is missing, because both are needed to
            // find the organization.
            if(contractInfoEntity.getOrgType() != null && contractInfoEntity.getOrgId() != null) {
                oldOrgInfo = _orgLogic.getOrgInfo(contractInfoEntity.getOrgType(), contractInfoEntity.getOrgId(), false);
            }
            if(oldOrgInfo != null) {
                oldOrgInfoStr = "orgId:" + oldOrgInfo.getId()
                        + " orgType:" + OrgTypeEnum.getType(oldOrgInfo)
                        + " orgName:" + oldOrgInfo.getName();
            }

            ContractInfoEntity modifyContract = HomeKeepingUtils.cloneEntityOnlyId(contractInfoEntity);
            modifyContract.setOrgId(orgId);
            modifyContract.setOrgType(orgType);
            _contractInfoDBLogic.update(modifyContract);
            _globalService.cleanCache(modifyContract);


            // Orders of this contract are moved to the new organization along with the contract
            // itself, matched by corp and contract code as in the address change.
            Wheres wheres=Wheres.where().equal("corpId", loginUser.getCorpId()).equal("contractNo", contractInfoEntity.getCode());
            HouseServiceOrderEntity serviceOrderEntity = new HouseServiceOrderEntity();
            serviceOrderEntity.setOrgType(orgType);
            serviceOrderEntity.setOrgId(orgId);
            _houseServiceOrderLogic.update2(serviceOrderEntity, wheres);
            _houseServiceOrderLogic.delAllCache();

            // The new side of the log uses the same orgId/orgType/orgName layout as the old side,
            // built from the freshly loaded organization.
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.contractLog.modifyOrg
                    , contractInfoEntity.getCode(), oldOrgInfoStr, "orgId:" + orgInfoEntity.getId() + " orgType:" + OrgTypeEnum.getType(orgInfoEntity)+ " orgName:" + orgInfoEntity.getName());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            msg.setMsg(ex.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }






    /**
     * 用客户已有地址修改合同及其订单的地址
     */
    @POST
    @Path("modifyAddress")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.modifyAddress")
    @PermissionName("合同-修改地址")
    public MsgResponse modifyOrderAddressByUserAddress(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The token is resolved a second time. The contract lookup and the log entry below use
            // this second result.
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if(!checkLogin(platformUser, msg)) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            Long addressId = queryObj.getLong("addressId");
            // Both a positive address id and a contract code are required. Zero or a negative id
            // counts as missing.
            if(addressId == null || addressId < 1L || StringUtils.isEmpty(code)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            UserAddressEntity userAddress = _userAddressLogic.get(addressId);
            if(userAddress == null) {
                msg.setCode(-1L);
                msg.setMsg("地址不存在");
                return msg;
            }

            // Scoped to the user's corp, so a contract code from another corp is not found.
            ContractInfoEntity contractInfoEntity = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), code);
            if(contractInfoEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("合同不存在");
                return msg;
            }

            String oldAddress = contractInfoEntity.getAddress();
            // The stored address must belong to the contract's customer, with both userId and
            // userType equal. An address with the same userId but a different user type is still
            // refused with -10.
            if(userAddress.getUserId().longValue() != contractInfoEntity.getUserId().longValue() || userAddress.getUserType().intValue() != contractInfoEntity.getUserType().intValue()) {
                msg.setCode(-10L);
                msg.setMsg("不是客户的地址");
                return msg;
            }


            // Besides the address line, the province, city, district, community and the link to
            // the stored address are all copied. The contract then matches the chosen address in
            // full.
            ContractInfoEntity updateContractInfo = HomeKeepingUtils.cloneEntityOnlyId(contractInfoEntity);
            updateContractInfo.setAddress(userAddress.getAddress());
            updateContractInfo.setProvince(userAddress.getProvince());
            updateContractInfo.setCity(userAddress.getCity());
            updateContractInfo.setDistrict(userAddress.getDistrict());
            updateContractInfo.setCommunity(userAddress.getCommunity());
            updateContractInfo.setUserAddressId(addressId);
            _contractInfoDBLogic.update(updateContractInfo);
            _globalService.cleanCache(updateContractInfo);


            // Orders are updated one at a time rather than by a where clause. An exception on one
            // order is logged and the loop goes on, so the other orders still receive the address.
            List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic.getOrderByContract(contractInfoEntity.getCorpId(), contractInfoEntity.getCode());
            if(orderList!=null) {
                for(HouseServiceOrderEntity order : orderList) {
                    try {
                        modifyServiceOrderAddress(userAddress, order);
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }

            }

            // The log entry is written even if some order updates failed in the loop above.
            _dologLogic.addDoLog(platformUser, userIp, LogReasons.contractLog.modifyAddress, contractInfoEntity.getCode(), oldAddress, userAddress.getAddress());

            // The check runs after everything is saved, so code 1 is a warning on a change that
            // already succeeded: the chosen address has no usable latitude and longitude.
            if(!HomeKeepingUtils.isValidLatLng(userAddress.getLat(), userAddress.getLng())) {
                msg.setCode(1L);
                msg.setMsg("该地址没有经纬度");
            }
        } catch (Exception ex) {
            // An exception here can follow a contract update that was already saved. The
            // system-error code does not mean that nothing was changed.
            logger.error(ex.getMessage(), ex);
            msg.setMsg(ex.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
