/*
 * Exposes JSON POST endpoints for managing house workers and their per-category increase-rate
 * settings: a filtered, paged worker list, a detail view, soft delete, create and update, and
 * changes to employee type, mobile number, organization and home address, plus recent location
 * tracks. Every handler starts with a response whose code is 0 and resolves the caller from the
 * Authorization header through getUserByToken and checkLogin. Validation failures return negative
 * codes, and any exception returns AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message.
 * Most writes then run the same sequence: _globalService.cleanCache on the changed entity,
 * resetBookScheduleInfo for the affected organization, and _houseWorkerLogic.delCache.
 */
package com.obbedex.housekeeping.webapi.module.user.houseworker.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdcardUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerCategoryConfigVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IUserTracksLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerCategoryConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerCategoryConfigLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Endpoint class rooted at this path. Each method carries a RequiresPermissions key ending in
 * .view, .edit, .del or a more specific .edit.* key, and a PermissionName label. _orgLogic,
 * _globalService, _dologLogic and _userLogic are not declared here, so they come from
 * ApiBaseController.
 */
@Path("/homekeepingmgr/user/homeworker")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "家政工用户管理")
public class HouseWorkerController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerController.class);
	
	/**
	 * Central worker data access. It is used for get by id, paged findWhere and getWhereCount,
	 * save, update, lookup by mobile, and the delCache call that ends most writes.
	 */
	@Inject
	private IHouseWorkerUserLogic _houseWorkerLogic;
	/**
	 * Used only by getAddress, to read a worker's most recent track points.
	 */
	@Inject
	IUserTracksLogic _houseWorkerTracksLoigc;
	/**
	 * Works on order-link rows. delete counts a worker's unfinished links, and modifyMobile and
	 * modifyOrg bulk-update links through update2.
	 */
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLogic;
	/**
	 * Used only in getlist, to turn a worker's jobName and skillsLevel into a display skill name.
	 */
	@Inject
	IMyJobInfoDBLogic _jobInfoLogic;
	/**
	 * Used only in getlist, to read a worker's cached attendance for a given timestamp.
	 */
	@Inject
	IUserAttendanceInfoDBLogic _userAttendanceInfoLogic;
	/**
	 * Stores per-corp category configs that hold an increase rate, keyed by corpId and category
	 * name.
	 */
	@Inject
	IHouseWorkerCategoryConfigLogic _houseWorkerCategoryLogic;
	
	/**
	 * Returns one page of workers matching the query JSON. It first sets msg.count from the full
	 * where clause and only then applies the optional attendance filter row by row. Because of
	 * that order, the count can be larger than the number of rows in the page. Shop-level callers
	 * are confined to their own shop, and corp-level queries must target the caller's own corp.
	 */
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.view")
	@PermissionName(value = "家政工查看")
	public MsgResponse getlist(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie,String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// When checkLogin returns false, the response is returned exactly as checkLogin left
			// it.
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			
			// The caller's corp is resolved before the body is parsed, but a null result is only
			// rejected after the parameter check below.
			CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(loginUser);
			// fastjson returns null for a null body, so the getInteger call on the next line then
			// throws and the catch block reports a system error.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent. castToInt
			// accepts either a number or a numeric string. pageNum is passed on as-is and may be
			// null.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			String userName = queryObj.getString("userName");
			String mobile = queryObj.getString("mobile");
			// Surrounding whitespace is stripped from userName and mobile before they reach the
			// filters, so " abc " is matched as "abc".
			if(StringUtils.isNotEmpty(userName)){
				userName = StringUtils.strip(userName);
			}
			if(StringUtils.isNotEmpty(mobile)){
				mobile = StringUtils.strip(mobile);
			}
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			String search = queryObj.getString("search");  //查询条件信息

			Long inductionStartTime = queryObj.getLong("inductionStartTime");   //入职开始时间
			Long inductionEndTime = queryObj.getLong("inductionEndTime");   //入职结束时间

			Integer employeeType = queryObj.getInteger("employeeType");
			String jobName = queryObj.getString("jobName");

			Integer needAttendance = queryObj.getInteger("needAttendance");
			//当前时间戳查询
			Long attendanceTime = queryObj.getLong("attendanceTime");
			
			//店长只能查看自己门店的服务人员
			if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()){
				// A shop login's own orgId and orgType replace whatever the request sent, so a
				// shop user can only list its own shop's workers.
				orgId = loginUser.getOrgId();
				orgType = loginUser.getOrgType();
			}
			
			// This runs after the shop override, so for shop users it checks their own org fields
			// rather than the request.
			if(orgId == null || orgType == null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			// A caller with no corp gets a permission error, and the login user is logged as JSON
			// at info level.
			if(corpInfo == null){
				msg.setCode(-1L);
				msg.setMsg("你无权限操作");
				logger.info("{}",JSONUtil.obj2Json(loginUser));
				return msg;
			}
			// At corp level the requested orgId must equal the caller's corp id. Example: caller
			// corp id 5 with orgType=corp and orgId=7 is rejected, while orgId=5 continues.
			if(orgType == OrgTypeEnum.corp.getIndex() && !orgId.equals(corpInfo.getId())){
				msg.setCode(-1L);
				msg.setMsg("你无权限操作");
				return msg;
			}
			//构造类型条件
			Wheres where = Wheres.where()
					.equal("mobile",mobile)
			//查询条件-服务人员类型
					.equal("employeeType", employeeType)
			//查询条件-服务人员工种
					.equal("jobName", jobName)
					.equal("deleteTime", 0)
					.like("userName",userName)
			//查询条件-入职时间
					.gt("inductionTime", inductionStartTime)
					.lt("inductionTime", inductionEndTime)
			//排序-组织类型、组织、ID
					.orderDesc("orgType")
					.orderDesc("orgId")
					.orderDesc("id");
			//按用户名或手机号搜索
			if (StringUtils.isNotEmpty(search)){
				// The free-text search becomes an OR group (userName like search, or mobile like
				// search) joined with AND. It therefore narrows the other filters rather than
				// widening them.
				Wheres or = Wheres.where().like("userName",search)
						//手机号
						.orLike("mobile",search);

				where = where.and(or);
			}
			// A corp-level query matches every worker whose corpId is the corp, whatever shop they
			// belong to. A lower level must match orgId and orgType and also the caller's corpId,
			// so an org id from another corp yields no rows.
			if(orgType == OrgTypeEnum.corp.getIndex()){
				where = where.equal("corpId", orgId);
			}else {
				where = where.equal("orgId", orgId)
						.equal("orgType", orgType)
						.equal("corpId", corpInfo.getId());
			}


			// Without an explicit employeeType filter, outgoing employees are excluded. Asking for
			// the outgoing type explicitly lists them.
			if(employeeType == null){
				where = where.notEqual("employeeType", EmployeeTypeEnum.outgoing.getIndex());
			}
			//统计全部数据
			msg.setCount(_houseWorkerLogic.getWhereCount(HouseWorkerUserEntity.class, where));
			
			// Uses the same where clause as the count above, so paging and count agree before the
			// attendance filter runs.
			List<HouseWorkerUserEntity> entityList = _houseWorkerLogic.findWhere(HouseWorkerUserEntity.class, where, pageNum, pageSize);
			for(HouseWorkerUserEntity entity : entityList){
				//判断是是否需要查询考勤记录
				if(needAttendance != null && needAttendance == 1 && attendanceTime != null && attendanceTime > 100){
					// The attendance filter applies only when needAttendance is 1 and
					// attendanceTime is above 100. Each worker's cached attendance for that
					// timestamp is checked against the timestamp with HomeKeepingUtils.isWorkTime.
					UserAttendanceInfoEntity userAttendanceInfo = _userAttendanceInfoLogic.getUserAtendanceInfoFromCache(entity.getId(),UserTypeEnum.houseworker.getIndex(),attendanceTime);
					//根据时间戳判断
					if(!HomeKeepingUtils.isWorkTime(attendanceTime,userAttendanceInfo)) {
						// A skipped worker is left out of data, but the count set earlier still
						// includes it.
						continue;
					}
				}
				
				HouseWorkerVO vo = new HouseWorkerVO(entity);
				// Fills in the organization name only when the org lookup finds one; otherwise
				// orgName stays unset on the view.
				OrgInfoEntity orgInfoEntity = _orgLogic.getOrgInfo(vo.getOrgType(),vo.getOrgId(),true);
				if(orgInfoEntity != null){
					vo.setOrgName(orgInfoEntity.getName());
				}
				// The skill name comes from the corp-level job config matched on the worker's
				// jobName and skillsLevel. It is left unset when no config matches.
				MyJobInfoEntity jobInfo = _jobInfoLogic.getMyJob(corpInfo.getId(), OrgTypeEnum.corp.getIndex(),entity.getJobName(),entity.getSkillsLevel());
				if(jobInfo != null){
					vo.setSkillsName(jobInfo.getName());
				}
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			// Every failure in this handler, including a malformed body, ends here with the system
			// error code and the exception text as the message.
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}

	
	
	/**
	 * Returns a single worker as a view. orgId and orgType are required but only id is used for
	 * the lookup. Access is limited by comparing the worker's corpId with the caller's corp.
	 */
	@POST
	@Path("info")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.view")
	@PermissionName(value = "家政工查看")
	public MsgResponse finfo(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie,String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)){
				return msg;
			}
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long id = queryObj.getLong("id");
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			
			if(id == null || orgId == null || orgType == null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			HouseWorkerUserEntity houseWorker = (HouseWorkerUserEntity) _houseWorkerLogic.get(id);
			CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(platformUser);
			// A missing worker, a caller without a corp and a worker from another corp all produce
			// the same not-found reply.
			if(houseWorker == null || corpInfo == null || !corpInfo.getId().equals(houseWorker.getCorpId())){
				msg.setCode(-1L);
				msg.setMsg("用户不存在");
				return msg;
			}
			msg.setData(new HouseWorkerVO(houseWorker));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}

	/**
	 * Soft-deletes a worker by stamping deleteTime. Because getlist filters on deleteTime = 0, the
	 * worker then disappears from listings. The delete is refused while the worker still has an
	 * order link whose progress is below finished.
	 */
	@POST
	@Path("delete")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.del")
	@PermissionName(value = "家政工删除")
	public MsgResponse delete(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,HouseWorkerVO view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		// The id is read from the view and checked before any login check, so a missing id is
		// answered with -11 even for callers who are not logged in.
		Long id = view.getId();
		
		if(id == null) {
			msg.setCode(-11L);
			msg.setMsg("请求参数错误");
			return msg;
		}
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			HouseWorkerUserEntity houseUser = (HouseWorkerUserEntity) _houseWorkerLogic.get(id);
			if(houseUser == null){
				msg.setCode(-10L);
				msg.setMsg("家政工不存在");
				return msg;
			}
			
			// A link counts as open when its orderProgress index is lower than the finished index.
			// Any stage before finished therefore blocks deletion.
			Wheres workerWhere =  Wheres.where()
					.equal("houseWorkerId", houseUser.getId())
					.lt("orderProgress", Order4ProgressEnum.finished.getIndex());
			long ncount = _houseWorkerOrderLogic.getWhereCount(HouseWorkerOrderLinkEntity.class, workerWhere);
			if(ncount > 0){
				msg.setCode(-20L);
				msg.setMsg("该家政工有未完成的订单，无法删除");
				return msg;
			}
			
			//家政工可重新录入
			houseUser.setDeleteTime(System.currentTimeMillis());
			// Any non-zero deleteTime takes the worker out of getlist, which only matches
			// deleteTime 0.
			_houseWorkerLogic.update(houseUser);
			HouseWorkerVO response = new HouseWorkerVO(houseUser);
			msg.setData(response);
			// Caches are cleared and the delete is logged with the worker's mobile before the
			// booking-schedule statistics for the worker's org are reset.
			_globalService.cleanCache(houseUser);
			_dologLogic.addDoLog(loginUser,userIp,LogReasons.houseWorkerUserLog.del,new Object[]{houseUser.getMobile()});
			//重置在线数据统计表
			_globalService.resetBookScheduleInfo(houseUser.getOrgId(),houseUser.getOrgType());
			//重置在线数据统计表
			_globalService.resetBookScheduleInfo(houseUser.getOrgId(),houseUser.getOrgType());
			// Also clears the worker logic's own cache, which every other write in this class does
			// as well.
			_houseWorkerLogic.delCache();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}

	
	/**
	 * Creates a worker when the view has no id and updates the stored worker otherwise. Both paths
	 * end with the same cache clearing, operation log and schedule reset. orgId and orgType are
	 * required up front on both paths, even though the update path clears them again before
	 * writing.
	 */
	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit")
	@PermissionName(value = "家政工编辑")
	public MsgResponse save(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,HouseWorkerVO view){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		if(view == null || view.getOrgId() == null || view.getOrgType() == null){
			msg.setCode(-1L);
			msg.setMsg("数据错误");
			return msg;
		}
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			HouseWorkerUserEntity houseUser = null;
			
			// A caller without a corp is only written to the global error log at this point.
			// Execution continues into the branches below.
			CorpInfoEntity corpInfoEntity = _orgLogic.getOrgCorpInfo(loginUser);
			if(corpInfoEntity == null){
				GlobalServiceImpl.ErrorLogger.error("user have no corp: {} ",JSONUtil.obj2Json(loginUser));
			}

			// Holds the affected-row count from update and is only assigned on the update path.
			long relt = 0;

			if(view.getId() == null){
				if(StringUtils.isEmpty(view.getMobile()) || StringUtils.isEmpty(view.getIdCard()) ||
						view.getOrgId() == null || view.getOrgType() == null){
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				// On create, an ID card number is mandatory and must pass
				// IdcardUtils.validateCard.
				if(!IdcardUtils.validateCard(view.getIdCard())){
					msg.setCode(-1L);
					msg.setMsg("请输入正确的身份证号码");
					return msg;
				}
				// Uniqueness is enforced by mobile number: an existing worker with the same mobile
				// blocks creation.
				HouseWorkerUserEntity houswWork = _houseWorkerLogic.getHouswWorkerByMobile(view.getMobile());
				
				if(houswWork != null){
					msg.setCode(-1L);
					msg.setMsg("家政工已经存在");
					return msg;
				}
				
				// After toEntity, the server fields are overwritten: creation and last-login times
				// set to now, login count 1, creator set to the caller with type sys, org taken
				// from the view, corp taken from the caller.
				houseUser = view.toEntity();
				houseUser.setCreateTime(System.currentTimeMillis());
				houseUser.setLoginCount(1L);
				houseUser.setLastLoginTime(System.currentTimeMillis());
				houseUser.setCreateUserId(loginUser.getId());
				houseUser.setCreateUserType(UserTypeEnum.sys.getIndex());
				houseUser.setOrgId(view.getOrgId());
				houseUser.setOrgType(view.getOrgType());
				houseUser.setCorpId(corpInfoEntity.getId());
				// deleteTime 0 is the value getlist filters on, so a newly created worker is
				// listed immediately.
				houseUser.setDeleteTime(0L);

				// The saved entity returned by save replaces the local one, so later steps use the
				// stored record.
				houseUser = (HouseWorkerUserEntity)_houseWorkerLogic.save(houseUser);

				//重置在线数据统计表
				_globalService.resetBookScheduleInfo(houseUser.getOrgId(),houseUser.getOrgType());
			}else{
				// Update path: the stored worker is loaded, and the view's fields are copied onto
				// it through updateEntity.
				houseUser = (HouseWorkerUserEntity) _houseWorkerLogic.get(view.getId());
				
				if(houseUser == null){
					msg.setCode(-1L);
					msg.setMsg("数据错误");
					return msg;
				}
				// On update, the ID card is optional, but a supplied one must be valid. This path
				// answers with -10, where the create path uses -1.
				if(StringUtils.isNotEmpty(view.getIdCard())){
					if(!IdcardUtils.validateCard(view.getIdCard())){
						msg.setCode(-10L);
						msg.setMsg("请输入正确的身份证号码");
						return msg;
					}
				}
				//门店不能直接修改
				view.updateEntity(houseUser);
				//设置corpId
				houseUser.setCorpId(corpInfoEntity.getId());
				// The org fields are cleared after updateEntity, so org moves are left to
				// modifyOrg, which also rewrites order links. Because of this, the
				// resetBookScheduleInfo call after the branch receives null org values on the
				// update path.
				houseUser.setOrgType(null);
				houseUser.setOrgId(null);
				
				// Records that have no creation time get one here.
				if(houseUser.getCreateTime() == null){
					houseUser.setCreateTime(System.currentTimeMillis());
				}
				relt = _houseWorkerLogic.update(houseUser);
				// An update that affects no rows is reported as -30.
				if(relt < 1) {
					msg.setCode(-30L);
					msg.setMsg("更新失败");
					return msg;
				}
			}
			_globalService.cleanCache(houseUser);
			// The log entry is recorded as a modify when the request carried an id of 1 or more,
			// and as an add otherwise.
			if(view.getId() != null && view.getId() >= 1){
				_dologLogic.addDoLog(loginUser,userIp,LogReasons.houseWorkerUserLog.modify,new Object[]{houseUser.getMobile()});
			}else{
				_dologLogic.addDoLog(loginUser,userIp,LogReasons.houseWorkerUserLog.add,new Object[]{houseUser.getMobile()});
			}
			//重置在线数据统计表
			_globalService.resetBookScheduleInfo(houseUser.getOrgId(),houseUser.getOrgType());

			// Clears the worker logic's cache after the schedule reset, as the other write
			// endpoints do.
			_houseWorkerLogic.delCache();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}



	/**
	 * Updates an existing worker from the view, like the update path of save. It does not validate
	 * the ID card, reassign the corp or write an operation log.
	 */
	@Path("modify")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit")
	@PermissionName(value = "家政工编辑")
	public MsgResponse modify(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie,HouseWorkerVO view){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		// orgId and orgType must be present even though they are cleared before the write below.
		if(view == null || view.getOrgId() == null || view.getOrgType() == null){
			msg.setCode(-1L);
			msg.setMsg("数据错误");
			return msg;
		}
		
		// A missing id is treated as an unknown worker, so this endpoint cannot create.
		Long id = view.getId();
		if(id == null){
			msg.setCode(-1L);
			msg.setMsg("服务人员不存在");
			return msg;
		}
		
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)){
				return msg;
			}
			
			
			HouseWorkerUserEntity entity = (HouseWorkerUserEntity) _houseWorkerLogic.get(id);
			if(entity == null){
				msg.setCode(-10L);
				msg.setMsg("服务人员不存在");
				return msg;
			}
			
			// The view's fields are copied onto the loaded entity before the org fields are
			// cleared.
			view.updateEntity(entity);
			//门店不能直接修改
			entity.setOrgType(null);
			// With the org fields cleared, the schedule reset below receives null org values.
			entity.setOrgId(null);
			
			long relt = _houseWorkerLogic.update(entity);
			if(relt < 1) {
				msg.setCode(-30L);
				msg.setMsg("更新失败");
				return msg;
			}
			_globalService.cleanCache(entity);
			//重置在线数据统计表
			_globalService.resetBookScheduleInfo(entity.getOrgId(),entity.getOrgType());

			// Clears the worker logic's cache last, after the schedule reset.
			_houseWorkerLogic.delCache();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}


	/**
	 * Sets a worker's employee type from an integer code. When the new code is outgoing, it also
	 * stamps offlineTime with the current time. Switching back to another type leaves offlineTime
	 * as it was.
	 */
	@POST
	@Path("changeEmployeeType")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit")
	@PermissionName(value = "家政工编辑")
	public MsgResponse changeEmployeeType(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			
			IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long id = queryObj.getLong("id");
			Integer employeeType = queryObj.getInteger("employeeType");  //更变类型

			// The id must be 1 or more, and employeeType must be present.
			if(id == null || id < 1 || employeeType == null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			EmployeeTypeEnum employeeTypeEnum = EmployeeTypeEnum.valueOf(employeeType);
			
			// A null result from EmployeeTypeEnum.valueOf is answered with code -2, which sets it
			// apart from the missing-field case.
			if(employeeTypeEnum == null){
				msg.setCode(-2L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			HouseWorkerUserEntity houswWorker = (HouseWorkerUserEntity) _houseWorkerLogic.get(id);
			if(houswWorker == null){
				msg.setCode(-1L);
				msg.setMsg("用户信息不存在");
				return msg;
			}
			// The raw request integer is stored, not a value taken back from the enum.
			houswWorker.setEmployeeType(employeeType);
			if(employeeType == EmployeeTypeEnum.outgoing.getIndex()){
				houswWorker.setOfflineTime(System.currentTimeMillis());
			}
			// The row count returned by update is not checked here, so a success reply does not
			// depend on it.
			_houseWorkerLogic.update(houswWorker);
			_globalService.cleanCache(houswWorker);
			//重置在线数据统计表
			_globalService.resetBookScheduleInfo(houswWorker.getOrgId(),houswWorker.getOrgType());
			_houseWorkerLogic.delCache();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}


	/**
	 * Moves a worker from one mobile number to another. It also rewrites the mobile on every order
	 * link of the worker's corp that carries the old number.
	 */
	@Path("modifyMobile")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit.mobile")
	@PermissionName(value = "修改家政工号码")
	public MsgResponse modifyMobile(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie,String dataJson){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String oldMobile = queryObj.getString("oldMobile");   //旧电话
			String newMobile = queryObj.getString("newMobile");   //新电话

			if(StringUtils.isEmpty(oldMobile) || StringUtils.isEmpty(newMobile)){
				msg.setCode(-1L);
				msg.setMsg("数据错误");
				return msg;
			}
			
			// Only the new number is format-checked by HomeKeepingUtils.isMobilePhone; the old one
			// only has to be non-empty and match a worker.
			if(!HomeKeepingUtils.isMobilePhone(newMobile)){
				msg.setCode(-1L);
				msg.setMsg(newMobile+"不是手机号码");
				return msg;
			}

			// Locking on the entity class makes every mobile change in this process run one at a
			// time. The existence checks and the writes below therefore cannot interleave with
			// another call to this endpoint.
			synchronized (HouseWorkerUserEntity.class) {
				HouseWorkerUserEntity oldWorker = _houseWorkerLogic.getHouswWorkerByMobile(oldMobile);

				if(oldWorker == null){
					msg.setCode(-10L);
					msg.setMsg("家政工不存在");
					return msg;
				}
				
				// The corp is resolved from the worker being changed, not from the caller.
				CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(oldWorker);
				if(corp == null){
					msg.setCode(-10L);
					msg.setMsg("家政工信息错误!不属于任何企业");
					return msg;
				}

				// The new number must not already belong to a worker, the same rule save enforces
				// on create.
				HouseWorkerUserEntity newWorker = _houseWorkerLogic.getHouswWorkerByMobile(newMobile);
				if(newWorker != null){
					msg.setCode(-10L);
					msg.setMsg(newMobile+"已经存在，无法修改");
					return msg;
				}
				//修改所有订单关联的号码
				HouseWorkerOrderLinkEntity modifyParam = new HouseWorkerOrderLinkEntity();
				// Only houseWorkerMobile is set on modifyParam, and it is passed to update2 with
				// the where clause as the new value for the matching links.
				modifyParam.setHouseWorkerMobile(newMobile);
				// Links are matched on the corp and on the mobile stored on the worker, not on the
				// request's oldMobile string. They are rewritten before the worker row, so a
				// worker update that affects no rows returns -30 after the links already carry the
				// new number.
				Wheres linkwhere = Wheres.where().equal("corpId",corp.getId()).equal("houseWorkerMobile",oldWorker.getMobile());
				_houseWorkerOrderLogic.update2(modifyParam, linkwhere);

				oldWorker.setMobile(newMobile);
				long relt = _houseWorkerLogic.update(oldWorker);
				if(relt < 1) {
					msg.setCode(-30L);
					msg.setMsg("更新失败");
					return msg;
				}
				_globalService.cleanCache(oldWorker);
				// All order-link caches are dropped because update2 may have changed many link
				// rows.
				_houseWorkerOrderLogic.delAllCache();
				_houseWorkerLogic.delCache();
				// Both the old and the new number are written to the operation log.
				_dologLogic.addDoLog(platformUser,userIp,LogReasons.houseWorkerUserLog.modifyMobile,new Object[]{oldMobile,newMobile});
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}
	
	
	/**
	 * Moves a worker to another organization. It rewrites the org on the worker's order links
	 * within its corp, updates the worker, and logs the old and new org.
	 */
	@Path("modifyOrg")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit.org")
	@PermissionName(value = "修改家政工所属门店")
	public MsgResponse modifyOrg(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie,String dataJson){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Long houseWorkerId = queryObj.getLong("houseWorkerId");    //家政工的ID
			Long newOrgId = queryObj.getLong("newOrgId");             //变更之后的组织机构ID
			Integer newOrgType = queryObj.getInteger("newOrgType");  //变更之后的组织机构类型
			if(houseWorkerId == null || houseWorkerId < 1 || newOrgId == null || newOrgType == null){
				msg.setCode(-1L);
				msg.setMsg("数据错误");
				return msg;
			}
			
			HouseWorkerUserEntity houseWorker = (HouseWorkerUserEntity) _houseWorkerLogic.get(houseWorkerId);
			if(houseWorker == null){
				msg.setCode(-1L);
				msg.setMsg("家政工不存在");
				return msg;
			}
			
			//如果是一样的，不处理
			if(houseWorker.getOrgId() == newOrgId.longValue() && houseWorker.getOrgType() == newOrgType.intValue()){
				msg.setCode(-1L);
				msg.setMsg("所属组织一致，无需变更");
				return msg;
			}
			
			// The target organization has to exist, otherwise the call returns -10.
			OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(newOrgType, newOrgId,false);
			if(orgInfo == null){
				msg.setCode(-10L);
				msg.setMsg("调整的组织不存在");
				return msg;
			}
			
			// The old values are captured before they are overwritten, because the log entry needs
			// them.
			Long oldOrgId = houseWorker.getOrgId();
			Integer oldOrgType = houseWorker.getOrgType();
			
			
			// The old organization may no longer resolve; the log string below handles a null
			// result.
			OrgInfoEntity oldOrgInfo = _orgLogic.getOrgInfo(oldOrgType, oldOrgId,false);

			// The lock object comes from _globalService and is keyed by the worker's mobile, so
			// concurrent moves of the same worker run one at a time.
			synchronized (_globalService.getLockObj(houseWorker.getMobile())) {
				
				HouseWorkerOrderLinkEntity modifyParam = new HouseWorkerOrderLinkEntity();
				// Links are matched by the worker's corpId and mobile and given the new orgType
				// and orgId.
				modifyParam.setOrgType(newOrgType);
				modifyParam.setOrgId(newOrgId);

				Wheres linkwhere = Wheres.where().equal("corpId",houseWorker.getCorpId()).equal("houseWorkerMobile",houseWorker.getMobile());
				_houseWorkerOrderLogic.update2(modifyParam, linkwhere);

				houseWorker.setOrgId(newOrgId);
				houseWorker.setOrgType(newOrgType);

				// The worker's update result is not checked.
				_houseWorkerLogic.update(houseWorker);
				_globalService.cleanCache(houseWorker);

				
				// Example: old id 12 with a known name gives "ID:12名称:<name>". With no org found
				// it gives "ID:12名称:null,Type:<type>".
				String oldOrgInfoString = "ID:"+oldOrgId;
				if(oldOrgInfo != null){
					oldOrgInfoString += "名称:"+oldOrgInfo.getName();
				}else{
					oldOrgInfoString += "名称:null,Type:"+oldOrgType;
				}
				
				_dologLogic.addDoLog(platformUser, userIp, LogReasons.houseWorkerUserLog.modifyMobile,new Object[]{oldOrgInfoString,"ID:"+orgInfo.getId()+" 名称:"+orgInfo.getName()});
				// The schedule reset is done for the caller's corp as a whole rather than for the
				// old and new organizations.
				_globalService.resetBookScheduleInfo(platformUser.getCorpId(),OrgTypeEnum.corp.getIndex());
				_houseWorkerLogic.delCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}


	/**
	 * Replaces a worker's home address and coordinates. Coordinates are stored as integers scaled
	 * by GeoUtils.SCALE. The log records the previous and new address with coordinates in lng,lat
	 * order.
	 */
	@Path("modifyHomeAddress")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit.homeAddress")
	@PermissionName(value = "家政工-修改家庭地址")
	public MsgResponse modifyHomeAddress(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,
			String dataJson){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Long houseWorkerId = queryObj.getLong("houseWorkerId");    //家政工id
			Double lat = queryObj.getDouble("lat");    //纬度
			Double lng = queryObj.getDouble("lng");    //经度
			String homeAddress = queryObj.getString("homeAddress");  //家庭地址详情
			// houseWorkerId must be at least 1, and lat, lng and a non-empty address are all
			// required.
			if(houseWorkerId == null || houseWorkerId < 1 || lat == null
					|| lng == null || StringUtils.isEmpty(homeAddress)){
				msg.setCode(-1L);
				msg.setMsg("数据错误");
				return msg;
			}

			HouseWorkerUserEntity houseWorker = (HouseWorkerUserEntity) _houseWorkerLogic.get(houseWorkerId);
			if(houseWorker == null){
				msg.setCode(-1L);
				msg.setMsg("家政工不存在");
				return msg;
			}

			// An empty string stands in when the worker has no stored address, so the log always
			// gets a string.
			String oldAddress = "";
			if(StringUtils.isNotEmpty(houseWorker.getHomeAddress())){
				oldAddress = houseWorker.getHomeAddress();
			}

			// Stored coordinates are divided back by GeoUtils.SCALE for the log text, and only
			// when HomeKeepingUtils.isValidLatLng accepts them.
			if(HomeKeepingUtils.isValidLatLng(houseWorker.getHomeLat(), houseWorker.getHomeLng())){
				oldAddress += " 经纬度:("+ houseWorker.getHomeLng() * 1.0 / GeoUtils.SCALE+","+ houseWorker.getHomeLat() * 1.0 / GeoUtils.SCALE+")";
			}


			// The entity written is the copy returned by HomeKeepingUtils.cloneEntityOnlyId with
			// the three new values set. The loaded houseWorker object is only read.
			HouseWorkerUserEntity updateWorker = (HouseWorkerUserEntity) HomeKeepingUtils.cloneEntityOnlyId(houseWorker);
			// The address is passed through HomeKeepingUtils.trimString with a limit of 250.
			updateWorker.setHomeAddress(HomeKeepingUtils.trimString(homeAddress,250));
			// Multiplying by GeoUtils.SCALE and rounding is the inverse of the division used for
			// display above, so the stored value is a long.
			updateWorker.setHomeLat(Math.round(lat * GeoUtils.SCALE));
			updateWorker.setHomeLng(Math.round(lng * GeoUtils.SCALE));

			_houseWorkerLogic.update(updateWorker);
			_globalService.cleanCache(updateWorker);
			// The general user cache is cleared too, in addition to the worker-specific caches.
			_userLogic.clearCache();

			String newAddress = homeAddress;
			// The new coordinates are logged as the raw request doubles, in the same lng,lat order
			// as the old ones.
			newAddress += " 经纬度:("+ lng+","+ lat+")";

			_houseWorkerLogic.delCache();

			_dologLogic.addDoLog(platformUser,userIp,LogReasons.houseWorkerUserLog.modifyHomeAddress,new Object[]{oldAddress,newAddress});
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}

	
	
	/**
	 * Returns up to max recent track points for a worker. Each point carries the raw time, a
	 * formatted time string, and lat/lng converted back from scaled integers.
	 */
	@Path("getAddress")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.view")
	@PermissionName(value = "家政工查看")
	public MsgResponse getAddress(@Context HttpRequest request, 
			@HeaderParam("Authorization") String cookie,String dataJson){
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser,msg)){
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long houseWorkerUserId = queryObj.getLong("houseWorkerUserId");
			Integer maxAddress = queryObj.getInteger("max");   //返回最大地址数据

			// max defaults to 10 and anything above 200 is refused. For example max=250 returns
			// -1, while max=200 is accepted. Zero or negative values pass through to getlastTracks
			// unchanged.
			if(maxAddress == null) {
				maxAddress = 10;
			}
			if(maxAddress > 200){
				msg.setCode(-1L);
				msg.setMsg("数据太大，无法获取");
				return msg;
			}
			
			// orgId and orgType are required, but only the worker id is used below.
			if(houseWorkerUserId == null || orgType == null || orgId == null){
				msg.setCode(-1L);
				msg.setMsg("数据错误");
				return msg;
			}
			
			HouseWorkerUserEntity houseWorker = (HouseWorkerUserEntity) _houseWorkerLogic.get(houseWorkerUserId);
			if(houseWorker == null){
				msg.setCode(-1L);
				msg.setMsg("快递员不存在");
				return msg;
			}

			// Tracks are fetched by worker id with the houseworker user type, limited to
			// maxAddress entries.
			List<UserTracksEntity> tracksList = _houseWorkerTracksLoigc.getlastTracks(houseWorker.getId(),UserTypeEnum.houseworker.getIndex(),maxAddress);

			for(UserTracksEntity track:tracksList){
				// The stored integer coordinates are divided by GeoUtils.SCALE to give degrees.
				double lat = track.getLat() * 1.0f / GeoUtils.SCALE;
				double lng = track.getLng() * 1.0f / GeoUtils.SCALE;
				JSONObject addressObj = new JSONObject();
				addressObj.put("time",track.getTime());
				addressObj.put("timeStr", TimeUtils.formatYMDHMSTime(track.getTime()));
				addressObj.put("lat",lat);
				addressObj.put("lng",lng);
				msg.getData().add(addressObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}


	/**
	 * Lists the caller's corp category configs as views, optionally filtered by category and
	 * paged. No total count is set on this response.
	 */
	@Path("category/increaseRate/getlist")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.view")
	@PermissionName(value = "家政工查看")
	public MsgResponse getCategoryRate(@Context HttpRequest request,
									   @HeaderParam("Authorization") String cookie,String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			String category = queryObj.getString("category");  //分类搜索查询条件

			// The corp comes straight from the login user's corpId field rather than from an org
			// lookup as in getlist.
			Wheres where = Wheres.where()
					.equal("corpId",loginUser.getCorpId())
					.equal("category",category)
					.orderDesc("id")
					.orderDesc("category");
			List<HouseWorkerCategoryConfigEntity> lists = _houseWorkerCategoryLogic.findWhere(HouseWorkerCategoryConfigEntity.class,where,pageNum,pageSize);

            for(HouseWorkerCategoryConfigEntity config : lists){
                HouseWorkerCategoryConfigVO vo = new HouseWorkerCategoryConfigVO(config);
                msg.getData().add(vo);
            }

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	/**
	 * Creates or updates a category config. On create, a category name already present in the corp
	 * is rejected. On update, the stored name changes only when no config of the corp already
	 * holds the new name.
	 */
	@Path("category/increaseRate/edit")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit")
	@PermissionName(value = "家政工编辑")
	/**编辑分类加价比例
	 *
	 */
	public MsgResponse editCategoryRate( @Context HttpRequest request,
										 @HeaderParam("Authorization") String cookie,String dataJson){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {

			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			// A null body gives a null configVO, so the category check below throws and the catch
			// reports a system error.
			HouseWorkerCategoryConfigVO configVO = JSONObject.parseObject(dataJson,HouseWorkerCategoryConfigVO.class);
			HouseWorkerCategoryConfigEntity configEntity = null;
			// Early failures return a new MsgResponse.FAIL object rather than the msg built above.
			if(StringUtils.isEmpty(configVO.getCategory())){
				return MsgResponse.FAIL("分类不能为空");
			}
			if(configVO.getId() == null){
				// Duplicate check by corp id and category name.
				configEntity = _houseWorkerCategoryLogic.getConfig(loginUser.getCorpId(),configVO.getCategory());
				if(configEntity != null){
					return MsgResponse.FAIL("分类已经存在");
				}
				configEntity = configVO.toEntity();
				configEntity.setCorpId(loginUser.getCorpId());
				configEntity = (HouseWorkerCategoryConfigEntity) _houseWorkerCategoryLogic.save(configEntity);
				msg.setData(new HouseWorkerCategoryConfigVO(configEntity)) ;
				_dologLogic.addDoLog(loginUser,userIp,LogReasons.houseWorkerUserLog.addConfig,new Object[]{configVO.getCategory(),configVO.getIncreaseRate()});
				// The config cache is cleared through a static method on the implementation class.
				HouseWorkerCategoryConfigLogicImpl.delCache();
				return msg;
			}else{
				configEntity = (HouseWorkerCategoryConfigEntity) _houseWorkerCategoryLogic.get(configVO.getId());
				if(configEntity == null){
					return MsgResponse.FAIL("分类不存在");
				}
				// The stored rate is divided by 100 for the log. Example: a stored 150 is logged
				// as 1.5.
				Float oldincreaseRate = configEntity.getIncreaseRate() * 1.0f / 100;
				String oldCategory = configEntity.getCategory();
				String newCategory = null;
				// If the name is unchanged, getConfig finds this same config, so the category is
				// not reassigned and newCategory stays null.
				HouseWorkerCategoryConfigEntity configEntity2 = _houseWorkerCategoryLogic.getConfig(loginUser.getCorpId(),configVO.getCategory());
				if(configEntity2 == null){
					// The new name is passed through trimString with a limit of 32 before it is
					// stored.
					configEntity.setCategory(HomeKeepingUtils.trimString(configVO.getCategory(),32));
					newCategory = configVO.getCategory();
				}

				// updateEntity runs after the rename decision and copies the view's remaining
				// fields onto the config.
				configVO.updateEntity(configEntity);
				_houseWorkerCategoryLogic.update(configEntity);
				_globalService.cleanCache(configEntity);
				// Right after this, the workers' category is updated from oldCategory to
				// newCategory, which is null when no rename was applied.
				HouseWorkerCategoryConfigLogicImpl.delCache();
				//分类名字已经修改
				_houseWorkerLogic.updateNewCategory(loginUser.getCorpId(),oldCategory,newCategory);

				// The log records the category, the old rate divided by 100 and the new rate
				// exactly as sent in the view.
				_dologLogic.addDoLog(loginUser,userIp,LogReasons.houseWorkerUserLog.modifyConfig,new Object[]{configVO.getCategory(),oldincreaseRate,configVO.getIncreaseRate()});
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}


	/**
	 * Deletes a category config only when it belongs to the caller's corp. Otherwise nothing is
	 * deleted and the reply still has code 0.
	 */
	@Path("category/increaseRate/del")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = "org.houseworker.edit")
	@PermissionName(value = "家政工编辑")
	public MsgResponse delCategoryRate(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			IpAddressUtil.getIpAddr(request);
			JSONObject queryObj = JSONObject.parseObject(queryString);
			queryObj.getInteger("pageNum");
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			Long id = queryObj.getLong("id");

			HouseWorkerCategoryConfigEntity configEntity = (HouseWorkerCategoryConfigEntity) _houseWorkerCategoryLogic.get(id);
			// The corp check compares the config's corpId with the login user's corpId, and a
			// config without a corpId is never deleted.
			if (configEntity != null && configEntity.getCorpId() != null && configEntity.getCorpId().equals(loginUser.getCorpId())){
				_houseWorkerCategoryLogic.delete(configEntity);
				_globalService.cleanCache(configEntity);
			}
			// The config cache is cleared on every call, whether or not anything was deleted.
			HouseWorkerCategoryConfigLogicImpl.delCache();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}


}
