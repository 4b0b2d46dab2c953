/*
 * Stores service contracts per corp and keeps the service orders that carry a contract code in
 * step with them. Contracts are looked up by corp id and code, directly or through a 30-minute
 * in-process Guava cache. createContract fills in defaults, a code, a signed state and a bp id
 * under a class-wide lock before saving. Adding or deleting an order recounts per-goods and
 * contract totals and recomputes payment. The state hooks onDiscarded, onAbort and onResumeExecute
 * move order progress, and canDispatch gates dispatch on finished times and payments. Most writes
 * go through update and are followed by _globalService.cleanCache on the written entity.
 */
package com.obbedex.housekeeping.webbase.module.contract.dbservice.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractSignedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.mapper.IContractInfoMapper;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.IProductLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic persistence comes from MapperDao, built in the constructor with the injected mapper.
 * Order, goods-link, user and product work goes to the injected logic services.
 */
public class ContractInfoDBLogicImpl extends MapperDao<ContractInfoEntity> implements IContractInfoDBLogic {
	
	protected static final Logger logger = LoggerFactory.getLogger(ContractInfoDBLogicImpl.class);

	@Inject
	IContractInfoMapper _dao;
	
	@Inject
	ICorpInfoLogic _corpLogic;

	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;

	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

	@Inject
	IContractGoodsLinkDBLogic _contractGoodsLinkLogic;

	@Inject
	IUserAddressLogic _userAddressLogic;

	@Inject
	IGlobalService _globalService;

	@Inject
	IProductLogic _productLogic;

	@Inject
	IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

	/**
	 * Local cache used only by the fromCache lookup of getContractInfoByCode. Entries are added by
	 * put after a database hit and dropped 30 minutes after writing, or all at once by
	 * resetContractOrderInfo.
	 */
	LoadingCache<String, ContractInfoEntity> _contractCache;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	@Inject
	IFinanceLogic _financeLogic;

	@Inject
	IUserLogic _userLogic;
	
	 /**
	  * Group name that getCacheClient passes to CacheUtils to pick the Redis client used by
	  * delAllCache.
	  */
	 private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public ContractInfoDBLogicImpl(IContractInfoMapper mapper) {
		super(mapper, ContractInfoEntity.class);
		
		// Built in the constructor, so the cache exists before any field-injected member is used.
		_contractCache = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build(new ContractCacheLoader());
	}
	
	private static class ContractCacheLoader extends CacheLoader<String, ContractInfoEntity>{

		@Override
		public ContractInfoEntity load(String key) throws Exception {
			// Returning null makes a Guava get throw on every miss, so the cache only yields
			// entries put in by hand.
			return null;
		}
		
	}
	
	protected IRedis getCacheClient(){
		// Each call asks CacheUtils for the client again; no client is kept in a field.
		return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
		
	} 

	@Override
	public IContractInfoMapper getDao(){
		return _dao;
	}

