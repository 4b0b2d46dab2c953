/*
 * Integration tests that build a Guice injector over the database, DAL, Redis, core, user and
 * activity modules once, then drive the real services through add calls and read paths. Each test
 * writes rows under an org id derived from the start time, so the lookups and list caches it
 * checks hold only this run's data. The tests share one injector but use different org offsets or
 * different services, so the counts one test asserts are not raised by rows another test adds.
 * Several tests call a read twice or after an update so that both the database path and the cached
 * path are checked.
 */
package com.obbedex.housekeeping.basicservice.module.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBannerActivityService;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.dic.entity.DicCommonTypeEntity;
import com.obbedex.housekeeping.basicservice.module.dic.service.IDicCommonTypeService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
import com.obbedex.mycommon.utils.TimeUtils;

/**
 * Product, price, group, holiday, activity, contract and dictionary services on MariaDB and Redis
 * (run scripts/services.sh first). Each run uses its own org id, so list caches start empty.
 */
public class ProductActivityServicesTest {

	/**
	 * Shared by every test. It is built once in setUp, and that must run before any getInstance
	 * call.
	 */
	static Injector injector;
	/**
	 * Takes the start time modulo 1e9 and adds 1000, which gives a value from 1000 to 1000000999.
	 * For example, 5000000012345 % 1000000000 + 1000 = 13345. Tests also use ORG + 1 and ORG + 2,
	 * and use ORG + sort as goods ids.
	 */
	static final long ORG = System.currentTimeMillis() % 1000000000L + 1000;

	@BeforeClass
	public static void setUp() {
		// The module order only lists what the services need. The anonymous module binds an empty
		// ImmutableMap under the name APP.GLOBAL.CONF, so an injection point asking for that named
		// map receives an empty one instead of failing to build.
		injector = Guice.createInjector(DBModuleFactory.BASE_MODULE_DB_XML_CONF, DBModuleFactory.BASE_MODULE_DAL_SHARD,
				StaticModuleFactory.BASIC_MODULE_REDIS_CONF, StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE,
				BasicModuleFactory.BASIC_MODULE_CORE_DB, BasicModuleFactory.BASIC_MODULE_CORE_SERVICE,
				BasicModuleFactory.BASIC_MODULE_USER_DB, BasicModuleFactory.BASIC_MODULE_USER_SERVICE,
				BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB, BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE, new ScheduleServiceModule(),
				new AbstractModule() {
					// Binds through a TypeLiteral, because the generic map type cannot be named
					// with a plain class literal.
					@Override
					protected void configure() {
						bind(new TypeLiteral<ImmutableMap<String, String>>() {}).annotatedWith(Names.named("APP.GLOBAL.CONF")).toInstance(ImmutableMap.of());
					}
				});
	}

	@Test
	public void orgProductByIdNameAndFreshAfterUpdate() {
		IOrgProductService products = injector.getInstance(IOrgProductService.class);
		OrgProductEntity p = new OrgProductEntity();
		p.setOrgId(ORG);
		p.setOrgType(1);
		p.setName("soap");
		p.setPrice(1200L);
		// The returned entity carries the generated id, which the later lookups rely on.
		p = products.addOrgProduct(p);
		assertNotNull(p.getId());

		// The product is read back by id, then by the org, type and name triple, and the org's
		// cached product list must hold exactly this one product.
		assertEquals("soap", products.getOrgProduct(p.getId()).getName());
		assertEquals(p.getId(), products.getOrgProduct(ORG, 1, "soap").getId());
		assertEquals(1, products.getOrgProductFromCache(ORG, 1).size());

		// After the price changes from 1200 to 1500 through update, get must return 1500, which
		// shows the cached copy is not left at the old value.
		p.setPrice(1500L);
		products.update(p);
		assertEquals(Long.valueOf(1500L), products.get(p.getId()).getPrice());
		// IProductService resolves a goods id plus the orgProduct type index to the concrete
		// OrgProductEntity.
		assertTrue(injector.getInstance(IProductService.class).getGoodsInfo(p.getId(), GoodsTypeEnum.orgProduct.getIndex()) instanceof OrgProductEntity);
	}

