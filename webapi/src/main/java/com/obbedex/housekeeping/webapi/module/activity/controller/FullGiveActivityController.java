/*
 * Serves the management endpoints for full-give activities. Each activity has a title and a
 * minimum money value, and both must be unique within its organisation. Each endpoint first
 * resolves the caller from the Authorization token, and the write endpoints also require a
 * corp-type user whose corp id owns the activity. Listing joins each activity with its
 * reward-goods and join-goods links and fills in goods names through the goods logic. Creation
 * saves the activity first, then attaches reward goods and join goods through the two private
 * helpers, and deletes the activity again if the reward goods fail validation. Success is code 0
 * with an empty message; failures set a negative code, or the system-error code with the exception
 * message.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActiveRewardGoodsLinkVO;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActivityGoodsJoinLinkVO;
import com.obbedex.housekeeping.webapi.module.activity.vo.BuyGiveActivityVO;
import com.obbedex.housekeeping.webapi.module.activity.vo.FullGiveActivityVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityRewardGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IFullGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marked as a NettyController; every endpoint is a POST that returns JSON and uses getUserByToken,
 * checkLogin and _globalService from ApiBaseController.
 */
@NettyController
@PermissionName("满送活动")
@Path("/homekeepingmgr/activity/fullgive")
@Produces(MediaType.APPLICATION_JSON)
public class FullGiveActivityController extends ApiBaseController {

    protected final static Logger logger = LoggerFactory.getLogger(FullGiveActivityController.class);

    /**
     * Reads and writes the activity rows; the two link logics below hold goods keyed by activity
     * id plus activity type, one for reward goods and one for join goods.
     */
    @Inject
    IFullGiveActivityDBLogic _fullGiveActiveLogic;

    @Inject
    IActivityGoodsJoinLinkDBLogic _activityGoodsJoinLinkLogic;

    @Inject
    IActivityRewardGoodsLinkDBLogic _rewardGoodsLinkLogic;

