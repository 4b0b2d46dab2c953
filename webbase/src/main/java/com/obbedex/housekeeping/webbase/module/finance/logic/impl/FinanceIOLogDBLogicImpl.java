/*
 * Records money movements against contracts and house-service orders as FinanceIOLogEntity rows,
 * and reads them back page by page. The two add methods build a log stamped with the current time,
 * the acting user and an unaudited state, then save it through the inherited MapperDao. Failures
 * there are logged rather than thrown. The two list methods query by order id and order type,
 * newest doTime first.
 */
package com.obbedex.housekeeping.webbase.module.finance.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IFinanceIOLogMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinanceIOLogDBLogicImpl extends MapperDao<FinanceIOLogEntity> implements IFinanceIOLogDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(FinanceIOLogDBLogicImpl.class);
	/**
	 * The same mapper type is also passed to the superclass constructor, and getDao hands out this
	 * field-injected instance.
	 */
	@Inject
	IFinanceIOLogMapper _dao;

	@Inject
	public FinanceIOLogDBLogicImpl(IFinanceIOLogMapper mapper) {
		super(mapper, FinanceIOLogEntity.class);
	}

	@Override
	public IFinanceIOLogMapper getDao() {
		return _dao;
	}

	@Override
	public void addContractIoLog(ContractInfoEntity info, Long money, int ioType, String ioStyle,
			PlatformUserEntity doUser) {
		// Zero or negative amounts and missing inputs are dropped without a word, so callers get
		// no signal that nothing was written.
		if (info == null || money == null || money < 1 || doUser == null) {
			return;
		}

		// Only contracts whose audit state equals Pass get a log; a contract with no audit state
		// or any other state is skipped.
		if (info.getAuditState() == null || info.getAuditState() != AuditStateEnum.Pass.getIndex()) {
			return;
		}
		try {
			FinanceIOLogEntity log = new FinanceIOLogEntity();
			log.setCorpId(info.getCorpId());
			log.setOrderId(info.getId());
			log.setOrderType(OrderTypeEnum.contract.getIndex());
			log.setMoney(money);
			log.setIoType(ioType);
			log.setIoStyle(ioStyle);
			// Each new entry starts as AuditStateEnum.None, and doResult is always set to 1.
			log.setAuditState(AuditStateEnum.None.getIndex());
			log.setDoTime(System.currentTimeMillis());
			log.setDoUserId(doUser.getId());
			log.setDoResult(1);
			super.save(log);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	@Override
	public void addHouseOrderIoLog(HouseServiceOrderEntity order, Long money, int ioType, String ioStyle,
			PlatformUserEntity doUser) {
		// Unlike the contract variant, the order's audit state is not checked here.
		if (order == null || money == null || money < 1 || doUser == null) {
			return;
		}

		try {
			FinanceIOLogEntity log = new FinanceIOLogEntity();
			log.setCorpId(order.getCorpId());
			log.setOrderId(order.getId());
			log.setOrderType(OrderTypeEnum.service.getIndex());
			log.setAuditState(AuditStateEnum.None.getIndex());
			log.setMoney(money);
			log.setIoType(ioType);
			log.setIoStyle(ioStyle);
			log.setDoTime(System.currentTimeMillis());
			log.setDoUserId(doUser.getId());
			log.setDoResult(1);
			super.save(log);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public List<FinanceIOLogEntity> getContractLogList(Long contractId, Integer ioType, Integer pageNo,
			Integer pageSize) {
		// A missing or non-positive id yields null, while a query failure yields an empty list, so
		// callers must handle both.
		if (contractId == null || contractId < 1) {
			return null;
		}
		try {
			Wheres wheres = Wheres.where().equal("orderId", contractId)
					.equal("orderType", OrderTypeEnum.contract.getIndex()).equal("ioType", ioType).orderDesc("doTime");
			return super.findWhere(FinanceIOLogEntity.class, wheres, pageNo, pageSize);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	@Override
	public List<FinanceIOLogEntity> getServiceOrderLogList(Long orderId, Integer ioType, Integer pageNo,
			Integer pageSize) {
		if (orderId == null || orderId < 1) {
			return null;
		}
		try {
			Wheres wheres = Wheres.where().equal("orderId", orderId)
					.equal("orderType", OrderTypeEnum.service.getIndex()).equal("ioType", ioType).orderDesc("doTime");
			return super.findWhere(FinanceIOLogEntity.class, wheres, pageNo, pageSize);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}
}
