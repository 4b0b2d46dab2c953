/*
 * Migrates phone-channel organization users from one shop to another, merges a user into a
 * same-phone user of the same corp, and recomputes stored user states for a corp.
 * moveUserToNewShop4TelUser pages through an old shop's phone users and filters them by address.
 * Each user that passes is either merged into the user with the same phone already in the new shop
 * (mergeUsers) or reassigned to it (movetoShop). Merging repoints addresses, contracts and
 * house-service orders with where-based update2 calls and then deletes the source user; moving
 * rewrites the org fields of the user and of its contracts, orders and addresses. Each update2
 * here is followed by delAllCache on the same logic, and per-user updates by cleanCache on the
 * global service.
 */
package com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DataProcessLogicImlpl {

	/**
	 * Receives migration progress, counts and every exception caught in this class; the sub-steps
	 * are not rethrown.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(DataProcessLogicImlpl.class);

	@Inject
	IShopLogic _shopLogic;

	@Inject
	IOrgUser4TelLogic _orgUser4TelLogic;

	@Inject
	IOrgUser4WechatLogic _orgUser4WechatLogic;

	@Inject
	IContractInfoDBLogic _contractInfoLogic;

	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;

	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLogic;

	@Inject
	IOrgElectricalOrderDBLogic _electricalOrderLogic;

	/**
	 * Supplies per-key lock objects for movetoShop and per-entity cache cleanup after updates.
	 */
	@Inject
	IGlobalService _globalService;

	@Inject
	IUserAddressLogic _userAddressLogic;

	/**
	 * Same logic type as _contractInfoLogic; this field is used by moveUserContractToTargetUser,
	 * the other by movetoShop.
	 */
	@Inject
	IContractInfoDBLogic _contractLogic;

	@Inject
	IUserLogic _userLogic;

	/**
	 * checkAddressList keys are city + district + community concatenated; only key presence
	 * matters. With isExclude false only users having a matching address move; with isExclude true
	 * those users stay and the rest move. Users with no address never move. A null map matches
	 * nothing, so isExclude true moves every user that has an address.
	 */
	public void moveUserToNewShop4TelUser(Long oldShopId, Long newShopId, Map<String, String> checkAddressList,
			boolean isExclude) {
		if (oldShopId != null && newShopId != null) {
			try {
				ShopInfoEntity oldShop = _shopLogic.get(oldShopId);
				ShopInfoEntity newShop = _shopLogic.get(newShopId);
				if (newShop == null) {
					logger.error("目标门店不存在");
					return;
				}
				logger.info("{} 迁移到 {}", oldShop.getName(), newShop.getName());
				// A single page of 100000 rows normally holds the whole shop, so the loop usually
				// runs once or a few times.
				Integer pageSize = 100000;
				Integer pageNum = 0;
				List<OrgUser4TelEntity> oldOrgUserList = null;
				long moveCount = 0;
				long mergeCount = 0;
				do {
					OrgUser4TelEntity param = new OrgUser4TelEntity();
					param.setOrgId(oldShopId);
					param.setOrgType(OrgTypeEnum.shop.getIndex());
					// pageNum starts at 0 and is incremented only after a page on which no user left
					// the old shop, since moved and merged users drop out of the query; the loop stops
					// when a page is empty or holds fewer than pageSize rows (100000 here).
					boolean anyLeft = false;
					oldOrgUserList = _orgUser4TelLogic.find(param, null, pageNum, pageSize);
					if (oldOrgUserList == null || oldOrgUserList.isEmpty()) {
						break;
					}
					for (OrgUser4TelEntity oldUser : oldOrgUserList) {
						// Addresses are looked up per user under the phone-user type with no
						// further filters.
						List<UserAddressEntity> userAddressList = _userAddressLogic.getOrgUserAddress(oldUser.getId(),
								UserTypeEnum.telUser4Org.getIndex(), null, null);
						if (userAddressList == null || userAddressList.isEmpty()) {
							continue;
						}
						boolean isFind = false;
						for (UserAddressEntity useraddress : userAddressList) {
							String userAddressString = useraddress.getCity() + useraddress.getDistrict()
									+ useraddress.getCommunity();
							// One matching address is enough to mark the user as found.
							if (checkAddressList != null && checkAddressList.get(userAddressString) != null) {
								isFind = true;
								break;
							}
						}
						if (isFind) {
							if (isExclude) {
								continue;
							}
						} else {
							if (!isExclude) {
								continue;
							}
						}
						// The phone lookup in the new shop decides between merging and moving;
						// movetoShop repeats it under a lock.
						OrgUser4TelEntity existUser = _orgUser4TelLogic.findByTel(oldUser.getTel(), newShop.getId(),
								OrgTypeEnum.shop.getIndex());
						if (existUser != null) {
							GlobalServiceImpl.TestLogger.info("用户 {} {} 在门店{}中存在", oldUser.getUserName(),
									oldUser.getTel(), newShop.getName());
							mergeUsers(oldUser, existUser);
							mergeCount++;
							// A merge only removes the old user when ids differ and corps match,
							// the same conditions under which mergeUsers deletes it. A cross-corp
							// match leaves the user in place, so it does not count as having left.
							anyLeft |= oldUser.getId().longValue() != existUser.getId().longValue()
									&& oldUser.getCorpId().longValue() == existUser.getCorpId().longValue();
						} else {
							movetoShop(oldUser, newShop);
							moveCount++;
							anyLeft = true;
						}

					}
					// Example: if a page of 100000 moved 3 users, the same page 0 is read again,
					// because those 3 rows are gone and later rows shift forward; only a pass in
					// which nobody moved advances to page 1.
					if (!anyLeft) {
						pageNum++;
					}
				} while (oldOrgUserList.size() >= pageSize);
				logger.info("迁移完成，迁移的用户量:{},合并用户数量:{}", moveCount, mergeCount);
			} catch (Exception e) {
				logger.info(e.getMessage(), e);
			}
		}
	}

	/**
	 * 将用户合并到新用户下
	 */
	public void mergeUsers(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
		if (orgUser == null || targetUser == null) {
			return;
		}
		if (orgUser.getId().longValue() == targetUser.getId().longValue()) {
			return;
		}
		// Contracts cannot move across corps, so users of different corps are not merged and the
		// source user keeps its data.
		if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
			return;
		}

		moveUserAddressToTargetUser(orgUser, targetUser);

		// 迁移合同
		moveUserContractToTargetUser(orgUser, targetUser);

		moveUserHouseServiceOrderToTargetUser(orgUser, targetUser);
		_globalService.cleanCache(orgUser);
		_orgUser4TelLogic.delete(orgUser);
	}

	/**
	 * 迁移电商订单到选定用户
	 */
	public void moveUserEShopOrderToTargetUser(OrgUserEntity orgUser, OrgUserEntity targetUser) {
		if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
			return;
		}
		Wheres updateWhere = Wheres.where().equal("customerId", orgUser.getId())
				.equal("customerUserType", UserTypeEnum.getUserType(orgUser));
		OrgElectricalOrderEntity eshopOrder = new OrgElectricalOrderEntity();
		eshopOrder.setCustomerId(targetUser.getId());
		eshopOrder.setCustomerType(UserTypeEnum.getUserType(targetUser));
		eshopOrder.setCorpId(targetUser.getCorpId());
		eshopOrder.setOrgId(targetUser.getOrgId());
		eshopOrder.setOrgType(targetUser.getOrgType());
		_electricalOrderLogic.update2(eshopOrder, updateWhere);
		_electricalOrderLogic.delAllCache();
	}

	/**
	 * 迁移地址到选定用户
	 */
	public void moveUserAddressToTargetUser(OrgUserEntity orgUser, OrgUserEntity targetUser) {

		if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
			return;
		}

		Wheres updateWhere = Wheres.where().equal("userId", orgUser.getId()).equal("userType",
				UserTypeEnum.getUserType(orgUser));
		UserAddressEntity updataAddress = new UserAddressEntity();
		updataAddress.setUserId(targetUser.getId());
		updataAddress.setUserType(UserTypeEnum.getUserType(targetUser));
		updataAddress.setCorpId(targetUser.getCorpId());
		updataAddress.setLinkOrgType(targetUser.getOrgType());
		updataAddress.setLinkOrgId(targetUser.getOrgId());
		_userAddressLogic.update2(updataAddress, updateWhere);
		_userAddressLogic.delAllCache();
	}

	/**
	 * 迁移合同
	 * 目前迁移电话渠道用户的，微信用户的不做处理
	 */
	public void moveUserContractToTargetUser(OrgUser4TelEntity orgUser, OrgUser4TelEntity targetUser) {
		if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
			return;
		}
		if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
			return;
		}
		Wheres updateWhere = Wheres.where().equal("userId", orgUser.getId()).equal("userType",
				UserTypeEnum.telUser4Org.getIndex());
		ContractInfoEntity updateContract = new ContractInfoEntity();
		updateContract.setUserId(targetUser.getId());
		updateContract.setUserType(UserTypeEnum.telUser4Org.getIndex());
		updateContract.setOrgId(targetUser.getOrgId());
		updateContract.setOrgType(targetUser.getOrgType());
		_contractLogic.update2(updateContract, updateWhere);
		_contractLogic.delAllCache();
	}

	/**
	 * 迁移订单到选定用户
	 */
	public void moveUserHouseServiceOrderToTargetUser(OrgUserEntity orgUser, OrgUserEntity targetUser) {
		if (orgUser == null || orgUser.getId() == null || targetUser == null || targetUser.getId() == null) {
			return;
		}
		// The order list is read before the update, because afterwards these orders no longer
		// match the source customer id.
		List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic
				.getCustomerOrderList(orgUser.getId(), UserTypeEnum.getUserType(orgUser), null);
		Wheres updateWhere = Wheres.where().equal("customerUserId", orgUser.getId()).equal("customerUserType",
				UserTypeEnum.getUserType(orgUser));
		HouseServiceOrderEntity updateOrder = new HouseServiceOrderEntity();
		updateOrder.setCustomerUserId(targetUser.getId());
		updateOrder.setCustomerUserType(UserTypeEnum.getUserType(targetUser));
		updateOrder.setOrgId(targetUser.getOrgId());
		updateOrder.setOrgType(targetUser.getOrgType());
		updateOrder.setCorpId(targetUser.getCorpId());
		// A bulk update of customer, org and corp on every order of the source customer.
		_houseServiceOrderLogic.update2(updateOrder, updateWhere);
		_houseServiceOrderLogic.delAllCache();
		// Each collected order id is passed on to the house-worker link logic. An exception stops
		// the remaining orders, is logged and is not propagated, so the bulk update above stays in
		// effect.
		try {
			if (orderList != null) {
				for (HouseServiceOrderEntity order : orderList) {
					_houseWorkerOrderLogic.updateOrderInfoByServiceOrder(order.getId());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 计算非注册的用户的用户状态信息
	 */
	@SuppressWarnings("rawtypes")
	void computeUserState4WechatUser(Long corpId) {
		if (corpId == null) {
			return;
		}
		try {
			// Descending order on openId keeps page contents stable, since this pass changes only
			// user state and not the sort key.
			Wheres wheres = Wheres.where().equal("corpId", corpId).orderDesc("openId");
			Integer pageNo = 0;
			Integer pageSize = 100;
			List<OrgUser4WechatEntity> userlist = null;
			do {
				// pageNo++ reads the current page and then advances, starting at 0. With 250
				// users, pages 0, 1 and 2 return 100, 100 and 50 rows, and the loop ends on the
				// short page.
				userlist = _orgUser4WechatLogic.findWhere(OrgUser4WechatEntity.class, wheres, pageNo++, pageSize);
				if (userlist == null || userlist.size() < 1) {
					break;
				}
				for (OrgUser4WechatEntity orgUser : userlist) {
					UserStateEnum userStateEnum = _userLogic.computeUserState(orgUser);
					// The update uses a clone that carries only the id plus the new state, not the
					// whole fetched entity.
					OrgUser4WechatEntity orgUser2 = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(orgUser);
					orgUser2.setUserState(userStateEnum.getIndex());
					_orgUser4WechatLogic.update(orgUser2);
					_globalService.cleanCache(orgUser2);
				}

			} while (userlist.size() >= pageSize);
			_userLogic.clearCache();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 计算非注册的用户的用户状态信息
	 */
	@SuppressWarnings("rawtypes")
	void computeUserState4TelUser(Long corpId) {
		if (corpId == null) {
			return;
		}
		try {
			Wheres wheres = Wheres.where().equal("corpId", corpId).orderDesc("tel");
			Integer pageNo = 0;
			Integer pageSize = 100;
			List<OrgUser4TelEntity> userlist = null;
			do {
				userlist = _orgUser4TelLogic.findWhere(OrgUser4TelEntity.class, wheres, pageNo++, pageSize);
				if (userlist == null || userlist.size() < 1) {
					break;
				}
				for (OrgUser4TelEntity orgUser : userlist) {
					UserStateEnum userStateEnum = _userLogic.computeUserState(orgUser);
					// Unlike the WeChat pass, the fetched entity itself is reused. Its org and
					// corp fields are nulled and its state is set before update and cache cleanup.
					orgUser.setOrgType(null);
					orgUser.setOrgId(null);
					orgUser.setCorpId(null);
					orgUser.setUserState(userStateEnum.getIndex());
					_orgUser4TelLogic.update(orgUser);
					_globalService.cleanCache(orgUser);
				}

			} while (userlist.size() >= pageSize);
			// Runs once after all pages, in addition to the per-user cleanCache calls.
			_userLogic.clearCache();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 计算用户状态
	 */
	public void computeUserState(Long corpId) {
		if (corpId == null) {
			return;
		}
		logger.info("计算用户状态 start");
		computeUserState4TelUser(corpId);
		computeUserState4WechatUser(corpId);
		logger.info("计算用户状态 end");
	}

	/**
	 * 迁移到新门店
	 */
	public boolean movetoShop(OrgUser4TelEntity orgUser, ShopInfoEntity newShop) {
		if (orgUser == null || orgUser.getId() == null || newShop == null || newShop.getId() == null) {
			return false;
		}
		Object lockObj = _globalService.getLockObj(orgUser.getId() + "");
		synchronized (lockObj) {
			// The existence check is repeated inside the lock. A user with the same phone created
			// in the new shop after the caller's check is then merged instead of being duplicated.
			OrgUser4TelEntity orgUser3 = _orgUser4TelLogic.findByTel(orgUser.getTel(), newShop.getId(),
					OrgTypeEnum.shop.getIndex());
			if (orgUser3 != null) {
				logger.info("{} {} {} 在新门店，已经存在.合并到新用户:{} {} {}", orgUser.getUserName(), orgUser.getTel(),
						orgUser.getId(), newShop.getId(), orgUser3.getTel(), orgUser3.getId());
				mergeUsers(orgUser, orgUser3);
			} else {
				orgUser.setOrgId(newShop.getId());
				orgUser.setOrgType(OrgTypeEnum.shop.getIndex());
				// The user row is updated and its cache cleared before the related rows. The later
				// blocks match on user id, which stays the same.
				_orgUser4TelLogic.update(orgUser);
				_globalService.cleanCache(orgUser);

				// Contracts keep their user id and get only the new org id and type; each of the
				// three related updates has its own try, so one failing does not skip the others.
				try {
					Wheres wheres1 = Wheres.where().equal("userId", orgUser.getId()).equal("userType",
							UserTypeEnum.telUser4Org.getIndex());
					ContractInfoEntity contractInfoEntity = new ContractInfoEntity();
					contractInfoEntity.setOrgId(newShop.getId());
					contractInfoEntity.setOrgType(OrgTypeEnum.shop.getIndex());
					long ncount = _contractInfoLogic.update2(contractInfoEntity, wheres1);
					logger.info("迁移门店-更新合同个数:{}", ncount);
					_contractInfoLogic.delAllCache();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				try {
					Wheres wheres2 = Wheres.where().equal("customerUserId", orgUser.getId()).equal("customerUserType",
							UserTypeEnum.telUser4Org.getIndex());
					HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
					orderEntity.setOrgId(newShop.getId());
					orderEntity.setOrgType(OrgTypeEnum.shop.getIndex());
					long ncount = _houseServiceOrderLogic.update2(orderEntity, wheres2);
					logger.info("迁移门店-更新订单个数:{}", ncount);
					_houseServiceOrderLogic.delAllCache();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}

				// Addresses get the shop as their link org, mirroring the link org fields set in
				// moveUserAddressToTargetUser.
				try {
					Wheres wheres4 = Wheres.where().equal("userId", orgUser.getId()).equal("userType",
							UserTypeEnum.telUser4Org.getIndex());
					UserAddressEntity orderEntity = new UserAddressEntity();
					orderEntity.setLinkOrgId(newShop.getId());
					orderEntity.setLinkOrgType(OrgTypeEnum.shop.getIndex());
					long ncount = _userAddressLogic.update2(orderEntity, wheres4);
					logger.info("迁移门店-更新地址个数:{}", ncount);
					_userAddressLogic.delAllCache();
					_houseServiceOrderLogic.delAllCache();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			return true;
		}
	}

	/**
	 * 修改 待派单订单的客户电话
	 */
	public boolean modifyUserTel4ServiceOrder(OrgUserEntity orgUser, String newTel) {
		if (orgUser == null || StringUtils.isEmpty(newTel)) {
			return false;
		}
		Long uesrId = orgUser.getId();
		Integer userType = UserTypeEnum.getUserType(orgUser);
		try {
			Wheres wheres4 = Wheres.where().equal("customerUserId", uesrId).equal("customerUserType", userType)
					.equal("orderProgress", Order4ProgressEnum.none.getIndex());
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setCustomerTelephone(newTel);
			long ncount = _houseServiceOrderLogic.update2(param, wheres4);
			logger.info("修改 订单客户电话 个数:{}", ncount);
			_houseServiceOrderLogic.delAllCache();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return true;
	}

}
