/*
 * Serves the coupon-management HTTP API under /homekeepingmgr/wealth/coupon: listing, creating,
 * updating, deleting and enabling coupons, and importing, deleting and listing the electronic
 * codes attached to one coupon. Each endpoint starts the same way: it builds a response with code
 * 0, resolves the user from the Authorization token, and returns early when checkLogin rejects
 * that user. It then parses the JSON or multipart body. Where a coupon id is involved, the coupon
 * is loaded and must have an orgId equal to the user's corpId before anything is read or changed.
 * Writes go through the coupon logic, while deletion first consults user-coupon, activity and
 * points-mall link counts. Any exception that escapes is logged and answered with the system error
 * code.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DiscountTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.OrgCouponVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActiveGiveGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.IPointsGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each method is a POST endpoint guarded by a permission string. edit and changeState share
 * goods.coupon.edit, and both list endpoints share goods.coupon.view.
 */
@Path("/homekeepingmgr/wealth/coupon")
@Produces("application/json")
@NettyController
@PermissionName("优惠券管理")
public class OrgCouponController extends ApiBaseController {

	protected final static Logger logger = LoggerFactory.getLogger(OrgCouponController.class);

	/**
	 * Reads, saves, updates and deletes coupons. It also finds a coupon by name within an org and
	 * adds, removes and pages a coupon's codes.
	 */
	@Inject
	IOrgCouponDBLogic _orgCouponLogic;

	/**
	 * Used here only for the count of used user coupons tied to a coupon. That count blocks
	 * deletion and blocks changes to the coupon's times.
	 */
	@Inject
	IUserCouponDBLogic _userCouponLogic;

	/**
	 * Counts activity links to a coupon by goods type; a nonzero count blocks deletion.
	 */
	@Inject
	IActiveGiveGoodsLinkDBLogic _activityGoodsLinkLogic;

	/***
	 * 积分商城关联
	 **/
	@Inject
	IPointsGoodsLinkDBLogic _pointsGoodsLogic;
	
