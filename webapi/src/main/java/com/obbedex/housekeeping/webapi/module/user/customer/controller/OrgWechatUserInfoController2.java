/*
 * Serves the admin HTTP POST endpoints for an organization's WeChat customers. They rename and
 * edit a customer, grant points, edit an address, flag test users, change the member phone, export
 * customers to an .xls file, and move a customer's orders and addresses to the same openid under a
 * new official account. Every handler first resolves the logged-in platform user from the
 * Authorization header with getUserByToken, and returns early when checkLogin fails, before it
 * reads the JSON body. JSON handlers answer with code 0 on success, -1 plus a Chinese message for
 * bad input or a missing record, and the system error code when an exception is caught. Lookups,
 * updates, cache clearing and operation logs go through logic objects inherited from
 * WechatUserBaseController. Each entity update in these handlers is followed by cleanCache on the
 * written entity.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic.DataProcessLogicImlpl;
import com.obbedex.housekeeping.webapi.module.user.customer.view.MoveUserToWechatView;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wechat客户管理-功能：修改名称、客户编辑、赠送积分、地址编辑、设置是否是测试用户、修改会员手机号、导出、迁移到新公众号
 */
@NettyController
@Path("/homekeepingmgr/user/wechat2")
@Produces({ MediaType.APPLICATION_JSON })
@PermissionName("微信用户管理")
public class OrgWechatUserInfoController2 extends WechatUserBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(OrgWechatUserInfoController2.class);
	
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	
	@Inject
	IContractInfoDBLogic _contractLogic;
	@Inject
	IOrgElectricalOrderDBLogic _orgElectricalOrderLogic;
	// Supplies the three move operations that moveToWechat runs, in order, for orders, service
	// orders and addresses.
	@Inject
	DataProcessLogicImlpl _dataProcessLogic;
	
	/**
	 * 客户编辑--修改名称
	 * {"userId":1212,"userName":"老板1212"}
	 */
	@POST
    @Path("modify/userName")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.edit")
	@PermissionName("微信客户编辑")
	public MsgResponse modifyUserName(@Context HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString) {
		// The response starts as success, with code 0 and an empty message; each failure path
		// below overwrites the code and message and returns at once.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(cookie);
			if(!this.checkLogin(loginUser, msg)){
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long userId = queryObj.getLong("userId");
			String userName = queryObj.getString("userName");
			// userName is checked with isEmpty, so a name made only of spaces passes validation; a
			// missing, zero or negative userId is rejected.
			if(userId == null || userId<1 || StringUtils.isEmpty(userName)){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			//TODO 超级管理员在总平台编辑全平台客户---增加corpId限制
			OrgUser4WechatEntity org4wechat = _orgUser4WechatLogic.get(userId);
			if(org4wechat == null ){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			// The name is cut with trimString to a limit of 60 and set on the loaded entity
			// itself, while the other edit handlers write to the copy from cloneEntityOnlyId.
			org4wechat.setUserName(HomeKeepingUtils.trimString(userName, 60));
	        _orgUser4WechatLogic.update(org4wechat);
	        _globalService.cleanCache(org4wechat);
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
		return msg;
	}
	
	/**
	 * 客户编辑--修改信息
	 * {"userId":1232,"userName":"老板1212","desc1":"哈哈哈哈"}
	 */
	@POST
    @Path("user/edit")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.edit")
	@PermissionName("微信客户编辑")
	public MsgResponse userEdit(
			@Context HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser, msg)){
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long userId = queryObj.getLong("userId");
			String userName = queryObj.getString("userName");
			String desc1 = queryObj.getString("desc1");
			// Only userId is required; userName and desc1 are each applied only when non-empty, so
			// a body with just userId still issues an update, with no field set by this method.
			if(userId == null || userId<1 ){
		        msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			OrgUser4WechatEntity org4wechat = _orgUser4WechatLogic.get(userId);
			if(org4wechat == null ){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			// The update below is made on this copy rather than on the loaded entity; after
			// cloning, only the fields this method sets on eInfo are changed by this code.
			OrgUser4WechatEntity eInfo = (OrgUser4WechatEntity)HomeKeepingUtils.cloneEntityOnlyId(org4wechat);
			if(StringUtils.isNotEmpty(userName)){
				eInfo.setUserName(HomeKeepingUtils.trimString(userName, 60));
			}
			if(StringUtils.isNotEmpty(desc1)){
				// desc1 is limited with trimString to 120, twice the limit used for the name.
				eInfo.setDesc1(HomeKeepingUtils.trimString(desc1, 120));
			}
	        _orgUser4WechatLogic.update(eInfo);//有可能只是跟新名称
			_globalService.cleanCache(eInfo);
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
		return msg;
	}
	
	/**
	 * 赠送积分
	 * {"userId":1232,"addPoints":100}
	 */
	@POST
    @Path("give/points")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.give.points")
	@PermissionName("微信客户-赠送积分")
	public MsgResponse giveUserPoints(
			@Context HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(cookie);
			if(!this.checkLogin(loginUser, msg)){
				return msg;
			}
			// The caller's IP is read up front because the operation log written after the points
			// change records it.
			String userIp = IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long userId = queryObj.getLong("userId");
			Integer addPoints = queryObj.getInteger("addPoints");
			// addPoints must be present and at least 1; the next check rejects any value above
			// 10001.
			if(userId == null || userId<1 || addPoints==null || addPoints.intValue()<1 ){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			if(addPoints.intValue()>10001 ){
				msg.setCode(-1L);
				msg.setMsg("一次最多赠送1万积分");
				return msg;
			}
			OrgUser4WechatEntity org4wechat = _orgUser4WechatLogic.get(userId);
			if(org4wechat == null ){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			// The wallet read and the write of the new total happen inside one block synchronized
			// on the object that getLockObj returns for this customer's id string. Callers that
			// get the same lock object therefore cannot interleave between the read and the write.
			synchronized (_globalService.getLockObj(org4wechat.getId()+"")) {
				//TODO 是否可以赠送积分
				UserWalletInfoEntity userWallet = _userWalletLogic.getUserWallet(org4wechat.getId(), UserTypeEnum.wechatUser4Org.getIndex());
				// The wallet is looked up by the customer's id and the wechatUser4Org type index;
				// when one is created here, its stored points become the base for the sum below.
				if(userWallet == null){//懒账户技术，及时创建钱包
					userWallet = _userWalletLogic.createUserWallet(org4wechat);
				}
				UserWalletInfoEntity eInfo = (UserWalletInfoEntity)HomeKeepingUtils.cloneEntityOnlyId(userWallet);
				// The new total is the stored points plus the grant; for example, a wallet holding
				// 250 points given addPoints 100 is written as 350.
				eInfo.setPoints(userWallet.getPoints()+addPoints);
		        _userWalletLogic.update(eInfo);
		        _globalService.cleanCache(eInfo);
		        //TODO 新增积分历史
		        _dologLogic.addDoLog(loginUser,userIp, LogReasons.orgWechatUserLog.givePoints, new Object[]{
		        		org4wechat.getId(),org4wechat.getUserName(),addPoints
		        });
			}
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
		return msg;
	}
	
	/**
	 * 客户编辑--修改用户地址
	 * {"id":1,"userId":1232,"userType":1,"address":"补充地址"}
	 */
	@POST
    @Path("address/edit")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.edit")
	@PermissionName("微信客户编辑")
	public MsgResponse addressSave(
			@Context HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser, msg)){
				return msg;
			}
			
			UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);
			// id, userId and userType must all be present, although userType is not otherwise read
			// by this method.
			if(bean.getUserId() == null||bean.getUserType()==null || bean.getId() == null ){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			if(StringUtils.isEmpty(bean.getAddress())){
	    		msg.setCode(-1L);
	    		msg.setMsg("请填写地址详情");
	    		return msg;
			}
			
			//TODO 超级管理员在总平台编辑全平台客户---增加corpId限制
			OrgUser4WechatEntity org4wechat = _orgUser4WechatLogic.get(bean.getUserId());
			if(org4wechat ==null){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			// The address is loaded by its own id and rejected unless its corpId equals the
			// logged-in user's corpId, which keeps edits inside the caller's organization. The
			// customer found above is only checked for existence and is not compared with the
			// address.
			UserAddressEntity entity = _orgUserAddressLogic.get(bean.getId());
	        if(entity == null || !Objects.equals(entity.getCorpId(), platformUser.getCorpId())){
	    		msg.setCode(-1L);
	    		msg.setMsg("地址信息不存在");
	    		return msg;
	        }
	        // Only the address text and the update time change; setCorpId writes back the same
	        // corpId that was just checked as equal.
	        entity.setAddress(bean.getAddress());
	        entity.setCorpId(platformUser.getCorpId());
	        entity.setUpdateTime(System.currentTimeMillis());
	        //TODO 用户自己绑定的地址不能移动和转换
	        _orgUserAddressLogic.update(entity);
	        
	        _globalService.cleanCache(entity);
	        // userAddressModified from the base controller runs with the saved entity after the
	        // cache is cleared.
	        userAddressModified(entity);
  			// The request bean, not the stored entity, is echoed back as the response data.
  			msg.setData(bean);
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			// Unlike the other handlers, this failure path returns an empty message with the
			// system error code.
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
		}
		return msg;
	}
	
	/**
	 * 客户编辑--是否测试用户 - 设置/取消
	 * {"userId":1232,"isTest":1}
	 */
	@POST
    @Path("user/setTest")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.edit")
	@PermissionName("微信客户编辑")
	public MsgResponse setUserTest(
			@Context HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser, msg)){
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long userId = queryObj.getLong("userId");
			Integer isTest = queryObj.getInteger("isTest");
			// isTest must be present, but any integer value is accepted here.
			if(userId == null || userId<1 || isTest == null ){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			OrgUser4WechatEntity org4wechat = _orgUser4WechatLogic.get(userId);
			if(org4wechat == null ){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			OrgUser4WechatEntity eInfo = (OrgUser4WechatEntity)HomeKeepingUtils.cloneEntityOnlyId(org4wechat);
			// The flag is normalized: any positive value stores 1, and zero or a negative value
			// stores 0. For example, 5 becomes 1 and -1 becomes 0.
			eInfo.setIsTest(isTest.intValue()>0?1:0);
	        _orgUser4WechatLogic.update(eInfo);
			_globalService.cleanCache(eInfo);
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
		return msg;
	}
	
	
	
	/**
	 * wechat客户管理-功能-修改预留给会员服务的手机号
	 * {"userId":1232,"memberTel":"13800000000"}
	 */
	@POST
    @Path("modify/memberTel")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.modify.memberTel")
	@PermissionName("微信客户-修改绑定电话")
	public MsgResponse modifyMemberTel(@Context HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser, msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long userId = queryObj.getLong("userId");
			String newMemberTel = queryObj.getString("memberTel");
			// The new phone number is stored as given, with no length limit or format check in
			// this method.
			if(userId == null || userId<1 || StringUtils.isEmpty(newMemberTel) ){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			//TODO 超级管理员在总平台编辑全平台客户---增加corpId限制
			OrgUser4WechatEntity org4wechat = _orgUser4WechatLogic.get(userId);
			if(org4wechat == null ){
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			// The old number is read before the update so that the log entry can record both the
			// old and the new value.
			String oldTel = org4wechat.getMemberTel();
			OrgUser4WechatEntity eInfo = (OrgUser4WechatEntity)HomeKeepingUtils.cloneEntityOnlyId(org4wechat);
			eInfo.setMemberTel(newMemberTel);
	        _orgUser4WechatLogic.update(eInfo);
			_globalService.cleanCache(eInfo);
	        // The log arguments are, in order, the customer id, the name, the old phone and the
	        // new phone.
	        _dologLogic.addDoLog(platformUser,userIp, LogReasons.orgWechatUserLog.modifyMemberTel, new Object[]{
	        		org4wechat.getId(),org4wechat.getUserName(),oldTel,newMemberTel
	        });
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "系统错误");
		}
		return msg;
	}
    
	/**
	 * 微信客户导出
	 */
	@POST
    @Path("export")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.wechatUser.export")
	@PermissionName("微信客户导出")
    public Response exportExcel(@Context final HttpRequest request,@HeaderParam("Authorization")String cookie,
			String queryString){
      // msg only carries state into checkLogin and findList; the HTTP result is a Response, so a
      // failed login yields a 403 with no body.
      ListMsgResponse msg = new ListMsgResponse();
      msg.setCode(0L);
      msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			List<OrgUser4WechatVO> voList = Lists.newArrayList();
			// findList from the base controller fills voList using the request's JSON query and
			// the logged-in user.
			this.findList(platformUser, queryString, voList, msg);
			
			// HSSFWorkbook produces the binary .xls format, which matches the file extension set
			// below.
			Workbook sheetWork = new HSSFWorkbook();
			int index = 0;
			Sheet sheet = sheetWork.createSheet();
			createSheetHeaderForUser(sheet);
			// Row 0 holds the header written above, so data starts at row 1.
			// createSheetDataForUser returns the next free row index, which is passed into the
			// following call.
			index=1;
			for (OrgUser4WechatVO vo : voList) {
				int curindex = createSheetDataForUser(sheet, index, vo);
				index = curindex;
			}
			
			logger.info("开始下载");
			// The workbook is written only when the container streams the response body, after
			// this method has returned. An error there is wrapped in a WebApplicationException and
			// never reaches the catch below.
			StreamingOutput stream = new StreamingOutput() {
				@Override
				public void write(OutputStream output) throws IOException, WebApplicationException {
					try {
						sheetWork.write(output);
					} catch (Exception e) {
						throw new WebApplicationException(e);
					}
				}
			};
			String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
			// The file name is the Chinese label plus the current time formatted by
			// TimeUtils.formatYMDTime, with an .xls extension.
			String fileName = "微信用户-"+timeString + ".xls";
			
			String headString = "attachment; filename=\"%s\"";
			// The attachment disposition makes the client save the stream under the file name, and
			// the octet-stream type replaces the JSON type declared on the class.
			return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
					.header("content-disposition", String.format(headString, fileName)).build();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
    }
    
    /**
	 * 迁移到新公众号后的客户处理：把原公众号下用户的商品订单、服务订单和地址转到新公众号下的同一openid用户上
	 * {"userOpenId":"userOpenId","userWechatAppId":"OLD_WECHAT_APP_ID","newWechatAppId":"NEW_WECHAT_APP_ID"}
	 */
	@POST
    @Path("business/moveToWechat")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("user.wechat.moveToWechat")
	@PermissionName("迁移微信客户到新公众号")
	public MsgResponse moveToWechat(@Context HttpRequest request,
			@HeaderParam("Authorization")String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if(!this.checkLogin(platformUser, msg)){
				return msg;
			}
			//TODO 超级管理员迁移其他运营商用户单独处理
	        
			MoveUserToWechatView vo = JSONObject.parseObject(queryString, MoveUserToWechatView.class);
			// Both lookups below are restricted to the caller's corp id and the corp org type, so
			// only customers of the logged-in user's organization can be matched.
			Long orgId = platformUser.getCorpId();
			Integer orgType = OrgTypeEnum.corp.getIndex();
			
			OrgUser4WechatEntity wechatUser = _orgUser4WechatLogic.getOrgUser(vo.getUserOpenId(), vo.getUserWechatAppId(), 
					orgId, orgType);
			OrgUser4WechatEntity newWechatUser = _orgUser4WechatLogic.getOrgUser(vo.getUserOpenId(), vo.getNewWechatAppId(), 
					orgId, orgType);
			// Both records must already exist for the same openid, one under the old app id and
			// one under the new app id; no target user is created here.
			if(wechatUser == null || newWechatUser == null){
				msg.setCode(-1L);
				msg.setMsg("用户不存在");
				return msg;
			}
			// When both app ids resolve to one record nothing is moved. The ids are compared as
			// long values, not as Long references. Otherwise the three moves run in sequence: shop
			// orders, then service orders, then addresses.
			if(wechatUser.getId().longValue() == newWechatUser.getId().longValue()){
				msg.setCode(-1L);
				msg.setMsg("相通用户不操作");
				return msg;
			}
			//处理商品订单记录
			_dataProcessLogic.moveUserEShopOrderToTargetUser(wechatUser, newWechatUser);
			
			//处理服务订单
			_dataProcessLogic.moveUserHouseServiceOrderToTargetUser(wechatUser, newWechatUser);
			
			//处理用户地址绑定的改变
			_dataProcessLogic.moveUserAddressToTargetUser(wechatUser, newWechatUser);
			
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			// On failure the exception message itself goes back to the client with the system
			// error code. Moves that finished before the exception are not undone by this method.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e1.getMessage());
			return msg;
		}
		return msg;
	}
	
}
