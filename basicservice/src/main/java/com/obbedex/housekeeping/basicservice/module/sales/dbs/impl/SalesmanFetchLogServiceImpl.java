/*
 * Keeps salesman withdrawal (fetch) log records behind the cached entity base class and answers
 * two money questions for a salesman. getTotalFetchMoney sums logged amounts that succeeded and
 * passed audit. getCanFetchMoney walks the salesman's paid orders page by page and totals the
 * income of those orders not yet covered by an approved withdrawal. For each order it asks the
 * order-link service which log claimed it, then reads that log's audit state through this
 * service's own get. Every public method here logs any exception and returns an empty list or
 * zero.
 */
package com.obbedex.housekeeping.basicservice.module.sales.dbs.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.sales.dao.ISalesmanFetchLogDao;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchLogService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesmanFetchLogServiceImpl extends BaseEntityDataService<SalesmanFetchLogEntity> implements ISalesmanFetchLogService {
	
	 protected static final Logger logger = LoggerFactory.getLogger(SalesmanFetchLogServiceImpl.class);
	
	
	@Inject
	ISalesmanFetchLogDao _dao;
	
	@Inject
	IOrgElectricalOrderService _eshopOrderService;
	
	@Inject
	ISalesmanFetchOrderLinkService _fetchOrderService;
	
	@Inject
	IOrgUser4WeixinService _wechatUserService;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.1_";
	/**区分id */
	private static final String CACHE_PRE_KEY = VERSION+"sales_fetchlog_cache";
	/** 缓存key */
	private static final String CACHE_KEY = CACHE_PRE_KEY+"_%s";
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public SalesmanFetchLogServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, SalesmanFetchLogEntity.class);
	}
	
	@Override
	protected IDao<SalesmanFetchLogEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	
	@Override
	protected String[] getSubKeys(SalesmanFetchLogEntity arg0) {
		// Fetch logs get no secondary cache keys, unlike the user and order-link services, so
		// cached lookups here go by id only.
		return new String[0];
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(
				cacheService, cacheServiceName);
	}

	@Override
	public List<SalesmanFetchLogEntity> findBySql(Wheres wheres, Integer pagefrom, Integer pageSize) {
		try{
			// Paging values are passed straight to SqlMapProvider together with the filter. A
			// failure while building or running the query yields an empty list, not null.
			String sql = SqlMapProvider.selectWhereData(SalesmanFetchLogEntity.class, wheres, pagefrom, pageSize);
			return this._dao.findBySql(sql);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return Lists.newArrayList();
	}

	@Override
	public long getCountBySql(Wheres wheres) {
		try{
			String sql = SqlMapProvider.selectWhereCount(SalesmanFetchLogEntity.class, wheres);
			// Any exception, including one while building the SQL, makes the count 0.
			return this._dao.getCountBySql(sql);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return 0;
	}

	@Override
	public long getTotalFetchMoney(Long salesUserId, Integer salesUserType) {
		// Without both the user id and the user type, no total is computed and the result is 0.
		if(salesUserId == null || salesUserType == null)return 0;
		try{
			/** 已经成功的提现的金额  */
			Wheres wheres = Wheres.where().equal("userId", salesUserId).equal("userType", salesUserType)
					.equal("isSuccess", 1)
					.equal("auditState", AuditStateEnum.Pass.getIndex())
					.orderDesc("fetchTime");
					// Selects the log columns under entity property names, with fetch_money
					// replaced by its sum and rows grouped by user and type. Because the filter
					// fixes one user and type, at most one grouped row holds the total.
					String sql = SqlMapProvider.selectWithGroupByWhereData(SalesmanFetchLogEntity.class, wheres, null," id, user_id as userId,user_type as userType ,corp_id as corpId"
							+ ",fetch_time as fetchTime,is_success as isSuccess"
							+ ",pay_type as payType,error_msg as errorMsg,audit_msg as auditMsg,audit_time as auditTime"
							+ ",audit_user as auditUser,audit_state as auditState"
							+ ",sum(fetch_money) as fetchMoney ", "group by user_id, user_type", null, null);
					logger.info(sql);
					long alreadyFetch = 0;
					List<SalesmanFetchLogEntity> loglist =  this._dao.findBySql(sql);
					// No matching successful, approved logs means nothing has been withdrawn, so
					// the result is 0.
					if(loglist == null || loglist.size() < 1 ){
						return 0;
					}
					alreadyFetch = loglist.get(0).getFetchMoney();
					return alreadyFetch;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return 0;
	}

	@Override
	public long getCanFetchMoney(SalesUserInfoEntity salesman, List<OrgElectricalOrderEntity> canfetchOrderList) {
		
		// A missing salesman, no commission ratio, or a status other than 1 all yield 0. The last
		// two are logged with the salesman's id, name and phone.
		if(salesman == null)return 0;
		try{
			if(salesman.getCommissionRatio() == null){
				logger.warn("销售员:{} 姓名:{} 电话:{} 提现比例没有设置",salesman.getId(),salesman.getUserName(),salesman.getTel());
				return 0;
			}
			if(salesman.getNstatus() == null || salesman.getNstatus() != 1){
				logger.warn("销售员:{} 姓名:{} 电话:{} 没有激活",salesman.getId(),salesman.getUserName(),salesman.getTel());
				return 0;
			}
			
			/** 逐页取出支付成功的订单, 没有提现记录或者提现没有审核通过的订单计入可提现收入 */
			
			int pageNo = 0,pageSize = 100; 
			// Selects only orders paid successfully and credited to this salesman's user id and
			// type, newest payment first.
			Wheres wheres = Wheres.where().equal("salesmanUserId", salesman.getUserId()).equal("salesmanUserType", salesman.getUserType())
					.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())
					.orderDesc("payTime");
			
			long totalMoney = 0 ;
			// Paging starts at page 0 with 100 orders per page. The post-increment moves to the
			// next page, and the loop stops at the first null or empty page. For example, 230
			// orders are read as pages of 100, 100 and 30, and the fourth page ends the loop.
			while(true){
				List<OrgElectricalOrderEntity> orderList = this._eshopOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				if(orderList == null || orderList.size() < 1){
					break;
				}
				for(OrgElectricalOrderEntity order : orderList){
					/** 首先是查询订单是否已经提取过了  */
					SalesmanFetchOrderLinkEntity fetchOrderLink = this._fetchOrderService.getFetchOrder(order.getId(), OrderTypeEnum.eshop.getIndex());
					
					/**  null 表示 还没有被提取过 */
					boolean isnotFetch = false;
					// An order counts as still withdrawable when it has no link, when its linked
					// log no longer exists, or when the log's audit state is missing or not Pass.
					// For example, of three orders where only one is linked to a passed log, two
					// are counted.
					if(fetchOrderLink == null){
						isnotFetch = true;
					}else{
						/** 如果被提取过 那么再看这个订单有没有成提取 */
						SalesmanFetchLogEntity fetchlog = this.get(fetchOrderLink.getFetchLogId());
						if(fetchlog == null || (fetchlog.getAuditState() == null || fetchlog.getAuditState() != (AuditStateEnum.Pass.getIndex()))){
							/** 如果提取日志为null  或者  没有审核通过  */
							isnotFetch = true;
						}
					}
					
					if(isnotFetch){
						/** 查询出来发现能够提现 */
						/** 订单收入  */
						long fetchMoney = HomeKeepingUtils.computeSalesmanIncomeMoney(order, salesman);
						logger.info("销售员:{}, 订单:{} 订单金额:{}, 可提现的收入:{}",salesman.getUserId(),order.getCode(),order.getActualPayment(),fetchMoney);
						totalMoney += fetchMoney;
						// The caller owns the list. Qualifying orders are appended to whatever it
						// already holds, and passing null skips collecting them.
						if(canfetchOrderList != null){
							canfetchOrderList.add(order);
						}
					}
				}
			}
				
			return totalMoney;
			
		}catch(Exception e){
			// An exception anywhere, even after several pages, discards the running total and
			// returns 0.
			logger.error(e.getMessage(),e);
		}
		return 0;
	}
	
	
	

}
