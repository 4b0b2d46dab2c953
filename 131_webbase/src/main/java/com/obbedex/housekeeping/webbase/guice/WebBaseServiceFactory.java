/*
 * Wires the web base layer's service interfaces to implementation classes for Guice, split into
 * six public Module constants by area: platform users and permissions, core shared clients and
 * services, product and messaging logic, organization and user data, orders with contracts and
 * finance, and activities. Each constant is an anonymous ServiceModule whose configure() makes a
 * run of bindService calls, each naming an interface and the implementation class paired with it.
 * Guice calls configure() when an injector is built from a module. The modules hold no fields and
 * do not refer to one another.
 */
package com.obbedex.housekeeping.webbase.guice;

import com.google.inject.Module;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.event.impl.EventMgrServiceImpl;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.impl.TipMsgServiceImpl;
import com.obbedex.housekeeping.commonservice.module.qr.IQRCodeService;
import com.obbedex.housekeeping.commonservice.module.qr.impl.QRCodeServiceImpl;
import com.obbedex.housekeeping.webbase.api.zeroc.ZerocCenterRPCClient;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBannerActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActiveGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IRechargeActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BannerActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BuyGiveActiveGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BuyGiveActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.RechargeActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.app.logic.IAppVersionLogic;
import com.obbedex.housekeeping.webbase.module.app.logic.impl.AppVersionLogicImpl;
import com.obbedex.housekeeping.webbase.module.contract.ContractLogicImpl;
import com.obbedex.housekeeping.webbase.module.contract.IContractLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.impl.ContractGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.impl.ContractInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgDicTreeDBService;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgIndustryInfoDBService;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.impl.OrgDicTreeDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.impl.OrgIndustryInfoDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceInvoiceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.FinanceIOLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.FinanceInvoiceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.OrderFinanceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.IKFComplaintsLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.IKFComplaintsTypeDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.impl.KFComplaintsLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.impl.KFComplaintsTypeDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewTypeDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.impl.UserInterviewLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.impl.UserInterviewTypeDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingProcessLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.IUserTrainingLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl.TrainingInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl.TrainingProcessLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl.UserTrainingLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.common.impl.OrderLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.impl.OrderProductLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.impl.OrgElectricalOrderDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.HouseServiceOrderLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.HouseWorkerOrderLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.OrderCommentLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.impl.OrderLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.org.OrgLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.impl.OrgUserAddressLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.BPartnersInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.OrgCommunityLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.CorpConfigLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.CorpInfoLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.ICorpConfigLogic;
import com.obbedex.housekeeping.webbase.module.org.department.logic.IOrgDepartmentDBLogic;
import com.obbedex.housekeeping.webbase.module.org.department.logic.impl.OrgDepartmentDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.impl.ShopLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.impl.MyJobInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.log.logic.IDoLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.log.logic.impl.DoLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic.ISmsMgrLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic.impl.SmsMgrLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic.IWorkOrderMsgLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic.impl.WorkOrderMsgLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformFunctionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformReqURLLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformFunctionLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformPermissionLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformReqURLLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformRoleLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.impl.PlatformUserLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.IProductLogic;
import com.obbedex.housekeeping.webbase.module.product.ProductLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.IBrandLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagPdLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGroupGoodsLinkLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGroupInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgHotGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.BrandLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GiftbagPdLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GiftbagProductInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsPriceLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GroupGoodsLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GroupInfoLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgCouponDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgHotGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgPdServiceLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgProductLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.PdCategoryLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.UserLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IContactUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IFamilyUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IUserTracksLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.ContactUserLinkDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.FamilyUserLinkDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.OrgUser4TelephoneLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.OrgUser4WeixinLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.UserTracksLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.impl.UserAttendanceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.CouponUsedLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.UserCouponDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserRechargeLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IWalletUserDoLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl.UserRechargeLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl.UserWalletInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl.WalletUserDoLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatNotifyMsgLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WechatNotifyMsgLogicImpl;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.service.ServiceModule;

