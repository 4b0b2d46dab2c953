/*
 * Integration tests that build one Guice injector over the database, Redis, core and user modules,
 * then drive the order, worker link and shop services against the live stores. The tests leave
 * their rows behind, so each keeps its data apart by working the run's start time into codes,
 * customer ids and the corp id. newOrder is the shared fixture: it fills the order fields the
 * services query on and returns what add stored.
 */
package com.obbedex.housekeeping.basicservice.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.basicservice.module.order.dao.IHouseServiceOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;

/**
 * Service orders, worker order links, the order service and shops on MariaDB and Redis (run
 * scripts/services.sh first).
 */
public class OrderOrgServicesTest {

	static Injector injector;
	/**
	 * RUN is read once when the class loads, so every test in a run shares it; prefixes such as
	 * "o" + RUN and offsets such as RUN + 1 keep each test's codes and customers apart.
	 */
	static final long RUN = System.currentTimeMillis();
	/**
	 * CORP keeps the last six digits of RUN, from 0 to 999999: for RUN = 1700000123456 it is
	 * 123456.
	 */
	static final long CORP = RUN % 1000000;

	@BeforeClass
	public static void setUp() {
		// The last module binds an empty map named APP.GLOBAL.CONF, so any class that injects that
		// named map gets one with no entries and createInjector can build it.
		injector = Guice.createInjector(DBModuleFactory.BASE_MODULE_DB_XML_CONF, DBModuleFactory.BASE_MODULE_DAL_SHARD,
				StaticModuleFactory.BASIC_MODULE_REDIS_CONF, StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE,
				BasicModuleFactory.BASIC_MODULE_CORE_DB, BasicModuleFactory.BASIC_MODULE_CORE_SERVICE,
				BasicModuleFactory.BASIC_MODULE_USER_DB, BasicModuleFactory.BASIC_MODULE_USER_SERVICE, new ScheduleServiceModule(),
				binder -> binder.bind(new TypeLiteral<ImmutableMap<String, String>>() {
				}).annotatedWith(Names.named("APP.GLOBAL.CONF")).toInstance(ImmutableMap.of()));
	}

	static HouseServiceOrderEntity newOrder(String code, long customer, long bookTime, Integer progress) {
		HouseServiceOrderEntity order = new HouseServiceOrderEntity();
		order.setCorpId(CORP);
		order.setCode(code);
		order.setCustomerUserId(customer);
		order.setCustomerUserType(1);
		// The address id is set to the customer id and the contract to "c" + customer; these are
		// the values the later updateAddressLatLng and deleteOrderByContract calls are given to
		// reach these orders.
		order.setCustomerAddressid(customer);
		order.setBookTime(bookTime);
		order.setOrderProgress(progress);
		order.setContractNo("c" + customer);
		return injector.getInstance(IHouseServiceOrderService.class).add(order);
	}

	@Test
	public void orderByIdCodeExampleAndFreshUpdate() {
		IHouseServiceOrderService orders = injector.getInstance(IHouseServiceOrderService.class);
		HouseServiceOrderEntity order = newOrder("o" + RUN, RUN, RUN, Order4ProgressEnum.none.getIndex());

		assertEquals(order.getCode(), orders.get(order.getId()).getCode());
		assertEquals(order.getId(), orders.getOrderByCode(CORP, order.getCode()).getId());
		HouseServiceOrderEntity example = new HouseServiceOrderEntity();
		example.setCustomerUserId(RUN);
		// Exactly one match is expected because only this test creates orders for customer RUN;
		// the other tests use RUN + 1 and RUN + 2.
		assertEquals(1, orders.findOrderList(example, 0, 10).size());

		// change holds only the id and the new progress, so this checks that the stored code can
		// still be found by getOrderByCode after such an update.
		HouseServiceOrderEntity change = new HouseServiceOrderEntity();
		change.setId(order.getId());
		change.setOrderProgress(Order4ProgressEnum.sured.getIndex());
		orders.updateToDb(change);
		assertEquals(Integer.valueOf(Order4ProgressEnum.sured.getIndex()), orders.get(order.getId()).getOrderProgress());
		assertEquals(order.getCode(), orders.getOrderByCode(CORP, order.getCode()).getCode());
	}

