/*
 * Sets up one Guice private environment that holds a pooled MySQL data source configured through
 * MyBatis, the mapper interfaces that run against it, and the logic classes that use those
 * mappers. Connection settings come from a classpath properties file and are bound as named string
 * constants, which the pooled data source provider reads when the injector is built. Mappers are
 * registered in two ways: one interface at a time, or by scanning the whole package of a reference
 * interface. Each logic class bound inside the MyBatis setup is then exposed. The enclosing
 * injector can hand those classes out, while the data source, session factory, mappers and named
 * settings stay inside this module.
 */
package com.obbedex.housekeeping.webbase.guice.db;

import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.ActivityGoodsJoinLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.ActivityRewardGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BannerActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.BuyGiveActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.FullGiveActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.LimitBuyActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.PromotionActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.RechargeActivityDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.logic.impl.UserRewardLog4ActiveDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGiveGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IActiveGoodsJoinLinkMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IBannerActivityMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IBuyGiveActivityMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IFullGiveActivityMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.ILimitBuyActivityMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IPromotionActivityMapper;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IUserRewardLog4ActiveMapper;
import com.obbedex.housekeeping.webbase.module.app.logic.impl.AppVersionLogicImpl;
import com.obbedex.housekeeping.webbase.module.app.mapper.IAppVersionMapper;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.impl.ContractGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.impl.ContractInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.contract.mapper.IContractGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.module.contract.mapper.IContractInfoMapper;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl.GroupGoodsLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl.GroupInfoLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl.OrgHotGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.group.mapper.IGroupGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.module.eshop.group.mapper.IGroupInfoMapper;
import com.obbedex.housekeeping.webbase.module.eshop.group.mapper.IOrgHotGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.impl.PointsGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.eshop.points.mapper.IPointsGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.FinanceIOLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.FinanceInvoiceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.impl.OrderFinanceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IFinanceIOLogMapper;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IFinanceInvoiceInfoMapper;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IOrderFinanceInfoMapper;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.logic.impl.OrgHolidaysDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.mapper.IOrgHolidaysMapper;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.impl.OrderProductLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.impl.OrgElectricalOrderDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.electrical.mapper.IOrderProductLinkMapper;
import com.obbedex.housekeeping.webbase.module.order.electrical.mapper.IOrgElectricalOrderMapper;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.HouseServiceOrderLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.HouseWorkerOrderLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.OrderCommentLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IHouseServiceOrderMapper;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IHouseWorkerOrderLinkMapper;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IOrderCommentLogMapper;
import com.obbedex.housekeeping.webbase.module.order.log.logic.impl.OrderLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.log.logic.impl.OrderValueAddedLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.order.log.mapper.IOrderLogMapper;
import com.obbedex.housekeeping.webbase.module.order.log.mapper.IOrderValueAddedLogMapper;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.BPartnersInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.BpCommunityLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.bp.mapper.IBPartnersInfoMapper;
import com.obbedex.housekeeping.webbase.module.org.common.logic.impl.OrgCommunityLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.common.logic.impl.OrgPayTypeLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.common.logic.impl.OrgScheduleConfigDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgCommunityLinkMapper;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgPayTypeLinkMapper;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgScheduleConfigMapper;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.CorpConfigLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.CorpInfoLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.corp.mapper.ICorpConfigMapper;
import com.obbedex.housekeeping.webbase.module.org.corp.mapper.ICorpInfoMapper;
import com.obbedex.housekeeping.webbase.module.org.department.logic.impl.OrgDepartmentDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.department.mapper.IOrgDepartmentMapper;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.impl.ShopLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.shop.mappers.IShopMapper;
import com.obbedex.housekeeping.webbase.module.platform.job.impl.MyJobInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.job.mapper.IMyJobInfoMapper;
import com.obbedex.housekeeping.webbase.module.platform.log.logic.impl.DoLogLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.log.mapper.IDoLogMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic.impl.SmsMgrLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.mappers.SmsContentTemplateMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.mappers.SmsMgrMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic.impl.WorkOrderMsgLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.mappers.IWorkOrderMsgMapper;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.BrandLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GiftbagPdLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GiftbagProductInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsPriceLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.GoodsWorkEfficiencyDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgPdServiceLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.OrgProductLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.logic.impl.PdCategoryLogicImpl;
import com.obbedex.housekeeping.webbase.module.product.mapper.IBrandMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGiftbagPdLinkMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGiftbagProductInfoMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGoodsPriceMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGoodsWorkEfficiencyMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgCouponMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgPdServiceMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgProductMapper;
import com.obbedex.housekeeping.webbase.module.product.mapper.IPdCategoryMapper;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesUserInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesmanAreaLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesmanFetchLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.dbs.impl.SalesmanFetchOrderLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesUserInfoMapper;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesmanAreaLinkMapper;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesmanFetchLogMapper;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesmanFetchOrderLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.address.logic.impl.AddressWorkerLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.address.logic.impl.UserAddressLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.address.logic.impl.OrgUserAddressLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.address.mapper.IOrgUserAddressMapper;
import com.obbedex.housekeeping.webbase.module.user.address.mappers.IAddressWorkerLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.address.mappers.IUserAddressMapper;
import com.obbedex.housekeeping.webbase.module.user.bank.logic.impl.UserBankInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.bank.mapper.IUserBankInfoMapper;
import com.obbedex.housekeeping.webbase.module.user.common.UserLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.ContactUserLinkDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.FamilyUserLinkDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.OrgUser4TelephoneLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.OrgUser4WeixinLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.impl.UserTracksLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IContactUserLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IFamilyUserLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4TelMapper;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4WechatMapper;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IUserSuggestionsInfoMapper;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IUserTracksMapper;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl.FetchOrderLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl.UserFetchCashLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper.IFetchOrderLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper.IUserFetchCashLogMapper;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerCategoryConfigLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerCategoryConfigMapper;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerMapper;
import com.obbedex.housekeeping.webbase.module.user.times.logic.impl.UserAttendanceInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.times.logic.impl.UserAttendanceLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceInfoMapper;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceLogMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.CouponGoodsLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.CouponUsedLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.OrgCouponDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl.UserCouponDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponCodeLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponUsedLogMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.IUserCouponMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl.UserRechargeLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl.UserWalletInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl.WalletUserDoLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper.IUserRechargeLogMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper.IUserWalletInfoMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper.IWalletUserDoLogMapper;
import com.obbedex.housekeeping.webbase.module.wechat.logic.WeixinMenuLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WechatNotifyMsgLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WechatTipTmplMsgLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WeixinAccountLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WeixinAuthLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWechatNotifyMsgMapper;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWechatTipTmplMsgLinkMapper;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWeixinAccountMapper;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWeixinAuthLinkMapper;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWeixinMenuMapper;

