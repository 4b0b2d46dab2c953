/*
 * Serves HTTP POST endpoints that recompute the additional (上浮) amount on housekeeping worker
 * order links and resync those links from service orders. Each endpoint resolves the caller from
 * the Authorization header and returns early if checkLogin fails. The single-order endpoint runs
 * synchronously and returns whatever result the link logic writes into the response. The two batch
 * endpoints hand a private paging routine to the shared application executor and reply at once.
 * Both batch routines read the caller's corporation's rows booked after a fixed start time, in
 * pages of 1000 ordered by id, and then clear the caches of the logic services they used.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 家政工订单管理  订单链接表
 * </p>
 *
 */
@NettyController
@PermissionName("家政工订单管理")
@Path("/homekeepingmgr/order/workerhouse/worker2")
@Produces({MediaType.APPLICATION_JSON})
public class OrderWorkerLinkController2 extends ApiBaseController {
   
    protected static final Logger logger = LoggerFactory.getLogger(OrderWorkerLinkController2.class);

    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    private IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    IUserAttendanceInfoDBLogic  _userAttendanceLogic;
    @Inject
    IOrderLogic _orderLogic;
    @Inject
    IMyJobInfoDBLogic _myJobInfoLogic;
    @Inject
    IOrderCommentLogLogic _orderCommentLogic;
    
