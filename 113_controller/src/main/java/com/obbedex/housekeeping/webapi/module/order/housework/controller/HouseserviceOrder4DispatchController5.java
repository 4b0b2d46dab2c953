/*
 * Serves two POST endpoints for one-click dispatch of house service orders: one previews a
 * proposed worker crew for each selected order, the other commits crews that the client sends
 * back. The preview path runs from the preAutoDispatch endpoint into the preAutoDispatch helper,
 * then into preAutoDispach, which tries testDispatchByCustomer first and falls back to
 * testDispatchBySelect. A single exclude map is shared through that path, so a worker proposed for
 * one order is not proposed again for a later order in the same request. The commit path runs from
 * autoDispatch into dispatchOrder, one order at a time under a lock per order. dispatchOrder
 * checks everything again, because the posted crews come from the client, and only then writes
 * worker links, order state, sort order, cache and log.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.AutoDispatchReqVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreAutoDispatchReqVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreDispatchWorkerResultVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单管理-一键派单
 */
@NettyController
@PermissionName(value = "服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business5")
@Produces({"application/json"})
public class HouseserviceOrder4DispatchController5 extends ApiBaseController {
	// Used by the catch blocks, which log the exception and then return null or an error code
	// instead of rethrowing.
	protected static final Logger logger = LoggerFactory.getLogger(HouseserviceOrder4DispatchController5.class);
    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;
    @Inject
    IOrderCommentLogLogic _orderCommentLogLogic;
    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject 
    IOrderFinanceInfoDBLogic _orderFinanceLogic;
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    @Inject
    IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;
    

