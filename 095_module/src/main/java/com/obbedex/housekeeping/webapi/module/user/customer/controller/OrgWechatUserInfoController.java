/*
 * Serves the wechat customer endpoints of an organization: two paged list queries, a
 * single-customer detail view and an address update. Each endpoint first resolves the caller from
 * the Authorization header, then parses the JSON body and checks its parameters. Every filter and
 * lookup is tied to the caller's corp. The list endpoints build a Wheres filter and hand it, with
 * address fields, to the shared findList helper. The helper counts, fetches one page and enriches
 * each row into a view object. Any exception is logged and answered with the system error code,
 * while bad input answers code -1.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Objects;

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
 * 微信用户信息控制器
 *
 */
@NettyController
@Path("/homekeepingmgr/user/wechat")
@Produces(MediaType.APPLICATION_JSON)
@PermissionName("微信用户管理")
public class OrgWechatUserInfoController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(OrgWechatUserInfoController.class);

	/**
	 * Supplies the DAO mapper for counting and paging wechat users, and loads a single user for
	 * the detail view.
	 */
	@Inject
	IOrgUser4WechatLogic _orgUser4WechatLogic;
	/**
	 * Reads a user's addresses for the views and loads and updates single address rows when
	 * saving.
	 */
	@Inject
	IOrgUserAddressLogic _orgUserAddressLogic;
	/**
	 * Resolves the wechat account a user belongs to, looked up by the user's weixinId.
	 */
	@Inject
	IWeixinAccountLogic _wechatAccountLogic;

	/**
	 * Fills msg in place: it sets the total from the count query first, then appends one enriched
	 * view per row of the requested page. BPID and the five address strings go to both mapper
	 * calls next to the Wheres filter, so the count and the page are matched with the same
	 * criteria. For each row it adds the org name when the org is found, copies the wechat account
	 * found by the row's weixinId, and attaches addresses fetched with the arguments 0 and 2. The
	 * detail endpoint passes null for those two arguments instead.
	 */
	void findList(Wheres where, Long BPID, String province, String city, String district, String community, String address, Integer pageNum, Integer pageSize, ListMsgResponse msg) {
		msg.setCount(_orgUser4WechatLogic.getDaoMapper().getUserCountByAddress(where, BPID, province, city, district, community, address));
		List<OrgUser4WechatEntity> mlist = _orgUser4WechatLogic.getDaoMapper().getUserByAddress(where, BPID, province, city, district, community, address, pageNum, pageSize);
		for (OrgUser4WechatEntity wechatUser : mlist) {
			OrgUser4WechatVO vo = new OrgUser4WechatVO(wechatUser);
			OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), true);
			if (orgInfo != null) {
				vo.setOrgName(orgInfo.getName());
			}

			WeixinAccountEntity wechatAccount = _wechatAccountLogic.getByAppId(wechatUser.getWeixinId(), true);
			vo.copyWechatAccountInfo(wechatAccount);

			List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(wechatUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), 0, 2);
			// The addresses go through addressLinkOrg before they are copied, so the view receives
			// the list as that call leaves it.
			addressLinkOrg(addressentityList);
			vo.copyUserAddressList(addressentityList);

			msg.getData().add(vo);
		}
	}

	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.wechatUser.view")
	@PermissionName("微信客户查看")
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);

			// The page number defaults to 0 and the page size to PAGE_MAX_SIZE when the body omits
			// them; present values are cast straight to Integer.
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			String userName = queryObj.getString("userName");
			String name = queryObj.getString("name");
			// A non-empty name replaces userName for the like filter, so
			// {"userName":"a","name":"b"} filters on b.
			if (StringUtils.isNotEmpty(name)){
				userName = name;
			}

			Long BPID = queryObj.getLong("BPID");
			String search = queryObj.getString("search");
			String telephone = queryObj.getString("telephone");
			Long createUserId = queryObj.getLong("createUserId");
			Integer createUserType = queryObj.getInteger("createUserType");
			Integer userState = queryObj.getInteger("userState");

			String province = queryObj.getString("province");
			String city = queryObj.getString("city");
			String district = queryObj.getString("district");
			String community = queryObj.getString("community");
			String address = queryObj.getString("address");


			// orgId and orgType are both required because the scope branch below needs them;
			// without them the method returns code -1 and runs no query.
			if (orgId == null || orgType == null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// The caller's corpId is always applied, so results stay inside the logged-in user's
			// corp whatever the body asks for. Ordering is by orgType, then orgId, then id, all
			// descending.
			Wheres where = Wheres.where()
					.equal("corpId", platformUser.getCorpId())
					.equal("userState",userState)
					.equal("createUserId",createUserId)
					.equal("createUserType",createUserType)
					.equal("telephone",telephone)
					.like("userName",userName)
					.orderDesc("orgType").orderDesc("orgId").orderDesc("id");
			// With the corp org type the orgId is matched against corpId, on top of the caller's
			// corp already matched above. Any other type narrows to that exact orgId and orgType
			// pair.
			if (orgType == OrgTypeEnum.corp.getIndex()) {
				where = where.equal("corpId", orgId);
			} else {
				where = where
						.equal("orgId", orgId)
						.equal("orgType", orgType);
			}

			// The free-text search is added as one AND-ed group, so a row passes when either
			// userName or tel matches, and still has to meet every other condition.
			if (StringUtils.isNotEmpty(search)){
				Wheres or = Wheres.where().like("userName",search).orLike("tel",search);
				where = where.and(or);
			}

			// BPID from the body is passed through unchanged and may be null.
			findList(where, BPID, province, city, district, community, address, pageNum, pageSize, msg);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Reached only after an exception: the error is logged and a generic failure with the
		// system error code is returned instead of the partly filled msg.
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	@POST
	@Path("findlist4bp")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.wechatUser.view")
	@PermissionName("微信客户查看")
	public MsgResponse findListByBP(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);

			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			String userName = queryObj.getString("userName");
			String name = queryObj.getString("name");
			if (StringUtils.isNotEmpty(name)){
				userName = name;
			}

			String search = queryObj.getString("search");
			String telephone = queryObj.getString("telephone");
			Long createUserId = queryObj.getLong("createUserId");
			Integer createUserType = queryObj.getInteger("createUserType");
			Integer userState = queryObj.getInteger("userState");

			String province = queryObj.getString("province");
			String city = queryObj.getString("city");
			String district = queryObj.getString("district");
			String community = queryObj.getString("community");
			String address = queryObj.getString("address");

			if (orgId == null || orgType == null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// This endpoint accepts only the businessPartners org type. For example, orgType of
			// the corp type fails here with code -1 even though orgId is set.
			if (orgId == null || orgType == null || orgType != OrgTypeEnum.businessPartners.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Unlike findList, no orgId or orgType condition is added to the filter. The partner
			// is selected only through the BPID argument given to the helper below.
			Wheres where = Wheres.where()
					.equal("corpId", loginUser.getCorpId())
					.equal("userState",userState)
					.equal("createUserId",createUserId)
					.equal("createUserType",createUserType)
					.equal("telephone",telephone)
					.like("userName",userName)
					.orderDesc("orgType").orderDesc("orgId").orderDesc("id");
			if (StringUtils.isNotEmpty(search)){
				Wheres or = Wheres.where().like("userName",search).orLike("tel",search);
				where = where.and(or);
			}

			// orgId is passed in the BPID slot, so the mapper filters by this business partner
			// while the Wheres keeps only the corp and user fields.
			findList(where, orgId, province, city, district, community, address, pageNum, pageSize, msg);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	@POST
	@Path("info")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.wechatUser.view")
	@PermissionName("微信客户查看")
	public MsgResponse findinfo(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			// userId must be present and at least 1; zero, negative or missing values are rejected
			// before any lookup.
			Long userId = queryObj.getLong("userId");
			if (userId == null || userId < 1){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			OrgUser4WechatEntity orgUser = _orgUser4WechatLogic.get(userId);
			// A user from another corp gets the same "not found" answer as a missing id, so the
			// reply does not show whether the id exists elsewhere.
			if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("客户不存在");
				return msg;
			}
			OrgUser4WechatVO userVo = new OrgUser4WechatVO(orgUser);

			OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgUser.getOrgType(), orgUser.getOrgId(), true);
			if (orgInfo != null) {
				userVo.setOrgName(orgInfo.getName());
			}
			// Passing null for both trailing arguments fetches the user's addresses without the 0
			// and 2 values that the list helper uses.
			List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), null, null);
			addressLinkOrg(addressentityList);
			userVo.copyUserAddressList(addressentityList);

			msg.setData(userVo);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	@POST
	@Path("address/save")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.wechatUser.edit")
	@PermissionName("微信客户编辑")
	public MsgResponse addressSave(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// The client IP is taken up front so that it can go into the operation log after the
			// update.
			String userIp = IpAddressUtil.getIpAddr(request);

			UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);
			// The address id must be at least 1, and userId and userType must be present. The
			// stored row is then loaded by id, so the body cannot create a new address through
			// this endpoint.
			if (bean.getUserId() == null || bean.getUserType() == null || bean.getId() == null || bean.getId() < 1){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			UserAddressEntity userAddress = _orgUserAddressLogic.get(bean.getId());
			// The address must belong to the caller's corp; otherwise the save stops before
			// anything is written.
			if (userAddress == null || !Objects.equals(userAddress.getCorpId(), loginUser.getCorpId())){
				msg.setCode(-1L);
				msg.setMsg("地址信息不存在");
				return msg;
			}
			// The log entry uses the literal text "null" as the name when the owning org user
			// cannot be found.
			String userName = "null";
			// The owner is looked up from the stored address's userId and userType, not from the
			// values in the body.
			OrgUserEntity orgUser = _userLogic.getOrgUser(userAddress.getUserId(), userAddress.getUserType(),true);
			if (orgUser != null) {
				userName = orgUser.getUserName();
			}

			// The country is set before the body's fields are applied, so it serves only as the
			// starting value that updateAddress receives.
			userAddress.setCountry("中国");
			bean.updateAddress(userAddress);
			// corpId and updateTime are written after updateAddress, so whatever that call sets,
			// the row keeps the caller's corp and the current time in milliseconds.
			userAddress.setCorpId(loginUser.getCorpId());
			userAddress.setUpdateTime(System.currentTimeMillis());

			// The row is saved before its cache entry is cleared, so a later read reloads the
			// updated row.
			_orgUserAddressLogic.update(userAddress);
			_globalService.cleanCache(userAddress);

			// The log records the owner's user id, the resolved name and the new address text
			// under the modify-address reason.
			_dologLogic.addDoLog(loginUser,userIp, LogReasons.orgWechatUserLog.modifyAddress,
					new Object[]{userAddress.getUserId(),userName, userAddress.getAddress()});

			// The response echoes the request bean, not the saved entity.
			msg.setData(bean);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

}
