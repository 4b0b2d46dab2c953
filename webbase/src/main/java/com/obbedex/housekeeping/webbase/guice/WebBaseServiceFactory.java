/*
 * Registers service interfaces against implementation classes for Guice injection, in six modules
 * grouped by area: platform users and dictionaries, core shared services, product and coupon
 * logic, organisation and user data, orders with contracts and finance, and activities. Each
 * module is a static final anonymous ServiceModule whose configure method makes one registration
 * per line, nearly all through bindService with an interface and a class. An application passes
 * some of these modules to Guice to build an injector, and that injector sees only the
 * registrations of the modules it was given.
 */
package com.obbedex.housekeeping.webbase.guice;

import com.google.inject.Module;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.event.impl.EventMgrServiceImpl;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.impl.TipMsgServiceImpl;
import com.obbedex.housekeeping.commonservice.module.qr.IQRCodeService;
import com.obbedex.housekeeping.commonservice.module.qr.impl.QRCodeServiceImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityRewardGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBannerActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IFullGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.ILimitBuyActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IRechargeActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.RechargeActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.IPromotionActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IUserRewardLog4ActiveDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.ActivityGoodsJoinLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.ActivityRewardGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BannerActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BuyGiveActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.FullGiveActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.LimitBuyActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.PromotionActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.UserRewardLog4ActiveDBLogicImpl;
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
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupGoodsLinkLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupInfoLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IOrgHotGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl.GroupGoodsLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl.GroupInfoLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl.OrgHotGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.IPointsGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.impl.PointsGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.FinanceLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceInvoiceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.FinanceIOLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.FinanceInvoiceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.OrderFinanceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.logic.IOrgHolidaysDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.logic.impl.OrgHolidaysDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic.IUserCommunicationLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic.impl.UserCommunicationLogDBLogicImpl;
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
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderValueAddedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.impl.OrderLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.log.logic.impl.OrderValueAddedLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.org.OrgLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.BPartnersInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.BpCommunityLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBpCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgPayTypeLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.impl.OrgCommunityLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.common.logic.impl.OrgPayTypeLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.common.logic.impl.OrgScheduleConfigDBLogicImpl;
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
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformFunctionLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformPermissionLogicImpl;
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
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.BrandLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GiftbagPdLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GiftbagProductInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsPriceLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsWorkEfficiencyDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgPdServiceLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgProductLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.PdCategoryLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesUserInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanAreaLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchLogDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesUserInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesmanAreaLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesmanFetchLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesmanFetchOrderLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.impl.AddressWorkerLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.address.logic.impl.UserAddressLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.impl.OrgUserAddressLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.bank.logic.IUserBankInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.bank.logic.impl.UserBankInfoDBLogicImpl;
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
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchCashLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl.FetchOrderLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl.UserFetchCashLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerCategoryConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerCategoryConfigLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.impl.UserAttendanceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.times.logic.impl.UserAttendanceLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.CouponGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.CouponUsedLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.OrgCouponDBLogicImpl;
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
 * Holds the modules as public constants and declares no other members, so callers use the fields
 * directly, for example passing BASIC_MODULE_CORE and BASIC_MODULE_LOGIC together to
 * Guice.createInjector. Because the fields are static final, every injector built from them shares
 * the same module objects.
 */
public final class WebBaseServiceFactory {

    /**
     * Covers platform users, roles, functions and permissions, plus the organisation dictionary
     * tree, industry info and holidays. It does not register ZerocCenterRPCClient or the global
     * service, so an injector that must supply those also needs BASIC_MODULE_CORE.
     */
    public static final Module BASIC_MODULE_PLATFORM = new ServiceModule() {

        // None of the calls in this method reads the result of another, so their order can change
        // without changing what is registered.
        @Override
        protected void configure() {

            // Code that asks for one of these interfaces depends only on the interface type, so
            // replacing the implementation for the whole application means changing the second
            // argument on the matching line here and its import.
            bindService(IPlatformUserLogic.class, PlatformUserLogicImpl.class);
            bindService(IPlatformRoleLogic.class, PlatformRoleLogicImpl.class);
            bindService(IPlatformFunctionLogic.class, PlatformFunctionLogicImpl.class);
            bindService(IPlatformPermissionLogic.class, PlatformPermissionLogicImpl.class);
            // The two dictionary types use the DBService suffix, not DBLogic, and come from
            // dic.dbservice, so a search for DBLogic will not find them here.
            bindService(IOrgDicTreeDBService.class, OrgDicTreeDBServiceImpl.class);
            bindService(IOrgIndustryInfoDBService.class, OrgIndustryInfoDBServiceImpl.class);
            // Holidays come from mgr.holidays, although the line sits with the platform
            // registrations.
            bindService(IOrgHolidaysDBLogic.class, OrgHolidaysDBLogicImpl.class);
        }
    };

