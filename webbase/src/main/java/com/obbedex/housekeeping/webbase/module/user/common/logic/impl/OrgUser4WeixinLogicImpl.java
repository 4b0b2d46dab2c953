/*
 * Manages members bound through WeChat, keyed by org id, org type, weixinId and open id, or found
 * by a bound phone within a corp. Reads and counts go straight to the mapper, while the delete and
 * the sales unbind also clear each changed entity from the global cache. Phone lookups guard
 * against a null corp or an empty phone, and they log query errors and return an empty list or 0
 * instead. unBindSalesLink walks the bound members in pages of 100 and resets their sales fields
 * one row at a time.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4WechatMapper;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商家的会员信息
 */
public class OrgUser4WeixinLogicImpl extends MapperDao<OrgUser4WechatEntity> implements IOrgUser4WechatLogic {

	protected static final Logger logger = LoggerFactory.getLogger(OrgUser4WeixinLogicImpl.class);

	@Inject
	IOrgUser4WechatMapper _daoMapper;

	@Inject
	protected IGlobalService _globalService;

	@Inject
	public OrgUser4WeixinLogicImpl(IOrgUser4WechatMapper mapper) {
		super(mapper, OrgUser4WechatEntity.class);
	}

	@Override
	public List<OrgUser4WechatEntity> getOrgUser(Wheres where, Integer page, Integer pageSize) {
		return _daoMapper.getWhereEntityList(OrgUser4WechatEntity.class, where, page, pageSize);
	}

	@Override
	public IOrgUser4WechatMapper getDaoMapper() {
		return this._daoMapper;
	}

	@Override
	public long getShopUserCount(Wheres where) {
		return _daoMapper.getCountWhere(OrgUser4WechatEntity.class, where);
	}

	@Override
	public long deleteOrgUser(Long orgId, Integer orgType, String weixinId, String openId) {
		OrgUser4WechatEntity entity = new OrgUser4WechatEntity();
		entity.setOrgId(orgId);
		entity.setOrgType(orgType);
		entity.setWeixinId(weixinId);
		entity.setOpenId(openId);
		// There are no null checks: each argument is set on the sample as given, and the global
		// cache is cleared for that sample even when no row was deleted.
		long nok = _daoMapper.delete(entity);
		_globalService.cleanCache(entity);
		return nok;
	}

	@Override
	public OrgUser4WechatEntity getOrgUser(String weixinId, String openId, Long orgId, Integer orgType) {
		OrgUser4WechatEntity entity = new OrgUser4WechatEntity();
		entity.setWeixinId(weixinId);
		entity.setOpenId(openId);
		entity.setOrgId(orgId);
		entity.setOrgType(orgType);
		// Returns the first of any matching rows; no order is passed, so with several matches the
		// row returned is not fixed.
		List<OrgUser4WechatEntity> list = _daoMapper.find(entity, null, null, null);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public List<OrgUser4WechatEntity> getUserByBindTel(Long corpId, String tel) {
		if (corpId == null || StringUtils.isEmpty(tel)) {
			return Lists.newArrayList();
		}
		try {
			OrgUser4WechatEntity param = new OrgUser4WechatEntity();
			param.setCorpId(corpId);
			param.setMemberTel(tel);
			// Caps the result at 5 rows, while the overload that takes weixinId reads every match.
			List<OrgUser4WechatEntity> list = _daoMapper.find(param, null, 0, 5);
			if (list == null || list.isEmpty()) {
				return Lists.newArrayList();
			}
			return list;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	@Override
	public List<OrgUser4WechatEntity> getUserByBindTel(Long corpId, String weixinId, String tel) {
		if (corpId == null || StringUtils.isEmpty(tel)) {
			return Lists.newArrayList();
		}
		try {
			OrgUser4WechatEntity param = new OrgUser4WechatEntity();
			param.setCorpId(corpId);
			param.setMemberTel(tel);
			param.setWeixinId(weixinId);
			List<OrgUser4WechatEntity> list = _daoMapper.find(param, null, null, null);
			if (list == null || list.isEmpty()) {
				return Lists.newArrayList();
			}
			return list;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	@Override
	public long getUserCount4BindWechat(Long corpId, String wechatAppId, String tel) {
		if (corpId == null || StringUtils.isEmpty(tel)) {
			return 0;
		}
		try {
			OrgUser4WechatEntity param = new OrgUser4WechatEntity();
			param.setCorpId(corpId);
			param.setMemberTel(tel);
			param.setWeixinId(wechatAppId);
			return _daoMapper.getCount(param);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return 0;
	}

	@Override
	public long unBindSalesLink(Long salesUserId, Integer salesUserType) {
		if(salesUserId==null||salesUserType==null){
			return 0;
		}
		try {
			// 该销售关联的会员全部解绑
			Wheres wheres = Wheres.where().equal("salesUserId", salesUserId).equal("salesUserType", salesUserType);
			long unbindCount = 0;
			// The count is taken before any update and caps the loop, so the loop stops even if
			// updated rows kept matching.
			long total = this.getShopUserCount(wheres);
			Integer pageNo = 0;
			Integer pageSize = 100;
			List<OrgUser4WechatEntity> lists;
			do {
				// Rows updated here no longer match the filter, so the first page is read each time
				// to pick up the rows still bound.
				lists = this.findWhere(OrgUser4WechatEntity.class, wheres, pageNo, pageSize);
				if (lists == null || lists.size() < 1) {
					break;
				}
				for (OrgUser4WechatEntity user : lists) {
					// Updates a copy holding only the id plus the two reset fields, rather than
					// the loaded row.
					OrgUser4WechatEntity modify = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(user);
					modify.setSalesUserId(0L);
					modify.setSalesUserType(0);
					this.update(modify);
					this._globalService.cleanCache(modify);// 清理缓存 注意这里使用修改后的实体
					unbindCount++;
				}
			} while (lists.size() >= pageSize && unbindCount < total);

			return unbindCount;
		} catch (Exception e) {
			// An exception at any point is logged and 0 is returned, including after some rows
			// were already unbound.
			logger.error(e.getMessage(), e);
		}
		return 0;
	}

}