import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.builtin.PooledDataSourceProvider;
import org.mybatis.guice.datasource.helper.JdbcHelper;

/**
 * Because this extends PrivateModule, every binding made here is visible only inside this module
 * unless it is passed to expose, including the bindings added by the installed MyBatis module.
 * Other modules in the same injector can therefore bind their own session factory, data source or
 * mapper keys without clashing with these.
 */
public class DBBaseCenterModule extends PrivateModule {

	/**
	 * Classpath location of the connection settings. MyBatis Resources looks this name up through
	 * the class loader, not the file system, so the file must be on the classpath at this relative
	 * path.
	 */
	private static final String _path = "mysql/db-center.properties";

	/**
	 * Runs once when the injector is created. Guice collects all bindings before it resolves any
	 * of them, so the expose calls after install work even though the keys they name are bound
	 * inside the anonymous module's initialize.
	 */
	@Override
	protected void configure() {
		// The anonymous MyBatisModule is installed into this private binder. Its data source,
		// transaction, mapper and logic-class bindings all land in the private environment, and
		// only the keys exposed below reach the enclosing injector.
		install(new MyBatisModule() {

			// MyBatisModule calls this hook during its own configuration. The suppression covers
			// unchecked and raw-type warnings anywhere in the body.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void initialize() {
				// Connections come from MyBatis's pooled data source, whose provider is built from
				// named JDBC constants bound further down. If a name it needs has no binding,
				// injector creation fails with a missing-binding error, before any query runs.
				bindDataSourceProviderType(PooledDataSourceProvider.class);
				// Transactions use plain JDBC commit and rollback on the pooled connection, not a
				// container-managed transaction manager.
				bindTransactionFactoryType(JdbcTransactionFactory.class);
				// Adds the MySQL-specific driver and URL settings from the mybatis-guice helper,
				// with the URL assembled from other named properties that the loaded file is
				// expected to provide.
				install(JdbcHelper.MySQL);
				
				// A fresh Properties object per module instance. Every key it ends up holding
				// becomes a named constant in this private environment only, so classes outside
				// cannot inject these values by name unless the enclosing injector binds them
				// itself.
				Properties connectionProps = new Properties();
				try {
					// Resources.getResourceAsStream throws an IOException when the resource cannot
					// be found or opened, and that lands in the catch below before any key is
					// loaded.
					connectionProps.load(Resources.getResourceAsStream(_path));
				} catch (Exception e) {
					// The exception is printed but not rethrown, so configure carries on with an
					// empty or partial property set. The problem then shows up as unbound named
					// constants when the injector validates the data source provider.
					e.printStackTrace();
				}
				// Binds each loaded key as a @Named String constant with the same name and its
				// string value. For example, a file line key=value becomes injectable as
				// @Named("key"). With an empty property set this binds nothing, and the pooled
				// provider's required names stay unbound.
				Names.bindProperties(binder(), connectionProps);
				
				//app 与版本数据库
				addMapperClasses(IAppVersionMapper.class.getPackage().getName());
				// shop
				addMapperClasses(IShopMapper.class.getPackage().getName());
				//企业信息
				addMapperClasses(ICorpInfoMapper.class.getPackage().getName());
				//企业配置信息
				addMapperClasses(ICorpConfigMapper.class.getPackage().getName());
				// addMapperClasses receives the package name of the reference interface, so every
				// mapper interface in that package is registered, not only the one named. Moving a
				// reference class to another package silently changes which package is scanned.
				addMapperClasses(IBPartnersInfoMapper.class.getPackage().getName());
				//供应商认证的部门
				addMapperClasses(IOrgDepartmentMapper.class.getPackage().getName());
				//社区与公司的关系
				addMapperClasses(IOrgCommunityLinkMapper.class.getPackage().getName());
				//供应商支持的支付方式
				addMapperClasses(IOrgPayTypeLinkMapper.class.getPackage().getName());
				//供应商的排班模式
				addMapperClasses(IOrgScheduleConfigMapper.class.getPackage().getName());
				//平台节假日安排
				addMapperClasses(IOrgHolidaysMapper.class.getPackage().getName());
				//Weixin的菜单设置
				addMapperClasses(IWeixinMenuMapper.class.getPackage().getName());
				//公众号信息
				addMapperClasses(IWeixinAccountMapper.class.getPackage().getName());
				//公众号绑定企业
				addMapperClasses(IWeixinAuthLinkMapper.class.getPackage().getName());
				//模版消息
				addMapperClasses(IWechatTipTmplMsgLinkMapper.class.getPackage().getName());
				//意见反馈 
				addMapperClasses(IUserSuggestionsInfoMapper.class.getPackage().getName());
				//商品品牌
				addMapperClasses(IBrandMapper.class.getPackage().getName());
				//商品信息
				addMapperClasses(IOrgProductMapper.class.getPackage().getName());
				//类别
				addMapperClasses(IPdCategoryMapper.class.getPackage().getName());

				// user 
				addMapperClass(IOrgUser4TelMapper.class);
				// Unlike the package scans, addMapperClass registers only the named interface. A
				// new mapper placed beside one of these is picked up only if it is added here too
				// or its package is scanned elsewhere in this method.
				addMapperClass(IUserAddressMapper.class);
				addMapperClass(IOrgUserAddressMapper.class);
				addMapperClass(IAddressWorkerLinkMapper.class);
				addMapperClass(IOrgUser4WechatMapper.class);
				addMapperClass(IFamilyUserLinkMapper.class);
				addMapperClass(IContactUserLinkMapper.class);
				addMapperClass(IUserCouponMapper.class);
				addMapperClass(ICouponUsedLogMapper.class);
				addMapperClass(IUserRechargeLogMapper.class);
				addMapperClass(IUserWalletInfoMapper.class);
				addMapperClass(IWalletUserDoLogMapper.class);
				addMapperClass(IUserAttendanceInfoMapper.class);
				addMapperClass(IUserAttendanceLogMapper.class);
				addMapperClass(IUserBankInfoMapper.class);
				addMapperClass(IUserFetchCashLogMapper.class);
				addMapperClass(IFetchOrderLinkMapper.class);
				addMapperClass(ISalesUserInfoMapper.class);
				addMapperClass(ISalesmanAreaLinkMapper.class);
				addMapperClass(ISalesmanFetchLogMapper.class);
				addMapperClass(ISalesmanFetchOrderLinkMapper.class);
				
				//我的就业信息
				addMapperClass(IMyJobInfoMapper.class);
				
				// house 
				addMapperClasses(IHouseWorkerMapper.class.getPackage().getName());
				addMapperClasses(IHouseWorkerCategoryConfigMapper.class.getPackage().getName());
				addMapperClasses(IUserTracksMapper.class.getPackage().getName());
				addMapperClasses(IHouseServiceOrderMapper.class.getPackage().getName());
				
				//团
				addMapperClasses(IGroupInfoMapper.class.getPackage().getName());
				// IGoodsPriceMapper, IOrgPdServiceMapper and IPdCategoryMapper are imported from
				// the same product mapper package as IBrandMapper and IOrgProductMapper. The
				// package that gets covered therefore depends on where the reference class lives,
				// not on which class is named.
				addMapperClasses(IGoodsPriceMapper.class.getPackage().getName());
				addMapperClasses(IOrgPdServiceMapper.class.getPackage().getName());
				addMapperClasses(IOrgHotGoodsLinkMapper.class.getPackage().getName());
				addMapperClasses(IGroupGoodsLinkMapper.class.getPackage().getName());
				addMapperClasses(IPdCategoryMapper.class.getPackage().getName());
				//优惠券
				addMapperClasses(IOrgCouponMapper.class.getPackage().getName());
				//礼包信息
				addMapperClasses(IGiftbagProductInfoMapper.class.getPackage().getName());
				addMapperClasses(IGiftbagPdLinkMapper.class.getPackage().getName());
				// The coupon mapper package is never scanned as a whole. ICouponGoodsLinkMapper,
				// the code-link mapper below, and the user coupon and used-log mappers above are
				// each reached only through their own single-class call.
				addMapperClass(ICouponGoodsLinkMapper.class);
				
				//优惠券兑换码
				addMapperClass(ICouponCodeLinkMapper.class);
				
				//工作量系数
				addMapperClass(IGoodsWorkEfficiencyMapper.class);
				//合约
				addMapperClasses(IContractInfoMapper.class.getPackage().getName());
				addMapperClasses(IContractGoodsLinkMapper.class.getPackage().getName());
				
				addMapperClasses(IHouseWorkerOrderLinkMapper.class.getPackage().getName());
				addMapperClasses(IWorkOrderMsgMapper.class.getPackage().getName());
				addMapperClasses(IOrderCommentLogMapper.class.getPackage().getName());
				//家电
				addMapperClasses(IOrgElectricalOrderMapper.class.getPackage().getName());
				addMapperClasses(IOrderProductLinkMapper.class.getPackage().getName());
				addMapperClasses(IOrderLogMapper.class.getPackage().getName());
				addMapperClasses(IOrderValueAddedLogMapper.class.getPackage().getName());
				
				//财务相关，发票日志信息
				addMapperClasses(IFinanceInvoiceInfoMapper.class.getPackage().getName());
				addMapperClasses(IOrderFinanceInfoMapper.class.getPackage().getName());
				addMapperClasses(IFinanceIOLogMapper.class.getPackage().getName());
				
				//短信相关
				addMapperClasses(SmsContentTemplateMapper.class.getPackage().getName());
				addMapperClasses(SmsMgrMapper.class.getPackage().getName());
				//行为日志
				addMapperClasses(IDoLogMapper.class.getPackage().getName());
				//微信发送消息日志表
				addMapperClasses(IWechatNotifyMsgMapper.class.getPackage().getName());
				
				//活动
				addMapperClasses(IActiveGoodsJoinLinkMapper.class.getPackage().getName() );
				addMapperClasses(IBannerActivityMapper.class.getPackage().getName() );
				addMapperClasses(IBuyGiveActivityMapper.class.getPackage().getName() );
				addMapperClasses(IActiveGiveGoodsLinkMapper.class.getPackage().getName() );
				addMapperClasses(IPromotionActivityMapper.class.getPackage().getName() );
				addMapperClasses(IFullGiveActivityMapper.class.getPackage().getName() );
				addMapperClass( IUserRewardLog4ActiveMapper.class);
				addMapperClass( ILimitBuyActivityMapper.class);

				addMapperClasses(IPointsGoodsLinkMapper.class.getPackage().getName() );
				
				// Each logic class gets an untargetted binding to itself in the private
				// environment, so Guice builds it here and can inject the private mappers into it.
				// A class is only exposable if it is explicitly bound like this. No scope is set
				// on these lines, so the scope comes from the class itself. With none, each
				// injection gets a fresh instance.
				bind(AppVersionLogicImpl.class);
				bind(ShopLogicImpl.class);
				bind(CorpInfoLogicImpl.class);
				bind(CorpConfigLogicImpl.class);
				bind(BPartnersInfoDBLogicImpl.class);
				bind(BpCommunityLinkDBLogicImpl.class);
				bind(OrgDepartmentDBLogicImpl.class);
				bind(OrgCommunityLinkDBLogicImpl.class);
				bind(OrgPayTypeLinkDBLogicImpl.class);
				bind(OrgScheduleConfigDBLogicImpl.class);
				bind(OrgHolidaysDBLogicImpl.class);
				
				bind(WeixinMenuLogicImpl.class);
				bind(WeixinAccountLogicImpl.class);
				bind(WeixinAuthLinkDBLogicImpl.class);
				bind(WechatTipTmplMsgLinkDBLogicImpl.class);
				
				bind(OrgUser4TelephoneLogicImpl.class);
				bind(OrgUser4WeixinLogicImpl.class);
				bind(UserAddressLogicImpl.class);
				bind(OrgUserAddressLogicImpl.class);
				bind(AddressWorkerLinkDBLogicImpl.class);
				bind(FamilyUserLinkDBServiceImpl.class);
				bind(ContactUserLinkDBServiceImpl.class);
				bind(UserCouponDBLogicImpl.class);
				bind(CouponUsedLogDBLogicImpl.class);
				bind(UserWalletInfoDBLogicImpl.class);
				bind(UserRechargeLogDBLogicImpl.class);
				bind(WalletUserDoLogDBLogicImpl.class);
				bind(UserAttendanceInfoDBLogicImpl.class);
				bind(UserAttendanceLogDBLogicImpl.class);
				bind(UserBankInfoDBLogicImpl.class);
				bind(UserFetchCashLogDBLogicImpl.class);
				bind(FetchOrderLinkDBLogicImpl.class);
				bind(UserLogicImpl.class);
				bind(SalesUserInfoDBLogicImpl.class);
				bind(SalesmanAreaLinkDBLogicImpl.class);
				bind(SalesmanFetchLogDBLogicImpl.class);
				bind(SalesmanFetchOrderLinkDBLogicImpl.class);
				
				bind(MyJobInfoDBLogicImpl.class);
				
				// Binding order has no effect in Guice, so these do not need to follow the order
				// of the mapper registrations above. Each key may be bound only once, though: a
				// second bind of the same class makes injector creation fail.
				bind(HouseServiceOrderLogicImpl.class);
				bind(HouseWorkerOrderLinkLogicImpl.class);
				bind(OrderCommentLogLogicImpl.class);
				bind(OrgElectricalOrderDBLogicImpl.class);
				bind(OrderProductLinkDBLogicImpl.class);
				bind(OrderLogLogicImpl.class);
				bind(OrderValueAddedLogDBLogicImpl.class);
				bind(FinanceInvoiceInfoDBLogicImpl.class);
				bind(OrderFinanceInfoDBLogicImpl.class);
				bind(FinanceIOLogDBLogicImpl.class);
				bind(HouseWorkerLogicImpl.class);
				bind(HouseWorkerCategoryConfigLogicImpl.class);
				bind(UserTracksLogicImpl.class);
				bind(BrandLogicImpl.class);
				bind(OrgProductLogicImpl.class);
				bind(PdCategoryLogicImpl.class);
				bind(OrgPdServiceLogicImpl.class);
				bind(GoodsPriceLogicImpl.class);
				bind(OrgCouponDBLogicImpl.class);
				bind(GiftbagProductInfoDBLogicImpl.class);
				bind(GiftbagPdLinkDBLogicImpl.class);
				bind(CouponGoodsLinkDBLogicImpl.class);
				bind(GoodsWorkEfficiencyDBLogicImpl.class);
				bind(ContractInfoDBLogicImpl.class);
				bind(ContractGoodsLinkDBLogicImpl.class);
				// asEagerSingleton makes Guice build exactly one instance while the injector is
				// being created, in every stage, rather than on first request. A failure in its
				// construction or injection therefore stops startup. Every injection point shares
				// that single instance.
				bind(WorkOrderMsgLogicImpl.class).asEagerSingleton();
				
				// The SMS, behaviour-log and WeChat notify logic classes follow the same rule:
				// each is built once at injector creation and then shared.
				bind(SmsMgrLogicImpl.class).asEagerSingleton();
				bind(DoLogLogicImpl.class).asEagerSingleton();
				bind(WechatNotifyMsgLogicImpl.class).asEagerSingleton();
				
				bind(ActivityGoodsJoinLinkDBLogicImpl.class );
				bind(BannerActivityDBLogicImpl.class );
				bind(BuyGiveActivityDBLogicImpl.class );
				bind(ActivityRewardGoodsLinkDBLogicImpl.class );
				bind(PromotionActivityDBLogicImpl.class );
				bind(FullGiveActivityDBLogicImpl.class );
				bind(UserRewardLog4ActiveDBLogicImpl.class);
				bind(LimitBuyActivityDBLogicImpl.class);
				bind(RechargeActivityDBLogicImpl.class);

				bind(PointsGoodsLinkDBLogicImpl.class);
				bind(GroupGoodsLinkLogicImpl.class);
				bind(OrgHotGoodsLinkDBLogicImpl.class);
				
				// GroupInfoLogicImpl is bound after the group-goods and hot-goods classes but
				// exposed before them below. As with binding, expose order carries no meaning.
				bind(GroupInfoLogicImpl.class);
			}
		});
		
