/*
 * Serves a POST endpoint that reports order counts and payment sums for the calling
 * business-partner organisation over a time window, broken down by customer city, district and
 * community. The handler checks the login token and organisation, then passes one shared HashMap
 * through twelve aggregation methods in turn. Each method runs a grouped SQL query over
 * house-service orders, contracts or e-shop orders. It merges the rows into the map under a key
 * built from the three address parts, creating a StatsObj the first time it sees a key and adding
 * to one of its fields otherwise. The map's values become the response list. A method whose query
 * throws only logs the error, so its column stays zero while the others still fill.
 */
package com.obbedex.housekeeping.webapi.module.bpmgr.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.IMgrStatsLogic;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes below are relative to this base path and produce JSON.
 */
@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/bp")
@Produces("application/json")
public class BPStatsController extends ApiBaseController
{
	protected final static Logger logger = LoggerFactory.getLogger(BPStatsController.class);
	
	/**
	 * Source of the grouped house-service order queries: all four sandan columns, plus the
	 * finished and unfinished columns of both the contract group and the eorder group.
	 */
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	/**
	 * Queried for the contract count and contract payment columns, which are filtered by the
	 * contract's own audit time rather than by financial audit time.
	 */
	@Inject
	IContractInfoDBLogic _contractInfoLogic;
	/**
	 * Queried for the eorder count and eorder payment columns, which are filtered on successful
	 * payment and on payment time.
	 */
	@Inject
	IOrgElectricalOrderDBLogic _eshopOrderLogic;
	@Inject
	IMgrStatsLogic _msgStatsLogic;
	@Inject
	IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
	
	/**
	 * One result row per address key: three dimension strings plus twelve Long counters in three
	 * groups of four (sandan, contract, eorder). Both constructors call init, so every counter
	 * starts at 0. That lets the stats methods add to an existing entry without unboxing a null
	 * Long.
	 */
	class StatsObj
	{
		private Long bpId;
		
		//统计维度
		private String customerCity;	//统计维度
		private String customerDistrict;	//统计维度
		/**
		 * Every query filters out a null community, so entries built from query rows never hold
		 * null here. City and district have no such filter and can be null.
		 */
		private String customerCommunity;	//统计维度 如果为null的都不统计

		
		/**
		 * Count of financially approved orders that have neither an eorderCode nor a contractNo,
		 * filled by statsOrderCount4sandan.
		 */
		private Long orderCount4sandan;
		/**
		 * Sum of actual_payment over the same set of orders as the count above.
		 */
		private Long orderPayment4sandan;
		private Long orderPayment4Finished4sandan;	//实际收款
		private Long orderPayment4Unfinished4sandan;	//预期收款
		
		/**
		 * Contract count and payment come from the contract table. The finished and unfinished
		 * pair below comes from house-service orders that carry a contractNo.
		 */
		private Long orderCount4contract;	//业务单量
		private Long orderPayment4contract;
		private Long orderPayment4Finished4contract;	//实际收款
		private Long orderPayment4Unfinished4contract;	//预期收款
		
		/**
		 * Count and payment come from the e-shop order table, filtered by payTime. The finished
		 * and unfinished pair comes from house-service orders that carry an eorderCode, filtered
		 * by financial audit time.
		 */
		private Long orderCount4eorder;	//业务单量
		private Long orderPayment4eorder;
		private Long orderPayment4Finished4eorder;	//实际收款
		private Long orderPayment4Unfinished4eorder;	//预期收款
		
		
		public StatsObj() {
			init();
		}
		
		public StatsObj(String customerCity, String customerDistrict, String customerCommunity) {
			this.customerCity = customerCity;
			this.customerDistrict = customerDistrict;
			this.customerCommunity = customerCommunity;
			init();
		}
		
		/**
		 * Sets all twelve counters to 0 and leaves the address fields and bpId untouched.
		 */
		void init()
		{
			orderCount4sandan = 0l;
			orderPayment4sandan = 0l;
			orderPayment4Finished4sandan = 0l;
			orderPayment4Unfinished4sandan = 0l;
			
			orderCount4contract = 0l;
			orderPayment4contract = 0l;
			orderPayment4Finished4contract = 0l;
			orderPayment4Unfinished4contract = 0l;
			orderCount4eorder = 0l;
			orderPayment4eorder = 0l;
			orderPayment4Finished4eorder = 0l;
			orderPayment4Unfinished4eorder = 0l;
		}
		
		/**
		 * Builds the same string that getStatsKey builds for entity rows: city, then district,
		 * then community, concatenated. So an entry's key matches the map key it is stored under.
		 * Java renders a null part as the text null.
		 */
		public String getKey()
		{
			return customerCity+customerDistrict+customerCommunity;
		}

