package com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves telephone-sales users between shops and merges duplicates by phone number. Each merge or
 * move also rewrites the user's addresses, contracts and service orders.
 */
@Singleton
public class DataProcessLogicImlpl {
    protected final static Logger logger = LoggerFactory.getLogger(DataProcessLogicImlpl.class);
    @Inject
    IShopLogic _shopLogic;
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;
    @Inject
    IContractInfoDBLogic _contractInfoLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IGlobalService _globalService;
    @Inject
    IOrgUserAddressLogic _userAddressLogic;
    @Inject
    IContractInfoDBLogic _contractLogic;

    /**
     * 将旧门店的电销用户分页迁移到新门店，地址在排除列表中的用户不迁移
     * @param oldShopId
     * @param newShopId
     * @param excludeAddress
     */
    public void  moveUserToNewShop4TelUser(Long oldShopId, Long newShopId, Map<String, String> excludeAddress) {

        // Both shop ids are required. A null id does nothing and logs nothing.
        if(oldShopId == null ||  newShopId == null) {
            return;
        }
        try {
            // A missing old shop is not checked here. getName below then throws, and the outer
            // catch only logs it.
            ShopInfoEntity oldShop = _shopLogic.get(oldShopId);
            ShopInfoEntity newShop = _shopLogic.get(newShopId);
            if(newShop == null) {
                logger.error("目标门店不存在");
                return;
            }

            logger.info("{} 迁移到 {}", oldShop.getName(), newShop.getName());

            List<OrgUser4TelEntity> oldOrgUserList;
            // Reads 100 users per page. A page shorter than that is treated as the last one.
            Integer pageSize = 100;
            Integer pageNum = 0;
            do {
                boolean anyMoved = false;
                OrgUser4TelEntity param = new OrgUser4TelEntity();
                param.setOrgId(oldShopId);
                param.setOrgType(OrgTypeEnum.shop.getIndex());
                oldOrgUserList = _orgUser4TelLogic.find(param, null, pageNum, pageSize);
                // An empty page ends the whole run, including the very first page.
                if (oldOrgUserList == null || oldOrgUserList.isEmpty()) {
                    return;
                }
                for (OrgUser4TelEntity oldUser : oldOrgUserList) {
                    // 如果用户的地址存在排除地址列表，过滤掉，不修改公司归属
                    List<UserAddressEntity> userAddressList = _userAddressLogic.getOrgUserAddress(oldUser.getId(), UserTypeEnum.telUser4Org.getIndex(), null, null);
                    // Users with no address are left in the old shop, so only users with a known
                    // address that is not excluded get moved.
                    if(userAddressList == null || userAddressList.isEmpty()) {
                        continue;
                    }
                    boolean isFind = false;
                    for(UserAddressEntity useraddress : userAddressList) {
                        String userAddressString = useraddress.getCity()+ useraddress.getDistrict() + useraddress.getCommunity();
                        // Any single address matching an excluded community keeps the user in the
                        // old shop.
                        if (excludeAddress != null && excludeAddress.get(userAddressString) != null) { //地址在排除列表中
                            isFind = true;
                            break;
                        }
                    }
                    if(isFind) {
                        continue;
                    }

                    // If the same phone number already exists in the target shop, the old record's
                    // data is folded into that record and the old record is deleted. Only the
                    // surviving record is then moved.
                    OrgUser4TelEntity existUser = _orgUser4TelLogic.findByTel(oldUser.getTel(), newShop.getId(), OrgTypeEnum.shop.getIndex());
                    boolean leaves = existUser == null || oldUser.getCorpId().longValue() == existUser.getCorpId().longValue();
                    if (existUser != null) {
                        GlobalServiceImpl.TestLogger.info("用户{} 在门店{}中存在", oldUser.getTel(), newShop.getName());
                        mergeUsers(oldUser, existUser);
                        oldUser = existUser; //合并后用新的联合用户进行移动
                    }
                    if (movetoShop(oldUser, newShop) && leaves) {
                        anyMoved = true;
                    }
                }
                // Moved users drop out of the query, so the same page is read again until none move.
                if (!anyMoved) {
                    pageNum++;
                }
            } while (oldOrgUserList.size() >= pageSize);

        } catch (Exception e) {
            // Errors end the run at the current user. Users already moved stay moved, because
            // nothing is rolled back.
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * Order matters: addresses, contracts and orders are repointed first, and only then is
     * orgUser's cache cleared and the record deleted, so its data is not lost with it.
     */
    public void mergeUsers(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if(orgUser == null || targetUser == null) {
            return;
        }
        if(orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }

        moveUserAddressToTargetUser(orgUser, targetUser);
        moveUserContractToTargetUser(orgUser, targetUser);
        moveUserHouseServiceOrderToTargetUser(orgUser, targetUser);
        _globalService.cleanCache(orgUser);
        _orgUser4TelLogic.delete(orgUser);
    }

    public void moveUserAddressToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if(orgUser == null || orgUser.getId() == null) {
            return;
        }
        if(targetUser == null || targetUser.getId() == null) {
            return;
        }
        // Rows are repointed only when both users belong to the same corp. Both corp ids must be
        // non-null, or the unboxing throws.
        if(orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        // Every address row owned by orgUser as a telephone-sales user is reassigned to
        // targetUser's id.
        Wheres updateWhere = Wheres.where().equal("userId", orgUser.getId())
                .equal("userType", UserTypeEnum.telUser4Org.getIndex());
        UserAddressEntity updataAddress = new UserAddressEntity();
        updataAddress.setUserId(targetUser.getId());
        updataAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        _userAddressLogic.update2(updataAddress, updateWhere);
        // The whole address cache is dropped because a bulk update can change many rows at once.
        _userAddressLogic.delAllCache();
    }
    public void moveUserContractToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if(orgUser == null || orgUser.getId() == null) {
            return;
        }
        if(targetUser == null || targetUser.getId() == null) {
            return;
        }
        if(orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        // Reassigns all of orgUser's contracts to targetUser, on the same corp rule as addresses.
        Wheres updateWhere = Wheres.where().equal("userId", orgUser.getId())
                .equal("userType", UserTypeEnum.telUser4Org.getIndex());
        ContractInfoEntity updataAddress = new ContractInfoEntity();
        updataAddress.setUserId(targetUser.getId());
        updataAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        _contractLogic.update2(updataAddress, updateWhere);
        _contractLogic.delAllCache();
    }

    public void moveUserHouseServiceOrderToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if(orgUser == null || orgUser.getId() == null) {
            return;
        }
        if(targetUser == null || targetUser.getId() == null) {
            return;
        }
        if(orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        // Orders reference the customer through customerUserId and customerUserType, not userId.
        Wheres updateWhere = Wheres.where()
                .equal("customerUserId", orgUser.getId())
                .equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
        HouseServiceOrderEntity updataAddress = new HouseServiceOrderEntity();
        updataAddress.setCustomerUserId(targetUser.getId());
        updataAddress.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
        _houseServiceOrderLogic.update2(updataAddress, updateWhere);
        _houseServiceOrderLogic.delAllCache();
    }
    /**
     * 电销用户变更门店，同时把其合同和订单转到新门店
     * @param orgUser
     * @param newShop
     * @return
     */
    public boolean movetoShop(OrgUser4TelEntity orgUser, ShopInfoEntity newShop) {
        if(orgUser == null || orgUser.getId() == null) {
            return false;
        }
        if(newShop == null || newShop.getId() == null) {
            return false;
        }


        // Serialises work on one user id across threads that share this lock, so the duplicate
        // check and the move cannot interleave.
        synchronized (_globalService.getLockObj(orgUser.getId()+"")) {
            // 是否存在用户在新门店
            OrgUser4TelEntity orgUser3 = _orgUser4TelLogic.findByTel(orgUser.getTel(), newShop.getId(), OrgTypeEnum.shop.getIndex());
            if(orgUser3 != null && !orgUser.getId().equals(orgUser3.getId())) {
                logger.info(orgUser.getUserName() + "在新门店，已经存在.合并到新用户");
                mergeUsers(orgUser, orgUser3);
                orgUser = orgUser3;
            }
            orgUser.setOrgId(newShop.getId());
            orgUser.setOrgType(OrgTypeEnum.shop.getIndex());
            // The user's shop is saved before contracts and orders. A later failure there leaves
            // the user in the new shop while those rows still point to the old one.
            _orgUser4TelLogic.update(orgUser);

            _globalService.cleanCache(orgUser);

            // The contract and order updates are guarded separately, so a failure in one does not
            // skip the other.
            try {
                //修改合同信息
                Wheres wheres1 = Wheres.where()
                        .equal("userId", orgUser.getId())
                        .equal("userType", UserTypeEnum.telUser4Org.getIndex());
                ContractInfoEntity contractInfoEntity = new ContractInfoEntity();
                contractInfoEntity.setOrgId(newShop.getId());
                contractInfoEntity.setOrgType(OrgTypeEnum.shop.getIndex());
                // Moves every contract of the surviving user to the new shop.
                _contractInfoLogic.update2(contractInfoEntity, wheres1);
                _contractInfoLogic.delAllCache();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            //修改订单
            try {
                Wheres wheres2 = Wheres.where()
                        .equal("customerUserId", orgUser.getId())
                        .equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
                orderEntity.setOrgId(newShop.getId());
                orderEntity.setOrgType(OrgTypeEnum.shop.getIndex());
                // Moves every service order of the surviving user to the new shop.
                _houseServiceOrderLogic.update2(orderEntity, wheres2);
                _houseServiceOrderLogic.delAllCache();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return true;
    }
}
