/*
 * Drives the management web API through real HTTP calls as a company admin, checking both
 * successful responses and the codes returned for refused requests. The one-time setup in start()
 * builds a fixture user with a list of permissions, turns that user into an official employee of
 * its company, and stores the login token and company id in static fields that every helper reads.
 * Tests mix two paths to the data. Some rows are written straight through logic beans taken from
 * WebApiFixture.get and then read over HTTP. Others are created over HTTP and read back through
 * the beans. Work that the server finishes in the background is polled with short sleeps.
 */
package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderValueAddedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.module.activity.logic.ILimitBuyActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IRechargeActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderValueAddedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagPdLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserRechargeLogDBLogic;
import com.obbedex.standin.OutsideStandIn;

import java.net.BindException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HKWebMgrApp over HTTP: shop window, marketing activities, coupons and wallets, service
 * orders and their workers, booking/SMS tools, e-shop orders; by an admin of a company (org type corp).
 */
public class WebApiMarketingOrdersTest {

	/**
	 * Index values of the company org type and the service goods type, sent in requests and set on
	 * entities throughout.
	 */
	static final int CORP = OrgTypeEnum.corp.getIndex(), SERVICE = GoodsTypeEnum.service.getIndex();
	/**
	 * The user type given to the WeChat customer from wechatUser() whenever coupons, wallets or
	 * recharge logs are addressed to that customer.
	 */
	static final int WECHAT_USER = UserTypeEnum.wechatUser4Org.getIndex();
	/**
	 * A counter shared by every order() and area-priced product in the JVM, so that each new
	 * service product gets a distinct name.
	 */
	static final AtomicInteger SEQ = new AtomicInteger();
	/**
	 * The fixture of the logged-in admin; its mobile is added to names and telephone numbers so
	 * the rows can be told apart from those of other fixtures.
	 */
	static WebApiFixture staff;
	/**
	 * Login token set once in start() and sent by post() and ok(); a test that needs another user
	 * keeps that user's token in a local variable.
	 */
	static String token;
	/**
	 * Id of the admin's company, copied from the fixture; org() and the entity builders tie every
	 * row to it.
	 */
	static long corpId;

	@BeforeClass
	public static void start() throws Exception {
		// The permission list granted to the admin; goods.coupon.downloadCouponCodes is not among
		// them, which the download check in marketingOfAnotherCompanyRefused depends on.
		staff = new WebApiFixture("eshop.productgroup.view", "eshop.productgroup.edit", "eshop.productgroup.bind", "eshop.productgroup.delete",
				"product.giftbag.view", "product.giftbag.edit", "org.activity.buygive.view", "org.activity.buygive.edit",
				"org.activity.limitbuy.view", "org.activity.limitbuy.edit", "goods.coupon.view", "goods.coupon.edit",
				"goods.coupon.importCouponCodes", "user.wealth.coupon.view", "user.wealth.coupon.give", "user.wealth.coupon.usedlog.view",
				"user.wealth.wallet.view", "user.wealth.wallet.giveMoney", "user.wealth.recharge.view", "org.eshop.points.view",
				"org.eshop.points.edit", "org.houseservice.order.view", "org.houseservice.order.edit", "org.houseservice.order.dispatch",
				"org.houseservice.order.autoDispatch", "org.houseservice.order.preAutoDispatch", "org.order.worker.link.view", "org.order.worker.link.edit", "org.order.worker.link.start",
				"org.order.worker.link.finish", "org.houseservice.order.financialAudit", "org.houseservice.order.tips.sms",
				"order.addedvalue.view", "order.houseservice.comment.view", "order.houseservice.comment.edit", "org.electrical.order.view",
				"org.electrical.order.resetComputeData", "org.activity.recharge.edit", "org.activity.recharge.view",
				"org.electrical.order.edit.expiration", "org.electrical.order.computePayment");
		// The fixture's company id must be read before the user update below, which writes it back
		// as the user's org.
		corpId = staff.corpId;
		IPlatformUserLogic users = WebApiFixture.get(IPlatformUserLogic.class);
		PlatformUserEntity admin = users.get(staff.userId);
		// The admin is set to org type corp, the company and an official employee, and saved
		// before logging in, so the session is opened for a user already attached to the company.
		admin.setOrgType(CORP);
		admin.setOrgId(corpId);
		admin.setEmployeeType(EmployeeTypeEnum.official.getIndex());
		users.update(admin);
		// Logs in through the company-admin login with the fixture's mobile and reads data.token
		// from the JSON response; a failed login ends in a NullPointerException here, so every
		// test fails at setup.
		token = WebApiFixture.post("/company/user/mgr/login", null, json("mobile", staff.mobile, "password", "secret")).getJSONObject("data")
				.getString("token");
	}

	/**
	 * Posts as the logged-in admin and returns the parsed response without checking it; used
	 * wherever a refusal code is expected.
	 */
	static JSONObject post(String path, Object body) throws Exception {
		return WebApiFixture.post(path, token, body);
	}

	/**
	 * Like post(), but asserts that code is 0, giving the whole response text as the failure
	 * message, and returns the response for further reads.
	 */
	static JSONObject ok(String path, Object body) throws Exception {
		JSONObject rsp = post(path, body);
		assertEquals(rsp.toJSONString(), 0L, rsp.getLongValue("code"));
		return rsp;
	}

	/**
	 * Builds a JSONObject from alternating keys and values, e.g. json("id", 5, "nstate", 1) gives
	 * {id:5, nstate:1}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key
	 * throws ClassCastException, and a repeated key keeps its last value.
	 */
	static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Adds the admin's company as orgId and orgType after the given pairs, so these two always
	 * override any orgId or orgType passed in kv.
	 */
	static JSONObject org(Object... kv) {
		return json(kv).fluentPut("orgId", corpId).fluentPut("orgType", CORP);
	}

	/** a service product of the company */
	static OrgPdServiceEntity service(String name) {
		// Saves a service product straight through IOrgPdServiceLogic, with status 1, a commission
		// ratio of 10 and the category "clean", which the hot-goods check reads back.
		OrgPdServiceEntity pd = new OrgPdServiceEntity();
		// The admin's mobile is appended so that each test's product names stay distinct from
		// those of other fixtures.
		pd.setName(name + " " + staff.mobile);
		pd.setOrgId(corpId);
		pd.setOrgType(CORP);
		pd.setCategory("clean");
		pd.setNstatus(1);
		pd.setCommissionRatio(10);
		return WebApiFixture.get(IOrgPdServiceLogic.class).save(pd);
	}

	/**
	 * Builds one goods entry for a request; the id and type keys differ between endpoints
	 * (goodsId/goodsType, giveGoodsId/giveGoodsType). The type is always the service type, and the
	 * extra pairs come first, so they cannot replace the id or the type.
	 */
	static JSONObject goods(String idKey, String typeKey, OrgPdServiceEntity pd, Object... kv) {
		return json(kv).fluentPut(idKey, pd.getId()).fluentPut(typeKey, SERVICE);
	}