/**
 * Holds the modules as public static final fields and declares no methods. The values are Guice
 * Module objects, so they are used by passing them to Guice.createInjector or to install() in
 * another module. When several are combined in one injector, Guice refuses to create it if one
 * interface ends up bound to two different targets. Moving a binding to another module therefore
 * means removing it from its old one.
 */
public final class WebBaseServiceFactory {


    /**
     * Platform administration module: user logic first, then role, request-URL, function and
     * permission logic from the platform.permission packages, and last two dictionary services
     * from the dic.dbservice packages rather than from platform.
     */
    public static final Module BASIC_MODULE_PLATFORM =
            new ServiceModule() {

                // Guice invokes this override while it collects the module's bindings. The order
                // of the calls below has no bearing on how Guice resolves dependencies between the
                // bound classes, so related lines can be grouped as convenient.
                @Override
                protected void configure() {
                    //平台用户管理角色Service
                    bindService(IPlatformUserLogic.class, PlatformUserLogicImpl.class);
                    // Role logic sits in platform.permission.logic with its implementation in the
                    // matching impl package, the same layout as the three bindings that follow.
                    bindService(IPlatformRoleLogic.class, PlatformRoleLogicImpl.class);
                    // Request-URL logic is one of the four permission-area services; pointing it
                    // at another class means editing only the second argument here.
                    bindService(IPlatformReqURLLogic.class, PlatformReqURLLogicImpl.class);
                    bindService(IPlatformFunctionLogic.class, PlatformFunctionLogicImpl.class);
                    // Nothing in this file ties permission logic to the role or function bindings,
                    // so any dependency among them lives in the implementation classes.
                    bindService(IPlatformPermissionLogic.class, PlatformPermissionLogicImpl.class);
                    // The dictionary-tree service is declared under dic.dbservice yet registered
                    // here, so an injector built without the platform module gets no binding for
                    // it from this file.
                    bindService(IOrgDicTreeDBService.class, OrgDicTreeDBServiceImpl.class);
                    // The industry-info service has the same placement as the dictionary tree: dic
                    // package, platform module.
                    bindService(IOrgIndustryInfoDBService.class, OrgIndustryInfoDBServiceImpl.class);
                }
            };

    /**
     * Core module for services outside the per-area logic: a remote-call client, the global
     * service, and QR code, tip message and event services. The last three interfaces and
     * implementations come from the commonservice and basicservice packages, not from webbase.
     */
    public static final Module BASIC_MODULE_CORE =
            new ServiceModule() {

                // The client on the next line is registered with plain bind and a single class,
                // with no interface and no bindService call. Code that needs it therefore injects
                // ZerocCenterRPCClient by its concrete type.
                @Override
                protected void configure() {
                    // 全局服务
                    bind(ZerocCenterRPCClient.class);

                    // The global service lives under webbase.service.common rather than
                    // webbase.module; it is the only binding in this file taken from that package
                    // tree.
                    bindService(IGlobalService.class, GlobalServiceImpl.class);

                    // The QR code service is taken from the commonservice qr package, so its
                    // interface and implementation are outside webbase.
                    bindService(IQRCodeService.class, QRCodeServiceImpl.class);

                    //提示消息服务
                    bindService(ITipMsgService.class, TipMsgServiceImpl.class);

                    //事件管理服务
                    bindService(IEventMgrService.class, EventMgrServiceImpl.class);

                }
            };

