/*
 * Moves telephone-registered customers (OrgUser4TelEntity) from one shop to another, carrying
 * along their contracts and house-service orders. moveUserToNewShop4TelUser pages through the old
 * shop's users and skips those with no address or with an address in the exclusion map. Each
 * remaining user is either merged into a user with the same phone in the target shop (mergeUsers)
 * or reassigned to that shop (movetoShop). A merge repoints addresses, contracts and orders to the
 * surviving user and then deletes the old one, and it runs only when both users share a corpId.
 * Each database update is followed by cache clearing.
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

    protected final static Logger logger= LoggerFactory.getLogger(DataProcessLogicImlpl.class);

    @Inject
    IShopLogic _shopLogic;

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    /**
     * Used by movetoShop to change a contract's shop; _contractLogic below has the same type and
     * is used on the merge path.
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
     * Runs the whole move on the caller's thread and reports only through the log. It returns at
     * once on a null id or a missing target shop, and any exception ends the run and is logged at
     * info level.
     */
    public void moveUserToNewShop4TelUser(final Long oldShopId,final Long newShopId,Map<String, String> excludeAddress) {
        if (oldShopId == null || newShopId == null){
            return;
        }
        try {
            ShopInfoEntity oldShop = _shopLogic.get(oldShopId);
            ShopInfoEntity newShop = _shopLogic.get(newShopId);
            if (newShop ==null){
                logger.error("目标门店不存在");
                return;
            }
            logger.info("{} 迁移到 {}",oldShop.getName(),newShop.getName());
            long moveCount = 0;
            long mergeCount = 0;
            // pageSize is also the loop's stop test: a page with fewer than 100 rows is treated as
            // the last one.
            Integer pageSize = 100;
            Integer pageNum = 0;
            List<OrgUser4TelEntity> oldOrgUserList = null;
            do {
                OrgUser4TelEntity param = new OrgUser4TelEntity();
                param.setOrgId(oldShopId);
                param.setOrgType(OrgTypeEnum.shop.getIndex());
                // Pages are read from 0 with 100 rows each. pageNum is incremented only when no
                // user on the page left the old shop; otherwise the same page is read again.
                boolean changed = false;
                oldOrgUserList = _orgUser4TelLogic.find(param, null, pageNum, pageSize);
                if (oldOrgUserList == null || oldOrgUserList.isEmpty()) {
                    break;
                }
                //处理用户信息
                for(OrgUser4TelEntity oldUser : oldOrgUserList){
                    // A user whose address list is null or empty is left in the old shop
                    // untouched.
                    List<UserAddressEntity>  userAddressList = _userAddressLogic.getOrgUserAddress(oldUser.getId(), UserTypeEnum.telUser4Org.getIndex(),null,null);
                    if (userAddressList == null)
                        continue;
                    if (userAddressList.isEmpty())
                        continue;
                    //过滤排除的地址
                    boolean isFind = false;
                    for(UserAddressEntity useraddress : userAddressList){
                        // The key is built in the same format as the controller's entries, and the
                        // user is excluded as soon as any one of its addresses matches.
                        String userAddressString = useraddress.getCity() + useraddress.getDistrict() +  useraddress.getCommunity();
                        if (excludeAddress !=null && excludeAddress.get(userAddressString) != null){
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind){
                        logger.info("用户{} 在排除的地址中",oldUser.getTel());
                        continue;
                    }
                    //判断新的门店中是否已有此电话的用户
                    OrgUser4TelEntity existUser = _orgUser4TelLogic.findByTel(oldUser.getTel(),newShop.getId(),OrgTypeEnum.shop.getIndex());
                    if (existUser != null) {
                        GlobalServiceImpl.TestLogger.info("用户 {} {} 在门店{}中存在", oldUser.getUserName(),oldUser.getTel(),newShop.getName());
                        mergeUsers(oldUser, existUser);
                        mergeCount++;
                        // mergeUsers does nothing when the corpIds differ, so only a same-corp
                        // merge removes the user from the old shop's query; mergeCount still goes
                        // up for a skipped merge.
                        if (oldUser.getCorpId().longValue() == existUser.getCorpId().longValue()) {
                            changed = true;
                        }
                    }
                    //不存在于新的租户
                    else {
                        // movetoShop checks the phone again under a lock and may merge instead of
                        // move; either way the user is counted as moved here.
                        movetoShop(oldUser,newShop);
                        moveCount++;
                        changed = true;
                    }
                }
                // A moved or deleted user drops out of the old shop's query and later rows shift
                // forward, so a changed page is read again at the same pageNum. For example, if 3
                // of 100 users move, page 0 is reread and now contains the rows that were at
                // positions 100 to 102. A page on which every user was skipped moves on to the
                // next page.
                if (!changed) {
                    pageNum++;
                }
            } while (oldOrgUserList != null  && oldOrgUserList.size() >= pageSize);
            logger.info("迁移完成，迁移的用户量:{},合并用户数量:{}",moveCount,mergeCount);
        }catch (Exception e){
            logger.info(e.getMessage(),e);
        }
    }

    /**
     * Order matters: addresses, contracts and orders are repointed while the old user still
     * exists, and only then is its cache cleared and its row deleted. Null users or differing
     * corpIds return without any change.
     */
    public void mergeUsers(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
        if (orgUser == null || targetUser == null ) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue() ){
            return;
        }

        //迁移用户的地址到新的用户
        moveUserAddressToTargetUser(orgUser, targetUser);

        //迁移用户的合同到新的用户
        moveUserContractToTargetUser(orgUser, targetUser);

        //迁移用户的房管订单到新的用户
        moveUserHouseServiceOrderToTargetUser(orgUser, targetUser);

        //清理用户缓存
        _globalService.cleanCache(orgUser);
        //删除用户
        _orgUser4TelLogic.delete(orgUser);
    }

    /**
     * 迁移用户的地址到新的用户
     */
    public void moveUserAddressToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser){
        if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null ) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue() ){
            return;
        }
        // Asks update2 to give every address row owned by the old user id, with tel-user type, the
        // target user's id and type, then clears the address cache.
        Wheres updateWhere = Wheres.where().equal("userId", orgUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
        UserAddressEntity updataAddress = new UserAddressEntity();
        updataAddress.setUserId(targetUser.getId());
        updataAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        _userAddressLogic.update2(updataAddress, updateWhere);
        _userAddressLogic.delAllCache();
    }
    /**
     * 迁移用户的合同到新的用户
     */
    public void  moveUserContractToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser){
        if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null ) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue() ){
            return;
        }
        // Same pattern for contracts, through _contractLogic.
        Wheres updateWhere = Wheres.where().equal("userId", orgUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
        ContractInfoEntity updataAddress = new ContractInfoEntity();
        updataAddress.setUserId(targetUser.getId());
        updataAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        _contractLogic.update2(updataAddress, updateWhere);
        _contractLogic.delAllCache();
    }
    /**
     * 迁移用户的房管订单到新的用户
     */
    public void  moveUserHouseServiceOrderToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser){
        if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null ) {
            return;
        }
        if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue() ){
            return;
        }
        // Orders identify their owner by customerUserId and customerUserType rather than userId
        // and userType.
        Wheres updateWhere = Wheres.where().equal("customerUserId", orgUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
        HouseServiceOrderEntity updataAddress = new HouseServiceOrderEntity();
        updataAddress.setCustomerUserId(targetUser.getId());
        updataAddress.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
        _houseServiceOrderLogic.update2(updataAddress, updateWhere);
        _houseServiceOrderLogic.delAllCache();
    }
    /**
     * 用户迁移到目标门店
     */
    public boolean movetoShop(OrgUser4TelEntity orgUser, ShopInfoEntity newShop){
        if (orgUser == null || orgUser.getId() == null || newShop == null || newShop.getId() == null) {
            return false;
        }
        // Holds the lock that _globalService returns for this user's id while the phone check and
        // the updates run.
        synchronized (_globalService.getLockObj( orgUser.getId() + "")) {
            //判断新的门店中是否已有此电话的用户
            OrgUser4TelEntity orgUser3 = _orgUser4TelLogic.findByTel(orgUser.getTel(), newShop.getId(), OrgTypeEnum.shop.getIndex());
            if (orgUser3 != null) {
                logger.info("{} {} 在新门店，已经存在.合并到新用户", orgUser.getUserName(), orgUser.getTel());
                mergeUsers(orgUser, orgUser3);
                return true;
            } else {
                //修改
                orgUser.setOrgId(newShop.getId());
                orgUser.setOrgType(OrgTypeEnum.shop.getIndex());
                _orgUser4TelLogic.update(orgUser);
                _globalService.cleanCache(orgUser);

                //迁移用户合同
                try {
                    Wheres updateWhere1 = Wheres.where().equal("userId", orgUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
                    ContractInfoEntity contractInfoEntity = new ContractInfoEntity();
                    // Contracts keep their user and only change shop (org id and org type).
                    contractInfoEntity.setOrgId(newShop.getId());
                    contractInfoEntity.setOrgType(OrgTypeEnum.shop.getIndex());
                    _contractInfoLogic.update2(contractInfoEntity, updateWhere1);
                    _contractInfoLogic.delAllCache();
                }catch (Exception e){
                    logger.error(e.getMessage(), e);
                }

                try {
                    //迁移房管订单
                    Wheres updateWhere2 = Wheres.where().equal("customerUserId", orgUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                    HouseServiceOrderEntity houseServiceOrderEntity = new HouseServiceOrderEntity();
                    houseServiceOrderEntity.setOrgId(newShop.getId());
                    houseServiceOrderEntity.setOrgType(OrgTypeEnum.shop.getIndex());
                    _houseServiceOrderLogic.update2(houseServiceOrderEntity,updateWhere2);
                    _houseServiceOrderLogic.delAllCache();
                }catch (Exception e){
                    logger.error(e.getMessage(), e);
                }
                return true;
            }
        }
    }

}