		// expose publishes each concrete class key bound above to the enclosing injector, so other
		// modules must inject these implementation types themselves. No interface they implement
		// is bound by this module. Every class bound inside initialize appears exactly once in
		// this list. A new logic class needs both a bind there and an expose here to be injectable
		// outside, and exposing a class that was never bound fails injector creation.
		expose(AppVersionLogicImpl.class);
		expose(ShopLogicImpl.class);
		expose(CorpInfoLogicImpl.class);
		expose(CorpConfigLogicImpl.class);
		expose(BPartnersInfoDBLogicImpl.class);
		expose(BpCommunityLinkDBLogicImpl.class);
		expose(OrgDepartmentDBLogicImpl.class);
		expose(OrgCommunityLinkDBLogicImpl.class);
		expose(OrgPayTypeLinkDBLogicImpl.class);
		expose(OrgScheduleConfigDBLogicImpl.class);
		expose(OrgHolidaysDBLogicImpl.class);
		
		expose(WeixinMenuLogicImpl.class);
		expose(WeixinAccountLogicImpl.class);
		expose(WeixinAuthLinkDBLogicImpl.class);
		expose(WechatTipTmplMsgLinkDBLogicImpl.class);

		expose(OrgUser4TelephoneLogicImpl.class);
		expose(OrgUser4WeixinLogicImpl.class);
		expose(UserAddressLogicImpl.class);
		expose(OrgUserAddressLogicImpl.class);
		expose(AddressWorkerLinkDBLogicImpl.class);
		expose(FamilyUserLinkDBServiceImpl.class);
		expose(ContactUserLinkDBServiceImpl.class);
		
