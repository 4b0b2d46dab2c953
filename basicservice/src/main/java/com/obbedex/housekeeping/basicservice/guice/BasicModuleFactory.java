/*
 * Collects the Guice configuration of the basic service layer into seven Module constants that a
 * caller installs when it builds an injector. Four of them bind service interfaces to
 * implementation classes through ServiceModule.bindService, grouped as core business data, users,
 * events and activities. The other three each get an entity-class multibinder from DalShardModule,
 * add entity classes to it and follow each entity with a DAO binding, for core data, user data and
 * activity data. Nothing here runs until Guice calls a module's configure method, and the order of
 * bindings inside a module does not fix the order in which Guice later builds objects.
 */
package com.obbedex.housekeeping.basicservice.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.obbedex.dal.intergration.guice.DalShardModule;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.event.impl.EventMgrServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IActiveGiveGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IActiveGoodsJoinLinkDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IBannerActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IBuyGiveActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IFullGiveActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.ILimitBuyActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IPromotionActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IRechargeActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IUserRewardLog4ActiveDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBannerActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IFullGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.ILimitBuyActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IPromotionActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IRechargeActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IUserRewardLog4ActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.ActiveGiveGoodsLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.ActivityGoodsJoinLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.BannerActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.BuyGiveActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.FullGiveActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.LimitBuyActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.PromotionActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.RechargeActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.activity.service.impl.UserRewardLog4ActivityServiceImpl;
import com.obbedex.housekeeping.basicservice.module.app.dao.IAppVersionDao;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.basicservice.module.app.service.IAppVersionService;
import com.obbedex.housekeeping.basicservice.module.app.service.impl.AppVersionServiceImpl;
import com.obbedex.housekeeping.basicservice.module.contract.dao.IContractGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.contract.dao.IContractInfoDao;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.contract.service.impl.ContractGoodsLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.contract.service.impl.ContractInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IDicCommonTypeDao;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IOrgDicTreeDao;
import com.obbedex.housekeeping.basicservice.module.dic.entity.DicCommonTypeEntity;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.basicservice.module.dic.service.IDicCommonTypeService;
import com.obbedex.housekeeping.basicservice.module.dic.service.IOrgDicTreeService;
import com.obbedex.housekeeping.basicservice.module.dic.service.impl.DicCommonTypeServiceImpl;
import com.obbedex.housekeeping.basicservice.module.dic.service.impl.OrgDicTreeServiceImpl;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IGroupGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IGroupInfoDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IOrgHotGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl.GroupGoodsLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl.GroupInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl.OrgHotGoodsLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.dao.IPointsGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.dao.IUserPointsUsedLogDao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.impl.PointsGoodsLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.finance.dao.IOrderFinanceInfoDao;
import com.obbedex.housekeeping.basicservice.module.finance.dbservice.IOrderFinanceInfoService;
import com.obbedex.housekeeping.basicservice.module.finance.dbservice.impl.OrderFinanceInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.dao.IOrgHolidaysDao;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.impl.OrgHolidaysServiceImpl;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.impl.TipMsgServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.OrderServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.dao.IHouseServiceOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderCommentLogDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderHouseWorkerLinkDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderLogDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderProductLinkDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderValueAddedLogDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrgElectricalOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderValueAddedLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.HouseServiceOrderServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.HouseWorkerOrderLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.OrderCommentLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.OrderLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.OrderProductLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.OrderValueAddedLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.service.impl.OrgElectricalOrderServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.dao.IBPartnersInfoDao;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.service.BPartnersInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.service.IBPartnersInfoService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.OrgServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.corp.dao.ICorpConfigDao;
import com.obbedex.housekeeping.basicservice.module.org.corp.dao.ICorpInfoDao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpConfigService;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.impl.CorpConfigServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.impl.CorpInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgCommunityLinkDao;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgPayTypeLinkDao;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgScheduleConfigDao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgCommunityLinkService;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgPayTypeLinkService;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgScheduleConfigService;
import com.obbedex.housekeeping.basicservice.module.org.link.service.impl.OrgCommunityLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.link.service.impl.OrgPayTypeLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.link.service.impl.OrgScheduleConfigServiceImpl;
import com.obbedex.housekeeping.basicservice.module.org.shop.dao.IShopDao;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.impl.ShopServiceImpl;
import com.obbedex.housekeeping.basicservice.module.platform.job.IMyJobInfoService;
import com.obbedex.housekeeping.basicservice.module.platform.job.dao.IMyJobInfoDao;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.impl.MyJobInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.platform.log.dao.IUserDoLogsDao;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.impl.UserDoLogsServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.ProductServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGiftbagPdLinkDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGiftbagProductInfoDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGoodsPriceDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgPdServiceDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgProductDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IProductBrandDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IProductCategoryDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IUserGiftbagLogDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IBrandService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagPdLinkDBService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
import com.obbedex.housekeeping.basicservice.module.product.service.IProductCategoryService;
import com.obbedex.housekeeping.basicservice.module.product.service.IUserGiftbagLogService;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.BrandServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.GiftbagPdLinkDBServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.GiftbagProductInfoDbServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.GoodsPriceServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.OrgPdServiceServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.OrgProductServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.ProductCategoryServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.UserGiftbagLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.sales.dao.ISalesUserInfoDao;
import com.obbedex.housekeeping.basicservice.module.sales.dao.ISalesmanFetchLogDao;
import com.obbedex.housekeeping.basicservice.module.sales.dao.ISalesmanFetchOrderLinkDao;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchLogService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.impl.SalesUserInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.impl.SalesmanFetchLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.impl.SalesmanFetchOrderLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.UserServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.dao.IContactUserLinkDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IFamilyUserLinkDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IHouseWorkerCategoryConfigDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IHouseWorkerDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IOrgUser4WeixinDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IOrgUserAddressDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IPlatformUserDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IShopUser4TelDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserAttendanceInfoDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserAttendanceLogDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserBankInfoDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserFetchCashLogDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserFetchOrderLinkDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserSuggestionsInfoDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserTracksDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserSuggestionsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.impl.FetchOrderLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.impl.UserFetchCashLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.IContactUserLinkService;
import com.obbedex.housekeeping.basicservice.module.user.service.IFamilyUserLinkService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerCategoryConfigService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserAttendanceInfoService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserAttendanceLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserTracksService;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.ContactUserLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.FamilyUserLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.HouseWorkerCategoryConfigServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.HouseWorkerServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.OrgUser4TelServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.OrgUser4WeixinServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.OrgUserAddressServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.PlatformUserServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.UserAttendanceInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.UserAttendanceLogServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.UserBankInfoServiceImpl;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.UserTracksServiceImpl;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponCodeLinkDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponUsedLogDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.IOrgCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.IUserCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl.OrgCouponServiceImpl;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl.UserCouponServiceImpl;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IUserRechargeLogDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IUserWalletInfoDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IWalletUserLogDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.impl.UserWalletServiceImpl;
import com.obbedex.mycommon.service.ServiceModule;