	@Test
	public void wheresCountAndPageWithSqlColumnsAndDelete() {
		IHouseServiceOrderService orders = injector.getInstance(IHouseServiceOrderService.class);
		long customer = RUN + 1;
		HouseServiceOrderEntity early = newOrder("a" + RUN, customer, 1000L, 0);
		HouseServiceOrderEntity late = newOrder("b" + RUN, customer, 2000L, 0);

		// Builds customerUserId = customer AND (desc1 IS NULL OR desc1 = x'y); newOrder never sets
		// desc1, so both orders match for a count of 2, and the quote in the value tests how
		// string values go into the SQL.
		Wheres where = Wheres.where().equal("customerUserId", customer).and(Wheres.where().isNull("desc1").orEqual("desc1", "x'y"));
		assertEquals(Integer.valueOf(2), orders.getCountBySql(where));
		// Descending bookTime with page 0 of size 1 gives late first, since 2000 > 1000.
		List<HouseServiceOrderEntity> page = orders.findOrdersBySql(where.orderDesc("bookTime"), 0, 1);
		assertEquals(late.getId(), page.get(0).getId());

		IHouseServiceOrderDao dao = injector.getInstance(IHouseServiceOrderDao.class);
		orders.updateAddressLatLng(customer, 31000000L, 121000000L);
		// Read through the DAO to check the stored row itself: the longitude argument 121000000
		// lands in customerLng of the early order.
		assertEquals(Long.valueOf(121000000L), dao.get(early.getId()).getCustomerLng());
		orders.deleteOrderByContract(CORP, "c" + customer);
		// Both orders share the contract "c" + customer, so deleting by contract removes late as
		// well.
		assertNull(dao.get(late.getId()));
	}

	@Test
	public void chiefLinkDrivesOrderProgress() {
		HouseServiceOrderEntity order = newOrder("p" + RUN, RUN + 2, RUN, Order4ProgressEnum.working.getIndex());
		HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
		link.setCorpId(CORP);
		link.setOrderId(order.getId());
		link.setOrderCode(order.getCode());
		link.setHouseWorkerId(-1L);
		// The link is chief with progress finished while the order is working, so the test sees
		// whether orderProgressChanged carries the chief link's progress onto the order.
		link.setChief(1);
		link.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		injector.getInstance(IHouseWorkerOrderLinkService.class).add(link);

		IOrderService orderService = injector.getInstance(IOrderService.class);
		orderService.orderProgressChanged(order);
		HouseServiceOrderEntity changed = (HouseServiceOrderEntity) orderService.getOrder(order.getId(), OrderTypeEnum.service.getIndex());
		assertEquals(Integer.valueOf(Order4ProgressEnum.finished.getIndex()), changed.getOrderProgress());
		assertEquals(Integer.valueOf(1), changed.getWorkersCount());
		assertNull(orderService.getOrder(0L, OrderTypeEnum.service.getIndex()));
	}

	@Test
	public void shopByCodeAndCorpAndMissingOrgIsRefused() {
		IShopService shops = injector.getInstance(IShopService.class);
		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setCode("s" + RUN);
		shop.setName("shop");
		shop.setCorpId(CORP);
		shop.setOrgId(CORP);
		shop.setOrgType(OrgTypeEnum.corp.getIndex());
		shop.setNstatus(1);
		shop = shops.add(shop);

		assertEquals(shop.getId(), shops.getShopByCode("s" + RUN).getId());
		// getCorpShops(CORP, 1) is expected to hold only this shop, which relies on no other shop
		// sharing this run's CORP.
		assertEquals(1, shops.getCorpShops(CORP, 1).size());

		MsgResponse msg = new MsgResponse();
		IOrgService orgs = injector.getInstance(IOrgService.class);
		// checkOrg finds the new shop by id and type; -5 matches no shop, so it returns false and
		// sets the response code to -1.
		assertTrue(orgs.checkOrg(shop.getId(), OrgTypeEnum.shop.getIndex(), msg));
		assertFalse(orgs.checkOrg(-5L, OrgTypeEnum.shop.getIndex(), msg));
		assertEquals(Long.valueOf(-1), msg.getCode());
	}
}