    /**
     * 计算上浮金额 
     *  @param request
     * @param cookie
     * @param queryString  { "houseWorkerOrderId":12333}
     * @return
     */
    @POST
    @Path("workerOrder/computeOrderAdditionalMoney")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.workerOrder.computeAdditionalMoney")
    @PermissionName("家政工订单-计算上浮金额")
    public  MsgResponse computeOrderAdditionalMoney(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // The default reply is code 0 with an empty message, meaning success; later checks
        // overwrite it with -1, -20 or the system error code.
        ObjMsgResponse msg =new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser =getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            IpAddressUtil.getIpAddr(request);
            // The corporation is looked up from the login user; without one the request ends with
            // code -1 before the body is parsed.
            CorpInfoEntity corp =_orgLogic.getOrgCorpInfo(loginUser);
            if(corp == null) {
                msg.setCode(-1);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            // The body must be JSON such as {"houseWorkerOrderId":12333}; text that cannot be
            // parsed throws, and the catch below returns the system error code with the exception
            // message.
            JSONObject queryObj =JSONObject.parseObject(queryString);
            Long houseWorkerOrderId=queryObj.getLong("houseWorkerOrderId");
            // Missing, zero or negative ids are rejected, so both 0 and -5 give code -1.
            if(houseWorkerOrderId == null || houseWorkerOrderId <1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseWorkerOrderLinkEntity orderLink =(HouseWorkerOrderLinkEntity) _orderHouseWorkerLinkLogic.get(houseWorkerOrderId);
            // A link owned by another corporation gets the same code -20 as a missing one, so
            // callers only reach links of their own corporation.
            if(orderLink==null || !Objects.equals(orderLink.getCorpId(), loginUser.getCorpId())){
                msg.setCode(-20);
                msg.setMsg("家政工订单不存在");
                return msg;	
            }
            // The logic computes the amount and fills msg itself, so the reply carries whatever
            // code and message it set; a false return is only logged, and the same msg is still
            // returned.
            boolean isok = _orderHouseWorkerLinkLogic.computeOrderAdditionalMoney(orderLink,msg);
            if(!isok) {
            	 logger.error("失败");
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    
    // Batch worker that runs on an executor thread, so nothing here reaches the HTTP caller; every
    // exception is caught and logged.
    private void computeAllOrderAdditionalMoney(Long corpId,Long startTime) {
    	try {
		   	  
		  	// pageNum is passed post-incremented, so the fetches use 0, 1, 2 and so on with 1000
		  	// rows each; ordering by id gives a fixed row order across fetches.
		  	Integer pageSize =1000,pageNum=0;
		  	Wheres wheres =Wheres.where().equal("corpId", corpId).gt("bookTime", startTime).orderAsc("id");
		  
		  	int ncount=0;
		  	List<HouseWorkerOrderLinkEntity> lists =null;
		  	// A page shorter than pageSize ends the do-while. For example, 2500 matching rows give
		  	// pages of 1000, 1000 and 500, and the loop stops after the third fetch.
		  	do {
		  		 lists = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres,pageNum++, pageSize);
	        	// A null or empty page ends the loop at once, which also covers a row count that
	        	// is an exact multiple of 1000.
	        	if(lists ==null || lists.isEmpty())break;
	        	 
	        	for(HouseWorkerOrderLinkEntity orderLink:lists) {
	        		
	        		// Each order is wrapped on its own, so one failure is logged and the loop
	        		// moves on to the next order.
	        		try {
	        			// No response object is passed because no client waits for this result.
	        			_orderHouseWorkerLinkLogic.computeOrderAdditionalMoney(orderLink,null);
	        		}catch(Exception e) {
	        			logger.error(e.getMessage(),e);
	        		}
	        		// ncount rises even when the computation threw, so it counts orders visited.
	        		// With 25 orders, progress is logged at 10 and 20, and the final line reports
	        		// 25.
	        		ncount++;
	        		 if(ncount%10==0) {
            			 logger.info("家政工订单-计算上浮金额 单数量:{}",ncount ); 
            		 }
	        	} 
        	}while(lists.size() >= pageSize);
		  	
		  	// Caches are cleared only after all pages are done, so cached reads can show old
		  	// amounts while the batch is running.
		  	_orderHouseWorkerLinkLogic.delAllCache();
		  	logger.info("家政工订单-计算上浮金额 订单数量:{}",ncount);
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
		}
    }
    
    /**
     * 同步家政工订单上浮金额 
     *  @param request
     * @param cookie
     * @param queryString  {}
     * @return
     */
    @POST
    @Path("computeOrderAdditionalMoney/all")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.workerOrder.computeAdditionalMoney")
    @PermissionName("家政工订单-计算上浮金额")
    public  MsgResponse computeAllOrderAdditionalMoney(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg =new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser =getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            // The start time is fixed; only links whose bookTime is strictly after it (gt) are
            // recomputed.
            long startTime = TimeUtils.getYMDHMTime("2019-03-01 00:00:01");
            // The caller's corpId is read inside run(), on the executor thread. The reply with
            // code 0 is returned as soon as the task is handed to the executor, so it does not
            // report the batch outcome, which goes only to the log.
            MyAppServiceImpl.getExecutor().execute(new Runnable() {
    			@Override
    			public void run() {
    				 computeAllOrderAdditionalMoney(loginUser.getCorpId(),startTime); 
    			}
    		});
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    
    @POST
    @Path("updateHouseWorkerLinker/all")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.workerOrder.updateHouseWorkerLinker")
    @PermissionName("家政工订单-家政工订单数据同步")
    @NoPermession
    public  MsgResponse updateHouseWorkerLinker(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg =new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser =getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)){
                return msg;
            } 
            // Same pattern as the other batch endpoint, but with an earlier fixed start time that
            // filters service orders by bookTime.
            long startTime = TimeUtils.getYMDHMTime("2019-01-01 00:00:01");
            MyAppServiceImpl.getExecutor().execute(new Runnable() {
    			@Override
    			public void run() {
    				 updateHouseWorkerLinker(loginUser.getCorpId(),startTime); 
    			}
    		});
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    
  
    // Walks the corporation's service orders and calls the link logic for each one with corpId and
    // the service order's code.
    private void updateHouseWorkerLinker(Long corpId,Long startTime) {
    	try {
		   	  
		  	Integer pageSize =1000,pageNum=0;
		  	Wheres wheres =Wheres.where().equal("corpId", corpId).gt("bookTime", startTime).orderAsc("id");
		  
		  	int ncount=0;
		  	List<HouseServiceOrderEntity> lists =null;
		  	do {
		  		 // Pages come from the service-order logic, not the link logic, with the same
		  		 // 1000-row paging and stop rules as the additional-money batch.
		  		 lists = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres,pageNum++, pageSize);
	        	if(lists ==null || lists.isEmpty())break;
	        	 
	        	for(HouseServiceOrderEntity serviceOrder:lists) {
	        		
	        			// There is no per-order catch here, so one exception ends the run, skips
	        			// the remaining pages and the cache clearing below, and is only logged by
	        			// the outer catch.
	        			_orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(corpId, serviceOrder.getCode());
	        			 
	        		ncount++;
	        		 // Progress is logged every 100 orders, for example at 100 and 200 for 250
	        		 // orders.
	        		 if(ncount%100==0) {
            			 logger.info("updateHouseWorkerLinker 单数量:{}",ncount ); 
            		 }
	        	} 
        	}while(lists.size() >= pageSize);
		  	
		  	// Both the link cache and the service-order cache are cleared once all pages have been
		  	// processed.
		  	_orderHouseWorkerLinkLogic.delAllCache();
		  	_houseWorkerOrderLogic.delAllCache();
		  	logger.info("updateHouseWorkerLinker 总订单数量:{}",ncount); 
		 
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
		}
    }
}