	/**
	 * Returns one page of the caller's corp coupons, newest id first, together with the total
	 * match count. The body must carry orgId and orgType or the call fails with -1, but the query
	 * itself is scoped by the login user's corpId and the corp org type.
	 */
	@Path("findlist")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("goods.coupon.view")
	@PermissionName("优惠券-查看")
	public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}

			// A body that parses to null makes the next line throw, and the catch turns that into
			// the system error code.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// getOrDefault returns the raw parsed value, so a pageSize that fastjson did not parse
			// as an Integer fails the cast and ends in the catch.
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			if (orgId == null || orgType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			String name = queryObj.getString("name");
			String code = queryObj.getString("code");
			Wheres where = Wheres.where().equal("orgId", loginUser.getCorpId()).equal("orgType", OrgTypeEnum.corp.getIndex()).like("name", name)
					.like("code", code).orderDesc("id");
			// Count and page share one Wheres, so the count is the total across all pages rather
			// than the size of this page.
			long count = _orgCouponLogic.getWhereCount(OrgCouponEntity.class, where);
			msg.setCount(count);
			List<OrgCouponEntity> entityList = _orgCouponLogic.findWhere(OrgCouponEntity.class, where, pageNum,
					pageSize);
			for (OrgCouponEntity entity : entityList) {
				OrgCouponVO view = new OrgCouponVO(entity);
				msg.getData().add(view);
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * Creates a coupon when the body has no id, otherwise updates an existing coupon of the
	 * caller's corp. Both paths return the stored entity and write an operation log entry.
	 */
	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("goods.coupon.edit")
	@PermissionName("优惠券-编辑")
	public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);

			if (vo.getId() == null) {
				// 创建优惠券
				if (vo.getMoney() == null || vo.getName() == null || vo.getOrgId() == null || vo.getOrgType() == null) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				if (vo.getStartTime() == null || vo.getEndTime() == null) {
					msg.setCode(-1L);
					msg.setMsg("请输入有效时间");
					return msg;
				}
				// Equal times are rejected as well: a start of 1000 and an end of 1000 returns
				// 有效时间有误.
				if (vo.getEndTime() <= vo.getStartTime()) {
					msg.setCode(-1L);
					msg.setMsg("有效时间有误");
					return msg;
				}

				// Names must be unique within the caller's corp, and this check runs before any
				// defaults are filled in.
				OrgCouponEntity exitCoupon = _orgCouponLogic.getByName(loginUser.getCorpId(),
						OrgTypeEnum.corp.getIndex(), vo.getName());
				if (exitCoupon != null) {
					msg.setCode(-1L);
					msg.setMsg(vo.getName() + " 已经存在了");
					return msg;
				}

				// 检测不合法的参数
				DiscountTypeEnum discountType = DiscountTypeEnum.valueOf(vo.getDiscountType());
				// When the enum lookup for the given discount type yields null, the stored type
				// becomes 0. The data source type below follows the same rule.
				if (discountType == null) {
					vo.setDiscountType(0);
				}

				DataFromTypeEnum dataFromType = DataFromTypeEnum.valueOf(vo.getDataFromType());
				if (dataFromType == null) {
					vo.setDataFromType(0);
				}

				// Fields the client must not control are overwritten after conversion, whatever
				// the body said. The owner becomes the caller's corp, the status starts at 0, and
				// both sales counters start at 0.
				OrgCouponEntity couponEntity = vo.toEntity();
				couponEntity.setOrgId(loginUser.getCorpId());
				couponEntity.setOrgType(OrgTypeEnum.corp.getIndex());
				couponEntity.setNstatus(0);
				couponEntity.setSalesCount(0L);
				couponEntity.setViewsalesCount(0L);
				// A missing limit is stored as -1 and a missing needCode as 0.
				if (couponEntity.getLimitCount() == null) {
					couponEntity.setLimitCount(-1);
				}
				if (couponEntity.getNeedCode() == null) {
					couponEntity.setNeedCode(0);
				}
				
				couponEntity.setCreateTime(System.currentTimeMillis());
				couponEntity = _orgCouponLogic.save(couponEntity);

				msg.setData(couponEntity);

				_dologLogic.addDoLog(loginUser, userIp, LogReasons.couponLog.create,
						new Object[] { couponEntity.getName() });

				return msg;
			}

			// A coupon owned by another corp is reported as missing, the same as an unknown id.
			OrgCouponEntity oldCoupon = _orgCouponLogic.get(vo.getId());
			if (oldCoupon == null || !Objects.equals(oldCoupon.getOrgId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("优惠券不存在");
				return msg;
			}
			vo.update(oldCoupon);
			if (StringUtils.isNotEmpty(vo.getName())) {
				// The comparison ignores case, so renaming Gift to gift skips both the uniqueness
				// lookup and this setName.
				if (!vo.getName().equalsIgnoreCase(oldCoupon.getName())) {
					OrgCouponEntity exitCoupon = _orgCouponLogic.getByName(loginUser.getCorpId(),
							OrgTypeEnum.corp.getIndex(), vo.getName());
					if (exitCoupon != null) {
						msg.setCode(-1L);
						msg.setMsg(vo.getName() + " 已经存在了");
						return msg;
					}
					oldCoupon.setName(vo.getName());
				}
			}

			// New start and end times apply only when both are given and no user coupon of this
			// coupon has been used. Otherwise the old times stay and the call still returns code
			// 0.
			if (vo.getStartTime() != null && vo.getEndTime() != null) {
				// 已经使用的优惠券不允许修改
				long usedCount = _userCouponLogic.getCouponUsedCount(oldCoupon.getId());
				if (usedCount < 1) {
					//未被使用的用户优惠券;可以直接修改开始时间和结束时间
					oldCoupon.setStartTime(vo.getStartTime());
					oldCoupon.setEndTime(vo.getEndTime());
				}
			}

			// The cache entry for the coupon is cleared after the row is updated.
			_orgCouponLogic.update(oldCoupon);
			_globalService.cleanCache(oldCoupon);
			msg.setData(oldCoupon);

			_dologLogic.addDoLog(loginUser, userIp, LogReasons.couponLog.modify,
					new Object[] { oldCoupon.getName() });

			return msg;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * Deletes one of the caller's coupons only when nothing references it. Used user coupons,
	 * activity links and points-mall links are checked in that order, and the first nonzero count
	 * ends the call with -2 and its own message.
	 */
	@Path("delete")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("goods.coupon.delete")
	@PermissionName("优惠券-删除")
	public MsgResponse deleteCategory(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);

			logger.info(dataString);
			OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
			// Only the id is required; the name read for the log entry below comes from this same
			// body.
			if (vo.getId() == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			OrgCouponEntity orgCouponEntity = _orgCouponLogic.get(vo.getId());
			if (orgCouponEntity == null || !Objects.equals(orgCouponEntity.getOrgId(), loginUser.getCorpId())) {
				msg.setCode(-2L);
				msg.setMsg("优惠券不存在");
				return msg;
			}

			// 已经使用的优惠券不允许删除
			long usedCount = _userCouponLogic.getCouponUsedCount(orgCouponEntity.getId());
			if (usedCount > 0) {
				msg.setCode(-2L);
				msg.setMsg("优惠券已经使用，无法删除");
				return msg;
			}
			
			//判断活动是否使用了此优惠券
			long couponCount = _activityGoodsLinkLogic.getGoodsCount(orgCouponEntity.getId(), GoodsTypeEnum.coupon.getIndex());
			if (couponCount > 0) {
				msg.setCode(-2L);
				msg.setMsg("活动中已经使用优惠券，无法删除");
				return msg;
			}
			
			//判断积分商城是否有用
			long ngoodsCount = _pointsGoodsLogic.getGoodsCount(orgCouponEntity.getId(), GoodsTypeEnum.coupon.getIndex());
			if (ngoodsCount > 0) {
				msg.setCode(-2L);
				msg.setMsg("积分商城已经使用优惠券，无法删除");
				return msg;
			}
			
			// The cache entry is cleared before the row is deleted.
			_globalService.cleanCache(orgCouponEntity);
			_orgCouponLogic.delete(orgCouponEntity);

			_dologLogic.addDoLog(loginUser, userIp, LogReasons.couponLog.delete,
					new Object[] { vo.getName() });

			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * Copies nstatus from the body onto the coupon without checking its value, then updates the
	 * row and clears the cache. Unlike save and delete, it writes no operation log entry.
	 */
	@Path("changeState")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("goods.coupon.edit")
	@PermissionName("优惠券-编辑")
	public MsgResponse changeState(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}

			logger.info(dataString);
			OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
			if (vo.getId() == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			OrgCouponEntity orgCouponEntity = _orgCouponLogic.get(vo.getId());
			if (orgCouponEntity == null || !Objects.equals(orgCouponEntity.getOrgId(), loginUser.getCorpId())) {
				msg.setCode(-2L);
				msg.setMsg("优惠券不存在");
				return msg;
			}

			orgCouponEntity.setNstatus(vo.getNstatus());
			_orgCouponLogic.update(orgCouponEntity);
			_globalService.cleanCache(orgCouponEntity);
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	//--------------------------------------优惠券电子码相关接口-------------------------------------------

	@POST
	@Path("couponCode/import")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@RequiresPermissions("goods.coupon.importCouponCodes")
	@PermissionName("导入优惠券电子码")
	public MsgResponse importCouponCodes(@Context HttpRequest request, MultipartFormDataInput formDataInput,
			String dataString, @HeaderParam("Authorization") String token, @Context HttpResponse response) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// couponId comes from the dataString parameter that is passed alongside the multipart
			// form.
			JSONObject queryObj = JSONObject.parseObject(dataString);
			Long couponId = queryObj.getLong("couponId");
			if (couponId == null || couponId < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
			if (orgCoupon == null || !Objects.equals(orgCoupon.getOrgId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("优惠券不存在");
				return msg;
			}

			// Only the first part under the form field files is read; any further parts are
			// ignored.
			Map<String, List<InputPart>> uploadForm = formDataInput.getFormDataMap();
			List<InputPart> inputParts = uploadForm.get("files");
			if (inputParts == null || inputParts.size() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请上传txt文件");
				return msg;
			}
			InputPart inputPart = inputParts.get(0);
			InputStream inputStream = inputPart.getBody(InputStream.class, null);
			String fileName = getUploadFileName(inputPart);

			// Each UTF-8 line is one code. Empty lines are skipped, and a failing addCouponCode is
			// recorded without stopping the loop. For lines A, blank, B where B fails, one code is
			// added and the message reads B导入失败 followed by 成功导入数量:1.
			List<String> codeList = IOUtils.readLines(inputStream, Charset.forName("UTF-8"));
			StringBuffer logBuf = new StringBuffer();
			int uploadCount = 0;
			for (String stringCode : codeList) {
				if (StringUtils.isEmpty(stringCode)) {
					continue;
				}
				try {
					this._orgCouponLogic.addCouponCode(orgCoupon.getId(), stringCode);
					uploadCount++;
				} catch (Exception e) {
					logBuf.append(stringCode + "导入失败\n");
					logger.error(e.getMessage(), e);
				}
			}
			logBuf.append("成功导入数量:" + uploadCount + "\n");
			logger.info("upload file:{}", fileName);
			// The response code stays 0 even when some lines fail, so failures show up only in the
			// message text.
			msg.setMsg(logBuf.toString());
			return msg;
		} catch (Exception e) {
			// This catch returns a fixed message rather than the exception text.
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("导入失败，请检查导入的文件");
			return msg;
		}
	}
	
	
	@POST
	@Path("couponCode/delete")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@RequiresPermissions("goods.coupon.deleteCouponCodes")
	@PermissionName("删除优惠券电子码")
	public MsgResponse deleteCouponCodes(@Context HttpRequest request, String dataString, 
			@HeaderParam("Authorization") String token, @Context HttpResponse response) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataString);
			Long couponId = queryObj.getLong("couponId");
			if (couponId == null || couponId < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
			if (orgCoupon == null || !Objects.equals(orgCoupon.getOrgId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("优惠券不存在");
				return msg;
			}

			// codeList holds the code strings to remove. A body without it leaves codeObjArray
			// null, so the loop throws and the catch reports the system error code.
			JSONArray codeObjArray = queryObj.getJSONArray("codeList");
			
			for (int i = 0; i < codeObjArray.size(); i++) {
				String stringCode = codeObjArray.getString(i);
				if (StringUtils.isEmpty(stringCode)) {
					continue;
				}
				// A failing delete is only logged. The response stays at code 0, so the caller
				// cannot tell which codes were removed.
				try {
					this._orgCouponLogic.delCouponCode(orgCoupon.getId(), stringCode);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("导入失败，请检查导入的文件");
			return msg;
		}
	}
	
	
	/**
	 * Pages the codes of one coupon owned by the caller's corp, optionally narrowed to the code
	 * given in the body.
	 */
	@Path("couponCode/findlist")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("goods.coupon.view")
	@PermissionName("优惠券-查看")
	public MsgResponse getCouponCodelist(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

			Long couponId = queryObj.getLong("couponId");
			String couponCode = queryObj.getString("code");
			if (couponId == null || couponId < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
			if (orgCoupon == null || !Objects.equals(orgCoupon.getOrgId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("优惠券不存在");
				return msg;
			}

			// Rows sort by isGive ascending and then by code descending. The count below uses the
			// same filter, so it is the total across pages.
			Wheres where = Wheres.where().equal("couponId", couponId).equal("code", couponCode).orderAsc("isGive").orderDesc("code");
			long count = _orgCouponLogic.getCouponCodeDao().getCountWhere(CouponCodeLinkEntity.class, where);
			msg.setCount(count);
			List<CouponCodeLinkEntity> entityList = _orgCouponLogic.getCouponCodeDao()
					.getWhereEntityList(CouponCodeLinkEntity.class, where, pageNum,
					pageSize);
			// Code entities go into the response as loaded, with no view conversion, unlike the
			// coupon list.
			for (CouponCodeLinkEntity entity : entityList) {
				msg.getData().add(entity);
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
}