    /**
     * Shared logic module: logging and work-order messages, then the org product, brand, Pd
     * category, org Pd service, goods price, hot goods and gift bag services, then SMS, app
     * versions and notification messages, and the product logic bound last.
     */
    public static final Module BASIC_MODULE_LOGIC =
            new ServiceModule() {

                // Interfaces here come from the platform, product, app and wechat packages.
                // Grouping is by module, not by package, so a service's package does not tell
                // which module binds it.
                @Override
                protected void configure() {
                    //通用日志服务
                    bindService(IDoLogLogic.class, DoLogLogicImpl.class);
                    //任务消息发送服务
                    bindService(IWorkOrderMsgLogic.class, WorkOrderMsgLogicImpl.class);

                    // Org product logic is the first of the product.logic services bound in this
                    // module; the group, goods and org coupon services from the same package are
                    // bound in the order and org-user modules instead.
                    bindService(IOrgProductLogic.class, OrgProductLogicImpl.class);
                    // Brand logic, paired with BrandLogicImpl from product.logic.impl.
                    bindService(IBrandLogic.class, BrandLogicImpl.class);

                    // Pd category logic, from the same product.logic package as its neighbours.
                    bindService(IPdCategoryLogic.class, PdCategoryLogicImpl.class);

                    // Org Pd service logic, again a product.logic interface with its class in the
                    // impl package.
                    bindService(IOrgPdServiceLogic.class, OrgPdServiceLogicImpl.class);
                    // Goods price logic is bound here, but IGoodsLogic is bound in the order
                    // module. Supplying both goods and their prices from this file takes both
                    // modules.
                    bindService(IGoodsPriceLogic.class, GoodsPriceLogicImpl.class);

                    // The hot goods link and the two gift bag services below carry the DBLogic
                    // suffix in both interface and implementation names.
                    bindService(IOrgHotGoodsLinkDBLogic.class, OrgHotGoodsLinkDBLogicImpl.class);
                    // Gift bag product info and the gift bag link on the next line are two
                    // separate interfaces, each with its own implementation class.
                    bindService(IGiftbagProductInfoDBLogic.class, GiftbagProductInfoDBLogicImpl.class);
                    // Gift bag link DB logic closes the product group before the messaging
                    // services.
                    bindService(IGiftbagPdLinkDBLogic.class, GiftbagPdLinkDBLogicImpl.class);

                    //短信服务
                    bindService(ISmsMgrLogic.class, SmsMgrLogicImpl.class);
                    //APP版本
                    bindService(IAppVersionLogic.class, AppVersionLogicImpl.class);

                    //微信通知消息
                    bindService(IWechatNotifyMsgLogic.class, WechatNotifyMsgLogicImpl.class);

                    // IProductLogic and ProductLogicImpl sit directly in module.product, one level
                    // above the product.logic package the other product services use. It is bound
                    // after them, but that order means nothing to Guice.
                    bindService(IProductLogic.class, ProductLogicImpl.class);

                }

            };

