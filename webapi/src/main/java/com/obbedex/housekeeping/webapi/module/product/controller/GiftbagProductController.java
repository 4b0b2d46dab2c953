/*
 * Manages gift bags (bundles of goods) over JSON POST endpoints: listing, creating or editing a
 * bag, deleting it, adding, editing and removing its goods, switching its status, and rewriting
 * image hosts in bulk. Every endpoint resolves the caller from the Authorization token, and all
 * writes except the image rewrite require a corp-type organisation and, for existing bags,
 * ownership through isOwnGiftBag. A bag is stored as one info row plus link rows that point at
 * goods. A new bag is saved before its links, so addGiftGoods deletes it again on any link
 * failure. After each write, both the per-entity cache and the goods cache are cleared.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.product.view.giftbag.GiftbagPdLinkVO;
import com.obbedex.housekeeping.webapi.module.product.view.giftbag.GiftbagProductInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagPdLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;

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
 * 礼包，套餐
 */
@Path("/homekeepingmgr/giftbag")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("礼包/套餐 管理")
public class GiftbagProductController extends ApiBaseController {
    /**
     * Shared by every endpoint to log the exceptions caught in its handler.
     */
    protected static final Logger logger = LoggerFactory.getLogger(GiftbagProductController.class);

    /**
     * Reads and writes the bag rows themselves: lookups by id or by org and name, paged queries,
     * save, update and delete.
     */
    @Inject
    IGiftbagProductInfoDBLogic _giftbagInfoLogic;
    /**
     * Reads and writes the link rows between a bag and its goods, found by bag id or by bag, goods
     * id and goods type.
     */
    @Inject
    IGiftbagPdLinkDBLogic _giftbagGoodsLinkLogic;
    @Inject
    IPdCategoryLogic _pdCategoryLogic;
    @Inject
    IGoodsPriceLogic _goodsPriceLogic;
    @Inject
    IGoodsLogic _goodsLogic;
    /**
     * Injected but not called by any method here.
     */
    @Inject
    IOrgElectricalOrderDBLogic _eOrderLogic;
    /**
     * Its count of order lines that point at a bag decides whether delete may remove that bag.
     */
    @Inject
    IOrderProductLinkDBLogic _orderProductLinkLogic;
    /**
     * Its count of buy-give activities that use a bag is the second check in delete.
     */
    @Inject
    IBuyGiveActivityDBLogic _buyGiveActivityLogic;