	@Override
	public void delAllCache() {
		try{
			IRedis redis = getCacheClient();
			// KEYS scans the whole Redis keyspace for names containing contract_cache_ and deletes
			// each match one by one. Any Redis error ends the loop and is only logged, so some
			// keys can remain.
			Set<String> kyes = redis.keys("*contract_cache_*");
			for(String key: kyes){
				redis.del(key);
			}
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	};


	@Override
	public long getCountByUserAddress(Long corpId, Long userId, Integer userType, Long addressId) {
		// Returns zero without a query when any argument is null or the address id is below 1.
		// createContract treats zero as a first contract at that address.
		if(corpId == null || userId == null || userType == null || addressId == null || addressId < 1){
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
	 * 
	 * 取本公司最新一份合同的id作为合同流水号
	 * @param corpInfo
	 * @return
	 */
	private long getContractCount(CorpInfoEntity corpInfo){
		// Used only by genContractCode2 as the sequence part of a new code.
		if(corpInfo == null){
			return 0;
		}
		long timeNow = System.currentTimeMillis();
		long todayBegin = TimeUtils.getTodayBegin(timeNow);
		long todayEnd = TimeUtils.getTodayEnd(timeNow);

		// Sorts by id descending and reads only the first row, so the result is the id of the
		// newest contract of this corp, not a per-day count.
		Wheres wheres = Wheres.where()
				.equal("corpId",corpInfo.getId()).orderDesc("id");
		List<ContractInfoEntity> lists = this.findWhere(ContractInfoEntity.class, wheres, 0, 3);
		if(lists == null || lists.size() < 1){
			return 1;
		}
		ContractInfoEntity info = lists.get(0);
		String contractNo = info.getCode();
		try{
			// With no contracts the method has already returned 1; otherwise it returns that
			// newest id, such as 41.
			long no = info.getId();
			return no;
		}catch(Exception e){
			return 1;
		}
	}


	/**
	 * 生成合同编码
	 * @param orgInfo
	 * @return
	 */
	public String genContractCode2(CorpInfoEntity orgInfo) {
		// Without a corp there is no prefix to build from, so a random id from IdGen is used as
		// the code.
		if(orgInfo == null){
			return IdGen.uuid();
		}
		String corpCode = "lyjz";
		if(StringUtils.isNotEmpty(orgInfo.getCode())){
			corpCode = orgInfo.getCode();
		}
		Long timeNow  = System.currentTimeMillis();
		// The next number is one past the newest contract id: newest id 41 gives 42, and no
		// contracts gives 1 + 1 = 2.
		long count = this.getContractCount(orgInfo) + 1;
		try{
			//获得签订时间
			SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
			String day = ymdFormat.format(timeNow);
			// The code is the corp code, or the fixed default prefix when the corp has none, then
			// the eight-digit yyyyMMdd day, a literal 0 and the count. A corp code ab with count
			// 42 gives ab, the day digits, then 042.
			String codeFormat = corpCode + day + "0%d";
			return String.format(codeFormat, count);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return IdGen.uuid();
	}


	/**
	 * 生成一份合同
	 * @param orgUser  用户信息
	 * @param info
	 * @param userAddressEntity
	 * @param msg
	 * @return
	 */
	@Override
	public ContractInfoEntity createContract(OrgUserEntity creator, OrgUserEntity orgUser, 
			CorpInfoEntity corpInfo, ContractInfoEntity info, UserAddressEntity userAddressEntity, MsgResponse msg) {
		// The msg object is required: it is written here on bad input and later on a duplicate
		// code.
		if(info == null || orgUser == null || userAddressEntity == null || orgUser.getCorpId() == null){
			msg.setCode(-100L);
			msg.setMsg("参数错误");
			return null;
		}
		// The whole fill, duplicate check, code generation and save run under one lock on the
		// class object. This keeps two threads in this process from producing or claiming the same
		// code at once.
		synchronized (ContractInfoDBLogicImpl.class) {
			// The corp always comes from the user. The org comes from the address link when it
			// carries both an org id and type, and otherwise from the user.
			info.setCorpId(orgUser.getCorpId());
			//信息部门
			if(userAddressEntity.getLinkOrgId() != null && userAddressEntity.getLinkOrgType() != null){
				info.setOrgId(userAddressEntity.getLinkOrgId());
				info.setOrgType(userAddressEntity.getLinkOrgType());
			}else{
				info.setOrgId(orgUser.getOrgId());
				info.setOrgType(orgUser.getOrgType());
			}

			info.setUserAddressId(userAddressEntity.getId());
			// A new contract starts unaudited and in the news state, which is the only state in
			// which orders can be added or freely deleted.
			info.setAuditState(AuditStateEnum.None.getIndex());

			info.setCreateTime(System.currentTimeMillis());
			if(creator != null){
				info.setCreateUserid(creator.getId());
				info.setCreateUserType(UserTypeEnum.getUserType(creator));
			}
			//未执行
			info.setContractState(ContractStateEnum.news.getIndex());
			
			info.setDataFromType(DataFromTypeEnum.localSys.getIndex());

			//检查合同号是否存在
			String contractNo = info.getCode();
			// A caller-supplied code is trimmed by trimString with a limit of 30 before the
			// duplicate check, so the stored code is the trimmed one.
			contractNo = HomeKeepingUtils.trimString(contractNo, 30);
			if(StringUtils.isNotEmpty(contractNo)){
				// A code that already exists in the same corp rejects the whole call with code
				// -10; no generated code replaces it.
				ContractInfoEntity info2 = this.getContractInfoByCode(orgUser.getCorpId(), contractNo);
				if(info2 != null){ // 自定义合同号
					msg.setCode(-10L);
					msg.setMsg("该合同号已经存在");
					return null;
				}
				info.setCode(contractNo);
			}else{
				{
					// Only an empty supplied code gets a generated one, from the corp passed in
					// rather than the user's corp id.
					String code = genContractCode2(corpInfo);  //合同号
					info.setCode(code);
				}
			}
			
			// 1.是否是新签合同;  2. 是否是续签合同
			long count = getCountByUserAddress(info.getCorpId(), info.getUserId(), info.getUserType(),
					info.getUserAddressId());
			// First pass: no earlier contract at the same address id means news, otherwise
			// continues.
			if(count < 1){
				info.setSignedState(ContractSignedTypeEnum.news.getIndex());
			}else{
				info.setSignedState(ContractSignedTypeEnum.continues.getIndex());
			}
			// The value is then set again from getContractCountByUserAddress, which matches on
			// user and text address fields rather than address id. That value is 1 when any match
			// exists and 0 otherwise, and it is the one saved. The count runs before save, so it
			// never includes this contract.
			long sameUserCount = getContractCountByUserAddress(info);
			if(sameUserCount > 0) {
				info.setSignedState(1);
			}else
				info.setSignedState(0);

			// 获取对应的BPerID;
			OrgCommunityLinkEntity bpCommunityLink = _orgCommunityLinkLogic.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(), info.getCountry(), info.getProvince(), info.getCity(), info.getDistrict(), info.getCommunity());
			if(bpCommunityLink != null){
				info.setBpId(bpCommunityLink.getOrgId());
			}


			
			// A delete time of 0 marks the row as live.
			info.setDeleteTime(0L);

			// The saved entity returned by save is the one handed back to the caller.
			info = this.save(info);
			return info;
		}
	}

	

	@Override
	public ContractInfoEntity getContractInfoByCode(Long corpId, String code) {
		// Null corp id or empty code returns null without a query.
		if(StringUtils.isEmpty(code)){
			return null;
		}
		if(corpId == null){
			return null;
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setCorpId(corpId);
		param.setCode(code);
		// Asks for only the first page of three rows. That is enough to tell a single match from a
		// duplicate.
		List<ContractInfoEntity> lists = this.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1){
			return null;
		}
		// Two or more rows with the same corp and code make Preconditions throw
		// IllegalArgumentException instead of returning an arbitrary one.
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}


	/**
	 * Guava rejects a null from the loader, so on a miss get throws instead of returning null; the
	 * catch below turns that into a database lookup. The key puts the digit-only corp id first,
	 * then a separator and the code, so different corp and code pairs never share a key.
	 */
	@Override
	public ContractInfoEntity getContractInfoByCode(Long corpId, String code, boolean fromCache) {
		// A cache miss or a null entry falls through to the database, and only a found contract is
		// cached. Not-found results are therefore looked up again on every call.
		String key = "" + corpId + "_" + code;
		ContractInfoEntity contractInfoEntity = null;
		if(fromCache){
			try{
				contractInfoEntity = _contractCache.get(key);
				if(contractInfoEntity != null){
					return contractInfoEntity;
				}
			}catch(Exception e){
				// 缓存未命中时查询数据库
			}
		}
		contractInfoEntity = this.getContractInfoByCode(corpId, code);
		if(contractInfoEntity == null){
			return null;
		}
		// The fresh row is put even when fromCache is false, so a later cached read sees it.
		_contractCache.put(key, contractInfoEntity);
		return contractInfoEntity;
	}


	@Override
	public List<ContractInfoEntity> getContractByUser(Long userId, Integer userType) {
		// Always returns a list, empty rather than null, when input is missing or nothing matches.
		if(userId == null || userType == null){
			return Lists.newArrayList();
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		List<ContractInfoEntity> lists = this.find(param,null, null, null);
		if(lists == null || lists.size() < 1){
			return Lists.newArrayList();
		}
		return lists;
	}


	@Override
	public long getUserConractCount(Long userId, Integer userType, Long startTime, Long endTime, Integer contractState) {
		if(userId == null || userType == null){
			return 0;
		}
		// Counts the user's contracts whose startTime lies strictly between startTime and endTime
		// and whose state equals contractState. How a null bound is handled is up to Wheres.
		Wheres wheres = Wheres.where().equal("userId",userId).equal("userType", userType)
		.equal("contractState", contractState)
		.lt("startTime",endTime).gt("startTime",startTime);
		return this._dao.getCountWhere(ContractInfoEntity.class, wheres);
	}

	@Override
	public List<ContractInfoEntity> getContractList(Long orgId, Integer orgType, Long userId, Integer userType,	Long userAddress) {
		// Every key field must be present and the address id must be 1 or more; otherwise an empty
		// list comes back.
		if(orgId == null || orgType == null || userAddress == null || userAddress < 1 || userId == null || userType == null){
			return Lists.newArrayList();
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setUserId(userId);
		param.setUserType(userType);
		param.setUserAddressId(userAddress);
		// Only the first page of three rows is returned, so callers see at most three contracts.
		List<ContractInfoEntity> lists =  this.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1){
			return Lists.newArrayList();
		}
		return lists;
	}

	@Override
	public List<ContractInfoEntity> getContractList(Long orgId, Integer orgType, Long userId, Integer userType,
			Long userAddress, Integer contractState) {
		// Same as the five-argument overload, but also filtered by contract state, which must not
		// be null.
		if(orgId == null || orgType == null || userAddress == null || userAddress < 1 || userId == null || userType == null || contractState == null){
			return Lists.newArrayList();
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setUserId(userId);
		param.setUserType(userType);
		param.setUserAddressId(userAddress);
		param.setContractState(contractState);
		List<ContractInfoEntity> lists =  this.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1){
			return Lists.newArrayList();
		}
		return lists;
	}
	
	@Override
	public Integer getTontractOrderCount(Long corpId, String code, Long goodsId, Integer goodsType){
		// Counts orders with this contract code and goods in any progress, including cancelled and
		// discarded ones. Failures are logged and reported as 0.
		if(StringUtils.isEmpty(code) || corpId == null){
			return 0;
		}
		try{
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setContractNo(code);
			param.setCorpId(corpId);
			param.setGoodsType(goodsType);
			param.setGoodsId(goodsId);
			// The long count is narrowed to int for the return type.
			return (int) _houseServiceOrderLogic.getCount(param);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return 0;
	}
	
	@Override
	public Integer getTontractFinishedCount(Long corpId, String code){
		// Counts only the contract's orders in the finished progress, across all goods.
		if(StringUtils.isEmpty(code) || corpId == null){
			return 0;
		}
		try{
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setContractNo(code);
			param.setCorpId(corpId);
			param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
			return (int) _houseServiceOrderLogic.getCount(param);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return 0;
	}
	
	/**
	 * Returns the planned work times from the contract-goods link for this goods, or 0 when any
	 * argument is null or no link exists.
	 */
	long getTontractTotalWorkTimes(Long contractId, Long goodsId, Integer goodsType){
		if(contractId == null || goodsId == null || goodsType == null){
			return 0;
		}
		ContractGoodsLinkEntity  goodsLink = _contractGoodsLinkLogic.getContractGoods(contractId, goodsId, goodsType);
		if(goodsLink == null){
			return 0;
		}
		return goodsLink.getTotalWorkTimes();
	}


	/**
	 * 一个用户的地址签的合同数量
	 * @param conTractInfo
	 * @return
	 */
	@Override
	public long getContractCountByUserAddress(ContractInfoEntity conTractInfo) {
		// Counts contracts by the same user at the same city, district, community and address
		// text, whatever the address id.
		if(conTractInfo == null){
			return 0;
		}
		ContractInfoEntity param = new ContractInfoEntity();
		param.setUserId(conTractInfo.getUserId());
		param.setUserType(conTractInfo.getUserType());
		param.setCity(conTractInfo.getCity());
		param.setDistrict(conTractInfo.getDistrict());
		param.setCommunity(conTractInfo.getCommunity());
		param.setAddress(conTractInfo.getAddress());
		return this.getCount(param);
	}

	/**
	 * 调整合同订单
	 * @param contractInfoEntity
	 * @param serviceOrderEntity
	 * @param msg
	 * @return true 调整成功
	 */
	private boolean adjustConTractOrder(ContractInfoEntity contractInfoEntity, HouseServiceOrderEntity serviceOrderEntity, MsgResponse msg){
		if(contractInfoEntity == null){
			return false;
		}

		// Only news contracts are recounted. For any other state the method returns true and
		// changes nothing.
		if(contractInfoEntity.getContractState().intValue() != ContractStateEnum.news.getIndex()){
			return true;
		}

		// An order whose goods are not on the contract is deleted and false is returned. The msg
		// tells the caller the order is gone.
		ContractGoodsLinkEntity contractGoodsLinkEntity = _contractGoodsLinkLogic.getContractGoods(contractInfoEntity.getId(),
				serviceOrderEntity.getGoodsId(), serviceOrderEntity.getGoodsType());
		if(contractGoodsLinkEntity == null) {
			msg.setCode(-1L);
			msg.setMsg("合同订单产品不存在!但订单已删除");
			_houseServiceOrderLogic.delete(serviceOrderEntity);
			return false;
		}

		// Per-goods count of the contract's orders that are neither cancelled nor discarded. It
		// becomes the link's total work times, so the plan follows the live orders.
		Wheres s5 = Wheres.where().equal("corpId", contractInfoEntity.getCorpId()).equal("contractNo", contractInfoEntity.getCode()).equal("goodsId", serviceOrderEntity.getGoodsId())
				.equal("goodsType", serviceOrderEntity.getGoodsType()).notEqual("orderProgress",Order4ProgressEnum.cancel.getIndex())
				.notEqual("orderProgress", Order4ProgressEnum.discarded.getIndex());

		Long contractGoodsCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, s5);
		contractGoodsLinkEntity.setTotalWorkTimes(contractGoodsCount.intValue());
		_contractGoodsLinkLogic.update(contractGoodsLinkEntity);
		logger.info("合同产品订单个数: {}", contractGoodsCount);

		// The same filter without goods gives the contract-wide total work times, which is written
		// right away.
		Wheres s2 = Wheres.where().equal("corpId", contractInfoEntity.getCorpId()).equal("contractNo", contractInfoEntity.getCode()).notEqual("orderProgress",Order4ProgressEnum.cancel.getIndex())
		.notEqual("orderProgress", Order4ProgressEnum.discarded.getIndex());
		Long orderCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, s2);
		contractInfoEntity.setTotalWorkTimes(orderCount.intValue());
		this.update(contractInfoEntity);

		logger.info("合同总订单个数: {}", orderCount);
		Long totalPayment = 0L;
		List<ContractGoodsLinkEntity> goodsLinkList = _contractGoodsLinkLogic.getGoodsList(contractInfoEntity.getId());
		// Payment is the sum of work times times goods payment over all links. For example, 3
		// times 200 plus 2 times 150 gives 900. A null field on a link throws while unboxing.
		for(ContractGoodsLinkEntity link : goodsLinkList){
			Long total = link.getTotalWorkTimes().intValue() * link.getGoodsPayment();
			totalPayment += total;
		}
		contractInfoEntity.setPayment(totalPayment);
		logger.info("合同总总产值: {}", totalPayment);

		// The second update stores the payment on the same entity that already carries the new
		// total work times.
		this.update(contractInfoEntity);
		return true;
	}

	/**
	 * 删除合同中订单
	 * @param serviceOrderEntity
	 * @param msg
	 * @return
	 */
	@Override
	public boolean delContractOrder(HouseServiceOrderEntity serviceOrderEntity, MsgResponse msg){
		// A null order counts as nothing to do, so the result is true.
		if(serviceOrderEntity == null){
			return true;
		}
		try{
			// Orders without a contract code are not handled here and return true without being
			// deleted.
			if(StringUtils.isEmpty(serviceOrderEntity.getContractNo())){ //非合同订单
				return true;
			}
			// When the contract is gone, the order is still deleted but false comes back with code
			// -1, so callers must not assume nothing changed.
			ContractInfoEntity contractInfoEntity = this.getContractInfoByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
			if(contractInfoEntity == null){
				msg.setCode(-1L);
				msg.setMsg("订单的合同不存在,但该订单已删除");
				_houseServiceOrderLogic.delete(serviceOrderEntity);
				return false;
			}
			// Only orders in the none progress may be deleted. Any dispatched, finished or
			// cancelled order is refused with -20.
			if(serviceOrderEntity.getOrderProgress().intValue() != Order4ProgressEnum.none.getIndex()){
				msg.setCode(-20L);
				msg.setMsg("该订单状态下，不能删除");
				return false;
			}
			// For executing or finished contracts, an order is deleted only when more orders exist
			// for that goods than the link plans. For example, a plan of 4 with 5 orders allows
			// deleting one, while 4 with 4 does not. After deleting, only payment is recomputed.
			if(contractInfoEntity.getContractState().intValue() == ContractStateEnum.execute.getIndex()
					|| contractInfoEntity.getContractState().intValue() == ContractStateEnum.finished.getIndex()){  // 执行状态、完成状态
				long orderCount = this.getTontractOrderCount(contractInfoEntity.getCorpId(), contractInfoEntity.getCode(), serviceOrderEntity.getGoodsId(), serviceOrderEntity.getGoodsType());
				// 获得合同中商品的总次数
				long totalWorkTimes = this.getTontractTotalWorkTimes(contractInfoEntity.getId(), serviceOrderEntity.getGoodsId(), serviceOrderEntity.getGoodsType());
				
				logger.info("合同:{} 实际订单数量:{},合同订单数量:{}", contractInfoEntity.getCode(), orderCount, totalWorkTimes);
				// 实际订单数量超过合同中商品的总次数时才可以删除
				if(orderCount > totalWorkTimes && totalWorkTimes >= 0){
					_houseServiceOrderLogic.delete(serviceOrderEntity);
					resetContractPayment(contractInfoEntity);
					return true;
				}else{
					msg.setCode(-1L);
					msg.setMsg("该合同订单不能删除");
					return false;
				}
			}else if(contractInfoEntity.getContractState().intValue() != ContractStateEnum.news.getIndex()){ //未执行，都不能修改
				msg.setCode(-1L);
				msg.setMsg("该订单所属的合同不是未执行状态，无法删除");
				return false;
			}
			// News contracts delete the order first, so the recount in adjustConTractOrder no
			// longer includes it. Its boolean result is not used.
			_houseServiceOrderLogic.delete(serviceOrderEntity);
			
			adjustConTractOrder(contractInfoEntity, serviceOrderEntity, msg);
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(-1L);
			return false;
		}
		return true;
	}


	/**
	 * 向合同中添加订单
	 * @param serviceOrderEntity
	 * @param msg
	 * @return
	 */
	@Override
	public HouseServiceOrderEntity addContractOrder(HouseServiceOrderEntity serviceOrderEntity, MsgResponse msg){
		// Returns null both when nothing is done and on failure. The msg code tells the two apart.
		if(serviceOrderEntity == null){
			return null;
		}
		try{
			if(StringUtils.isEmpty(serviceOrderEntity.getContractNo())){ //非合同订单
				return null;
			}
			ContractInfoEntity contractInfoEntity = this.getContractInfoByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
			if(contractInfoEntity == null){
				msg.setCode(-1L);
				msg.setMsg("订单的合同不存在");
				return null;
			}
			// Orders can be added only while the contract is in the news state.
			if(contractInfoEntity.getContractState().intValue() != ContractStateEnum.news.getIndex()){ //未执行
				msg.setCode(-2L);
				msg.setMsg("新建状态的合同才允许新建订单");
				return null;
			}

			// 设置订单的归属BP
			serviceOrderEntity.setBpId(contractInfoEntity.getBpId());

			// The order is saved with the contract's bpId before the recount, so the new order is
			// part of the totals.
			serviceOrderEntity = _houseServiceOrderLogic.save(serviceOrderEntity);
			
			// The recount's result is ignored, but it may still write to msg or delete the
			// just-saved order when its goods are not on the contract.
			adjustConTractOrder(contractInfoEntity, serviceOrderEntity, msg);
			return serviceOrderEntity;
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(-1L);
		}
		return null;
	}

	/**
	 * 合同订单计算已完成
	 * @param conTractInfo
	 */
	@Override
	public void resetComputeOrderFinishTimes4Order(ContractInfoEntity conTractInfo) {
		// Recomputes finished times from the order table rather than trusting the fields on the
		// argument.
		if(conTractInfo == null){
			return;
		}
		// Reloads the row by id so the code, corp and totals used below are current.
		conTractInfo = this.get(conTractInfo.getId());
		// Writes go through this copy, to which only the finished count, and when complete the
		// state and end time, are set.
		ContractInfoEntity updateContract = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(conTractInfo);
		
		// Counts the contract's orders in the finished progress, across all goods.
		Wheres s2 = Wheres.where().equal("corpId", conTractInfo.getCorpId()).equal("contractNo", conTractInfo.getCode()).equal("orderProgress", Order4ProgressEnum.finished.getIndex());
		Long finishOrderCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, s2);
		
		if(finishOrderCount == null){
			return;
		}
		
		Integer oldFinishedCount = conTractInfo.getFinishedTimes();
		if(oldFinishedCount == null){
			oldFinishedCount = 0;
		}
		//计算结果保存起来
		updateContract.setFinishedTimes(finishOrderCount.intValue());
		// The contract becomes finished when finished orders equal its total work times, for
		// example 10 of 10. A null total work times throws here.
		if(finishOrderCount.intValue() == conTractInfo.getTotalWorkTimes().intValue()){//已完成状态
			updateContract.setContractState(ContractStateEnum.finished.getIndex());
			updateContract.setActualEndTime(System.currentTimeMillis());
		}
		this.update(updateContract);
		// Cache entries for the contract and then for each link are cleared right after their
		// update.
		_globalService.cleanCache(updateContract);
		
		// Each link gets its own finished count, filtered by goods id and type as well as finished
		// progress.
		List<ContractGoodsLinkEntity> goodsLinkList = this._contractGoodsLinkLogic.getGoodsList(conTractInfo.getId());
		if(goodsLinkList != null){
			for(ContractGoodsLinkEntity link: goodsLinkList){
				Wheres s = Wheres.where().equal("corpId", conTractInfo.getCorpId()).equal("contractNo", conTractInfo.getCode()).equal("goodsId", link.getGoodsId())
						.equal("goodsType", link.getGoodsType())
						.equal("orderProgress", Order4ProgressEnum.finished.getIndex());
				Long finishGoodsOrderCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, s);
				link.setFinishedTimes(finishGoodsOrderCount.intValue());
				this._contractGoodsLinkLogic.update(link);
				_globalService.cleanCache(link);
			}
		}
		logger.info("合同:{} 原来完成次数:{} 现在完成次数:{}", conTractInfo.getCode(), oldFinishedCount, finishOrderCount);
	}

	/**
	 * 判断合同订单 能否派单
	 * @param serviceOrderEntity
	 * @param msg
	 * @return true 可以派单
	 */
	@Override
	public boolean canDispatch(HouseServiceOrderEntity serviceOrderEntity, ContractInfoEntity contractInfo, MsgResponse msg) {
		// Any exception ends in false and is only logged, with msg left untouched.
		try{
			if(contractInfo == null) {
				msg.setCode(-10L);
				msg.setMsg("此订单是合同订单，但合同已经删除。故无法派单");
				return false;
			}else if(contractInfo.getContractState().intValue() != ContractStateEnum.execute.getIndex()){
				msg.setCode(-20L);
				msg.setMsg("订单的合同不是执行状态.故无法派单");
				return false;
			}
			
			if(serviceOrderEntity == null || StringUtils.isEmpty(serviceOrderEntity.getContractNo())){
				return false;
			}
			// The order must carry this contract's code; a mismatch returns false without a
			// message.
			if(contractInfo != null ){
				if(!contractInfo.getCode().equals(serviceOrderEntity.getContractNo())){
					return false;
				}
			}else{
				contractInfo = this.getContractInfoByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
			}
			

			if(contractInfo == null){
				return false;
			}

			// Only a null list stops dispatch with -30. An empty list passes on with totals of
			// zero.
			List<ContractGoodsLinkEntity> goodsLinkList = _contractGoodsLinkLogic.getGoodsList(contractInfo.getId());
			if(goodsLinkList == null){
				msg.setCode(-30L);
				msg.setMsg("合同没有商品内容，故无法派单");
				return false;
			}
			 

			// The totals and checks run while holding the lock object that _globalService returns
			// for this contract code.
			synchronized(_globalService.getLockObj(contractInfo.getCode())){
				long usedPayMoney = 0;
				//订单完成
				int totalTimes = 0;
				int totalFinishedTimes = 0;
				for(ContractGoodsLinkEntity goodsLink: goodsLinkList){
					
						// The per-goods price used is goodsPayment. When it is missing or below 1,
						// it is actual price times goods value divided by 100; for example, 5000
						// and 80 give 4000.
						Long goodsPay = goodsLink.getGoodsPayment();
						if(goodsPay == null || goodsPay < 1){
							// Integer division truncates, so 999 and 50 give 499.
							goodsPay = goodsLink.getActualPrice() * goodsLink.getGoodsValue() / 100;
						}
						usedPayMoney += goodsPay * goodsLink.getFinishedTimes();
						totalTimes += goodsLink.getTotalWorkTimes();
						totalFinishedTimes += goodsLink.getFinishedTimes();
					
				}
				// Counts the contract's orders that have left the none progress, meaning already
				// dispatched or beyond.
				Wheres s5 = Wheres.where().equal("corpId", contractInfo.getCorpId()).equal("contractNo", contractInfo.getCode()).notEqual("orderProgress", Order4ProgressEnum.none.getIndex());
				long hasDispatchCount = _houseServiceOrderLogic.getWhereCount(HouseServiceOrderEntity.class, s5);
				// 尚未派过单
				if(hasDispatchCount < 1){
					// The first dispatch of a contract is always allowed, before the completion
					// and payment checks below.
					return true;
				}
				logger.error("hasDispatchCount:{},totalTimes:{}", hasDispatchCount, totalTimes);
				// Refuses once the finished times of all links reach their planned total.
				if(totalFinishedTimes >= totalTimes ){
					msg.setCode(-30L);
					msg.setMsg("合同次数已经完成，无法派单");
					return false;
				}
				
				// 未付款不能派单
				if(contractInfo.getActualPayment() == null || contractInfo.getActualPayment() < 1){
					// An unpaid contract, with actual payment null or below 1, cannot dispatch
					// further orders.
					msg.setCode(-30L);
					msg.setMsg("合同没有付款，故无法派单");
					return false;
				}
				// The money already used, finished times times price summed over links, must not
				// exceed what was actually paid. For example, 3 × 4000 = 12000 against a payment
				// of 10000 is refused.
				if(usedPayMoney > contractInfo.getActualPayment()){
					msg.setCode(-30L);
					msg.setMsg("合同实付金额不足，故无法派单");
					return false;
				}
			}
			

		}catch(Exception e){
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}


	/**
	 * 根据合同产品 创建订单
	 * @param contractInfo
	 * @param orgUser
	 * @param userAddressEntity
	 * @param link
	 */
	@Override
	public void createContractOrder(ContractInfoEntity contractInfo, OrgUserEntity orgUser, UserAddressEntity userAddressEntity,
			ContractGoodsLinkEntity link){
		// Failures are never thrown. Missing data, a failed product lookup or a failed save are
		// only logged, and no order is created.
		if(contractInfo == null || link == null){
			return;
		}
		try{
			if(orgUser == null){
				logger.error("合同没有用户:{}", contractInfo.getCode());
				return;
			}
			// The user must be an OrgUser4TelEntity for its phone and name. Any other subtype
			// throws ClassCastException, which the outer catch logs.
			OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity) orgUser;

			GoodsInfoEntity goodsInfoEntity = _productLogic.getGoodsInfo(link.getGoodsId(), link.getGoodsType());
			if(goodsInfoEntity == null){
				logger.error("产品不存在:{} : {} {} {}", contractInfo.getCode(), link.getGoodsId(), link.getGoodsType(), link.getGoodsName());
				return;
			}
			// Starts from the order that ContractGoodsLinkDBLogicImpl builds from the link. Org,
			// corp, contract code, price and customer address come from the contract.
			HouseServiceOrderEntity serviceOrder = ContractGoodsLinkDBLogicImpl.createServiceOrder(link);

			serviceOrder.setCode(_globalService.genOrderCode());
			serviceOrder.setOrgId(contractInfo.getOrgId());
			serviceOrder.setOrgType(contractInfo.getOrgType());
			serviceOrder.setCorpId(contractInfo.getCorpId());
			serviceOrder.setCommentScore(-1);
			serviceOrder.setOrderSort(-1);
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
			if(userAddressEntity != null) {
				serviceOrder.setCustomerLat(userAddressEntity.getLat());
				serviceOrder.setCustomerLng(userAddressEntity.getLng());
			}
			serviceOrder.setCustomerTelephone(orgTelUser.getTel());
			serviceOrder.setCustomerName(orgTelUser.getUserName());

			serviceOrder.setCustomerUserId(contractInfo.getUserId());
			serviceOrder.setCustomerUserType(contractInfo.getUserType());
			
			//提成计算,先用合同中的提成比例,其次用服务商品中的提成比例
			if(contractInfo.getCommissionRatio() != null && contractInfo.getCommissionRatio() >= 1){
				// Commission ratio comes from the contract when it is 1 or more, otherwise from
				// the product when it is an OrgPdServiceEntity.
				serviceOrder.setCommissionRatio(contractInfo.getCommissionRatio());
			}else if(goodsInfoEntity instanceof OrgPdServiceEntity){
				serviceOrder.setCommissionRatio(((OrgPdServiceEntity)goodsInfoEntity).getCommissionRatio());
			}
			
			// A ratio still missing or below 1 becomes 50. For example, contract 0 and product 30
			// gives 30, and contract 0 with product 0 gives 50.
			if(serviceOrder.getCommissionRatio() == null || serviceOrder.getCommissionRatio() < 1){ // 设置默认提成比例
				serviceOrder.setCommissionRatio(50);
			}

			// Book times of 0 mean not yet booked. computeOrderSort skips such orders because it
			// only takes book times above 1000.
			serviceOrder.setBookTime(0l);
			serviceOrder.setBookSureTime(0l);

			serviceOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
			serviceOrder.setCreateTime(System.currentTimeMillis());

			serviceOrder.setCanModifyGoodsValue(0);
			serviceOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
			serviceOrder.setDataFromType(DataFromTypeEnum.localSys.getIndex());

			// A failed save is caught here so it is logged apart from the setup failures above.
			try{
				_houseServiceOrderLogic.save(serviceOrder);
			} catch(Exception e){
				logger.error(e.getMessage(), e);
			}
		
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 作废合同
	 * @param contractInfo
	 */
	@Override
	public void onDiscarded(ContractInfoEntity contractInfo){
		if(contractInfo == null){
			return;
		}
		try{
			// Acts only when the contract is already in the discarded state, so the state change
			// must be saved before this call.
			if(contractInfo.getContractState().intValue() != ContractStateEnum.discarded.getIndex()){ //不是被作废掉状态
				return;
			}

			List<HouseServiceOrderEntity> orderList = this._houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());
			if(orderList != null){
				for(HouseServiceOrderEntity order: orderList){
					HouseServiceOrderEntity order3 = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
					
					if(order.getOrderProgress().intValue() == Order4ProgressEnum.none.getIndex()){ //未派单
						// Undispatched orders are discarded.
						order3.setOrderProgress(Order4ProgressEnum.discarded.getIndex());
					}else if(order.getOrderProgress().intValue() == Order4ProgressEnum.working.getIndex()) { //正在执行
						// Orders currently being worked are left as they are.
						continue;
					}else{
						order3.setOrderProgress(Order4ProgressEnum.discarded.getIndex());
					}
					// All other progress values, including finished and cancelled, are also set to
					// discarded, through a copy holding only the id and new progress.
					_houseServiceOrderLogic.update(order3);
					this._globalService.cleanCache(order3);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 中止合同
	 * @param contractInfo
	 */
	@Override
	public void onAbort(ContractInfoEntity contractInfo){
		if(contractInfo == null){
			return;
		}
		try{
			// Acts only on contracts already in the abort state.
			if(contractInfo.getContractState().intValue() != ContractStateEnum.abort.getIndex()){ //不是中止状态
				return;
			}

			List<HouseServiceOrderEntity> orderList = this._houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());
			for(HouseServiceOrderEntity order:orderList){
				// Only undispatched orders are cancelled and their book time cleared. The full
				// loaded order is written back, not an id-only copy.
				if(order.getOrderProgress().intValue() == Order4ProgressEnum.none.getIndex()){
					order.setOrderProgress(Order4ProgressEnum.cancel.getIndex());
					order.setBookTime(null);
					_houseServiceOrderLogic.update(order);
					this._globalService.cleanCache(order);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 恢复执行状态
	 * @param contractInfo
	 */
	@Override
	public void onResumeExecute(ContractInfoEntity contractInfo){
		if(contractInfo == null){
			return;
		}
		try{
			// Acts only when the contract is back in execute. It reverses onAbort by returning
			// cancelled orders to none.
			if(contractInfo.getContractState().intValue() != ContractStateEnum.execute.getIndex()){ 
				return;
			}

			List<HouseServiceOrderEntity> orderList = this._houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());
			for(HouseServiceOrderEntity order:orderList){
				HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
				// Any cancelled order of the contract is reopened, whether onAbort cancelled it or
				// not. Book times cleared by onAbort stay cleared.
				if(order.getOrderProgress().intValue() == Order4ProgressEnum.cancel.getIndex()){
					updateOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
					_houseServiceOrderLogic.update(updateOrder);
					this._globalService.cleanCache(updateOrder);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 合同所属组织 与订单的组织一样
	 * @param contractInfo
	 */
	@Override
	public void checkOrgOnContractOrder(ContractInfoEntity contractInfo){
		if(contractInfo == null){
			return;
		}
		try{
			// Moves every order whose org id or type differs from the contract onto the contract's
			// org and clears its book time. A null org id on either side throws while unboxing.
			List<HouseServiceOrderEntity> orderList = this._houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());
			for(HouseServiceOrderEntity order:orderList){
				if(order.getOrgId().longValue() != contractInfo.getOrgId().longValue() || order.getOrgType().intValue() != contractInfo.getOrgType().intValue()){
					logger.error("订单{} {} {} 与合同{} {} {} 所属组织不一样", order.getCode(), order.getOrgId(), order.getOrgType(), 
							contractInfo.getCode(), contractInfo.getOrgId(), contractInfo.getOrgType());
					order.setOrgId(contractInfo.getOrgId());
					order.setOrgType(contractInfo.getOrgType());
					order.setBookTime(null);
					_houseServiceOrderLogic.update(order);
					this._globalService.cleanCache(order);
					continue;
				}
				
			}
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 检查合同的签约类型
	 */
	@Override
	public void checkContractSignedState(Long corpId) {
		// Rebuilds the signed state of every non-discarded contract of the corp. The first
		// contract per user and address is marked 0 (new) and every later one 1 (renewal).
		if(corpId == null){
			return;
		}

		// Ascending create time decides which contract counts as first for each user and address.
		Wheres wheres = Wheres.where().equal("corpId", corpId).notEqual("contractState", ContractStateEnum.discarded.getIndex())
		.orderAsc("createTime");
		Integer pageNo = 0;
		Integer pageSize = 100;

		List<ContractInfoEntity> contractList = null;
		int signedState0Count = 0;
		int signedState1Count = 0;
		// Holds how many contracts have been seen for each user and address key.
		Map<String, Long> _userCacheMap = Maps.newHashMap();

		// Pages of 100 are read until a page is empty or shorter than the page size. For example,
		// 250 contracts are read as 100, 100 and 50, and the short third page ends the loop.
		while(true) {
			contractList =
					this.findWhere(ContractInfoEntity.class, wheres, pageNo++, pageSize);

			if (contractList == null || contractList.size() < 1) {
				break;
			}

			for (ContractInfoEntity contractInfo : contractList) {
				// The key joins user id, user type, city, district, community and address text
				// with no separator.
				String key = "" + contractInfo.getUserId() + contractInfo.getUserType() +  contractInfo.getCity()
						+ contractInfo.getDistrict() + contractInfo.getCommunity() + contractInfo.getAddress();
				Long signed = _userCacheMap.get(key);
				// Only the first contract seen for a key gets 0. The stored count is then raised
				// for each later one, which gets 1.
				if(signed == null){
					contractInfo.setSignedState(0);
					signedState0Count ++;
					_userCacheMap.put(key, 1L);
				}else{
					contractInfo.setSignedState(1);
					signedState1Count ++;
					_userCacheMap.put(key, signed + 1);
				}
				this.update(contractInfo);
				_globalService.cleanCache(contractInfo);
			}
			// A short page means the last page was read, so no extra empty query is made.
			if(contractList.size() < pageSize){
				break;
			}
		}
		logger.info("新签:{}, 续签:{}", signedState0Count, signedState1Count);
	}
	
	/**
	 * 订单按照实际服务时间排序
	 */
	@Override
	public void computeOrderSort(Long corpId, String contractCode) {
		// Numbers a contract's booked orders 1, 2, 3 and so on by book time.
		if(corpId == null || StringUtils.isEmpty(contractCode)){
			return;
		}
		
		try{
			// Only orders with a book time above 1000 are ranked, ties broken by id. Unbooked
			// orders keep their old sort value, such as the -1 set at creation.
			Wheres wheres = Wheres.where().equal("corpId", corpId).equal("contractNo", contractCode)
			.gt("bookTime", 1000).orderAsc("bookTime").orderAsc("id");
			List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, null, null);
			if(lists == null || lists.isEmpty()){
				return;
			}
			// Numbering starts at 1 and each order gets its rank through an id-only copy.
			int index = 1;
			
			for(HouseServiceOrderEntity order: lists){
				HouseServiceOrderEntity orderBySort = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
				orderBySort.setOrderSort(index++);
				_houseServiceOrderLogic.update(orderBySort);
				_globalService.cleanCache(orderBySort);
			}
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

/**
 * 重置合同的总产值
 * @param contractInfo
 */
	@Override
	public void resetContractPayment(ContractInfoEntity contractInfo) {
		// Sets the contract payment to the sum over links of goods payment times total work times.
		// With no links, the stored payment is left unchanged.
		if(contractInfo == null){
			return;
		}
		try{
			List<ContractGoodsLinkEntity> goodsList = this._contractGoodsLinkLogic.getGoodsList(contractInfo.getId());
			if(goodsList == null || goodsList.isEmpty()){
				return;
			}
			Long totalPayment = 0L;
			// For example, links of 200 × 3 and 150 × 2 give 600 + 300 = 900.
			for(ContractGoodsLinkEntity linkEntity: goodsList){
				long payment = linkEntity.getGoodsPayment() * linkEntity.getTotalWorkTimes() ;
				totalPayment += payment;
			}
			// Only the new payment is set on the id-only copy that is written.
			ContractInfoEntity contractInfo2 = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);
			contractInfo2.setPayment(totalPayment);
			
			this.update(contractInfo2);
			_globalService.cleanCache(contractInfo2);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void resetContractOrderInfo(ContractInfoEntity contractInfo){
		// Needs corp id and code because the order update below looks orders up by them.
		if(contractInfo == null || contractInfo.getCorpId() == null ||
				StringUtils.isEmpty(contractInfo.getCode())){
			return;
		}
		try{
			
			//合同总额
			Long totalPayment = 0L;
			List<ContractGoodsLinkEntity> goodsLinkList = _contractGoodsLinkLogic.getGoodsList(contractInfo.getId());
			// Same sum as resetContractPayment. Here, though, an empty link list still writes a
			// payment of 0.
			for(ContractGoodsLinkEntity link : goodsLinkList){
				Long total = link.getTotalWorkTimes().intValue() * link.getGoodsPayment();
				totalPayment += total;
			}
			ContractInfoEntity updateContract = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);
			updateContract.setPayment(totalPayment);
			
			this.update(updateContract);
			this._globalService.cleanCache(updateContract);
			logger.info("合同:{} 产值从新计算:{}",contractInfo.getCode(), totalPayment );
			
			// After the payment write, the contract is read again by code inside
			// updateOrderInfo4Contract, so its orders see the new payment.
			updateOrderInfo4Contract(contractInfo.getCorpId(), contractInfo.getCode());
			// Empties the whole local contract cache, not only this key, so fromCache lookups
			// reload every contract.
			_contractCache.invalidateAll();

		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void updateOrderInfo4Contract(Long corpId, String code) {
		try{
			// A missing contract makes the user lookup below throw, and that failure is only
			// logged.
			ContractInfoEntity contractInfo = this.getContractInfoByCode(corpId, code);
			List<HouseServiceOrderEntity> orderList =	_houseServiceOrderLogic.getOrderByContract(corpId, code);
			if(orderList == null || orderList.size() < 1){
				return;
			}
			// The customer name is taken from the contract's user. A null user leaves the stored
			// name as it was.
			final OrgUserEntity orgUserEntity1 = _userLogic.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType(), false);
			for(HouseServiceOrderEntity order: orderList){
				HouseServiceOrderEntity update = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
				if(orgUserEntity1 != null) {
					update.setCustomerName(orgUserEntity1.getUserName());
				}
				// The contract's audit fields go to the order's financialAudit fields.
				update.setFinancialAuditTime(contractInfo.getAuditTime());
				update.setFinancialAuditReson(contractInfo.getAuditReson());
				update.setFinancialAuditUser(contractInfo.getAuditUser());
				update.setFinancialAuditState(contractInfo.getAuditState());
				
				// The contract's financialAudit fields go to the order's financialVerification
				// fields.
				update.setFinancialVerificationUser(contractInfo.getFinancialAuditUser());
				update.setFinancialVerificationState(contractInfo.getFinancialAuditState());
				update.setFinancialVerificationReson(contractInfo.getFinancialAuditReson());
				update.setFinancialVerificationTime(contractInfo.getFinancialAuditTime());
				
				// When the actual payment covers the planned payment, each order is marked paid
				// with its own payment. Otherwise its actual payment is not touched.
				if(contractInfo.getPayment() != null && contractInfo.getActualPayment() != null
						&& contractInfo.getActualPayment() >= contractInfo.getPayment()){
					update.setActualPayment(order.getPayment());
				}
				_houseServiceOrderLogic.update(update);
				// Each order's worker links are updated from the order by corp and order code.
				_houseWorkerOrderLinkLogic.updateOrderInfoByServiceOrder(order.getCorpId(), order.getCode());
			}
			// Clears the order cache once after all updates, not per order.
			_houseServiceOrderLogic.delAllCache();
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}


	@Override
	public void computeOrderSort(Long corpId, String contractCode, boolean onlyUnfinished) {
		// Passes on only corpId and contractCode, so onlyUnfinished does not change which orders
		// are ranked.
		computeOrderSort(corpId, contractCode);
	}
}
