/*
 * Serves the service-product management endpoints under /homekeepingmgr/serviceproduct: listing,
 * detail, create or update, delete, status change and a bulk rewrite of image URLs. Each endpoint
 * starts with a zero-code response, resolves the user from the Authorization header and returns
 * early when checkLogin rejects that user. Any exception is logged and turned into the
 * system-error code carrying the exception message. A product is an OrgPdServiceEntity, while its
 * price rows and work-efficiency rows are stored separately, keyed by the product id plus the
 * service goods type, so saving and deleting touch all three stores and then clear the goods
 * cache. Renames and category changes are also copied onto the contract links and service orders
 * that reference the product.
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
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsPriceVO;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsWorkEfficiencyVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgPdServiceVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgProductVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint here is a POST that takes the raw JSON body as a string. The _globalService and
 * _dologLogic used below are not declared in this class and come from ApiBaseController.
 */
@Path("/homekeepingmgr/serviceproduct")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "服务产品管理")
public class OrgPdServeController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgPdServeController.class);

    /**
     * Stores for the product rows. The other injected stores hold the product's prices, its
     * categories, the orders and contract links that refer to it, and its work-efficiency ranges.
     */
    @Inject
    IOrgPdServiceLogic _orgPdServiceLogic;

    @Inject
    IGoodsPriceLogic _goodsPriceLogic;
    @Inject
    IPdCategoryLogic _pdCategoryLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkLogic;
    @Inject
    IGoodsLogic _goodsLogic;
    @Inject
    IGoodsWorkEfficiencyDBLogic _goodsWorkefficiencyLogic;

    /**
     * Writes a new product name onto every contract-goods link row that matches the goods id and
     * type, then drops that store's whole cache so later reads don't return the old name. It
     * returns silently when any argument is missing or the name is empty. Failures are only
     * logged, so the caller's save carries on even if this update fails.
     */
    void modifyGoodsName4Contract(Long goodsId, Integer goodsType, String newName) {
        if (goodsId == null || goodsType == null || StringUtils.isEmpty(newName))
            return;
        try {
            ContractGoodsLinkEntity param = new ContractGoodsLinkEntity();
            param.setGoodsName(newName);
            Wheres wheres = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
            _contractGoodsLinkLogic.update2(param, wheres);
            _contractGoodsLinkLogic.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Same as modifyGoodsName4Contract, but for house service orders: rows are matched on goods id
     * and type, and the order cache is cleared afterwards.
     */
    void modifyGoodsName4HouseServiceOrder(Long goodsId, Integer goodsType, String newName) {
        if (goodsId == null || goodsType == null || StringUtils.isEmpty(newName))
            return;
        try {
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setGoodsName(newName);
            Wheres wheres = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
            _houseServiceOrderLogic.update2(param, wheres);
            _houseServiceOrderLogic.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Copies a new category onto both the service orders and the contract links of one product.
     * Each store is updated in its own try block, so a failure on the orders still lets the
     * contract links be updated.
     */
    void modifyGoodsCategory(Long goodsId, Integer goodsType, String newCategory) {
        if (goodsId == null || goodsType == null || StringUtils.isEmpty(newCategory))
            return;
        try {
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setGoodsCategory(newCategory);
            Wheres wheres = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
            _houseServiceOrderLogic.update2(param, wheres);
            _houseServiceOrderLogic.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        try {
            ContractGoodsLinkEntity param = new ContractGoodsLinkEntity();
            param.setGoodsCategory(newCategory);
            Wheres wheres = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
            _contractGoodsLinkLogic.update2(param, wheres);
            _contractGoodsLinkLogic.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }



    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.service.view")
    @PermissionName(value = "获取服务产品")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam(value = HttpHeaders.AUTHORIZATION) String token, String queryString) {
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
            // A missing pageSize falls back to AppConstant.PAGE_MAX_SIZE; pageNum has no default
            // and may be null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String category = queryObj.getString("category");
            String name = queryObj.getString("name");
            Integer nstatus = queryObj.getInteger("nstatus");

            // Shop users always see their corporation's catalogue: the orgId and orgType sent by
            // the client are replaced by the user's corp id and the corp type.
            if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            // Sorted by sort, then category, then id, all descending, with id as the final
            // tiebreaker between rows that share sort and category.
            Wheres where = Wheres.where().equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("category", category)
                    .equal("nstatus", nstatus)
                    .like("name", name)
                    .orderDesc("sort")
                    .orderDesc("category")
                    .orderDesc("id");

            // The count runs on the same filter as the page query, so it reports the total number
            // of matches, not the size of this page.
            long count = _orgPdServiceLogic.getWhereCount(OrgPdServiceEntity.class, where);
            msg.setCount(count);
            List<OrgPdServiceEntity> entityList = _orgPdServiceLogic.findWhere(OrgPdServiceEntity.class, where, pageNum, pageSize);
            for (OrgPdServiceEntity entity : entityList) {
                OrgPdServiceVO vo = new OrgPdServiceVO(entity);
                // Here the goods type is taken from each row's view; getinfo below uses the fixed
                // service type instead.
                List<GoodsPriceEntity> priceList = _goodsPriceLogic.getGoodsPriceList(vo.getId(), vo.getGoodsType());
                vo.copyPrice(priceList);

                List<GoodsWorkEfficiencyEntity> workEfficiencyEntityList = _goodsWorkefficiencyLogic.getWorkEfficiencyList(vo.getId(), vo.getGoodsType(), null);
                vo.copyWorkEfficiencyList(workEfficiencyEntityList);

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

    @Path("info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.service.view")
    @PermissionName(value = "获取服务产品详情")
    public MsgResponse getinfo(@Context HttpRequest request, @HeaderParam(value = HttpHeaders.AUTHORIZATION) String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            OrgPdServiceVO productView = JSONUtil.json2Obj(queryString, OrgPdServiceVO.class);
            if (productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgPdServiceEntity entity = _orgPdServiceLogic.get(productView.getId());
            if (entity == null) {
                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }
            OrgPdServiceVO orgproductvo = new OrgPdServiceVO(entity);

            Long goodsId = entity.getId();
            // Prices and efficiency rows are always looked up under the service goods type,
            // matching how addPdPrice and addWorkEfficiency store them.
            Integer goodsType = GoodsTypeEnum.service.getIndex();

            List<GoodsPriceEntity> priceList = _goodsPriceLogic.getGoodsPriceList(goodsId, goodsType);
            orgproductvo.copyPrice(priceList);

            List<GoodsWorkEfficiencyEntity> workEfficiencyEntityList = _goodsWorkefficiencyLogic.getWorkEfficiencyList(goodsId, goodsType, null);
            orgproductvo.copyWorkEfficiencyList(workEfficiencyEntityList);
            // An empty efficiency list is only logged at info level; the product is still returned
            // with code 0.
            if (workEfficiencyEntityList == null || workEfficiencyEntityList.isEmpty()) {
                logger.info("{} {} workEfficiencyEntityList is empty", goodsId, goodsType);
            }
            msg.setData(orgproductvo);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    @Path("updateImg")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.service.edit")
    @PermissionName(value = "服务产品-编辑")
    public MsgResponse updateImg(@Context HttpRequest request, @HeaderParam(value = HttpHeaders.AUTHORIZATION) String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            Wheres wheres = Wheres.where().gt("orgId", 0);
            List<OrgPdServiceEntity> goodslist = _orgPdServiceLogic.findWhere(OrgPdServiceEntity.class, wheres, null, null);
            for (OrgPdServiceEntity goods : goodslist) {
                // The update object is built with cloneEntityOnlyId and only the rewritten image
                // fields are set on it, so the update call is given just those values.
                OrgPdServiceEntity updatPd = (OrgPdServiceEntity) HomeKeepingUtils.cloneEntityOnlyId(goods);
                String headImg = goods.getHeadImg();
                if (StringUtils.isNotEmpty(headImg)) {
                    headImg = headImg.replaceAll("ufile.source.example", "ufile.target.example");
                    updatPd.setHeadImg(headImg);
                }
                String headImgJson = goods.getHeadImgJson();
                if (StringUtils.isNotEmpty(headImgJson)) {
                    headImgJson = headImgJson.replaceAll("ufile.source.example", "ufile.target.example");
                    updatPd.setHeadImgJson(headImgJson);
                }
                String descImgJson = goods.getDescImgJson();
                if (StringUtils.isNotEmpty(descImgJson)) {
                    descImgJson = descImgJson.replaceAll("ufile.source.example", "ufile.target.example");
                    updatPd.setDescImgJson(descImgJson);
                }

                // Rows without a head image are not written at all, whatever their JSON image
                // fields held.
                if (StringUtils.isEmpty(headImg))
                    continue;
                logger.info(headImg);
                _orgPdServiceLogic.update(updatPd);
                _globalService.cleanCache(updatPd);
            }
            // The goods cache is cleared once after the loop, not per row, while each updated row
            // has its own cache entry cleaned inside the loop.
            _goodsLogic.delGoodsCache();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Decides whether the user may not modify a product. Shop users are compared through their
     * corp id and corp users through their own org id. Any other org type returns false, so such
     * users are never treated as foreign here. A product counts as owned only when that id is
     * non-null, equals the product's orgId, and the product's orgType is corp. Example: a corp
     * user with org id 7 owns a product with orgId 7 and corp type, but a product with orgId 7 and
     * shop type gives true.
     */
    private boolean isForeignProduct(PlatformUserEntity loginUser, OrgPdServiceEntity pd) {
        Long orgId;
        if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            orgId = loginUser.getCorpId();
        } else if (loginUser.getOrgType() == OrgTypeEnum.corp.getIndex()) {
            orgId = loginUser.getOrgId();
        } else {
            return false;
        }
        return !(orgId != null && Objects.equals(orgId, pd.getOrgId()) && Integer.valueOf(OrgTypeEnum.corp.getIndex()).equals(pd.getOrgType()));
    }

    /**
     * Validates and stores a product's price list. It returns null on failure, after setting msg
     * to -23 (a field missing), -24 (policy check), -25 (duplicate entry) or -111 (save failed),
     * and 0L otherwise. 0L is also returned without saving anything when the product, its id,
     * orgId, orgType or the list is missing or empty, so callers only test for null. orgId and
     * orgType are used only in that guard.
     */
    private Long addPdPrice(Long orgId, Integer orgType, OrgPdServiceEntity orgPdService, List<GoodsPriceVO> goodsPriceVoList, MsgResponse msg) {
        if (orgPdService == null || orgId == null || orgType == null || orgPdService.getId() < 1 || goodsPriceVoList == null || goodsPriceVoList.size() < 1) {
            return 0L;
        }
        Map<String, String> priceMap = Maps.newHashMap();
        for (GoodsPriceVO goodsPriceVO : goodsPriceVoList) {
            if (goodsPriceVO.getPricePolicy() == null || goodsPriceVO.getPrice() == null || goodsPriceVO.getTimes() == null) {//价格政策不全
                msg.setMsg("参数错误！");
                msg.setCode(-23L); //价格政策不全
                return null;
            }
            // The whole list is validated before any entity is built, so a bad entry anywhere
            // leaves the stored prices untouched.
            PricePolicyEnum policyEnum = PricePolicyEnum.valueOf(goodsPriceVO.getPricePolicy());
            if (policyEnum == null) {
                msg.setMsg("参数错误！");
                msg.setCode(-24L); //数据不合法
                return null;
            }
            String goodsSpecs = "";
            if (StringUtils.isNotEmpty(goodsPriceVO.getSpecs())) {
                goodsSpecs = goodsPriceVO.getSpecs();
            }
            // Duplicates are detected by joining policy, specs and times into one string. Example:
            // policy 1, no specs, times 2 gives the key "12", and a second entry producing "12" is
            // rejected with -25.
            String key = "" + goodsPriceVO.getPricePolicy() + goodsSpecs + goodsPriceVO.getTimes();
            String values = priceMap.get(key);
            if (StringUtils.isNotEmpty(values)) {//价格政策重复
                msg.setMsg(policyEnum.getName() + " 次数:" + goodsPriceVO.getTimes() + " 重复了!");
                msg.setCode(-25L);
                return null;
            }
            priceMap.put(key, key);
        }

        List<GoodsPriceEntity> goodsPriceList = Lists.newArrayList();
        // Second pass: each entry is stamped with the product id and the service goods type. When
        // no perunit is given, it takes the default perunit of its price policy.
        for (GoodsPriceVO goodsPriceVO : goodsPriceVoList) {
            goodsPriceVO.setGoodsId(orgPdService.getId());
            goodsPriceVO.setGoodsType(GoodsTypeEnum.service.getIndex());
            PricePolicyEnum policyEnum = PricePolicyEnum.valueOf(goodsPriceVO.getPricePolicy());
            if (StringUtils.isEmpty(goodsPriceVO.getPerunit())) {
                goodsPriceVO.setPerunit(policyEnum.getPerunit());
            }

            GoodsPriceEntity priceEntity = goodsPriceVO.toEntity();
            goodsPriceList.add(priceEntity);
        }

        long priceNum = 0;
        String errorMsg = "";
        try {
            // The whole list goes to saveGoodsPriceList in one call together with the product. An
            // exception is not rethrown; its message is kept so it can be reported below.
            priceNum = _goodsPriceLogic.saveGoodsPriceList(orgPdService, goodsPriceList);
        } catch (Exception e) {
            errorMsg = e.getMessage();
        }


        // A count below 1 counts as failure whether or not an exception occurred. With no
        // exception, the message is empty but the code is still -111.
        if (priceNum < 1) {
            msg.setMsg(errorMsg);
            msg.setCode(-111L);
            return null;
        }
        return 0L;
    }

    /**
     * Replaces the product's work-efficiency ranges with the given list. Problems are only logged,
     * with null returned for invalid data and 0L otherwise, and both callers ignore the result, so
     * bad efficiency data never fails the product save.
     */
    private Long addWorkEfficiency(OrgPdServiceEntity orgPdService, List<GoodsWorkEfficiencyVO> volist) {
        if (orgPdService == null || orgPdService.getId() < 1 || volist == null || volist.size() < 1) {
            logger.error("addWorkEfficiency 数据错误");
            return 0L;
        }
        Long goodsId = orgPdService.getId();
        Integer goodsType = GoodsTypeEnum.service.getIndex();

        Map<String, String> priceMap = Maps.newHashMap();
        for (GoodsWorkEfficiencyVO vo : volist) {
            // Each row needs a policy, an efficiency value of at least 1, a minimum of at least 1
            // and a maximum strictly greater than the minimum. For example, min 1 with max 1 is
            // rejected, while min 1 with max 2 passes.
            if (vo.getPricePolicy() == null || vo.getEfficiencyValue() == null || vo.getEfficiencyValue() < 1 || vo.getMinGoodsValue() == null || vo.getMinGoodsValue() < 1
                    || vo.getMaxGoodsValue() == null || vo.getMaxGoodsValue() <= vo.getMinGoodsValue()) {//价格政策不全
                logger.error("addWorkEfficiency 参数错误1！");
                return null;
            }
            PricePolicyEnum policyEnum = PricePolicyEnum.valueOf(vo.getPricePolicy());
            if (policyEnum == null) {
                logger.error("addWorkEfficiency 参数错误2！");
                return null;
            }
            // Two rows with the same policy and the same minimum value are treated as duplicates,
            // whatever their maximums.
            String key = "" + vo.getPricePolicy() + vo.getMinGoodsValue();
            String values = priceMap.get(key);
            if (StringUtils.isNotEmpty(values)) {//价格政策重复
                logger.error(policyEnum.getName() + " 最小值:" + vo.getMinGoodsValue() + " 重复了!");
                return null;
            }
            priceMap.put(key, key);
        }
        //保存之前删除旧的
        _goodsWorkefficiencyLogic.delWorkEfficiencyByGoods(goodsId, goodsType);

        // The old rows have already been deleted at this point, and a row whose save throws is
        // logged and skipped, so the stored set can end up smaller than the list sent.
        for (GoodsWorkEfficiencyVO vo : volist) {
            vo.setGoodsId(goodsId);
            vo.setGoodsType(goodsType);
            GoodsWorkEfficiencyEntity workEfficiencyEntity = vo.toEntity();
            try {
                _goodsWorkefficiencyLogic.save(workEfficiencyEntity);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return 0L;
    }

    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.service.edit")
    @PermissionName(value = "服务产品-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam(value = HttpHeaders.AUTHORIZATION) String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            OrgPdServiceVO productView = JSONUtil.json2Obj(dataString, OrgPdServiceVO.class);
            if (productView.getCategory() == null || productView.getName() == null || productView.getOrgId() == null || productView.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            if (StringUtils.isNotEmpty(productView.getCategory())) {
                // The category must exist for the user's own org id and type under the service
                // goods type; an empty category string skips this check.
                ProductCategoryEntity pdCategory = _pdCategoryLogic.getCategory(loginUser.getOrgId(), loginUser.getOrgType(), GoodsTypeEnum.service.getIndex(), productView.getCategory());
                if (pdCategory == null) {
                    msg.setCode(-1L);
                    msg.setMsg("分类不存在，请选择其他分类");
                    return msg;
                }
            }


            if (productView.getId() == null) {
                // For the duplicate-name check, the product is placed under the user's corp id
                // with the corp type. An existing product with the same name there gives -20.
                productView.setOrgId(loginUser.getCorpId());
                productView.setOrgType(OrgTypeEnum.corp.getIndex());

                Wheres isAlreadyExistsWhere = Wheres.where().equal("orgId", productView.getOrgId()).equal("orgType", productView.getOrgType()).equal("name", productView.getName());
                Long existNumber = _orgPdServiceLogic.getWhereCount(OrgPdServiceEntity.class, isAlreadyExistsWhere);
                if (existNumber > 0) {
                    msg.setCode(-20L);
                    msg.setMsg("已经存在同名的产品！");
                    return msg;
                }

                List<GoodsPriceVO> goodsPriceVoList = productView.getGoodsprice();
                // A new product needs at least one price entry (-21). On update, an empty list
                // leaves the existing prices as they are, because addPdPrice returns 0L without
                // saving.
                if (goodsPriceVoList == null || goodsPriceVoList.size() < 1) {//价格政策不全
                    msg.setCode(-21L);
                    msg.setMsg("产品价格信息不能缺失！");
                    return msg;
                }
                // The stored row takes the user's own org id and type and starts disabled (nstatus
                // 0) with zero sales.
                productView.setOrgId(loginUser.getOrgId());
                productView.setOrgType(loginUser.getOrgType());
                productView.setNstatus(0);
                productView.setSalesCount(0L);
                OrgPdServiceEntity orgGoodsInfo = _orgPdServiceLogic.save(productView.toEntity());
                // addPdPrice receives the saved entity, whose id becomes the goods id of each
                // price row.
                if (addPdPrice(loginUser.getOrgId(), loginUser.getOrgType(), orgGoodsInfo, goodsPriceVoList, msg) == null) {
                    return msg;
                }
                addWorkEfficiency(orgGoodsInfo, productView.getWorkEfficiencyVOList());
                // The response carries the request view, not the saved entity.
                msg.setData(productView);
            } else {
                OrgPdServiceEntity orgPdService = _orgPdServiceLogic.get(productView.getId());
                if (orgPdService == null) {
                    msg.setCode(-1L);
                    msg.setMsg("商品不存在");
                    return msg;
                }
                // An existing product can only be edited by users that isForeignProduct accepts as
                // its owner.
                if (isForeignProduct(loginUser, orgPdService)) {
                    msg.setCode(-1L);
                    msg.setMsg("您的权限不够");
                    return msg;
                }
                if (StringUtils.isNotEmpty(productView.getCategory())) {
                    String oldCategory = orgPdService.getCategory();
                    // The category comparison ignores case. Only a real change is pushed to the
                    // orders and contract links referencing the product.
                    if (StringUtils.isEmpty(oldCategory) || !oldCategory.equalsIgnoreCase(productView.getCategory())) {//修改分类了
                        orgPdService.setCategory(productView.getCategory());
                        modifyGoodsCategory(orgPdService.getId(), GoodsTypeEnum.service.getIndex(), productView.getCategory());
                    }
                }

                productView.updateEntity(orgPdService);
                if (StringUtils.isNotEmpty(productView.getName())) {
                    String pdName = orgPdService.getName();
                    // Renames are compared ignoring case. The new name is rejected with -1 if
                    // another product of the same org and type already has it; otherwise the new
                    // name is copied onto contract links and service orders.
                    if (!pdName.equalsIgnoreCase(productView.getName())) {//修改名字了
                        OrgPdServiceEntity namePd = _orgPdServiceLogic.getOrgProduct(orgPdService.getOrgId(), orgPdService.getOrgType(), productView.getName());
                        if (namePd != null){
                            msg.setCode(-1L);
                            msg.setMsg("该服务名称已经存在,无法修改");
                            return msg;
                        }
                        orgPdService.setName(productView.getName());
                        modifyGoodsName4Contract(orgPdService.getId(), GoodsTypeEnum.service.getIndex(), productView.getName());
                        modifyGoodsName4HouseServiceOrder(orgPdService.getId(), GoodsTypeEnum.service.getIndex(), productView.getName());
                    }
                }
                // The product row is written and its cache cleaned before prices and efficiency
                // ranges are replaced. A price error therefore returns after the product changes
                // are already saved.
                _orgPdServiceLogic.update(orgPdService);
                _globalService.cleanCache(orgPdService);

                if (addPdPrice(loginUser.getOrgId(), loginUser.getOrgType(), orgPdService, productView.getGoodsprice(), msg) == null) {
                    return msg;
                }
                addWorkEfficiency(orgPdService, productView.getWorkEfficiencyVOList());
                _goodsLogic.delGoodsCache();
                msg.setData(productView);
            }
            _goodsLogic.delGoodsCache();
        } catch (Exception e) {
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
    @RequiresPermissions("product.service.del")
    @PermissionName(value = "服务产品-删除")
    public MsgResponse deleteCategory(@Context HttpRequest request, @HeaderParam(value = HttpHeaders.AUTHORIZATION) String token, String dataString) {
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
            OrgProductVO productView = JSONUtil.json2Obj(dataString, OrgProductVO.class);
            if (productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgPdServiceEntity entity = _orgPdServiceLogic.get(productView.getId());
            if (entity == null) {
                msg.setCode(-2L);
                msg.setMsg("产品不存在");
                return msg;
            }
            if (isForeignProduct(loginUser, entity)) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setGoodsId(entity.getId());
            param.setGoodsType(GoodsTypeEnum.service.getIndex());
            // The order entity with only goods id and type set is the filter for the count.
            long pdcunt = _houseServiceOrderLogic.getCount(param);
            if (pdcunt > 0) {
                msg.setCode(-2L);
                msg.setMsg("产品已经在使用，无法删除!");
                return msg;
            }


            _globalService.cleanCache(entity);
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.productLog.deleteProduct, new Object[]{entity.getName(), entity.getId()});

            // The product row goes first, then its efficiency and price rows, and finally the
            // price and goods caches are cleared so no cached price outlives the product.
            _orgPdServiceLogic.delete(entity);
            _goodsWorkefficiencyLogic.delWorkEfficiencyByGoods(entity.getId(), GoodsTypeEnum.service.getIndex());
            _goodsPriceLogic.delGoodsPrice(entity.getId(), GoodsTypeEnum.service.getIndex());
            _goodsPriceLogic.delAllCache();
            _goodsLogic.delGoodsCache();
        } catch (Exception e) {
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
    @RequiresPermissions("product.service.edit")
    @PermissionName(value = "服务产品-编辑")
    public MsgResponse changeState(@Context HttpRequest request, @HeaderParam(value = HttpHeaders.AUTHORIZATION) String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            OrgPdServiceVO productView = JSONUtil.json2Obj(dataString, OrgPdServiceVO.class);
            OrgPdServiceEntity orgPdService = _orgPdServiceLogic.get(productView.getId());
            if (orgPdService == null) {
                msg.setCode(-1L);
                msg.setMsg("商品不存在");
                return msg;
            }
            if (isForeignProduct(loginUser, orgPdService)) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }
            if (productView.getNstatus() == null) {
                return msg;
            }
            // The update object is a cloneEntityOnlyId copy with only nstatus set. The product's
            // cache entry and the goods cache are then cleared.
            OrgPdServiceEntity updateEntity = (OrgPdServiceEntity) HomeKeepingUtils.cloneEntityOnlyId(orgPdService);
            updateEntity.setNstatus(productView.getNstatus());
            _orgPdServiceLogic.update(updateEntity);
            _globalService.cleanCache(updateEntity);
            _goodsLogic.delGoodsCache();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