		public Long getBpId() {
			return bpId;
		}

		public void setBpId(Long bpId) {
			this.bpId = bpId;
		}

		public String getCustomerCity() {
			return customerCity;
		}

		public void setCustomerCity(String customerCity) {
			this.customerCity = customerCity;
		}

		public String getCustomerDistrict() {
			return customerDistrict;
		}

		public void setCustomerDistrict(String customerDistrict) {
			this.customerDistrict = customerDistrict;
		}

		public String getCustomerCommunity() {
			return customerCommunity;
		}

		public void setCustomerCommunity(String customerCommunity) {
			this.customerCommunity = customerCommunity;
		}

		public Long getOrderCount4sandan() {
			return orderCount4sandan;
		}

		public void setOrderCount4sandan(Long orderCount4sandan) {
			this.orderCount4sandan = orderCount4sandan;
		}

		public Long getOrderPayment4sandan() {
			return orderPayment4sandan;
		}

		public void setOrderPayment4sandan(Long orderPayment4sandan) {
			this.orderPayment4sandan = orderPayment4sandan;
		}

		public Long getOrderPayment4Finished4sandan() {
			return orderPayment4Finished4sandan;
		}

		public void setOrderPayment4Finished4sandan(Long orderPayment4Finished4sandan) {
			this.orderPayment4Finished4sandan = orderPayment4Finished4sandan;
		}

		public Long getOrderPayment4Unfinished4sandan() {
			return orderPayment4Unfinished4sandan;
		}

		public void setOrderPayment4Unfinished4sandan(Long orderPayment4Unfinished4sandan) {
			this.orderPayment4Unfinished4sandan = orderPayment4Unfinished4sandan;
		}

		public Long getOrderCount4contract() {
			return orderCount4contract;
		}

		public void setOrderCount4contract(Long orderCount4contract) {
			this.orderCount4contract = orderCount4contract;
		}

		public Long getOrderPayment4contract() {
			return orderPayment4contract;
		}

		public void setOrderPayment4contract(Long orderPayment4contract) {
			this.orderPayment4contract = orderPayment4contract;
		}

		public Long getOrderPayment4Finished4contract() {
			return orderPayment4Finished4contract;
		}

		public void setOrderPayment4Finished4contract(Long orderPayment4Finished4contract) {
			this.orderPayment4Finished4contract = orderPayment4Finished4contract;
		}

		public Long getOrderPayment4Unfinished4contract() {
			return orderPayment4Unfinished4contract;
		}

		public void setOrderPayment4Unfinished4contract(Long orderPayment4Unfinished4contract) {
			this.orderPayment4Unfinished4contract = orderPayment4Unfinished4contract;
		}

		public Long getOrderCount4eorder() {
			return orderCount4eorder;
		}	

		public void setOrderCount4eorder(Long orderCount4eorder) {
			this.orderCount4eorder = orderCount4eorder;
		}

		public Long getOrderPayment4eorder() {
			return orderPayment4eorder;
		}

		public void setOrderPayment4eorder(Long orderPayment4eorder) {
			this.orderPayment4eorder = orderPayment4eorder;
		}

		public Long getOrderPayment4Finished4eorder() {
			return orderPayment4Finished4eorder;
		}

		public void setOrderPayment4Finished4eorder(Long orderPayment4Finished4eorder) {
			this.orderPayment4Finished4eorder = orderPayment4Finished4eorder;
		}

		public Long getOrderPayment4Unfinished4eorder() {
			return orderPayment4Unfinished4eorder;
		}

		public void setOrderPayment4Unfinished4eorder(Long orderPayment4Unfinished4eorder) {
			this.orderPayment4Unfinished4eorder = orderPayment4Unfinished4eorder;
		}
	}
	
	/**
	 * Map key for a grouped order row: the three address parts concatenated in the same order as
	 * StatsObj.getKey. Example: city A, district B and community C give ABC, while a null city
	 * gives nullBC.
	 */
	private String getStatsKey(HouseServiceOrderEntity orderEntity)
	{
		if(orderEntity==null)
			return null;
		return orderEntity.getCustomerCity()+orderEntity.getCustomerDistrict()+orderEntity.getCustomerCommunity();
	}
	
	/**
	 * Contract rows use city, district and community instead of the customer-prefixed columns. The
	 * key is built in the same order, so contract totals land on the same entry as order totals
	 * for that address.
	 */
	private String getStatsKey(ContractInfoEntity contractInfoEntity)
	{
		if(contractInfoEntity==null)
			return null;
		return contractInfoEntity.getCity()+contractInfoEntity.getDistrict()+contractInfoEntity.getCommunity();
	}
	
