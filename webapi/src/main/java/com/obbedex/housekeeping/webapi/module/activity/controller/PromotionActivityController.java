/*
 * Serves three POST endpoints for managing promotion activities: a paged list for one
 * organization, an insert-or-update, and a delete. Each endpoint first resolves the caller from
 * the Authorization header with the inherited getUserByToken and checkLogin, and returns at once
 * with the response checkLogin filled if that fails. The JSON body is parsed with fastjson, and
 * entities are read and written through the injected IPromotionActivityDBLogic. Results are
 * wrapped in PromotionActivityVO. Edit and delete also require the caller's org type to equal
 * OrgTypeEnum.corp, and both call the inherited _globalService.cleanCache on the entity before
 * changing it in the database. Any exception is logged and returned as
 * AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.PromotionActivityVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IPromotionActivityDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推广宣传活动
 */
@NettyController
@PermissionName("推广/宣传活动")
@Path("/homekeepingmgr/activity/promotion")
@Produces(MediaType.APPLICATION_JSON)
public class PromotionActivityController extends ApiBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(PromotionActivityController.class);
	
	/**
	 * Data access for PromotionActivityEntity, used here for count, paged find, get by id, update,
	 * save and delete.
	 */
	@Inject
	IPromotionActivityDBLogic _promotionActivityLogic;
	
	/**
	 * Lists one organization's activities, optionally narrowed by nstate and ordered by ascending
	 * sort; count holds the total number of matches and data holds only the requested page.
	 */
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.activity.promotion.view")
    @PermissionName("推广/宣传活动查看")
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		// Code 0 with an empty message means success; every error path below overwrites both
		// before returning.
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);

			// pageNum defaults to 0 when absent, and pageSize defaults to
			// AppConstant.PAGE_MAX_SIZE; pageSize goes through TypeUtils.castToInt, so a numeric
			// string is accepted too.
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Integer nstate = queryObj.getInteger("nstate");

			// orgId and orgType are required; a body missing either gets code -1 and no query is
			// run.
			if (orgId == null || orgType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			Wheres where = Wheres.where()
					.equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("nstate", nstate)
					.orderAsc("sort");
			// The count and the page fetch use the same Wheres, so the total and the page are
			// built from one filter.
			msg.setCount(_promotionActivityLogic.getWhereCount(PromotionActivityEntity.class, where));

			List<PromotionActivityEntity> mlist = _promotionActivityLogic.findWhere(PromotionActivityEntity.class, where, pageNum, pageSize);
			// Each entity is wrapped in a view object before it is added to the response list.
			for (PromotionActivityEntity info : mlist) {
				PromotionActivityVO vo = new PromotionActivityVO(info);
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			// The exception message is sent back to the client as well as logged.
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		
		return msg;
	}

	/**
	 * Updates the activity named by the body's id when that id is 1 or more; otherwise it creates
	 * a new one. Either way, the resulting entity is returned as a view object.
	 */
	@POST
    @Path("edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.activity.promotion.edit")
    @PermissionName("推广/宣传活动编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // Only callers whose organization type equals the corp index may edit; anyone else
            // gets code -1 and nothing is written.
            if (platformUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("权限不够");
                return msg;
            }

            PromotionActivityVO bean = JSONObject.parseObject(queryString, PromotionActivityVO.class);
            PromotionActivityEntity activityEntity = null;
            // For example, id 5 loads record 5 and updates it, while an id of 0 or a missing id
            // falls through to creation.
            if (bean.getId() != null && bean.getId() >= 1) {
                activityEntity = _promotionActivityLogic.get(bean.getId());
                // An id with no matching record returns code -10, unlike the -1 used for the other
                // parameter errors.
                if (activityEntity == null) {
                    msg.setCode(-10L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                // Request values are applied to the loaded entity, and its cache entry is cleared
                // before the database update.
                bean.update(activityEntity);
                _globalService.cleanCache(activityEntity);
                _promotionActivityLogic.update(activityEntity);
            } else {
                // A new activity must name its organization; without orgId and orgType it is
                // rejected with -1.
                if (bean.getOrgId() == null || bean.getOrgType() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                activityEntity = bean.toEntity();
                // Missing fields get defaults: sort 100 and nstate 0.
                if (activityEntity.getSort() == null) {
                    activityEntity.setSort(100);
                }
                if (activityEntity.getNstate() == null) {
                    activityEntity.setNstate(0);
                }
                // The entity returned by save replaces the local one, because that is the object
                // sent back in the response.
                activityEntity = _promotionActivityLogic.save(activityEntity);
            }

            msg.setData(new PromotionActivityVO(activityEntity));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
		msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

	/**
	 * Deletes one activity by id. The body must carry an id of 1 or more and the caller must be
	 * corp; on success the response is code 0 with no data.
	 */
	@POST
	@Path("del")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.activity.promotion.edit")
	@PermissionName("推广/宣传活动编辑")
	public MsgResponse del(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			if (platformUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("权限不够");
				return msg;
			}

			PromotionActivityVO bean = JSONObject.parseObject(queryString, PromotionActivityVO.class);
			if (bean.getId() ==null || bean.getId() < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			PromotionActivityEntity activityEntity = _promotionActivityLogic.get(bean.getId());
			// A missing record returns -1 with its own message rather than the generic parameter
			// error.
			if (activityEntity == null) {
                msg.setCode(-1L);
                msg.setMsg("活动不存在");
                return msg;
            }
            // The cache entry is cleared before the row is deleted, in the same order as in the
            // update path.
            _globalService.cleanCache(activityEntity);
			_promotionActivityLogic.delete(activityEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}

		return msg;
	}
	
}
