/*
 * Holds the Guice modules for the common services as public constants, and an injector gets only
 * the bindings of the constants passed to it. ServiceModule constants bind service interfaces to
 * implementations through bindService. The DB modules add entity classes to the DAL entity-class
 * multibinder and bind the matching DAO interfaces. WeChat pay and SMS each come as a conf module
 * that loads an XML file and a service module that binds a provider, and each pair uses the same
 * annotation, ServiceWechat or ServiceSms. Multibinder and MapBinder contributions from several
 * installed modules merge into one set or map.
 */
package com.obbedex.housekeeping.commonservice.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.obbedex.basicservcie.intergration.guice.BasicServiceModule;
import com.obbedex.dal.intergration.guice.DalShardModule;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceWechat;
import com.obbedex.housekeeping.commonservice.module.ipzone.IpZoneService;
import com.obbedex.housekeeping.commonservice.module.ipzone.impl.IpZoneServiceImpl;
import com.obbedex.housekeeping.commonservice.module.points.IPointsLogic;
import com.obbedex.housekeeping.commonservice.module.points.impl.PointsLogicImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.IPointEventScript;
import com.obbedex.housekeeping.commonservice.module.points.script.impl.BindTelEventImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.impl.BuyGoodsEventImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.impl.CommentServiceOrderEventImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.impl.FollowWechatEventImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.impl.ShareWechatImpl;
import com.obbedex.housekeeping.commonservice.module.qr.IQRCodeService;
import com.obbedex.housekeeping.commonservice.module.qr.impl.QRCodeServiceImpl;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.sms.config.SmsServiceConfModule;
import com.obbedex.housekeeping.commonservice.module.sms.provider.SmsServiceProvider;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatServiceConfModule;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWechatMenuDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWechatTipTmplMsgLinkDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWeixinAccountDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWeixinAuthLinkDao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.impl.WechatServiceImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.provider.WechatPayServiceProvider;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatMenuService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatPay;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatTipTmplMsgLinkService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAuthLinkService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WechatMenuServiceImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WechatTipTmplMsgLinkServiceImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WeixinAccountServiceImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WeixinAuthLinkServiceImpl;
import com.obbedex.mycommon.service.ServiceModule;

public final class CommonServiceModuleFactory {
    /**
     * 支付服务Base模块
     */
    public static final Module BASIC_MODULE_PAY_SERVICE = new ServiceModule() {
        // Empty configure: installing this module adds no bindings.
        @Override
        protected void configure() {
        }
    };

    /**
     * 核心库数据库Base模块
     */
    public static final Module BASIC_MODULE_CORE_DB = new AbstractModule() {
        @Override
        protected void configure() {
            // The returned Multibinder is discarded and no entity is added, so the call's own
            // effect on the binder is all this module contributes.
            DalShardModule.createEntityClassMutilbinder(binder());

        }
    };

    /**
     * 微信公众号服务模块
     */
    public static final Module BASIC_MODULE_WEIXIN_SERVICE = new ServiceModule() {

        @Override
        protected void configure() {
            // Each call maps one WeChat service interface to its implementation class, so these
            // five interfaces resolve only when this module is installed.
            this.bindService(IWeixinAccountService.class, WeixinAccountServiceImpl.class);
            this.bindService(IWechatMenuService.class, WechatMenuServiceImpl.class);
            this.bindService(IWechatService.class, WechatServiceImpl.class);
            this.bindService(IWeixinAuthLinkService.class, WeixinAuthLinkServiceImpl.class);
            this.bindService(IWechatTipTmplMsgLinkService.class, WechatTipTmplMsgLinkServiceImpl.class);

        }

    };

    /**
     * 微信公众号数据库Base模块
     */
    public static final Module BASIC_MODULE_WEIXIN_DB = new AbstractModule() {

        @Override
        protected void configure() {
            // Each entity class is added next to the bind call for its DAO. A new WeChat table
            // needs both lines, or its DAO is bound while its entity is missing from the set.
            Multibinder<Class> entityShardMultibinder = DalShardModule.createEntityClassMutilbinder(binder());
            entityShardMultibinder.addBinding().toInstance(WeixinAccountEntity.class);
            DalShardModule.bindDao(binder(), IWeixinAccountDao.class);

            entityShardMultibinder.addBinding().toInstance(WechatMenuEntity.class);
            DalShardModule.bindDao(binder(), IWechatMenuDao.class);

            entityShardMultibinder.addBinding().toInstance(WeixinAuthLinkEntity.class);
            DalShardModule.bindDao(binder(), IWeixinAuthLinkDao.class);

            entityShardMultibinder.addBinding().toInstance(WechatTipTmplMsgLinkEntity.class);
            DalShardModule.bindDao(binder(), IWechatTipTmplMsgLinkDao.class);
        }
    };