    /**
     * Gathers infrastructure used across areas. Four of its five types come from packages outside
     * webbase (data.poxy, commonservice and basicservice), so this module is where webbase takes
     * in implementations it does not define itself; only the global service lives under
     * webbase.service.
     */
    public static final Module BASIC_MODULE_CORE = new ServiceModule() {

        @Override
        protected void configure() {
            //zeroc
            bind(ZerocCenterRPCClient.class);

            // The global service is the one webbase type in this module; its interface and
            // implementation sit in service.common and service.common.impl.
            bindService(IGlobalService.class, GlobalServiceImpl.class);
            // QR code generation is taken from the commonservice package.
            bindService(IQRCodeService.class, QRCodeServiceImpl.class);
            // Tip messages and event management, on this line and the next, both come from
            // basicservice, from module.msg.tipmsg and common.event respectively.
            bindService(ITipMsgService.class, TipMsgServiceImpl.class);
            bindService(IEventMgrService.class, EventMgrServiceImpl.class);
        }
    };

    /**
     * Covers operation logs, work-order messages, the product catalogue types, coupons, goods work
     * efficiency, SMS, app versions, WeChat notifications and IProductLogic. The product types
     * here come from product.logic, with implementations in product.logic.impl.
     */
    public static final Module BASIC_MODULE_LOGIC = new ServiceModule() {

        @Override
        protected void configure() {
            // The first two registrations come from platform.log and platform.msg.workorder, not
            // from the product packages that follow.
            bindService(IDoLogLogic.class, DoLogLogicImpl.class);
            bindService(IWorkOrderMsgLogic.class, WorkOrderMsgLogicImpl.class);
            // Organisation products, brands, categories, organisation product services and goods
            // prices, on this and the next four lines, all come from product.logic.
            bindService(IOrgProductLogic.class, OrgProductLogicImpl.class);
            bindService(IBrandLogic.class, BrandLogicImpl.class);
            bindService(IPdCategoryLogic.class, PdCategoryLogicImpl.class);
            bindService(IOrgPdServiceLogic.class, OrgPdServiceLogicImpl.class);
            bindService(IGoodsPriceLogic.class, GoodsPriceLogicImpl.class);
            // This hot-goods type comes from eshop.group, while the group info and group goods
            // link types from the same package are registered in BASIC_MODULE_ORDER; an injector
            // needing both kinds must include both modules.
            bindService(IOrgHotGoodsLinkDBLogic.class, OrgHotGoodsLinkDBLogicImpl.class);
            // The gift bag product info and gift bag product link types are kept together here as
            // a pair from product.logic.
            bindService(IGiftbagProductInfoDBLogic.class, GiftbagProductInfoDBLogicImpl.class);
            bindService(IGiftbagPdLinkDBLogic.class, GiftbagPdLinkDBLogicImpl.class);
            
            // All four coupon types from user.wealth.coupon are registered here, not in
            // BASIC_MODULE_ORG_USER where the wallet types from user.wealth.wallet are registered.
            bindService(IOrgCouponDBLogic.class, OrgCouponDBLogicImpl.class);
            bindService(IUserCouponDBLogic.class, UserCouponDBLogicImpl.class);
            bindService(ICouponUsedLogDBLogic.class, CouponUsedLogDBLogicImpl.class);
            bindService(ICouponGoodsLinkDBLogic.class, CouponGoodsLinkDBLogicImpl.class);
            
            // Goods work efficiency comes from product.logic, like the catalogue types above.
            bindService(IGoodsWorkEfficiencyDBLogic.class, GoodsWorkEfficiencyDBLogicImpl.class);
            
            
            // SMS management comes from platform.msg.sms and app versions from app.logic; both sit
            // in this module rather than with the other platform types in BASIC_MODULE_PLATFORM.
            bindService(ISmsMgrLogic.class, SmsMgrLogicImpl.class);
            bindService(IAppVersionLogic.class, AppVersionLogicImpl.class);
            
            // WeChat notification messages come from wechat.logic.
            bindService(IWechatNotifyMsgLogic.class, WechatNotifyMsgLogicImpl.class);
            
            // IProductLogic and ProductLogicImpl both sit in the product package root, unlike the
            // product.logic interfaces above, whose implementations live in a separate impl
            // subpackage.
            bindService(IProductLogic.class, ProductLogicImpl.class);
        }
    };
    
