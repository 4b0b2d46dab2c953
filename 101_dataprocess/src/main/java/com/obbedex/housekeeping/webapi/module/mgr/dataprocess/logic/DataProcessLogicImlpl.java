/*
 * Moves telephone users of one shop to another and carries their addresses, contracts and service
 * orders with them. moveUserToNewShop4TelUser pages through the users of the old shop and filters
 * each one by whether any of its addresses appears in a given map, in exclude or include mode. For
 * a user that passes, it looks in the target shop for a user with the same phone number: if one
 * exists, mergeUsers moves the old user's addresses, contracts and orders onto it and deletes the
 * old user; otherwise movetoShop changes the user's shop and moves its contracts and orders. Each
 * bulk update clears the related cache afterwards so later reads see the new owner or shop.
 */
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

@Singleton
public class DataProcessLogicImlpl {

    protected static final org.slf4j.Logger logger = LoggerFactory.getLogger(DataProcessLogicImlpl.class);


    @Inject
    IShopLogic _shopLogic;

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    /**
     * Same type as _contractLogic below; movetoShop updates contracts through this field, the
     * merge path through the other.
     */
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
     * isExclude true moves users none of whose addresses are in checkAddressList; false moves only
     * users with at least one listed address. Any exception ends the whole run and is logged at
     * info level, so the summary counts are then not logged.
     */
    public void moveUserToNewShop4TelUser(Long oldShopId, Long newShopId, Map<String, String> checkAddressList, boolean isExclude) {
        if (oldShopId == null || newShopId == null) {
            return;
        }
        try {

            ShopInfoEntity oldShop = _shopLogic.get(oldShopId);
            ShopInfoEntity newShop = _shopLogic.get(newShopId);

            // A missing target shop stops the run before any user is touched.
            if (newShop == null) {
                logger.error("目标门店不存在");
                return;
            }
            logger.info("{} 迁移到 {}", oldShop.getName(), newShop.getName());

            // Pages of up to 100000 users, starting at page 0.
            Integer pageSize = 100000;
            Integer pageNum = 0;
            List<OrgUser4TelEntity> oldOrgUserList;
            long moveCount = 0;
            long mergeCount = 0;
            do {
                OrgUser4TelEntity param = new OrgUser4TelEntity();
                param.setOrgId(oldShopId);
                param.setOrgType(OrgTypeEnum.shop.getIndex());
                // pageNum++ passes the current page and then advances it for the next round.
                oldOrgUserList = _orgUser4TelLogic.find(param, null, pageNum++, pageSize);
                if (oldOrgUserList == null || oldOrgUserList.isEmpty()) {
                    break;
                }
                for (OrgUser4TelEntity oldUser : oldOrgUserList) {
                    // A user with no addresses can never be classified, so it is skipped in both
                    // modes and stays in the old shop.
                    List<UserAddressEntity> userAddressList = _userAddressLogic.getOrgUserAddress(oldUser.getId(), UserTypeEnum.telUser4Org.getIndex(), null, null);
                    if (userAddressList == null || userAddressList.isEmpty()) {
                        continue;
                    }

                    boolean isFind = false;
                    for (UserAddressEntity useraddress : userAddressList) {
                        // Must produce exactly the strings used as map keys, with no separators
                        // between the three parts.
                        String userAddressString = useraddress.getCity() + useraddress.getDistrict() + useraddress.getCommunity();
                        // A null map matches nothing, so exclude mode then moves every user that
                        // has an address and include mode moves none.
                        if (checkAddressList != null && checkAddressList.get(userAddressString) != null) {
                            isFind = true;
                            break;
                        }
                    }
                    // Example: a user with one listed address is skipped in exclude mode; the same
                    // user is moved or merged in include mode.
                    if (isFind && isExclude) {
                        continue;
                    }
                    //非排除模式 且 不在指定地区。跳过
                    if (!isExclude && !isFind) {
                        continue;
                    }
                    // Phone number is the identity inside a shop: a match means two records for
                    // one person, so they are merged instead of keeping a duplicate.
                    OrgUser4TelEntity existUser = _orgUser4TelLogic.findByTel(oldUser.getTel(), newShop.getId(), OrgTypeEnum.shop.getIndex());
                    if (existUser != null) {
                        GlobalServiceImpl.TestLogger.info("用户 {} {} 在门店{}中存在", oldUser.getUserName(), oldUser.getTel(), newShop.getName());
                        mergeUsers(oldUser, existUser);
                        mergeCount++;
                    } else {
                        movetoShop(oldUser, newShop);
                        moveCount++;
                    }
                }
            } while (oldOrgUserList.size() >= pageSize);

            logger.info("迁移完成，迁移的用户量:{},合并用户数量:{}", moveCount, mergeCount);

        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }
    }