    /**
     * Loads wechat/wechatpay-servers.xml under ServiceWechat, the same annotation
     * BASIC_MODULE_WECHATPAY_SERVICE passes for IWechatPay.
     */
    public static final WechatServiceConfModule BASIC_MODULE_WECHATPAY_CONF = new WechatServiceConfModule() {
        protected void configure() {
            bindPayXmlConfByAnnotation(ServiceWechat.class, "wechat/wechatpay-servers.xml");
        }
    };
    public static final BasicServiceModule BASIC_MODULE_WECHATPAY_SERVICE = new BasicServiceModule() {
        protected void configure() {
            // Passes ServiceWechat, the IWechatPay interface and WechatPayServiceProvider to
            // bindBasicService. This mirrors the SMS binding below, which uses a different
            // annotation and interface.
            bindBasicService(ServiceWechat.class, IWechatPay.class, WechatPayServiceProvider.class);
        }
    };

    /**
     * 短信服务配置模块
     */
    public static final SmsServiceConfModule BASIC_MODULE_SMS_CONF = new SmsServiceConfModule() {
        @Override
        protected void configure() {
            // Loads sms/sms-servers.xml under ServiceSms, the annotation that
            // BASIC_MODULE_MSG_SERVICE passes when it binds ISMS to SmsServiceProvider.
            this.bindPayXmlConfByAnnotation(ServiceSms.class, "sms/sms-servers.xml");
        }
    };

    public static final BasicServiceModule BASIC_MODULE_MSG_SERVICE = new BasicServiceModule() {
        @Override
        protected void configure() {
            bindBasicService(ServiceSms.class, ISMS.class, SmsServiceProvider.class);
        }
    };


    /**
     * 二维码生成根据公众号
     */
    public static final Module BASIC_MODULE_QR_SERVICE = new ServiceModule() {
        @Override
        protected void configure() {
            this.bindService(IQRCodeService.class, QRCodeServiceImpl.class);
        }
    };
    public static final Module BASIC_MODULE_QR_DB = new AbstractModule() {
        @Override
        protected void configure() {
            // Same as BASIC_MODULE_CORE_DB: it only creates the entity-class multibinder and
            // registers no entity or DAO.
            DalShardModule.createEntityClassMutilbinder(binder());
        }
    };

    /**
     * IP获取Base模块
     */
    public static final Module BASIC_MODULE_IPZONE_SERVICE = new ServiceModule() {
        @Override
        protected void configure() {
            this.bindService(IpZoneService.class, IpZoneServiceImpl.class);

        }
    };

    /**
     * 积分服务Base模块
     */
    public static final Module BASIC_MODULE_POINTS_SERVICE = new ServiceModule() {
        @Override
        protected void configure() {
            // PointsLogicImpl is bound alongside the event scripts below, each keyed by its event
            // name in one Map<String, IPointEventScript>.
            this.bindService(IPointsLogic.class, PointsLogicImpl.class);

            //--------事件脚本----------
            bindEventScript(binder(), "BindTel", BindTelEventImpl.class);
            // Keys must be unique. Guice's MapBinder rejects a second binding for the same key
            // unless permitDuplicates is called, so a repeated event name makes injector creation
            // fail.
            bindEventScript(binder(), "BuyGoods", BuyGoodsEventImpl.class);
            bindEventScript(binder(), "CommentServiceOrder", CommentServiceOrderEventImpl.class);
            bindEventScript(binder(), "FollowWechat", FollowWechatEventImpl.class);
            bindEventScript(binder(), "ShareWechat", ShareWechatImpl.class);
        }

        /**
         * 用于绑定积分事件脚本的MapBinder
         */
        public <T extends IPointEventScript> void bindEventScript(Binder binder, String eventName, Class<T> clazz) {
            // Calling newMapBinder again with the same binder and key and value types returns a
            // view of the same map. Each call therefore adds to one shared map, which is why this
            // method can be called once per event.
            MapBinder<String, IPointEventScript> mapBinder = MapBinder.newMapBinder(binder,
                    String.class, IPointEventScript.class);
            // asEagerSingleton creates one instance per script when the injector is built,
            // whatever the stage. A script whose constructor throws therefore fails at startup,
            // not at its first lookup.
            mapBinder.addBinding(eventName).to(clazz).asEagerSingleton();
        }
    };
}