    /**
     * Covers user and organisation addresses, house workers, wallets, attendance, bank and
     * fetch-cash records, salesmen, corporations, shops, business partners, departments,
     * organisation links and schedules, jobs, user links, training, complaints, interviews and
     * communication logs.
     */
    public static final Module BASIC_MODULE_ORG_USER = new ServiceModule() {

    	@Override
    	protected void configure() {

    		// IOrgUserAddressLogic comes from org.address though it is listed among the
    		// user.address registrations; all three address types are kept adjacent so they can be
    		// checked together.
    		bindService(IUserAddressLogic.class, UserAddressLogicImpl.class);
    		bindService(IOrgUserAddressLogic.class, OrgUserAddressLogicImpl.class);
    		bindService(IAddressWorkerLinkDBLogic.class, AddressWorkerLinkDBLogicImpl.class);
    		// Implementation names differ from the interface names on this and the next line
    		// (OrgUser4TelephoneLogicImpl for IOrgUser4TelLogic, OrgUser4WeixinLogicImpl for
    		// IOrgUser4WechatLogic), so searching by interface name alone will not find these
    		// classes.
    		bindService(IOrgUser4TelLogic.class, OrgUser4TelephoneLogicImpl.class);
    		bindService(IOrgUser4WechatLogic.class, OrgUser4WeixinLogicImpl.class);
    		// IHouseWorkerUserLogic is supplied by HouseWorkerLogicImpl, whose name drops the User
    		// part of the interface name.
    		bindService(IHouseWorkerUserLogic.class, HouseWorkerLogicImpl.class);
    		bindService(IHouseWorkerCategoryConfigLogic.class, HouseWorkerCategoryConfigLogicImpl.class);
			// User tracks come from user.common.logic, as do the contact and family link services
			// further down.
			bindService(IUserTracksLogic.class, UserTracksLogicImpl.class);
			
			// The three wallet types from user.wealth.wallet are grouped here.
			bindService(IUserWalletInfoDBLogic.class, UserWalletInfoDBLogicImpl.class);
			bindService(IUserRechargeLogDBLogic.class, UserRechargeLogDBLogicImpl.class);
			bindService(IWalletUserDoLogDBLogic.class, WalletUserDoLogDBLogicImpl.class);
    		
    		// Attendance info and attendance logs come from user.times.
    		bindService(IUserAttendanceInfoDBLogic.class, UserAttendanceInfoDBLogicImpl.class);
    		bindService(IUserAttendanceLogDBLogic.class, UserAttendanceLogDBLogicImpl.class);
    		
    		// Bank info comes from user.bank; the next two lines come from user.fetchcash.
    		bindService(IUserBankInfoDBLogic.class, UserBankInfoDBLogicImpl.class);
    		bindService(IUserFetchCashLogDBLogic.class, UserFetchCashLogDBLogicImpl.class);
    		bindService(IFetchOrderLinkDBLogic.class, FetchOrderLinkDBLogicImpl.class);
    		
    		// The four sales types come from sales.dbs, with implementations in sales.dbs.impl.
    		bindService(ISalesUserInfoDBLogic.class, SalesUserInfoDBLogicImpl.class);
    		bindService(ISalesmanAreaLinkDBLogic.class, SalesmanAreaLinkDBLogicImpl.class);
    		bindService(ISalesmanFetchLogDBLogic.class, SalesmanFetchLogDBLogicImpl.class);
    		bindService(ISalesmanFetchOrderLinkDBLogic.class, SalesmanFetchOrderLinkDBLogicImpl.class);
    		
    		// ICorpConfigLogic is imported from org.corp.logic.impl, beside CorpConfigLogicImpl,
    		// while ICorpInfoLogic comes from org.corp.logic; moving either type means updating
    		// its import here.
    		bindService(ICorpInfoLogic.class, CorpInfoLogicImpl.class);
    		bindService(ICorpConfigLogic.class, CorpConfigLogicImpl.class);

    		// Shops come from org.shop.logic.
    		bindService(IShopLogic.class, ShopLogicImpl.class);
    		
    		// Both partner interfaces and their implementations sit together in org.bp.logic with
    		// no impl subpackage.
    		bindService(IBPartnersInfoDBLogic.class, BPartnersInfoDBLogicImpl.class);
    		bindService(IBpCommunityLinkDBLogic.class, BpCommunityLinkDBLogicImpl.class);
    		// Departments come from org.department.logic.
    		bindService(IOrgDepartmentDBLogic.class, OrgDepartmentDBLogicImpl.class);
    		
    		
    		// Community links, pay-type links and schedule config, on this and the next two lines,
    		// all come from org.common.logic.
    		bindService(IOrgCommunityLinkDBLogic.class, OrgCommunityLinkDBLogicImpl.class);
    		bindService(IOrgPayTypeLinkDBLogic.class, OrgPayTypeLinkDBLogicImpl.class);
			bindService(IOrgScheduleConfigDBLogic.class, OrgScheduleConfigDBLogicImpl.class);
    		
			// IOrgLogic and OrgLogicImpl both live in the org package root.
			bindService(IOrgLogic.class, OrgLogicImpl.class);
			// IMyJobInfoDBLogic comes from platform.job, though it is registered in this module
			// and not in BASIC_MODULE_PLATFORM.
			bindService(IMyJobInfoDBLogic.class, MyJobInfoDBLogicImpl.class);
			
			
			// IUserLogic and UserLogicImpl both sit in the user.common package root, not in
			// user.common.logic.
			bindService(IUserLogic.class, UserLogicImpl.class);
			
			// Contact and family links use the DBService suffix, like the dictionary types in
			// BASIC_MODULE_PLATFORM.
			bindService(IContactUserLinkDBService.class, ContactUserLinkDBServiceImpl.class);
			bindService(IFamilyUserLinkDBService.class, FamilyUserLinkDBServiceImpl.class);
			
			// The three training types come from mgr.training.dblogic.
			bindService(ITrainingInfoDBLogic.class, TrainingInfoDBLogicImpl.class);
			bindService(ITrainingProcessLogDBLogic.class, TrainingProcessLogDBLogicImpl.class);
			bindService(IUserTrainingLogDBLogic.class, UserTrainingLogDBLogicImpl.class);
			
			
			// Complaint types and complaint logs come from mgr.kf.complaints.dblogic.
			bindService(IKFComplaintsTypeDBLogic.class, KFComplaintsTypeDBLogicImpl.class);
			bindService(IKFComplaintsLogDBLogic.class, KFComplaintsLogDBLogicImpl.class);
			
			// Interview types and interview logs come from mgr.kf.interview.dblogic.
			bindService(IUserInterviewTypeDBLogic.class, UserInterviewTypeDBLogicImpl.class);
			bindService(IUserInterviewLogDBLogic.class, UserInterviewLogDBLogicImpl.class);
			
			// Communication logs come from mgr.kf.communication.dblogic, the last of the mgr.kf
			// groups.
			bindService(IUserCommunicationLogDBLogic.class, UserCommunicationLogDBLogicImpl.class);
			
    	}
    };
    
