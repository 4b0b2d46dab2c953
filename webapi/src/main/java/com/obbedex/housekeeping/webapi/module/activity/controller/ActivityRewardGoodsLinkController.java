/*
 * Exposes two POST endpoints that add, edit and delete the goods an activity gives away. Both read
 * the caller from the Authorization token, return the login check's response when it fails, and
 * refuse users whose org type is not corp. The JSON body is mapped to ActiveRewardGoodsLinkVO. In
 * the add endpoint, an id selects editing and no id selects creation; the delete endpoint needs an
 * id. Any exception is logged and turned into the system-error code with the exception message, so
 * callers get a MsgResponse rather than a thrown exception.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActiveRewardGoodsLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityRewardGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("活动奖励/赠送管理")
@Path("/homekeepingmgr/activity/rewardGoodsLink")
@Produces({ "application/json" })
public class ActivityRewardGoodsLinkController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(ActivityRewardGoodsLinkController.class);
    // Used only to check that the given goods type and id exist before a link is created.
    @Inject
    IGoodsLogic _goodsLogic;
    // Stores, loads, updates and removes link rows, and finds an existing link for the duplicate
    // check.
    @Inject
    IActivityRewardGoodsLinkDBLogic _rewardGoodsLinkLogic;

    @Path("rewardGoods/add")
    @POST
    @Produces({ "application/json" })
    @RequiresPermissions(value = "org.activity.rewardGoods.edit")
    @PermissionName("活动奖励/赠送管理-编辑")
    public MsgResponse addGiftgoods(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        // The response starts as success, and each failure branch overwrites the code and message
        // before returning.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // getOrgType is unboxed with intValue, so a null org type throws and ends in the catch
            // block as a system error.
            if (loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1l);
                msg.setMsg("您的权限不够");
                return msg;
            }
            ActiveRewardGoodsLinkVO productView = JSONUtil.json2Obj(dataString, ActiveRewardGoodsLinkVO.class);
            // On the creation path every key field must be present and giveCount must be at least
            // 1; for example, giveCount 0 is rejected with the parameter-error message.
            if (productView.getId() == null) {
                if (productView.getGiveGoodsType() == null || productView.getGiveGoodsId() == null || productView.getActiveId() == null
                        || productView.getActivityType() == null || productView.getGiveCount() == null || productView.getGiveCount() < 1) {
                    msg.setCode(-1l);
                    msg.setMsg("参数错误");
                    return msg;
                }
                GoodsInfoEntity goodsInfo = this._goodsLogic.getGoods(productView.getGiveGoodsType(), productView.getGiveGoodsId(), false);
                // A null result means the goods type and id pair was not found, so no link is made
                // to missing goods.
                if (goodsInfo == null) {
                    msg.setCode(-1l);
                    msg.setMsg("产品不存在");
                    return msg;
                }
                // The duplicate check uses the activity id, the activity type from the request,
                // the goods id and the goods type.
                ActivityRewardGoodsLinkEntity oldGoods = this._rewardGoodsLinkLogic.getGoods(productView.getActiveId(), productView.getActivityType(), productView.getGiveGoodsId(),
                        productView.getGiveGoodsType());
                if (oldGoods != null) {
                    msg.setCode(-1l);
                    msg.setMsg("已经存在该奖励商品");
                    return msg;
                }
                ActivityRewardGoodsLinkEntity giveGoods = productView.toEntity();
                // The stored activity type is set to fullgive whatever activityType the request
                // sent.
                giveGoods.setActivityType(ActivityTypeEnum.fullgive.getIndex());
                // save returns the stored entity, and that entity is what the response carries as
                // data.
                giveGoods = this._rewardGoodsLinkLogic.save(giveGoods);
                msg.setData(giveGoods);
            } else {
                // On the edit path the row must be found by id; the body's other fields are not
                // validated here.
                ActivityRewardGoodsLinkEntity giveGoods = this._rewardGoodsLinkLogic.get(productView.getId());
                if (giveGoods == null) {
                    msg.setCode(-1l);
                    msg.setMsg("参数错误");
                    return msg;
                }
                // The view's values are copied onto the loaded entity, which is persisted and then
                // evicted from the global cache so later reads see the change.
                productView.update(giveGoods);
                this._rewardGoodsLinkLogic.update(giveGoods);
                this._globalService.cleanCache(giveGoods);
                // The response echoes the request view, not the updated entity.
                msg.setData(productView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("rewardGoods/dele")
    @POST
    @Produces({ "application/json" })
    @RequiresPermissions(value = "org.activity.rewardGoods.edit")
    @PermissionName("活动奖励/赠送管理-编辑")
    public MsgResponse deleGiftgoods(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            if (loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1l);
                msg.setMsg("您的权限不够");
                return msg;
            }
            ActiveRewardGoodsLinkVO productView = JSONUtil.json2Obj(dataString, ActiveRewardGoodsLinkVO.class);
            // Codes -9 and -10 carry the same message but tell a missing id apart from an id that
            // matches no row.
            if (productView.getId() == null) {
                msg.setCode(-9l);
                msg.setMsg("参数错误");
                return msg;
            }
            ActivityRewardGoodsLinkEntity giveGoods = this._rewardGoodsLinkLogic.get(productView.getId());
            if (giveGoods == null) {
                msg.setCode(-10l);
                msg.setMsg("参数错误");
                return msg;
            }
            // The cache entry is cleared while the entity is still loaded, then the row is
            // deleted.
            this._globalService.cleanCache(giveGoods);
            this._rewardGoodsLinkLogic.delete(giveGoods);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