/**
 * Has no instance members. Each public constant is an anonymous module subclass created once when
 * the class is initialised, so everyone who installs a given constant gets the same module object.
 * The caller decides which constants go into one injector, since no module here installs another.
 */
public final class BasicModuleFactory {

    /**
     * 基础服务
     */
    public static final Module BASIC_MODULE_CORE_SERVICE = new ServiceModule() {
        // Guice invokes this while building an injector that includes the module. Each bindService
        // call hands ServiceModule an interface and the class to supply for it. Any scope or extra
        // setup comes from bindService itself, so a change to that helper changes every binding in
        // the four service modules at once. Blank lines split the calls into areas that roughly
        // follow the blocks of BASIC_MODULE_CORE_DB.
        @Override
        protected void configure() {
            // Dictionary types, the org dictionary tree and user operation logs. The entities and
            // DAOs for these three are the first entries of the sys block in BASIC_MODULE_CORE_DB.
            bindService(IDicCommonTypeService.class, DicCommonTypeServiceImpl.class);
            bindService(IOrgDicTreeService.class, OrgDicTreeServiceImpl.class);
            bindService(IUserDoLogsService.class, UserDoLogsServiceImpl.class);

            // Corporate configuration, corporate info and shop services. Their entity and DAO
            // registrations open the org block of BASIC_MODULE_CORE_DB, where ShopInfoEntity is
            // paired with IShopDao.
            bindService(ICorpConfigService.class, CorpConfigServiceImpl.class);
            bindService(ICorpInfoService.class, CorpInfoServiceImpl.class);
            bindService(IShopService.class, ShopServiceImpl.class);

            // Business partner, pay-type link, community link, schedule configuration and holiday
            // services. The holiday interface and implementation are imported from a logic package
            // rather than a service package, so look under module.mgr.holidays.logic when tracing
            // them.
            bindService(IBPartnersInfoService.class, BPartnersInfoServiceImpl.class);
            bindService(IOrgPayTypeLinkService.class, OrgPayTypeLinkServiceImpl.class);
            bindService(IOrgCommunityLinkService.class, OrgCommunityLinkServiceImpl.class);
            bindService(IOrgScheduleConfigService.class, OrgScheduleConfigServiceImpl.class);
            bindService(IOrgHolidaysService.class, OrgHolidaysServiceImpl.class);

            // IOrgService here, like IOrderService and IProductService further down, is imported
            // from the root package of its module rather than from a service subpackage. The app
            // version and tip message services come from module.app and module.msg.tipmsg.
            bindService(IAppVersionService.class, AppVersionServiceImpl.class);
            bindService(ITipMsgService.class, TipMsgServiceImpl.class);
            bindService(IOrgService.class, OrgServiceImpl.class);

            // The group services come from an eshop.group dbservice package.
            // OrgHotGoodsLinkServiceImpl is bound from that package too, yet its entity is
            // registered in the product block of BASIC_MODULE_CORE_DB rather than beside the group
            // entities.
            bindService(IGroupInfoService.class, GroupInfoServiceImpl.class);
            bindService(IGroupGoodsLinkService.class, GroupGoodsLinkServiceImpl.class);
            bindService(IOrgHotGoodsLinkService.class, OrgHotGoodsLinkServiceImpl.class);

            // Order logs, comments, house-service orders, electrical orders, order-product links,
            // worker-order links and value-added logs, then the root-package IOrderService and the
            // finance info service. In the DB module the worker link entity is
            // HouseWorkerOrderLinkEntity, but its DAO is IOrderHouseWorkerLinkDao, with the words
            // in a different order.
            bindService(IOrderLogService.class, OrderLogServiceImpl.class);
            bindService(IOrderCommentLogService.class, OrderCommentLogServiceImpl.class);
            bindService(IHouseServiceOrderService.class, HouseServiceOrderServiceImpl.class);
            bindService(IOrgElectricalOrderService.class, OrgElectricalOrderServiceImpl.class);
            bindService(IOrderProductLinkService.class, OrderProductLinkServiceImpl.class);
            bindService(IHouseWorkerOrderLinkService.class, HouseWorkerOrderLinkServiceImpl.class);
            bindService(IOrderValueAddedLogService.class, OrderValueAddedLogServiceImpl.class);
            bindService(IOrderService.class, OrderServiceImpl.class);
            // Finance info has its own module.finance package but is grouped with orders, both
            // here and in BASIC_MODULE_CORE_DB, where OrderFinanceInfoEntity closes the order
            // block.
            bindService(IOrderFinanceInfoService.class, OrderFinanceInfoServiceImpl.class);

            // Contract info and contract-goods links. Their two entities and DAOs form a block of
            // their own in BASIC_MODULE_CORE_DB.
            bindService(IContractInfoService.class, ContractInfoServiceImpl.class);
            bindService(IContractGoodsLinkService.class, ContractGoodsLinkServiceImpl.class);

            // Product-side services. IBrandService's storage is registered as BrandEntity with
            // IProductBrandDao, so searching for a DAO named after the service finds nothing.
            bindService(IBrandService.class, BrandServiceImpl.class);
            bindService(IOrgProductService.class, OrgProductServiceImpl.class);
            bindService(IProductCategoryService.class, ProductCategoryServiceImpl.class);
            bindService(IOrgPdServiceService.class, OrgPdServiceServiceImpl.class);
            bindService(IProductService.class, ProductServiceImpl.class);
            bindService(IGoodsPriceService.class, GoodsPriceServiceImpl.class);
            bindService(IOrgHotGoodsLinkService.class, OrgHotGoodsLinkServiceImpl.class);
            bindService(IOrgCouponService.class, OrgCouponServiceImpl.class);
            // The three gift-bag interfaces end in DbService, DBService and plain Service, and
            // injection points must use these exact names. Their entities and DAOs form the
            // gift-bag block of BASIC_MODULE_CORE_DB.
            bindService(IGiftbagProductInfoDbService.class, GiftbagProductInfoDbServiceImpl.class);
            bindService(IGiftbagPdLinkDBService.class, GiftbagPdLinkDBServiceImpl.class);
            bindService(IUserGiftbagLogService.class, UserGiftbagLogServiceImpl.class);
            // Points goods links. BASIC_MODULE_CORE_DB registers both PointsGoodsLinkEntity and
            // UserPointsUsedLogEntity with their DAOs, and this is the only points-related service
            // bound in the class.
            bindService(IPointsGoodsLinkService.class, PointsGoodsLinkServiceImpl.class);
        }
    };