    @Inject
    IGoodsLogic _goodsLogic;

    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.activity.fullgive.edit")
    @PermissionName("满送活动-编辑")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString){
        // Starts as success with code 0 and an empty message; each failure path overwrites both
        // before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            // On a failed check the response is returned as checkLogin left it.
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // TypeUtils turns a string or numeric JSON value into an Integer; pageNum has no
            // default.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String title = queryObj.getString("title");
            Integer nstate = queryObj.getInteger("nstate");
            // Shop and corp users are forced onto their own corp id with the corp org type, so a
            // shop user sees its corp's activities; other users filter by whatever orgId and
            // orgType the request sent.
            if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex() || loginUser.getOrgType() == OrgTypeEnum.corp.getIndex()){
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }
            // Newest start time first, with id descending as the tie-breaker, so paging order
            // stays fixed when start times are equal.
            Wheres where = Wheres.where().
                    equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("nstate", nstate)
                    .like("title",title)
                    .orderDesc("startTime").orderDesc("id");
            // The count uses the same filter before paging, so it is the total number of matches
            // rather than the size of this page.
            long count = _fullGiveActiveLogic.getWhereCount(FullGiveActivityEntity.class,where);
            msg.setCount(count);
            List<FullGiveActivityEntity> entityList = _fullGiveActiveLogic.findWhere(FullGiveActivityEntity.class,where,pageNum,pageSize);
            for(FullGiveActivityEntity entity : entityList){
                FullGiveActivityVO vo = new FullGiveActivityVO(entity);
                // Links are fetched per activity, so a page of N activities costs 2N link queries
                // plus one goods lookup per link.
                List<ActivityRewardGoodsLinkEntity> pdlists = _rewardGoodsLinkLogic.getGoodsList(vo.getId(), ActivityTypeEnum.fullgive.getIndex());
                vo.copyRewardGoodsList(pdlists);
                List<ActiveRewardGoodsLinkVO> pdlinkList = vo.getRewardGoodsList();
                if(pdlinkList != null) {
                    for (ActiveRewardGoodsLinkVO linkvo : pdlinkList) {
                        // The name is looked up by goods type and id; when the goods do not
                        // resolve, the link stays in the response with no name.
                        GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(linkvo.getGiveGoodsType(), linkvo.getGiveGoodsId(), true);
                        if (goodsInfo != null) {
                            linkvo.setGiveGoodsName(goodsInfo.getName());
                        }
                    }
                }

                // Same enrichment for the join goods, each matched by its own goods type and id.
                List<ActivityGoodsJoinLinkEntity> pdlists2 = _activityGoodsJoinLinkLogic.getGoodsList(vo.getId(), ActivityTypeEnum.fullgive.getIndex());
                vo.copyJoinGoodsList(pdlists2);
                List<ActivityGoodsJoinLinkVO> pdlinkList2 = vo.getJoinGoodsList();
                if(pdlinkList2 != null) {
                    for (ActivityGoodsJoinLinkVO linkvo : pdlinkList2) {
                        GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(linkvo.getGoodsType(), linkvo.getGoodsId(), true);
                        if (goodsInfo != null) {
                            linkvo.setGoodsName(goodsInfo.getName());
                        }
                    }
                }

                msg.getData().add(vo);
            }
            return msg;

        }catch (Exception e){
            // Any exception, including unparsable queryString JSON, ends with the system-error
            // code and the exception message; activities already added to the data list stay in
            // the response.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Attaches join goods to a saved activity. Returns at once when the activity lacks org id, org
     * type or a positive id, or when the list is null or empty. A link is created only when
     * isGoodsJoinActivity finds none for that goods, the fullgive type and this activity, so a
     * repeated entry adds one link. Exceptions are logged and swallowed, so a failure midway keeps
     * the earlier links and the caller is not told.
     */
    void addJoinGoods( FullGiveActivityEntity activityEntity,List<ActivityGoodsJoinLinkVO> goodsList){
        if(activityEntity == null || activityEntity.getOrgId() == null || activityEntity.getOrgType() == null || activityEntity.getId() < 1 || goodsList == null || goodsList.size() < 1){
            //params error.
            return;
        }
        try {
            for (ActivityGoodsJoinLinkVO vo : goodsList) {
                ActivityGoodsJoinLinkEntity link2 = _activityGoodsJoinLinkLogic.isGoodsJoinActivity(vo.getGoodsId(), vo.getGoodsType(), ActivityTypeEnum.fullgive.getIndex(), activityEntity.getId());
                if (link2 == null) {
                    _activityGoodsJoinLinkLogic.goodsJoinActivity(vo.getGoodsId(), vo.getGoodsType(), 1, activityEntity.getId(), ActivityTypeEnum.fullgive.getIndex());
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }
    /**
     * Returns null when any item lacks an id or type, has a give count below 1, names goods that
     * cannot be found, is a gift bag, or repeats an earlier item; edit treats null as failure.
     * Returns 0L otherwise, including when the activity or list fails the first check and when an
     * exception is caught and logged.
     */
    private Long addRewardGoods(FullGiveActivityEntity activityEntity, List<ActiveRewardGoodsLinkVO> goodsList){
        //校验赠送的商品是否满足条件，商品是否存在等信息
        if(activityEntity == null || activityEntity.getOrgId() == null || activityEntity.getOrgType() == null || activityEntity.getId() < 1 || goodsList == null || goodsList.size() < 1){
            //params error.
            return 0L;
        }
        try {
            // Every item is checked in this first loop before any is saved, so a rejected list
            // leaves no reward link behind.
            Map<String, String> priceMap = Maps.newHashMap();
            for (ActiveRewardGoodsLinkVO goodsLinkVO : goodsList) {
                if(goodsLinkVO.getGiveGoodsId() == null ||
                        goodsLinkVO.getGiveGoodsType() == null ||
                        goodsLinkVO.getGiveCount() == null ||
                        goodsLinkVO.getGiveCount() < 1){
                    //param error
                    return null;
                }
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(goodsLinkVO.getGiveGoodsType(), goodsLinkVO.getGiveGoodsId(), false);
                if (goodsInfo == null) {
                    return null;
                }
                if((Object) goodsInfo instanceof GiftbagProductInfoEntity){
                    //礼包暂时不支持
                    return null;
                }
                // The key joins the id and type as text, e.g. id 12 with type 3 gives "123"; the
                // map only records keys already seen, each stored as its own value.
                String key = "" + goodsLinkVO.getGiveGoodsId() + goodsLinkVO.getGiveGoodsType();
                String values = priceMap.get(key);
                if (StringUtils.isNotEmpty(values)) {
                    //重复的商品
                    return null;
                }
                priceMap.put(key, key);
            }

            // The second pass saves a link only when none exists yet for this activity, the
            // fullgive type, this goods id and this goods type.
            for (ActiveRewardGoodsLinkVO vo : goodsList) {
                ActivityRewardGoodsLinkEntity link3 = _rewardGoodsLinkLogic.getGoods(activityEntity.getId(), ActivityTypeEnum.fullgive.getIndex(), vo.getGiveGoodsId(), vo.getGiveGoodsType());
                if (link3 == null) {
                    // toEntity builds the link from the request item, then the activity id and
                    // type are set from the saved activity so the link points at it.
                    link3 = vo.toEntity();
                    link3.setActiveId(activityEntity.getId());
                    link3.setActivityType(ActivityTypeEnum.fullgive.getIndex());
                    _rewardGoodsLinkLogic.save(link3);
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return 0L;
    }

    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.activity.fullgive.edit")
    @PermissionName("满送活动-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            FullGiveActivityVO activityVO = JSONUtil.json2Obj(dataString,FullGiveActivityVO.class);
            if(activityVO.getId() == null) {
                //新添加一个活动
                if(!StringUtils.isEmpty(activityVO.getTitle()) && activityVO.getOrgId() != null && activityVO.getOrgType() != null && activityVO.getMinMoney() != null && activityVO.getMinMoney() >= 1 ){
                    // The request must carry orgId and orgType, but both are replaced here with
                    // the caller's corp id and the corp type, so the duplicate checks below search
                    // only the caller's corp.
                    activityVO.setOrgId(loginUser.getCorpId());
                    activityVO.setOrgType(OrgTypeEnum.corp.getIndex());
                }else{
                    //参数错误
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                // Both uniqueness checks run before anything is saved, so a refused request writes
                // nothing; the title lookup uses the exact title sent.
                FullGiveActivityEntity activityEntity = _fullGiveActiveLogic.getActivity(activityVO.getOrgId(),activityVO.getOrgType(),activityVO.getTitle());
                if(activityEntity != null){
                    //已经存在同名的活动！
                    msg.setCode(-20L);
                    msg.setMsg("已经存在同名的活动！");
                    return msg;
                }

                // A second activity with the same minMoney, e.g. 100, is refused with -20 even
                // under a new title.
                activityEntity = _fullGiveActiveLogic.getActivityByMinMoney(activityVO.getOrgId(),activityVO.getOrgType(),activityVO.getMinMoney());
                if(activityEntity != null){
                    //满送数额已经存在了
                    msg.setCode(-20L);
                    msg.setMsg("满送数额已经存在了");
                    return msg;
                }
                List<ActiveRewardGoodsLinkVO> goodsLinkVOList =  activityVO.getRewardGoodsList();
                if(goodsLinkVOList == null || goodsLinkVOList.size() < 1){
                    //赠送的产品不能缺失
                    msg.setCode(-21L);
                    msg.setMsg("赠送的产品不能缺失！");
                    return msg;
                }
                // The stored org id and type come from the login user's own org fields, not from
                // the corp id used in the checks above; new activities start with nstate 0.
                activityVO.setOrgId(loginUser.getOrgId());
                activityVO.setOrgType(loginUser.getOrgType());
                activityVO.setNstate(0);
                // The activity is saved first because addRewardGoods needs its generated id and
                // rejects ids below 1.
                FullGiveActivityEntity orgActivity = _fullGiveActiveLogic.save(activityVO.toEntity());

                // Null means a reward item failed validation, and in that case no link was saved,
                // so deleting the activity undoes the whole create.
                if(addRewardGoods(orgActivity,goodsLinkVOList) == null){
                    _fullGiveActiveLogic.delete(orgActivity);
                    msg.setCode(-21L);
                    msg.setMsg("赠送的产品参数错误");
                    return msg;
                }
                // Join goods are optional and their failures are not reported; the create still
                // returns success.
                addJoinGoods(orgActivity,activityVO.getJoinGoodsList());
                return msg;
            }else {
                // Update path: the stored activity must exist, and its org id must equal the
                // caller's corp id.
                FullGiveActivityEntity orgActivity = _fullGiveActiveLogic.get(activityVO.getId());
                if(orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getCorpId())){
                    msg.setCode(-10L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                if (StringUtils.isNotEmpty(activityVO.getTitle())) {
                    String pdName = orgActivity.getTitle();
                    // Titles are compared case-insensitively, so a change of letter case alone
                    // skips the duplicate lookup and does not set the title here. A really
                    // different title is first checked for uniqueness within the activity's
                    // organisation.
                    if (!pdName.equalsIgnoreCase(activityVO.getTitle())) {
                        FullGiveActivityEntity namePd = _fullGiveActiveLogic.getActivity(orgActivity.getOrgId(), orgActivity.getOrgType(), activityVO.getTitle());
                        if (namePd != null) {
                            msg.setCode(-1L);
                            msg.setMsg("该名称已经存在,无法修改");
                            return msg;
                        }
                        orgActivity.setTitle(activityVO.getTitle());
                    }
                }

                // The remaining fields are copied from the request by the VO; no reward or join
                // goods link calls are made on this path.
                activityVO.update(orgActivity);
                _fullGiveActiveLogic.update(orgActivity);

                // Clearing runs only after the update call returns; an exception in update skips
                // it.
                _globalService.cleanCache(orgActivity);

                return msg;
            }

        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("changeState")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.activity.fullgive.edit")
    @PermissionName("满送活动-编辑")
    public MsgResponse changeState(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            BuyGiveActivityVO activityVO = JSONUtil.json2Obj(dataString,BuyGiveActivityVO.class);
            FullGiveActivityEntity orgActivity = _fullGiveActiveLogic.get(activityVO.getId());
            if(orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getCorpId())){
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }
            orgActivity.setNstate(activityVO.getNstate());
            _fullGiveActiveLogic.update(orgActivity);

            // The cache entry is cleared only after the new state has been written.
            _globalService.cleanCache(orgActivity);
            return msg;
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.activity.fullgive.edit")
    @PermissionName("满送活动-编辑")
    public MsgResponse deleteActiviety(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!checkLogin(loginUser, msg)){
                return msg;
            }
            if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            FullGiveActivityVO activityVO = JSONUtil.json2Obj(dataString,FullGiveActivityVO.class);
            FullGiveActivityEntity orgActivity = _fullGiveActiveLogic.get(activityVO.getId());
            if(orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getCorpId())){
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            _globalService.cleanCache(orgActivity);

            _fullGiveActiveLogic.delete(orgActivity);

            _activityGoodsJoinLinkLogic.delGoodsJoinActivity(orgActivity.getId(),ActivityTypeEnum.fullgive.getIndex());

            return msg;
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
