/*
 * Wires the web-facing services into Guice. configure pairs the global, WeChat e-shop, order and
 * contract logic interfaces with their implementations through bindService. It also installs
 * prebuilt modules for core, user, event, activity, SMS and messaging, WeChat, WeChat Pay, core
 * DB, cloud storage, QR code and third-party payment. Guice gathers every binding before it builds
 * the injector, so the order of these calls does not decide which dependency resolves first.
 */
package com.obbedex.housekeeping.apps.guice;

import com.obbedex.housekeeping.apps.logic.IContractLogic;
import com.obbedex.housekeeping.apps.logic.IOrderLogic;
import com.obbedex.housekeeping.apps.logic.impl.ContractLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.OrderLogicImpl;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.impl.WechatEshopLogicImpl;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.mycommon.service.ServiceModule;

public class WebServiceModule extends ServiceModule {

   @Override
   protected void configure() {
      bindService(IGlobalService.class, GlobalServiceImpl.class);
      bindService(IWechatEshopLogic.class, WechatEshopLogicImpl.class);
      //核心模块
      install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);
      install(BasicModuleFactory.BASIC_MODULE_CORE_DB);

      //用户模块
      install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE);
      install(BasicModuleFactory.BASIC_MODULE_USER_DB);

      //事件模块
      install(BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);
      //活动模块
      install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE);
      install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB);

      //短信
      install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
      install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);
      //微信
      install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE);
      install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB);
      //支付配置
      install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF);
      install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE);
      //核心DB
      install(CommonServiceModuleFactory.BASIC_MODULE_CORE_DB);
      //存储
      install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
      //微信二维码
      install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
      install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);
      //第三方支付服务
      install(CommonServiceModuleFactory.BASIC_MODULE_PAY_SERVICE);

      // ContractLogicImpl field-injects contract and order services. One of the modules installed
      // in the injector must bind them, or Guice fails when it creates the instance.
      bindService(IOrderLogic.class, OrderLogicImpl.class);
      bindService(IContractLogic.class, ContractLogicImpl.class);
   }
}