	/**
	 * E-shop order rows follow the same key rule as house-service rows.
	 */
	private String getStatsKey(OrgElectricalOrderEntity orderEntity)
	{
		if(orderEntity==null)
			return null;
		return orderEntity.getCustomerCity()+orderEntity.getCustomerDistrict()+orderEntity.getCustomerCommunity();
	}
	
	/*
	 * 统计散单（无电商单号、无合同号）财务审核通过的订单量，按财务审核时间筛选
	 * 按客户地址（城市、区县、小区）分组
	 */
	void statsOrderCount4sandan(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		// Any exception is logged and swallowed. A failing query leaves this column at 0, and the
		// remaining methods still run.
		try {
			// Both time bounds are exclusive, so an order audited exactly at startTime or at
			// endTime is not counted.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
					.isNull("eorderCode")
					.isNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			// Selects one row per distinct city, district and community triple. The count(1) alias
			// is read back through getCount.
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, count(1) as count",
					"group by customer_city, customer_district,customer_community", null, null);
			
			// With no matching rows, the map is left as it was.
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				// Guards the addition below, which would throw when unboxing a null Long.
				if(orderEntity.getCount()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				// An entry may already exist from an earlier method in the sequence, since all
				// twelve methods share this map.
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					// First time this address is seen: the new entry's other eleven counters start
					// at 0 through init.
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderCount4sandan(orderEntity.getCount());
					
					statsObjMap.put(key, obj);
				}else {
					// Adds rather than overwrites, so any value already in this counter is kept.
					// Example: an existing 3 plus a row count of 2 gives 5.
					obj.setOrderCount4sandan(obj.getOrderCount4sandan()+orderEntity.getCount());
				}
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	/*
	 * 统计散单（无电商单号、无合同号）财务审核通过的收款额，按财务审核时间筛选
	 * 按客户地址（城市、区县、小区）分组
	 */
	void statsOrderPayment4sandan(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Same filters as the sandan count, so the count and the payment describe the same set
			// of orders.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
					.isNull("eorderCode")
					.isNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			// sum(actual_payment) is read back through getActualPayment. A group whose payments
			// are all null yields a null sum, which is skipped below.
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4sandan(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4sandan(obj.getOrderPayment4sandan()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	/*
	 * 统计散单中已审核通过且已完工的收款额
	 */
	void statsOrderPayment4Finished4sandan(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Narrows the sandan set to orders that also pass auditState and whose orderProgress
			// is finished. The time window stays on financialAuditTime.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
					.isNull("eorderCode")
					.isNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Finished4sandan(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4Finished4sandan(obj.getOrderPayment4Finished4sandan()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	/*
	 * 统计散单中财务审核通过但尚未完工的收款额
	 */
	void statsOrderPayment4Unfinished4sandan(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Unfinished is decided by auditState None alone, not by orderProgress.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核通过
					.equal("auditState", AuditStateEnum.None.getIndex())//未完工
					.isNull("eorderCode")
					.isNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Unfinished4sandan(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4Unfinished4sandan(obj.getOrderPayment4Unfinished4sandan()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/*
	 * 统计合作伙伴审核通过的合同量，按审核时间筛选
	 * 按城市、区县、小区分组
	 */
	void statsOrderCount4contract(Long bpId, Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Filters contract records on their own auditState and auditTime, not on financial
			// audit, and drops contracts with no community.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.notNull("community")
					.lt("auditTime", endTime)
					.gt("auditTime", startTime);
			// Contract columns carry no customer prefix and are aliased to the entity's property
			// names, so getCity, getDistrict and getCommunity return the group values.
			List<ContractInfoEntity> orderlist = _contractInfoLogic.getDao().getWhereEntityWithGroupBy(ContractInfoEntity.class,
					wheres, "", "city as city,district as district, community as community, count(1) as count",
					"group by city, district,community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(ContractInfoEntity contract : orderlist)
			{
				if(contract.getCount()==null)
					continue;
				
				String key = getStatsKey(contract);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(contract.getCity(),contract.getDistrict(), contract.getCommunity());
					obj.setOrderCount4contract(contract.getCount());
					
					statsObjMap.put(key, obj);
				}else {
					// Example: the sandan queries have already created key ABC, and a contract row
					// for ABC with count 4 raises orderCount4contract from 0 to 4.
					obj.setOrderCount4contract(obj.getOrderCount4contract()+contract.getCount());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	
	
	
	/*
	 * 统计合作伙伴审核通过的合同收款额，按审核时间筛选
	 * 按城市、区县、小区分组
	 */
	void statsOrderPayment4contract(Long bpId, Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Same contract filters as the contract count, summing the contract table's
			// actual_payment.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.notNull("community")
					.lt("auditTime", endTime)
					.gt("auditTime", startTime);
			List<ContractInfoEntity> orderlist = _contractInfoLogic.getDao().getWhereEntityWithGroupBy(ContractInfoEntity.class,
					wheres, "", "city as city,district as district, community as community, sum(actual_payment) as actualPayment",
					"group by city, district,community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(ContractInfoEntity contract : orderlist)
			{
				if(contract.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(contract);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(contract.getCity(),contract.getDistrict(), contract.getCommunity());
					obj.setOrderPayment4contract(contract.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4contract(obj.getOrderPayment4contract()+contract.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	/*
	 * 统计关联合同号的订单中已审核通过且已完工的收款额
	 */
	void statsOrderPayment4Finished4contract(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Reads house-service orders, not contracts. It takes orders that have a contractNo
			// and no eorderCode, passed both audits and are finished, within the
			// financialAuditTime window. Its total can therefore cover different records than
			// orderPayment4contract.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
					.isNull("eorderCode")
					.notNull("contractNo")
					.notNull("customerCommunity")//没有小区的订单不统计
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Finished4contract(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4Finished4contract(obj.getOrderPayment4Finished4contract()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	/*
	 * 统计关联合同号的订单中财务审核通过但尚未完工的收款额
	 */
	void statsOrderPayment4Unfinished4contract(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Contract-linked house-service orders that passed financial audit while their
			// auditState is still None.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
					.equal("auditState", AuditStateEnum.None.getIndex())
					.isNull("eorderCode")
					.notNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Unfinished4contract(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4Unfinished4contract(obj.getOrderPayment4Unfinished4contract()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	
	/*
	 * 统计支付成功的电商订单量，按支付时间筛选
	 * 按客户地址（城市、区县、小区）分组
	 */
	void statsOrderCount4eorder(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// An e-shop order counts once its payStatus is PAY_SUCCESS, within the payTime window
			// with both bounds exclusive.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())//支付完成
					.notNull("customerCommunity")
					.lt("payTime", endTime)
					.gt("payTime", startTime);
			// Uses the e-shop order DAO with the same grouping and alias scheme as the
			// house-service queries.
			List<OrgElectricalOrderEntity> orderlist = _eshopOrderLogic.getDao().getWhereEntityWithGroupBy(OrgElectricalOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, count(1) as count",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(OrgElectricalOrderEntity eorder : orderlist)
			{
				if(eorder.getCount()==null)
					continue;
				
				String key = getStatsKey(eorder);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(eorder.getCustomerCity(),eorder.getCustomerDistrict(), eorder.getCustomerCommunity());
					obj.setOrderCount4eorder(eorder.getCount());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderCount4eorder(obj.getOrderCount4eorder()+eorder.getCount());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/*
	 * 统计支付成功的电商订单收款额，按支付时间筛选
	 * 按客户地址（城市、区县、小区）分组
	 */
	void statsOrderPayment4eorder(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Same filters as the e-order count, so the count and the sum cover the same orders.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())//支付完成
					.notNull("customerCommunity")
					.lt("payTime", endTime)
					.gt("payTime", startTime);
			List<OrgElectricalOrderEntity> orderlist = _eshopOrderLogic.getDao().getWhereEntityWithGroupBy(OrgElectricalOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(OrgElectricalOrderEntity eorder : orderlist)
			{
				if(eorder.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(eorder);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(eorder.getCustomerCity(),eorder.getCustomerDistrict(), eorder.getCustomerCommunity());
					obj.setOrderPayment4eorder(eorder.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4eorder(obj.getOrderPayment4eorder()+eorder.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/*
	 * 统计关联电商单号的订单中已审核通过且已完工的收款额
	 */
	void statsOrderPayment4Finished4eorder(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// House-service orders that carry an eorderCode and no contractNo, passed both audits
			// and are finished. They are windowed by financialAuditTime, not payTime.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
					.notNull("eorderCode")
					.isNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Finished4eorder(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4Finished4eorder(obj.getOrderPayment4Finished4eorder()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/*
	 * 统计关联电商单号的订单中财务审核通过但尚未完工的收款额
	 */
	void statsOrderPayment4Unfinished4eorder(Long bpId,Long startTime, Long endTime, Map<String,StatsObj> statsObjMap)
	{
		try {
			// Same e-order link filters, with auditState None marking the order as unfinished.
			Wheres wheres = Wheres.where().equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核通过
					.equal("auditState", AuditStateEnum.None.getIndex())//未完工
					.notNull("eorderCode")
					.isNull("contractNo")
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)
					.gt("financialAuditTime", startTime);
			List<HouseServiceOrderEntity> orderlist = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
					wheres, "", "customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
					"group by customer_city, customer_district,customer_community", null, null);
			
			if(orderlist==null || orderlist.size()<1)
				return;
			
			for(HouseServiceOrderEntity orderEntity : orderlist)
			{
				if(orderEntity.getActualPayment()==null)
					continue;
				
				String key = getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj==null)
				{
					obj = new StatsObj(orderEntity.getCustomerCity(),orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Unfinished4eorder(orderEntity.getActualPayment());
					
					statsObjMap.put(key, obj);
				}else {
					obj.setOrderPayment4Unfinished4eorder(obj.getOrderPayment4Unfinished4eorder()+orderEntity.getActualPayment());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * The body is a JSON string holding startTime and endTime, and optionally orgId and orgType.
	 * Code 0 means success, with the rows in data. Code -1 means the user has no corp or the time
	 * range is missing. Code -2 means the org is not the caller's own business-partner org. A
	 * thrown exception yields the system-error code.
	 */
	@POST
	@Path("order/stats1")
	@RequiresPermissions("mgr.stats.bp.stats")
	@NoPermession
	@Produces("application/json")
	@PermissionName("合作伙伴相关的统计")
	public MsgResponse statsOrderPayment(@Context HttpRequest request,@HeaderParam("Authorization") String cookie, String queryString) {
		// Starts as success. Each rejection below overwrites the code and message and returns
		// early.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			// checkLogin fills msg on failure, so the response is returned as checkLogin left it.
			if (checkLogin(loginUser,msg)==false)//登陆验证
				return msg;
			// A user whose corpId is null or below 1 is refused before the body is parsed.
			if(loginUser.getCorpId()==null || loginUser.getCorpId()<1L)
			{
				msg.setCode(-1L);
				msg.setMsg("没有权限");
				return msg;
			}	
			
			// A body that is not valid JSON throws here and is answered by the outer catch.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// If either orgId or orgType is missing, both come from the login user, so a
			// half-filled pair from the body is ignored.
			if (orgId ==null || orgType==null) {
				orgId = loginUser.getOrgId();
				orgType = loginUser.getOrgType();
			}
			// The target must be a business-partner org and must match the caller's own orgId and
			// orgType. Example: a caller with orgId 7 who sends orgId 5 gets code -2. If the
			// caller's org type is null and the body omits it, intValue throws and the catch
			// reports a system error.
			if(orgType.intValue()!= OrgTypeEnum.businessPartners.getIndex()
					|| !Objects.equals(orgId, loginUser.getOrgId())
					|| !Objects.equals(orgType, loginUser.getOrgType())) {
				msg.setCode(-2l);
				msg.setMsg("没有权限");
				return msg;
			}
			// Both values are compared directly with the stored time columns. Since every query
			// needs time > startTime and time < endTime, a startTime not below endTime matches no
			// rows.
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			if(startTime==null || endTime==null)
			{
				msg.setCode(-1l);
				msg.setMsg("请选择时间范围");
				return msg;
			}
			
			// Shared accumulator keyed by address string. Being a HashMap, it gives the response
			// list no defined order.
			Map<String ,StatsObj> statsObjMap = Maps.newHashMap();//统计结果
			
			// orgId is passed as bpId to every query. The twelve calls write separate counters and
			// each either adds to an entry or creates one, so their order does not change the
			// result.
			statsOrderCount4sandan(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4sandan(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4Finished4sandan(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4Unfinished4sandan(orgId,startTime, endTime, statsObjMap);
			
			// Contract group: count and payment from contract records, then finished and
			// unfinished from contract-linked orders.
			statsOrderCount4contract(orgId, startTime, endTime, statsObjMap);
			statsOrderPayment4contract(orgId, startTime, endTime, statsObjMap);
			statsOrderPayment4Finished4contract(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4Unfinished4contract(orgId,startTime, endTime, statsObjMap);
			
			// E-order group: count and payment from e-shop orders, then finished and unfinished
			// from orders that carry an eorderCode.
			statsOrderCount4eorder(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4eorder(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4Finished4eorder(orgId,startTime, endTime, statsObjMap);
			statsOrderPayment4Unfinished4eorder(orgId,startTime, endTime, statsObjMap);
			
			// Each entry becomes one address row. An address with no matching records in any of
			// the twelve queries does not appear.
			msg.getData().addAll(statsObjMap.values());
			
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The exception message is passed to the client as msg.
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
}
