/*
 * Exposes POST endpoints under the reward-goods-link path: one creates or edits a goods item given
 * away by an activity, the other deletes such an entry. Each request runs the same sequence:
 * resolve the user from the Authorization header, require a login, require a corp organization
 * type, then parse the JSON body into ActiveRewardGoodsLinkVO. An id in the body means an existing
 * entry loaded by that id is updated. Without an id, a new entry is created after the fields are
 * validated, the goods is confirmed to exist and duplicates are rejected. Updates and deletes
 * clear the entity's cache entry, and any exception becomes a system-error response with the
 * exception message.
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
import com.obbedex.mycommon.utils.JSONUtil;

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
 * 活动赠品控制器
 */
@NettyController
@PermissionName(value = "活动奖励/赠送管理")
@Path("/homekeepingmgr/activity/rewardGoodsLink")
@Produces({MediaType.APPLICATION_JSON})
public class ActivityRewardGoodsLinkController extends ApiBaseController {
    // Static logger for the class, used only in the catch blocks.
    protected static final Logger logger = LoggerFactory.getLogger(ActivityRewardGoodsLinkController.class);

    // Injected goods lookup, used only to confirm that the gift goods exists before an entry is
    // created.
    @Inject
    IGoodsLogic _goodsLogic;

    // Injected reward link logic for the duplicate lookup, save, load-by-id, update and delete.
    @Inject
    IActivityRewardGoodsLinkDBLogic _rewardGoodsLinkLogic;

    /**
     * 添加或修改商品赠送
     */
    @POST
    @Path("rewardGoods/add")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = "org.activity.rewardGoods.edit")
    @PermissionName(value = "活动奖励/赠送管理-编辑")
    public MsgResponse addGiftgoods(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        // The response starts as success with code 0 and an empty message; each failed check
        // overwrites both and returns early.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            // When checkLogin returns false, the response as it stands after that call is returned
            // at once.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Only corp-type organizations may edit gifts; all other types get code -1.
            if (loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            ActiveRewardGoodsLinkVO productView = JSONUtil.json2Obj(dataString, ActiveRewardGoodsLinkVO.class);

            // No id means create. Gift goods type and id, activity id, activity type and give
            // count are all required, and the count must be at least 1: a count of 0 or -3 is
            // rejected with code -1 just like a missing field.
            if (productView.getId() == null) {
                if (productView.getGiveGoodsType() == null || productView.getGiveGoodsId() == null
                        || productView.getActiveId() == null || productView.getActivityType() == null
                        || productView.getGiveCount() == null || productView.getGiveCount() < 1) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The gift goods must resolve through the goods logic by type and id, or the
                // request gets code -1 with "产品不存在".
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(productView.getGiveGoodsType(), productView.getGiveGoodsId(), false);
                if (goodsInfo == null) {
                    msg.setCode(-1L);
                    msg.setMsg("产品不存在");
                    return msg;
                }

                // The duplicate check is keyed on activity id, activity type, gift goods id and
                // gift goods type. The same goods may be gifted by different activities, but only
                // once per activity and type.
                ActivityRewardGoodsLinkEntity oldGoods = _rewardGoodsLinkLogic.getGoods(productView.getActiveId(), productView.getActivityType(), productView.getGiveGoodsId(), productView.getGiveGoodsType());
                if (oldGoods != null) {
                    msg.setCode(-1L);
                    msg.setMsg("已经存在该奖励商品");
                    return msg;
                }

                // The view is converted to an entity, and whatever save returns is sent back as
                // the response data.
                ActivityRewardGoodsLinkEntity giveGoods = productView.toEntity();
                giveGoods.setActivityType(ActivityTypeEnum.fullgive.getIndex());
                giveGoods = _rewardGoodsLinkLogic.save(giveGoods);
                msg.setData(giveGoods);
                return msg;
            } else {
                // An id selects the edit path, and an id with no stored entry returns code -1.
                // None of the create-path field validation or duplicate check runs on this branch.
                ActivityRewardGoodsLinkEntity giveGoods = _rewardGoodsLinkLogic.get(productView.getId());

                if (giveGoods == null) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The view copies its values onto the loaded entity, which is then persisted. The
                // cache entry is cleared after the update, and the view, not the stored entity, is
                // returned as data.
                productView.update(giveGoods);
                _rewardGoodsLinkLogic.update(giveGoods);
                _globalService.cleanCache(giveGoods);
                msg.setData(productView);
                return msg;
            }
        } catch (Exception e) {
            // Exceptions from parsing, lookups or persistence end up here, and the response
            // carries the system-error code and the raw exception message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 删除商品赠送
     */
    @POST
    @Path("rewardGoods/dele")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = "org.activity.rewardGoods.edit")
    @PermissionName(value = "活动奖励/赠送管理-编辑")
    public MsgResponse deleGiftgoods(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        // Uses the same success-by-default response, login check and corp-only check as the add
        // endpoint.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if (loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            ActiveRewardGoodsLinkVO productView = JSONUtil.json2Obj(dataString, ActiveRewardGoodsLinkVO.class);

            // A missing id gives code -9 and an unknown id gives -10, so callers can tell the two
            // "参数错误" cases apart by code.
            if (productView.getId() == null) {
                msg.setCode(-9L);
                msg.setMsg("参数错误");
                return msg;
            }

            ActivityRewardGoodsLinkEntity giveGoods = _rewardGoodsLinkLogic.get(productView.getId());
            if (giveGoods == null) {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The cache is cleared from the loaded entity before the entry is deleted; success
            // returns no data.
            _globalService.cleanCache(giveGoods);
            _rewardGoodsLinkLogic.delete(giveGoods);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
