/*
 * Annotation-driven data access for organization-user WeChat link rows, using only the inherited
 * generic operations with no added queries.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = OrgUser4WechatEntity.class)
public interface IShopUser4WeixinDao extends IDao<OrgUser4WechatEntity> {

}
