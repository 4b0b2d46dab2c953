/*
 * Declares the MyBatis mapper for OrgElectricalOrderEntity, adding two report queries whose SQL
 * ElectricalOrderSql builds at call time from the given Wheres and category.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.mapper;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.order.electrical.sql.ElectricalOrderSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IOrgElectricalOrderMapper extends EntityMapper<OrgElectricalOrderEntity> {


	/**
	 * MyBatis hands both arguments to genSql4OrderCount; as they are unnamed they bind as param1
	 * and param2, which is why the generated SQL refers to #{param2}.
	 */
	@SelectProvider(type = ElectricalOrderSql.class, method="genSql4OrderCount")
	long getOrderCount(Wheres wheres, String category);

	/**
	 * The summing query has no GROUP BY, so the list holds the single summed row mapped onto an
	 * entity.
	 */
	@SelectProvider(type = ElectricalOrderSql.class, method="genStatsPaymentSql")
	List<OrgElectricalOrderEntity> statsOrderPayment(Wheres wheres, String category);
}
