/*
 * Runs end-to-end checks against the live management app. Each test drives it over HTTP through
 * WebApiFixture.post, then reads back or writes rows directly through the shared Guice injector.
 * One staff fixture, built in start before any test, supplies the company, admin mobile and corp
 * id that the shop and dispatch tests share. Other tests build their own fixture, so their counts
 * only see their own fresh company. Responses report success or refusal in the body's code field,
 * with 0 for success, so the checks read that field rather than the HTTP status.
 */
package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.mycommon.application.AppLauncher;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HKWebMgrApp started by its launcher with its shipped config (port 8090), on MariaDB and Redis
 * (scripts/services.sh): an admin logs in and saves and lists a shop; requests without a token
 * or without the permission are refused.
 */
public class HKWebMgrAppTest {

	/**
	 * Shared by all tests in the class; its admin holds only the two shop permissions.
	 */
	static WebApiFixture staff;
	static Injector injector;
	static String mobile;
	static Long corpId;

	@BeforeClass
	public static void start() {
		// With only center.shop.edit and center.shop.view granted, the coupon list route in
		// refusals is expected to answer -200000 even with a valid token.
		staff = new WebApiFixture("center.shop.edit", "center.shop.view");
		injector = WebApiFixture.injector;
		mobile = staff.mobile;
		corpId = staff.corpId;
	}

	static JSONObject post(String path, String token, Object body) throws Exception {
		return WebApiFixture.post(path, token, body);
	}

	static String login(String password) throws Exception {
		return staff.login(password);
	}

	@Test
	public void adminSavesAndListsShop() throws Exception {
		String token = login("secret");
		assertNotNull(token);
		// Coordinates are sent as decimal degrees; the stored form is checked at the end of the
		// test.
		JSONObject shop = new JSONObject().fluentPut("name", "shop " + mobile).fluentPut("address", "1 Road").fluentPut("province", "P")
				.fluentPut("city", "C").fluentPut("district", "D").fluentPut("lat", 31.2).fluentPut("lng", 121.4);
		assertEquals(0L, post("/shop/save", token, shop).getLongValue("code"));

		JSONObject list = post("/shop/findlist", token, new JSONObject().fluentPut("orgType", OrgTypeEnum.corp.getIndex()).fluentPut("pageNum", 0));
		assertEquals(0L, list.getLongValue("code"));
		// The count is exactly 1 because the staff fixture's company is new and no other test
		// saves a shop in it.
		assertEquals(1L, list.getLongValue("count"));
		JSONArray data = list.getJSONArray("data");
		assertEquals("shop " + mobile, data.getJSONObject(0).getString("name"));
		ShopInfoEntity stored = injector.getInstance(IShopLogic.class).get(data.getJSONObject(0).getLong("id"));
		assertEquals(corpId, stored.getCorpId());
		// The stored longitude is the sent degrees scaled by one million: 121.4 × 1,000,000 =
		// 121400000.
		assertEquals(Long.valueOf(121400000L), stored.getLng());
	}

	@Test
	public void refusals() throws Exception {
		// A wrong password gives a non-zero code, which the fixture's login turns into null.
		assertEquals(null, login("wrong"));
		JSONObject query = new JSONObject().fluentPut("orgType", OrgTypeEnum.corp.getIndex());
		// no token: the controller's login check
		assertEquals(-100000L, post("/shop/findlist", null, query).getLongValue("code"));
		// no token / no permission: the ShiroFilter on a permission-guarded route
		assertEquals(-100000L, post("/product/coupon/findlist", null, query).getLongValue("code"));
		// A valid login without the coupon permission gets -200000, which keeps it apart from the
		// -100000 of a missing token.
		assertEquals(-200000L, post("/product/coupon/findlist", login("secret"), query).getLongValue("code"));
	}

	/** a phone customer of the fixture's corp with one address, saved by the route */
	static void telUser(WebApiFixture clerk, String token, String tel, String address) throws Exception {
		// The address is sent inside a one-element userAddress array, with the fixture's corp as
		// orgId so the user belongs to that company.
		JSONObject addr = new JSONObject().fluentPut("province", "P").fluentPut("city", "C").fluentPut("district", "D")
				.fluentPut("community", "Garden").fluentPut("address", address).fluentPut("lat", 31.2).fluentPut("lng", 121.4);
		JSONObject body = new JSONObject().fluentPut("orgId", clerk.corpId).fluentPut("orgType", OrgTypeEnum.corp.getIndex())
				.fluentPut("userName", "user " + tel).fluentPut("tel", tel).fluentPut("userAddress", new JSONArray().fluentAdd(addr));
		assertEquals(0L, post("/user/teluser/save", token, body).getLongValue("code"));
	}

