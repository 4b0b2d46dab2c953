/*
 * Serves three POST endpoints for managing an organisation's WeChat customers: editing name and
 * description, granting points, and editing an address's text. Each handler resolves the operator
 * from the Authorization header through getUserByToken and checkLogin. It then parses the JSON
 * body with fastjson, validates it, writes through the injected logic services and clears the
 * affected caches. Code 0 means success and -1 a validation failure, and any exception becomes a
 * system-error FAIL response. A saved address is passed to userAddressModified, which copies the
 * new text onto related house-service and electrical orders.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/user/wechat2")
@Produces({ MediaType.APPLICATION_JSON })
@PermissionName(value = "微信用户管理")
public class OrgWechatUserInfoController2 extends ApiBaseController{
	protected static final Logger logger = LoggerFactory.getLogger(OrgWechatUserInfoController2.class);
	@Inject
	IOrgUser4WechatLogic _orgUser4WechatLogic;
	
	@Inject
    IUserWalletInfoDBLogic _userWalletLogic;
	
    @Inject
    IOrgUserAddressLogic _orgUserAddressLogic;
	
    @Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	
    @Inject
	IContractInfoDBLogic _contractLogic;
    
    @Inject
    IOrgElectricalOrderDBLogic _orgElectricalOrderLogic;
	
    // Propagates an edited address into orders that reference it by customerAddressid. Nothing is
    // propagated when the entity is null or its stored coordinates fail
    // HomeKeepingUtils.isValidLatLng. Each order type is updated in its own try block, so a
    // failure on house-service orders still lets the electrical orders update.
    void userAddressModified(final UserAddressEntity entity){
    	if(entity==null){
    		return;
    	}
    	if(!HomeKeepingUtils.isValidLatLng(entity.getLat(), entity.getLng())){
    		//无效地址信息，不用更新
    		return;
    	}
    	//更新进行中的家政订单
    	try{
    		// Only house-service orders whose progress is not finished are matched, so finished
    		// orders keep the address text they already had.
    		final Wheres wheres=Wheres.where()
    				.equal("customerAddressid", entity.getId())
    				.notEqual("orderProgress",Order4ProgressEnum.finished.getIndex());
    		// The update entity carries only the new address text, which is applied to every row
    		// matched by the conditions above.
    		final HouseServiceOrderEntity param=new HouseServiceOrderEntity();
    		param.setCustomerAddress(entity.getAddress());
    		_houseServiceOrderLogic.update2(param,wheres);
    		//删除缓存
    		_houseServiceOrderLogic.delAllCache();
    	}catch(Exception e){
    		logger.error(e.getMessage(), e);
    	}
    	//更新电工维修订单
    	try{
    		// Electrical orders are matched by address id alone, with no progress filter, so
    		// finished ones are rewritten too.
    		final Wheres wheres=Wheres.where()
    				.equal("customerAddressid", entity.getId());
    		final OrgElectricalOrderEntity param=new OrgElectricalOrderEntity();
    		param.setCustomerAddress(entity.getAddress());
    		_orgElectricalOrderLogic.update2(param, wheres);
    		//删除缓存
    		_contractLogic.delAllCache();
    	}catch(Exception e){
    		logger.error(e.getMessage(), e);
    	}
    	// Runs even when both order updates failed and were only logged.
    	_userLogic.clearCache();
    }
	
	@POST
	@Path("modify/userName")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.wechatUser.edit" })
	@PermissionName(value = "微信客户编辑" )
	public MsgResponse modifyUserName(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		// The response starts as success, and each failure branch below overwrites code and
		// message before returning early.
		ObjMsgResponse msg=new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser=this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser,msg)){
			  return msg;
			}
			final JSONObject queryObj = JSONObject.parseObject(queryString);
			final Long userId=queryObj.getLong("userId");
			final String userName=queryObj.getString("userName");
			final String desc1=queryObj.getString("desc1");
			// userName is required and userId must be at least 1, while desc1 may be absent.
			if(userId==null||userId<1L||StringUtils.isEmpty(userName)){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
	        final OrgUser4WechatEntity orgUser=this._orgUser4WechatLogic.get(userId);
	        if(orgUser==null){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
	        }
            // Both values go through HomeKeepingUtils.trimString with limits of 60 and 120 before
            // they are stored.
            orgUser.setUserName(HomeKeepingUtils.trimString(userName, 60));  
            orgUser.setDesc1(HomeKeepingUtils.trimString(desc1, 120));  
	        this._orgUser4WechatLogic.update(orgUser);
	    	// The cache entry is cleared after the update, so later reads load the edited
	    	// customer.
	    	this._globalService.cleanCache(orgUser);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
	}
	
	@POST
	@Path("give/points")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.wechatUser.give.points" })
	@PermissionName(value = "微信客户-赠送积分" )
	public MsgResponse giveUserPoints(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg=new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser=this.getUserByToken(cookie);
			if(!this.checkLogin(loginUser,msg)){
			  return msg;
			}
			//用户ip
			final String userIp=IpAddressUtil.getIpAddr(request);
			
			final JSONObject queryObj = JSONObject.parseObject(queryString);
			final Long userId=queryObj.getLong("userId");
			final Integer addPoints=queryObj.getInteger("addPoints");
			
			// The accepted range is 1 to 10000 inclusive when combined with the next check: 10000
			// passes and 10001 is rejected.
			if(userId==null||userId<1L||addPoints==null||addPoints<1){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			if(addPoints>10000){
				msg.setCode(-1L);
				msg.setMsg("一次最多赠送1万积分");
				return msg;
			}
	        final OrgUser4WechatEntity orgUser=this._orgUser4WechatLogic.get(userId);
	        if(orgUser==null){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
	        }
	        // Serialises the read-modify-write of a customer's points, keyed on the id as a
	        // string, and relies on getLockObj returning the same object for the same key. Without
	        // it, two grants of 100 on a balance of 500 could both read 500 and both write 600.
	        synchronized(this._globalService.getLockObj(orgUser.getId()+"")){
				// Looks up the wallet by customer id and the wechatUser4Org user type, and creates
				// one when none exists, so a first grant needs no prior wallet.
				UserWalletInfoEntity userWallet1=this._userWalletLogic.getUserWallet(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
				if(userWallet1==null){
					userWallet1=this._userWalletLogic.createUserWallet(orgUser);
				}
	            // Builds a fresh entity carrying the wallet id, onto which only the new points are
	            // set before the update. For example, a balance of 500 plus a grant of 200 writes
	            // 700.
	            final UserWalletInfoEntity userWallet2=HomeKeepingUtils.cloneEntityOnlyId(userWallet1);
	            userWallet2.setPoints(userWallet1.getPoints()+addPoints);
				this._userWalletLogic.update(userWallet2);
		    	this._globalService.cleanCache(userWallet2);
	        	// The audit entry is written inside the lock, recording the customer id, name and
	        	// granted amount.
	        	this._dologLogic.addDoLog(loginUser, userIp, LogReasons.orgWechatUserLog.givePoints,new Object[]{orgUser.getId(),orgUser.getUserName(),addPoints});
	        }
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
	}
	
	@POST
	@Path("address/edit")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.wechatUser.edit" })
	@PermissionName(value = "微信客户编辑" )
	public MsgResponse addressSave(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg=new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser=this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser,msg)){
			  return msg;
			}
			
			final UserAddressVO  bean=(UserAddressVO)JSONObject.parseObject(queryString,UserAddressVO.class);
			// All three ids must be present. userType is checked for presence but is not used
			// further in this handler.
			if(bean.getUserId()==null||bean.getUserType()==null||bean.getId()==null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			if(StringUtils.isEmpty(bean.getAddress())){
				msg.setCode(-1L);
				msg.setMsg("请填写地址详情");
				return msg;
			}
	        final OrgUser4WechatEntity orgUser=this._orgUser4WechatLogic.get(bean.getUserId());
	        if(orgUser==null){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
	        }
	        final UserAddressEntity  entity=(UserAddressEntity)this._orgUserAddressLogic.get(bean.getId());
	        if(entity==null){
				msg.setCode(-1L);
				msg.setMsg("地址信息不存在");
				return msg;
	        }
	        // Only the address text, the operator's corpId and the update time change. The stored
	        // latitude and longitude are kept, and they decide whether userAddressModified
	        // propagates the change.
	        entity.setAddress(bean.getAddress());
	        entity.setCorpId(platformUser.getCorpId());
	        entity.setUpdateTime(System.currentTimeMillis());
	        this._orgUserAddressLogic.update(entity);
	    	this._globalService.cleanCache(entity);
	    	//更新地址信息
	    	this.userAddressModified(entity);
	    	// Returns the parsed request bean, not the saved entity.
	    	msg.setData(bean);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
		}
	}
}