	@Test
	public void shopWindowGroupsHotGoodsGiftbags() throws Exception {
		// Creates a product group and binds two products with sort values 2 and 1, then checks
		// ordering, counts and the refusal to delete a group that is not empty.
		OrgPdServiceEntity pd = service("window"), pd2 = service("window2");
		// The group id is read from data.id of the save response and is needed by the bind, list
		// and delete calls below.
		long groupId = ok("/product/group/save", org("name", "group " + staff.mobile, "sort", 1)).getJSONObject("data").getLongValue("id");
		ok("/product/group/product/bind", org("groupId", groupId, "goodsList",
				new JSONArray().fluentAdd(goods("goodsId", "goodsType", pd, "sort", 2)).fluentAdd(goods("goodsId", "goodsType", pd2, "sort", 1))));
		JSONObject linked = ok("/product/group/get/productList", org("groupId", groupId));
		assertEquals(2L, linked.getLongValue("count"));
		// pd2 was bound with sort 1 and pd with sort 2, so pd2 being listed first shows the
		// group's product list is ordered by ascending sort.
		assertEquals(pd2.getId(), linked.getJSONArray("data").getJSONObject(0).getLong("goodsId"));
		JSONObject groups = ok("/product/group/findlist", org());
		// The group list reports a productCount of 2 for the first group, matching the two bound
		// goods.
		assertEquals(2L, groups.getJSONArray("data").getJSONObject(0).getLongValue("productCount"));
		// a group with goods is not deleted
		assertEquals(-222L, post("/product/group/delete", json("id", groupId)).getLongValue("code"));

		// The hot group is bound without a group id; its list is expected to return the product's
		// category, set to "clean" in service().
		ok("/product/hotgroup/product/bind", org("linkList", new JSONArray().fluentAdd(goods("goodsId", "goodsType", pd, "sort", 5))));
		JSONObject hot = ok("/product/hotgroup/findlist", org());
		assertEquals(1L, hot.getLongValue("count"));
		assertEquals("clean", hot.getJSONArray("data").getJSONObject(0).getString("category"));

		String bag = "bag " + staff.mobile;
		// A gift bag holding four uses of pd at price 50.0 with price policy 0; the list below
		// returns the stored goods name and times.
		ok("/giftbag/save", org("name", bag, "category", "clean", "goodsList", new JSONArray()
				.fluentAdd(goods("goodsId", "goodsType", pd, "goodsName", pd.getName(), "pricePolicy", 0, "price", 50.0, "times", 4))));
		JSONObject bags = ok("/giftbag/findlist", org());
		assertEquals(1L, bags.getLongValue("count"));
		JSONObject stored = bags.getJSONArray("data").getJSONObject(0);
		assertEquals(bag, stored.getString("name"));
		assertEquals(pd.getName(), stored.getJSONArray("goodsList").getJSONObject(0).getString("goodsName"));
		assertEquals(4, stored.getJSONArray("goodsList").getJSONObject(0).getIntValue("times"));
		// the same name twice, a gift bag without goods
		assertEquals(-20L, post("/giftbag/save", org("name", bag, "goodsList", new JSONArray())).getLongValue("code"));
		// A second save under a new name but with no goodsList at all is refused with -21,
		// separately from the duplicate-name refusal of -20.
		assertEquals(-21L, post("/giftbag/save", org("name", bag + "x")).getLongValue("code"));
	}

	@Test
	public void marketingActivities() throws Exception {
		OrgPdServiceEntity buy = service("buy"), give = service("give");
		String title = "buygive " + staff.mobile;
		// A buy-give activity: buy two of one product and get one of another. The list must return
		// both product names.
		ok("/activity/buygive/save", org("title", title, "buyGoodsId", buy.getId(), "buyGoodsType", SERVICE, "buyCount", 2, "goodsList",
				new JSONArray().fluentAdd(goods("giveGoodsId", "giveGoodsType", give, "giveCount", 1))));
		JSONObject list = ok("/activity/buygive/findlist", org());
		assertEquals(1L, list.getLongValue("count"));
		JSONObject act = list.getJSONArray("data").getJSONObject(0);
		assertEquals(buy.getName(), act.getString("buyGoodsName"));
		assertEquals(give.getName(), act.getJSONArray("goodsList").getJSONObject(0).getString("giveGoodsName"));
		// one buy-give activity per goods
		assertEquals(-20L, post("/activity/buygive/save", org("title", title + "2", "buyGoodsId", buy.getId(), "buyGoodsType", SERVICE, "buyCount", 1,
				"goodsList", new JSONArray().fluentAdd(goods("giveGoodsId", "giveGoodsType", give, "giveCount", 1)))).getLongValue("code"));

		// A limit-buy activity allowing 3 purchases of the buy product; it is listed through
		// data[0], so this test expects no other limit-buy activity of the company to sort ahead
		// of it.
		ok("/activity/limitbuy/save", org("title", "limit " + staff.mobile, "limitCount", 3, "joinGoodsList",
				new JSONArray().fluentAdd(goods("goodsId", "goodsType", buy))));
		JSONObject limit = ok("/activity/limitbuy/findlist", org()).getJSONArray("data").getJSONObject(0);
		assertEquals(3, limit.getIntValue("limitCount"));
		assertEquals(buy.getName(), limit.getJSONArray("joinGoodsList").getJSONObject(0).getString("goodsName"));
		// Switches the activity to nstate 1 by id; the filtered list then counts exactly one
		// activity in that state.
		ok("/activity/limitbuy/changeState", json("id", limit.getLong("id"), "nstate", 1));
		assertEquals(1L, ok("/activity/limitbuy/findlist", org("nstate", 1)).getLongValue("count"));
	}

	/** a recharge reward of another company is not deleted; the company's own is */
	@Test
	public void rechargeActivityOfAnotherCompanyNotDeleted() throws Exception {
		// A recharge reward of another company, saved straight through the DB logic with amounts
		// set on the entity, while the HTTP save below sends decimal amounts.
		RechargeActivityEntity foreign = new RechargeActivityEntity();
		// A new fixture creates a separate company whose id becomes the foreign owner.
		foreign.setOrgId(new WebApiFixture().corpId);
		foreign.setOrgType(CORP);
		foreign.setCostMoney(10000L);
		foreign.setGiftMoney(1000L);
		IRechargeActivityDBLogic recharges = WebApiFixture.get(IRechargeActivityDBLogic.class);
		recharges.save(foreign);
		// Deleting the foreign reward returns -1, and the row must still be readable afterwards,
		// so the refusal leaves no partial delete behind.
		assertEquals(-1L, post("/activity/recharge/del", json("id", foreign.getId())).getLongValue("code"));
		assertNotNull(recharges.get(foreign.getId()));

		// The company's own reward is created over HTTP and then deleted over HTTP, after which
		// the DB logic returns null for its id.
		long own = ok("/activity/recharge/save", org("costMoney", 100.0, "giftMoney", 10.0)).getJSONObject("data").getLongValue("id");
		ok("/activity/recharge/del", json("id", own));
		assertNull(recharges.get(own));
	}