    //合并租客
    public void mergeUsers(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if (orgUser == null || targetUser == null) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        //更新地址数据成新租客
        moveUserAddressToTargetUser(orgUser, targetUser);

        //更新合同数据
        moveUserContractToTargetUser(orgUser, targetUser);

        //更新服务订单数据
        moveUserHouseServiceOrderToTargetUser(orgUser, targetUser);

        //删除租客数据
        _globalService.cleanCache(orgUser);
        _orgUser4TelLogic.delete(orgUser);
    }

    public void moveUserAddressToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
            return;
        }
        // Matches all address rows owned by the source user as a telUser4Org and points them at
        // the target user.
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        Wheres updateWhere =
                Wheres.where().equal("userId", orgUser.getId())
                        .equal("userType", UserTypeEnum.telUser4Org.getIndex());
        UserAddressEntity updataAddress = new UserAddressEntity();
        updataAddress.setUserId(targetUser.getId());
        updataAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        _userAddressLogic.update2(updataAddress, updateWhere);
        // Cache is cleared as a whole after the bulk update so cached address lists do not show
        // the old owner.
        _userAddressLogic.delAllCache();
    }

    //转移租客合同数据
    public void moveUserContractToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        Wheres updateWhere =
                Wheres.where().equal("userId", orgUser.getId())
                        .equal("userType", UserTypeEnum.telUser4Org.getIndex());
        // Contracts take the target user's shop as well as its id, since the target may sit in a
        // different shop than the source.
        ContractInfoEntity updataAddress = new ContractInfoEntity();
        updataAddress.setOrgId(targetUser.getOrgId());
        updataAddress.setOrgType(targetUser.getOrgType());
        updataAddress.setUserId(targetUser.getId());
        updataAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        _contractLogic.update2(updataAddress, updateWhere);
        _contractLogic.delAllCache();
    }

    //转移租客维修单数据
    public void moveUserHouseServiceOrderToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {

        if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
            return;
        }
        // Service orders link users through customerUserId and customerUserType, not userId.
        Wheres updateWhere =
                Wheres.where().equal("customerUserId", orgUser.getId())
                        .equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
        HouseServiceOrderEntity updataAddress = new HouseServiceOrderEntity();
        updataAddress.setOrgId(targetUser.getOrgId());
        updataAddress.setOrgType(targetUser.getOrgType());
        updataAddress.setCustomerUserId(targetUser.getId());
        updataAddress.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
        _houseServiceOrderLogic.update2(updataAddress, updateWhere);
        _houseServiceOrderLogic.delAllCache();
    }

    /**
     * Returns false only when the user or shop lacks an id; both the merge branch and a plain move
     * return true.
     */
    public boolean movetoShop(OrgUser4TelEntity orgUser, ShopInfoEntity newShop) {
        if (orgUser == null || orgUser.getId() == null || newShop == null || newShop.getId() == null) {
            return false;
        }

        // Locks on the user id as a string so two moves of the same user do not run at the same
        // time.
        synchronized (_globalService.getLockObj(orgUser.getId() + "")) {


            // The same-phone lookup is repeated under the lock, so a user added to the target shop
            // after the caller's check is merged and not duplicated.
            OrgUser4TelEntity orgUser3 = _orgUser4TelLogic.findByTel(orgUser.getTel(), newShop.getId(), OrgTypeEnum.shop.getIndex());
            if (orgUser3 != null) {
                logger.info("{} {} 在新门店，已经存在.合并到新用户", orgUser.getUserName(), orgUser.getTel());
                mergeUsers(orgUser, orgUser3);
                return true;
            }

            orgUser.setOrgId(newShop.getId());
            orgUser.setOrgType(OrgTypeEnum.shop.getIndex());

            // The user row is saved in the new shop before contracts and orders follow; if either
            // later update fails, the user stays moved and the failure is only logged.
            _orgUser4TelLogic.update(orgUser);
            _globalService.cleanCache(orgUser);
            //-------------更新租客的合同数据----------------
            try {
                // Contracts keep their owner and only change shop.
                Wheres wheres1 = Wheres.where().equal("userId", orgUser.getId())
                        .equal("userType", UserTypeEnum.telUser4Org.getIndex());
                ContractInfoEntity contractInfoEntity = new ContractInfoEntity();
                contractInfoEntity.setOrgId(newShop.getId());
                contractInfoEntity.setOrgType(OrgTypeEnum.shop.getIndex());
                _contractInfoLogic.update2(contractInfoEntity, wheres1);
                _contractInfoLogic.delAllCache();
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
            //-------------更新租客的工单---------------------
            try {
                // Each block has its own try, so a failure with contracts does not stop the
                // service orders from being moved.
                Wheres wheres2 = Wheres.where().equal("customerUserId", orgUser.getId())
                        .equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
                orderEntity.setOrgId(newShop.getId());
                orderEntity.setOrgType(OrgTypeEnum.shop.getIndex());
                _houseServiceOrderLogic.update2(orderEntity, wheres2);
                _houseServiceOrderLogic.delAllCache();
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
            return true;
        }

    }
}
