/*
 * Stores a corporation's invoicing details, keyed by organisation and tax code.
 * getInvoiceByTaxCode returns the single match, if any. updateOrSave uses that lookup to choose
 * between inserting a new row and updating the found one, copying address, name and bank fields
 * from the given info.
 */
package com.obbedex.housekeeping.webbase.module.finance.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceInvoiceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IFinanceInvoiceInfoMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinanceInvoiceInfoDBLogicImpl extends MapperDao<FinanceInvoiceInfoEntity>
		implements IFinanceInvoiceInfoDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(FinanceInvoiceInfoDBLogicImpl.class);

	@Inject
	public FinanceInvoiceInfoDBLogicImpl(IFinanceInvoiceInfoMapper mapper) {
		super(mapper, FinanceInvoiceInfoEntity.class);
	}

	@Override
	public FinanceInvoiceInfoEntity getInvoiceByTaxCode(Long orgId, Integer orgType, String taxNo) {
		// An empty tax code or a missing orgId or orgType returns null without querying.
		if (StringUtils.isEmpty(taxNo)) {
			return null;
		}
		if(orgId==null||orgType==null){
			return null;
		}
		FinanceInvoiceInfoEntity param = new FinanceInvoiceInfoEntity();
		param.setTaxCode(taxNo);
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		List<FinanceInvoiceInfoEntity> lists = super.find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return null;
		}
		// Two or more matches make checkArgument throw IllegalArgumentException, so duplicate rows
		// show up as an error instead of an arbitrary pick.
		Preconditions.checkArgument(lists.size() < 2);

		return lists.get(0);
	}

	@Override
	public void updateOrSave(CorpInfoEntity corp, FinanceInvoiceInfoEntity info) {
		if (info == null) {
			return;
		}
		if (corp == null) {
			return;
		}
		// An empty tax code cannot be looked up, so nothing is written.
		if (StringUtils.isEmpty(info.getTaxCode())) {
			return;
		}
		if (corp.getId() == null) {
			return;
		}
		try {
			// The lookup always uses the corp's id with the corp org type, not any orgId or
			// orgType held in info.
			FinanceInvoiceInfoEntity info2 = this.getInvoiceByTaxCode(corp.getId(), OrgTypeEnum.corp.getIndex(),
					info.getTaxCode());
			if (info2 == null) {
				info2 = new FinanceInvoiceInfoEntity();
				info2.setOrgId(corp.getId());
				info2.setOrgType(OrgTypeEnum.corp.getIndex());
				info2.setTaxCode(info.getTaxCode());
				info2.setAddress(info.getAddress());
				info2.setCorpName(info.getCorpName());
				info2.setBankName(info.getBankName());
				info2.setBankAccount(info.getBankAccount());
				super.save(info2);
			} else {
				// Only address, corp name and bank fields are overwritten; the found row keeps its
				// stored orgId, orgType and tax code.
				info2.setAddress(info.getAddress());
				info2.setCorpName(info.getCorpName());
				info2.setBankName(info.getBankName());
				info2.setBankAccount(info.getBankAccount());
				super.update(info2);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
