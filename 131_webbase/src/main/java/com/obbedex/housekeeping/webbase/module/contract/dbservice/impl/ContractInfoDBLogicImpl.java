/*
 * Persists and queries housekeeping contracts and keeps them in step with the service orders that
 * carry their contract number. Creating a contract assigns a code, checks that it is unique within
 * the corp, and sets whether it is a first or repeat signing. Adding or deleting an order recounts
 * the planned work times and recomputes the contract's value. Finishing orders recounts completed
 * times, and dispatch checks compare those counts and the amount paid against the goods links. The
 * state hooks cascade discard, abort and resume to the orders, and every change clears the cache
 * entry through the global service.
 */
package com.obbedex.housekeeping.webbase.module.contract.dbservice.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractSignedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.mapper.IContractInfoMapper;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.IProductLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractInfoDBLogicImpl extends MapperDao<ContractInfoEntity>
		implements IContractInfoDBLogic {

	protected final static Logger logger = LoggerFactory.getLogger(ContractInfoDBLogicImpl.class);

	@Inject
	IContractInfoMapper _dao;

	@Inject
	ICorpInfoLogic _corpLogic;

	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;

	@Inject
	IContractGoodsLinkDBLogic _contractGoodsLinkLogic;

	@Inject
	IGlobalService _globalService;

	@Inject
	IProductLogic _productLogic;

	@Inject
	public ContractInfoDBLogicImpl(IContractInfoMapper mapper) {
		super(mapper, ContractInfoEntity.class);
	}

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Name of the Redis group that getCacheClient resolves through the injected name-resource
	 * service.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public IContractInfoMapper getDao() {
		return _dao;
	}

	@Override
	public void delAllCache() {
		// Scans every key containing contract_cache_ and deletes each one separately. Any Redis
		// error is logged and swallowed, so callers are never told that clearing failed.
		try {
			IRedis redis = getCacheClient();
			Set<String> kyes = redis.keys("*contract_cache_*");
			for (String key : kyes) {
				logger.info("delAllCache contract key:{}", key);
				redis.del(key);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	@Override
	public long getCountByUserAddress(Long corpId, Long userId, Integer userType, Long addressId) {
		// A null argument or an address id below 1 returns 0 without any query, so createContract
		// treats such a contract as a new signing at this step.
		if (corpId == null || userId == null || userType == null || addressId == null || addressId < 1) {
			return 0;
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setCorpId(corpId);
		param.setUserId(userId);
		param.setUserType(userType);
		param.setUserAddressId(addressId);
		return getCount(param);
	}

	/**
	 * Despite the name, the result is the id of the corp's newest contract (ordered by id
	 * descending), or 1 when the corp has none. The TimeUtils results and the code read are
	 * discarded and do not affect it.
	 */
	private long getContractCount(CorpInfoEntity corpInfo) {
		if (corpInfo == null) {
			return 0;
		}

		long timeNow = System.currentTimeMillis();
		TimeUtils.getTodayBegin(timeNow);
		TimeUtils.getTodayEnd(timeNow);
		Wheres wheres = Wheres.where().equal("corpId", corpInfo.getId()).orderDesc("id");
		List<ContractInfoEntity> lists = findWhere(ContractInfoEntity.class, wheres, 0, 3);
		if (lists == null || lists.size() < 1) {
			return 1;
		}
		ContractInfoEntity info = lists.get(0);
		info.getCode();
		try {
			return info.getId();
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Builds the corp code, then the day as yyyyMMdd, then a literal 0, then the newest id plus
	 * one. For a newest id of 57 the code ends in 058, and for a corp with no contracts it ends in
	 * 02. A null corp or a formatting error gives a random uuid instead, and a corp with no code
	 * uses the fixed default prefix.
	 */
	public String genContractCode2(CorpInfoEntity orgInfo) {
		if (orgInfo == null) {
			return IdGen.uuid();
		}
		String corpCode = "lyjz";
		if (StringUtils.isNotEmpty(orgInfo.getCode())) {
			corpCode = orgInfo.getCode();
		}
		Long timeNow = System.currentTimeMillis();
		long count = getContractCount(orgInfo);
		count++;
		try {
			SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
			String day = ymdFormat.format(timeNow);
			String codeFormat = corpCode + day + "0%d";
			return String.format(codeFormat, count);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return IdGen.uuid();
		}
	}

	@Override
	public ContractInfoEntity createContract(CorpInfoEntity orgInfo, ContractInfoEntity info, MsgResponse msg) {
		if (info == null || orgInfo == null) {
			msg.setCode(-100L);
			msg.setMsg("参数错误");
			return null;
		}
		// The class-wide lock serialises the duplicate check, code generation and save for all
		// threads using this class, so two concurrent creates cannot both pass the existence check
		// with the same code.
		synchronized (ContractInfoDBLogicImpl.class) {

			info.setAuditState(AuditStateEnum.None.getIndex());
			info.setCreateTime(System.currentTimeMillis());
			info.setCorpId(orgInfo.getId());
			info.setContractState(ContractStateEnum.news.getIndex());
			info.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			// A supplied code is cut to 30 characters before the duplicate lookup, so the stored
			// code is the trimmed one, and an existing code is rejected with -10.
			String contractNo = HomeKeepingUtils.trimString(info.getCode(), 30);
			if (StringUtils.isNotEmpty(contractNo)) {
				ContractInfoEntity info2 = getContractInfoByCode(orgInfo.getId(), contractNo);
				if (info2 != null) {
					msg.setCode(-10L);
					msg.setMsg("该合同号已经存在");
					return null;
				}
				info.setCode(contractNo);
			} else {
				String code = genContractCode2(orgInfo);
				info.setCode(code);
			}

			// -------------- 续签逻辑---------------
			long count = getCountByUserAddress(info.getCorpId(), info.getUserId(), info.getUserType(),
					info.getUserAddressId());
			if (count < 1) {
				info.setSignedState(ContractSignedTypeEnum.news.getIndex());
			} else {
				info.setSignedState(ContractSignedTypeEnum.continues.getIndex());
			}
			// The stored signed state comes from this count. It is 1 when any contract already
			// exists for the same user, user type, city, district, community and address text,
			// with no corp filter, and otherwise 0. checkContractSignedState recomputes the same
			// rule in bulk.
			long sameUserCount = getContractCountByUserAddress(info);
			if (sameUserCount > 0) {
				info.setSignedState(1);
			} else {
				info.setSignedState(0);
			}
			// -------------续签逻辑end ------------
			return save(info);
		}
	}

	@Override
	public ContractInfoEntity getContractInfoByCode(Long corpId, String code) {
		if (StringUtils.isEmpty(code) || corpId == null) {
			return null;
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setCorpId(corpId);
		param.setCode(code);
		// Requests a first page of three rows so that a duplicate is noticed. More than one match
		// makes checkArgument throw IllegalArgumentException, because codes are meant to be unique
		// per corp.
		List<ContractInfoEntity> lists = find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return null;
		}
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}

	@Override
	public List<ContractInfoEntity> getContractByUser(Long userId, Integer userType) {
		if (userId == null || userType == null) {
			return Lists.newArrayList();
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		// Null paging means the query is unbounded, and the method returns an empty list rather
		// than null.
		List<ContractInfoEntity> lists = find(param, null, null, null);
		if (lists == null || lists.size() < 1) {
			return Lists.newArrayList();
		}
		return lists;
	}

	@Override
	public List<ContractInfoEntity> getContractList(Long orgId, Integer orgType, Long userId, Integer userType,
			Long userAddress) {
		if (orgId == null || orgType == null || userId == null || userType == null || userAddress == null
				|| userAddress < 1) {
			return Lists.newArrayList();
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setUserId(userId);
		param.setUserType(userType);
		param.setUserAddressId(userAddress);
		// Only the first page of three rows is requested, so at most that many contracts come back
		// for the address.
		List<ContractInfoEntity> lists = find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return Lists.newArrayList();
		}
		return lists;
	}

	@Override
	public List<ContractInfoEntity> getContractList(Long orgId, Integer orgType, Long userId, Integer userType,
			Long userAddress, Integer contractState) {
		if (orgId == null || orgType == null || userId == null || userType == null || userAddress == null
				|| userAddress < 1 || contractState == null) {
			return Lists.newArrayList();
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setUserId(userId);
		param.setUserType(userType);
		param.setUserAddressId(userAddress);
		param.setContractState(contractState);
		// Same as the overload above, with the contract state added as a filter.
		List<ContractInfoEntity> lists = find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return Lists.newArrayList();
		}
		return lists;
	}

	@Override
	public Integer getTontractOrderCount(Long corpId, String code) {
		if (StringUtils.isEmpty(code) || corpId == null) {
			return 0;
		}
		try {
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setContractNo(code);
			param.setCorpId(corpId);
			// Counts every order of the corp that carries this contract number, in any progress.
			// The long count is cast to int, and any failure yields 0.
			return (int) _houseServiceOrderLogic.getCount(param);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public Integer getTontractFinishedCount(Long corpId, String code) {
		if (StringUtils.isEmpty(code) || corpId == null) {
			return 0;
		}
		try {
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setContractNo(code);
			param.setCorpId(corpId);
			// Restricts the count to orders whose progress is finished.
			param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
			return (int) _houseServiceOrderLogic.getCount(param);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public long getContractCountByUserAddress(ContractInfoEntity conTractInfo) {
		if (conTractInfo == null) {
			return 0;
		}
		// Matches on the user and the address text fields, not on corp or address id, so contracts
		// of other corps at the same address also count.
		ContractInfoEntity param = new ContractInfoEntity();
		param.setUserId(conTractInfo.getUserId());
		param.setUserType(conTractInfo.getUserType());
		param.setCity(conTractInfo.getCity());
		param.setDistrict(conTractInfo.getDistrict());
		param.setCommunity(conTractInfo.getCommunity());
		param.setAddress(conTractInfo.getAddress());
		return getCount(param);
	}

	/**
	 * Recounts a new contract after one of its orders was added or removed. Contracts in any other
	 * state are left untouched and report true.
	 */
	private boolean adjustConTractOrder(ContractInfoEntity contractInfoEntity,
			HouseServiceOrderEntity serviceOrderEntity, MsgResponse msg) {
		if (contractInfoEntity == null) {
			return false;
		}
		if (contractInfoEntity.getContractState() != ContractStateEnum.news.getIndex()) {
			return true;
		}
		ContractGoodsLinkEntity contractGoodsLinkEntity = _contractGoodsLinkLogic.getContractGoods(
				contractInfoEntity.getId(), serviceOrderEntity.getGoodsId(), serviceOrderEntity.getGoodsType());
		// Without a goods link the order cannot belong to the contract, so the order just saved or
		// being removed is deleted and false is returned.
		if (contractGoodsLinkEntity == null) {
			msg.setCode(-1L);
			msg.setMsg("合同订单产品不存在!但订单已删除");
			_houseServiceOrderLogic.delete(serviceOrderEntity);
			return false;
		}

		// Cancelled and discarded orders do not count toward planned work. This per-goods count
		// becomes the link's total work times.
		Wheres wheres5 = Wheres.where().equal("contractNo", contractInfoEntity.getCode())
				.equal("goodsId", serviceOrderEntity.getGoodsId())
				.equal("goodsType", serviceOrderEntity.getGoodsType())
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex())
				.notEqual("orderProgress", Order4ProgressEnum.discarded.getIndex());
		Long contractGoodsCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, wheres5);
		contractGoodsLinkEntity.setTotalWorkTimes(contractGoodsCount.intValue());
		_contractGoodsLinkLogic.update(contractGoodsLinkEntity);
		logger.info("合同产品订单个数: {}", contractGoodsCount);

		// The same filter without the goods condition gives the contract-wide total work times.
		Wheres wheres6 = Wheres.where().equal("contractNo", contractInfoEntity.getCode())
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex())
				.notEqual("orderProgress", Order4ProgressEnum.discarded.getIndex());
		Long orderCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, wheres6);
		contractInfoEntity.setTotalWorkTimes(orderCount.intValue());
		update(contractInfoEntity);
		logger.info("合同总订单个数: {}", orderCount);

		// 合同调整产值
		Long totalPayment = 0L;
		// The contract value is the sum of total work times times the goods payment over all
		// links. For example, 3 times at 100 plus 2 times at 50 gives 400.
		List<ContractGoodsLinkEntity> goodsLinkList = _contractGoodsLinkLogic.getGoodsList(contractInfoEntity.getId());
		for (ContractGoodsLinkEntity link : goodsLinkList) {
			Long total = link.getTotalWorkTimes() * link.getGoodsPayment();
			totalPayment += total;
		}
		contractInfoEntity.setPayment(totalPayment);
		logger.info("合同总总产值: {}", totalPayment);
		update(contractInfoEntity);

		return true;
	}

	@Override
	public boolean delContractOrder(HouseServiceOrderEntity serviceOrderEntity, MsgResponse msg) {
		// A null order or one without a contract number has nothing to reconcile, so it reports
		// success without deleting anything.
		if (serviceOrderEntity == null) {
			return true;
		}
		try {
			if (StringUtils.isEmpty(serviceOrderEntity.getContractNo())) {
				return true;
			}
			ContractInfoEntity contractInfoEntity = getContractInfoByCode(serviceOrderEntity.getCorpId(),
					serviceOrderEntity.getContractNo());
			// When the contract is missing, the order is still deleted, but false is returned with
			// -1 so the caller sees the message.
			if (contractInfoEntity == null) {
				msg.setCode(-1L);
				msg.setMsg("订单的合同不存在,但该订单已删除");
				_houseServiceOrderLogic.delete(serviceOrderEntity);
				return false;
			}
			// Only orders of new contracts may be removed. In this case the message is set but the
			// code is left unchanged.
			if (contractInfoEntity.getContractState() != ContractStateEnum.news.getIndex()) {
				msg.setMsg("该订单所属的合同不是未执行状态，无法删除");
				return false;
			}

			// The order is deleted before recounting so that the counts in adjustConTractOrder no
			// longer include it.
			_houseServiceOrderLogic.delete(serviceOrderEntity);
			adjustConTractOrder(contractInfoEntity, serviceOrderEntity, msg);

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(-1L);
			return false;
		}
	}

	@Override
	public HouseServiceOrderEntity addContractOrder(HouseServiceOrderEntity serviceOrderEntity, MsgResponse msg) {
		if (serviceOrderEntity == null) {
			return null;
		}
		try {
			if (StringUtils.isEmpty(serviceOrderEntity.getContractNo())) {
				return null;
			}
			ContractInfoEntity contractInfoEntity = getContractInfoByCode(serviceOrderEntity.getCorpId(),
					serviceOrderEntity.getContractNo());
			if (contractInfoEntity == null) {
				msg.setCode(-1L);
				msg.setMsg("订单的合同不存在");
				return null;
			}
			// Orders can only be added to contracts in the new state, and any other state is
			// rejected with -2.
			if (contractInfoEntity.getContractState() != ContractStateEnum.news.getIndex()) {
				msg.setCode(-2L);
				msg.setMsg("新建状态的合同才允许新建订单");
				return null;
			}
			// The order is saved first so that the recount includes it. The saved entity returned
			// by save replaces the argument.
			serviceOrderEntity = _houseServiceOrderLogic.save(serviceOrderEntity);
			adjustConTractOrder(contractInfoEntity, serviceOrderEntity, msg);
			return serviceOrderEntity;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(-1L);
			return null;
		}
	}

	@Override
	public void resetComputeOrderFinishTimes4Order(ContractInfoEntity conTractInfo) {
		if (conTractInfo == null) {
			return;
		}
		// Finished orders are counted by contract number alone, without a corp filter.
		Wheres wheres2 = Wheres.where().equal("contractNo", conTractInfo.getCode())
				.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
		Long finishOrderCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, wheres2);
		if (finishOrderCount == null) {
			return;
		}
		Integer oldFinishedCount = conTractInfo.getFinishedTimes();
		if (oldFinishedCount == null) {
			oldFinishedCount = 0;
		}
		// When the stored finished count is positive and already equals the fresh count, nothing
		// is recounted. Only a contract still executing is moved to finished, and the per-goods
		// counts are not refreshed.
		if (oldFinishedCount != null && oldFinishedCount > 0
				&& oldFinishedCount.intValue() == finishOrderCount.intValue()) {
			if (conTractInfo.getContractState() == ContractStateEnum.execute.getIndex()) {
				conTractInfo.setContractState(ContractStateEnum.finished.getIndex());
				update(conTractInfo);
				_globalService.cleanCache(conTractInfo);
			}
			return;
		}
		conTractInfo.setFinishedTimes(finishOrderCount.intValue());
		// Reaching the total work times marks the contract finished whatever its current state.
		// For example, with a total of 10, going from 9 to 10 finished sets finished, and a later
		// call then takes the early branch above.
		if (finishOrderCount.intValue() == conTractInfo.getTotalWorkTimes().intValue()) {
			conTractInfo.setContractState(ContractStateEnum.finished.getIndex());
		}
		update(conTractInfo);
		_globalService.cleanCache(conTractInfo);

		List<ContractGoodsLinkEntity> goodsLinkList = _contractGoodsLinkLogic.getGoodsList(conTractInfo.getId());
		if (goodsLinkList != null) {
			for (ContractGoodsLinkEntity link : goodsLinkList) {
				// Each goods link gets its own finished count, filtered by goods id and type, and
				// is saved and evicted from cache separately.
				Wheres wheres3 = Wheres.where().equal("contractNo", conTractInfo.getCode())
						.equal("goodsId", link.getGoodsId()).equal("goodsType", link.getGoodsType())
						.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
				Long finishGoodsOrderCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class,
						wheres3);
				link.setFinishedTimes(finishGoodsOrderCount.intValue());
				_contractGoodsLinkLogic.update(link);
				_globalService.cleanCache(link);
			}
		}

		logger.info("合同:{} 原来完成次数:{} 现在完成次数:{}", conTractInfo.getCode(), oldFinishedCount, finishOrderCount);
	}

	@Override
	public boolean canDispatch(HouseServiceOrderEntity serviceOrderEntity, ContractInfoEntity contractInfo,
			MsgResponse msg) {
		try {
			/**
			 * 1,订单所属合同的产品，派单数量 >= 合同产品派单次数 2,合同应付数量 >= 付款次数 *
			 * 合同产品次数
			 */
			if (serviceOrderEntity == null || StringUtils.isEmpty(serviceOrderEntity.getContractNo())) {
				return false;
			}
			// A contract that is passed in must carry the order's contract number, and otherwise
			// it is looked up by corp and number.
			if (contractInfo != null) {
				if (!contractInfo.getCode().equals(serviceOrderEntity.getContractNo())) {
					return false; // 订单合同与指定的合同不一样
				}
			} else {
				contractInfo = getContractInfoByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
			}
			if (contractInfo == null) {
				return false; // 订单的合同不存在
			}
			List<ContractGoodsLinkEntity> goodsLinkList = _contractGoodsLinkLogic.getGoodsList(contractInfo.getId());
			// Only a null list is refused here. An empty list leaves all totals at 0 and then
			// passes or fails on the dispatch count below.
			if (goodsLinkList == null) {
				msg.setCode(-30L);
				msg.setMsg("合同没有商品内容，故无法派单");
				return false;
			}
			// The object from getLockObj for the contract code serialises concurrent dispatch
			// checks that receive the same lock object.
			synchronized (_globalService.getLockObj(contractInfo.getCode())) {
				long usedPayMoney = 0;
				int totalTimes = 0;
				int totalFinishedTimes = 0;
				for (ContractGoodsLinkEntity goodsLink : goodsLinkList) {
					Long goodsPay = goodsLink.getGoodsPayment();
					if (goodsPay == null || goodsPay < 1) {
						// A missing or zero goods payment is derived from the actual price times
						// the goods value, divided by 100 with integer division. For example, a
						// price of 3000 and a value of 150 give 4500.
						goodsPay = (goodsLink.getActualPrice() * goodsLink.getGoodsValue()) / 100;
					}
					// Money already used is the payment times the finished times, summed over all
					// links.
					usedPayMoney += goodsPay * goodsLink.getFinishedTimes();
					totalTimes += goodsLink.getTotalWorkTimes();
					totalFinishedTimes += goodsLink.getFinishedTimes();
				}
				Wheres orderWhere = Wheres.where().equal("contractNo", contractInfo.getCode()).notEqual("orderProgress",
						Order4ProgressEnum.none.getIndex());
				long hasDispatchCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class,
						orderWhere);

				// When no order of the contract has left the none progress, the first dispatch is
				// allowed without checking counts or payment.
				if (hasDispatchCount < 1) {
					return true;
				}

				logger.error("hasDispatchCount:{},totalTimes:{}", hasDispatchCount, totalTimes);

				// 根据完成次数判断能否派单
				if (totalFinishedTimes >= totalTimes) {
					msg.setCode(-30L);
					msg.setMsg("合同次数已经完成，无法派单");
					return false;
				}
				if (contractInfo.getActualPayment() == null || contractInfo.getActualPayment() < 1) {
					msg.setCode(-30L);
					msg.setMsg("合同没有付款，故无法派单");
					return false;
				}
				// For example, a payment of 100 with 3 finished times plus 200 with 1 finished
				// time uses 500, so an actual payment of 450 is refused.
				if (usedPayMoney > contractInfo.getActualPayment()) {
					msg.setCode(-30L);
					msg.setMsg("合同实付金额不足，故无法派单");
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any exception here refuses the dispatch.
			return false;
		}
	}

	@Override
	public void createContractOrder(ContractInfoEntity contractInfo, OrgUserEntity orgUser,
			ContractGoodsLinkEntity link) {
		if (contractInfo == null || link == null) {
			return;
		}
		try {
			if (orgUser == null) {
				logger.error("合同没有用户:{}", contractInfo.getCode());
				return;
			}
			// The cast assumes a user with a phone number. Any other type throws, and the
			// exception is caught and logged by the outer handler.
			OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity) orgUser;
			GoodsInfoEntity goodsInfoEntity = _productLogic.getGoodsInfo(link.getGoodsId(), link.getGoodsType());
			if (goodsInfoEntity == null) {
				logger.error("产品不存在:{} : {} {} {}", contractInfo.getCode(), link.getGoodsId(), link.getGoodsType(),
						link.getGoodsName());
				return;
			}

			// The order is built from the link, then takes the contract's org, corp, number,
			// address and user, and the phone user's telephone and name.
			HouseServiceOrderEntity serviceOrder = ContractGoodsLinkDBLogicImpl.createServiceOrder(link);
			serviceOrder.setCode(_globalService.genOrderCode());
			serviceOrder.setOrgId(contractInfo.getOrgId());
			serviceOrder.setOrgType(contractInfo.getOrgType());
			serviceOrder.setCorpId(contractInfo.getCorpId());
			serviceOrder.setCommentScore(-1);
			serviceOrder.setContractNo(contractInfo.getCode());
			serviceOrder.setPerunit(link.getPerunit());
			serviceOrder.setSpecs(link.getSpecs());
			serviceOrder.setPricePolicy(link.getPricePolicy());
			serviceOrder.setActualPrice(link.getActualPrice());
			serviceOrder.setPayment(link.getGoodsPayment());
			serviceOrder.setDesc1(contractInfo.getDesc1());
			serviceOrder.setCustomerAddressid(contractInfo.getUserAddressId());
			serviceOrder.setCustomerProvince(contractInfo.getProvince());
			serviceOrder.setCustomerCity(contractInfo.getCity());
			serviceOrder.setCustomerDistrict(contractInfo.getDistrict());
			serviceOrder.setCustomerCommunity(contractInfo.getCommunity());
			serviceOrder.setCustomerAddress(contractInfo.getAddress());
			serviceOrder.setCustomerTelephone(orgTelUser.getTel());
			serviceOrder.setCustomerName(orgTelUser.getUserName());
			serviceOrder.setCustomerUserId(contractInfo.getUserId());
			serviceOrder.setCustomerUserType(contractInfo.getUserType());
			// The commission ratio comes first from the contract when it is at least 1, otherwise
			// from the product if it is a service product. A result that is still missing or below
			// 1 becomes 50, so contract 0 with product 30 gives 30, and product 0 gives 50.
			if (contractInfo.getCommissionRatio() != null && contractInfo.getCommissionRatio() >= 1) {
				serviceOrder.setCommissionRatio(contractInfo.getCommissionRatio());
			} else if (goodsInfoEntity instanceof OrgPdServiceEntity) {
				serviceOrder.setCommissionRatio(((OrgPdServiceEntity) goodsInfoEntity).getCommissionRatio());
			}
			if (serviceOrder.getCommissionRatio() == null || serviceOrder.getCommissionRatio() < 1) {
				serviceOrder.setCommissionRatio(50);
			}
			serviceOrder.setIntentionTime(0L);
			serviceOrder.setBookTime(0L);
			serviceOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
			serviceOrder.setCreateTime(System.currentTimeMillis());
			serviceOrder.setCanModifyGoodsValue(0);
			// The new order starts in the none progress with zero intention and booking times, and
			// it is marked as booked by the system.
			serviceOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
			serviceOrder.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			
			// A failed save is only logged. The method returns void, so callers cannot tell
			// whether the order was created.
			try {
				_houseServiceOrderLogic.save(serviceOrder);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void onDiscarded(ContractInfoEntity contractInfo) {
		if (contractInfo == null) {
			return ;
		}
		try {
			// This acts only once the contract is already in the discarded state, and the caller
			// sets the state before calling.
			if( contractInfo.getContractState() != ContractStateEnum.discarded.getIndex() ){
				return ;
			}

			List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic.getOrderByContract(
					contractInfo.getCorpId(), contractInfo.getCode());
			if (orderList != null) {
				for (HouseServiceOrderEntity order : orderList) {
					// Orders in the none progress and every other progress, including finished,
					// become discarded. Orders that are working are left as they are.
					if (order.getOrderProgress() == Order4ProgressEnum.none.getIndex()) {
						order.setOrderProgress(Order4ProgressEnum.discarded.getIndex());
					}else{
						if( order.getOrderProgress() == Order4ProgressEnum.working.getIndex() ){
							continue;
						}
						order.setOrderProgress(Order4ProgressEnum.discarded.getIndex());
					}
					_houseServiceOrderLogic.update(order);
					_globalService.cleanCache(order);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}

	@Override
	public void onAbort(ContractInfoEntity contractInfo) {
		if (contractInfo == null) {
			return ;
		}
		try {
			if( contractInfo.getContractState() != ContractStateEnum.abort.getIndex() ){
				return ;
			}
			List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic.getOrderByContract(
					contractInfo.getCorpId(), contractInfo.getCode());
			// Aborting cancels only orders still in the none progress. Orders that are dispatched,
			// working or finished keep their progress.
			for (HouseServiceOrderEntity order : orderList) {
				if (order.getOrderProgress() == Order4ProgressEnum.none.getIndex()) {
					order.setOrderProgress(Order4ProgressEnum.cancel.getIndex());
					_houseServiceOrderLogic.update(order);
					_globalService.cleanCache(order);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}

	@Override
	public void onResumeExecute(ContractInfoEntity contractInfo) {
		if (contractInfo == null) {
			return ;
		}
		try {
			if( contractInfo.getContractState() != ContractStateEnum.execute.getIndex() ){
				return ;
			}
			List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic.getOrderByContract(
					contractInfo.getCorpId(), contractInfo.getCode());
			for (HouseServiceOrderEntity order : orderList) {
				// Every cancelled order of the contract returns to the none progress, whether or
				// not onAbort cancelled it.
				if (order.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
					order.setOrderProgress(Order4ProgressEnum.none.getIndex());
					_houseServiceOrderLogic.update(order);
					_globalService.cleanCache(order);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}

	@Override
	public void checkOrgOnContractOrder(ContractInfoEntity contractInfo) {
		if (contractInfo == null) {
			return ;
		}
		try {
			List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic.getOrderByContract(
					contractInfo.getCorpId(), contractInfo.getCode());
			for (HouseServiceOrderEntity order : orderList) {
				// Orders whose org id and type already match the contract are skipped. Any other
				// order is moved to the contract's org and logged at error level.
				if( order.getOrgId().longValue() == contractInfo.getOrgId().longValue() && 
						order.getOrgType().intValue() == contractInfo.getOrgType().intValue() ){
					continue;
				}
				logger.error("订单{} {} {} 与合同{} {} {} 所属组织不一样", order.getCode(), order.getOrgId(), order.getOrgType(),
						contractInfo.getCode(), contractInfo.getOrgId(), contractInfo.getOrgType());
				order.setOrgId(contractInfo.getOrgId());
				order.setOrgType(contractInfo.getOrgType());
				_houseServiceOrderLogic.update(order);
				_globalService.cleanCache(order);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void checkContractSignedState(Long corpId) {
		if (corpId == null) {
			return ;
		}
		// Walks the corp's non-discarded contracts oldest first, in pages of 100, so the earliest
		// contract for each user and address is marked 0 (a new signing) and each later one is
		// marked 1 (a repeat).
		Wheres wheres = Wheres.where().equal("corpId", corpId)
				.notEqual("contractState", ContractStateEnum.discarded.getIndex()).orderAsc("createTime");
		Integer pageNo = 0, pageSize = 100;
		List<ContractInfoEntity> contractList;

		int signedState0Count = 0;
		int signedState1Count = 0;
		Map<String, Long> _userCacheMap = Maps.newHashMap();
		do {
			contractList = findWhere(ContractInfoEntity.class, wheres, pageNo++, pageSize);
			if (contractList == null || contractList.size() < 1) {
				break;
			}
			for (ContractInfoEntity contractInfo : contractList) {
				// The key joins user id, user type and the address text without separators. It is
				// the same grouping as getContractCountByUserAddress, limited to this corp.
				String key = "" + contractInfo.getUserId() + contractInfo.getUserType() + contractInfo.getCity()
						+ contractInfo.getDistrict() + contractInfo.getCommunity() + contractInfo.getAddress();
				Long signed = _userCacheMap.get(key);
				if (signed == null) {
					contractInfo.setSignedState(0);
					signedState0Count++;
					_userCacheMap.put(key, 1L);
				} else {
					contractInfo.setSignedState(1);
					signedState1Count++;
					_userCacheMap.put(key, signed + 1);
				}
				// Every contract is written and evicted from cache even when its signed state did
				// not change.
				update(contractInfo);
				_globalService.cleanCache(contractInfo);
			}
		} while (contractList.size() >= pageSize);
		logger.info("新签:{}, 续签:{}", signedState0Count, signedState1Count);
	}
}