	@Test
	public void servicesFoundByNameThroughSqlDao() {
		IOrgPdServiceService services = injector.getInstance(IOrgPdServiceService.class);
		OrgPdServiceEntity s = new OrgPdServiceEntity();
		s.setOrgId(ORG);
		s.setOrgType(OrgTypeEnum.corp.getIndex());
		s.setName("deep clean");
		s.setNstatus(1);
		s.setCommissionRatio(10);
		services.add(s);

		// findPdByName matches on part of the name, so "clean" finds "deep clean".
		List<OrgPdServiceEntity> found = injector.getInstance(IProductService.class).findPdByName(ORG, "clean");
		assertEquals(1, found.size());
		assertEquals("deep clean", found.get(0).getName());
		// An empty search name yields an empty list rather than every service of the org.
		assertTrue(injector.getInstance(IProductService.class).findPdByName(ORG, "").isEmpty());
	}

	@Test
	public void goodsPriceByPolicyAndMissingArguments() {
		IGoodsPriceService prices = injector.getInstance(IGoodsPriceService.class);
		// Adds two prices for the same goods id, policy 1 priced at 100 and policy 2 priced at
		// 200.
		for (int policy = 1; policy <= 2; policy++) {
			GoodsPriceEntity price = new GoodsPriceEntity();
			price.setGoodsId(ORG);
			price.setGoodsType(GoodsTypeEnum.service.getIndex());
			price.setPricePolicy(policy);
			price.setTimes(1);
			price.setPrice(100 * policy);
			prices.add(price);
		}
		// Without a policy both rows come back, and with policy 2 only one does.
		assertEquals(2, prices.getGoodsPriceList(ORG, GoodsTypeEnum.service.getIndex()).size());
		assertEquals(1, prices.getGoodsPriceList(ORG, GoodsTypeEnum.service.getIndex(), 2).size());
		// Policy 2 with times 1 selects the 200 row, while a null policy makes getGoodPrice return
		// null instead of picking one of the rows.
		assertEquals(Integer.valueOf(200), prices.getGoodPrice(ORG, GoodsTypeEnum.service.getIndex(), 2, null, 1).getPrice());
		assertNull(prices.getGoodPrice(ORG, GoodsTypeEnum.service.getIndex(), null, null, 1));
	}

	@Test
	public void groupListAndPagedGroupGoods() {
		IGroupInfoService groups = injector.getInstance(IGroupInfoService.class);
		GroupInfoEntity group = new GroupInfoEntity();
		group.setOrgId(ORG);
		group.setOrgType(1);
		group.setNstatus(1);
		group.setName("fresh");
		group = groups.add(group);
		// Exactly one group in state 1 exists for ORG with type 1, which is why the other group
		// tests use ORG + 1 and ORG + 2.
		assertEquals(1, groups.getGroupList(ORG, 1, 1).size());

		IGroupGoodsLinkService links = injector.getInstance(IGroupGoodsLinkService.class);
		// Three links with sorts 1, 2 and 3 go into the one group.
		for (int sort = 1; sort <= 3; sort++) {
			GroupGoodsLinkEntity link = new GroupGoodsLinkEntity();
			link.setGroupId(group.getId());
			link.setGoodsId(ORG + sort);
			link.setGoodsType(1);
			link.setSort(sort);
			links.add(link);
		}
		assertEquals(3, links.getGroupGoodsCount(group.getId()));
		// The first page of two items starts with sort 3, so the paged cache read returns links by
		// sort, highest first.
		List<GroupGoodsLinkEntity> page = links.getGroupGoodsFromCache(group.getId(), 0, 2);
		assertEquals(2, page.size());
		assertEquals(Integer.valueOf(3), page.get(0).getSort());
	}

	@Test
	public void groupListFollowsTheAskedState() {
		IGroupInfoService groups = injector.getInstance(IGroupInfoService.class);
		// The two groups differ only in nstatus (0 and 1). They use ORG + 1 so that the count of
		// one asserted in groupListAndPagedGroupGoods stays true.
		for (int state = 0; state <= 1; state++) {
			GroupInfoEntity group = new GroupInfoEntity();
			group.setOrgId(ORG + 1);
			group.setOrgType(1);
			group.setNstatus(state);
			group.setName("state " + state);
			groups.add(group);
		}
		// The third argument of getGroupList picks the state, so each call returns only the group
		// with that nstatus.
		assertEquals("state 1", groups.getGroupList(ORG + 1, 1, 1).get(0).getName());
		assertEquals("state 0", groups.getGroupList(ORG + 1, 1, 0).get(0).getName());
	}

