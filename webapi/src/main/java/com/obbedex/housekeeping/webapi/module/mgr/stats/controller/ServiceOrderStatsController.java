/*
 * Builds a per-organization payment report for a time window. It merges four sources: audited
 * service orders with no contract or eorder code, paid e-shop orders, audited contracts, and
 * service output computed from finished worker-order links. Each source method returns rows
 * carrying orgId, orgType and summed amounts. statsBase1 merges those rows into one JSON object
 * per org through getStatsObj, divides amounts by 100, and appends a total row. A corp-level
 * caller sees every org under the corp, and a shop-level caller sees only its own org.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerCategoryConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both the class and its endpoint carry permission names, and RequiresPermissions gates the
 * endpoint on "mgr.stats.serviceOrder".
 */
@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/serviceOrder")
@Produces(APPLICATION_JSON)
public class ServiceOrderStatsController extends ApiBaseController {

	protected final static Logger logger = LoggerFactory
		.getLogger(ServiceOrderStatsController.class);
	
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	
	@Inject
	IContractInfoDBLogic _contractInfoLogic;
	
	@Inject
	IOrgElectricalOrderDBLogic _electricalOrderLogic;
	
	@Inject
	private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

	@Inject
	private IHouseWorkerUserLogic _houseWorkerLogic;