    /**
     * Lists bags one page at a time, using optional filters from the JSON body. Each bag comes
     * back with its goods list, the goods names and the current prices.
     */
    @Path("findlist")
    @POST
    @RequiresPermissions(value = "product.giftbag.view")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("礼包/套餐-查看")
    public MsgResponse getlist(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String queryString) {
        // Code 0 with an empty message is the success default, and every failure path below
        // overwrites it. The same pattern starts each endpoint.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            // queryString must be JSON; if it is not, the exception goes to the catch block below
            // and becomes a system-error response.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is missing.
            // TypeUtils.castToInt accepts a number or a numeric string, so both "20" and 20 give
            // 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String category = queryObj.getString("category");
            Integer nstatus = queryObj.getInteger("nstatus");
            String name = queryObj.getString("name");

            // A shop user is pointed at its parent corporation, whatever orgId and orgType the
            // request sent, so the list shows that corporation's bags.
            if(loginUser.getOrgType().intValue() == OrgTypeEnum.shop.getIndex()){
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            // Sorted by category descending and then by id descending, so rows within one category
            // come newest id first.
            Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
                    .equal("category", category).equal("nstatus",nstatus)
                    .like("name",name).orderDesc("category").orderDesc("id");

            // The count uses the same filter without paging, which lets the client work out the
            // page total.
            long count = _giftbagInfoLogic.getWhereCount(GiftbagProductInfoEntity.class, where);
            msg.setCount(count);
            List<GiftbagProductInfoEntity> entityList = _giftbagInfoLogic.findWhere(GiftbagProductInfoEntity.class, where,pageNum, pageSize);

            for (GiftbagProductInfoEntity entity : entityList) {
                GiftbagProductInfoVO vo = new GiftbagProductInfoVO(entity);
                // Link rows come from the database without goods names, so each name is looked up
                // and set before the links are copied into the view.
                List<GiftbagPdLinkEntity> pdlists = _giftbagGoodsLinkLogic.getgoodsList(vo.getId());
                if(pdlists != null){
                    for (GiftbagPdLinkEntity pklink : pdlists) {
                        GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(pklink.getGoodsType(), pklink.getGoodsId(), true);
                        if(goodsInfo != null)
                            pklink.setGoodsName(goodsInfo.getName());
                    }
                }
                // Copies the named link rows into the view as GiftbagPdLinkVO objects. The price
                // step below reads them back from the view, so this copy must come first.
                vo.copyGoodsList(pdlists);

                List<GiftbagPdLinkVO> pdlinkList = vo.getGoodsList();
                if(pdlinkList != null){
                    for (GiftbagPdLinkVO linkvo : pdlinkList) {
                        // Gets the current price record for the goods under the link's price
                        // policy and specs and attaches it to the link view. This lets the client
                        // compare the regular price with the bag price.
                        GoodsPriceEntity oldPrice = _goodsPriceLogic.getGoodPrice(linkvo.getGoodsId(), linkvo.getGoodsType(), linkvo.getPricePolicy(), linkvo.getSpecs(), 1);
                        linkvo.copyOldPrice(oldPrice);
                    }
                }

                msg.getData().add(vo);
            }
        }catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Checks every requested goods line and then saves them all as links of a bag that has already
     * been persisted. It returns null on failure, after writing code and message into msg and
     * deleting the bag. A null return is the only failure signal callers check; success, and the
     * early guard below, both return 0L.
     */
    private Long addGiftGoods(GiftbagProductInfoEntity giftBag,List<GiftbagPdLinkVO> goodsList,MsgResponse msg){
        // Without a persisted bag (id below 1) or with an empty list, nothing is written and
        // nothing is deleted, and the method still returns 0L.
        if (giftBag == null || giftBag.getOrgId() == null || giftBag.getOrgType() == null
                || giftBag.getId() < 1 || goodsList == null || goodsList.size() < 1) {
            return 0L;
        }
        // Holds one key per goods already seen; only whether a key is present is used, never the
        // value.
        Map<String,String> priceMap = Maps.newHashMap();
        for (GiftbagPdLinkVO goodsLinkVO : goodsList) {
            // Each line needs a price policy, a price, a goods name and a times count of at least
            // 1. Otherwise the bag is rolled back with code -23.
            if (goodsLinkVO.getPricePolicy() == null || goodsLinkVO.getPrice() == null || goodsLinkVO.getTimes() == null
                    || goodsLinkVO.getTimes() < 1 || StringUtils.isEmpty(goodsLinkVO.getGoodsName())) {
                msg.setMsg("参数错误！");
                msg.setCode(-23L);
                _giftbagInfoLogic.delete(giftBag);
                return null;
            }

            // A null from PricePolicyEnum.valueOf counts as an unknown policy and rolls the bag
            // back with code -24.
            PricePolicyEnum policyEnum = PricePolicyEnum.valueOf(goodsLinkVO.getPricePolicy());
            if (policyEnum == null) {
                msg.setMsg("参数错误！");
                msg.setCode(-24L);
                _giftbagInfoLogic.delete(giftBag);
                return null;
            }

            // false is passed here, while getlist passes true, when loading the goods to check
            // that they exist.
            GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(goodsLinkVO.getGoodsType(), goodsLinkVO.getGoodsId(), false);
            if (goodsInfo == null) {
                msg.setMsg("产品不存在！");
                msg.setCode(-24L);
                _giftbagInfoLogic.delete(giftBag);
                return null;
            }
            // A bag cannot contain another bag: goods that resolve to a GiftbagProductInfoEntity
            // are rejected.
            if (goodsInfo instanceof GiftbagProductInfoEntity) {
                msg.setMsg("不支持该产品！");
                msg.setCode(-24L);
                _giftbagInfoLogic.delete(giftBag);
                return null;
            }

            // The per-unit value is taken from the price policy, so whatever perunit the client
            // sent is overwritten.
            goodsLinkVO.setPerunit(policyEnum.getPerunit());
            // The key is the goods id followed by the goods type, written as text; for example,
            // goodsId 12 with goodsType 3 gives "123". If the same key comes up twice, the whole
            // request is refused with code -25.
            String key = "" + goodsLinkVO.getGoodsId() + goodsLinkVO.getGoodsType();
            String values = priceMap.get(key);
            if (StringUtils.isNotEmpty(values)) {
                msg.setMsg(goodsLinkVO.getGoodsName() + " 重复了!");
                msg.setCode(-25L);
                _giftbagInfoLogic.delete(giftBag);
                return null;
            }
            priceMap.put(key, key);
        }

        // Links are built only after every line has passed, so a rejected request never leaves
        // some of its links stored.
        List<GiftbagPdLinkEntity> goodsLinkList = Lists.newArrayList();
        for (GiftbagPdLinkVO vo : goodsList) {
            GiftbagPdLinkEntity goodsLinkEntity = vo.toEntity();
            goodsLinkEntity.setGiftBagId(giftBag.getId());
            goodsLinkList.add(goodsLinkEntity);
        }

        long priceNum = 0L;
        String errorMsg = "";
        try {
            // A save exception is caught, and its message is reported with code -111. If the save
            // returns fewer than one row, the bag is deleted in the same way, but the message is
            // empty.
            priceNum = _giftbagGoodsLinkLogic.savelist(goodsLinkList);
        } catch (Exception e) {
            errorMsg = e.getMessage();
        }
        if (priceNum < 1) {
            _giftbagInfoLogic.delete(giftBag);
            msg.setMsg(errorMsg);
            msg.setCode(-111L);
            return null;
        }

        return 0L;
    }

    /**
     * True only when the bag's orgId and orgType match the caller's own orgId and orgType. A null
     * orgId on either side, or a null orgType on the bag, gives false, so the caller sees "not
     * found" instead of an exception.
     */
    private boolean isOwnGiftBag(PlatformUserEntity loginUser, GiftbagProductInfoEntity giftBag){
        return giftBag.getOrgId() != null && giftBag.getOrgType() != null && loginUser.getOrgId() != null
                && giftBag.getOrgId().longValue() == loginUser.getOrgId().longValue()
                && giftBag.getOrgType().intValue() == loginUser.getOrgType().intValue();
    }

    /**
     * Creates a bag when the body has no id, or updates the bag's own fields when it has one.
     * Goods are only written on creation; afterwards they change through giftgoods/add and
     * giftgoods/dele.
     */
    @Path("save")
    @POST
    @RequiresPermissions(value = "product.giftbag.edit")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("礼包/套餐-编辑")
    public MsgResponse edit(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!this.checkLogin(loginUser,msg))
                return msg;
            String userIp = IpAddressUtil.getIpAddr(request);

            // Only corp users may write bags; shop users can still read them through findlist.
            if(loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            GiftbagProductInfoVO productView = (GiftbagProductInfoVO)JSONUtil.json2Obj(dataString, GiftbagProductInfoVO.class);
            if(productView.getId() == null){
                // On creation the client must send a name, orgId and orgType, even though the two
                // org values are replaced right after this check.
                if(productView.getName() == null || productView.getOrgId() == null || productView.getOrgType() == null){
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                // The duplicate-name check is scoped to the caller's corporation by setting corpId
                // and the corp type before the lookup.
                productView.setOrgId(loginUser.getCorpId());
                productView.setOrgType(OrgTypeEnum.corp.getIndex());
                GiftbagProductInfoEntity giftbag =  _giftbagInfoLogic.getGiftBag(productView.getOrgId(),productView.getOrgType(),productView.getName());
                if(giftbag != null){
                    msg.setCode(-20L);
                    msg.setMsg("已经存在同名的套餐！");
                    return msg;
                }
                List<GiftbagPdLinkVO> goodsPriceVoList = productView.getGoodsList();
                if(goodsPriceVoList == null || goodsPriceVoList.size() < 1){
                    msg.setCode(-21L);
                    msg.setMsg("套餐的产品不能缺失！");
                    return msg;
                }

                // The saved owner is then set to the caller's own orgId and orgType, which
                // isOwnGiftBag compares against later. A new bag also starts with status 0 and a
                // sales count of 0.
                productView.setOrgId(loginUser.getOrgId());
                productView.setOrgType(loginUser.getOrgType());
                productView.setNstatus(0);
                productView.setSalesCount(0L);
                // The bag has to be saved first so that it has an id for its link rows.
                // addGiftGoods deletes it again if any goods line fails.
                GiftbagProductInfoEntity orgGiftBag = (GiftbagProductInfoEntity)_giftbagInfoLogic.save(productView.toEntity());

                if(addGiftGoods(orgGiftBag, goodsPriceVoList, msg) == null)
                    return msg;

                // The response carries the request view, not the saved entity.
                msg.setData(productView);
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.giftbagLog.create, new Object[]{productView.getName()});
                _goodsLogic.delGoodsCache();//删除缓存

                return msg;
            }

            GiftbagProductInfoEntity orgGiftBag = (GiftbagProductInfoEntity)_giftbagInfoLogic.get(productView.getId());
            if(orgGiftBag == null || !isOwnGiftBag(loginUser, orgGiftBag)){
                msg.setCode(-1L);
                msg.setMsg("套餐不存在");
                return msg;
            }

            // Copies the request's fields onto the loaded entity. The name is then handled
            // separately so that a rename can be checked for clashes.
            productView.update(orgGiftBag);
            if(StringUtils.isNotEmpty(productView.getName())){
                String pdName = orgGiftBag.getName();
                // A rename is checked for a clash within the bag's own org; if another bag already
                // has the name, the request fails with -1. A change of letter case only, such as
                // Abc to ABC, skips the lookup, and this block does not set the name.
                if(!pdName.equalsIgnoreCase(productView.getName())){
                    GiftbagProductInfoEntity namePd =  _giftbagInfoLogic.getGiftBag(orgGiftBag.getOrgId(),orgGiftBag.getOrgType(),productView.getName());
                    if(namePd != null){
                        msg.setCode(-1L);
                        msg.setMsg("该名称已经存在,无法修改");
                        return msg;
                    }
                    orgGiftBag.setName(productView.getName());
                }
            }
            _giftbagInfoLogic.update(orgGiftBag);

            // The entity cache is cleared after the write, and the goods cache right after it, so
            // later reads do not return the old bag.
            _globalService.cleanCache(orgGiftBag);
            msg.setData(productView);
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.giftbagLog.modify, new Object[]{orgGiftBag.getName()});
            _goodsLogic.delGoodsCache();//删除缓存
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Scans every bag with orgId above 0, in one unpaged query, and replaces one file host name
     * with another in the three image fields. Login is checked, but there is no org-type or
     * ownership check.
     */
    @Path("updateImg")
    @POST
    @RequiresPermissions(value = "product.giftbag.edit")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("新建商品")
    public MsgResponse updateImg(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            Wheres wheres =Wheres.where().gt("orgId",0);
            List<GiftbagProductInfoEntity> goodslist = _giftbagInfoLogic.findWhere(GiftbagProductInfoEntity.class,wheres,null,null);
            for (GiftbagProductInfoEntity goods : goodslist) {
                // The update is built on a copy that holds only the id, and only the rewritten
                // fields are set on it. Other columns of the bag are not copied onto the update
                // object.
                GiftbagProductInfoEntity updatPd = (GiftbagProductInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(goods);
                String headImg = goods.getHeadImg();
                if(StringUtils.isNotEmpty(headImg)){
                    headImg = headImg.replaceAll("files.oldhost.example","files.newhost.example");
                    updatPd.setHeadImg(headImg);
                }
                String headImgJson = goods.getHeadImgJson();
                if(StringUtils.isNotEmpty(headImgJson)){
                    headImgJson = headImgJson.replaceAll("files.oldhost.example","files.newhost.example");
                    updatPd.setHeadImgJson(headImgJson);
                }
                String descImgJson = goods.getDescImgJson();
                if(StringUtils.isNotEmpty(descImgJson)){
                    descImgJson = descImgJson.replaceAll("files.oldhost.example","files.newhost.example");
                    updatPd.setDescImgJson(descImgJson);
                }
                // Bags with no head image are skipped completely, so their rewritten JSON image
                // fields are not saved.
                if(StringUtils.isEmpty(headImg))
                    continue;

                logger.info(headImg);
                _giftbagInfoLogic.update(updatPd);
                _globalService.cleanCache(updatPd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Removes a bag the caller owns, but only if no order line and no buy-give activity points at
     * it.
     */
    @Path("delete")
    @POST
    @RequiresPermissions(value = "product.giftbag.delete")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("礼包/套餐-删除")
    public MsgResponse delete(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!this.checkLogin(loginUser,msg))
                return msg;
            String userIp = IpAddressUtil.getIpAddr(request);

            if(loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            GiftbagProductInfoVO productView = (GiftbagProductInfoVO)JSONUtil.json2Obj(dataString,GiftbagProductInfoVO.class);
            GiftbagProductInfoEntity orgGiftBag = (GiftbagProductInfoEntity)_giftbagInfoLogic.get(productView.getId());
            if(orgGiftBag == null || !isOwnGiftBag(loginUser, orgGiftBag)){
                msg.setCode(-1L);
                msg.setMsg("套餐不存在");
                return msg;
            }

            // The null third argument is passed through to the count of order lines that reference
            // this bag as the giftbag goods type; any count above 0 blocks the delete.
            long ncount = _orderProductLinkLogic.getCountByGoods(orgGiftBag.getId(),GoodsTypeEnum.giftbag.getIndex(),null);
            if(ncount > 0){
                msg.setCode(-1L);
                msg.setMsg("已经在使用，无法删除");
                return msg;
            }

            long buyCount = _buyGiveActivityLogic.getBuyGoodsCount(orgGiftBag.getId(),GoodsTypeEnum.giftbag.getIndex());
            if(buyCount > 0){
                msg.setCode(-1L);
                msg.setMsg("买送活动中使用该产品，无法删除");
                return msg;
            }

            // The cache is cleared while the entity is still loaded, and the row is deleted after
            // that.
            _globalService.cleanCache(orgGiftBag);
            _giftbagInfoLogic.delete(orgGiftBag);
            msg.setData(productView);
            _goodsLogic.delGoodsCache();//删除缓存

            // The log entry uses the name sent in the request, not the name stored on the deleted
            // bag.
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.giftbagLog.delete, new Object[]{productView.getName()});
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Adds a goods line to a bag when the body has no id, or updates an existing line when it has
     * one. In both cases the bag must belong to the caller.
     */
    @Path("giftgoods/add")
    @POST
    @RequiresPermissions(value = "product.giftbag.edit")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("礼包/套餐-编辑")
    public MsgResponse addGiftgoods(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!this.checkLogin(loginUser,msg))
                return msg;
            String userIp = IpAddressUtil.getIpAddr(request);

            if(loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            GiftbagPdLinkVO productView = (GiftbagPdLinkVO)JSONUtil.json2Obj(dataString, GiftbagPdLinkVO.class);
            if(productView.getId() == null){
                // A new line needs goods type, goods id, bag id, price policy and a times count of
                // at least 1. The price is not checked here.
                if(productView.getGoodsType() == null ||productView.getGoodsId() == null
                        ||productView.getGiftBagId() == null||productView.getPricePolicy() == null
                        ||productView.getTimes() == null || productView.getTimes() < 1){
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                PricePolicyEnum policyEnum = PricePolicyEnum.valueOf(productView.getPricePolicy());
                if (policyEnum == null) {
                    msg.setMsg("参数错误！");
                    msg.setCode(-24L);
                    return msg;
                }

                GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity)_giftbagInfoLogic.get(productView.getGiftBagId());
                if(giftbag == null || !isOwnGiftBag(loginUser, giftbag)){
                    msg.setCode(-1L);
                    msg.setMsg("套餐不存在");
                    return msg;
                }

                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(productView.getGoodsType(),productView.getGoodsId(),false);
                if(goodsInfo == null){
                    msg.setCode(-1L);
                    msg.setMsg("产品不存在");
                    return msg;
                }

                // Only one link per bag, goods id and goods type may exist, so adding the same
                // goods again is refused with "已经存在".
                GiftbagPdLinkEntity oldPdLink = _giftbagGoodsLinkLogic.getGoods(giftbag.getId(),productView.getGoodsId(),productView.getGoodsType());
                if(oldPdLink != null){
                    msg.setCode(-1L);
                    msg.setMsg("已经存在");
                    return msg;
                }

                GiftbagPdLinkEntity giftgoods = productView.toEntity();
                // As in addGiftGoods, perunit is derived from the price policy rather than taken
                // from the client.
                giftgoods.setPerunit(policyEnum.getPerunit());
                giftgoods = (GiftbagPdLinkEntity)_giftbagGoodsLinkLogic.save(giftgoods);

                // The response view is rebuilt from the saved entity, so it carries the id
                // assigned on save.
                productView = new GiftbagPdLinkVO(giftgoods);
                msg.setData(productView);
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.giftbagLog.addPd, new Object[]{goodsInfo.getName()});
                _goodsLogic.delGoodsCache();//删除缓存

                return msg;
            }

            GiftbagPdLinkEntity giftgoods = (GiftbagPdLinkEntity)_giftbagGoodsLinkLogic.get(productView.getId());
            // Ownership of an existing line is checked through its parent bag. A missing line and
            // a bag owned by someone else both give the same "参数错误" reply.
            GiftbagProductInfoEntity giftbag = giftgoods == null ? null : (GiftbagProductInfoEntity)_giftbagInfoLogic.get(giftgoods.getGiftBagId());
            if(giftbag == null || !isOwnGiftBag(loginUser, giftbag)){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(giftgoods.getGoodsType(),giftgoods.getGoodsId(),false);
            if(goodsInfo == null){
                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // Copies the request's fields onto the stored link. The policy is then read back from
            // the view to recompute perunit.
            productView.update(giftgoods);

            PricePolicyEnum policyEnum = PricePolicyEnum.valueOf(productView.getPricePolicy());
            // If the policy cannot be resolved, the earlier perunit stays as it was instead of the
            // request failing.
            if (policyEnum != null) {
                giftgoods.setPerunit(policyEnum.getPerunit());
            }

            _giftbagGoodsLinkLogic.update(giftgoods);

            _globalService.cleanCache(giftgoods);
            msg.setData(productView);
            _goodsLogic.delGoodsCache();//删除缓存
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.giftbagLog.modifyPd, new Object[]{goodsInfo.getName()});
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Removes a single goods line from a bag, identified by the link id, after checking ownership
     * through the parent bag.
     */
    @Path("giftgoods/dele")
    @POST
    @RequiresPermissions(value = "product.giftbag.edit")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("礼包/套餐-编辑")
    public MsgResponse deleGiftgoods(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!this.checkLogin(loginUser,msg))
                return msg;
            String userIp = IpAddressUtil.getIpAddr(request);

            if(loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            GiftbagPdLinkVO productView = (GiftbagPdLinkVO)JSONUtil.json2Obj(dataString,GiftbagPdLinkVO.class);
            if(productView.getId() == null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            GiftbagPdLinkEntity giftgoods = (GiftbagPdLinkEntity)_giftbagGoodsLinkLogic.get(productView.getId());
            GiftbagProductInfoEntity giftbag = giftgoods == null ? null : (GiftbagProductInfoEntity)_giftbagInfoLogic.get(giftgoods.getGiftBagId());
            if(giftbag == null || !isOwnGiftBag(loginUser, giftbag)){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The cache is cleared before the row is deleted. The log records the bag id, goods id
            // and goods type, because the goods name is not loaded here.
            _globalService.cleanCache(giftgoods);
            _giftbagGoodsLinkLogic.delete(giftgoods);
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.giftbagLog.deletePd, new Object[]{giftgoods.getGiftBagId(),giftgoods.getGoodsId(),giftgoods.getGoodsType()});
            _goodsLogic.delGoodsCache();//删除缓存
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Sets a bag's status (nstatus) for a corp user who owns the bag.
     */
    @Path("changeState")
    @POST
    @RequiresPermissions(value = "product.giftbag.edit")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName("礼包/套餐-编辑")
    public MsgResponse changeState(@Context HttpRequest request,@HeaderParam(value = "Authorization") String token, String dataString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if(!this.checkLogin(loginUser,msg))
                return msg;

            if(loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            GiftbagProductInfoVO productView = (GiftbagProductInfoVO)JSONUtil.json2Obj(dataString,GiftbagProductInfoVO.class);
            GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity)_giftbagInfoLogic.get(productView.getId());
            if(giftbag == null || !isOwnGiftBag(loginUser, giftbag)){
                msg.setCode(-1L);
                msg.setMsg("礼品不存在");
                return msg;
            }
            // A request without nstatus writes nothing and still gets the success code 0.
            if(productView.getNstatus() == null){

            }
            else{
                // Only the id and the new status are put on the update object, so no other column
                // of the bag is sent with the update.
                GiftbagProductInfoEntity updateEntity = (GiftbagProductInfoEntity)HomeKeepingUtils.cloneEntityOnlyId(giftbag);
                updateEntity.setNstatus(productView.getNstatus());

                _giftbagInfoLogic.update(updateEntity);

                _globalService.cleanCache(updateEntity);
                _goodsLogic.delGoodsCache();//删除缓存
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
