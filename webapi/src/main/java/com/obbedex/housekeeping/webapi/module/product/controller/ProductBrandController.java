/*
 * Declares the brand-management route holder under /homekeepingmgr/product and receives a brand
 * logic and an org-product logic through Guice field injection. It defines no endpoint methods, so
 * no request path is handled by this class, and neither injected service is called from it.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IBrandLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 品牌管理 前端控制器.
 * </p>
 */
@Path("/homekeepingmgr/product")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "产品品牌管理")
public class ProductBrandController extends BaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ProductBrandController.class);

    @Inject
    IBrandLogic _brandLogic;

    @Inject
    IOrgProductLogic _productLogic;





}
