/*
 * Declares queries on WeChat-bound members of an org: paged and counted lookups by condition,
 * lookup and delete by org plus WeChat ids, lookups and counts by bound phone within a corp, and
 * clearing the sales link of every member tied to one salesperson.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4WechatMapper;

import java.util.List;

/**
 * 商家的会员信息
 */
public interface IOrgUser4WechatLogic extends IEntityLogic<OrgUser4WechatEntity> {
	List<OrgUser4WechatEntity> getOrgUser(Wheres wheres, Integer page, Integer pageSize);


	IOrgUser4WechatMapper getDaoMapper();


	long getShopUserCount(Wheres wheres);

	long deleteOrgUser(Long orgId, Integer orgType, String weixinId, String openId);

	OrgUser4WechatEntity getOrgUser(String weixinId, String openId, Long orgId, Integer orgType);

	List<OrgUser4WechatEntity> getUserByBindTel(Long corpId, String tel);

	List<OrgUser4WechatEntity> getUserByBindTel(Long corpId, String wechatAppId, String tel);


	long getUserCount4BindWechat(Long corpId, String wechatAppId, String tel);


	/**
	 * Returns how many members were unbound.
	 */
	long unBindSalesLink(Long salesUserId, Integer salesUserType);
}
