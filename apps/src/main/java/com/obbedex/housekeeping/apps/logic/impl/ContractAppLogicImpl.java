/*
 * Keeps contract records in step with their house-service orders: it creates contracts, gives them
 * codes, and counts the orders linked to a contract by corp id and contract number. createContract
 * stamps the default states and creator, then either rejects a code the corp already uses or
 * builds one through genContractCode2 and getContractCount. orderProgressChanged recounts finished
 * orders into the contract and into its matching goods link, and closes the contract when its work
 * is done. Service failures are logged and replaced by fallback values or dropped, not rethrown.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractAppLogicImpl implements IContractAppLogic {
	private final static Logger logger = LoggerFactory.getLogger(ContractAppLogicImpl.class);
	
	@Inject
	IContractInfoService _contractInfoService;
	@Inject
	IContractGoodsLinkService _contractGoodsLinkService;
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	
	
	/**
	 * Despite its name, this returns the id of the first contract that findContract gives for the
	 * corp. It returns 0 for a null corp, and 1 when nothing is found or the lookup throws.
	 */
	private long getContractCount(CorpInfoEntity corpInfo) {
		if (corpInfo == null)
			return 0;
		
		try {
			ContractInfoEntity param = new ContractInfoEntity();
			param.setCorpId(corpInfo.getId());
			
			// The corp id is the only filter set on the probe entity, so any contract of the corp
			// can come first.
			List<ContractInfoEntity> lists = _contractInfoService.findContract(param, 0 , 4);
			if (lists == null || lists.size() < 1) {
				return 1;
			}
			
			ContractInfoEntity info = lists.get(0);
			return info.getId();
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return 1;
	}
	
	/**
	 * Builds a contract code from the corp code, the current day and the value from
	 * getContractCount plus one. A null corp gets a random UUID instead.
	 */
	public String genContractCode2(CorpInfoEntity orgInfo) {
		if (orgInfo == null) {
			return IdGen.uuid();
		}
		
		// This literal prefix is used when the corp has no code of its own.
		String corpCode = "lyjz";
		
		if (StringUtils.isNotEmpty(orgInfo.getCode())) {
			corpCode = orgInfo.getCode();
		}
		
		Long timeNow = System.currentTimeMillis();
		long id = getContractCount(orgInfo) + 1;
		String code = "";
		
		try {
			SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
			String day = ymdFormat.format(timeNow);
		
			// corp code + yyyyMMdd + "0" + sequence
			String codeFormat = corpCode + day + "0%d";
			// For example, corp code "abc" with getContractCount returning 41 gives id 42 and the
			// code "abc" + day + "042". The "0" is always inserted, so the number is not padded to
			// a fixed width.
			code = String.format(codeFormat, id);
			
			return code;
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		// This is reached only when formatting throws; the caller then gets a UUID in place of a
		// sequence code.
		return IdGen.uuid();
	}
	
	@Override
	public void orderProgressChanged(HouseServiceOrderEntity order) {
		// Orders without a contract number are ignored. Every failure after this point is logged
		// and swallowed, so the caller never sees it.
		if (order == null) {
			return;
		}
		
		if (StringUtils.isEmpty(order.getContractNo())) {
			return;
		}
		
		try {
			ContractInfoEntity contractInfoEntity = _contractInfoService.getByCode(order.getCorpId(), order.getContractNo());
			
			// The goods link is looked up before any update, so it is ready once the contract is
			// saved.
			ContractGoodsLinkEntity goodsLink =_contractGoodsLinkService.getContractGoods(contractInfoEntity.getId(), order.getGoodsId(), order.getGoodsType());
			// modify contract finish times
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setCorpId(order.getCorpId());
			param.setContractNo(order.getContractNo());
			param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
			// Counts every finished order of the corp under this contract number across all goods; the
			// contract closes only when that count equals the total work times exactly.
			Long contractFinish = _houseServiceOrderService.count(param);
			// The finished count overwrites the stored value each time rather than adding to it,
			// so calling this again for the same order gives the same result.
			contractInfoEntity.setFinishedTimes(contractFinish.intValue());
			if (contractFinish.intValue() == contractInfoEntity.getTotalWorkTimes().intValue()) {
				contractInfoEntity.setContractState(ContractStateEnum.finished.getIndex());
				contractInfoEntity.setActualEndTime(System.currentTimeMillis());
			}
			
			_contractInfoService.update(contractInfoEntity);
			
			// The same probe is reused, and the goods id and type are added to it, so this second
			// count covers only this goods item's finished orders under the contract.
			param.setContractNo(order.getContractNo());
			param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
			param.setGoodsId(order.getGoodsId());
			param.setGoodsType(order.getGoodsType());
			
			Long goodsinish = _houseServiceOrderService.count(param);
			goodsLink.setFinishedTimes(goodsinish.intValue());
			
			_contractGoodsLinkService.update(goodsLink);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	@Override
	public ContractInfoEntity createContract(OrgUserEntity creator,
			CorpInfoEntity orgInfo, ContractInfoEntity info, MsgResponse msg) {
		if (info == null || orgInfo == null){
			msg.setCode(-100L);
			msg.setMsg("参数错误");
			return null;
		}
		
		// Locking on a shared class object serialises creations in this JVM, so the duplicate
		// check or code generation and the insert cannot interleave with another creation.
		synchronized (IContractInfoService.class) {
			info.setAuditState(AuditStateEnum.None.getIndex());
			info.setCreateTime(System.currentTimeMillis());
			info.setCorpId(orgInfo.getId());
			info.setContractState(ContractStateEnum.news.getIndex());
			info.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			info.setDeleteTime(0L);
			
			if (creator != null) {
				info.setCreateUserid(creator.getId());
				info.setCreateUserType(UserTypeEnum.getUserType(creator));
			}
			
			// A supplied code must be unique within the corp; an empty code is replaced by a
			// generated one.
			if (StringUtils.isNotEmpty(info.getCode())) {
				ContractInfoEntity info2 = _contractInfoService.getByCode(orgInfo.getId(), info.getCode());
				if (info2 != null) {
					msg.setCode(-10L);
					msg.setMsg("该合同号已经存在");
					return null;
				}
			} else {
				String code = this.genContractCode2(orgInfo);
				info.setCode(code);
			}
			
			return (ContractInfoEntity) _contractInfoService.add(info);
		}
	}


	@Override
	public long getOrderCount4Contract(Long corpId, String contractNo) {
		HouseServiceOrderEntity param = new HouseServiceOrderEntity();
		param.setCorpId(corpId);
		param.setContractNo(contractNo);
		return _houseServiceOrderService.count(param);
	}

	@Override
	public long getFinishedOrderCount4Contract(Long corpId, String contractNo) {
		HouseServiceOrderEntity param = new HouseServiceOrderEntity();
		param.setCorpId(corpId);
		param.setContractNo(contractNo);
		param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		return _houseServiceOrderService.count(param);
	}
}
