/*
 * Serves a POST endpoint that reports order statistics for one business-partner organisation over
 * a time window. The result has one row per city, district and community, followed by a closing
 * total row. The handler checks the caller's login and organisation, then runs twelve stats
 * methods in turn. Each method performs one grouped lookup and folds its count or summed payment
 * into a single shared map, keyed by partner id plus location text, writing only its own column of
 * StatsObj. Each method swallows its own exceptions, so a failed lookup leaves its column at
 * whatever was added before the failure while the others still report; computeTotal then sums
 * every column across the rows.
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
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/bp")
@Produces("application/json")
public class BPStatsController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(BPStatsController.class);
	/**
	 * Source of the loose-order and contract-linked service order queries, and of statsEshopOrder,
	 * which feeds the finished and unfinished group-buy payment columns.
	 */
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	/**
	 * Queried only by the contract count and contract payment methods, which filter the contract
	 * table by its own audit state and audit time.
	 */
	@Inject
	IContractInfoDBLogic _contractInfoLogic;
	/**
	 * Queried by the group-buy count and payment methods, which filter electrical orders by pay
	 * status and pay time rather than by any audit.
	 */
	@Inject
	IOrgElectricalOrderDBLogic _eshopOrderLogic;
	@Inject
	IMgrStatsLogic _msgStatsLogic;
	@Inject
	IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
	
	/**
	 * One output row: the location identity plus twelve Long counters, four per order kind (count,
	 * total payment, finished payment, unfinished payment). A stats method creates an instance the
	 * first time it sees a key, and the instances are added directly to the response data list.
	 */
	class StatsObj{
		/**
		 * Partner organisation id of the row; on the total row it is the requested orgId, while
		 * city and district stay null.
		 */
		private Long bpId;
		private String customerCity;
		private String customerDistrict;
		private String customerCommunity;
		private Long orderCount4sandan;//散单数量
		private Long orderPayment4sandan;//散单金额
		private Long orderPayment4Finished4sandan;//已完成散单金额
		private Long orderPayment4Unfinished4sandan;//未完成散单金额
		private Long orderCount4contract;//合同数量
		private Long orderPayment4contract;//合同金额
		private Long orderPayment4Finished4contract;//已完成合同金额
		private Long orderPayment4Unfinished4contract;//未完成合同金额
		private Long orderCount4eorder;//团购的数量
		private Long orderPayment4eorder;//团购的金额
		private Long orderPayment4Finished4eorder;//已完成团购金额
		private Long orderPayment4Unfinished4eorder;//未完成团购金额
		
		/**
		 * Used only for the total row: the location fields stay null and computeTotal fills bpId
		 * and community itself.
		 */
		public StatsObj() {
			init();
		}
		
		/**
		 * Used by every stats method when a key is first seen; the counters start at zero and the
		 * creating method then sets only its own column.
		 */
		public StatsObj(Long bpId,String customerCity,String customerDistrict, String customerCommunity) {
			this.bpId = bpId;
			this.customerCity = customerCity;
			this.customerDistrict = customerDistrict;
			this.customerCommunity = customerCommunity;
			init();
		}
		
		/**
		 * Every counter must start at 0 rather than null, because the accumulate branches compute
		 * getX() plus a value and computeTotal uses +=. Both unbox the Long and would throw
		 * NullPointerException on null. A row first created by the contract count query therefore
		 * shows 0 in every column that no query filled.
		 */
		void init(){
			orderCount4sandan = 0l;//散单数量
			orderPayment4sandan = 0l;//散单金额
			orderPayment4Finished4sandan = 0l;//已完成散单金额
			orderPayment4Unfinished4sandan = 0l;//未完成散单金额
			orderCount4contract =0l;//合同数量
			orderPayment4contract=0l;//合同金额
			orderPayment4Finished4contract=0l;//已完成合同金额
			orderPayment4Unfinished4contract=0l;//未完成合同金额
			orderCount4eorder=0l;//团购的数量
			orderPayment4eorder=0l;//团购的金额
			orderPayment4Finished4eorder=0l;//已完成团购金额
			orderPayment4Unfinished4eorder=0l;//未完成团购金额
		}
		
		/**
		 * Ignored by Jackson so it does not appear as an extra JSON field. It joins only the three
		 * location parts and is not the key the stats methods use, since theirs also begins with
		 * the partner id.
		 */
		@JsonIgnore
		public String getKey(){
			return customerCity + customerDistrict + customerCommunity;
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
	 * Map key format shared by all three overloads: partner id, then city, district and community,
	 * joined with no separator. For bpId 12, city "A", district "B" and community "C" the key is
	 * "12ABC", and a null part appears as the text "null". The overloads must build the same
	 * layout so that rows for one location from different tables merge into one StatsObj.
	 */
	private String getStatsKey(HouseServiceOrderEntity orderEntity){
		if(orderEntity == null){
			return null;
		}
		return "" + orderEntity.getBpId() + orderEntity.getCustomerCity() + orderEntity.getCustomerDistrict() + orderEntity.getCustomerCommunity();
	}

	/**
	 * Contracts keep location in city, district and community rather than customer-prefixed
	 * fields, but the key layout matches the order overloads, so contract rows join the same
	 * StatsObj as order rows for that place.
	 */
	private String getStatsKey(ContractInfoEntity contractInfoEntity){
		if(contractInfoEntity == null){
			return null;
		}
		return "" + contractInfoEntity.getBpId() + contractInfoEntity.getCity() + contractInfoEntity.getDistrict() + contractInfoEntity.getCommunity();
	}

	private String getStatsKey(OrgElectricalOrderEntity orderEntity){
		if(orderEntity == null){
			return null;
		}
		return "" + orderEntity.getBpId() + orderEntity.getCustomerCity() + orderEntity.getCustomerDistrict() + orderEntity.getCustomerCommunity();
	}
	
	/**
	 * Counts loose orders: financial audit passed, no group-buy code, no contract number, a known
	 * community, and an audit time strictly inside the window. With startTime 1000 and endTime
	 * 2000, orders audited at exactly 1000 or 2000 are left out and one audited at 1500 is
	 * counted. The select list aliases count(1) to the count property read below.
	 */
	void statsOrderCount4sandan(Long bpId,Long startTime, Long endTime,
					Map<String, StatsObj> statsObjMap){
		try{
			//查询散单的数量
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核已通过
					.isNull("eorderCode")//没有团购订单
					.isNull("contractNo")//没有合同号
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)//审核时间前
					.gt("financialAuditTime", startTime);//审核时间后
			
			//查询时以bpid,customerCity, customerDistrict, customerCommunity分组,散单
			List<HouseServiceOrderEntity> orderlist = 
					_houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
							HouseServiceOrderEntity.class,
							wheres,"",
							"bp_id as bpId, customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, count(1) as count",
							"group by bp_id, customer_city, customer_district,customer_community", null, null);
			
			// An empty result leaves this column at zero for every row; this method logs nothing
			// in that case.
			if(orderlist == null || orderlist.size()<1){
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				// A group whose aggregate came back null is skipped so the Long addition below
				// never unboxes null.
				if(orderEntity.getCount()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				// The first time any of the twelve methods sees this key, the row is created with
				// this column set. When an earlier method already made the row, this column is
				// added to its current value, which is still 0 because only this method writes it.
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderCount4sandan(orderEntity.getCount());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderCount4sandan(obj.getOrderCount4sandan()+orderEntity.getCount());
				}
			}
			
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Uses exactly the filter of statsOrderCount4sandan, so this column totals actual_payment over
	 * the same orders that column counts, whatever their progress state.
	 */
	void statsOrderPayment4sandan(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询散单的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核已通过
					.isNull("eorderCode")//没有团购订单
					.isNull("contractNo")//没有合同号
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)//审核时间前
					.gt("financialAuditTime", startTime);//审核时间后
			
			List<HouseServiceOrderEntity> orderlist = 
					_houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
							HouseServiceOrderEntity.class,
							wheres,"",
							"bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
							"group by bp_id,customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("散单金额的统计-没有数据");
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				// SQL sum yields null for a group where every actual_payment is null; such groups
				// are skipped rather than added.
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4sandan(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4sandan(obj.getOrderPayment4sandan()+orderEntity.getActualPayment());
				}
			}
			
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * The loose-order filter plus orderProgress equal to finished, summing actual_payment per
	 * partner and location.
	 */
	void statsOrderPayment4Finished4sandan(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询已完成散单的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核已通过
					.equal("orderProgress",Order4ProgressEnum.finished.getIndex())//已完成
					.isNull("eorderCode")//没有团购订单
					.isNull("contractNo")//没有合同号
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)//审核时间前
					.gt("financialAuditTime", startTime);//审核时间后
			
			List<HouseServiceOrderEntity> orderlist = 
					_houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
							HouseServiceOrderEntity.class,
							wheres,"",
                            "bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
							"group by bp_id,customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("已完成散单金额-没有数据");
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Finished4sandan(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4Finished4sandan(obj.getOrderPayment4Finished4sandan()+orderEntity.getActualPayment());
				}
			}
			
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * The loose-order filter restricted to orders still in progress, summing actual_payment per
	 * partner and location.
	 */
	void statsOrderPayment4Unfinished4sandan(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询未完成散单的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核已通过
					.isNull("eorderCode")//没有团购订单
					.isNull("contractNo")//没有合同号
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)//审核时间前
					.gt("financialAuditTime", startTime);//审核时间后
			
			// The five progress states form one group joined to the base filter with and(...), so
			// an order must pass every base condition and hold one of these five states. If
			// progress states other than finished and these five exist, such orders count toward
			// orderPayment4sandan but toward neither the finished nor the unfinished column.
			wheres = wheres.and(Wheres.where().equal("orderProgress",Order4ProgressEnum.none.getIndex())//还没进入执行流程的
							.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())//等待确认中
							.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())//已确认
							.orEqual("orderProgress", Order4ProgressEnum.working.getIndex())//服务中
							.orEqual("orderProgress", Order4ProgressEnum.preDispatch.getIndex())//预派单状态
			);
			
			List<HouseServiceOrderEntity> orderlist = 
					_houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
							HouseServiceOrderEntity.class,
							wheres,"",
                            "bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
							"group by bp_id,customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("未完成散单金额-没有数据");
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Unfinished4sandan(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4Unfinished4sandan(obj.getOrderPayment4Unfinished4sandan()+orderEntity.getActualPayment());
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Counts contracts whose contract audit passed within the strict auditTime window and that
	 * have a community, grouped per partner and location from the contract table.
	 */
	void statsOrderCount4contract(Long bpId,Long startTime, Long endTime, Map<String, StatsObj> statsObjMap){
		try{
			//查询合同的数量
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("auditState", AuditStateEnum.Pass.getIndex())//合同审核已通过
					.notNull("community")
					.lt("auditTime", endTime)//审核时间前
					.gt("auditTime", startTime);//审核时间后
			
			// Columns are aliased to the contract entity's own property names (city, district,
			// community), which getStatsKey(ContractInfoEntity) reads.
			List<ContractInfoEntity> orderlist = 
					_contractInfoLogic.getDao().getWhereEntityWithGroupBy(
							ContractInfoEntity.class,
							wheres,"",
							"bp_id as bpId,city as city,district as district, community as community, count(1) as count",
							"group by bp_id,city, district,community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("合同数据的统计-没有数据");
				return;
			}
			for (ContractInfoEntity contract : orderlist) {
				if(contract.getCount()==null){
					continue;
				}
				String key = this.getStatsKey(contract);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(contract.getBpId(),
							contract.getCity(),
							contract.getDistrict(),
							contract.getCommunity());
					obj.setOrderCount4contract(contract.getCount());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderCount4contract(obj.getOrderCount4contract()+contract.getCount());
				}			}
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Same contract filter and grouping as the contract count, summing the contract table's
	 * actual_payment instead of counting rows.
	 */
	void statsOrderPayment4contract(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询合同的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("auditState", AuditStateEnum.Pass.getIndex())//合同审核已通过
					.notNull("community")
					.lt("auditTime", endTime)//审核时间前
					.gt("auditTime", startTime);//审核时间后
			
			List<ContractInfoEntity> orderlist = 
					_contractInfoLogic.getDao().getWhereEntityWithGroupBy(
							ContractInfoEntity.class,
							wheres,"",
							"bp_id as bpId,city as city,district as district, community as community, sum(actual_payment) as actualPayment",
							"group by bp_id,city, district,community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("合同金额的统计-没有数据");
				return;
			}
			for (ContractInfoEntity contract : orderlist) {
				if(contract.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(contract);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(contract.getBpId(),
							contract.getCity(),
							contract.getDistrict(),
							contract.getCommunity());
					obj.setOrderPayment4contract(contract.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4contract(obj.getOrderPayment4contract()+contract.getActualPayment());
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/**
	 * Unlike the two contract methods above, this reads service orders that carry a contract
	 * number and no group-buy code, filtered by financial audit time. Its sum therefore need not
	 * match any share of orderPayment4contract, which comes from the contract table.
	 */
	void statsOrderPayment4Finished4contract(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询已完成合同单的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核已通过
					.equal("orderProgress",Order4ProgressEnum.finished.getIndex())//已完成
					.isNull("eorderCode")//没有团购订单
					.notNull("contractNo")//有合同号
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)//审核时间前
					.gt("financialAuditTime", startTime);//审核时间后
			
			List<HouseServiceOrderEntity> orderlist =
					_houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
							HouseServiceOrderEntity.class,
							wheres,"",
							"bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
							"group by bp_id, customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("已完成合同金额-没有数据");
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Finished4contract(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4Finished4contract(obj.getOrderPayment4Finished4contract()+orderEntity.getActualPayment());
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Service orders with a contract number, financial audit passed in the window, and still in
	 * progress, summed per partner and location.
	 */
	void statsOrderPayment4Unfinished4contract(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询未完成合同单的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("financialAuditState", AuditStateEnum.Pass.getIndex())//财务审核已通过
					.isNull("eorderCode")//没有团购订单
					.notNull("contractNo")//有合同号
					.notNull("customerCommunity")
					.lt("financialAuditTime", endTime)//审核时间前
					.gt("financialAuditTime", startTime);//审核时间后
			
			// Same five-state group as the unfinished loose-order query, joined with and(...) to
			// the contract-linked base filter.
			wheres = wheres.and(Wheres.where().equal("orderProgress",Order4ProgressEnum.none.getIndex())//还没进入执行流程的
					.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())//等待确认中
					.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())//已确认
					.orEqual("orderProgress", Order4ProgressEnum.working.getIndex())//服务中
					.orEqual("orderProgress", Order4ProgressEnum.preDispatch.getIndex())//预派单状态
			);
			List<HouseServiceOrderEntity> orderlist = 
					_houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
							HouseServiceOrderEntity.class,
							wheres,"",
							"bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
							"group by bp_id,customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("未完成合同金额-没有数据");
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Unfinished4contract(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4Unfinished4contract(obj.getOrderPayment4Unfinished4contract()+orderEntity.getActualPayment());
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Counts electrical orders paid successfully with a pay time strictly inside the window and a
	 * known community.
	 */
	void statsOrderCount4eorder(Long bpId,Long startTime, Long endTime, Map<String, StatsObj> statsObjMap){
		try{
			//查询团购的数量
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())//支付成功
					.notNull("customerCommunity")
					.lt("payTime", endTime)//支付时间前
					.gt("payTime", startTime);//支付时间后
			
			List<OrgElectricalOrderEntity> orderlist = 
					_eshopOrderLogic.getDao().getWhereEntityWithGroupBy(
							OrgElectricalOrderEntity.class,
							wheres,"",
							"bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, count(1) as count",
							"group by bp_id,customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("电商订单数量-没有数据");
				return;
			}
			for (OrgElectricalOrderEntity eorder : orderlist) {
				if(eorder.getCount()==null){
					continue;
				}
				String key = this.getStatsKey(eorder);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(eorder.getBpId(),
							eorder.getCustomerCity(),
							eorder.getCustomerDistrict(),
							eorder.getCustomerCommunity());
					obj.setOrderCount4eorder(eorder.getCount());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderCount4eorder(obj.getOrderCount4eorder()+eorder.getCount());
				}			}
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Paid electrical orders in the window, summing actual_payment. No community condition is
	 * applied here, so paid orders without a community form their own group, and "null" appears in
	 * place of the community in their key.
	 */
	void statsOrderPayment4eorder(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询电商订单的金额
			Wheres wheres = Wheres.where()
					.equal("bpId", bpId)
					.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())//支付成功
					.lt("payTime", endTime)//支付时间前
					.gt("payTime", startTime);//支付时间后
			
			List<OrgElectricalOrderEntity> orderlist = 
					_eshopOrderLogic.getDao().getWhereEntityWithGroupBy(
							OrgElectricalOrderEntity.class,
							wheres,"",
							"bp_id as bpId,customer_city as customerCity,customer_district as customerDistrict, customer_community as customerCommunity, sum(actual_payment) as actualPayment",
							"group by bp_id,customer_city, customer_district,customer_community", null, null);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("电商订单金额-没有数据");
				return;
			}
			for (OrgElectricalOrderEntity eorder : orderlist) {
				if(eorder.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(eorder);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(eorder.getBpId(),
							eorder.getCustomerCity(),
							eorder.getCustomerDistrict(),
							eorder.getCustomerCommunity());
					obj.setOrderPayment4eorder(eorder.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4eorder(obj.getOrderPayment4eorder()+eorder.getActualPayment());
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/**
	 * Selects finished service orders that carry a group-buy code and a community. The partner id
	 * and the time window are passed to statsEshopOrder separately, not placed in wheres. The
	 * select and group clauses use the tt alias, so they must match the table alias inside
	 * statsEshopOrder.
	 */
	void statsOrderPayment4Finished4eorder(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询已完成电商订单的金额
			Wheres wheres = Wheres.where()
					.equal("orderProgress",Order4ProgressEnum.finished.getIndex())//已完成
					.notNull("eorderCode")//有团购订单
					.notNull("customerCommunity");
			
			List<HouseServiceOrderEntity> orderlist = 
					_houseServiceOrderLogic.statsEshopOrder(
							wheres,
                            "tt.bp_id as bpId,tt.customer_city as customerCity,tt.customer_district as customerDistrict, tt.customer_community as customerCommunity, sum(tt.actual_payment) as actualPayment",
                            "group by tt.bp_id,tt.customer_city, tt.customer_district,tt.customer_community", startTime, endTime,bpId);
			
			if(orderlist == null || orderlist.size()<1){
				logger.warn("已完成电商金额-没有数据");
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Finished4eorder(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4Finished4eorder(obj.getOrderPayment4Finished4eorder()+orderEntity.getActualPayment());
				}
			}
			
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Group-buy service orders in any progress state except finished, so this split covers every
	 * non-finished state rather than a fixed list as the loose and contract splits do. An empty
	 * result returns without logging.
	 */
	void statsOrderPayment4Unfinished4eorder(Long bpId,Long startTime, Long endTime,Map<String, StatsObj> statsObjMap){
		try{
			//查询未完成电商订单的金额
			Wheres wheres = Wheres.where()
					.notEqual("orderProgress",Order4ProgressEnum.finished.getIndex())//未完成
					.notNull("eorderCode")//有团购订单
					.notNull("customerCommunity")
			;
			List<HouseServiceOrderEntity> orderlist =
					_houseServiceOrderLogic.statsEshopOrder(
							wheres,
                            "tt.bp_id as bpId,tt.customer_city as customerCity,tt.customer_district as customerDistrict, tt.customer_community as customerCommunity, sum(tt.actual_payment) as actualPayment",
                            "group by tt.bp_id,tt.customer_city, tt.customer_district,tt.customer_community", startTime, endTime,bpId);
			
			if(orderlist == null || orderlist.size()<1){
				return;
			}
			for (HouseServiceOrderEntity orderEntity : orderlist) {
				if(orderEntity.getActualPayment()==null){
					continue;
				}
				String key = this.getStatsKey(orderEntity);
				StatsObj obj = statsObjMap.get(key);
				
				if(obj == null){
					obj = new StatsObj(orderEntity.getBpId(),
							orderEntity.getCustomerCity(),
							orderEntity.getCustomerDistrict(),
							orderEntity.getCustomerCommunity());
					obj.setOrderPayment4Unfinished4eorder(orderEntity.getActualPayment());
					statsObjMap.put(key, obj);
				}else{
					obj.setOrderPayment4Unfinished4eorder(obj.getOrderPayment4Unfinished4eorder()+orderEntity.getActualPayment());
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * The body is JSON with optional orgId and orgType and required startTime and endTime as Long
	 * values, compared against the audit and pay time columns. Response codes: 0 on success; -1
	 * when the user has no corporation or the time range is missing; -2 when the target is not the
	 * caller's own partner organisation; the system error code for any uncaught exception.
	 */
	@POST
	@Path("order/stats1")
	@Produces("application/json")
	@RequiresPermissions("mgr.stats.bp.stats")
	@PermissionName("合作伙伴相关的统计")
	@NoPermession
	public MsgResponse statsOrderPayment(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") String cookie, String queryString) {
		// Success code and empty message are set first; each rejection path overwrites them before
		// returning.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(cookie);
			if(!this.checkLogin(loginUser, msg)){
				return msg;
			}
			// A corpId that is null or below 1 ends the request with -1 before the body is read.
			if(loginUser.getCorpId()==null || loginUser.getCorpId()<1l){
				msg.setCode(-1l);
				msg.setMsg("没有权限");
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// If either orgId or orgType is missing, both fall back to the login user's values, so
			// a half-specified request asks about the caller's own organisation.
			if (orgId == null || orgType == null) {
				orgId = loginUser.getOrgId();
				orgType = loginUser.getOrgType();
			}
			// Only a partner-type organisation identical to the caller's own may be queried:
			// another organisation's id, even of partner type, yields -2. With the fallback above,
			// the caller must belong to a partner organisation for any result to come back.
			if(orgType!=OrgTypeEnum.businessPartners.getIndex()
					|| !Objects.equals(orgId, loginUser.getOrgId())
					|| !Objects.equals(orgType, loginUser.getOrgType())){
				msg.setCode(-2l);
				msg.setMsg("没有权限");
				return msg;
			}
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			// The time range is checked only after permissions, so a caller without permission
			// gets -1 or -2 even when the range is missing.
			if (startTime == null || endTime == null) {
				msg.setCode(-1L);
				msg.setMsg("请选择时间范围");
				return msg;
			}

			// One map is shared across all twelve calls below; each call writes only its own
			// column, so the row for a location collects values from every query that saw it.
			Map<String, StatsObj> statsObjMap = Maps.newHashMap();

			//散单
			statsOrderCount4sandan(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4sandan(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4Finished4sandan(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4Unfinished4sandan(orgId,startTime,endTime,statsObjMap);
			//合同单
			statsOrderCount4contract(orgId,startTime,endTime,statsObjMap) ;
			statsOrderPayment4contract(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4Finished4contract(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4Unfinished4contract(orgId,startTime,endTime,statsObjMap);
			//团购单
			statsOrderCount4eorder(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4eorder(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4Finished4eorder(orgId,startTime,endTime,statsObjMap);
			statsOrderPayment4Unfinished4eorder(orgId,startTime,endTime,statsObjMap) ;

			// count is the number of location rows only. HashMap.values() is never null, so
			// computeTotal always returns a row here and data holds count + 1 entries. An empty
			// map gives count 0 and a single all-zero total row.
			Collection<StatsObj> datas = statsObjMap.values();
			msg.setCount(datas.size()*1L);
			msg.getData().addAll(datas);
			StatsObj totalObj = this.computeTotal(orgId,datas);
			if(totalObj!=null){
				msg.getData().add(totalObj);
			}
			
			return msg;
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
	
	/**
	 * Sums each of the twelve counters across all rows into a fresh StatsObj that carries the
	 * total label in its community field and the given partner id, with city and district left
	 * null. It returns null only for a null collection; an empty one yields an all-zero total. For
	 * example, two rows with orderCount4sandan 3 and 4 give 7. Direct field access works because
	 * StatsObj is an inner class of this controller.
	 */
	StatsObj computeTotal(Long bpId, Collection<StatsObj> statsObjs){
		if(statsObjs==null){
			return null;
		}
		String totalString = "合计";
		StatsObj totalObj = new StatsObj();
		totalObj.customerCommunity =  totalString;
		totalObj.bpId = bpId;
		
		for(StatsObj obj : statsObjs){
			totalObj.orderCount4sandan += obj.orderCount4sandan;
			totalObj.orderPayment4sandan += obj.orderPayment4sandan;
			totalObj.orderPayment4Finished4sandan += obj.orderPayment4Finished4sandan;
			totalObj.orderPayment4Unfinished4sandan += obj.orderPayment4Unfinished4sandan;
			
			totalObj.orderCount4contract += obj.orderCount4contract;
			totalObj.orderPayment4contract += obj.orderPayment4contract;
			totalObj.orderPayment4Finished4contract += obj.orderPayment4Finished4contract;
			totalObj.orderPayment4Unfinished4contract += obj.orderPayment4Unfinished4contract;
			
			totalObj.orderCount4eorder += obj.orderCount4eorder;
			totalObj.orderPayment4eorder += obj.orderPayment4eorder;
			totalObj.orderPayment4Finished4eorder += obj.orderPayment4Finished4eorder;
			totalObj.orderPayment4Unfinished4eorder += obj.orderPayment4Unfinished4eorder;
		}

		return totalObj;
	}
}
