/*
 * Exposes authenticated JSON POST endpoints for listing, creating, editing and deleting customer
 * addresses, changing an address's service time or contact phone, and listing, adding and removing
 * links between an address and a worker. Each handler follows the same pattern: it resolves the
 * caller from the Authorization header and stops if login fails, then parses the raw JSON body and
 * validates it. It then reads or writes entities through the injected logic services, clears the
 * related cache after each write, and returns a response whose code is 0 on success and -1 with a
 * message on a validation failure. Any exception is logged and turned into a system-error
 * response.
 */
package com.obbedex.housekeeping.webapi.module.user.address.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.address.vo.AddressWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IContactUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IFamilyUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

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
@Path("/homekeepingmgr/user/address")
@Produces({"application/json"})
@PermissionName("用户地址管理")
public class UserAddressController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(UserAddressController.class);

	@Inject
	IOrgUser4TelLogic _orgUser4TelLogic;
	@Inject
	IFamilyUserLinkDBService _familyUserLinkDBService;
	@Inject
	IContactUserLinkDBService _contactUserLinkDBService;

	@Inject
	IUserAddressLogic _orgUserAddressLogic;


	/**
	 * 用户的地址
	 */
	@POST
	@Path("findlist")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.view"})
	@PermissionName(value = "用户地址-查看")

	public MsgResponse findList(@Context HttpRequest request,
	                            @HeaderParam("Authorization") String cookie, String queryString) {
		// The response starts as success (code 0, empty message); every early return below either
		// keeps this or overwrites it with -1 and a reason.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			// checkLogin fills msg itself when the token does not resolve to a user, so the
			// handler just returns it.
			if(!checkLogin(loginUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			// pageNum is cast directly, so it must arrive as a JSON integer or be absent (default
			// 0); a string such as "1" makes the cast throw and yields the system-error response.
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			// pageSize goes through TypeUtils.castToInt, so both 10 and "10" are accepted; when
			// absent the largest page size is used.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			Long userId = queryObj.getLong("userId");
			Integer userType = queryObj.getInteger("userType");

			// Both keys are required because the query is scoped to one user of one type.
			if(userId == null || userType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Rows are sorted by district, then community, then id, all descending; the same where
			// object drives both the total count and the page.
			Wheres where = Wheres.where()
					.equal("userId", userId)
					.equal("userType", userType)
					.orderDesc("district")
					.orderDesc("community")
					.orderDesc("id");
			// The count covers all matching rows, not just the returned page, so the client can
			// compute page numbers.
			msg.setCount(_orgUserAddressLogic.getWhereCount(UserAddressEntity.class, where));

			List<UserAddressEntity> lists = _orgUserAddressLogic.findWhere(UserAddressEntity.class, where, pageNum, pageSize);
			for(UserAddressEntity addressEntity : lists) {
				UserAddressVO vo = new UserAddressVO(addressEntity);
				msg.getData().add(vo);
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	@POST
	@Path("userAddress/save")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.edit"})
	@PermissionName(value = "用户地址-编辑")

	public MsgResponse addressSave(@Context HttpRequest request,
	                               @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser, msg)) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);

			// The whole body is bound to the view object; a present id means edit, an absent id
			// means create.
			UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);

			if(bean.getUserId() == null || bean.getUserType() == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			//修改地址
			if(bean.getId() != null) {
				// The address must exist and belong to the caller's corp; both cases share the
				// same not-found message.
				UserAddressEntity entity = _orgUserAddressLogic.get(bean.getId());
				if(entity == null || !Objects.equals(entity.getCorpId(), platformUser.getCorpId())) {
					msg.setCode(-1L);
					msg.setMsg("用户地址信息不存在");
					return msg;
				}
				if(!StringUtils.isEmpty(entity.getProvince()) && !StringUtils.isEmpty(entity.getCity()) && !StringUtils.isEmpty(entity.getDistrict()) && !StringUtils.isEmpty(entity.getCommunity()) && !StringUtils.isEmpty(entity.getAddress()) && entity.getLat() != null && entity.getLng() == null) {
				}

				//修改地址
				UserAddressEntity updateAddress = (UserAddressEntity) HomeKeepingUtils.cloneEntityOnlyId(entity);

				// The row to update is a copy built from the stored entity, which
				// bean.updateAddress then fills from the request; country is fixed before the
				// request values are applied.
				updateAddress.setCountry("中国");
				bean.updateAddress(updateAddress);
				// The user name is cleared on the update copy, whatever the request sent.
				updateAddress.setUserName(null);

				// Corp and update time are set after the request values are copied, so the request
				// cannot override them.
				updateAddress.setCorpId(platformUser.getCorpId());
				updateAddress.setUpdateTime(System.currentTimeMillis());
				_orgUserAddressLogic.update(updateAddress);
				_globalService.cleanCache(updateAddress);
				//地址修改回调
				userAddressModified(entity);

				// userAddressModified runs just above with the stored entity as it was before this
				// update, and the operation log below also reads the stored entity, so it records
				// the pre-edit user name and address.
				msg.setData(bean);
				_dologLogic.addDoLog(platformUser, userIp, LogReasons.orgWechatUserLog.modifyAddress, new Object[]{entity.getUserId(), entity.getUserName(), entity.getAddress()});

				return msg;
			}
			else {
				//校正地理信息
				bean.correctAddress();
				//检验地理信息
				if(StringUtils.isEmpty(bean.getProvince()) || StringUtils.isEmpty(bean.getCity()) || StringUtils.isEmpty(bean.getDistrict()) || StringUtils.isEmpty(bean.getCommunity()) || StringUtils.isEmpty(bean.getAddress()) || bean.getLat() == null || bean.getLng() == null) {
					// Reached when correctAddress leaves any of province, city, district,
					// community or street address empty, or latitude or longitude null; the create
					// path rejects incomplete geography.
					msg.setCode(-1L);
					msg.setMsg("地址信息有误,请重新编辑");
					return msg;
				}

				//查询用户
				OrgUserEntity orgUser = _userLogic.getOrgUser(bean.getUserId(), bean.getUserType(), false);
				// The owning user is looked up by id and type; a missing user stops the create
				// before anything is counted or saved.
				if(orgUser == null) {
					msg.setCode(-1L);
					msg.setMsg("用户不存在!");
					return msg;
				}
				//看看是否超出20条地址
				long userAddressCount = _orgUserAddressLogic.getUserAddressCount(orgUser);
				// The count is taken before saving and the request is refused only when it is
				// already above 20.
				if(userAddressCount > 20) {
					msg.setCode(-1L);
					msg.setMsg("最多支持20个地址");
					return msg;
				}

				UserAddressEntity userAddress = bean.toEntity();

				userAddress.setCountry("中国");
				// New addresses start as modifiable and deletable; addressDele refuses only rows
				// whose canDelete is 0.
				userAddress.setCanModify(1);
				userAddress.setCanDelete(1);
				//设置联系电话
				if(orgUser instanceof OrgUser4TelEntity) {
					// The contact phone is copied from the owner: the tel field for a phone user,
					// the member tel for a WeChat user, and an empty string for any other user
					// type.
					userAddress.setTel(((OrgUser4TelEntity) orgUser).getTel());
				}
				else if(orgUser instanceof OrgUser4WechatEntity) {
					userAddress.setTel(((OrgUser4WechatEntity) orgUser).getMemberTel());
				}
				else {
					userAddress.setTel("");
				}

				userAddress.setCreateTime(System.currentTimeMillis());
				// Linked org and corp come from the owning user, not from the logged-in operator.
				userAddress.setLinkOrgId(orgUser.getOrgId());
				userAddress.setLinkOrgType(orgUser.getOrgType());
				userAddress.setCorpId(orgUser.getCorpId());


				_orgUserAddressLogic.save(userAddress);
				_globalService.cleanCache(userAddress);

				// The response returns a view built from the saved entity rather than echoing the
				// request.
				msg.setData(new UserAddressVO(userAddress));
				return msg;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Reached only after an exception was caught and logged in the try block.
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	@POST
	@Path("userAddress/dele")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.edit"})
	@PermissionName(value = "用户地址-编辑")

	public MsgResponse addressDele(@Context HttpRequest request,
	                               @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);

			// Only the address id is read from the body.
			Long id = queryObj.getLong("id");

			if(id == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			UserAddressEntity entity = _orgUserAddressLogic.get(id);
			// Same existence and corp check as the edit path, so addresses of another corp look
			// absent.
			if(entity == null || !Objects.equals(entity.getCorpId(), platformUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("地址信息不存在");
				return msg;
			}

			//不能删除
			if(entity.getCanDelete() != null && entity.getCanDelete() == 0) {
				// A null canDelete is treated as deletable; only an explicit 0 blocks the delete.
				msg.setCode(-1L);
				msg.setMsg("该地址已经使用,不能删除");
				return msg;
			}

			// The row is deleted first and the cache for it cleared afterwards.
			_orgUserAddressLogic.delete(entity);
			_globalService.cleanCache(entity);

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}


	/**
	 * 修改服务时长
	 */
	@POST
	@Path("address/modifyServiceTime")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.edit"})
	@PermissionName(value = "用户地址-编辑")

	public MsgResponse modifyServiceTime(@Context HttpRequest request,
	                               @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser, msg)) {
				return msg;
			}


			UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);

			// The service time must be present and at least 1; for example 0 or a missing value is
			// rejected as a parameter error.
			if(bean.getId() == null || bean.getServiceTime4Jz() == null || bean.getServiceTime4Jz() < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// Only existence is checked here; the stored entity is then updated in place with the
			// new service time.
			UserAddressEntity entity = _orgUserAddressLogic.get(bean.getId());
			if(entity == null) {
				msg.setCode(-1L);
				msg.setMsg("地址信息不存在");
				return msg;
			}

			entity.setServiceTime4Jz(bean.getServiceTime4Jz());
			_orgUserAddressLogic.update(entity);
			_globalService.cleanCache(entity);

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	/**
	 * 修改联系电话
	 */
	@POST
	@Path("modifyLinkTel")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.modifyLinkTel"})
	@PermissionName(value = "用户地址-修改联系电话")

	public MsgResponse modifyLinkTel(@Context HttpRequest request,
	                                     @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser, msg)) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);

			UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);

			// Both the address id and a non-empty new phone are required.
			if(bean.getId() == null || StringUtils.isEmpty(bean.getTel())) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			UserAddressEntity userAddress = _orgUserAddressLogic.get(bean.getId());
			if(userAddress == null) {
				msg.setCode(-1L);
				msg.setMsg("地址信息不存在");
				return msg;
			}
			// The old phone is captured before the update so the operation log can record both old
			// and new values.
			String oldTel = userAddress.getTel();

			// Only the phone is set on the update copy built from the stored row.
			UserAddressEntity updateAddressInfo = (UserAddressEntity) HomeKeepingUtils.cloneEntityOnlyId(userAddress);
			updateAddressInfo.setTel(bean.getTel());
			_orgUserAddressLogic.update(updateAddressInfo);
			_globalService.cleanCache(updateAddressInfo);

			// The first log argument joins user name, userId and userType into one string,
			// followed by address id, address text, old phone and new phone.
			_dologLogic.addDoLog(platformUser, userIp,
					LogReasons.userAddressLog.modifyLinkOrg, new Object[]{userAddress.getUserName() + ", userId:" + userAddress.getUserId() + ",userType:" + userAddress.getUserType(),
							userAddress.getId(), userAddress.getAddress(), oldTel, bean.getTel()});

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}


	/**
	 * 地址关联到我的
	 */
	@POST
	@Path("/workerlink/findlist")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.view"})
	@PermissionName(value = "用户地址-查看")

	public MsgResponse findList4Workerlink(@Context HttpRequest request,
	                                       @HeaderParam("Authorization") String cookie, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if(!checkLogin(loginUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			//员工id
			Long userId = queryObj.getLong("userId");
			// userId and userType are optional filters, but addressId is required.
			Integer userType = queryObj.getInteger("userType");

			//地址id
			Long addressId = queryObj.getLong("addressId");

			if(addressId == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// Links are filtered by the given user, user type and address, newest id first; count
			// and page use the same filter.
			Wheres where = Wheres.where()
					.equal("userId", userId)
					.equal("userType", userType)
					.equal("addressId", addressId)
					.orderDesc("id");
			msg.setCount(_addressWorkerLinkLogic.getWhereCount(AddressWorkerLinkEntity.class, where));

			List<AddressWorkerLinkEntity> lists = _addressWorkerLinkLogic.findWhere(AddressWorkerLinkEntity.class, where, pageNum, pageSize);
			for(AddressWorkerLinkEntity link : lists) {
				AddressWorkerLinkVO vo = new AddressWorkerLinkVO(link);
				// Each link is enriched with its worker's details, which costs one user lookup per
				// returned row.
				OrgUserEntity orgUser = _userLogic.getOrgUser(link.getUserId(), link.getUserType(), true);
				vo.copyOrgUerInfo(orgUser);

				msg.getData().add(vo);
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	/**
	 * 添加关联
	 */
	@POST
	@Path("workerlink/edit")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.edit"})
	@PermissionName(value = "用户地址-编辑")

	public MsgResponse workerLinkEdit(@Context HttpRequest request,
	                                  @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser, msg)) {
				return msg;
			}

			AddressWorkerLinkVO bean = JSONObject.parseObject(queryString, AddressWorkerLinkVO.class);

			// Both a missing and a non-positive address id are parameter errors, checked before
			// the address is loaded.
			if(bean.getAddressId() == null || bean.getAddressId() < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			UserAddressEntity entity = _orgUserAddressLogic.get(bean.getAddressId());
			if(entity == null) {
				msg.setCode(-1L);
				msg.setMsg("地址信息不存在");
				return msg;
			}
			// Only a request without an id creates a link; when an id is present no link row is
			// written and the handler goes straight to clearing the link cache.
			if(bean.getId() == null) {
				// A new link needs a worker id and a user type of at least 1.
				if(bean.getUserId() == null || bean.getUserType() < 1) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				// The worker must resolve to an existing user before a link can be made.
				OrgUserEntity orgUser = _userLogic.getOrgUser(bean.getUserId(), bean.getUserType(), true);
				if(orgUser == null) {
					msg.setCode(-1L);
					msg.setMsg("用户不存在");
					return msg;
				}

				// At most one link per address, worker id and user type: an existing one is
				// reported as already present instead of being saved again.
				AddressWorkerLinkEntity link = _addressWorkerLinkLogic.getlink(bean.getAddressId(), bean.getUserId(), bean.getUserType());
				if(link != null) {
					msg.setCode(-1L);
					msg.setMsg("已经存在");
					return msg;
				}
				// Links created here are stored with link type 0.
				link = bean.toEntity();
				link.setLinkType(0);
				_addressWorkerLinkLogic.save(link);

			}

			// The link cache is cleared after every successful call, including when no link was
			// saved.
			_addressWorkerLinkLogic.delCache();

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	/**
	 * 删除关联
	 */
	@POST
	@Path("workerlink/del")
	@Produces({"application/json"})
	@RequiresPermissions(value = {"user.address.edit"})
	@PermissionName(value = "用户地址-编辑")

	public MsgResponse workerLinkDel(@Context HttpRequest request,
	                                 @HeaderParam("Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if(!checkLogin(platformUser, msg)) {
				return msg;
			}

			AddressWorkerLinkVO bean = JSONObject.parseObject(queryString, AddressWorkerLinkVO.class);

			// Links are removed by their own id, not by address and worker.
			if(bean.getId() == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			AddressWorkerLinkEntity entity = _addressWorkerLinkLogic.get(bean.getId());
			if(entity == null) {
				msg.setCode(-1L);
				msg.setMsg("信息不存在");
				return msg;
			}

			// The cache entry for the link is cleaned before the row is deleted, and the whole
			// link cache is cleared afterwards.
			_globalService.cleanCache(entity);

			_addressWorkerLinkLogic.delete(entity);
			_addressWorkerLinkLogic.delCache();

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
	}
}