		expose(UserWalletInfoDBLogicImpl.class);
		expose(HouseWorkerLogicImpl.class);
		expose(HouseWorkerCategoryConfigLogicImpl.class);
		expose(UserTracksLogicImpl.class);
		expose(UserCouponDBLogicImpl.class);
		expose(CouponUsedLogDBLogicImpl.class);
		expose(UserRechargeLogDBLogicImpl.class);
		expose(WalletUserDoLogDBLogicImpl.class);
		expose(UserAttendanceInfoDBLogicImpl.class);
		expose(UserAttendanceLogDBLogicImpl.class);
		expose(UserBankInfoDBLogicImpl.class);
		expose(UserFetchCashLogDBLogicImpl.class);
		expose(FetchOrderLinkDBLogicImpl.class);
		expose(UserLogicImpl.class);
		expose(SalesUserInfoDBLogicImpl.class);
		expose(SalesmanAreaLinkDBLogicImpl.class);
		expose(SalesmanFetchLogDBLogicImpl.class);
		expose(SalesmanFetchOrderLinkDBLogicImpl.class);
		
		expose(MyJobInfoDBLogicImpl.class);
		expose(HouseServiceOrderLogicImpl.class);
		expose(HouseWorkerOrderLinkLogicImpl.class);
		expose(OrderCommentLogLogicImpl.class);
		expose(OrgElectricalOrderDBLogicImpl.class);
		expose(OrderProductLinkDBLogicImpl.class);
		expose(OrderLogLogicImpl.class);
		expose(OrderValueAddedLogDBLogicImpl.class);
		expose(FinanceInvoiceInfoDBLogicImpl.class);
		expose(OrderFinanceInfoDBLogicImpl.class);
		expose(FinanceIOLogDBLogicImpl.class);
		