    /**
     * Covers group info, group goods links and goods, house service orders and worker links,
     * contracts, finance, order comments, electrical orders and their product links, order logs,
     * value-added logs, the common order logic and points goods links.
     */
    public static final Module BASIC_MODULE_ORDER = new ServiceModule() {

    	@Override
    	protected void configure() {

    		
    		
    		// Group info and group goods links come from eshop.group.logic.
    		bindService(IGroupInfoLogic.class, GroupInfoLogicImpl.class);
    		bindService(IGroupGoodsLinkLogic.class, GroupGoodsLinkLogicImpl.class);
    		// IGoodsLogic comes from product.logic yet is registered here rather than in
    		// BASIC_MODULE_LOGIC with the other product.logic types, so an injector that needs
    		// goods logic must include this module.
    		bindService(IGoodsLogic.class, GoodsLogicImpl.class);
    		bindService(IHouseServiceOrderLogic.class, HouseServiceOrderLogicImpl.class);
    		
    		bindService(IGroupInfoLogic.class, GroupInfoLogicImpl.class);
    		bindService(IHouseServiceOrderLogic.class, HouseServiceOrderLogicImpl.class);
    		// House worker order links come from order.houseworker.logic, the same package as the
    		// house service order and order comment types.
    		bindService(IHouseWorkerOrderLinkLogic.class, HouseWorkerOrderLinkLogicImpl.class);
    		
    		

    		// The two contract DB types come from contract.dbservice, while IContractLogic and
    		// ContractLogicImpl sit in the contract package root.
    		bindService(IContractGoodsLinkDBLogic.class, ContractGoodsLinkDBLogicImpl.class);
    		bindService(IContractInfoDBLogic.class, ContractInfoDBLogicImpl.class);
    		bindService(IContractLogic.class, ContractLogicImpl.class);
			
			
			// FinanceLogicImpl sits in finance.logic beside its interface, not in
			// finance.logic.impl where the three finance DB implementations are.
			bindService(IOrderFinanceInfoDBLogic.class, OrderFinanceInfoDBLogicImpl.class);
			bindService(IFinanceInvoiceInfoDBLogic.class, FinanceInvoiceInfoDBLogicImpl.class);
			bindService(IFinanceIOLogDBLogic.class, FinanceIOLogDBLogicImpl.class);
			bindService(IFinanceLogic.class, FinanceLogicImpl.class);
			
			// Order comment logs come from order.houseworker.logic, although they are listed apart
			// from the other house worker types.
			bindService(IOrderCommentLogLogic.class, OrderCommentLogLogicImpl.class);
			
			// Electrical orders and their product links come from order.electrical.logic.
			bindService(IOrgElectricalOrderDBLogic.class, OrgElectricalOrderDBLogicImpl.class);
			bindService(IOrderProductLinkDBLogic.class, OrderProductLinkDBLogicImpl.class);
			// Order logs and value-added logs both come from order.log.logic.
			bindService(IOrderLogLogic.class, OrderLogLogicImpl.class);
			bindService(IOrderValueAddedLogDBLogic.class, OrderValueAddedLogDBLogicImpl.class);
			// The common order logic comes from order.common, with its implementation in
			// order.common.impl.
			bindService(IOrderLogic.class, OrderLogicImpl.class);
			
			// Points goods links come from eshop.points.logic, the one eshop.points type in this
			// class.
			bindService(IPointsGoodsLinkDBLogic.class, PointsGoodsLinkDBLogicImpl.class);
			
    	}
    };
    
