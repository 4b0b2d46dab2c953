/*
 * Lists, adds and deletes the recharge activities of one organisation through three JSON POST
 * endpoints. Each handler resolves the caller from the Authorization header, parses the raw body
 * with fastjson and checks the required fields. It then confirms that the organisation's
 * corporation is the caller's corporation before using the injected recharge-activity logic. Code
 * 0 means success, -1 a validation or ownership rejection, and any exception is logged and
 * reported as AppConstant.RESPONSE_CODE_SYS_ERROR with its message.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.RechargeActivityVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.webbase.module.activity.logic.IRechargeActivityDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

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
 * 充值活动接口
 *
 */
@NettyController
@PermissionName("充值活动")
@Path("/homekeepingmgr/activity/recharge")
@Produces(MediaType.APPLICATION_JSON)
public class RechargeActivityController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(RechargeActivityController.class);
	/**
	 * Guice supplies this before any handler runs; the org lookups and cache cleanup use inherited
	 * members instead.
	 */
	@Inject
	IRechargeActivityDBLogic _rechargeActivityLogic;

	/**
	 * Needs org.activity.recharge.view. Returns one page of an org's activities ordered by
	 * costMoney ascending, with count holding the total number of matching rows.
	 */
	@POST
	@Path("findlist")
	@Produces("application/json")
	@RequiresPermissions(value = {"org.activity.recharge.view"})
	@PermissionName("充值活动查看")
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization")String cookie, String queryString) {

		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if (!this.checkLogin(platformUser, msg)) {
				return msg;
			}
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");//页码
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent; pageNum has
            // no default and is passed on as read.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));//每页条数
            
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            
            // Both keys are needed to resolve the organisation, so a missing one is rejected
            // before any lookup.
            if(orgId == null || orgType == null) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
                return msg;
            }
            // The org is loaded from type and id, then its owning corporation; Objects.equals
            // keeps a null id on either side from throwing.
            CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(orgType, orgId, true));
            if(orgCorp == null || !Objects.equals(orgCorp.getId(), platformUser.getCorpId())) {
				msg.setCode(-1l);
				msg.setMsg("没有权限");
                return msg;
            }
            
            Wheres where = Wheres.where()
                            .equal("orgId", orgId)
                            .equal("orgType", orgType)
                            .orderAsc("costMoney");

           // The count uses the same conditions as the page query, so with 23 matching rows the
           // count is 23 whichever page is returned.
           long total = _rechargeActivityLogic.getWhereCount(RechargeActivityEntity.class, where);
           msg.setCount(total);
           List<RechargeActivityEntity> mlist = _rechargeActivityLogic.findWhere(RechargeActivityEntity.class,where,pageNum,pageSize);
           for(RechargeActivityEntity info: mlist){
        	   RechargeActivityVO vo = new RechargeActivityVO(info);
        	   msg.getData().add(vo);
           }
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}


	/**
	 * Needs org.activity.recharge.edit. Creates an activity for an org where costMoney, which must
	 * be present, identifies the activity within that org.
	 */
	@POST
	@Path("save")
	@Produces("application/json")
	@RequiresPermissions(value = {"org.activity.recharge.edit"})
	@PermissionName("充值活动编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization")String cookie, String queryString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if (!this.checkLogin(platformUser, msg)) {
				return msg;
			}
			
            RechargeActivityVO bean = JSONObject.parseObject(queryString,RechargeActivityVO.class);
            if(bean.getOrgId() == null || bean.getOrgType() == null || bean.getCostMoney() == null) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
                return msg;
            }
            CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(bean.getOrgType(), bean.getOrgId(), true));
            if(orgCorp == null || !Objects.equals(orgCorp.getId(), platformUser.getCorpId())) {
				msg.setCode(-1l);
				msg.setMsg("没有权限");
                return msg;
            }
            
            // An existing activity with the same orgId, orgType and costMoney stops the save, so
            // one org never gets two activities for one amount.
            RechargeActivityEntity rechargeActivity = _rechargeActivityLogic.getRecharge(bean.getOrgId(),bean.getOrgType(),bean.getCostMoney());
            if(rechargeActivity != null) {
				msg.setCode(-1l);
				msg.setMsg("充值奖励已经存在");
                return msg;
            }
            rechargeActivity = bean.toEntity();
            // The response is built from the entity that save returns rather than from the
            // converted bean.
            rechargeActivity = _rechargeActivityLogic.save(rechargeActivity);
            
            msg.setData(new RechargeActivityVO(rechargeActivity));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	/**
	 * Deletes one activity by id under the same edit permission; on success the response carries
	 * no data.
	 */
	@POST
	@Path("del")
	@Produces("application/json")
	@RequiresPermissions(value = {"org.activity.recharge.edit"})
	@PermissionName("充值活动编辑")
	public MsgResponse del(@Context HttpRequest request, @HeaderParam("Authorization")String cookie, String queryString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if (!this.checkLogin(platformUser, msg)) {
				return msg;
			}
			
            RechargeActivityVO bean = JSONObject.parseObject(queryString,RechargeActivityVO.class);
            // Zero and negative ids are rejected before any lookup.
            if(bean.getId() == null || bean.getId() < 1) {
			    msg.setCode(-1l);
			    msg.setMsg("参数错误");
			    return msg;
            }
            RechargeActivityEntity rechargeActivity = _rechargeActivityLogic.get(bean.getId());
            if(rechargeActivity == null) {
			    msg.setCode(-1l);
			    msg.setMsg("充值奖励不存在");
			    return msg;	
            }
            // Ownership is checked against the stored record's org, not the request body. A record
            // of another corporation gets the same "does not exist" message as a missing one, so
            // callers cannot tell the two apart.
            CorpInfoEntity activityCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(rechargeActivity.getOrgType(), rechargeActivity.getOrgId(), true));
            if(activityCorp == null || !Objects.equals(activityCorp.getId(), platformUser.getCorpId())) {
			    msg.setCode(-1l);
			    msg.setMsg("充值奖励不存在");
			    return msg;
            }
            _rechargeActivityLogic.delete(rechargeActivity);
            // Cache cleanup runs only after the delete call returns; if delete throws, the catch
            // block skips it.
            _globalService.cleanCache(rechargeActivity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
}