	/** A list served from its cache comes back in the same sort desc order as from the database. */
	@Test
	public void cachedGroupsPointsAndHotGoodsKeepTheirSortOrder() {
		IGroupInfoService groups = injector.getInstance(IGroupInfoService.class);
		IPointsGoodsLinkService points = injector.getInstance(IPointsGoodsLinkService.class);
		IOrgHotGoodsLinkService hot = injector.getInstance(IOrgHotGoodsLinkService.class);
		// Eight groups, eight points goods and eight hot goods get sorts 1 to 8 under ORG + 2.
		for (int sort = 1; sort <= 8; sort++) {
			GroupInfoEntity group = new GroupInfoEntity();
			group.setOrgId(ORG + 2);
			group.setOrgType(1);
			group.setNstatus(1);
			group.setName("sort " + sort);
			group.setSort(sort);
			groups.add(group);
			PointsGoodsLinkEntity goods = new PointsGoodsLinkEntity();
			goods.setOrgId(ORG + 2);
			goods.setOrgType(1);
			goods.setGoodsId(ORG + sort);
			goods.setGoodsType(1);
			goods.setNstatus(1);
			goods.setSort(sort);
			points.add(goods);
			OrgHotGoodsLinkEntity hotGoods = new OrgHotGoodsLinkEntity();
			hotGoods.setOrgId(ORG + 2);
			hotGoods.setOrgType(1);
			hotGoods.setGoodsId(ORG + sort);
			hotGoods.setGoodsType(1);
			hotGoods.setSort(sort);
			hot.add(hotGoods);
		}
		// The first pass reads from the database and fills the caches, and the second pass is
		// served from them. For hot goods a cache hit comes from a Redis set and has to be sorted
		// again to pass.
		for (int call = 0; call < 2; call++) {
			List<GroupInfoEntity> groupList = groups.getGroupList(ORG + 2, 1, null);
			List<PointsGoodsLinkEntity> goodsList = points.getGoodsList(ORG + 2, 1);
			List<OrgHotGoodsLinkEntity> hotList = hot.getHotGoods(ORG + 2, 1);
			for (int i = 0; i < 8; i++) {
				// Index i must hold sort 8 - i, so i = 0 expects 8 and i = 7 expects 1.
				assertEquals(Integer.valueOf(8 - i), hotList.get(i).getSort());
				assertEquals(Integer.valueOf(8 - i), groupList.get(i).getSort());
				assertEquals(Integer.valueOf(8 - i), goodsList.get(i).getSort());
			}
		}
	}

	@Test
	public void nextHolidayIsTheNearestUpcomingOne() {
		IOrgHolidaysService holidays = injector.getInstance(IOrgHolidaysService.class);
		// The loop runs with days = 5 and then days = 2, and stops at -1. The farther holiday is
		// added first.
		for (int days = 5; days >= 2; days -= 3) {
			OrgHolidaysEntity day = new OrgHolidaysEntity();
			day.setOrgId(ORG + 1);
			day.setOrgType(OrgTypeEnum.corp.getIndex());
			// Adding 1000 ms to the start of the target day keeps dayTime inside that day.
			day.setDayTime(TimeUtils.getBeginOfDay(System.currentTimeMillis() + days * TimeUtils.DAY) + 1000L);
			day.setTitle("in " + days + " days");
			holidays.add(day);
		}
		// getLastHolidays must return the upcoming holiday nearest to now (2 days) rather than the
		// one added first (5 days).
		assertEquals("in 2 days", holidays.getLastHolidays(ORG + 1).getTitle());
	}