	/**
	 * 一键预览排班
	 * @param orderIdList
	 * @param orgScheduleList
	 * @return
	 */
	List<PreDispatchWorkerResultVO> preAutoDispatch(List<Long> orderIdList,List<OrgScheduleConfigEntity> orgScheduleList){
		// Produces one result per requested id, in request order. Orders that cannot be planned
		// become entries with code -1 instead of being dropped. Any exception makes the whole
		// method return null.
		try {
			List<PreDispatchWorkerResultVO> voList= Lists.newArrayList();
			
			// Keys and values are both the worker id as a string. Only the keys matter; the map is
			// filled after each successful order so that later orders skip those workers.
			Map<String,String> excludeUserMap=Maps.newHashMap();
			for(Long serviceOrderid:orderIdList) {				
				HouseServiceOrderEntity serviceOrder=(HouseServiceOrderEntity)_houseWorkerOrderLogic.get(serviceOrderid);
				Long bookTime=null;
				// Values of 10000 or less count as unset. The book time is used first, then the
				// intention time. Example: bookTime 0 and intentionTime 1700000000000 gives
				// bookTime 1700000000000; if both are unset, the order is reported with code -1.
				if(serviceOrder.getBookTime()==null ||serviceOrder.getBookTime()<=10000) {//没有有效预约时间时使用意向时间
					if(serviceOrder.getIntentionTime()==null ||serviceOrder.getIntentionTime()<=10000) {
						
					}else {
						bookTime=serviceOrder.getIntentionTime();
					}
				}else {
					bookTime=serviceOrder.getBookTime();
				}
				if(bookTime==null) {
					PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
					vo.setCode(-1l);
					vo.setMsg("没有预约或者意向时间");
					vo.setServiceOrderId(serviceOrderid);
					voList.add(vo);
					continue;
				}
				// Picks the corp schedule entry that applies to this time; a null result makes
				// preAutoDispach return null.
				OrgScheduleConfigEntity orgSchedule=HomeKeepingUtils.getScheduleConfig(bookTime, orgScheduleList);
				PreDispatchWorkerResultVO vo =preAutoDispach(serviceOrder,bookTime,orgSchedule,excludeUserMap);	
				// A null result covers an order that is already past the none progress state, a
				// missing schedule, and no usable crew.
				if(vo==null||vo.getHouseWorkerList()==null) {
					vo = new PreDispatchWorkerResultVO();
					vo.setServiceOrderId(serviceOrder.getId());
					vo.setServiceOrderCode(serviceOrder.getCode());
					// The failure entry carries the order's stored book time, not the intention
					// time that may have been chosen above.
					vo.setBookTime(serviceOrder.getBookTime());
					vo.setMsg("失败");
					vo.setCode(-1l);
					voList.add(vo);
					continue;
				}
				
				vo.setServiceOrderId(serviceOrder.getId());
				vo.setServiceOrderCode(serviceOrder.getCode());
				vo.setBookTime(bookTime);
				HouseServiceOrderVO serviceOrderVO=new HouseServiceOrderVO(serviceOrder);
				vo.setServiceOrderVO(serviceOrderVO);
				vo.setMsg("");
				vo.setCode(0l);
				voList.add(vo);
				//添加成功的用户
				for(HouseWorkerVO workerVO:vo.getHouseWorkerList()) {
					excludeUserMap.put(workerVO.getId()+"", workerVO.getId()+"");
				}
				//如果没有负责人
				boolean haveChief=false;
				// Null chief flags become 0, and the loop stops at the first chief. If there is
				// none, the first worker becomes chief. Example: a crew of A(null) and B(0) ends
				// with A as chief 1 and B as 0. The crews chosen by selectWorker arrive here with
				// no chief set.
				for(HouseWorkerVO userVO:vo.getHouseWorkerList()) {
					if(userVO.getChief()==null) {
						userVO.setChief(0);
					}
					if(userVO.getChief()==1) {//已经有负责人了
						haveChief=true;
						break;
					}
				}
				if(!haveChief) {
					if(vo.getHouseWorkerList().size()>0) {
						vo.getHouseWorkerList().get(0).setChief(1);
					}
				}					
			}
			return voList;
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * 测试排班-通过客户排班
	 * @param serviceOrderEntity
	 * @param bookTime
	 * @param orgScheduleConfig
	 * @param excludeUserMap
	 * @return
	 */
	PreDispatchWorkerResultVO testDispatchByCustomer(HouseServiceOrderEntity serviceOrderEntity,Long bookTime,OrgScheduleConfigEntity orgScheduleConfig,Map<String,String> excludeUserMap) {
		// Tries to reuse a crew that served this customer before; the argument 5 bounds how many
		// past crews are fetched. Each inner list is one past crew. The first crew whose members
		// all pass every check is returned whole, with the chief flags from its old links.
		try {
			if(serviceOrderEntity==null) {
				return null;
			}
			if(orgScheduleConfig==null) {
				return null;
			}
			if(bookTime==null) {
				return null;
			}
			//第一步排班是排给指定的客户
			List<List<HouseWorkerOrderLinkEntity>> lists=this._houseWorkerOrderLogic.getlastHouseWorkerLinkListByCustomer(serviceOrderEntity.getCustomerUserId(),serviceOrderEntity.getCustomerUserType(), 5);
			
			if(lists==null||lists.size()<1) {//没排班过，没有搜索到排班信息
				return null;
			}
			
			//可以工作的人员
			List<HouseWorkerUserEntity> chiefWorkerList=Lists.newArrayList();
			for(List<HouseWorkerOrderLinkEntity> orderLinkList:lists) {
				//到这里说明有此链接
				boolean isOk=true;
				for(HouseWorkerOrderLinkEntity workerLink:orderLinkList) {
					// A link without a worker rejects the whole crew, because the crew can no
					// longer be rebuilt at its original size.
					if(workerLink.getHouseWorkerId()==null||workerLink.getHouseWorkerId()<1) {//没有关联点工人
						isOk=false;
						break;
					}
					HouseWorkerUserEntity user=(HouseWorkerUserEntity) this._houseWorkerLogic.get(workerLink.getHouseWorkerId());
					if(user==null) {
						isOk=false;
						break;
					}
					if(excludeUserMap.get(user.getId()+"")!=null) {//过滤掉已经排班了的人
						isOk=false;
						break;
					}
					//判断是否有休息时间没
					MsgResponse canWorkerMsg= _userAttendanceLogic.canUserWorker(user.getId(), UserTypeEnum.houseworker.getIndex(), bookTime);
					if(canWorkerMsg.getCode()<0) {
						isOk=false;
						break;
					}
					// Checks the worker against bookTime and the corp schedule entry, in the link
					// service's own terms.
					if(!_orderHouseWorkerLinkLogic.canHouseWorkerUserWork(user, bookTime, orgScheduleConfig)) {//这个人不能做该服务
						isOk=false;
						break;
					}
					chiefWorkerList.add(user);					
				}
				if(isOk) {//到这里说明此人都可以做服务
					PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
					vo.setBookTime(bookTime);
					vo.setScheduleConfig(orgScheduleConfig);
					vo.setServiceOrderId(serviceOrderEntity.getId());
					vo.setCode(0l);
					
					List<HouseWorkerUserEntity> disPatchUserList=Lists.newArrayList();
					//列出排班信息
					for(HouseWorkerOrderLinkEntity workerLink:orderLinkList) {
						// The workers are fetched again to build the result, and each one takes
						// the chief flag of its old link.
						HouseWorkerUserEntity user=(HouseWorkerUserEntity) this._houseWorkerLogic.get(workerLink.getHouseWorkerId());
						user.setChief(workerLink.getChief());
						disPatchUserList.add(user);
					}
					vo.copyHouseWorker(disPatchUserList);
					return vo;
				}
			}
			
			
			// No past crew fits as a whole, so the first individually usable worker becomes chief.
			// The crew size is copied from the first returned crew.
			if(chiefWorkerList.size()>0) {//多条生产没有一条可以排班，取负责人
				List<HouseWorkerUserEntity> selectUserList=Lists.newArrayList();
				HouseWorkerUserEntity chiefUser=chiefWorkerList.get(0);//取第一个满足用户派单
				// Example: that crew had 3 members and only worker B passed. B becomes chief and
				// selectWorker is asked for 2 more. If it returns fewer than 2, the result is
				// null.
				int userSize=lists.get(0).size();//原来的人员个数
				if(userSize<1) {
					return null;
				}
				//添加负责人
				chiefUser.setChief(1);
				selectUserList.add(chiefUser);
				if(userSize>1) {//如果原来人数大于1，需要找别的人
		            // Works on a copy that also excludes the chief, so the caller's shared map is
		            // not changed by this lookup.
		            Map<String,String> excludeMap=Maps.newHashMap(excludeUserMap);
		            excludeMap.put(chiefUser.getId()+"", chiefUser.getId()+"");
		            List<HouseWorkerUserEntity> selectUserList1=_houseWorkerOrderLogic.selectWorker(serviceOrderEntity.getOrgId(),serviceOrderEntity.getOrgType(),userSize-1,bookTime,orgScheduleConfig,excludeMap);
		            if(selectUserList1==null||selectUserList1.size()<userSize-1) {
		            	return null;
		            }else {
		            	selectUserList.addAll(selectUserList1);
		            }		            
				}
				PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
				vo.setBookTime(bookTime);
				vo.setScheduleConfig(orgScheduleConfig);
				vo.setServiceOrderId(serviceOrderEntity.getId());
				vo.setCode(0l);
				
				List<HouseWorkerUserEntity> disPatchUserList=Lists.newArrayList();
				for(HouseWorkerUserEntity user:selectUserList) {
					// Clears the chief flag on everyone except the chosen chief, in case
					// selectWorker returned entities that already carry a flag.
					if(user.getId().longValue()!=chiefUser.getId().longValue()) {
						user.setChief(0);
					}
					disPatchUserList.add(user);
				}
				vo.copyHouseWorker(disPatchUserList);
				return vo;
			}
			
			return null;
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * 测试排班-默认测试成功2个人
	 * @param serviceOrderEntity
	 * @param bookTime
	 * @param orgScheduleConfig
	 * @param excludeUserMap
	 * @return
	 */
	PreDispatchWorkerResultVO testDispatchBySelect(HouseServiceOrderEntity serviceOrderEntity,Long bookTime,OrgScheduleConfigEntity orgScheduleConfig,Map<String,String> excludeUserMap) {
		// Fallback that asks selectWorker for exactly two workers and fails with null if fewer
		// come back. It sets no chief flags; the calling loop assigns the chief.
		if(bookTime==null) {
			return null;
		}
		List<HouseWorkerUserEntity> selectUserList1=_houseWorkerOrderLogic.selectWorker(serviceOrderEntity.getOrgId(),serviceOrderEntity.getOrgType(),2,bookTime,orgScheduleConfig,excludeUserMap);
        if(selectUserList1==null||selectUserList1.size()<2) {
        	return null;
        }
        PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
		vo.setBookTime(bookTime);
		vo.setScheduleConfig(orgScheduleConfig);
		vo.setServiceOrderId(serviceOrderEntity.getId());
		vo.setCode(0l);
		List<HouseWorkerUserEntity> disPatchUserList=Lists.newArrayList();
		for(HouseWorkerUserEntity user:selectUserList1) {
			disPatchUserList.add(user);
		}
		vo.copyHouseWorker(disPatchUserList);
		return vo;		
	}
	
	/**
	 * 全自动排班
	 * @param serviceOrderEntity
	 * @param bookTime
	 * @param orgSchedule
	 * @param excludeUserMap
	 * @return
	 */
	PreDispatchWorkerResultVO preAutoDispach(HouseServiceOrderEntity serviceOrderEntity,Long bookTime,OrgScheduleConfigEntity orgSchedule,Map<String,String> excludeUserMap) {
		try {
			
			// Only orders still in the none progress state get a proposal. dispatchOrder moves
			// orders to wait_sure, so dispatched orders are skipped in later previews.
			if(serviceOrderEntity.getOrderProgress().intValue()!=Order4ProgressEnum.none.getIndex()) {//已激活过
				return null;
			}
			if(orgSchedule==null) {
				return null;
			}
			if(bookTime==null) {
				return null;
			}
			PreDispatchWorkerResultVO dispatchResult=testDispatchByCustomer(serviceOrderEntity,bookTime,orgSchedule,excludeUserMap);
			// An empty crew counts the same as null here and falls through to the two-worker
			// selection.
			if(dispatchResult==null||dispatchResult.getHouseWorkerList()==null||dispatchResult.getHouseWorkerList().size()<=0) {//试验排班不成功，进入取2个人排班
				
			}else {
				dispatchResult.setCode(0l);
				return dispatchResult;
			}
			//通过客户筛选排班失败之后。进入随机排班。2个人
			//到这里说明客户以前的排班都不合适，进行自动排班
			PreDispatchWorkerResultVO vo = testDispatchBySelect(serviceOrderEntity,bookTime,orgSchedule,excludeUserMap);
			return vo;
			
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}		
	}
	
	/**
	 * 一键预览排班
	 * @param request
	 * @param cookie
	 * @param queryString
	 * @return
	 */
	@POST
    @Path("preAutoDispatch")
    @Produces({"application/json"})
	@RequiresPermissions(value = {"org.houseservice.order.preAutoDispatch"})
    @PermissionName(value = "服务订单-预览一键派单")
    public MsgResponse preAutoDispatch(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		// The response starts as success with an empty list. Per-order failures are reported
		// inside the list, not in this top-level code.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser=getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)) {
				return msg;
			}
			// Schedule configs are loaded per corp, so a user with no corp id of 1 or more cannot
			// preview.
			if(platformUser.getCorpId()==null||platformUser.getCorpId()<1) {
				msg.setCode(-1l);
				msg.setMsg("权限不够");
				return msg;
			}
			
			PreAutoDispatchReqVO vo=JSONObject.parseObject(queryString, PreAutoDispatchReqVO.class);
			if(vo.getOrderIdList()==null||vo.getOrderIdList().size()<1) {
				msg.setCode(-1l);
				msg.setMsg("请选择服务订单");
				return msg;
			}
			// Caps one preview at 20 orders; each order may trigger several lookups for every
			// worker.
			if(vo.getOrderIdList().size()>20) {
				msg.setCode(-1l);
				msg.setMsg("最多选择20个服务订单");
				return msg;
			}
			
			// Only corp-level schedule entries are used. Without any, no time slot can be matched,
			// so the request stops here.
			List<OrgScheduleConfigEntity> orgScheduleList=_orgScheduleConfigLogic.getScheduleConfigList(platformUser.getCorpId(), OrgTypeEnum.corp.getIndex());
			if(orgScheduleList==null||orgScheduleList.size()<1) {
				msg.setCode(-1l);
				msg.setMsg("烦请设置公司排班");
				return msg;
			}
			
			List<PreDispatchWorkerResultVO> volist=preAutoDispatch(vo.getOrderIdList(),orgScheduleList);
			msg.getData().addAll(volist);
			return msg;
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
	
	/**
	 * 派单
	 * @param platformUser
	 * @param userIp
	 * @param vo
	 * @return
	 */
	PreDispatchWorkerResultVO dispatchOrder(PlatformUserEntity platformUser,String userIp,PreDispatchWorkerResultVO vo) {
		// Checks and commits one crew that the client posted, and returns the same vo. The codes
		// are -1 for order or contract problems, -10 for a worker problem, -20 for chief or ratio
		// rules, -200 for a refused dispatch and -111111 for an exception. On success the vo is
		// returned with the code it arrived with.
		long timeNow=System.currentTimeMillis();
		try {
			if(vo.getBookTime()==null||vo.getBookTime()<100) {
				vo.setCode(-1l);
				vo.setMsg("请选择预约时间");
				return vo;
			}
			if(vo.getHouseWorkerList()==null||vo.getHouseWorkerList().size()<1) {
				vo.setCode(-1l);
				vo.setMsg("没有服务人员");
				return vo;
			}			
			HouseServiceOrderEntity houseWorkerOrder=(HouseServiceOrderEntity)this._houseWorkerOrderLogic.get(vo.getServiceOrderId());
			if(houseWorkerOrder==null) {
				vo.setCode(-1l);
				vo.setMsg("订单不存在");
				return vo;
			}
			// Refuses orders that belong to a different corp than the caller, since order ids come
			// from the request body.
			if(!Objects.equals(houseWorkerOrder.getCorpId(), platformUser.getCorpId())) {
				vo.setCode(-1l);
				vo.setMsg("权限不够");
				return vo;
			}
			// Kept before the overwrite below so that the log can show both the old and the new
			// booking time.
			Long oldBookTime=houseWorkerOrder.getBookTime();
			//客户合同
			if(StringUtils.isNotEmpty(houseWorkerOrder.getContractNo())) {//合同验证
				ContractInfoEntity contractInfo= this._contractInfoDBLogic.getContractInfoByCode(houseWorkerOrder.getCorpId(), houseWorkerOrder.getContractNo()) ;
				ObjMsgResponse _msg=new ObjMsgResponse();
				if(!this._contractInfoDBLogic.canDispatch(houseWorkerOrder, contractInfo, _msg)) {
					vo.setCode(-1l);
					vo.setMsg(_msg.getMsg());
					return vo;
				}
			}
			// An order with no earlier booking is marked as booked by the system, since this
			// dispatch sets its time.
			if(houseWorkerOrder.getBookTime()==null||houseWorkerOrder.getBookTime()<1) {
				houseWorkerOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
			}
			// The new time is set only on the loaded entity here; it is persisted by the update
			// further down, after every check has passed.
			houseWorkerOrder.setBookTime(vo.getBookTime());
			houseWorkerOrder.setEstimatedServiceTime(0);
			Long goodsExpirationTime=houseWorkerOrder.getGoodsExpirationTime();
			// Expiry applies only when a real expiry time, above 1000, is set and has already
			// passed at the moment captured in timeNow.
			if(goodsExpirationTime!=null&&goodsExpirationTime>1000&&goodsExpirationTime<timeNow) {
				vo.setCode(-1l);
				vo.setMsg("服务订单已过期,有效时间为:"+TimeUtils.formatYMDHMSTime(goodsExpirationTime.longValue()));
				return vo;
			}
			List<HouseWorkerUserEntity> houseWorkerList=Lists.newArrayList();
			Integer dividedRatio=0;
			Integer chief=0;
			for(HouseWorkerVO item:vo.getHouseWorkerList()) {
				if(item.getChief()==null||item.getId()==null) {
            		vo.setCode(-10l);
        			vo.setMsg("家政工信息参数错误");
        			return vo;
            	}
				HouseWorkerUserEntity houseWorkerEntity=(HouseWorkerUserEntity)_houseWorkerLogic.get(item.getId());            	
            	if(houseWorkerEntity==null) {
            		vo.setCode(-10l);
        			vo.setMsg("家政工不存在");
        			return vo;
            	}
            	if(houseWorkerEntity.getEmployeeType()!=null&&houseWorkerEntity.getEmployeeType()==EmployeeTypeEnum.outgoing.getIndex()) {//离职的不排班
            		vo.setCode(-10l);
        			vo.setMsg(houseWorkerEntity.getUserName()+" 已经离职");
        			return vo;
            	}
            	
            	// Uses the order's book time, which now equals the time posted by the client.
            	MsgResponse canWorkerMsg= _userAttendanceLogic.canUserWorker(houseWorkerEntity.getId(), UserTypeEnum.houseworker.getIndex(), houseWorkerOrder.getBookTime());
            	if(canWorkerMsg.getCode()<0) {
            		vo.setCode(-10l);
        			vo.setMsg("派单失败。家政工:"+houseWorkerEntity.getUserName());
        			return vo;
            	}
            	// The schedule entry comes from the posted vo, meaning the one the preview
            	// attached.
            	if(!_orderHouseWorkerLinkLogic.canHouseWorkerUserWork(houseWorkerEntity, vo.getBookTime(), vo.getScheduleConfig())) {
            		vo.setCode(-10l);
        			vo.setMsg("无法派单:"+houseWorkerEntity.getUserName());
        			return vo;
            	}
            	
            	//平均分配比例，10000表示100%
            	int workderDevideRatio = 10000 / vo.getHouseWorkerList().size();
        		houseWorkerEntity.setDividedRatio(workderDevideRatio);
            	houseWorkerEntity.setChief(item.getChief());
            	houseWorkerList.add(houseWorkerEntity);
            	dividedRatio+=workderDevideRatio;
            	// Counts every worker flagged 1 or higher as a chief; the checks below require
            	// exactly one.
            	if(item.getChief()>=1) {
            		chief++;
            	}
			}
			//验证分配比例
			if(dividedRatio>10000) {
				vo.setCode(-20l);
				vo.setMsg("分配比例大于100%");
				return vo;
			}
			if(chief>1) {
				vo.setCode(-20l);
				vo.setMsg("负责人超过1人");
				return vo;
			}
			if(chief<1){
				vo.setCode(-20l);
				vo.setMsg("必须要有负责人");
				return vo;
			}
			
			
            ObjMsgResponse msg=new ObjMsgResponse();
            //派单
            List<HouseWorkerOrderLinkEntity> orderWorkerLinkList= this._orderHouseWorkerLinkLogic.dispatchHouseWorker(houseWorkerOrder,houseWorkerList,null,msg);
            if(orderWorkerLinkList==null) {
            	vo.setCode(-200l);
            	vo.setMsg(msg.getMsg());
            	return vo;
            }
            
			//驳回之前的审核状态
			houseWorkerOrder.setAuditState(AuditStateEnum.None.getIndex());
			houseWorkerOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
			houseWorkerOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());
			houseWorkerOrder.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
			this._houseWorkerOrderLogic.update(houseWorkerOrder);
			//计算排序时间
			_contractInfoDBLogic.computeOrderSort(houseWorkerOrder.getCorpId(),houseWorkerOrder.getContractNo());
			//清理缓存
			_globalService.cleanCache(houseWorkerOrder);
			String oldBookTimeStr="";
			if(oldBookTime!=null&&oldBookTime>1000) {
				oldBookTimeStr=TimeUtils.formatYMDHMSTime(oldBookTime);
			}
			//记录日志
			this._dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.dispatch, new Object[] {houseWorkerOrder.getCode(),TimeUtils.formatYMDHMSTime(houseWorkerOrder.getBookTime()),oldBookTimeStr});
			return vo;
		}catch (Exception e) {
			vo.setMsg(e.getMessage());
			vo.setCode(-111111l);
			return vo;
		}
	}
	
	/**
	 * 使用预览的信息，直接派单
	 * @param request
	 * @param cookie
	 * @param queryString
	 * @return
	 */
	@POST
    @Path("autoDispatch")
    @Produces({"application/json"})
	@RequiresPermissions(value = {"org.houseservice.order.autoDispatch"})
    @PermissionName(value = "服务订单-一键派单")
    public MsgResponse autoDispatch(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		// The overall code stays 0 even when some orders fail; each order's outcome is carried in
		// its own result entry.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser=getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)) {
				return msg;
			}
			
			// The client address is passed to dispatchOrder only for the operation log.
			String userIp=IpAddressUtil.getIpAddr(request);
			// A caller without corp information is refused before any order is touched.
			CorpInfoEntity corp=this._orgLogic.getOrgCorpInfo(platformUser);
			if(corp==null) {
				msg.setCode(-1l);
				msg.setMsg("您的账号出差，请联系管理员");
				return msg;
			}
			AutoDispatchReqVO autoDispatchVO=JSONObject.parseObject(queryString, AutoDispatchReqVO.class);			
			long timeNow=System.currentTimeMillis();
			if(autoDispatchVO.getDispatchList()==null||autoDispatchVO.getDispatchList().size()<1) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
			List<PreDispatchWorkerResultVO> dispatchList=autoDispatchVO.getDispatchList();
			
			for(PreDispatchWorkerResultVO vo:dispatchList) {
				// Locks per order id, so two requests for the same order run one after the other,
				// while different orders do not block each other. The results keep the order of
				// the request.
				synchronized (_globalService.getLockObj("dispatch"+vo.getServiceOrderId())) {
					PreDispatchWorkerResultVO resultVO=dispatchOrder(platformUser,userIp,vo);
					msg.getData().add(resultVO);
				}
			}			
			return msg;
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
}
