/*
 * Serves the shop front's product endpoints: a name search for the caller's own services, an
 * organisation's hot list, one page of a group's goods, and a single goods detail. Each handler
 * parses a JSON request body, loads goods through the injected services, turns them into view
 * objects and adds those to one response object that it returns. Prices always come from a
 * separate lookup and are merged into the view afterwards. Only the search reads the Authorization
 * header; the other three handlers take the organisation or goods ids from the body. Any exception
 * is logged and becomes a system-error response rather than escaping.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.product;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GoodsBriefInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgPdServiceDescInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgProductDescInfoVO;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信店铺后台服务接口
 */
@NettyController
@Path("/wechateshop/org/products")
@Produces("application/json")
public class OrgProductsController extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgProductsController.class) ;

    /**
     * Source of the ordered goods links for an organisation's hot list, read by
     * getHotProductsList.
     */
    @Inject
    IOrgHotGoodsLinkService _orgHostGoodsLinkService ;
    @Inject
    IGroupInfoService _groupInfoService ;
    @Inject
    IProductService _productService ;
    @Inject
    IGroupGoodsLinkService _groupGoodsLinkService ;

    @POST
    @Path("/find")
    @Produces("application/json")
    public MsgResponse findProduct(@Context HttpRequest request, @Context HttpResponse response,
                                    @HeaderParam("Authorization") String token, String queryString) {
        // Code 0 with an empty message is the success state; later branches only overwrite it on
        // failure.
        ListMsgResponse msg = new ListMsgResponse() ;
        msg.setCode(0L);
        msg.setMsg("") ;

        try {
            // The organisation comes from the token, not the body, so a caller can only search its
            // own corp's goods.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg) ;
            // When the token check yields no user, msg is returned as it stands.
            if ( orgUser == null ) return msg ;

            JSONObject queryObj = JSONObject.parseObject(queryString) ;
            String goodsName = queryObj.getString("goodsName") ;

            // A missing or empty name is answered as success with an empty data list, not as a
            // parameter error.
            if ( StringUtils.isEmpty(goodsName) ) {
                msg.setCode(0L) ;
                msg.setMsg("") ;
                return msg ;
            }

            List<OrgPdServiceEntity> goodsList = _productService.findPdByName(orgUser.getCorpId(), goodsName) ;
            // A null result is treated the same as no matches.
            if ( goodsList == null ) return msg ;

            for ( OrgPdServiceEntity pd : goodsList ) {
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO(pd) ;
                // Prices are looked up with the goods' own org id and type and the service goods
                // type, since findPdByName returns service entities only.
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(pd.getOrgId(), pd.getOrgType(), pd.getId(), GoodsTypeEnum.service.getIndex()) ;
                vo.CopyPriceInfo(priceList);

                msg.getData().add(vo) ;
            }
            return msg ;
        } catch( Exception e ) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @POST
    @Path("/hot/getlist")
    @Produces("application/json")
    public MsgResponse getHotProductsList(@Context HttpRequest request, @Context HttpResponse response,
                                     @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse() ;
        msg.setCode(0L);
        msg.setMsg("") ;

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString) ;
            Long orgId = queryObj.getLong("orgId") ;
            Integer orgType = queryObj.getInteger("orgType") ;

            // Both ids are needed because they scope both the hot-link lookup and the price
            // lookups below.
            if ( orgId == null || orgType == null ) return ListMsgResponse.FAIL(null, "请求参数错误");

            List<OrgHotGoodsLinkEntity> hotGoodsLinkList = _orgHostGoodsLinkService.getHotGoods(orgId, orgType) ;
            // No hot links returns the response built by FAIL with 0 and an empty message instead
            // of msg.
            if ( hotGoodsLinkList == null || hotGoodsLinkList.isEmpty() ) {
                return ListMsgResponse.FAIL(0L, "");
            }

            for ( OrgHotGoodsLinkEntity hotLink : hotGoodsLinkList ) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                // A link whose goods can no longer be loaded is logged and skipped, so the
                // returned list can be shorter than the link list.
                if ( goodsInfoEntity == null ) {
                    GlobalServiceImpl.ErrorLogger.error("goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue ;
                }

                // Prices are scoped by the org given in the request, not by the goods' own org
                // fields.
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(orgId, orgType, hotLink.getGoodsId(), hotLink.getGoodsType()) ;

                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.copyInfo(hotLink) ;
                infoVO.CopyPriceInfo(priceList);
                // The sort value from the link is set last, so it is the value the view keeps.
                infoVO.setSort(hotLink.getSort());

                msg.getData().add(infoVO) ;
            }
            return msg ;
        } catch( Exception e ) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @POST
    @Path("/group/getlist")
    @Produces("application/json")
    public MsgResponse getGroupProductsList(@Context HttpRequest request, @Context HttpResponse response,
                                          @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse() ;
        msg.setCode(0L);
        msg.setMsg("") ;

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString) ;
            Long orgId = queryObj.getLong("orgId") ;
            Integer orgType = queryObj.getInteger("orgType") ;
            Long groupId = queryObj.getLong("groupId") ;
            // pageNo and pageSize are optional and are passed to the cache lookup even when null.
            Integer pageNo = queryObj.getInteger("pageNo") ;
            Integer pageSize = queryObj.getInteger("pageSize") ;

            if ( orgId == null || orgType == null || groupId == null ) return ListMsgResponse.FAIL(null, "请求参数错误");

            // The group is checked before its goods are read, so an unknown id gives -1 and
            // "没有该分组" instead of an empty page.
            GroupInfoEntity groupInfo = _groupInfoService.getGroup(groupId) ;
            if ( groupInfo == null ) {
                msg.setCode(-1L) ;
                msg.setMsg("没有该分组") ;
                return msg ;
            }

            List<GroupGoodsLinkEntity> groupGoodsLinkList = _groupGoodsLinkService.getGroupGoodsFromCache(groupId, pageNo, pageSize) ;
            if ( groupGoodsLinkList == null || groupGoodsLinkList.isEmpty() ) {
                return ListMsgResponse.FAIL(0L, "");
            }

            // The count is the group's total goods count, not the size of this page, so a client
            // can work out how many pages there are.
            msg.setCount(_groupGoodsLinkService.getGroupGoodsCount(groupId)) ;

            // Same per-goods steps as the hot list: skip goods that fail to load, fetch prices by
            // the request org, then build the view.
            for ( GroupGoodsLinkEntity hotLink : groupGoodsLinkList ) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                if ( goodsInfoEntity == null ) {
                    GlobalServiceImpl.ErrorLogger.error("goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue ;
                }

                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(orgId, orgType, hotLink.getGoodsId(), hotLink.getGoodsType()) ;

                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.CopyPriceInfo(priceList);
                infoVO.copyInfo(hotLink) ;
                infoVO.setSort(hotLink.getSort());

                msg.getData().add(infoVO) ;
            }
            return msg ;
        } catch( Exception e ) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @POST
    @Path("/Info")
    @Produces("application/json")
    public MsgResponse getProductInfo(@Context HttpRequest request, @Context HttpResponse response,
                                         @HeaderParam("Authorization") String token, String queryString) {
        // The response carries one object instead of a list; the parameter check below still
        // returns a list-type FAIL response.
        ObjMsgResponse msg = new ObjMsgResponse() ;
        msg.setCode(0L);
        msg.setMsg("") ;

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString) ;
            Long goodsId = queryObj.getLong("goodsId") ;
            Integer goodsType = queryObj.getInteger("goodsType") ;

            if ( goodsId == null || goodsType == null ) return ListMsgResponse.FAIL(null, "请求参数错误");

            GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goodsId, goodsType) ;
            if ( goodsInfoEntity == null ) {
                GlobalServiceImpl.ErrorLogger.error("goodsInfo: {} {} is null", goodsId, goodsType);
                msg.setCode(-10L) ;
                msg.setMsg("产品不存在") ;
                return msg ;
            }

            // Prices are scoped by the org stored on the goods itself, because this request names
            // no organisation.
            List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(goodsInfoEntity.getOrgId(), goodsInfoEntity.getOrgType(), goodsId, goodsType) ;

            // The view is chosen by the entity's runtime type; only the service view gets price
            // data merged in.
            if ( goodsInfoEntity instanceof OrgPdServiceEntity ) {
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO((OrgPdServiceEntity)goodsInfoEntity) ;
                vo.CopyPriceInfo(priceList);

                msg.setData(vo);
            }
            else if ( goodsInfoEntity instanceof OrgProductEntity ) {
                msg.setData(new OrgProductDescInfoVO((OrgProductEntity) goodsInfoEntity));
            }
            else {
                msg.setCode(-100L) ;
                msg.setMsg("不支持的商品") ;
            }

            return msg ;
        } catch( Exception e ) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