	/** recharge rewards, limit-buy activities, coupon codes and gift bags of another company are refused; the company's own are not */
	@Test
	public void marketingOfAnotherCompanyRefused() throws Exception {
		// A second company admin who holds the coupon download permission; its token creates the
		// foreign coupon and runs the allowed download.
		WebApiFixture other = new WebApiFixture("goods.coupon.view", "goods.coupon.edit", "goods.coupon.downloadCouponCodes");
		String otherToken = other.login();
		JSONObject otherOrg = json("orgId", other.corpId, "orgType", CORP);

		// Listing or saving recharge rewards for the other company's orgId is refused with -1,
		// while listing for the admin's own company succeeds.
		assertEquals(-1L, post("/activity/recharge/findlist", otherOrg).getLongValue("code"));
		assertEquals(-1L, post("/activity/recharge/save", json("costMoney", 100.0, "giftMoney", 10.0).fluentPutAll(otherOrg)).getLongValue("code"));
		ok("/activity/recharge/findlist", org());

		LimitBuyActivityEntity limit = new LimitBuyActivityEntity();
		limit.setOrgId(other.corpId);
		limit.setOrgType(CORP);
		limit.setTitle("foreign limit " + other.mobile);
		limit.setLimitCount(1);
		limit.setNstate(0);
		WebApiFixture.get(ILimitBuyActivityDBLogic.class).save(limit);
		// Listing limit-buy activities with the other company's org is not refused; it returns a
		// count of 0 even when filtered on the foreign title.
		assertEquals(0L, ok("/activity/limitbuy/findlist", json("title", limit.getTitle()).fluentPutAll(otherOrg)).getLongValue("count"));
		// Changing the goods state of the foreign limit-buy activity is refused with -10.
		assertEquals(-10L, post("/activity/limitbuy/goods/changeState", json("id", limit.getId(), "nstate", 1)).getLongValue("code"));

		// The coupon is valid from now for one day (86400000 ms); the same validity, amount and
		// limit are reused for both coupons below.
		long now = System.currentTimeMillis();
		JSONObject coupon = json("money", 10.0, "limitCount", 3, "startTime", now, "endTime", now + 86400000L);
		// The other admin saves its own coupon, which becomes the foreign coupon for the logged-in
		// admin; the admin's code list for it is refused with -1.
		JSONObject saved = WebApiFixture.post("/wealth/coupon/save", otherToken, json("name", "foreign " + other.mobile).fluentPutAll(coupon).fluentPutAll(otherOrg));
		long foreignCoupon = saved.getJSONObject("data").getLongValue("id");
		assertEquals(-1L, post("/wealth/coupon/couponCode/findlist", json("couponId", foreignCoupon)).getLongValue("code"));
		// the codes are downloaded only with the download permission
		long ownCoupon = ok("/wealth/coupon/save", org("name", "own download " + staff.mobile).fluentPutAll(coupon)).getJSONObject("data").getLongValue("id");
		// The admin's own coupon cannot be downloaded, because start() did not grant the download
		// permission; the server answers with HTTP 403 rather than a JSON code.
		assertEquals(403, download(ownCoupon, token).statusCode());
		HttpResponse<String> codes = download(foreignCoupon, otherToken);
		assertEquals(200, codes.statusCode());
		assertTrue(codes.headers().firstValue("content-disposition").isPresent());

		// A gift bag of the other company saved directly with status 0; changing its state is
		// refused, and its status must still read 0 afterwards.
		IGiftbagProductInfoDBLogic bags = WebApiFixture.get(IGiftbagProductInfoDBLogic.class);
		GiftbagProductInfoEntity bag = new GiftbagProductInfoEntity();
		bag.setOrgId(other.corpId);
		bag.setOrgType(CORP);
		bag.setName("foreign bag " + other.mobile);
		bag.setNstatus(0);
		bags.save(bag);
		assertEquals(-1L, post("/giftbag/changeState", json("id", bag.getId(), "nstatus", 1)).getLongValue("code"));
		assertEquals(0, ((GiftbagProductInfoEntity) bags.get(bag.getId())).getNstatus().intValue());
		// Two products of the admin's company; one is linked into the foreign bag directly, the
		// other is offered to it through the endpoint.
		OrgPdServiceEntity bagPd = service("foreign bag goods"), bagPd2 = service("foreign bag goods2");
		GiftbagPdLinkEntity link = new GiftbagPdLinkEntity();
		link.setGiftBagId(bag.getId());
		link.setGoodsId(bagPd.getId());
		link.setGoodsType(SERVICE);
		link.setTimes(1);
		WebApiFixture.get(IGiftbagPdLinkDBLogic.class).save(link);
		// Shared body for the gift-goods add calls: price policy 0 and 2 times.
		JSONObject times = json("pricePolicy", 0, "times", 2);
		// Adding new goods to the foreign bag, updating the existing link through its id, and
		// deleting that link are each refused with -1.
		assertEquals(-1L, post("/giftbag/giftgoods/add", goods("goodsId", "goodsType", bagPd2, "giftBagId", bag.getId()).fluentPutAll(times)).getLongValue("code"));
		assertEquals(-1L, post("/giftbag/giftgoods/add", json("id", link.getId()).fluentPutAll(times)).getLongValue("code"));
		assertEquals(-1L, post("/giftbag/giftgoods/dele", json("id", link.getId())).getLongValue("code"));
		// The company's own bag, also saved directly with status 0, changes to status 1 through
		// the same endpoint.
		GiftbagProductInfoEntity own = new GiftbagProductInfoEntity();
		own.setOrgId(corpId);
		own.setOrgType(CORP);
		own.setName("own bag " + staff.mobile);
		own.setNstatus(0);
		bags.save(own);
		ok("/giftbag/changeState", json("id", own.getId(), "nstatus", 1));
		assertEquals(1, ((GiftbagProductInfoEntity) bags.get(own.getId())).getNstatus().intValue());
		// Removed after the check, so the company's gift-bag list keeps the single bag that
		// shopWindowGroupsHotGoodsGiftbags counts.
		bags.delete(own);
	}