	@Inject
	IHouseWorkerCategoryConfigLogic _workerCateoryConfigLogic;
	
	
	/**
	 * Loads finished worker-order links whose bookTime falls strictly inside the window, then
	 * fetches each link's service order. It sums HomeKeepingUtils.computeOrderServiceOutputMoney
	 * per org of the link, not of the order. Each returned entity holds only orgId, orgType,
	 * corpId and the summed payment.
	 */
	List<HouseServiceOrderEntity> stats4ServiceOutPayment(Long orgId , Integer orgType, Long corpId , Long startTime ,Long endTime ) {
		try {
			Wheres wheres1 = Wheres.where()
					.equal("corpId", corpId)
					.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
					.gt("bookTime", startTime)
					.lt("bookTime", endTime);
			// With the corp org type there is no org filter, so all orgs of the corp come back.
			// Any other type narrows the query to that single org.
			if(orgType != OrgTypeEnum.corp.getIndex()) {
				wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
			}
			List<HouseWorkerOrderLinkEntity> lists = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres1, null, null);
			if(lists == null || lists.size() < 1) {
				return Lists.newArrayList();
			}
			Map<String,HouseServiceOrderEntity> statsList = Maps.newHashMap();
			for(HouseWorkerOrderLinkEntity link :lists) {
				// A link whose order code no longer resolves is skipped and adds nothing to its
				// org's sum.
				HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderLogic.getByCode(link.getCorpId(), link.getOrderCode(),true);
				if(serviceOrderEntity == null) {
					continue;
				}
				// The key concatenates the two values, so orgId 12 with orgType 3 gives "123".
				// getStatsObj builds its keys the same way.
				String key = ""+link.getOrgId()+link.getOrgType();
				long serviceOutMoney = HomeKeepingUtils.computeOrderServiceOutputMoney(serviceOrderEntity, link);
				HouseServiceOrderEntity serviceOutInfo = statsList.get(key);
				if(serviceOutInfo == null) {
					serviceOutInfo = new HouseServiceOrderEntity();
					serviceOutInfo.setOrgId(link.getOrgId());
					serviceOutInfo.setOrgType(link.getOrgType());
					serviceOutInfo.setCorpId(link.getCorpId());
					serviceOutInfo.setPayment(serviceOutMoney);
					statsList.put(key, serviceOutInfo);
				}else {
					// Running sum per org, so two links of one org worth 500 and 300 leave payment
					// at 800.
					serviceOutInfo.setPayment(serviceOutInfo.getPayment() + serviceOutMoney);
				}
			}
			return Lists.newArrayList(statsList.values());
		}catch(Exception e) {
			logger.error(e.getMessage() , e);
			return Lists.newArrayList();
		}
	}
	
	
	/**
	 * Sums payment and actualPayment per org for service orders that passed financial audit inside
	 * the window and have both contractNo and eorderCode null. This keeps them apart from the
	 * contract and e-shop figures.
	 */
	List<HouseServiceOrderEntity> stats4SanDanPayment(Long orgId , Integer orgType, Long corpId , Long startTime ,Long endTime ){
		Wheres wheres1 = Wheres.where()
				.equal("corpId", corpId)
				.equal("financialAuditState", AuditStateEnum.Pass.getIndex())
				.isNull("contractNo")
				.isNull("eorderCode")
				.gt("financialAuditTime", startTime)
				.lt("financialAuditTime", endTime);
		if(orgType != OrgTypeEnum.corp.getIndex()) {
			wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
		}
		// The select list aliases columns to entity property names, so only orgId, orgType,
		// actualPayment and payment are filled on each grouped row.
		List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(
				HouseServiceOrderEntity.class, wheres1, null ,
				"org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment",
				"group by org_id,org_type", null, null);
		// A null DAO result becomes an empty list so callers can iterate without a null check.
		if(lists == null) {
			return Lists.newArrayList();
		}
		return lists ;
	}
	
	/**
	 * Same grouped sum for e-shop orders whose payStatus is PAY_SUCCESS, windowed on payTime with
	 * strict bounds.
	 */
	List<OrgElectricalOrderEntity> stats4EshopOrderPayment(Long orgId , Integer orgType, Long corpId , Long startTime ,Long endTime ){
		Wheres wheres1 = Wheres.where()
				.equal("corpId", corpId)
				.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())
				.gt("payTime", startTime)
				.lt("payTime", endTime);
		if(orgType != OrgTypeEnum.corp.getIndex()) {
			wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
		}
		List<OrgElectricalOrderEntity> lists = _electricalOrderLogic.getDao().getWhereEntityWithGroupBy(
				OrgElectricalOrderEntity.class, wheres1, null ,
				"org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment",
				"group by org_id,org_type", null, null);
		if(lists == null) {
			return Lists.newArrayList();
		}
		return lists ;
	}
	
	
	
	/**
	 * Same grouped sum for contracts whose auditState is Pass, windowed strictly on auditTime.
	 */
	List<ContractInfoEntity> stats4ContractPayment(Long orgId , Integer orgType, Long corpId , Long startTime ,Long endTime ){
		Wheres wheres1 = Wheres.where()
				.equal("corpId", corpId)
				.equal("auditState", AuditStateEnum.Pass.getIndex())
				.gt("auditTime", startTime)
				.lt("auditTime", endTime);
		if(orgType != OrgTypeEnum.corp.getIndex()) {
			wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
		}
		List<ContractInfoEntity> lists = _contractInfoLogic.getDao().getWhereEntityWithGroupBy(
				ContractInfoEntity.class, wheres1, null ,
				"org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment",
				"group by org_id,org_type", null, null);
		if(lists == null) {
			return Lists.newArrayList();
		}
		return lists ;
	}
	
	
	
	
	
	

	
	
	/**
	 * Returns one JSON row per org plus a final total row. Code 0 means success. On any exception
	 * the code becomes RESPONSE_CODE_SYS_ERROR, msg carries the exception text and data stays
	 * empty.
	 */
	@POST	
	@Path("base1")
	@Produces(APPLICATION_JSON)
	@RequiresPermissions("mgr.stats.serviceOrder")
	@PermissionName("服务订单统计")
	public MsgResponse statsBase1(@Context HttpRequest request ,
			@HeaderParam("Authorization") String cookie ,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			// checkLogin fills msg itself when the token has no user, so the method just returns
			// it.
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// A body that does not parse into a JSON object ends in the catch block below.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			
			// Shop users are pinned to their own org whatever the request asked for. This runs
			// before the fallback so a shop user's own ids win.
			if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
				orgId = loginUser.getOrgId();
				orgType = loginUser.getOrgType();
			}
			
			// With no org in the request, the report covers the whole corp of the logged-in user.
			if(orgId == null || orgType == null ) {
				orgId = loginUser.getCorpId();
				orgType = OrgTypeEnum.corp.getIndex();
			}
			
			// Keyed by the orgId+orgType string, so the four sources fill fields of one shared
			// object per org.
			Map<String, JSONObject> statsInfoMap = Maps.newConcurrentMap();
			
			
			List<HouseServiceOrderEntity> lists = stats4SanDanPayment(orgId,orgType,
					loginUser.getCorpId(), startTime, endTime);
			for(HouseServiceOrderEntity info : lists) {
				JSONObject statsObj =  getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
				// Amounts are divided by 100 into doubles, so a summed payment of 12345 is
				// reported as 123.45.
				statsObj.put("payment4single", info.getPayment() * 1.0 /100);
				statsObj.put("actualPayment4single", info.getActualPayment() * 1.0 /100);
			}
			
			List<OrgElectricalOrderEntity> lists2 = stats4EshopOrderPayment(orgId,orgType,
					loginUser.getCorpId(), startTime, endTime);
			for(OrgElectricalOrderEntity info : lists2) {
				JSONObject statsObj =  getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
				statsObj.put("payment4eshop", info.getPayment() * 1.0 /100);
				statsObj.put("actualPayment4eshop", info.getActualPayment() * 1.0 /100);
			}
			
			List<ContractInfoEntity> lists3 = stats4ContractPayment(orgId,orgType,
					loginUser.getCorpId(), startTime, endTime);
			for(ContractInfoEntity info : lists3) {
				JSONObject statsObj =  getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
				statsObj.put("payment4Contract", info.getPayment() * 1.0 /100);
				statsObj.put("actualPayment4Contract", info.getActualPayment() * 1.0 /100);
			}
			
			// Service output has only one figure, so no actualPayment key is written for it.
			List<HouseServiceOrderEntity> lists4 = stats4ServiceOutPayment(orgId,orgType,
					loginUser.getCorpId(), startTime, endTime);
			for(HouseServiceOrderEntity info : lists4) {
				JSONObject statsObj =  getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
				statsObj.put("payment4ServiceOutput", info.getPayment() * 1.0 /100);
			}
			
			// The total row uses the corp id and corp type with a fixed name label.
			JSONObject totalStatsInfo = new JSONObject();
			totalStatsInfo.put("orgType", OrgTypeEnum.corp.getIndex());
			totalStatsInfo.put("orgId", loginUser.getCorpId());
			totalStatsInfo.put("orgName", "总计");
			
			// Totals are summed from the already divided doubles of every org row.
			double payment4single = 0;
			double actualPayment4single = 0;
			
			double payment4eshop = 0;
			double actualPayment4eshop = 0;
			
			double payment4Contract = 0;
			double actualPayment4Contract = 0;
			
			double payment4ServiceOutput = 0;
			
			// This is a copy of the map values, so appending the total row does not put it into
			// the map or into its own sum.
			List<JSONObject> statasInfoList = Lists.newArrayList(statsInfoMap.values());
			
			for(JSONObject stats : statasInfoList) {
				// An org that appeared in only some sources lacks the other keys; each missing key
				// counts as 0 here.
				Double statsValue = stats.getDouble("payment4single");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				payment4single += statsValue;
				statsValue = stats.getDouble("actualPayment4single");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				actualPayment4single += statsValue;
				
				statsValue = stats.getDouble("payment4eshop");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				payment4eshop += statsValue;
				statsValue = stats.getDouble("actualPayment4eshop");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				actualPayment4eshop += statsValue;
				
				statsValue = stats.getDouble("payment4Contract");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				payment4Contract += statsValue;
				statsValue = stats.getDouble("actualPayment4Contract");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				actualPayment4Contract += statsValue ;
				
				statsValue = stats.getDouble("payment4ServiceOutput");
				if(statsValue == null) {
					statsValue = 0.0;
				}
				payment4ServiceOutput += statsValue;
			
			}
			totalStatsInfo.put("payment4single", payment4single);
			totalStatsInfo.put("actualPayment4single", actualPayment4single);
			totalStatsInfo.put("payment4eshop", payment4eshop);
			totalStatsInfo.put("actualPayment4eshop", actualPayment4eshop);
			totalStatsInfo.put("payment4Contract", payment4Contract);
			totalStatsInfo.put("actualPayment4Contract", actualPayment4Contract);
			totalStatsInfo.put("payment4ServiceOutput", payment4ServiceOutput);
			// The total row is appended last, after all org rows.
			statasInfoList.add(totalStatsInfo);
			
			msg.getData().addAll(statasInfoList);
		}catch(Exception e) {
			logger.error(e.getMessage() , e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	/**
	 * Returns the shared JSON object for an org, creating it on first use with orgType, orgId and
	 * orgName. Callers then put their figures into it in place.
	 */
	JSONObject getStatsObj(Long orgId ,Integer orgType  ,Map<String, JSONObject> statsInfoMap){
		String key = ""+orgId+orgType;
		// The org lookup runs on every call, even when the entry already exists and the result is
		// not used.
		OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType,orgId, true);
		JSONObject statsObj = statsInfoMap.get(key);
		if(statsObj == null) {
			statsObj = new JSONObject();
			statsObj.put("orgType", orgType);
			statsObj.put("orgId", orgId);
			// An org that cannot be found gets an empty name instead of a null.
			statsObj.put("orgName", orgInfo ==null?"":orgInfo.getName());
			statsInfoMap.put(key, statsObj);
		}
		return statsObj;
	}

}
