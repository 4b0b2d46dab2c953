/*
 * Exposes POST endpoints, with JSON bodies and responses, that list, delete and create or update
 * the links between an organization and the residential communities it is responsible for. Each
 * handler starts a response with code 0 and an empty message, which is what the caller gets on
 * success. It then resolves the login user from the Authorization header and returns checkLogin's
 * response if that fails, parses the body and works through the injected link logic. Checks that
 * fail return negative codes, and any exception is logged and reported as the system-error code
 * carrying the exception message.
 */
package com.obbedex.housekeeping.webapi.module.org.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.common.vo.OrgCommunityLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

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

/**
 * 组织负责的小区关联控制器
 */
@PermissionName("组织管理")
@Path("/homekeepingmgr/orglink")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
public class OrgLinkController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(OrgLinkController.class); 

	@Inject
	private IBPartnersInfoDBLogic _bPartnersInfoLogic;
	// Reads and writes the link records; every handler in this class goes through it.
	@Inject
	private IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
	
	/**
	 * 组织负责的小区列表
	 * @param request
	 * @param token
	 * @param queryString
	 * @return message指定类型的data列表
	 */
	@POST
	@Path("community/findlist")
	@Produces({MediaType.APPLICATION_JSON})
	@RequiresPermissions("org.org.community.view")
	@PermissionName("组织负责的小区查看")
	public MsgResponse getlist(@Context HttpRequest request,
			@HeaderParam("Authorization") String token,  
			String queryString){
		// Code 0 with an empty message is the success result; later steps overwrite it only on
		// failure.
		ListMsgResponse msg = new ListMsgResponse();	
		msg.setCode(0L);
		msg.setMsg("");
		try{
			PlatformUserEntity loginUser=this.getUserByToken(token);		
			if(!this.checkLogin(loginUser, msg)){
				return msg;
			}
			
			JSONObject queryObj=JSONObject.parseObject(queryString);
			Integer pageNum=queryObj.getInteger("pageNum");
			// When the body has no pageSize key, the page size falls back to
			// AppConstant.PAGE_MAX_SIZE.
			Integer pageSize=(Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

			Long orgId=queryObj.getLong("orgId");
			Integer orgType=queryObj.getInteger("orgType");		
			// A link always belongs to one organization of one type, so both values are required
			// and the request fails with -1 otherwise.
			if(orgId==null || orgType==null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			// These are optional location filters: province, city and district are matched by
			// equality and community by like. Results are sorted by city, district and community
			// ascending, then by id descending.
			String province=queryObj.getString("province");
			String city=queryObj.getString("city");
			String district=queryObj.getString("district");
			String community=queryObj.getString("community");
			
			//按所在地搜索！
			Wheres where=Wheres.where()
					.equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("province", province)
					.equal("city", city)
					.equal("district", district)
					.like("community", community)
					.orderAsc("city")
					.orderAsc("district")
					.orderAsc("community")
					.orderDesc("id");
			
			// The count uses the same conditions without paging, so it gives the total number of
			// matches while the list holds only the requested page.
			msg.setCount(this._orgCommunityLinkLogic.getWhereCount(OrgCommunityLinkEntity.class, where));
			List<OrgCommunityLinkEntity> entityList=this._orgCommunityLinkLogic.findWhere(OrgCommunityLinkEntity.class, where, pageNum, pageSize);
			// Each stored link is wrapped in a view object before it is added to the response
			// data.
			for(OrgCommunityLinkEntity entity:entityList){
				OrgCommunityLinkVO view=new OrgCommunityLinkVO(entity);
				msg.getData().add(view);
			}

		
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// The code is replaced by the system-error code, though a count already set stays in
			// the response.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);	
			msg.setMsg(e.getMessage());
		}
	
		return msg;
	}
	

	/**
	 * 删除组织负责的小区
	 * @param request
	 * @param token
	 * @param queryString
	 * @return
	 */
	@POST
	@Path("community/delete")
	@Produces({MediaType.APPLICATION_JSON})
	@RequiresPermissions("org.org.community.edit")
	@PermissionName("组织负责的小区编辑")
	public MsgResponse delete(@Context HttpRequest request,
			@HeaderParam("Authorization") String token,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long id = queryObj.getLong("id");
			// The id of the link to remove is required; a missing id gives -11.
			if (id == null) {
				msg.setCode(-11L);
				msg.setMsg("请求参数错误");
				return msg;
			}
			OrgCommunityLinkEntity entity = this._orgCommunityLinkLogic.get(id);
			// An id with no stored record gives -111 instead of a silent success.
			if (entity == null) {
				msg.setCode(-111L);
				msg.setMsg("小区不存在");
				return msg;
			}
			this._orgCommunityLinkLogic.delete(entity);
			// The cache entry for the deleted entity is cleared after the delete, so a cached copy
			// cannot outlive the row.
			this._globalService.cleanCache(entity);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}

		return msg;
	}

	/**
	 * 保存组织负责的小区
	 */
	@Path("community/save")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("org.org.community.edit")
	@PermissionName("组织负责的小区编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		// An empty body is rejected with -1 before the token is even checked.
		if (StringUtils.isEmpty(dataJson)) {
			msg.setCode(-1L);
			msg.setMsg("数据错误");
			return msg;
		}

		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}

			OrgCommunityLinkVO vo = JSONObject.parseObject(dataJson, OrgCommunityLinkVO.class);
			Long id = vo.getId();
			// With no id the body is a new link to create; with an id it is an edit of an existing
			// link.
			if (id == null) {
				// A new link needs an orgId and an orgType of 1 or more, or the request fails with
				// -10.
				if (vo.getOrgId() == null || vo.getOrgType() < 1) {
					msg.setCode(-10L);
					msg.setMsg("数据错误");
					return msg;
				}

				// The country defaults to 中国 when left empty.
				if (StringUtils.isEmpty(vo.getCountry())) {
					vo.setCountry("中国");
				}

				if (StringUtils.isEmpty(vo.getProvince()) || StringUtils.isEmpty(vo.getCity())
						|| StringUtils.isEmpty(vo.getDistrict()) || StringUtils.isEmpty(vo.getCommunity())) {
					// 所在地必填
					msg.setCode(-122L);
					msg.setMsg("请填写信息");
					return msg;
				}

				// The owning organization must exist for the given type and id; otherwise -30 is
				// returned.
				OrgInfoEntity orgInfo = this._orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), false);
				if (orgInfo == null) {
					msg.setCode(-30L);
					msg.setMsg("所属组织不存在！");
					return msg;
				}

				OrgCommunityLinkEntity linkEntity = vo.toEntity();
				linkEntity = this._orgCommunityLinkLogic.save(linkEntity);
				// A null result from save is treated as a failed create (-20).
				if (linkEntity == null) {
					msg.setCode(-20L);
					msg.setMsg("创建失败");
					return msg;
				}
			} else {
				// The stored record is loaded and the view's fields are copied onto it. update
				// returns a count, and anything below 1 is reported as -30, the same code used
				// above for a missing organization.
				OrgCommunityLinkEntity linkEntity = this._orgCommunityLinkLogic.get(vo.getId());
				vo.update(linkEntity);
				long relt = this._orgCommunityLinkLogic.update(linkEntity);
				if (relt < 1) {
					msg.setCode(-30L);
					msg.setMsg("更新失败");
					return msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}

		return msg;
	}


}
