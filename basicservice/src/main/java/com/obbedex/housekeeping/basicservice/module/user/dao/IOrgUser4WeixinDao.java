package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

import java.util.List;

/**
 * 门店 微信用户 dao
 */
@Dao(entityClass = OrgUser4WechatEntity.class)
public interface IOrgUser4WeixinDao extends
		IDao<OrgUser4WechatEntity> {

	/**
	 * 根据sql条件查询记录
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
	List<OrgUser4WechatEntity> findBySql(String sql);
	
	/**
	 * 根据sql条件获取记录总数
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_COUNT, condition = "")
	int getCountBySql(String sql);
}
