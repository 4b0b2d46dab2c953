/*
 * Serves the REST endpoints that manage an organisation's coupons: listing, creating, editing,
 * toggling status and deleting coupons, plus importing, listing, exporting and deleting a coupon's
 * redemption codes. Each handler resolves the caller from the token and stops if checkLogin fails.
 * For any action on a specific coupon it loads the coupon and refuses it unless its orgId equals
 * the caller's corpId. Updates and deletes are followed by cleanCache on the global service, and
 * creates, edits and deletes also write an operation log with the caller's IP. Exceptions are
 * caught per handler and turned into a system-error code inside the JSON reply, except in the
 * export, which answers with HTTP statuses.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DiscountTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.CouponCodeLinkVO;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.OrgCouponVO;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityRewardGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.IPointsGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path(value = "/homekeepingmgr/wealth/coupon")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
@PermissionName(value = "优惠券管理")
public class OrgCouponController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgCouponController.class);
    // Coupon persistence plus the code-link operations (add, list, delete, bulk generation) that
    // the code endpoints rely on.
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;

    // Used only on delete, to remove the coupon's goods links once the coupon row itself has been
    // removed.
    @Inject
    ICouponGoodsLinkDBLogic _goodsLinkLogic;

    // Counts users' uses of a coupon before a delete, and shifts issued user coupons' validity
    // after a fixed-date edit.
    @Inject
    IUserCouponDBLogic _userCouponLogic;

    // Checked on delete: a coupon still referenced by activity reward goods cannot be removed.
    @Inject
    IActivityRewardGoodsLinkDBLogic _activityGoodsLinkLogic;

    // Checked on delete: a coupon still listed as a points-mall good cannot be removed.
    @Inject
    IPointsGoodsLinkDBLogic _pointsGoodsLogic;
    // Returns one page of the caller's coupons, filtered by orgType and optional name and code
    // patterns. The total count is computed from the same where clause, so it reflects every match
    // rather than the current page.
    @Path(value = "findlist")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.view")
    @PermissionName(value = "优惠券-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        // The reply starts as success (code 0, empty message), and later branches overwrite the
        // code and message when something fails.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent. castToInt accepts a
            // number or a numeric string, so "20" becomes 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            // The org comes from the caller's account, never from the body, so a client can list
            // only its own coupons. orgType must still be sent in the body or the request fails
            // with -1.
            Long orgId = loginUser.getCorpId();
            Integer orgType = queryObj.getInteger("orgType");
            if (orgId == null || orgType == null) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
                return msg;
            }
            String name = queryObj.getString("name");
            String code = queryObj.getString("code");
            // Rows are sorted by id descending first, then by name, then by sort, all descending.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .like("name", name)
                    .like("code", code)
                    .orderDesc("id")
                    .orderDesc("name")
                    .orderDesc("sort");

            long count = this._orgCouponLogic.getWhereCount(OrgCouponEntity.class, where);
            msg.setCount(count);
            List<OrgCouponEntity> entityList = this._orgCouponLogic.findWhere(OrgCouponEntity.class, where, pageNum, pageSize);
            for (OrgCouponEntity entity : entityList) {
                OrgCouponVO view = new OrgCouponVO(entity);
                msg.getData().add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    // Creates a coupon when the body carries no id and otherwise edits the existing one. Rule
    // failures answer -1 with a message. Only the create path puts the resulting coupon into the
    // reply data.
    @Path(value = "save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.edit")
    @PermissionName(value = "优惠券-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);
            OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
            if (vo.getId() == null) {
                // Create needs money of at least 1, a non-empty name, and orgId and orgType in the
                // body. The stored org is later replaced by the caller's corp anyway.
                if (vo.getMoney() == null || vo.getMoney() < 1 || vo.getName() == null || StringUtils.isEmpty(vo.getName()) || vo.getOrgId() == null || vo.getOrgType() == null) {
                    msg.setCode((long) -1);
                    msg.setMsg("参数错误");
                } else {
                    // When the discount-type lookup yields null, the type is stored as 0. A
                    // recognised type is normalised to its enum index.
                    DiscountTypeEnum discountType = DiscountTypeEnum.valueOf(vo.getDiscountType());
                    if (discountType == null) {
                        vo.setDiscountType(0);
                    } else {
                        vo.setDiscountType(discountType.getIndex());
                    }
                    // A missing effectiveTimeType means fixed dates (0). In that case both times
                    // are required and the end must be strictly later, so start 1000 with end 1000
                    // is rejected.
                    if (vo.getEffectiveTimeType() == null) {
                        vo.setEffectiveTimeType(0);
                    }
                    if (vo.getEffectiveTimeType() == 0) {
                        if (vo.getStartTime() == null || vo.getEndTime() == null) {
                            msg.setCode((long) -1);
                            msg.setMsg("请输入有效时间");
                            return msg;
                        } else if (vo.getEndTime() <= vo.getStartTime()) {
                            msg.setCode((long) -1);
                            msg.setMsg("有效时间有误");
                            return msg;
                        }
                    } else {
                        // Relative validity: startTime holds the number of valid days
                        if (vo.getStartTime() == null) {
                            msg.setCode((long) -1);
                            msg.setMsg("请输入有效时间");
                            return msg;
                        }
                        // The relative day count must lie within 1..3600. For example, 30 passes,
                        // while 0 and 3601 each get their own message.
                        if (vo.getStartTime() < 1) {
                            msg.setCode((long) -1);
                            msg.setMsg("有效时间错误");
                            return msg;
                        }
                        if (vo.getStartTime() > 3600) {
                            msg.setCode((long) -1);
                            msg.setMsg("最大支持3600天");
                            return msg;
                        }
                        // A relative coupon stores 0 as its end time, since its length lives in
                        // startTime.
                        vo.setEndTime((long)0);
                    }
                    // Name uniqueness is checked within the caller's corp under the corp org type,
                    // which is the same scope the new coupon is saved under.
                    OrgCouponEntity exitCoupon = _orgCouponLogic.getByName(loginUser.getCorpId(), OrgTypeEnum.corp.getIndex(), vo.getName());
                    if (exitCoupon != null) {
                        msg.setCode((long) -1);
                        msg.setMsg(vo.getName() + " 已经存在了");
                        return msg;
                    }
                    // An unrecognised data-from type is stored as 0. A recognised one is left as
                    // sent.
                    DataFromTypeEnum dataFromType = DataFromTypeEnum.valueOf(vo.getDataFromType());
                    if (dataFromType == null) {
                        vo.setDataFromType(0);
                    }

                    // The checks below run on the entity built from the VO after the defaults
                    // above have been applied.
                    OrgCouponEntity couponEntity = vo.toEntity();
                    // For discount type 1, money of 10000 or more is refused. For example, 9999
                    // passes and 10000 fails.
                    if (couponEntity.getDiscountType() == 1) {
                        if (couponEntity.getMoney() >= 10000) {
                            msg.setCode((long) -1);
                            msg.setMsg("折扣不能100%");
                            return msg;
                        }

                    }
                    // The issue limit must lie within 1..10000 inclusive. For example, 0 or null
                    // asks for a value and 10001 exceeds the maximum.
                    if (couponEntity.getLimitCount() == null || couponEntity.getLimitCount() < 1) {
                        msg.setCode((long) -1);
                        msg.setMsg("请填写最大发行数量");
                        return msg;
                    }
                    if (couponEntity.getLimitCount() > 10000) {
                        msg.setCode((long) -1);
                        msg.setMsg("最大发行数量不能超过10000张!");
                        return msg;
                    }
                    if (discountType != null) {
                        couponEntity.setDiscountType(discountType.getIndex());
                    }
                    // Ownership is forced to the caller's corp and the corp org type, whatever
                    // orgId and orgType the body sent.
                    couponEntity.setOrgId(loginUser.getCorpId());
                    couponEntity.setOrgType(OrgTypeEnum.corp.getIndex());
                    // A new coupon starts with status 0, zero sold and zero displayed sales, and
                    // needCode set to 1, matching the code generation queued below.
                    couponEntity.setNstatus(0);
                    couponEntity.setSalesCount(0L);
                    couponEntity.setViewsalesCount(0L);
                    if (couponEntity.getLimitCount()==null){
                        couponEntity.setLimitCount(100);
                    }
                    if (couponEntity.getMinPayment()==null){
                        couponEntity.setMinPayment(0);
                    }
                    couponEntity.setNeedCode(1);
                    couponEntity.setCreateTime(System.currentTimeMillis());
                    // save returns the persisted entity, and its id is what the code-generation
                    // task captures.
                    couponEntity = this._orgCouponLogic.save(couponEntity);
                    final Long couponId = couponEntity.getId();
                    // Code generation is handed to the IO executor, so the reply can be returned
                    // before any codes exist. The bind task id keys the job by coupon, so coupon
                    // 42 gives addCoupon_42.
                    GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
                        @Override
                        public String getBindTaskID() {
                            return "addCoupon_" + couponId;
                        }

                        @Override
                        public int doIo() {
                            logger.info("自动批量 生成兑换码");
                            _orgCouponLogic.genCouponCodes(couponId);
                            return 0;
                        }
                    });
                    this._dologLogic.addDoLog(loginUser, userIp, LogReasons.couponLog.create, new Object[]{couponEntity.getName()});
                    msg.setData(new OrgCouponVO(couponEntity));
                }
            } else {
                // Edit path: the coupon must exist and belong to the caller's corp, or the reply
                // is -1.
                OrgCouponEntity oldCoupon  = _orgCouponLogic.get(vo.getId());
                if (oldCoupon == null || !Objects.equals(loginUser.getCorpId(), oldCoupon.getOrgId())) {
                    msg.setCode((long) -1);
                    msg.setMsg("优惠券不存在");
                } else {
                    // The update entity is built by cloneEntityOnlyId from the stored coupon, and
                    // vo.update then applies the request's values onto it before the save.
                    OrgCouponEntity updateCoupon = (OrgCouponEntity) HomeKeepingUtils.cloneEntityOnlyId(oldCoupon);
                    vo.update(updateCoupon);

                    // A rename is compared case-insensitively with the old name, so changing only
                    // letter case skips the duplicate lookup. Any other new name must not already
                    // exist in the corp.
                    if (StringUtils.isNotEmpty(vo.getName()) && !vo.getName().equalsIgnoreCase(oldCoupon.getName())) {
                        OrgCouponEntity exitCoupon = _orgCouponLogic.getByName(loginUser.getCorpId(), OrgTypeEnum.corp.getIndex(), vo.getName());
                        if (exitCoupon != null) {
                            msg.setCode((long) -1);
                            msg.setMsg(vo.getName() + " 已经存在了");
                            return msg;
                        }
                        updateCoupon.setName(vo.getName());
                    }
                    // cleanCache follows the update so readers do not keep serving the pre-edit
                    // coupon.
                    this._orgCouponLogic.update(updateCoupon);
                    this._globalService.cleanCache(updateCoupon);
                    // Issued user coupons get the new dates only when both times were sent and the
                    // stored coupon uses fixed dates (type null or 0). Relative coupons leave
                    // issued ones unchanged.
                    if (vo.getStartTime() != null && vo.getEndTime() != null) {
                        if (oldCoupon.getEffectiveTimeType() == null || oldCoupon.getEffectiveTimeType() == 0) {
                            _userCouponLogic.updateUserCouponTime(oldCoupon.getId(), vo.getStartTime(), vo.getEndTime());
                        }
                    }
                    // The log records the coupon's name as it was before any rename.
                    this._dologLogic.addDoLog(loginUser, userIp, LogReasons.couponLog.modify, new Object[]{oldCoupon.getName()});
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

    // Runs a bulk pass over every coupon with orgId above 0, rewriting the host in its image
    // fields. The reply is code 0 with an empty message unless an exception occurs.
    @Path(value = "updateImg")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.edit")
    @PermissionName(value = "新建商品")
    public MsgResponse updateImg(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // Rewrite stored image URLs from the old file host to the new one
            Wheres wheres = Wheres.where()

                    .gt("orgId",0);
            List<OrgCouponEntity> goodslist =_orgCouponLogic.findWhere(OrgCouponEntity.class,wheres,null,null);
            for (OrgCouponEntity goods:goodslist){
                // Each write goes through a copy from cloneEntityOnlyId, with only the rewritten
                // image fields set on it.
                OrgCouponEntity updatPd= (OrgCouponEntity)HomeKeepingUtils.cloneEntityOnlyId(goods);
                String headImg=goods.getHeadImg();
                if (StringUtils.isNotEmpty(headImg)){
                    headImg=headImg.replaceAll("files.legacy.example","files.current.example");
                    updatPd.setHeadImg(headImg);
                }
                String bgurl=goods.getBgurl();
                if (StringUtils.isNotEmpty(bgurl)){
                    bgurl=bgurl.replaceAll("files.legacy.example","files.current.example");
                    updatPd.setBgurl(bgurl);
                }
                String headImgJson=goods.getHeadImgJson();
                if (StringUtils.isNotEmpty(headImgJson)){
                    headImgJson=headImgJson.replaceAll("files.legacy.example","files.current.example");
                    updatPd.setHeadImgJson(headImgJson);
                }

                String descImgJson=goods.getDescImgJson();
                if (StringUtils.isNotEmpty(descImgJson)){
                    descImgJson=descImgJson.replaceAll("files.legacy.example","files.current.example");
                    updatPd.setDescImgJson(descImgJson);
                }
                // The row is saved only when the head image is non-empty. A coupon without one
                // keeps all its fields as stored.
                if (StringUtils.isEmpty(headImg)){
                    continue;
                }
                logger.info(headImg);
                this._orgCouponLogic.update(updatPd);
                // Each updated coupon's cache entry is cleared right after its own update.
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

    // Deletes a coupon only when no user has used it and neither activity rewards nor the points
    // mall reference it. Each blocker answers -2 with its own message and logs the count it found.
    @Path(value = "delete")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.delete")
    @PermissionName(value = "优惠券-删除")
    public MsgResponse deleteCategory(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);
            logger.info(dataString);
            OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
            // A missing id answers -1, while an unknown or foreign coupon answers -2.
            if (vo.getId() == null) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
            } else {
                OrgCouponEntity orgCouponEntity = this._orgCouponLogic.get(vo.getId());
                if (orgCouponEntity == null || !Objects.equals(loginUser.getCorpId(), orgCouponEntity.getOrgId())) {
                    msg.setCode((long) -2);
                    msg.setMsg("优惠券不存在");
                } else {
                    // The checks run in order (user use, activity rewards, points mall), and the
                    // first nonzero count stops the delete.
                    long usedCount = this._userCouponLogic.getCouponUsedCount(orgCouponEntity.getId());
                    if (usedCount > 0L) {
                        msg.setCode((long) -2);
                        msg.setMsg("优惠券已经使用，无法删除");
                        logger.info("用户使用优惠券数量:{}", usedCount);
                        return msg;
                    }

                    long couponCount = _activityGoodsLinkLogic.getGoodsCount(orgCouponEntity.getId(), GoodsTypeEnum.coupon.getIndex());
                    if (couponCount > 0) {
                        msg.setCode((long) -2);
                        msg.setMsg("活动中已经使用优惠券，无法删除");
                        logger.info("活动中已经使用优惠券数量:{}", couponCount);
                        return msg;
                    }

                    long ngoodsCount = _pointsGoodsLogic.getGoodsCount(orgCouponEntity.getId(), GoodsTypeEnum.coupon.getIndex());
                    if (ngoodsCount > 0) {
                        msg.setCode((long) -2);
                        msg.setMsg("积分商城已经使用优惠券，无法删除");
                        logger.info("积分商城已经使用优惠券数量:{}", ngoodsCount);
                        return msg;
                    }

                    // The id is captured so link and code cleanup can use it after the entity is
                    // deleted. The cache is cleared first, then the coupon row, its goods links
                    // and its codes are removed.
                    Long orgCouponId=orgCouponEntity.getId();
                    this._globalService.cleanCache(orgCouponEntity);
                    this._orgCouponLogic.delete(orgCouponEntity);
                    this._goodsLinkLogic.delLinks(orgCouponId);
                    _orgCouponLogic.delCouponCodeByCoupon(orgCouponId);
                    // The logged name is taken from the request body, not from the stored coupon.
                    this._dologLogic.addDoLog(loginUser, userIp, LogReasons.couponLog.delete, new Object[]{vo.getName()});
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
    // Sets the stored coupon's nstatus to the value in the body and saves the whole loaded entity,
    // then clears its cache.
    @Path(value = "changeState")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.edit")
    @PermissionName(value = "优惠券-编辑")
    public MsgResponse changeState(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            logger.info(dataString);
            OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
            // A missing id answers -1, while an unknown or foreign coupon answers -2, the same
            // split as delete.
            if (vo.getId() == null) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
            } else {
                OrgCouponEntity orgCouponEntity = this._orgCouponLogic.get(vo.getId());
                if (orgCouponEntity == null || !Objects.equals(loginUser.getCorpId(), orgCouponEntity.getOrgId())) {
                    msg.setCode((long) -2);
                    msg.setMsg("优惠券不存在");
                } else {
                    orgCouponEntity.setNstatus(vo.getNstatus());
                    this._orgCouponLogic.update(orgCouponEntity);
                    this._globalService.cleanCache(orgCouponEntity);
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

    // Reads redemption codes from the first part of the multipart field "files", as UTF-8 with one
    // code per line, and adds each to the coupon. The reply message reports how many additions
    // returned a non-null result.
    @POST
    @Path("couponCode/{couponId}/import")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @RequiresPermissions("goods.coupon.importCouponCodes")
    @PermissionName("导入优惠券电子码")
    public MsgResponse importCouponCodes(@Context HttpRequest request, MultipartFormDataInput formDataInput, @PathParam("couponId") Long couponId, @HeaderParam("Authorization") String token, @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            if (couponId == null || couponId < 1) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
            if (orgCoupon == null || !Objects.equals(loginUser.getCorpId(), orgCoupon.getOrgId())) {
                msg.setCode((long) -1);
                msg.setMsg("优惠券不存在");
                return msg;
            }
            Map<String, List<InputPart>> uploadForm = formDataInput.getFormDataMap();
            List<InputPart> inputParts = uploadForm.get("files");
            if (inputParts == null || inputParts.size() < 1) {
                msg.setCode((long) -1);
                msg.setMsg("请上传txt文件");
                return msg;
            }

            // Only the first uploaded part is read, and any further parts in the field are
            // ignored.
            InputPart inputPart = inputParts.get(0);
            InputStream inputStream = inputPart.getBody(InputStream.class, null);
            String fileName = getUploadFileName(inputPart);
            StringBuffer logBuf = new StringBuffer();
            int uploadCount = 0;
            // Each line goes to addCouponCode, and only non-null returns are counted. If 2 of 5
            // lines return null, the message reports 3.
            for (String stringCode : IOUtils.readLines(inputStream, Charset.forName("UTF-8"))) {
                if (_orgCouponLogic.addCouponCode(orgCoupon.getId(), stringCode) != null)
                    uploadCount++;
            }
            logBuf.append("成功导入数量:" + uploadCount + "\n");
            logger.info("upload file:{}", fileName);
            msg.setMsg(logBuf.toString());
        } catch (Exception e) {
            // Any failure, including a read error, answers with a fixed import-failed message
            // instead of the exception text.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("导入失败，请检查导入的文件");
        }
        return msg;
    }
    // Writes the four-column header into row 0 (code, exchanged or not, exchange time, user name),
    // so data rows must start at index 1.
    public void createSheetHeader4CouponCode(Sheet sheet) {
        int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("编码");
        cell = headRow.createCell(comn++);
        cell.setCellValue("是否兑换");

        cell = headRow.createCell(comn++);
        cell.setCellValue("兑换时间");
        cell = headRow.createCell(comn++);
        cell.setCellValue("用户名称");
    }
    // Fills one export row in header order. The time cell stays blank unless giveTime is above
    // 100, and the user-name cell holds an empty string when no org user is found.
    public void createSheetData4CouponCode(Row row, CouponCodeLinkEntity vo) {
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getCode());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getIsGive() != null && vo.getIsGive() != 0? "是" : "否");

        cell = row.createCell(comn++);
        if (vo.getGiveTime()!=null&&vo.getGiveTime()>100) {
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getGiveTime()));
        }
        // One user lookup runs per exported row, through the inherited _userLogic.
        OrgUserEntity orgUser = _userLogic.getOrgUser(vo.getUserId(), vo.getUserType(), true);
        cell = row.createCell(comn++);
        cell.setCellValue("");
        if (orgUser!=null){
            cell.setCellValue(orgUser.getUserName());
        }

    }
    // Exports every code of a coupon as an .xls attachment built in memory. The token arrives as a
    // query parameter, and the download permission is checked in code, answering 403 when login or
    // permission fails.
    @GET
    @Path("couponCode/download")
    @RequiresPermissions("goods.coupon.downloadCouponCodes")
    @PermissionName("下载优惠券兑换码")
    @NoPermession
    public Response downloadCouponCodes(@Context HttpRequest request, @QueryParam("couponId") Long couponId, @QueryParam("Authorization") String token, String dataJson, @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg) || !_userLogic.checkUserPermission(loginUser, "goods.coupon.downloadCouponCodes")) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            // An unknown or foreign coupon is reported in a 200 JSON body rather than with an
            // error status.
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
            if (orgCoupon == null || !Objects.equals(loginUser.getCorpId(), orgCoupon.getOrgId())) {
                msg.setCode((long) -1);
                msg.setMsg("优惠券不存在");
                return Response.ok(msg).build();
            }

            // The whole workbook is filled before the response is built. The StreamingOutput only
            // serialises it when the body is written out.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            createSheetHeader4CouponCode(sheet);
            // Row 0 holds the header written above, so data rows start at index 1.
            index = 1;
            List<CouponCodeLinkEntity> lists = _orgCouponLogic.getCouponCode(couponId);
            for (CouponCodeLinkEntity vo : lists) {
                Row row = sheet.createRow(index++);
                createSheetData4CouponCode(row, vo);
            }
            logger.info("开始下载");
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output)
                        throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        // A write failure is wrapped in WebApplicationException, because the write
                        // method may throw only that or IOException.
                        throw new WebApplicationException(e);
                    }
                }
            };
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = orgCoupon.getName() + "-兑换记录-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            // The file name's bytes in the platform default charset are reread as ISO-8859-1, so
            // each byte fits into the header as one character.
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition",String.format(headString,new String(fileName.getBytes(),"ISO8859-1")))
                    .build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("下载失败，请检查导入的文件");
            // Failures produce a bare 500. The message set on msg is not sent to the client.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

    }
    // Removes the listed codes from a caller-owned coupon. Empty entries are skipped, and a
    // failure on one code is logged without stopping the rest or changing the reply.
    @POST
    @Path("couponCode/delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.deleteCouponCodes")
    @PermissionName("删除优惠券电子码")
    public MsgResponse deleteCouponCodes(@Context HttpRequest request,  String dataString,@HeaderParam("Authorization") String token, @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(dataString);
            Long couponId = queryObj.getLong("couponId");
            if (couponId == null || couponId < 1) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
            if (orgCoupon == null || !Objects.equals(loginUser.getCorpId(), orgCoupon.getOrgId())) {
                msg.setCode((long) -1);
                msg.setMsg("优惠券不存在");
                return msg;
            }
            // If codeList is absent, the loop throws and the outer catch answers with the
            // system-error code.
            JSONArray codeObjArray = queryObj.getJSONArray("codeList");
            for (int i = 0; i < codeObjArray.size(); i++) {

                String stringCode = codeObjArray.getString(i);
                if (StringUtils.isEmpty(stringCode))
                    continue;
                try {
                    _orgCouponLogic.delCouponCode(orgCoupon.getId(), stringCode);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("导入失败，请检查导入的文件");
        }
        return msg;
    }

    // Lists one page of a caller-owned coupon's codes, with optional filters for an exact code,
    // the exchange flag and a giveTime range, and attaches each row's user details.
    @Path(value = "couponCode/findlist")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("goods.coupon.view")
    @PermissionName(value = "优惠券-查看")
    public MsgResponse getCouponCodelist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long couponId = queryObj.getLong("couponId");
            String couponCode = queryObj.getString("code");
            Integer isExchange = queryObj.getInteger("isExchange");
            Long exchangeStartTime = queryObj.getLong("exchangeStartTime");
            Long exchangeEndTime = queryObj.getLong("exchangeEndTime");
            if (couponId == null || couponId < 1) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
            if (orgCoupon == null || !Objects.equals(loginUser.getCorpId(), orgCoupon.getOrgId())) {
                msg.setCode((long) -1);
                msg.setMsg("优惠券不存在");
                return msg;
            }
            // Codes not yet exchanged sort first (isGive ascending), then codes in descending
            // order.
            Wheres where = Wheres.where()
                    .equal("couponId", couponId)
                    .equal("code", couponCode)
                    .equal("isGive", isExchange)
                    .gt("giveTime", exchangeStartTime)
                    .lt("giveTime", exchangeEndTime)
                    .orderAsc("isGive")
                    .orderDesc("code");
            // The count and the page both query the code-link DAO directly with the same where
            // clause, so the count covers all matching codes.
            long count = this._orgCouponLogic.getCouponCodeDao().getCountWhere(CouponCodeLinkEntity.class, where);
            msg.setCount(count);
            List<CouponCodeLinkEntity> entityList = this._orgCouponLogic.getCouponCodeDao().getWhereEntityList(CouponCodeLinkEntity.class, where, pageNum, pageSize);
            for (CouponCodeLinkEntity entity : entityList) {
                CouponCodeLinkVO vo = new CouponCodeLinkVO(entity);
                // One user lookup runs per listed code, and copyUserInfo receives whatever
                // getOrgUser returns, including null.
                OrgUserEntity orgUser = _userLogic.getOrgUser(entity.getUserId(), entity.getUserType(), true);
                vo.copyUserInfo(orgUser);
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
}