	/** GET of the coupon codes download, the token in the query as a browser link sends it */
	static HttpResponse<String> download(long couponId, String token) throws Exception {
		// Fixed local address and context path, the same as upload() uses; the token is
		// URL-encoded as UTF-8 so that characters such as + or = survive in the query.
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr/wealth/coupon/couponCode/download?couponId=" + couponId
				+ "&Authorization=" + URLEncoder.encode(token, "UTF-8"))).GET().build();
		// A new HttpClient per call; the body is read as a string whatever the status, so a 403
		// can be checked without parsing it.
		return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void buyGiveWithBadGiftLeavesNoActivity() throws Exception {
		// The gift entry below has no giveCount, which the save refuses with -23.
		OrgPdServiceEntity buy = service("bad gift buy"), give = service("bad gift give");
		String title = "bad gift " + staff.mobile;
		// a gift without a count is refused, and no activity of that title is left
		assertEquals(-23L, post("/activity/buygive/save", org("title", title, "buyGoodsId", buy.getId(), "buyGoodsType", SERVICE, "buyCount", 1,
				"goodsList", new JSONArray().fluentAdd(goods("giveGoodsId", "giveGoodsType", give)))).getLongValue("code"));
		// Listing by the exact title finds nothing, so the refused save left no activity behind.
		assertEquals(0L, ok("/activity/buygive/findlist", org("title", title)).getLongValue("count"));
	}

	/** a text file posted as the multipart form field "files" */
	static JSONObject upload(String path, String text) throws Exception {
		// The boundary is built from System.nanoTime() so that it is unlikely to appear inside the
		// uploaded text.
		String boundary = "b" + System.nanoTime();
		// Multipart framing uses CRLF line ends: the part headers, a blank line, the text, then
		// the closing boundary with a trailing "--".
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"codes.txt\"\r\nContent-Type: text/plain\r\n\r\n" + text
				+ "\r\n--" + boundary + "--\r\n";
		// Unlike download(), the token goes in the Authorization header.
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr" + path)).header("Authorization", token)
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build();
		// The response body is parsed as JSON, so a non-JSON error page makes parseObject fail
		// here instead of in an assertion.
		return JSONObject.parseObject(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body());
	}

	/** a WeChat customer of the company */
	static OrgUser4WechatEntity wechatUser() {
		// Saved with the company as both corp and org, and with a name and openId tied to the
		// admin's mobile.
		OrgUser4WechatEntity user = new OrgUser4WechatEntity();
		user.setCorpId(corpId);
		user.setOrgId(corpId);
		user.setOrgType(CORP);
		user.setUserName("wx " + staff.mobile);
		user.setOpenId("open" + staff.mobile);
		return WebApiFixture.get(IOrgUser4WechatLogic.class).save(user);
	}

	@Test
	public void couponsWalletsPoints() throws Exception {
		// The coupon is saved over HTTP with money 10.0, and the DB logic reads it back as 1000,
		// so the save multiplies the amount by 100.
		long now = System.currentTimeMillis();
		String name = "coupon " + staff.mobile;
		JSONObject coupon = json("name", name, "money", 10.0, "limitCount", 3, "startTime", now, "endTime", now + 86400000L);
		long couponId = ok("/wealth/coupon/save", org().fluentPutAll(coupon)).getJSONObject("data").getLongValue("id");
		assertEquals(1000L, WebApiFixture.get(IOrgCouponDBLogic.class).get(couponId).getMoney().longValue());
		// Saving the same coupon again, with the same name, is refused with -1.
		assertEquals(-1L, post("/wealth/coupon/save", org().fluentPutAll(coupon)).getLongValue("code"));
		JSONObject codes = null;
		// Codes are generated in the background: the list is polled up to 50 times, sleeping 100
		// ms after each read, until it holds at least 2 codes. This gives about five seconds.
		for (int i = 0; i < 50 && (codes == null || codes.getLongValue("count") < 2); i++, Thread.sleep(100))
			codes = ok("/wealth/coupon/couponCode/findlist", json("couponId", couponId));
		// The count must fall between 1 and the coupon's limitCount of 3, and each code ends with
		// the coupon id.
		assertTrue(codes.toJSONString(), codes.getLongValue("count") > 0 && codes.getLongValue("count") <= 3);
		assertTrue(codes.getJSONArray("data").getJSONObject(0).getString("code").endsWith("" + couponId));

		// The two lines A1 and A2 are imported as two codes, reported in the message with the
		// count 2; A2 can then be found by its code.
		assertEquals("成功导入数量:2\n", upload("/wealth/coupon/couponCode/" + couponId + "/import", "A1\nA2\n").getString("msg"));
		assertEquals(1L, ok("/wealth/coupon/couponCode/findlist", json("couponId", couponId, "code", "A2")).getLongValue("count"));
		// Importing into an id 100000 above the coupon's own is refused with -1.
		assertEquals(-1L, upload("/wealth/coupon/couponCode/" + (couponId + 100000) + "/import", "A1\n").getLongValue("code"));

		// a list naming unknown goods leaves the coupon's goods as they were
		OrgPdServiceEntity couponGoods = service("coupon goods");
		// One product is linked to the coupon; the refused add2 with an id 100000 above the
		// product's own must leave exactly that one link.
		ok("/wealth/couponGoodsLink/couponGoods/add2", json("couponId", couponId, "goodsList", new JSONArray().fluentAdd(goods("goodsId", "goodsType", couponGoods))));
		JSONArray unknown = new JSONArray().fluentAdd(json("goodsId", couponGoods.getId() + 100000, "goodsType", SERVICE));
		assertEquals(-1L, post("/wealth/couponGoodsLink/couponGoods/add2", json("couponId", couponId, "goodsList", unknown)).getLongValue("code"));
		assertEquals(1L, ok("/wealth/couponGoodsLink/findlist", json("couponId", couponId)).getLongValue("count"));

		// A WeChat customer receives 2 coupons, but only after the coupon's status is changed to
		// 1; the customer then holds a single record with a count of 2, and the used log shows one
		// entry.
		OrgUser4WechatEntity user = wechatUser();
		JSONObject give = json("toUserId", user.getId(), "toUserType", WECHAT_USER, "couponId", couponId, "count", 2);
		// a coupon not on sale is not given
		assertEquals(-1L, post("/user/coupon/give", give).getLongValue("code"));
		ok("/wealth/coupon/changeState", json("id", couponId, "nstatus", 1));
		ok("/user/coupon/give", give);
		JSONObject held = ok("/user/coupon/findlist", json("userId", user.getId(), "userType", WECHAT_USER));
		assertEquals(1L, held.getLongValue("count"));
		assertEquals(2, held.getJSONArray("data").getJSONObject(0).getIntValue("count"));
		JSONObject used = ok("/user/coupon/usedlog/findlist", org("couponId", couponId));
		assertEquals(1L, used.getLongValue("count"));

		JSONObject wallet = json("userId", user.getId(), "userType", WECHAT_USER);
		// Two gifts of 5.5 and 1.0 add up to a giftMoney of 6.5, and each gift writes one wallet
		// log line, so 2 lines are listed.
		ok("/user/wallet/giveMoney", json("money", 5.5).fluentPutAll(wallet));
		ok("/user/wallet/giveMoney", json("money", 1.0).fluentPutAll(wallet));
		assertEquals(6.5, ok("/user/wallet/getInfo", wallet).getJSONObject("data").getDoubleValue("giftMoney"), 0.001);
		assertEquals(2L, ok("/user/walletlog/findlist", org().fluentPutAll(wallet)).getLongValue("count"));
		// A gift of 1001.0 is refused with -1, while the smaller gifts above passed.
		assertEquals(-1L, post("/user/wallet/giveMoney", json("money", 1001.0).fluentPutAll(wallet)).getLongValue("code"));

		// A recharge log written directly with an order code made from the admin's mobile; the
		// list for the customer must return it first.
		UserRechargeLogEntity recharge = new UserRechargeLogEntity();
		recharge.setCorpId(corpId);
		recharge.setUserId(user.getId());
		recharge.setUserType(WECHAT_USER);
		recharge.setOrderCode("R" + staff.mobile);
		WebApiFixture.get(IUserRechargeLogDBLogic.class).save(recharge);
		JSONObject recharges = ok("/user/rechargeLog/findlist", org().fluentPutAll(wallet));
		assertEquals("R" + staff.mobile, recharges.getJSONArray("data").getJSONObject(0).getString("orderCode"));

		// Points of 300 are set on a new product; saving them again for the same goods is refused
		// with -20, and a minPoints filter of 100 still includes the 300.
		OrgPdServiceEntity pd = service("points");
		ok("/eshop/points/save", goods("goodsId", "goodsType", pd, "points", 300));
		assertEquals(-20L, post("/eshop/points/save", goods("goodsId", "goodsType", pd, "points", 300)).getLongValue("code"));
		JSONObject points = ok("/eshop/points/findlist", org("minPoints", 100));
		assertEquals(1L, points.getLongValue("count"));
		assertEquals(300, points.getJSONArray("data").getJSONObject(0).getIntValue("points"));
	}

	static long tomorrowAt(int hour) {
		// Uses the default time zone; adding one day before setting the fields moves correctly
		// across month and year ends.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Clearing minutes, seconds and milliseconds gives an exact hour, e.g. tomorrowAt(10) is
		// 10:00:00.000 tomorrow in epoch milliseconds.
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	static HouseWorkerUserEntity worker(String mobile) {
		// A worker of the company, saved as an official employee with a delete time of 0.
		HouseWorkerUserEntity worker = new HouseWorkerUserEntity();
		worker.setCorpId(corpId);
		worker.setOrgId(corpId);
		worker.setOrgType(CORP);
		worker.setUserName("worker " + mobile);
		worker.setMobile(mobile);
		worker.setEmployeeType(EmployeeTypeEnum.official.getIndex());
		worker.setDeleteTime(0L);
		return WebApiFixture.get(IHouseWorkerUserLogic.class).save(worker);
	}

	/** a service order of a telephone customer saved by the admin: 2 hours at 50 yuan, booked tomorrow at 10 */
	static HouseServiceOrderEntity order() throws Exception {
		// A telephone customer with an address is created first, because the order save refers to
		// both by id.
		OrgUser4TelEntity customer = new OrgUser4TelEntity();
		customer.setCorpId(corpId);
		customer.setOrgId(corpId);
		customer.setOrgType(CORP);
		customer.setUserName("customer " + staff.mobile);
		// The first three digits of the admin's mobile are replaced with 138, keeping the
		// customer's number tied to this fixture.
		customer.setTel("138" + staff.mobile.substring(3));
		WebApiFixture.get(IOrgUser4TelLogic.class).save(customer);
		UserAddressEntity address = new UserAddressEntity();
		address.setCorpId(corpId);
		address.setUserId(customer.getId());
		address.setUserType(UserTypeEnum.telUser4Org.getIndex());
		address.setCity("C");
		address.setAddress("1 Road");
		WebApiFixture.get(IUserAddressLogic.class).save(address);
		OrgPdServiceEntity pd = service("order" + SEQ.incrementAndGet());
		// An hourly price of 5000 for one unit, saved directly for the new product; the order
		// below asks for 2.0 hours, and serviceOrderSavedAndDispatched expects a payment of 10000
		// = 5000 × 2.
		GoodsPriceEntity price = new GoodsPriceEntity();
		price.setGoodsId(pd.getId());
		price.setGoodsType(SERVICE);
		price.setPricePolicy(PricePolicyEnum.hour.getIndex());
		price.setTimes(1);
		price.setPrice(5000);
		price.setPerunit("hour");
		WebApiFixture.get(IGoodsPriceLogic.class).save(price);
		// The order is booked for 10:00 tomorrow, a time that the dispatch and auto-dispatch
		// requests repeat.
		JSONObject data = ok("/order/workerhouse/normal/save", org("goodsId", pd.getId(), "customerUserId", customer.getId(), "customerUserType",
				UserTypeEnum.telUser4Org.getIndex(), "customerTelephone", customer.getTel(), "customerAddressid", address.getId(), "customerAddress", "1 Road", "goodsValue", 2.0,
				"pricePolicy", PricePolicyEnum.hour.getIndex(), "bookTime", tomorrowAt(10))).getJSONObject("data");
		// The order is read back through the logic bean, so callers see the fields the server
		// filled in, such as code, payment and progress.
		return WebApiFixture.get(IHouseServiceOrderLogic.class).get(data.getLong("id"));
	}

	/** the work efficiency of the order's product, as one-click dispatch needs */
	static void efficiency(HouseServiceOrderEntity order) {
		// The range 0 to 10 with efficiency value 1 uses the hourly price policy, the same one
		// order() prices with.
		GoodsWorkEfficiencyEntity efficiency = new GoodsWorkEfficiencyEntity();
		efficiency.setGoodsId(order.getGoodsId());
		efficiency.setGoodsType(SERVICE);
		efficiency.setPricePolicy(PricePolicyEnum.hour.getIndex());
		efficiency.setMinGoodsValue(0);
		efficiency.setMaxGoodsValue(10);
		efficiency.setEfficiencyValue(1);
		WebApiFixture.get(IGoodsWorkEfficiencyDBLogic.class).save(efficiency);
	}

	static JSONArray workers(HouseWorkerUserEntity... workers) {
		// Each worker becomes a {houseWorkerId} entry, the form the dispatch request expects under
		// orderhouseworkerlinkvo.
		JSONArray list = new JSONArray();
		for (HouseWorkerUserEntity w : workers)
			list.add(json("houseWorkerId", w.getId()));
		return list;
	}

	@Test
	public void serviceOrderSavedAndDispatched() throws Exception {
		HouseServiceOrderEntity order = order();
		// The payment is 10000 = 5000 × 2, the order starts with progress none, and the order
		// belongs to the admin's company.
		assertEquals(10000L, order.getPayment().longValue());
		assertEquals(corpId, order.getCorpId().longValue());
		assertEquals(Order4ProgressEnum.none.getIndex(), order.getOrderProgress().intValue());
		// The order is found by code through the info endpoint and through the filtered list; the
		// modify call changes only desc1, which the DB read confirms.
		JSONObject info = ok("/order/workerhouse/normal/info", json("code", order.getCode())).getJSONObject("data");
		assertEquals(order.getId(), info.getLong("id"));
		assertEquals(1L, ok("/order/workerhouse/normal/findlist", org("code", order.getCode())).getLongValue("count"));
		ok("/order/workerhouse/normal/modify", json("id", order.getId(), "desc1", "ring twice"));
		assertEquals("ring twice", WebApiFixture.get(IHouseServiceOrderLogic.class).get(order.getId()).getDesc1());

		HouseWorkerUserEntity w1 = worker("137" + staff.mobile.substring(3)), w2 = worker("136" + staff.mobile.substring(3));
		// Both workers are dispatched at the booked 10:00; the same request moved one minute later
		// (60000 ms) is refused with -1.
		JSONObject dispatch = json("code", order.getCode(), "bookTime", tomorrowAt(10), "orderhouseworkerlinkvo", workers(w1, w2));
		// bookings are on the half hour between 7 and 21
		assertEquals(-1L, post("/order/workerhouse/normal/dispatch/houseworker", json().fluentPutAll(dispatch).fluentPut("bookTime", tomorrowAt(10) + 60000))
				.getLongValue("code"));
		ok("/order/workerhouse/normal/dispatch/houseworker", dispatch);
		List<HouseWorkerOrderLinkEntity> links = WebApiFixture.get(IHouseWorkerOrderLinkLogic.class).getLinksByOrder(order.getId());
		assertEquals(2, links.size());
		// Dispatch creates two links and splits the share evenly: 5000 each. The order moves to
		// wait_sure with a workersCount of 2.
		assertEquals(5000, links.get(0).getDividedRatio().intValue());
		order = WebApiFixture.get(IHouseServiceOrderLogic.class).get(order.getId());
		assertEquals(Order4ProgressEnum.wait_sure.getIndex(), order.getOrderProgress().intValue());
		assertEquals(2, order.getWorkersCount().intValue());

		// one-click dispatch: the company's shift holding the booking and the product's work efficiency
		HouseServiceOrderEntity second = order();
		// The auto-dispatch batch holds one order with w1 as chief. It is refused with -1 before a
		// company shift and product efficiency exist, and succeeds once both are saved.
		JSONObject auto = json("dispatchList", new JSONArray().fluentAdd(json("serviceOrderId", second.getId(), "bookTime", tomorrowAt(10),
				"houseWorkerList", new JSONArray().fluentAdd(json("id", w1.getId(), "chief", 1)))));
		assertEquals(-1L, post("/order/workerhouse/business5/autoDispatch", auto).getLongValue("code"));
		OrgScheduleConfigEntity shift = new OrgScheduleConfigEntity();
		shift.setCorpId(corpId);
		shift.setOrgId(corpId);
		shift.setOrgType(CORP);
		// Start and end are minutes of the day: 480 to 720, i.e. 08:00 to 12:00, which holds the
		// 10:00 (600) booking, with room for up to 10 bookings.
		shift.setStartTime(8 * 60);
		shift.setEndTime(12 * 60);
		shift.setMaxBookOrderCount(10);
		WebApiFixture.get(IOrgScheduleConfigDBLogic.class).save(shift);
		efficiency(second);
		// The batch returns one result per order, each with its own code. This first one must be
		// 0, and w1 must then be linked to the order, which moves to wait_sure.
		JSONObject result = ok("/order/workerhouse/business5/autoDispatch", auto).getJSONArray("data").getJSONObject(0);
		assertEquals(result.toJSONString(), 0L, result.getLongValue("code"));
		assertEquals(w1.getId(), WebApiFixture.get(IHouseWorkerOrderLinkLogic.class).getLinksByOrder(second.getId()).get(0).getHouseWorkerId());
		assertEquals(Order4ProgressEnum.wait_sure.getIndex(), WebApiFixture.get(IHouseServiceOrderLogic.class).get(second.getId()).getOrderProgress().intValue());
		// one-click pre-dispatch offers a worker linked to the customers' addresses to one order of the batch only
		HouseServiceOrderEntity first = order(), third = order();
		// The 133 prefix makes this worker's mobile distinct from w1 and w2, so it can be searched
		// for in the pre-dispatch response.
		String mobile = "133" + staff.mobile.substring(3);
		HouseWorkerUserEntity linked = worker(mobile);
		IHouseServiceOrderLogic orders = WebApiFixture.get(IHouseServiceOrderLogic.class);
		// Both orders get the product's efficiency, an address link to the same worker, and the
		// same coordinates, written through update.
		for (HouseServiceOrderEntity o : List.of(first, third)) {
			efficiency(o);
			AddressWorkerLinkEntity link = new AddressWorkerLinkEntity();
			link.setAddressId(o.getCustomerAddressid());
			link.setUserId(linked.getId());
			link.setUserType(UserTypeEnum.houseworker.getIndex());
			WebApiFixture.get(IAddressWorkerLinkDBLogic.class).save(link);
			o.setCustomerLat(31200000L);
			o.setCustomerLng(121400000L);
			orders.update(o);
		}
		// The cache is cleared after the direct updates and before the endpoint reads the orders.
		orders.delAllCache();
		// The pre-dispatch returns one result per order (2 here), and the linked worker's mobile
		// appears in the worker list of exactly one of them.
		JSONArray results = ok("/order/workerhouse/business5/preAutoDispatch", json("orderIdList", List.of(first.getId(), third.getId())))
				.getJSONArray("data");
		assertEquals(2, results.size());
		assertEquals(1, results.stream().filter(r -> String.valueOf(((JSONObject) r).get("houseWorkerList")).contains(mobile)).count());
	}

	/** a product priced by home area is charged for the area of the customer's address, not for the quantity sent */
	@Test
	public void serviceOrderPricedByHomeArea() throws Exception {
		OrgUser4TelEntity customer = new OrgUser4TelEntity();
		customer.setCorpId(corpId);
		customer.setOrgId(corpId);
		customer.setOrgType(CORP);
		customer.setUserName("area " + staff.mobile);
		customer.setTel("133" + staff.mobile.substring(3));
		WebApiFixture.get(IOrgUser4TelLogic.class).save(customer);
		UserAddressEntity address = new UserAddressEntity();
		address.setCorpId(corpId);
		address.setUserId(customer.getId());
		address.setUserType(UserTypeEnum.telUser4Org.getIndex());
		address.setCity("C");
		address.setAddress("2 Road");
		// The address has a settlement area of 8000, which becomes the order's goods value in
		// place of the 2.0 sent.
		address.setSettlementArea(8000L);
		WebApiFixture.get(IUserAddressLogic.class).save(address);
		OrgPdServiceEntity pd = service("area" + SEQ.incrementAndGet());
		GoodsPriceEntity price = new GoodsPriceEntity();
		price.setGoodsId(pd.getId());
		price.setGoodsType(SERVICE);
		price.setPricePolicy(PricePolicyEnum.homeArea.getIndex());
		price.setTimes(1);
		// A price of 300 per unit area; the payment expected below is 24000 = 300 × 8000 / 100.
		price.setPrice(300);
		WebApiFixture.get(IGoodsPriceLogic.class).save(price);
		JSONObject data = ok("/order/workerhouse/normal/save", org("goodsId", pd.getId(), "customerUserId", customer.getId(), "customerUserType",
				UserTypeEnum.telUser4Org.getIndex(), "customerAddressid", address.getId(), "goodsValue", 2.0, "pricePolicy",
				PricePolicyEnum.homeArea.getIndex())).getJSONObject("data");
		HouseServiceOrderEntity order = WebApiFixture.get(IHouseServiceOrderLogic.class).get(data.getLong("id"));
		assertEquals(8000L, order.getGoodsValue().longValue());
		assertEquals(24000L, order.getPayment().longValue());
	}

	@Test
	public void workersOnOrder() throws Exception {
		HouseServiceOrderEntity order = order();
		// Two workers whose mobiles come from the 135 and 134 prefixes; the helper is added by
		// mobile with a 40.0 share.
		HouseWorkerUserEntity chief = worker("135" + staff.mobile.substring(3)), helper = worker("134" + staff.mobile.substring(3));
		// Before any dispatch, adding the helper is refused with -20, even with a made-up chief
		// link id.
		JSONObject add = json("orderCode", order.getCode(), "houseWorkerMobile", helper.getMobile(), "dividedRatio", 40.0);
		// no worker is added before the order is dispatched
		assertEquals(-20L, post("/order/workerhouse/worker/add/houseworker", json("othersWorkerList", new JSONArray().fluentAdd(json("id", 1L, "dividedRatio", 60.0)))
				.fluentPutAll(add)).getLongValue("code"));
		// Dispatching the chief alone creates its link. Adding the helper then sets the chief's
		// share to 60.0 and the helper's to 40.0, giving two links on the order and two rows in
		// the worker list.
		ok("/order/workerhouse/normal/dispatch/houseworker", json("code", order.getCode(), "bookTime", tomorrowAt(10), "orderhouseworkerlinkvo", workers(chief)));
		IHouseWorkerOrderLinkLogic links = WebApiFixture.get(IHouseWorkerOrderLinkLogic.class);
		HouseWorkerOrderLinkEntity chiefLink = links.getLinksByOrder(order.getId()).get(0);
		ok("/order/workerhouse/worker/add/houseworker", json("othersWorkerList", new JSONArray().fluentAdd(json("id", chiefLink.getId(), "dividedRatio", 60.0)))
				.fluentPutAll(add));
		assertEquals(2, links.getLinksByOrder(order.getId()).size());
		assertEquals(2L, ok("/order/workerhouse/worker/findlist", org("code", order.getCode())).getLongValue("count"));

		JSONObject work = json("houseWorkerOrderId", chiefLink.getId());
		// the worker has not accepted the order yet
		assertEquals(-20L, post("/order/workerhouse/worker/workerOrder/start", work).getLongValue("code"));
		// Starting work is refused with -20 while the chief's link has not been accepted. The link
		// is read fresh and set to sured directly, after which the start succeeds and the order
		// moves to working.
		chiefLink = links.get(chiefLink.getId());
		chiefLink.setOrderProgress(Order4ProgressEnum.sured.getIndex());
		links.update(chiefLink);
		ok("/order/workerhouse/worker/workerOrder/start", work);
		assertEquals(Order4ProgressEnum.working.getIndex(), WebApiFixture.get(IHouseServiceOrderLogic.class).get(order.getId()).getOrderProgress().intValue());
		// Finishing the chief's link alone moves both the link and the order to finished, while
		// the helper's link is still open.
		ok("/order/workerhouse/worker/workerOrder/finish", work);
		assertEquals(Order4ProgressEnum.finished.getIndex(), links.get(chiefLink.getId()).getOrderProgress().intValue());
		assertEquals(Order4ProgressEnum.finished.getIndex(), WebApiFixture.get(IHouseServiceOrderLogic.class).get(order.getId()).getOrderProgress().intValue());

		// the audit of the finished order waits for every worker and sets their shares
		HouseWorkerOrderLinkEntity helperLink = links.getLinksByOrder(order.getId()).stream().filter(l -> !l.getId().equals(work.getLong("houseWorkerOrderId")))
				.findFirst().get();
		// Audit shares of 70.0 and 30.0, sent with each link id and worker mobile.
		JSONObject audit = json("orderCode", order.getCode(), "auditState", AuditStateEnum.Pass.getIndex(), "workerOrderList", new JSONArray()
				.fluentAdd(json("id", chiefLink.getId(), "dividedRatio", 70.0, "houseWorkerMobile", chief.getMobile()))
				.fluentAdd(json("id", helperLink.getId(), "dividedRatio", 30.0, "houseWorkerMobile", helper.getMobile())));
		// The first audit is refused with -20 because the helper's link is not finished; marking
		// it finished directly lets the same request pass.
		assertEquals(-20L, post("/order/workerhouse/normal/mgr/audit/serviceOrder", audit).getLongValue("code"));
		helperLink.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		links.update(helperLink);
		ok("/order/workerhouse/normal/mgr/audit/serviceOrder", audit);
		assertEquals(AuditStateEnum.Pass.getIndex(), WebApiFixture.get(IHouseServiceOrderLogic.class).get(order.getId()).getAuditState().intValue());
		// The order's audit state becomes Pass, and the chief's stored share is 7000, i.e. 70.0 ×
		// 100.
		assertEquals(7000, links.get(chiefLink.getId()).getDividedRatio().intValue());
	}

	@Test
	public void bookingSmsValueAddedComments() throws Exception {
		// the schedule lives in the center (Ice); without a center running the lookup ends in the system error
		JSONObject schedule = org("startDayTime", tomorrowAt(0), "endDayTime", tomorrowAt(23));
		// Without endDayTime the schedule lookup is refused with -10; with both ends given it
		// reaches the lookup and returns the system error code.
		assertEquals(-10L, post("/order/book/business/getBookScheduleInfo", org("startDayTime", tomorrowAt(0))).getLongValue("code"));
		assertEquals(AppConstant.RESPONSE_CODE_SYS_ERROR.longValue(), post("/order/book/business/getBookScheduleInfo", schedule).getLongValue("code"));

		HouseServiceOrderEntity order = order();
		// OutsideStandIn receives the SMS request. The finally block stops it even when the
		// assertion fails, so the port is free for later starts.
		OutsideStandIn outside = outside();
		try {
			ok("/order/workerhouse/business/tips/sms/serviceTime", json("code", order.getCode(), "tipType", 1));
			// The recorded requests must include one to a path containing /sms that carries the
			// customer's telephone.
			assertTrue(outside.requests().toString(), outside.requests().stream().anyMatch(r -> r.contains("/sms") && r.contains(order.getCustomerTelephone())));
		} finally {
			outside.stop();
		}
		// Reads up to five order logs of the order; exactly one is expected, and its text names
		// the order's goods.
		List<OrderLogEntity> logs = WebApiFixture.get(IOrderLogLogic.class).findWhere(OrderLogEntity.class, Wheres.where().equal("orderId", order.getId()), 0, 5);
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).getLogText(), logs.get(0).getLogText().contains(order.getGoodsName()));
		// a comment tip waits for the order to finish
		assertEquals(-10L, post("/order/workerhouse/business/tips/sms/commentOrder", json("code", order.getCode())).getLongValue("code"));

		// A value-added log for a booking-time change, saved directly; its list returns the order
		// under orderVO, and the red-packet list for the same order is empty.
		OrderValueAddedLogEntity added = new OrderValueAddedLogEntity();
		added.setCorpId(corpId);
		added.setOrderId(order.getId());
		added.setOrderType(OrderTypeEnum.service.getIndex());
		added.setValueAddedType(OrderValueAddedTypeEnum.modifyBookTime4ServiceOrder.getIndex());
		added.setCustomerUserId(order.getCustomerUserId());
		added.setCustomerUserType(order.getCustomerUserType());
		added.setCreateTime(System.currentTimeMillis());
		WebApiFixture.get(IOrderValueAddedLogDBLogic.class).save(added);
		JSONObject values = ok("/order/addedValue/modifyBookTime/findlist", json("orderId", order.getId()));
		assertEquals(1L, values.getLongValue("count"));
		assertEquals(order.getId(), values.getJSONArray("data").getJSONObject(0).getJSONObject("orderVO").getLong("id"));
		assertEquals(0L, ok("/order/addedValue/redPackets4book/findlist", json("orderId", order.getId())).getLongValue("count"));

		// A comment with score 2, saved directly, is read back by order code.
		OrderCommentLogEntity comment = new OrderCommentLogEntity();
		comment.setOrderId(order.getId());
		comment.setOrderType(OrderTypeEnum.service.getIndex());
		comment.setCommentType(CommentTypeEnum.all.getIndex());
		comment.setScore(2);
		comment.setComment("late");
		WebApiFixture.get(IOrderCommentLogLogic.class).save(comment);
		assertEquals(2, ok("/order/comment/serviceOrder/comments/get", json("code", order.getCode())).getJSONObject("data").getIntValue("score"));
		// A reset with a score of 6 is refused with -1; a reset with a score of 5 updates both the
		// comment log and the order's commentScore.
		assertEquals(-1L, post("/order/comment/serviceOrder/comments/reset", json("orderId", order.getId(), "orderType", OrderTypeEnum.service.getIndex(), "score", 6))
				.getLongValue("code"));
		ok("/order/comment/serviceOrder/comments/reset", json("orderId", order.getId(), "orderType", OrderTypeEnum.service.getIndex(), "score", 5, "comment", "fine"));
		assertEquals(5, WebApiFixture.get(IOrderCommentLogLogic.class).get(comment.getId()).getScore().intValue());
		assertEquals(5, WebApiFixture.get(IHouseServiceOrderLogic.class).get(order.getId()).getCommentScore().intValue());
	}

	/** the stand-in for SMS and short URLs, waiting while another test JVM holds its port */
	static OutsideStandIn outside() throws Exception {
		// Tries to bind the fixed port, sleeping one second after each BindException. After the
		// failure where i is 61, the 62nd attempt, the exception is rethrown; any other failure
		// propagates at once.
		for (int i = 0;; i++) {
			try {
				return OutsideStandIn.start(OutsideStandIn.PORT);
			} catch (BindException busy) {
				if (i > 60)
					throw busy;
				Thread.sleep(1000);
			}
		}
	}

	@Test
	public void eshopOrdersListedAndAudited() throws Exception {
		HouseServiceOrderEntity order = order();
		// A paid e-shop order of 10000, written directly, whose code is made from the service
		// order's code.
		OrgElectricalOrderEntity eorder = new OrgElectricalOrderEntity();
		eorder.setCorpId(corpId);
		eorder.setOrgId(corpId);
		eorder.setOrgType(CORP);
		eorder.setCode("E" + order.getCode());
		eorder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
		eorder.setPayTime(System.currentTimeMillis());
		eorder.setPayment(10000L);
		eorder.setActualPayment(10000L);
		eorder.setCreateTime(System.currentTimeMillis());
		WebApiFixture.get(IOrgElectricalOrderDBLogic.class).save(eorder);
		IHouseServiceOrderLogic orders = WebApiFixture.get(IHouseServiceOrderLogic.class);
		// The service order is tied to the e-shop order by its code; the audit, expiration and
		// payment steps below reach it through this link.
		order.setEorderCode(eorder.getCode());
		orders.update(order);

		JSONObject list = ok("/order/electrical/normal/findlist", org());
		assertEquals(1L, list.getLongValue("count"));
		assertEquals(eorder.getCode(), list.getJSONArray("data").getJSONObject(0).getString("code"));
		// Without keys the auto-audit is refused with -2; with keys it returns at once and the
		// audit runs later.
		assertEquals(-2L, post("/order/electrical/normal2/autoAuditOrder", json()).getLongValue("code"));
		// the paid e-shop order passes the financial audit of its service orders, in the background
		ok("/order/electrical/normal2/autoAuditOrder", json("keys", "AUTO_AUDIT_KEY_PLACEHOLDER"));
		// Polls up to 50 times at 100 ms for the service order's financial audit state to become
		// Pass.
		for (int i = 0; i < 50 && orders.get(order.getId()).getFinancialAuditState() != AuditStateEnum.Pass.getIndex(); i++)
			Thread.sleep(100);
		assertEquals(AuditStateEnum.Pass.getIndex(), orders.get(order.getId()).getFinancialAuditState().intValue());
		// without a time given, the first pending service order expires 30 days on, not now
		ok("/order/electrical/normal/expiration/edit", json("code", eorder.getCode()));
		// Expiring with no time given sets the service order's goods expiration to more than 29
		// days ahead.
		assertTrue(orders.get(order.getId()).getGoodsExpirationTime() > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(29));
		// a given goods with no bought line shares no payment
		OrderProductLinkEntity given = new OrderProductLinkEntity();
		// A given line (UserWealthDoType give) carrying a payment of 5000 and no bought line;
		// after recomputation, the service order's actual payment is 0.
		given.setOrderId(eorder.getId());
		given.setOrderType(OrderTypeEnum.eshop.getIndex());
		given.setGoodsId(order.getGoodsId());
		given.setGoodsType(order.getGoodsType());
		given.setPayment(5000L);
		given.setUserWealthDoType(UserWealthDoTypeEnum.give.getIndex());
		WebApiFixture.get(IOrderProductLinkDBLogic.class).save(given);
		ok("/order/electrical/normal/order/computePayment", json("code", eorder.getCode()));
		assertEquals(0L, orders.get(order.getId()).getActualPayment().longValue());
	}

	@Test
	public void eshopOrdersListedWithoutOrgType() throws Exception {
		// The e-shop order list must succeed when only orgId is sent.
		ok("/order/electrical/normal/findlist", json("orgId", corpId));
	}

	@Test
	public void refusals() throws Exception {
		JSONObject query = org();
		// Without a token the request is refused with -100000.
		assertEquals(-100000L, WebApiFixture.post("/activity/buygive/findlist", null, query).getLongValue("code"));
		String other = new WebApiFixture("user.wealth.wallet.view").login();
		// A user holding only the wallet view permission is refused with -200000 on the order save
		// and the coupon save.
		assertEquals(-200000L, WebApiFixture.post("/order/workerhouse/normal/save", other, query).getLongValue("code"));
		assertEquals(-200000L, WebApiFixture.post("/wealth/coupon/save", other, query).getLongValue("code"));
		// a sys admin may not run the company's activities and gift bags
		String sys = new WebApiFixture("org.activity.limitbuy.edit").login();
		// The fixture user is not moved to the company as in start(), and its limit-buy save is
		// refused with -1.
		assertEquals(-1L, WebApiFixture.post("/activity/limitbuy/save", sys, org("title", "t", "limitCount", 1)).getLongValue("code"));
		// missing fields
		assertEquals(-1L, post("/order/workerhouse/normal/save", org("goodsId", 1L)).getLongValue("code"));
		// Requests lacking required fields are each refused with -1: an order save with only
		// goodsId, a group list with no org, and a coupon gift with only couponId.
		assertEquals(-1L, post("/product/group/findlist", json()).getLongValue("code"));
		assertEquals(-1L, post("/user/coupon/give", json("couponId", 1L)).getLongValue("code"));
	}
}
