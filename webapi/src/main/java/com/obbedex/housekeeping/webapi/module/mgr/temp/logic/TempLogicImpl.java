/*
 * Copies audit details from an older contract store onto approved contracts and marks their
 * service orders as financially approved. synData pages through approved contracts audited before
 * a fixed cutoff and looks up each one by id through the old-store mapper. It writes the old audit
 * time, user and reason onto the contract and onto each of its service orders, refreshes each
 * order's worker link, and clears all three caches at the end. testData logs the old-store and
 * current versions of one contract for comparison.
 */
package com.obbedex.housekeeping.webapi.module.mgr.temp.logic;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webapi.module.mgr.temp.dao.IContractInfo4TempMapper;
import com.obbedex.housekeeping.webapi.module.mgr.temp.dao.IHouseServiceOrder4TempMapper;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class TempLogicImpl{
	@SuppressWarnings("unused")
	protected final static Logger logger = LoggerFactory.getLogger(TempLogicImpl.class);
	
	@Inject 
	IContractInfo4TempMapper _contractDao;
	@Inject 
	IHouseServiceOrder4TempMapper _serviceOrderDao;
	
	@Inject
	IContractInfoDBLogic _contractLogic;
	
	@Inject
	IHouseServiceOrderLogic _serviceOrderLogic;
	
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;
	
	/**
	 * Fixed corporation id used by every query in this class.
	 */
	final static long _corp_id = 1;
	/**
	 * Skips the query and returns null for a null or non-positive id; a failing lookup is logged
	 * and also yields null.
	 */
	ContractInfoEntity getContractInfo4Old(Long id) {
		ContractInfoEntity ret = null;
		if (id != null && id >= 1L) {
			try {
				return _contractDao.get(ContractInfoEntity.class, id);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return ret;
	}
	
	ContractInfoEntity getContractInfo4Old(String code) {
		ContractInfoEntity ret = null;
		if (StringUtils.isEmpty(code))
			return ret;

		try {
			Wheres wheres = Wheres.where().equal("corpId", _corp_id).equal("code", code);
			// Asks the old store for the first page of up to three rows and keeps only the first,
			// so any further contracts with the same code are ignored.
			List<ContractInfoEntity> lists = _contractDao.getWhereEntityList(ContractInfoEntity.class, wheres, 0, 3);
			if (lists == null || lists.isEmpty())
				return ret;
			return lists.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return ret;
	}
	
	
	public void testData(String code) {
		String contractCode = code;
		
		ContractInfoEntity oldData = getContractInfo4Old(contractCode);
		ContractInfoEntity newData = _contractLogic.getContractInfoByCode(_corp_id, contractCode);
		
		logger.info("oldData:{}", JSONObject.toJSONString(oldData));
		logger.info("newData:{}", JSONObject.toJSONString(newData));
	}
	
	/**
	 * Copies the audit data of the old contract records onto the approved contracts
	 * and marks their service orders as financially approved.
	 */
	public void synData() {
		Long corpId = _corp_id;
		Integer pageSize = 1000;
		Integer pageNum = 0;
		
		String timeStr = "2019-01-18 00:00:01";
		Long maxTime = System.currentTimeMillis();

		try {
			// If parsing fails, maxTime keeps the current time, so every approved contract audited
			// before now is selected.
			maxTime = TimeUtils.getYMDHMTime(timeStr);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("auditState", AuditStateEnum.Pass.getIndex()).lt("auditTime", maxTime).orderAsc("id");
		
		List<ContractInfoEntity> lists;
		
		int ncount = 0;
		int noAuditTimeCount = 0;
		do {
			// pageNum is post-incremented, so the first request uses page 0.
			lists = _contractLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);
			if (lists == null || lists.isEmpty())
				break;
			
			for (ContractInfoEntity info : lists) {
				// Contracts absent from the old store are skipped and appear in neither count.
				ContractInfoEntity oldInfo =  getContractInfo4Old(info.getId());
				if (oldInfo == null)
					continue;
				
				Long auditTime = oldInfo.getAuditTime();
				if (auditTime == null) {
					noAuditTimeCount++;
					continue;
				}
				
				// Builds the update from an id-only clone, with just the audit fields set on it.
				ContractInfoEntity updateInfo = (ContractInfoEntity)HomeKeepingUtils.cloneEntityOnlyId(info);
				updateInfo.setAuditTime(auditTime);
				updateInfo.setAuditUser(oldInfo.getAuditUser());
				updateInfo.setAuditReson(oldInfo.getAuditReson());
				
				_contractLogic.update(updateInfo);
				
				List<HouseServiceOrderEntity> serviceOrderList = _serviceOrderLogic.getOrderByContract(corpId, info.getCode());
				// A contract with no service orders has already been updated here but skips the
				// count below, so ncount reports only contracts that had orders.
				if (serviceOrderList == null || serviceOrderList.isEmpty())
					continue;
				
				for (HouseServiceOrderEntity serviceOrder : serviceOrderList) {
					HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(serviceOrder);
					updateOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
					updateOrder.setFinancialAuditTime(oldInfo.getAuditTime());
					updateOrder.setFinancialAuditUser(oldInfo.getAuditUser());
					updateOrder.setFinancialAuditReson(oldInfo.getAuditReson());
					
					_serviceOrderLogic.update(updateOrder);
					// Re-syncs the worker-order link using the corp id and code of the order as
					// loaded.
					_houseWorkerOrderLinkLogic.updateOrderInfoByServiceOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
				}
				
				ncount++;
				// Logs progress at every 100th synced contract.
				if ((ncount%100) == 0) {
					logger.info("synData数量:{}", ncount);
				}
			}
			
		}while(lists!=null && lists.size()>=pageSize);

		// Caches are cleared only after all pages are processed, so cached entries stay stale
		// during the run.
		_contractLogic.delAllCache();
		_serviceOrderLogic.delAllCache();
		_houseWorkerOrderLinkLogic.delAllCache();
		// Reports the synced contracts and the contracts whose old record had no audit time.
		logger.info("完成：收款时间，同步老数据:{}, 没有收款时间的个数:{}", ncount, noAuditTimeCount);
	}
	
}
