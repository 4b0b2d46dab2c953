/*
 * Stores and reads address rows for organization users through the injected mapper, and can clear
 * their Redis cache entries. addUserAddress first deletes the telephone user's deletable
 * addresses, except the ids to keep. It then stamps each new address with the user's ids and types
 * and saves them as a list. addressUsed sets canDelete to 0 on an address, which protects it from
 * later rounds of deletion. Counting and paged lookup both filter by user id and user type.
 */
package com.obbedex.housekeeping.webbase.module.org.address.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.address.mapper.IOrgUserAddressMapper;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUserAddressLogicImpl extends MapperDao<UserAddressEntity> implements IOrgUserAddressLogic {

    protected static final Logger logger= LoggerFactory.getLogger(OrgUserAddressLogicImpl.class);

    @Inject
    IOrgUserAddressMapper _daoMapper;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    /**
     * Group name that getCacheClient passes to CacheUtils, together with cacheService, to pick the
     * Redis client; the client is resolved again on every call.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgUserAddressLogicImpl(IOrgUserAddressMapper mapper) {
        super(mapper, UserAddressEntity.class);
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public void delAllCache()
    {

        try {
            IRedis redis = getCacheClient();
            // Every key matching the wildcard pattern is deleted one by one. Any exception is
            // logged, ends the loop for the keys still left, and is not rethrown.
            Set<String> kyes = redis.keys("*org_user_address_cache_*");
            for(String key : kyes){
                logger.info("delAllCache UserAddress key:{}",key);
                redis.del(key);
            }
        }catch (Exception err)
        {
            logger.error(err.getMessage(),err);
        }
    }






    /**
     * Returns the first element that HomeKeepingUtils.compareAddress says matches address. It
     * returns null when either argument is null, the list is empty or nothing matches.
     */
    public static UserAddressEntity isHave(List<UserAddressEntity> addressList, UserAddressEntity address) {
        if(address == null || addressList == null || addressList.isEmpty()) {
            return null;
        }
        for(UserAddressEntity address1 : addressList) {
            if(HomeKeepingUtils.compareAddress(address1, address)){
                return address1;
            }
        }
        return null;
    }


    /**
     * 删除用户的地址
     * @param orgUser    订单用户
     * @param excludeAddressIdList 排除的地址id列表，在该列表中的id不删除
     * @return
     */
    private long delUserAdderss(OrgUser4TelEntity orgUser,List<Long> excludeAddressIdList) {
        // A null user or an id below 1 deletes nothing and returns 0.
        if(orgUser==null || orgUser.getId()<1) return 0;

        try {
            // Only telephone-user rows with canDelete equal to 1 are removed, so addresses that
            // addressUsed has set to 0 are kept.
            Wheres userAddressWhere = Wheres.where().equal("userId", orgUser.getId()).equal("userType",UserTypeEnum.telUser4Org.getIndex()).equal("canDelete",1).orderDesc("id");
            // Kept ids become a NOT IN filter. With a null or empty list, every deletable address
            // of the user is removed. Any exception is logged and 0 is returned.
            if(excludeAddressIdList !=null && excludeAddressIdList.size()>0){
                List<Object> excludeValues = Lists.newArrayList();
                excludeValues.addAll(excludeAddressIdList);
                userAddressWhere = userAddressWhere.notIn("id",excludeValues);
            }
            return _daoMapper.deleteWhere(UserAddressEntity.class, userAddressWhere);
        } catch (Exception err) {
            logger.info(err.getMessage(), err);
        }
        return 0;
    }

    /**
     * 删除可删除的旧地址后保存新地址
     * @param orgUser
     * @param addressList
     * @param exitUserAddressIdList 保留的地址id列表
     * @return
     */
    @Override
    public long addUserAddress(OrgUser4TelEntity orgUser,List<UserAddressEntity> addressList,List<Long> exitUserAddressIdList) {
        if(orgUser==null || orgUser.getId()<1) return 0;

        // Deletion runs before addressList is checked, so a null or empty list still clears the
        // deletable addresses and then returns 0; the deleted count is ignored.
        delUserAdderss(orgUser,exitUserAddressIdList);
        if(addressList == null || addressList.size()<1) return 0;

        for(UserAddressEntity userAddress:addressList){
            // The id is reset to null so each entry is inserted as a new row. The passed entities
            // are changed in place, and each one is marked both modifiable and deletable.
            userAddress.setId(null);
            userAddress.setCreateTime(System.currentTimeMillis());
            userAddress.setUserId(orgUser.getId());
            userAddress.setCanModify(1);
            userAddress.setCanDelete(1);
            userAddress.setLinkOrgId(orgUser.getOrgId());
            userAddress.setLinkOrgType(orgUser.getOrgType());
            userAddress.setCorpId(orgUser.getCorpId());
            userAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
        }
        // The result of savelist is returned as is and logged with the list rendered as JSON.
        long nlet = _daoMapper.savelist(addressList);
        logger.info("添加地址: {} {}",nlet, JSONUtil.obj2Json(addressList));
        return nlet;
    }

    @Override
    public long getUserAddressCount(OrgUserEntity orgUser) {
        if (orgUser == null || orgUser.getId()==null || orgUser.getId()<1) {
            return 0;
        }
        // The user type comes from the runtime class: the wechat entity maps to the wechatUser4Org
        // index and the telephone entity to the telUser4Org index. Any other subtype returns 0
        // without a query.
        int userType = 0;
        if(orgUser instanceof OrgUser4WechatEntity) {
            userType = UserTypeEnum.wechatUser4Org.getIndex();
        }else if(orgUser instanceof OrgUser4TelEntity){
            userType = UserTypeEnum.telUser4Org.getIndex();
        }else{
            return 0;
        }


        // The count uses an example entity that has only userId and userType set, passed to the
        // inherited getCount.
        UserAddressEntity param = new UserAddressEntity();
        param.setUserId(orgUser.getId());
        param.setUserType(userType);
        return this.getCount(param);
    }

    @Override
    public void addressUsed(UserAddressEntity addressEntity) {
        if(addressEntity==null) {
            return;
        }

        // A canDelete of 0 means the address is already used, so nothing is written; a null
        // canDelete counts as not yet used.
        if(addressEntity.getCanDelete()!=null && addressEntity.getCanDelete()==0) return; //已使用，不能再更新

        try{
            // The flag is set on the caller's object before update, so the object shows 0 even if
            // update fails. Failures are logged, not thrown.
            addressEntity.setCanDelete(0); //已使用的不能删除
            this.update(addressEntity);
        }catch (Exception err) {
            logger.error(err.getMessage(),err);
        }
    }

    @Override
    public List<UserAddressEntity> getOrgUserAddress(Long userId, Integer userType,Integer pageNo,Integer pageSize){
        // A null userId or userType returns a new empty list without a query; pageNo and pageSize
        // go to find unchanged.
        if (userId==null || userType==null) return Lists.newArrayList();

        UserAddressEntity param = new UserAddressEntity();
        param.setUserType(userType);
        param.setUserId(userId);
        return _daoMapper.find(param,null,pageNo,pageSize);
    }
}