    //用户管理组织机构性Service
    public static final Module BASIC_MODULE_ORG_USER =
            new ServiceModule() {

                // Organization-side bindings: user address, the OrgUser4Tel and OrgUser4Wechat
                // logic, house workers, tracks, wallets, attendance, corp info and config, shops,
                // partners, departments, community links, org and user logic, jobs, contact and
                // family links, coupons, training, complaints and interviews.
                @Override
                protected void configure() {

                    // Address logic, paired with OrgUserAddressLogicImpl from
                    // org.address.logic.impl.
                    bindService(IOrgUserAddressLogic.class, OrgUserAddressLogicImpl.class);
                    // The implementation class spells out Telephone where the interface uses Tel,
                    // so searching for a matching Impl name misses it; the class to open is the
                    // one named here.
                    bindService(IOrgUser4TelLogic.class, OrgUser4TelephoneLogicImpl.class);
                    // Same kind of mismatch as the line above: the interface says Wechat and the
                    // implementation class says Weixin.
                    bindService(IOrgUser4WechatLogic.class, OrgUser4WeixinLogicImpl.class);
                    // The interface is IHouseWorkerUserLogic, but the implementation is
                    // HouseWorkerLogicImpl, without User, found in user.houseworker.logic.impl.
                    bindService(IHouseWorkerUserLogic.class, HouseWorkerLogicImpl.class);


                    //用户足迹
                    bindService(IUserTracksLogic.class, UserTracksLogicImpl.class);

                    //用户钱包信息服务
                    bindService(IUserWalletInfoDBLogic.class, UserWalletInfoDBLogicImpl.class);
                    //用户充值管理
                    bindService(IUserRechargeLogDBLogic.class, UserRechargeLogDBLogicImpl.class);
                    //用户消费日志
                    bindService(IWalletUserDoLogDBLogic.class, WalletUserDoLogDBLogicImpl.class);

                    //签到管理逻辑聚合
                    bindService(IUserAttendanceInfoDBLogic.class, UserAttendanceInfoDBLogicImpl.class);
                    //业务配置
                    bindService(ICorpInfoLogic.class, CorpInfoLogicImpl.class);
                    // ICorpConfigLogic is imported from the corp.logic.impl package, the same
                    // package as CorpConfigLogicImpl, whereas ICorpInfoLogic on the line above
                    // comes from corp.logic.
                    bindService(ICorpConfigLogic.class, CorpConfigLogicImpl.class);
                    //商家服务
                    bindService(IShopLogic.class, ShopLogicImpl.class);
                    // Both the partners interface and BPartnersInfoDBLogicImpl are in
                    // org.bp.logic, with no impl subpackage.
                    bindService(IBPartnersInfoDBLogic.class, BPartnersInfoDBLogicImpl.class);
                    // Department DB logic, from org.department.logic and its impl package.
                    bindService(IOrgDepartmentDBLogic.class, OrgDepartmentDBLogicImpl.class);
                    // The community link interface and its implementation share org.common.logic,
                    // again without an impl subpackage.
                    bindService(IOrgCommunityLinkDBLogic.class, OrgCommunityLinkDBLogicImpl.class);

                    // IOrgLogic and OrgLogicImpl both sit in module.org itself, above the
                    // sub-packages the preceding bindings come from.
                    bindService(IOrgLogic.class, OrgLogicImpl.class);

                    // The job info service is declared under platform.job, yet it is registered in
                    // this org-user module rather than the platform module.
                    bindService(IMyJobInfoDBLogic.class, MyJobInfoDBLogicImpl.class);

                    //用户服务
                    bindService(IUserLogic.class, UserLogicImpl.class);
                    // The contact link service uses the DBService suffix instead of DBLogic but is
                    // bound the same way. It and the family link below come from
                    // user.common.logic.
                    bindService(IContactUserLinkDBService.class, ContactUserLinkDBServiceImpl.class);
                    // Family link service, bound beside the contact link above.
                    bindService(IFamilyUserLinkDBService.class, FamilyUserLinkDBServiceImpl.class);

                    // Org coupon logic comes from product.logic, while the two coupon services
                    // after it come from user.wealth.coupon. The three are grouped here regardless
                    // of package.
                    bindService(IOrgCouponDBLogic.class, OrgCouponDBLogicImpl.class);
                    // User coupon DB logic, from user.wealth.coupon.logic with its impl package.
                    bindService(IUserCouponDBLogic.class, UserCouponDBLogicImpl.class);
                    // Coupon used-log DB logic, bound alongside the user coupon service.
                    bindService(ICouponUsedLogDBLogic.class, CouponUsedLogDBLogicImpl.class);

                    //培训
                    bindService(ITrainingInfoDBLogic.class, TrainingInfoDBLogicImpl.class);
                    // The training process log and the user training log below come from
                    // mgr.training.dblogic, the same package as the training info binding above.
                    bindService(ITrainingProcessLogDBLogic.class, TrainingProcessLogDBLogicImpl.class);
                    // User training log DB logic ends the training group.
                    bindService(IUserTrainingLogDBLogic.class, UserTrainingLogDBLogicImpl.class);

                    //客服管理
                    bindService(IKFComplaintsTypeDBLogic.class, KFComplaintsTypeDBLogicImpl.class);
                    // Complaints log, paired with the complaints type binding above from
                    // mgr.kf.complaints.dblogic.
                    bindService(IKFComplaintsLogDBLogic.class, KFComplaintsLogDBLogicImpl.class);


                    // Interview type and log services from mgr.kf.interview.dblogic have no
                    // comment of their own; they sit after the complaints bindings and share the
                    // mgr.kf package prefix.
                    bindService(IUserInterviewTypeDBLogic.class, UserInterviewTypeDBLogicImpl.class);
                    // Interview log DB logic, the last binding of the org-user module.
                    bindService(IUserInterviewLogDBLogic.class, UserInterviewLogDBLogicImpl.class);
                }
            };


