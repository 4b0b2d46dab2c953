/*
 * Manages banner activities through four POST endpoints: a paged listing per organisation,
 * create-or-update, a bulk rewrite of the file host in stored URLs, and deletion. Every endpoint
 * resolves the caller from the Authorization header and returns the login check's response when
 * that check fails. Edit and delete also require a corp org type, while listing and the URL
 * rewrite only require login. Request bodies are parsed with fastjson and entities go through
 * IBannerActivityDBLogic. Update, URL rewrite and delete clear the global cache for each touched
 * entity, while creation does not. Exceptions are logged and reported with the system-error code
 * and the exception message.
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
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBannerActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.vo.BannerActivityVO;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("banner活动")
@Path("/homekeepingmgr/activity/banner")
@Produces({ "application/json" })
public class BannerActivityController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(BannerActivityController.class);
	@Inject
	IBannerActivityDBLogic _bannerActivityLogic;

	@POST
	@Path("findlist")
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.banner.view")
	@PermissionName("banner活动查看")
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			// pageNum is a plain cast, so a string value such as "2" throws ClassCastException and
			// is answered as a system error. pageSize goes through TypeUtils.castToInt, which
			// converts such values, and it defaults to PAGE_MAX_SIZE.
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Integer nstate = queryObj.getInteger("nstate");
			// orgId and orgType are required, while nstate is optional and is passed to the filter
			// as read, even when null.
			if (orgId == null || orgType == null) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
			// The same where object feeds both the count and the page query, and rows come back
			// ordered by sort ascending.
			Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("nstate", nstate).orderAsc("sort");
			msg.setCount(_bannerActivityLogic.getWhereCount(BannerActivityEntity.class, where));
			List<BannerActivityEntity> mlist = _bannerActivityLogic.findWhere(BannerActivityEntity.class, where, pageNum, pageSize);
			for (BannerActivityEntity info : mlist) {
				BannerActivityVO vo = new BannerActivityVO(info);
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}

	@POST
	@Path("edit")
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.banner.edit")
	@PermissionName("banner活动编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			if (platformUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("权限不够");
				return msg;
			}
			BannerActivityVO bean = JSONObject.parseObject(queryString, BannerActivityVO.class);
			BannerActivityEntity activityEntity = null;
			// An id of 0 or below is treated like a missing id and leads to creation; for example,
			// id 0 with orgId and orgType set inserts a new row.
			if (bean.getId() != null && bean.getId() >= 1) {
				activityEntity = _bannerActivityLogic.get(bean.getId());
				if (activityEntity == null) {
					msg.setCode(-10l);
					msg.setMsg("参数错误");
					return msg;
				}
				// The view's values are copied onto the loaded entity, which is persisted and then
				// evicted from the global cache.
				bean.update(activityEntity);
				_bannerActivityLogic.update(activityEntity);
				this._globalService.cleanCache(activityEntity);
			} else {
				// New banners must name their organisation by orgId and orgType, the same pair
				// findList filters on.
				if (bean.getOrgId() == null || bean.getOrgType() == null) {
					msg.setCode(-1l);
					msg.setMsg("参数错误");
					return msg;
				}
				activityEntity = bean.toEntity();
				// New rows default to nstate 0 and sort 100, so in findList such a banner is
				// listed after any banner with a smaller sort value.
				if (activityEntity.getNstate() == null) {
					activityEntity.setNstate(0);
				}
				if (activityEntity.getSort() == null) {
					activityEntity.setSort(100);
				}
				// The entity returned by save replaces the local one, so the response view
				// reflects what save returns.
				activityEntity = _bannerActivityLogic.save(activityEntity);
			}
			msg.setData(new BannerActivityVO(activityEntity));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	@Path("updateImg")
    @POST
    @Produces({ "application/json" })
    @RequiresPermissions(value = "org.activity.banner.edit")
    @PermissionName("banner活动编辑")
    public MsgResponse updateImg(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // Move stored image and jump URLs of all banners over to the new file host
            Wheres wheres=Wheres.where().gt("orgId", 0);
            // Null page arguments are passed to findWhere to load the matching rows in one call.
            List<BannerActivityEntity> goodslist= this._bannerActivityLogic.findWhere(BannerActivityEntity.class, wheres, null, null);
            for (BannerActivityEntity goods : goodslist) {
                // Writes go through updatPd, the clone, and only the URL fields set below are
                // assigned to it; the loaded entity is not saved.
                BannerActivityEntity updatPd=(BannerActivityEntity) HomeKeepingUtils.cloneEntityOnlyId(goods);
                String headImg = goods.getImgUrl();
                if (StringUtils.isNotEmpty(headImg)) {
                    headImg = headImg.replaceAll("ufile.old-files.example", "ufile.new-files.example");
                    updatPd.setImgUrl(headImg);
                }
                String jumpUrl = goods.getJumpUrl();
                if (StringUtils.isNotEmpty(jumpUrl)) {
                    jumpUrl = jumpUrl.replaceAll("ufile.old-files.example", "ufile.new-files.example");
                    updatPd.setJumpUrl(jumpUrl);
                }
                // Only banners with a non-empty image URL are saved, so a banner that has a jump
                // URL but no image URL is skipped and its jump URL stays unchanged.
                if(StringUtils.isEmpty(headImg)) {
                    continue;
                }
                logger.info(headImg);
                // Each banner is saved and evicted from the global cache right after its URLs are
                // rewritten, so earlier banners stay changed if a later one throws.
                _bannerActivityLogic.update(updatPd);
                this._globalService.cleanCache(updatPd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

	@POST
	@Path("del")
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.banner.edit")
	@PermissionName("banner活动编辑")
	public MsgResponse del(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = this.getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			if (platformUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("权限不够");
				return msg;
			}
			BannerActivityVO bean = JSONObject.parseObject(queryString, BannerActivityVO.class);
			// Ids below 1 are rejected before any lookup, with the same code -1 as the not-found
			// case.
			if (bean.getId() == null || bean.getId() < 1) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
			BannerActivityEntity activityEntity = _bannerActivityLogic.get(bean.getId());
			if (activityEntity == null) {
				msg.setCode(-1l);
				msg.setMsg("banner不存在");
				return msg;
			}
			// The cache entry is cleared while the entity is still loaded, then the row is
			// deleted.
			this._globalService.cleanCache(activityEntity);
			_bannerActivityLogic.delete(activityEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
}