	@Test
	public void holidaysByDayIndexAndList() {
		IOrgHolidaysService holidays = injector.getInstance(IOrgHolidaysService.class);
		// tomorrow is a moment on the next day, not the start of that day. The lookups below have
		// to map it to the holiday stored just after the day begins.
		long tomorrow = System.currentTimeMillis() + TimeUtils.DAY;
		OrgHolidaysEntity day = new OrgHolidaysEntity();
		day.setOrgId(ORG);
		day.setOrgType(OrgTypeEnum.corp.getIndex());
		day.setDayTime(TimeUtils.getBeginOfDay(tomorrow) + 1000L);
		day.setTitle("rest");
		holidays.add(day);

		assertEquals("rest", holidays.getholidays(ORG, OrgTypeEnum.corp.getIndex(), tomorrow).getTitle());
		// The same org and day with org type 0 finds nothing, so the lookup is keyed on org type
		// too.
		assertNull(holidays.getholidays(ORG, 0, tomorrow));
		// The range from now to the day after tomorrow, page 0 with size 10, holds this one
		// holiday, and the count agrees with it.
		assertEquals(1, holidays.getHolidaysList(ORG, System.currentTimeMillis(), tomorrow + TimeUtils.DAY, 0, 10).size());
		assertEquals(1, holidays.getHolidaysCount(ORG, System.currentTimeMillis(), tomorrow + TimeUtils.DAY));
		assertEquals("rest", holidays.getLastHolidays(ORG).getTitle());
	}

	@Test
	public void bannerListKeepsEnabledOnly() {
		IBannerActivityService banners = injector.getInstance(IBannerActivityService.class);
		// One banner is added with nstate 0 and one with nstate 1.
		for (int state = 0; state <= 1; state++) {
			BannerActivityEntity banner = new BannerActivityEntity();
			banner.setOrgId(ORG);
			banner.setOrgType(1);
			banner.setNstate(state);
			banner.setImgUrl("img" + state);
			banners.add(banner);
		}
		// Only the banner with nstate 1, whose image is "img1", is listed.
		List<BannerActivityEntity> list = banners.getBannerList(ORG, 1);
		assertEquals(1, list.size());
		assertEquals("img1", list.get(0).getImgUrl());
	}

	@Test
	public void contractByCodeAndGoodsLinks() {
		IContractInfoService contracts = injector.getInstance(IContractInfoService.class);
		ContractInfoEntity contract = new ContractInfoEntity();
		contract.setCorpId(ORG);
		// Appending ORG to the code keeps it unique for each run, so getByCode finds this run's
		// contract.
		contract.setCode("C" + ORG);
		contract.setPayment(9900L);
		contract = contracts.add(contract);
		assertEquals(contract.getId(), contracts.getByCode(ORG, "C" + ORG).getId());
		// A null code returns null instead of failing or matching anything.
		assertNull(contracts.getByCode(ORG, null));

		IContractGoodsLinkService links = injector.getInstance(IContractGoodsLinkService.class);
		// saveList stores both links for the contract in one call.
		links.saveList(Arrays.asList(goodsLink(contract.getId(), 1L), goodsLink(contract.getId(), 2L)));
		assertEquals(2, links.getGoodsList(contract.getId()).size());
		// Looks up by contract id, goods id 2 and goods type 0. A null contract id returns null.
		assertEquals("goods2", links.getContractGoods(contract.getId(), 2L, 0).getGoodsName());
		assertNull(links.getContractGoods(null, 2L, 0));
		// deleteContractGoods returns the number of rows removed, which is 2 here, and the list is
		// empty afterwards.
		assertEquals(2, links.deleteContractGoods(contract.getId()));
		assertTrue(links.getGoodsList(contract.getId()).isEmpty());
	}

	/**
	 * Builds an unsaved link whose goods name is "goods" followed by the id, which lets the
	 * assertions tell the links apart.
	 */
	static ContractGoodsLinkEntity goodsLink(Long contractId, Long goodsId) {
		ContractGoodsLinkEntity link = new ContractGoodsLinkEntity();
		link.setContractId(contractId);
		link.setGoodsId(goodsId);
		link.setGoodsType(0);
		link.setGoodsName("goods" + goodsId);
		link.setGoodsCategory("clean");
		link.setGoodsValue(1L);
		return link;
	}

	@Test
	public void dictionaryNameByValue() {
		IDicCommonTypeService dic = injector.getInstance(IDicCommonTypeService.class);
		// A dtype unique to this run keeps entries from earlier runs out of the lookup.
		String dtype = "test" + ORG;
		DicCommonTypeEntity entry = new DicCommonTypeEntity();
		entry.setDtype(dtype);
		entry.setName("cash");
		entry.setValue("1");
		dic.addDic(entry);
		assertEquals("cash", dic.getTreesName(dtype, "1"));
		// A value with no entry under the dtype gives null rather than an empty name.
		assertNull(dic.getTreesName(dtype, "2"));
	}
}