    /**
     * Order module: group and goods logic, house service orders and worker links, contracts,
     * finance, order comments, electrical orders with product links, order logs, and the order
     * logic bound last.
     */
    public static final Module BASIC_MODULE_ORDER =
            new ServiceModule() {

                // Besides order packages, this module draws on product.logic, contract and
                // finance, so those services are only available from this file when this module is
                // installed.
                @Override
                protected void configure() {
                    // Group info, group goods link and goods logic come from the product.logic
                    // package but are registered here, not in the shared logic module where the
                    // other product services are.
                    bindService(IGroupInfoLogic.class, GroupInfoLogicImpl.class);
                    // Group goods link logic, from product.logic with its impl package.
                    bindService(IGroupGoodsLinkLogic.class, GroupGoodsLinkLogicImpl.class);
                    // Goods logic, the counterpart of the goods price service bound in the shared
                    // logic module.
                    bindService(IGoodsLogic.class, GoodsLogicImpl.class);

                    // House service order logic, from order.houseworker.logic.
                    bindService(IHouseServiceOrderLogic.class, HouseServiceOrderLogicImpl.class);

                    bindService(IGroupInfoLogic.class, GroupInfoLogicImpl.class);
                    bindService(IHouseServiceOrderLogic.class, HouseServiceOrderLogicImpl.class);
                    // Worker-order link logic, from the same order.houseworker.logic package as
                    // the house service order logic.
                    bindService(IHouseWorkerOrderLinkLogic.class, HouseWorkerOrderLinkLogicImpl.class);

                    //合同服务
                    bindService(IContractGoodsLinkDBLogic.class, ContractGoodsLinkDBLogicImpl.class);
                    // Contract info DB logic pairs with the goods link above; both come from
                    // contract.dbservice, while the contract logic on the next line lives in the
                    // contract package itself.
                    bindService(IContractInfoDBLogic.class, ContractInfoDBLogicImpl.class);
                    // IContractLogic and ContractLogicImpl share module.contract, with no impl
                    // subpackage.
                    bindService(IContractLogic.class, ContractLogicImpl.class);

                    //财务服务
                    bindService(IOrderFinanceInfoDBLogic.class, OrderFinanceInfoDBLogicImpl.class);
                    // Invoice info and the IO log below come from finance.logic, like the order
                    // finance info above.
                    bindService(IFinanceInvoiceInfoDBLogic.class, FinanceInvoiceInfoDBLogicImpl.class);
                    // Finance IO log DB logic closes the finance group.
                    bindService(IFinanceIOLogDBLogic.class, FinanceIOLogDBLogicImpl.class);

                    //订单评价
                    bindService(IOrderCommentLogLogic.class, OrderCommentLogLogicImpl.class);

                    //订单服务
                    bindService(IOrgElectricalOrderDBLogic.class, OrgElectricalOrderDBLogicImpl.class);
                    // Order product link DB logic comes from order.electrical.logic, together with
                    // the electrical order service above.
                    bindService(IOrderProductLinkDBLogic.class, OrderProductLinkDBLogicImpl.class);
                    // Order log logic, from order.log.logic.
                    bindService(IOrderLogLogic.class, OrderLogLogicImpl.class);

                    // IOrderLogic and OrderLogicImpl come from order.common, not from one of the
                    // order sub-packages above.
                    bindService(IOrderLogic.class, OrderLogicImpl.class);
                }
            };

    /**
     * Activity module: four DB logic services for recharge, banner and buy-give activities and
     * buy-give goods links. All four come from module.activity.logic, with their implementations
     * in its impl package.
     */
    public static final Module BASIC_MODULE_ACTIVITY =
            new ServiceModule() {

                // The activity bindings have no comments of their own; they are the smallest group
                // in the file.
                @Override
                protected void configure() {
                    // Recharge activity DB logic.
                    bindService(IRechargeActivityDBLogic.class, RechargeActivityDBLogicImpl.class);
                    // Banner activity DB logic.
                    bindService(IBannerActivityDBLogic.class, BannerActivityDBLogicImpl.class);
                    // Buy-give activity DB logic; the goods link on the next line is a separate
                    // interface with its own implementation.
                    bindService(IBuyGiveActivityDBLogic.class, BuyGiveActivityDBLogicImpl.class);
                    // Buy-give goods link DB logic, the last binding in the file.
                    bindService(IBuyGiveActiveGoodsLinkDBLogic.class, BuyGiveActiveGoodsLinkDBLogicImpl.class);
                }
            };


}