		expose(BrandLogicImpl.class);
		expose(OrgProductLogicImpl.class);
		expose(PdCategoryLogicImpl.class);
		expose(OrgPdServiceLogicImpl.class);
		expose(GoodsPriceLogicImpl.class);
		expose(OrgCouponDBLogicImpl.class);
		expose(GiftbagProductInfoDBLogicImpl.class);
		expose(GiftbagPdLinkDBLogicImpl.class);
		expose(CouponGoodsLinkDBLogicImpl.class);
		expose(GoodsWorkEfficiencyDBLogicImpl.class);
		
		expose(ContractInfoDBLogicImpl.class);
		expose(ContractGoodsLinkDBLogicImpl.class);
		expose(WorkOrderMsgLogicImpl.class);
		
		// Exposing an eager singleton passes on its scope. The enclosing injector receives the one
		// instance built at startup, not a new one per request.
		expose(SmsMgrLogicImpl.class);
		expose(DoLogLogicImpl.class);
		expose(WechatNotifyMsgLogicImpl.class);
		
		expose(ActivityGoodsJoinLinkDBLogicImpl.class );
		expose(BannerActivityDBLogicImpl.class );
		expose(BuyGiveActivityDBLogicImpl.class );
		expose(ActivityRewardGoodsLinkDBLogicImpl.class );
		expose(PromotionActivityDBLogicImpl.class );
		expose(FullGiveActivityDBLogicImpl.class );
		expose(UserRewardLog4ActiveDBLogicImpl.class); //活动获得的奖励，礼品券，优惠券，领取记录表
		expose(LimitBuyActivityDBLogicImpl.class); //限时购活动主信息表
		expose(RechargeActivityDBLogicImpl.class);

		expose(PointsGoodsLinkDBLogicImpl.class);
		
		// These last exposures end the module. After this, any class outside can inject the group,
		// group-goods and hot-goods logic classes, while the mappers they may depend on remain
		// private.
		expose(GroupInfoLogicImpl.class);
		expose(GroupGoodsLinkLogicImpl.class);
		expose(OrgHotGoodsLinkDBLogicImpl.class);
	}

}