    /**
     * 核心数据存储服务
     */
    public static final Module BASIC_MODULE_CORE_DB = new AbstractModule() {
        // Registers storage for shared business tables. Thirty-eight entity classes go into the
        // multibinder, and each is followed by one bindDao call, so the method also makes 38 DAO
        // bindings. By block: sys 3, org 8, app version 1, group 2, order 8, contract 2, product
        // 6, coupon 3, gift bag 3 and points 2, which adds up to 38.
        @Override
        protected void configure() {
            // binder() can only be used while Guice is running configure, which is why the
            // multibinder is fetched inside this method and not in a field of the anonymous class.
            // The returned Multibinder builds a set binding of Class values. Each
            // addBinding().toInstance below adds one element to it.
            Multibinder<Class> entityShardMultibinder = DalShardModule.createEntityClassMutilbinder(binder());

            //sys
            entityShardMultibinder.addBinding().toInstance(DicCommonTypeEntity.class);
            // bindDao is a static helper, so the binder is passed in explicitly. It receives only
            // the DAO interface, and DalShardModule decides how the DAO instance is produced. Each
            // bindDao sits directly after its entity so the pairs stay readable, but the two calls
            // are independent: removing one leaves the other registered.
            DalShardModule.bindDao(binder(), IDicCommonTypeDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgDicTreeEntity.class);
            DalShardModule.bindDao(binder(), IOrgDicTreeDao.class);
            entityShardMultibinder.addBinding().toInstance(UserDoLogsEntity.class);
            DalShardModule.bindDao(binder(), IUserDoLogsDao.class);

            //org
            entityShardMultibinder.addBinding().toInstance(ShopInfoEntity.class);
            DalShardModule.bindDao(binder(), IShopDao.class);
            // Corporate config and info follow the shop entity. In this block each entity shares
            // its name stem with its DAO, unlike several pairs later in the file.
            entityShardMultibinder.addBinding().toInstance(CorpConfigEntity.class);
            DalShardModule.bindDao(binder(), ICorpConfigDao.class);
            entityShardMultibinder.addBinding().toInstance(CorpInfoEntity.class);
            DalShardModule.bindDao(binder(), ICorpInfoDao.class);
            // Partner info, then the three org link tables for pay type, community and schedule
            // configuration, each paired with a DAO of the same stem.
            entityShardMultibinder.addBinding().toInstance(BPartnersInfoEntity.class);
            DalShardModule.bindDao(binder(), IBPartnersInfoDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgPayTypeLinkEntity.class);
            DalShardModule.bindDao(binder(), IOrgPayTypeLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgCommunityLinkEntity.class);
            DalShardModule.bindDao(binder(), IOrgCommunityLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgScheduleConfigEntity.class);
            DalShardModule.bindDao(binder(), IOrgScheduleConfigDao.class);
            // Holiday data comes from the mgr package but is stored alongside the org tables in
            // this module.
            entityShardMultibinder.addBinding().toInstance(OrgHolidaysEntity.class);
            DalShardModule.bindDao(binder(), IOrgHolidaysDao.class);

            // App version records form a block of one entity and one DAO.
            entityShardMultibinder.addBinding().toInstance(AppVersionEntity.class);
            DalShardModule.bindDao(binder(), IAppVersionDao.class);

            // Group info and group-goods links. The hot-goods link, whose service is bound from
            // the group package, is registered further down with the product tables.
            entityShardMultibinder.addBinding().toInstance(GroupInfoEntity.class);
            DalShardModule.bindDao(binder(), IGroupInfoDao.class);
            entityShardMultibinder.addBinding().toInstance(GroupGoodsLinkEntity.class);
            DalShardModule.bindDao(binder(), IGroupGoodsLinkDao.class);

            // The eight order-side tables are logs, value-added logs, comments, house-service
            // orders, electrical orders, product links, worker links and finance info. They appear
            // in a different order from the service bindings in BASIC_MODULE_CORE_SERVICE, and
            // that difference has no effect because Guice bindings carry no order.
            entityShardMultibinder.addBinding().toInstance(OrderLogEntity.class);
            DalShardModule.bindDao(binder(), IOrderLogDao.class);
            entityShardMultibinder.addBinding().toInstance(OrderValueAddedLogEntity.class);
            DalShardModule.bindDao(binder(), IOrderValueAddedLogDao.class);
            entityShardMultibinder.addBinding().toInstance(OrderCommentLogEntity.class);
            DalShardModule.bindDao(binder(), IOrderCommentLogDao.class);
            entityShardMultibinder.addBinding().toInstance(HouseServiceOrderEntity.class);
            DalShardModule.bindDao(binder(), IHouseServiceOrderDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgElectricalOrderEntity.class);
            DalShardModule.bindDao(binder(), IOrgElectricalOrderDao.class);
            entityShardMultibinder.addBinding().toInstance(OrderProductLinkEntity.class);
            DalShardModule.bindDao(binder(), IOrderProductLinkDao.class);
            // HouseWorkerOrderLinkEntity is paired with IOrderHouseWorkerLinkDao. The DAO name
            // puts Order first, while the entity and the service interface put HouseWorker first.
            entityShardMultibinder.addBinding().toInstance(HouseWorkerOrderLinkEntity.class);
            DalShardModule.bindDao(binder(), IOrderHouseWorkerLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(OrderFinanceInfoEntity.class);
            DalShardModule.bindDao(binder(), IOrderFinanceInfoDao.class);

            // Contract info and contract-goods links, two pairs from module.contract.
            entityShardMultibinder.addBinding().toInstance(ContractInfoEntity.class);
            DalShardModule.bindDao(binder(), IContractInfoDao.class);
            entityShardMultibinder.addBinding().toInstance(ContractGoodsLinkEntity.class);
            DalShardModule.bindDao(binder(), IContractGoodsLinkDao.class);

            // BrandEntity is stored through IProductBrandDao. It matches IBrandService only by
            // package and position, not by name.
            entityShardMultibinder.addBinding().toInstance(BrandEntity.class);
            DalShardModule.bindDao(binder(), IProductBrandDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgProductEntity.class);
            DalShardModule.bindDao(binder(), IOrgProductDao.class);

            // Product service configs, categories, goods prices and the hot-goods link, four pairs
            // that follow the brand and product pairs.
            entityShardMultibinder.addBinding().toInstance(OrgPdServiceEntity.class);
            DalShardModule.bindDao(binder(), IOrgPdServiceDao.class);
            entityShardMultibinder.addBinding().toInstance(ProductCategoryEntity.class);
            DalShardModule.bindDao(binder(), IProductCategoryDao.class);
            entityShardMultibinder.addBinding().toInstance(GoodsPriceEntity.class);
            DalShardModule.bindDao(binder(), IGoodsPriceDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgHotGoodsLinkEntity.class);
            DalShardModule.bindDao(binder(), IOrgHotGoodsLinkDao.class);

            // Org-level coupon tables are registered here: the coupon itself plus its code links
            // and goods links. The per-user coupon and the coupon-used log are registered in
            // BASIC_MODULE_USER_DB instead, so a change to coupon storage involves both modules.
            entityShardMultibinder.addBinding().toInstance(OrgCouponEntity.class);
            DalShardModule.bindDao(binder(), IOrgCouponDao.class);
            entityShardMultibinder.addBinding().toInstance(CouponCodeLinkEntity.class);
            DalShardModule.bindDao(binder(), ICouponCodeLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(CouponGoodsLinkEntity.class);
            DalShardModule.bindDao(binder(), ICouponGoodsLinkDao.class);
            //发布商品组合
            entityShardMultibinder.addBinding().toInstance(GiftbagProductInfoEntity.class);
            // Gift-bag product info, its product links and the per-user gift-bag log are all kept
            // in this core module, although the log is per-user data.
            DalShardModule.bindDao(binder(), IGiftbagProductInfoDao.class);
            entityShardMultibinder.addBinding().toInstance(GiftbagPdLinkEntity.class);
            DalShardModule.bindDao(binder(), IGiftbagPdLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(UserGiftbagLogEntity.class);
            DalShardModule.bindDao(binder(), IUserGiftbagLogDao.class);

            // Points goods links and user points-used logs. The used-log table is per-user, yet it
            // is registered here in the core module rather than in BASIC_MODULE_USER_DB.
            entityShardMultibinder.addBinding().toInstance(PointsGoodsLinkEntity.class);
            DalShardModule.bindDao(binder(), IPointsGoodsLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(UserPointsUsedLogEntity.class);
            DalShardModule.bindDao(binder(), IUserPointsUsedLogDao.class);

        }
    };

    /**
     * Storage registrations for user-centred tables, in a module of its own so it can be installed
     * apart from BASIC_MODULE_CORE_DB. It adds 24 entity classes and 24 DAO bindings: login links
     * and platform users 3, house workers 2, tracks 1, addresses with family and contact links 3,
     * attendance 2, jobs 1, wallet 3, user coupons 2, suggestions 1, bank and cash fetching 3, and
     * sales staff 3.
     */
    public static final Module BASIC_MODULE_USER_DB = new AbstractModule() {
        // Like the core DB module, this module must request its multibinder inside configure,
        // because binder() is valid only during this call.
        @Override
        protected void configure() {

            // Guice merges multibinder contributions that share a key. Whether this set and the
            // one in BASIC_MODULE_CORE_DB become one set therefore depends on the key that
            // createEntityClassMutilbinder uses.
            Multibinder<Class> entityShardMultibinder = DalShardModule.createEntityClassMutilbinder(binder());

            // The WeChat login entity is OrgUser4WechatEntity, while its DAO and service use
            // Weixin. The phone entity OrgUser4TelEntity is paired with IShopUser4TelDao, whose
            // prefix also differs from IOrgUser4TelService.
            entityShardMultibinder.addBinding().toInstance(OrgUser4WechatEntity.class);
            DalShardModule.bindDao(binder(), IOrgUser4WeixinDao.class);
            entityShardMultibinder.addBinding().toInstance(OrgUser4TelEntity.class);
            DalShardModule.bindDao(binder(), IShopUser4TelDao.class);
            entityShardMultibinder.addBinding().toInstance(PlatformUserEntity.class);
            DalShardModule.bindDao(binder(), IPlatformUserDao.class);

            // House workers and their category configurations, both from entity.houseworker, each
            // with a DAO of the same stem.
            entityShardMultibinder.addBinding().toInstance(HouseWorkerUserEntity.class);
            DalShardModule.bindDao(binder(), IHouseWorkerDao.class);
            entityShardMultibinder.addBinding().toInstance(HouseWorkerCategoryConfigEntity.class);
            DalShardModule.bindDao(binder(), IHouseWorkerCategoryConfigDao.class);

            // User tracks form a single pair, matched by IUserTracksService in
            // BASIC_MODULE_USER_SERVICE.
            entityShardMultibinder.addBinding().toInstance(UserTracksEntity.class);
            DalShardModule.bindDao(binder(), IUserTracksDao.class);

            // UserAddressEntity comes from entity.address and is paired with IOrgUserAddressDao,
            // whose Org prefix the entity name lacks. The family and contact links that follow
            // come from entity.link.
            entityShardMultibinder.addBinding().toInstance(UserAddressEntity.class);
            DalShardModule.bindDao(binder(), IOrgUserAddressDao.class);
            entityShardMultibinder.addBinding().toInstance(FamilyUserLinkEntity.class);
            DalShardModule.bindDao(binder(), IFamilyUserLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(ContactUserLinkEntity.class);
            DalShardModule.bindDao(binder(), IContactUserLinkDao.class);

            // Attendance logs and attendance info both come from entity.time and appear in the
            // same order as their services in BASIC_MODULE_USER_SERVICE.
            entityShardMultibinder.addBinding().toInstance(UserAttendanceLogEntity.class);
            DalShardModule.bindDao(binder(), IUserAttendanceLogDao.class);
            entityShardMultibinder.addBinding().toInstance(UserAttendanceInfoEntity.class);
            DalShardModule.bindDao(binder(), IUserAttendanceInfoDao.class);

            // MyJobInfoEntity belongs to the platform.job package but is registered in this user
            // module, and its service IMyJobInfoService is bound in BASIC_MODULE_USER_SERVICE.
            entityShardMultibinder.addBinding().toInstance(MyJobInfoEntity.class);
            DalShardModule.bindDao(binder(), IMyJobInfoDao.class);

            //Wallet Coupon
            entityShardMultibinder.addBinding().toInstance(UserWalletInfoEntity.class);
            DalShardModule.bindDao(binder(), IUserWalletInfoDao.class);
            // WalletUserDoLogEntity is paired with IWalletUserLogDao, whose name drops the Do.
            // Three wallet tables are registered here, while IUserWalletService is the only wallet
            // service interface bound in this class.
            entityShardMultibinder.addBinding().toInstance(WalletUserDoLogEntity.class);
            DalShardModule.bindDao(binder(), IWalletUserLogDao.class);
            entityShardMultibinder.addBinding().toInstance(UserRechargeLogEntity.class);
            DalShardModule.bindDao(binder(), IUserRechargeLogDao.class);

            // Per-user coupons and the coupon-used log, the user-side part of the coupon tables
            // whose org-side part is in BASIC_MODULE_CORE_DB.
            entityShardMultibinder.addBinding().toInstance(UserCouponEntity.class);
            DalShardModule.bindDao(binder(), IUserCouponDao.class);
            entityShardMultibinder.addBinding().toInstance(CouponUsedLogEntity.class);
            DalShardModule.bindDao(binder(), ICouponUsedLogDao.class);

            entityShardMultibinder.addBinding().toInstance(UserSuggestionsInfoEntity.class);
            DalShardModule.bindDao(binder(), IUserSuggestionsInfoDao.class);

            entityShardMultibinder.addBinding().toInstance(UserBankInfoEntity.class);
            DalShardModule.bindDao(binder(), IUserBankInfoDao.class);
            entityShardMultibinder.addBinding().toInstance(UserFetchCashLogEntity.class);
            DalShardModule.bindDao(binder(), IUserFetchCashLogDao.class);
            // FetchOrderLinkEntity from entity.fetchcash is paired with IUserFetchOrderLinkDao,
            // and its service is IFetchOrderLinkService from user.fetchcash, so only the DAO name
            // has the User prefix.
            entityShardMultibinder.addBinding().toInstance(FetchOrderLinkEntity.class);
            DalShardModule.bindDao(binder(), IUserFetchOrderLinkDao.class);

            // Sales staff info, fetch logs and fetch-order links. Their services come from a
            // package named dbs.
            entityShardMultibinder.addBinding().toInstance(SalesUserInfoEntity.class);
            DalShardModule.bindDao(binder(), ISalesUserInfoDao.class);
            entityShardMultibinder.addBinding().toInstance(SalesmanFetchLogEntity.class);
            DalShardModule.bindDao(binder(), ISalesmanFetchLogDao.class);
            entityShardMultibinder.addBinding().toInstance(SalesmanFetchOrderLinkEntity.class);
            DalShardModule.bindDao(binder(), ISalesmanFetchOrderLinkDao.class);

        }
    };

    /**
     * Service bindings for user-facing areas, matching the areas of BASIC_MODULE_USER_DB: 22
     * bindService calls in five groups, separated by blank lines, of 6, 3, 7, 3 and 3.
     */
    public static final Module BASIC_MODULE_USER_SERVICE = new ServiceModule() {
        @Override
        protected void configure() {
            // Phone and WeChat login links, platform users, house workers with their category
            // configurations, and user tracks.
            bindService(IOrgUser4TelService.class, OrgUser4TelServiceImpl.class);
            bindService(IOrgUser4WeixinService.class, OrgUser4WeixinServiceImpl.class);
            bindService(IPlatformUserService.class, PlatformUserServiceImpl.class);
            bindService(IHouseWorkerService.class, HouseWorkerServiceImpl.class);
            bindService(IHouseWorkerCategoryConfigService.class, HouseWorkerCategoryConfigServiceImpl.class);
            bindService(IUserTracksService.class, UserTracksServiceImpl.class);

            // Addresses, family links and contact links, the same three areas registered together
            // in BASIC_MODULE_USER_DB.
            bindService(IOrgUserAddressService.class, OrgUserAddressServiceImpl.class);
            bindService(IFamilyUserLinkService.class, FamilyUserLinkServiceImpl.class);
            bindService(IContactUserLinkService.class, ContactUserLinkServiceImpl.class);

            // Attendance, jobs, wallet and user coupons, then the root-package IUserService and
            // the org coupon service.
            bindService(IUserAttendanceLogService.class, UserAttendanceLogServiceImpl.class);
            bindService(IUserAttendanceInfoService.class, UserAttendanceInfoServiceImpl.class);
            bindService(IMyJobInfoService.class, MyJobInfoServiceImpl.class);
            bindService(IUserWalletService.class, UserWalletServiceImpl.class);
            bindService(IUserCouponService.class, UserCouponServiceImpl.class);
            bindService(IUserService.class, UserServiceImpl.class);
            bindService(IOrgCouponService.class, OrgCouponServiceImpl.class);

            // Bank info and cash fetching. The fetch-cash interfaces come from user.fetchcash, not
            // user.service.
            bindService(IUserBankInfoService.class, UserBankInfoServiceImpl.class);
            bindService(IUserFetchCashLogService.class, UserFetchCashLogServiceImpl.class);
            bindService(IFetchOrderLinkService.class, FetchOrderLinkServiceImpl.class);

            // Sales staff services, imported from sales.dbs and sales.dbs.impl.
            bindService(ISalesUserInfoService.class, SalesUserInfoServiceImpl.class);
            bindService(ISalesmanFetchLogService.class, SalesmanFetchLogServiceImpl.class);
            bindService(ISalesmanFetchOrderLinkService.class, SalesmanFetchOrderLinkServiceImpl.class);

        }
    };

    /**
     * Holds a single binding. As a module of its own, the event manager can be installed with or
     * without the other service modules.
     */
    public static final Module BASIC_MODULE_EVENT_SERVICE = new ServiceModule() {
        @Override
        protected void configure() {
            // IEventMgrService is imported from common.event. It is the only service interface
            // bound in this class that sits outside basicservice.module.
            bindService(IEventMgrService.class, EventMgrServiceImpl.class);
        }
    };

    /**
     * 活动服务
     */
    public static final Module BASIC_MODULE_ACTIVITY_SERVICE = new ServiceModule() {
        // Nine activity services in three groups: goods join links, banners and promotions;
        // buy-give with give-goods links and reward logs; then full-give, limit-buy and recharge
        // activities. BASIC_MODULE_ACTIVITY_DB registers nine entity classes.
        @Override
        protected void configure() {
            // IActivityGoodsJoinLinkService says Activity, while its DAO in
            // BASIC_MODULE_ACTIVITY_DB is IActiveGoodsJoinLinkDao. The activity code mixes Active
            // and Activity, so search for both spellings.
            bindService(IActivityGoodsJoinLinkService.class, ActivityGoodsJoinLinkServiceImpl.class);
            bindService(IBannerActivityService.class, BannerActivityServiceImpl.class);
            bindService(IPromotionActivityService.class, PromotionActivityServiceImpl.class);

            bindService(IBuyGiveActivityService.class, BuyGiveActivityServiceImpl.class);
            // Buy-give activities, the goods they give and the user reward logs are bound together
            // in this group.
            bindService(IActiveGiveGoodsLinkService.class, ActiveGiveGoodsLinkServiceImpl.class);
            // The interface ends in Activity, while its DAO is IUserRewardLog4ActiveDao and its
            // entity is UserRewardLog4ActiveEntity.
            bindService(IUserRewardLog4ActivityService.class, UserRewardLog4ActivityServiceImpl.class);

            bindService(IFullGiveActivityService.class, FullGiveActivityServiceImpl.class);
            bindService(ILimitBuyActivityService.class, LimitBuyActivityServiceImpl.class);
            bindService(IRechargeActivityService.class, RechargeActivityServiceImpl.class);
        }
    };

    /**
     * Storage registrations for activity tables. It is built on ServiceModule rather than
     * AbstractModule, but its body uses only binder(), the multibinder and bindDao, the same calls
     * as the other DB modules.
     */
    public static final Module BASIC_MODULE_ACTIVITY_DB = new ServiceModule() {
        // Registers nine entity classes, each followed by its DAO, taken from the activity.entity,
        // activity.entity.link and activity.entity.log packages.
        @Override
        protected void configure() {
            Multibinder<Class> entityShardMultibinder = DalShardModule.createEntityClassMutilbinder(binder());
            entityShardMultibinder.addBinding().toInstance(ActivityGoodsJoinLinkEntity.class);
            DalShardModule.bindDao(binder(), IActiveGoodsJoinLinkDao.class);

            entityShardMultibinder.addBinding().toInstance(BannerActivityEntity.class);
            DalShardModule.bindDao(binder(), IBannerActivityDao.class);

            entityShardMultibinder.addBinding().toInstance(BuyGiveActivityEntity.class);
            DalShardModule.bindDao(binder(), IBuyGiveActivityDao.class);

            // ActivityRewardGoodsLinkEntity is paired with IActiveGiveGoodsLinkDao. The entity
            // says Reward where the DAO and its service say Give.
            entityShardMultibinder.addBinding().toInstance(ActivityRewardGoodsLinkEntity.class);
            DalShardModule.bindDao(binder(), IActiveGiveGoodsLinkDao.class);
            entityShardMultibinder.addBinding().toInstance(UserRewardLog4ActiveEntity.class);
            DalShardModule.bindDao(binder(), IUserRewardLog4ActiveDao.class);

            // Promotion, full-give, limit-buy and recharge entities, each paired with a DAO that
            // repeats the entity's stem.
            entityShardMultibinder.addBinding().toInstance(PromotionActivityEntity.class);
            DalShardModule.bindDao(binder(), IPromotionActivityDao.class);
            entityShardMultibinder.addBinding().toInstance(FullGiveActivityEntity.class);
            DalShardModule.bindDao(binder(), IFullGiveActivityDao.class);
            entityShardMultibinder.addBinding().toInstance(LimitBuyActivityEntity.class);
            DalShardModule.bindDao(binder(), ILimitBuyActivityDao.class);
            entityShardMultibinder.addBinding().toInstance(RechargeActivityEntity.class);
            DalShardModule.bindDao(binder(), IRechargeActivityDao.class);
        }
    };

}