	@Test
	public void searchesFilterByAddressAloneAndWithoutOrderType() throws Exception {
		// A new fixture gives this test its own company, so the address search counts only the two
		// users saved below.
		WebApiFixture clerk = new WebApiFixture("org.teluser.view", "org.teluser.edit", "org.finance.iolog.view");
		String token = clerk.login();
		// The tel numbers swap the mobile's 139 prefix for 137 and 136, e.g. mobile 13901234568
		// gives 13701234568, so they stay unique per fixture.
		telUser(clerk, token, "137" + clerk.mobile.substring(3), "Lane 1 No. 101");
		telUser(clerk, token, "136" + clerk.mobile.substring(3), "Road 9 No. 202");
		JSONObject query = new JSONObject().fluentPut("orgId", clerk.corpId).fluentPut("orgType", OrgTypeEnum.corp.getIndex());
		// fluentPut changes query in place and returns it; the filter Lane 1 matches only the
		// first user's address, so one row is expected.
		JSONObject list = post("/user/teluser/findlist", token, query.fluentPut("address", "Lane 1"));
		assertEquals(1L, list.getLongValue("count"));
		assertEquals(1, list.getJSONArray("data").size());
		// the contract filter without an order type is ignored, not a failure
		assertEquals(0L, post("/finance/iolog/findlist", token, new JSONObject().fluentPut("isContractOrder", 1)).getLongValue("code"));
	}

	@Test
	public void partnerStatsCountEachContractAndEshopOrderOnce() throws Exception {
		WebApiFixture partner = new WebApiFixture("bpmgr.serviceOrder.modify.salesman");
		long bpId = partner.corpId;
		IPlatformUserLogic users = injector.getInstance(IPlatformUserLogic.class);
		PlatformUserEntity user = users.get(partner.userId);
		// Turns the fixture admin into a business partner user whose orgId is its own corp id, the
		// same value used as bpId on both orders below.
		user.setOrgType(OrgTypeEnum.businessPartners.getIndex());
		user.setOrgId(bpId);
		users.update(user);

		ContractInfoEntity contract = new ContractInfoEntity();
		contract.setCode("BP" + partner.mobile);
		contract.setCorpId(partner.corpId);
		contract.setBpId(bpId);
		// The stats below expect 10000 back as 100.0 and 5000 as 50.0, a division by 100.
		contract.setPayment(10000L);
		contract.setActualPayment(10000L);
		injector.getInstance(IContractInfoDBLogic.class).save(contract);
		OrgElectricalOrderEntity eorder = new OrgElectricalOrderEntity();
		eorder.setCode("E" + partner.mobile);
		eorder.setCorpId(partner.corpId);
		eorder.setBpId(bpId);
		eorder.setPayment(5000L);
		eorder.setActualPayment(5000L);
		injector.getInstance(IOrgElectricalOrderDBLogic.class).save(eorder);
		// two goods of the same category in the contract, two service orders of it in the e-shop order
		for (int i = 0; i < 2; i++) {
			ContractGoodsLinkEntity link = new ContractGoodsLinkEntity();
			// contract.getId() is read after save, so the test relies on that save filling the
			// generated id.
			link.setContractId(contract.getId());
			link.setGoodsId(100L + i);
			link.setGoodsCategory("clean");
			injector.getInstance(IContractGoodsLinkDBLogic.class).save(link);
			HouseServiceOrderEntity order = new HouseServiceOrderEntity();
			order.setCode("S" + i + partner.mobile);
			order.setCorpId(partner.corpId);
			order.setEorderCode(eorder.getCode());
			order.setGoodsCategory("clean");
			injector.getInstance(IHouseServiceOrderLogic.class).save(order);
		}

		// The token is generated straight from the user logic instead of through the login route.
		JSONObject stats = post("/bpmgr/stats1/baseStats", users.generateToken(partner.userId), new JSONObject().fluentPut("goodsCategory", "clean"));
		assertEquals(0L, stats.getLongValue("code"));
		JSONObject data = stats.getJSONObject("data");
		// Expecting 1 contract and 1 e-shop order despite two goods links and two service orders
		// means the stats must count each order once, not each linked row.
		assertEquals(1L, data.getLongValue("contractCount"));
		assertEquals(100.0, data.getDoubleValue("contractPayment"), 0.001);
		assertEquals(1L, data.getLongValue("eshopCount"));
		assertEquals(50.0, data.getDoubleValue("eshopPayment"), 0.001);
	}

	@Test
	public void contractDispatchRefusedWhenItsCheckFails() {
		// Calls the contract logic directly with no HTTP request, so no permission check is
		// involved.
		IContractInfoDBLogic contracts = injector.getInstance(IContractInfoDBLogic.class);
		ContractInfoEntity contract = new ContractInfoEntity();
		contract.setCode("D" + mobile);
		contract.setCorpId(corpId);
		contract.setContractState(ContractStateEnum.execute.getIndex());
		contracts.save(contract);
		// a goods link with no price and no finished count yet
		ContractGoodsLinkEntity link = new ContractGoodsLinkEntity();
		link.setContractId(contract.getId());
		link.setGoodsId(1L);
		link.setTotalWorkTimes(2);
		injector.getInstance(IContractGoodsLinkDBLogic.class).save(link);
		HouseServiceOrderEntity order = new HouseServiceOrderEntity();
		order.setCode("DS" + mobile);
		order.setCorpId(corpId);
		order.setContractNo(contract.getCode());
		// A fresh MsgResponse is passed; only the false result is checked, not any message it may
		// carry.
		assertFalse(contracts.canDispatch(order, contract, new MsgResponse()));
	}
}