    /**
     * Every registration here pairs a DBLogic interface from activity.logic with its
     * implementation in activity.logic.impl, so the module depends on no other webbase package.
     */
    public static final Module BASIC_MODULE_ACTIVITY = new ServiceModule() {

    	@Override
    	protected void configure() {

    		// Goods join links and banners come first.
    		bindService(IActivityGoodsJoinLinkDBLogic.class, ActivityGoodsJoinLinkDBLogicImpl.class);
    		bindService(IBannerActivityDBLogic.class, BannerActivityDBLogicImpl.class);
    		
    		// Buy-give activities are listed beside the reward goods link type.
    		bindService(IBuyGiveActivityDBLogic.class, BuyGiveActivityDBLogicImpl.class);
    		bindService(IActivityRewardGoodsLinkDBLogic.class, ActivityRewardGoodsLinkDBLogicImpl.class);
    		
    		// Promotions are registered on their own line.
    		bindService(IPromotionActivityDBLogic.class, PromotionActivityDBLogicImpl.class);
    		
    		// Full-give, limit-buy and recharge activities share this group.
    		// RechargeActivityDBLogicImpl's import sits apart from the other activity
    		// implementation imports.
    		bindService(IFullGiveActivityDBLogic.class, FullGiveActivityDBLogicImpl.class);
    		bindService(ILimitBuyActivityDBLogic.class, LimitBuyActivityDBLogicImpl.class);
    		bindService(IRechargeActivityDBLogic.class, RechargeActivityDBLogicImpl.class);
    		
    		// User reward logs are the final activity registration.
    		bindService(IUserRewardLog4ActiveDBLogic.class, UserRewardLog4ActiveDBLogicImpl.class);
    		
    	}
    };
}
