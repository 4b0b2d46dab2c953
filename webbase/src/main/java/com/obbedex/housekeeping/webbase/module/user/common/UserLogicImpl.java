/*
 * Implements IUserLogic by choosing, from a numeric user type or org type, the matching per-type
 * logic object; all of these are injected into fields by Guice. Two Guava caches sit in front of
 * lookups: org users keyed by id and type for 30 minutes, and each platform user's permission set
 * for two days. The permission set is loaded through getUserPermissionFromDb from the user's role
 * links. userLogined adds a role's permissions to that cached set in place, and
 * checkUserPermission reads only the cache, so a check on a cold entry loads it from the database.
 * computeUserState classifies a customer by checking contracts, finished orders and interviews in
 * a fixed order, and the count and list methods query each user type by org id and org type.
 */
package com.obbedex.housekeeping.webbase.module.user.common;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IUserSuggestionsInfoMapper;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLogicImpl  implements IUserLogic {
    protected static final Logger logger = LoggerFactory.getLogger(UserLogicImpl.class);
    @Inject
    ICorpInfoLogic _corpInfoLogic;
    @Inject
    IShopLogic _shopLogic;
    @Inject
    IOrgLogic _orgLogic;
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;
    @Inject
    IOrgUser4WechatLogic _orgUser4WeixinLogic;
    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    IPlatformUserLogic _platformUserLogic;
    @Inject
    IBPartnersInfoDBLogic _bpartnersLogic;
    @Inject
    IPlatformPermissionLogic _permissionLogic;

    @Inject
    IUserAddressLogic _userAddressLogic;

    @Inject
    IUserSuggestionsInfoMapper _userSuggestionsDao;

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IUserInterviewLogDBLogic _userInterviewLogLogic;
    @Inject
    IContractInfoDBLogic _contractInfoLogic;

    /**
     * Org users stored under the id-plus-type string built in getOrgUser, dropped 30 minutes after
     * being written. Its loader returns null, which Guava does not accept as a loaded value, so
     * get on a missing key throws rather than returning null.
     */
    LoadingCache<String, OrgUserEntity> _orgUserCacheMap = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.MINUTES).build(new OrgUserCacheLoader());
    /**
     * Permission set per platform user id, dropped two days after it was written or last replaced
     * by userLogined; a miss is filled by getUserPermissionFromDb on this instance.
     */
    LoadingCache<Long, Map<String,String>> _userPermissionCache = CacheBuilder.newBuilder().expireAfterWrite(2L, TimeUnit.DAYS).build(new userPermissionLoadCache( this));

    private static class OrgUserCacheLoader extends CacheLoader<String, OrgUserEntity> {
        public OrgUserCacheLoader() {
        }

        @Override
        public OrgUserEntity load(String key) throws Exception {
            return null;
        }
    }

    /**
     * Holds the owning service and hands each load to its getUserPermissionFromDb, which relies on
     * that service's injected logic fields.
     */
    private static class userPermissionLoadCache extends CacheLoader<Long, Map<String,String>> {
    	UserLogicImpl _server;
        public userPermissionLoadCache(UserLogicImpl service) {
            _server = service;
        }
        @Override
        public Map<String,String> load(Long key) throws Exception {
            return _server.getUserPermissionFromDb(key);
        }
    }

    @Inject
    public UserLogicImpl( ) {
    }
    @Override
    public void clearCache() {
        try {
            // Only the org-user cache is cleared; cached permission sets stay until they expire or
            // are replaced.
            _orgUserCacheMap.invalidateAll();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public IUserSuggestionsInfoMapper getUserSuggestionsDao() {
        return _userSuggestionsDao;
    }

    @Override
    public OrgUserEntity getOrgUser(Long userId, Integer userType, boolean issearchCache) {

        // Null or non-positive ids and a null type give null without reading or writing the cache.
        if (userId == null || userType == null || userId < 1) {
            return null;
        }
        // The key is the id followed by the type number as text, so id 42 with type 3 gives "423".
        String key = userId + "" + userType;
        OrgUserEntity orgUser = null;
        try {
            if (issearchCache) {
                // On a miss the null-returning loader makes get throw; the empty catch turns that,
                // and any other cache error, into a fall-through to the per-type lookup.
                orgUser = _orgUserCacheMap.get(key);
                if (orgUser != null) {
                    return orgUser;
                }
            }
        } catch (Exception e) {
        }

        // Any type outside these four branches leaves orgUser null, so null is returned and
        // nothing is cached.
        if (userType == UserTypeEnum.sys.getIndex()) {
            orgUser = _platformUserLogic.get(userId);
        } else if (userType == UserTypeEnum.wechatUser4Org.getIndex()) {
            orgUser = _orgUser4WeixinLogic.get(userId);
        } else if (userType == UserTypeEnum.telUser4Org.getIndex()) {
            orgUser = _orgUser4TelLogic.get(userId);
        } else if (userType == UserTypeEnum.houseworker.getIndex()) {
            orgUser = _houseWorkerLogic.get(userId);
        }
        // Written even when issearchCache was false, so a fresh read replaces the cached copy and
        // restarts its 30-minute expiry.
        if (orgUser != null) {
            _orgUserCacheMap.put(key, orgUser);
        }
        return orgUser;
    }

    @Override
    public CorpInfoEntity getUserCorpInfo(OrgUserEntity orgUser) {
        if (orgUser == null) {
            return null;
        }
        if (orgUser.getOrgId() == null || orgUser.getOrgType() == null) {
            return null;
        }
        // Corp users map straight to their corp; shop and business-partner users first load their
        // own org record and let IOrgLogic find the corp behind it. Any other org type gives null.
        if (orgUser.getOrgType() == OrgTypeEnum.corp.getIndex()) {
            return _corpInfoLogic.get(orgUser.getOrgId());
        } else if (orgUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            ShopInfoEntity shopInfo = _shopLogic.get(orgUser.getOrgId());
            return _orgLogic.getOrgCorpInfo(shopInfo);
        } else if (orgUser.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {
            BPartnersInfoEntity bpInfo = _bpartnersLogic.get(orgUser.getOrgId());
            return _orgLogic.getOrgCorpInfo(bpInfo);
        }
        return null;

    }
    @Override
    public UserStateEnum computeUserState(OrgUserEntity orgUser) {
        // normal is the fallback when no rule below matches or any query throws.
        UserStateEnum userState = UserStateEnum.normal;
        long dayBegin = TimeUtils.getTodayBegin(System.currentTimeMillis());

        // The window starts 90 × 86,400,000 = 7,776,000,000 ms before the start of today and ends
        // at the start of today.
        long minDay = dayBegin - 90L * TimeUnit.DAYS.toMillis(1L);

        // orgUser must not be null, since its id is read before the try.
        long userId = orgUser.getId();
        int userType = UserTypeEnum.getUserType(orgUser);
        try {
        	//执行中的合同数
            long constractCount = _contractInfoLogic.getUserConractCount(userId, userType, null, null, ContractStateEnum.execute.getIndex());
            // Checks run in a fixed order and the first match wins: exactly one executing contract
            // gives servering and two or more give continueSign, whatever the user's orders or
            // interviews.
            if (constractCount == 1) {
                return UserStateEnum.servering;
            } else if (constractCount > 1) {
                return UserStateEnum.continueSign;
            }
            
            //最近90天内有已完成订单的为临时客
            long orderCount = _houseServiceOrderLogic.getUserOrderCount(userId, userType, minDay, dayBegin, Order4ProgressEnum.finished.getIndex(), 0);
            // Finished orders inside the 90-day window make the user Temporary.
            if (orderCount > 0) {
                return UserStateEnum.Temporary;
            }
            
            //临时客 变 沉默客
            long orderCount2 = _houseServiceOrderLogic.getUserOrderCount(userId, userType, null, null, Order4ProgressEnum.finished.getIndex(), null);
            // Reached only with orderCount 0, so this means finished orders exist but none fall in
            // the window.
            if (orderCount2 > 0 && orderCount < 1) {
                return UserStateEnum.silent;
            }
            //面试过几次
            long interviewCount = _userInterviewLogLogic.getUserLogCount(userId, userType, minDay, dayBegin);
            //最近90天内面试过的 才是 潜在客,以前面试没签约的，算普通客
            if (orderCount2 < 1 && interviewCount > 0) {
                // potential needs an interview in the window and no finished order at all; a user
                // whose interviews are all older falls through to the contract check.
                return UserStateEnum.potential;
            }
            
            //是否签过约
	    	long constractCount2h = _contractInfoLogic.getUserConractCount(userId, userType, null, null, null);
	    	// Any contract in any state, checked last, gives signing; with none the result stays
	    	// normal.
	    	if(constractCount2h > 0) {
	            return UserStateEnum.signing;
	    	}
        } catch (Exception e) {
            // A failing query is logged and the method returns normal instead of throwing.
            logger.error(e.getMessage(), e);
        }
        return userState;
    }
    /**
     * Collects the permissions of every role the user holds into one map, using each permission as
     * both key and value, so duplicates across roles merge. Any failure is rethrown, so no empty
     * or partial map is returned.
     */
    Map<String,String> getUserPermissionFromDb(Long userId){
    	// This instance is what the cache holds, and userLogined adds to it in place, hence a
    	// concurrent map. Guava's newConcurrentMap gives a ConcurrentHashMap, which rejects null
    	// keys and values, so a link with a null permission makes put throw and fails the whole
    	// load.
    	try {Map<String,String> permissionMap = Maps.newConcurrentMap();
        	// A user with no role links gives an empty map, which is cached like any other.
        	List<PlatformUserRoleLinkEntity> userRoleLinkList = _platformUserLogic.findUserRoles(userId);
        	for( PlatformUserRoleLinkEntity roleLink : userRoleLinkList) {
        		 List<PlatformRolePermissionLinkEntity> permissionList = _permissionLogic.findRolePersList(roleLink.getRoleId());
        		 for(PlatformRolePermissionLinkEntity link : permissionList) {
        			 permissionMap.put(link.getPermission(), link.getPermission());
        		 }
        	}
    		return permissionMap;
    	}
    	catch(Exception e) {
    		logger.error(e.getMessage(),e);
    		// The unchecked exception makes the cache get fail and store nothing, so
    		// checkUserPermission answers false and the next get tries the database again.
    		throw new RuntimeException(e);
    	}
    }
    @Override
    public void userLogined(PlatformUserEntity user, PlatformRoleEntity role) {
        // Without both a user and a role nothing is logged or cached.
        if (user == null || role == null) {
            return;
        }
        logger.info("用户login:{} - roleId:{}", user.getMobile(), role.getId());

        // Read outside the try, so a failure here reaches the caller; an empty list leaves the
        // cache untouched.
        List<PlatformRolePermissionLinkEntity> permissionList = _permissionLogic.findRolePersList(role.getId());
        try {
            for (PlatformRolePermissionLinkEntity link : permissionList) {
                // Each link is handled on its own: a failure, such as get throwing for a null user
                // id, skips only that link.
                try {
                	// A miss first loads the permissions of every role linked to the user; this
                	// role's permissions are then added on top, duplicates merging by key.
                	Map<String,String> permissionMap = _userPermissionCache.get(user.getId());
                	// Guava's get never returns null, so this branch is taken for an empty set,
                	// which is replaced by a new map put back into the cache, restarting its
                	// two-day expiry.
                	if(permissionMap==null || permissionMap.size()<1) {
                		permissionMap = Maps.newConcurrentMap();
                		_userPermissionCache.put(user.getId(),permissionMap);
                	}
                	// The cached map is changed in place, so checkUserPermission sees the new
                	// permission at once.
                	permissionMap.put(link.getPermission(), link.getPermission());
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    @Override
    public boolean checkUserPermission(PlatformUserEntity user, String permission) {
        // A null or empty permission means no check is needed, so it passes for any user, even
        // null.
        if (StringUtils.isEmpty(permission)) {
            return true;
        }
        if (user == null || user.getId() == null || user.getId() < 1) {
            return false;
        }
        try {
        	// Only the cache is consulted, loading from the database on a miss; a user whose roles
        	// grant only "a" gets true for "a" and false for "b".
        	Map<String,String> permissionMap = _userPermissionCache.get(user.getId());
        	String permission2 = permissionMap.get(permission);
            if (!StringUtils.isNotEmpty(permission2)) {
            	return false;
            }
            return true;
        }
        catch(Exception e) {
        	// A failed load is logged and treated as missing permission.
        	logger.error(e.getMessage(),e);
        	return false;
        }
    }
    @Override
    public long getUserCount4Org(Long orgId, Integer orgType, Integer userType) {
        // Any null argument, or a user type outside the four branches, counts as 0.
        if (orgId == null || orgType == null || userType == null) {
            return 0;
        }
        // Each branch fills a fresh probe entity of that user type with orgType and orgId and
        // passes it to that type's getCount.
        if (userType == UserTypeEnum.telUser4Org.getIndex()) {
            OrgUser4TelEntity param = new OrgUser4TelEntity();
            param.setOrgType(orgType);
            param.setOrgId(orgId);
            return _orgUser4TelLogic.getCount(param);
        } else if (userType == UserTypeEnum.wechatUser4Org.getIndex()) {
            OrgUser4WechatEntity param = new OrgUser4WechatEntity();
            param.setOrgType(orgType);
            param.setOrgId(orgId);
            return _orgUser4WeixinLogic.getCount(param);
        } else if (userType == UserTypeEnum.sys.getIndex()) {
            PlatformUserEntity param = new PlatformUserEntity();
            param.setOrgType(orgType);
            param.setOrgId(orgId);
            return _platformUserLogic.getCount(param);
        } else if (userType ==UserTypeEnum.houseworker.getIndex()) {
            HouseWorkerUserEntity param = new HouseWorkerUserEntity();
            param.setOrgType(orgType);
            param.setOrgId(orgId);
            // Only the house-worker probe also sets deleteTime to 0; the other three do not.
            param.setDeleteTime(0L);
            return _houseWorkerLogic.getCount(param);
        }
        return 0;
    }

    @Override
    public long getUserAddressCount4LinkOrg(Long orgId, Integer orgType) {
        // Returns 0 only when both are null; with just one null the probe is still sent carrying
        // only the other value.
        if (orgId == null && orgType == null) {
            return 0;
        }
        UserAddressEntity param = new UserAddressEntity();
        param.setLinkOrgType(orgType);
        param.setLinkOrgId(orgId);
        return _userAddressLogic.getCount(param);
    }

    @Override
    public List<OrgUserEntity> getUserList4Org(Long orgId, Integer orgType, Integer userType) {
        // Null arguments, an unknown user type or no matching rows all give an empty, mutable
        // list, never null.
        if (orgId == null || orgType == null || userType == null) {
            return Lists.newArrayList();
        }
        List<OrgUserEntity> userList= Lists.newArrayList();
        if (userType == UserTypeEnum.telUser4Org.getIndex()) {
        	// All four branches use the same filter: org id and type with deleteTime 0, sorted by
        	// userName ascending. Unlike getUserCount4Org, the deleteTime filter applies to every
        	// user type here.
        	Wheres wheres = Wheres.where()
        	.equal("orgId", orgId)
			.equal("orgType", orgType)
			.equal("deleteTime",0)
			.orderAsc("userName");
            List<OrgUser4TelEntity> lists= _orgUser4TelLogic.findWhere(OrgUser4TelEntity.class, wheres, null, null);
            if(lists==null || lists.isEmpty()) {
                return userList;
            }
            // Copied element by element because, in Java generics, a list of a subtype is not a
            // List<OrgUserEntity>.
            for(OrgUser4TelEntity user:lists) {
                userList.add(user);
            }
        } else if (userType== UserTypeEnum.wechatUser4Org.getIndex()) {
        	Wheres wheres = Wheres.where()
        	.equal("orgId", orgId)
			.equal("orgType", orgType)
			.equal("deleteTime",0)
			.orderAsc("userName");
            List<OrgUser4WechatEntity> lists= _orgUser4WeixinLogic.findWhere(OrgUser4WechatEntity.class, wheres, null, null);
            if(lists==null || lists.isEmpty()) {
                return userList;
            }
            for(OrgUser4WechatEntity user:lists) {
                userList.add(user);
            }
        } else if (userType == UserTypeEnum.sys.getIndex()) {
        	Wheres wheres = Wheres.where()
        	.equal("orgId", orgId)
			.equal("orgType", orgType)
			.equal("deleteTime",0)
			.orderAsc("userName");
            List<PlatformUserEntity> lists= _platformUserLogic.findWhere(PlatformUserEntity.class, wheres, null, null);
            if(lists==null || lists.isEmpty()) {
                return userList;
            }
            for(PlatformUserEntity user:lists) {
                userList.add(user);
            }
        } else if (userType == UserTypeEnum.houseworker.getIndex()) {
        	Wheres wheres = Wheres.where()
        	.equal("orgId", orgId)
			.equal("orgType", orgType)
			.equal("deleteTime",0)
			.orderAsc("userName");
            List<HouseWorkerUserEntity> lists= _houseWorkerLogic.findWhere(HouseWorkerUserEntity.class, wheres, null, null);
            if(lists==null || lists.isEmpty()) {
                return userList;
            }
            for(HouseWorkerUserEntity user:lists) {
                userList.add(user);
            }
        }
        return userList;
    }

}
