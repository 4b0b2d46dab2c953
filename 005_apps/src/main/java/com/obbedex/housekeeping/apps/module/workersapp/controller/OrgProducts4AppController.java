/*
 * Serves a POST endpoint that lists the products of the organization a house worker belongs to,
 * each with its price entries. The Authorization header is resolved to a worker through the
 * house-worker service, the worker to a corporate record through _orgService, and the corporate id
 * with the corp org type to product rows through the product service. Each product row is wrapped
 * in a description view and filled by a second product-service lookup for its prices, so one
 * request makes one price query per product. Each failure path shown, including a thrown
 * exception, ends in a returned response object rather than propagating.
 */
package com.obbedex.housekeeping.apps.module.workersapp.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GoodsPrice4UserVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgPdServiceDescInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构服务
 *
 */
@NettyController
@Path("/homekeepapp/org/products")
@Produces("application/json")
public class OrgProducts4AppController extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgProducts4AppController.class);

    @Inject
    IHouseWorkerService _houseWorkerService;
    @Inject
    IProductService _productService;


    /**
     * Answers with code 0 and a data list of OrgPdServiceDescInfoVO, or with a FAIL response; the
     * request body does not narrow the list.
     */
    @POST
    @Path("/getlist")
    @Produces("application/json")
    public MsgResponse getProductsList(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {
        // Starts out as the success response, code 0 with an empty message, which the catch block
        // overwrites on error.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if (workerentity == null) {
                // An unknown token yields the token-error code, distinct from the -1 returned
                // below when the worker has no corporate record.
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
            }
            CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(workerentity);
            if (corpInfoEntity == null) {
                return ObjMsgResponse.FAIL(-1L, "家政工账号错误,请联系管理员");
            }
            // The body is parsed only for its effect: malformed JSON throws inside fastjson and
            // ends in the catch block's system-error response.
            JSONObject.parseObject(queryString);
            List<OrgPdServiceEntity> productsList = _productService.getPdServiceList(corpInfoEntity.getId(), OrgTypeEnum.corp.getIndex());

            if (productsList == null || productsList.isEmpty()) {
                // No products gives a FAIL response whose code is 0, the same code the success
                // response uses, with an empty message.
                return ListMsgResponse.FAIL(0L, "");
            }
            // One view is added per product below, so this count equals the final data size;
            // multiplying by 1L widens the int size to long.
            msg.setCount(productsList.size() * 1L);
            for (OrgPdServiceEntity pd : productsList) {
                OrgPdServiceDescInfoVO infoVO = new OrgPdServiceDescInfoVO(pd);
                // Prices are looked up by the org, org type, goods id and goods type read from the
                // view, not from the product entity directly.
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(infoVO.getOrgId(), infoVO.getOrgType(), infoVO.getGoodsId(), infoVO.getGoodsType());
                List<GoodsPrice4UserVO> GoodsPrice4UserVOlist = Lists.newArrayList();
                for (GoodsPriceEntity item : priceList) {
                    GoodsPrice4UserVO goodsPrice4UserVO = new GoodsPrice4UserVO(item);
                    GoodsPrice4UserVOlist.add(goodsPrice4UserVO);
                }
                infoVO.setPriceList(GoodsPrice4UserVOlist);
                msg.getData().add(infoVO);
            }
            return msg;
        } catch (Exception e) {
            // Any exception is logged with its stack trace and turned into the system-error code;
            // views already added to msg stay in the returned object.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

}
