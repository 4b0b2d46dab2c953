/*
 * Drives the management web API over HTTP with fastjson bodies and checks its answers against rows
 * saved directly through the service logic beans, which `WebApiFixture.get` returns. `start` runs
 * once: it brings up the `outside` server, creates a staff user with every permission the tests
 * need, moves that user into the company and signs it in. Every test then shares that user, its
 * company and its token. Most tests save their own data, post to an endpoint and assert on the
 * returned code or message, or on rows read back. Work the server finishes on its own threads, or
 * through Quartz or events, is awaited with `until`.
 */
package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingInfoEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingProcessLogEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.UserTrainingLogEntity;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingProcessLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.IUserTrainingLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.standin.OutsideStandIn;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;

/**
 * HKWebMgrApp (CRM logs, statistics and exports, dictionaries, SMS and work orders,
 * WeChat accounts and menus, repair tools, app versions, upload, logs, short URL) over HTTP, and its
 * background jobs: the Quartz jobs from quartz/quartz_jobs.xml and the event listeners.
 */
public class WebApiCrmStatsCommonTest {

	/**
	 * Org type indexes used in request bodies and entities. SERVICE is 0 and is passed both as an
	 * order type and as the goods type whose prices are deleted.
	 */
	static final int CORP = OrgTypeEnum.corp.getIndex(), SHOP = OrgTypeEnum.shop.getIndex(), SERVICE = 0;
	/**
	 * Computed once when the class loads, so every order, contract and query in the class shares
	 * one instant. The one-hour windows around it (3600000 ms either side) then always catch the
	 * orders booked at it.
	 */
	static final long YESTERDAY = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
	/**
	 * The fixture's user, company and mobile, shared by all tests and set once in `start`.
	 */
	static WebApiFixture staff;
	/**
	 * Token from the company login in `start`, sent by `post` on every call that has no token of
	 * its own.
	 */
	static String token;
	/**
	 * Server started on `OutsideStandIn.PORT`. The SMS and upload tests read its recorded
	 * `requests()`.
	 */
	static OutsideStandIn outside;

	/**
	 * Runs once before any test. The order of steps matters: the port must be free, and the user's
	 * org must be changed before the login, so that the login goes through the company endpoint as
	 * company staff.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Retries while the port is held, for example by a previous run that is still shutting
		// down. Attempt i=0 fails and sleeps one second, and so on up to i=61, whose failure is
		// rethrown: 62 attempts and about 61 s of waiting.
		for (int i = 0; outside == null; i++) {
			try {
				outside = OutsideStandIn.start(OutsideStandIn.PORT);
			} catch (BindException busy) {
				if (i > 60)
					throw busy;
				Thread.sleep(1000);
			}
		}
		// Each string is a permission granted to the fixture user. An endpoint whose permission is
		// missing here answers with a refusal instead of the code the tests expect.
		staff = new WebApiFixture("org.interview.log.edit", "org.interview.log.view", "org.complaints.log.edit", "org.complaints.log.view",
				"mgr.stats.shop.payment", "mgr.stats.corp.payment", "org.dic.edit", "org.dic.view", "center.sms.send", "center.sms.edit",
				"center.sms.audit", "sys.workmsg.edit", "sys.workmsg.view", "notify.msg.view", "wechat.account.edit", "wechat.menu.edit",
				"wechat.menu.view", "mgr.tools.worker.relinkAddress", "org.gomertech.view", "mgr.tools.delAllCache", "app.version.edit", "app.sys.file.upload", "app.sys.log.view",
				"org.contract.exportExcel", "org.order.worker.link.view", "org.user.attendance.view", "org.user.attendance.exportExcel",
				"mgr.stats.dispatchOrder.houseWorker", "org.training.log.view", "org.training.log.edit", "mgr.tools.user.clearPoints", "mgr.tools.serviceorder.resetCommissionRatio",
				"mgr.tools.serviceorder.addServiceExpirationTime");
		// company staff (the CRM saves are theirs), signed in on the company login
		PlatformUserEntity admin = WebApiFixture.get(IPlatformUserLogic.class).get(staff.userId);
		// The user is made an official employee of the company itself, which gives it the org the
		// CRM saves are recorded under.
		admin.setOrgType(CORP);
		admin.setOrgId(staff.corpId);
		admin.setEmployeeType(EmployeeTypeEnum.official.getIndex());
		WebApiFixture.get(IPlatformUserLogic.class).update(admin);
		// Assumes that the login succeeds and returns `data.token`. Otherwise `getJSONObject`
		// yields null and the chained call throws, so every test fails at setup.
		token = WebApiFixture.post("/company/user/mgr/login", null, body("mobile", staff.mobile, "password", "secret")).getJSONObject("data")
				.getString("token");
	}

	/**
	 * Releases the server's port so that a later run's retry loop in `start` can bind it.
	 */
	@AfterClass
	public static void stop() {
		outside.stop();
	}

	/**
	 * Posts as the company user. Tests that act as another user call `WebApiFixture.post` with
	 * that user's token instead.
	 */
	static JSONObject post(String path, Object body) throws Exception {
		return WebApiFixture.post(path, token, body);
	}

	/**
	 * Raw POST for answers that are not JSON, such as Excel bytes and 403 statuses, and for bodies
	 * that `post` cannot build, such as multipart uploads.
	 */
	static HttpResponse<byte[]> send(String path, String contentType, byte[] body, String tokenOrNull) throws Exception {
		// The path is appended to the server's fixed base address and context path, and the
		// content type is set by the caller.
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr" + path))
				.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
		// A null token sends no Authorization header at all, rather than an empty one.
		if (tokenOrNull != null)
			req.header("Authorization", tokenOrNull);
		// A new client per call, and a blocking send: the answer has fully arrived when this
		// returns.
		return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** whether done holds within 10 s (for work the server does on its executors) */
	static boolean until(Callable<Boolean> done) throws Exception {
		// The check runs before each 100 ms sleep, 100 times, so a condition that becomes true
		// within about 10 s returns true. Exceptions thrown by `done` are not caught and end the
		// wait at once.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			if (done.call())
				return true;
		return false;
	}

	/**
	 * Pairs alternate as key and value. An odd count throws `ArrayIndexOutOfBoundsException` on
	 * the last key, a non-String key throws `ClassCastException`, and no arguments give `{}`.
	 */
	static JSONObject body(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Saves a finished house-service order booked at YESTERDAY and returns the saved entity with
	 * its id. `payment` is in the smallest currency unit: 10000 is listed as 150.0 together with a
	 * 5000 order.
	 */
	static HouseServiceOrderEntity order(long orgId, int orgType, long payment, boolean audited) {
		HouseServiceOrderEntity o = new HouseServiceOrderEntity();
		// SEQ makes each code unique, so the complaint list filtered by code finds exactly one
		// order.
		o.setCode("T" + WebApiFixture.SEQ.incrementAndGet());
		o.setCorpId(staff.corpId);
		o.setOrgId(orgId);
		o.setOrgType(orgType);
		o.setBookTime(YESTERDAY);
		o.setPayment(payment);
		o.setActualPayment(payment);
		o.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		// `audited` sets both the business and the financial audit to Pass, and otherwise both to
		// None. The shop statistics count only the Pass pair.
		o.setAuditState(audited ? AuditStateEnum.Pass.getIndex() : AuditStateEnum.None.getIndex());
		o.setFinancialAuditState(audited ? AuditStateEnum.Pass.getIndex() : AuditStateEnum.None.getIndex());
		return WebApiFixture.get(IHouseServiceOrderLogic.class).save(o);
	}

	/**
	 * A new, separately named shop under the company, so that statistics rows and template or
	 * ticket lists hold only the calling test's data.
	 */
	static ShopInfoEntity shop() {
		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setName("shop " + WebApiFixture.SEQ.incrementAndGet());
		shop.setCorpId(staff.corpId);
		shop.setOrgId(staff.corpId);
		shop.setOrgType(CORP);
		shop.setNstatus(0);
		return WebApiFixture.get(IShopLogic.class).save(shop);
	}

	/** An interview and a complaint logged on a customer's order and listed back */
	@Test
	public void crmInterviewAndComplaintLogs() throws Exception {
		// The customer is a phone-only user of the company. The interview list shows its name,
		// which is taken through the order's customer id and type.
		OrgUser4TelEntity customer = new OrgUser4TelEntity();
		customer.setUserName("customer " + staff.mobile);
		customer.setOrgId(staff.corpId);
		customer.setOrgType(CORP);
		WebApiFixture.get(IOrgUser4TelLogic.class).save(customer);
		// The order is saved first and then updated with the customer, because the customer's id
		// exists only after its own save.
		HouseServiceOrderEntity o = order(staff.corpId, CORP, 100, false);
		o.setCustomerUserId(customer.getId());
		o.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
		WebApiFixture.get(IHouseServiceOrderLogic.class).update(o);

		// Code 0 is success. SERVICE as `orderType` makes the log refer to a house-service order.
		assertEquals(0L, post("/interview/log/save", body("typeTitle", "回访", "orderId", o.getId(), "orderType", SERVICE, "reason", "r1",
				"result", "good")).getLongValue("code"));
		// Listing by the new order's id gives exactly one row, because each test run saves a fresh
		// order.
		JSONObject list = post("/interview/log/findlist", body("orderId", o.getId(), "pageNum", 0));
		assertEquals(1L, list.getLongValue("count"));
		assertEquals("customer " + staff.mobile, list.getJSONArray("data").getJSONObject(0).getString("userName"));
		assertEquals("good", list.getJSONArray("data").getJSONObject(0).getString("result"));
		Long id = list.getJSONArray("data").getJSONObject(0).getLong("id");
		// A save carrying an `id` edits that log without `orderId` or `orderType`. The next
		// listing shows `result` changed from "good" to "better".
		assertEquals(0L, post("/interview/log/save", body("id", id, "typeTitle", "回访", "reason", "r1", "result", "better")).getLongValue("code"));
		assertEquals("better", post("/interview/log/findlist", body("orderId", o.getId(), "pageNum", 0)).getJSONArray("data").getJSONObject(0).getString("result"));

		assertEquals(0L, post("/complaints/log/save", body("typeTitle", "投诉", "orderId", o.getId(), "orderType", SERVICE, "reason", "late",
				"nstate", 0, "userId", customer.getId(), "userType", UserTypeEnum.telUser4Org.getIndex())).getLongValue("code"));
		// The complaint list is filtered by the order's code rather than by its id.
		list = post("/complaints/log/findlist", body("code", o.getCode(), "pageNum", 0));
		assertEquals(1L, list.getLongValue("count"));
		assertEquals("late", list.getJSONArray("data").getJSONObject(0).getString("reason"));

		// refusals: a missing reason, an unknown order
		assertEquals("参数错误", post("/complaints/log/save", body("typeTitle", "投诉", "orderId", o.getId(), "nstate", 0)).getString("msg"));
		// An order id that does not exist is refused with a message rather than a code.
		assertEquals("订单不存在", post("/interview/log/save", body("typeTitle", "回访", "orderId", 999999999L, "orderType", SERVICE,
				"reason", "r", "result", "x")).getString("msg"));
	}

	/** The output of a shop from finished, audited orders, as list and as Excel export */
	@Test
	public void statsShopPaymentAndExport() throws Exception {
		// Three orders for one new shop: 10000 + 5000 audited and 7000 not. The expected payment
		// is 15000, shown as 150.0, and the count is 2.
		ShopInfoEntity shop = shop();
		order(shop.getId(), SHOP, 10000, true);
		order(shop.getId(), SHOP, 5000, true);
		order(shop.getId(), SHOP, 7000, false);
		// Asking for the company lists all of its shops in the window. The shop's row is then
		// picked out by `orgId`, since other tests' shops may also appear.
		JSONObject query = body("orgId", staff.corpId, "orgType", CORP, "bookStartTime", YESTERDAY - 3600000L, "bookEndTime", YESTERDAY + 3600000L);

		// `get()` throws `NoSuchElementException` if the shop has no row, which fails the test.
		JSONObject row = (JSONObject) post("/mgr/stats/shop/payment", query).getJSONArray("data").stream()
				.filter(r -> shop.getId().equals(((JSONObject) r).getLong("orgId"))).findFirst().get();
		assertEquals(shop.getName(), row.getString("orgName"));
		assertEquals(150.0, row.getDoubleValue("payment"), 0.001);

		// The same query posted as JSON to the export endpoint, which answers with an HSSF (.xls)
		// workbook.
		HttpResponse<byte[]> xls = send("/mgr/stats/corp/payment/shops/exportExcel", "application/json", query.toJSONString().getBytes(), token);
		assertEquals(200, xls.statusCode());
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls.body()))) {
			// Row 0 is the header. Row 1 is the only shop whose name is checked here. Payment
			// comes back as the text "150.00", and cell 4 holds the number 2, one per audited
			// order.
			Row line = book.getSheetAt(0).getRow(1);
			assertEquals(shop.getName(), line.getCell(0).getStringCellValue());
			assertEquals("150.00", line.getCell(1).getStringCellValue());
			assertEquals(2.0, line.getCell(4).getNumericCellValue(), 0.001);
		}
		// Leaving out `bookStartTime` and `bookEndTime` is refused with a message asking for a
		// time range.
		assertEquals("请选择时间范围", post("/mgr/stats/shop/payment", body("orgId", staff.corpId, "orgType", CORP)).getString("msg"));
	}

	/** The contract export holds a contract saved without a community, its address written without one */
	@Test
	public void contractExportWithoutCommunity() throws Exception {
		// A contract with province, city, district and address but no community.
		ContractInfoEntity contract = new ContractInfoEntity();
		contract.setCode("C" + WebApiFixture.SEQ.incrementAndGet());
		contract.setCorpId(staff.corpId);
		contract.setOrgId(staff.corpId);
		contract.setOrgType(CORP);
		contract.setProvince("P");
		contract.setCity("C");
		contract.setDistrict("D");
		// Expected in the export as province, city, district and address joined with nothing
		// between them: "P"+"C"+"D"+"3栋" gives "PCD3栋".
		contract.setAddress("3栋");
		contract.setCreateTime(YESTERDAY);
		contract.setStartTime(YESTERDAY);
		contract.setEndTime(YESTERDAY);
		contract.setPayment(10000L);
		contract.setActualPayment(10000L);
		contract.setTotalWorkTimes(1);
		contract.setFinishedTimes(0);
		contract.setContractState(ContractStateEnum.execute.getIndex());
		// Saved directly, so the export is filtered by this contract's unique code and row 1 is
		// this contract.
		WebApiFixture.get(IContractInfoDBLogic.class).save(contract);
		JSONObject query = body("orgId", staff.corpId, "orgType", CORP, "code", contract.getCode());

		HttpResponse<byte[]> xls = send("/contract3/audit/exportExcel", "application/json", query.toJSONString().getBytes(), token);
		assertEquals(200, xls.statusCode());
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls.body()))) {
			Row line = book.getSheetAt(0).getRow(1);
			assertEquals(contract.getCode(), line.getCell(0).getStringCellValue());
			// Cell 8 is the address column. A missing community leaves no gap and no placeholder
			// text in it.
			assertEquals("PCD3栋", line.getCell(8).getStringCellValue());
		}
	}

	/** the token of a staff member of a new business partner of the company, holding the given permissions */
	static String partnerLogin(BPartnersInfoEntity bp, String... permissions) throws Exception {
		// Builds a role, its permissions, a user and the user-role link in that order, because
		// each link needs the ids of rows saved before it.
		PlatformRoleEntity role = new PlatformRoleEntity();
		role.setName("bp role " + WebApiFixture.SEQ.incrementAndGet());
		role.setOrgType(OrgTypeEnum.businessPartners.getIndex());
		role.setCorpId(staff.corpId);
		role.setNstatus(0);
		WebApiFixture.get(IPlatformRoleLogic.class).save(role);
		// One link row per permission string. With no permissions the role exists but grants
		// nothing.
		for (String permission : permissions) {
			PlatformRolePermissionLinkEntity p = new PlatformRolePermissionLinkEntity();
			p.setRoleId(role.getId());
			p.setPermission(permission);
			WebApiFixture.get(IPlatformPermissionLogic.class).saveRolePermissionLink(p);
		}
		PlatformUserEntity user = new PlatformUserEntity();
		// 11 digits: "135" plus SEQ modulo 100000000 padded to 8 digits, so SEQ 42 gives
		// "13500000042".
		user.setMobile("135" + String.format("%08d", WebApiFixture.SEQ.incrementAndGet() % 100000000L));
		user.setUserName("partner " + user.getMobile());
		// The stored password is the SHA encoding of "secret" plus the fixture's salt, which
		// matches the plain "secret" sent at login below.
		user.setPassword(SHAUtil.encode("secret" + WebApiFixture.SALT));
		user.setOrgId(bp.getId());
		user.setOrgType(OrgTypeEnum.businessPartners.getIndex());
		user.setCorpId(staff.corpId);
		user.setEmployeeType(EmployeeTypeEnum.official.getIndex());
		// nstatus 1 here and on the partner, while shops use 0. The logins below rely on these
		// values.
		user.setNstatus(1);
		WebApiFixture.get(IPlatformUserLogic.class).save(user);
		PlatformUserRoleLinkEntity link = new PlatformUserRoleLinkEntity();
		link.setUserId(user.getId());
		link.setRoleId(role.getId());
		WebApiFixture.get(IPlatformRoleLogic.class).saveRoleUser(link);
		// The partner's own login endpoint. The returned token carries the partner's org, not the
		// company's.
		return WebApiFixture.post("/bpartners3/user/login", null, body("mobile", user.getMobile(), "password", "secret")).getJSONObject("data")
				.getString("token");
	}

	/**
	 * An e-shop order of the company. A null `bpId` makes it an order of no partner.
	 */
	static OrgElectricalOrderEntity eorder(Long bpId) {
		OrgElectricalOrderEntity eorder = new OrgElectricalOrderEntity();
		eorder.setCode("E" + WebApiFixture.SEQ.incrementAndGet());
		eorder.setCorpId(staff.corpId);
		eorder.setOrgId(staff.corpId);
		eorder.setOrgType(CORP);
		eorder.setBpId(bpId);
		eorder.setCreateTime(YESTERDAY);
		return WebApiFixture.get(IOrgElectricalOrderDBLogic.class).save(eorder);
	}

	/**
	 * Codes are sorted before printing, so the comparison does not depend on the list order. A
	 * single code prints as "[code]".
	 */
	static String codes(JSONObject list) {
		return list.getJSONArray("data").stream().map(r -> ((JSONObject) r).getString("code")).sorted().toList().toString();
	}

	/** a business partner's staff list the company's service orders and e-shop orders with the company's org: only the partner's own */
	@Test
	public void partnerListsOnlyOwnOrders() throws Exception {
		// A new partner of the company, so that only the orders of this test carry its id.
		BPartnersInfoEntity bp = new BPartnersInfoEntity();
		bp.setName("bp " + WebApiFixture.SEQ.incrementAndGet());
		bp.setOrgId(staff.corpId);
		bp.setOrgType(CORP);
		bp.setNstatus(1);
		WebApiFixture.get(IBPartnersInfoDBLogic.class).save(bp);
		String partner = partnerLogin(bp, "org.houseservice.order.view", "org.electrical.order.view");
		// One order tied to the partner and one of the company with no partner. The partner's list
		// must show the first only.
		HouseServiceOrderEntity own = order(staff.corpId, CORP, 100, false);
		own.setBpId(bp.getId());
		WebApiFixture.get(IHouseServiceOrderLogic.class).update(own);
		order(staff.corpId, CORP, 200, false);
		JSONObject query = body("orgId", staff.corpId, "orgType", CORP, "pageNum", 0);

		// The query names the company's org, yet the partner sees only its own order. The
		// restriction comes from the token, not from `orgId`.
		assertEquals("[" + own.getCode() + "]", codes(WebApiFixture.post("/order/workerhouse/normal/findlist", partner, query)));
		OrgElectricalOrderEntity ownEorder = eorder(bp.getId());
		// Saved after the first listing and with no partner, so it must not appear in the e-shop
		// list.
		eorder(null);
		assertEquals("[" + ownEorder.getCode() + "]", codes(WebApiFixture.post("/order/electrical/normal/findlist", partner, query)));
	}

	/** statistics of another company, of its shop or of another company's business partner are refused; the company's own answer */
	@Test
	public void statsOfAnotherCompanyRefused() throws Exception {
		// A second fixture, which gives a second company whose data the staff token must not
		// reach.
		WebApiFixture other = new WebApiFixture();
		ShopInfoEntity ownShop = shop(), otherShop = new ShopInfoEntity();
		otherShop.setName("shop " + WebApiFixture.SEQ.incrementAndGet());
		otherShop.setCorpId(other.corpId);
		otherShop.setOrgId(other.corpId);
		otherShop.setOrgType(CORP);
		otherShop.setNstatus(0);
		WebApiFixture.get(IShopLogic.class).save(otherShop);
		long from = YESTERDAY - 3600000L, to = YESTERDAY + 3600000L;

		// The window is one hour either side of YESTERDAY, as in `statsShopPaymentAndExport`.
		JSONObject corpQuery = body("orgId", other.corpId, "orgType", CORP, "bookStartTime", from, "bookEndTime", to);
		// The same refusal is checked as a message on the list endpoint and as HTTP 403 on its
		// export.
		assertEquals("没有权限", post("/mgr/stats/corp/payment/shops", corpQuery).getString("msg"));
		assertEquals(403, send("/mgr/stats/corp/payment/shops/exportExcel", "application/json", corpQuery.toJSONString().getBytes(), token).statusCode());
		// `fluentPut` changes the same object, so this call re-sends the query with only `orgId`
		// switched to the own company.
		assertEquals(0L, post("/mgr/stats/corp/payment/shops", corpQuery.fluentPut("orgId", staff.corpId)).getLongValue("code"));

		// Asking for a shop of the other company is refused, while the company's own shop answers
		// with code 0.
		assertEquals("没有权限", post("/order/workerhouse/worker/stats4org", body("orgId", otherShop.getId(), "orgType", SHOP, "startTime", from,
				"endTime", to)).getString("msg"));
		assertEquals(0L, post("/order/workerhouse/worker/stats4org", body("orgId", ownShop.getId(), "orgType", SHOP, "startTime", from,
				"endTime", to)).getLongValue("code"));

		// `workerQuery` is changed in place on each line below: other shop, then other company,
		// then own company (still CORP), then own shop.
		JSONObject workerQuery = body("orgId", otherShop.getId(), "orgType", SHOP, "bookTime", YESTERDAY);
		assertEquals("没有权限", post("/mgr/stats/dispatchOrder/houseWorker", workerQuery).getString("msg"));
		assertEquals("没有权限", post("/mgr/stats/dispatchOrder/houseWorker", workerQuery.fluentPut("orgId", other.corpId).fluentPut("orgType", CORP)).getString("msg"));
		assertEquals(0L, post("/mgr/stats/dispatchOrder/houseWorker", workerQuery.fluentPut("orgId", staff.corpId)).getLongValue("code"));
		assertEquals(0L, post("/mgr/stats/dispatchOrder/houseWorker", workerQuery.fluentPut("orgId", ownShop.getId()).fluentPut("orgType", SHOP)).getLongValue("code"));

		// Two partners, the first under the own company and the second under the other. The loop
		// sets the owner by identity with `p == bp`.
		BPartnersInfoEntity bp = new BPartnersInfoEntity(), otherBp = new BPartnersInfoEntity();
		for (BPartnersInfoEntity p : new BPartnersInfoEntity[] { bp, otherBp }) {
			p.setName("bp " + WebApiFixture.SEQ.incrementAndGet());
			p.setOrgId(p == bp ? staff.corpId : other.corpId);
			p.setOrgType(CORP);
			p.setNstatus(1);
			WebApiFixture.get(IBPartnersInfoDBLogic.class).save(p);
		}
		// The partner's token asks about the other company's partner and is refused. Asked about
		// itself, it is answered.
		String partner = partnerLogin(bp, "mgr.stats.bp.stats");
		JSONObject bpQuery = body("orgId", otherBp.getId(), "orgType", OrgTypeEnum.businessPartners.getIndex(), "startTime", from, "endTime", to);
		assertEquals("没有权限", WebApiFixture.post("/mgr/stats/bp/order/stats1", partner, bpQuery).getString("msg"));
		assertEquals(0L, WebApiFixture.post("/mgr/stats/bp/order/stats1", partner, bpQuery.fluentPut("orgId", bp.getId())).getLongValue("code"));
	}

	/** attendance of another company's organisation is refused, as list and as export; the company's own and its shop's are listed */
	@Test
	public void attendanceOfAnotherCompanyRefused() throws Exception {
		// The same in-place changes as `workerQuery`: other company, then own company, then a new
		// own shop.
		WebApiFixture other = new WebApiFixture();
		// The end time is two days after YESTERDAY.
		JSONObject query = body("orgId", other.corpId, "orgType", CORP, "startTime", YESTERDAY, "endTime", YESTERDAY + TimeUnit.DAYS.toMillis(2));
		assertEquals("没有权限", post("/user/attendance/info/findlist", query).getString("msg"));
		assertEquals(403, send("/user/attendance/exportExcel", "application/json", query.toJSONString().getBytes(), token).statusCode());
		assertEquals(0L, post("/user/attendance/info/findlist", query.fluentPut("orgId", staff.corpId)).getLongValue("code"));
		assertEquals(0L, post("/user/attendance/info/findlist", query.fluentPut("orgId", shop().getId()).fluentPut("orgType", SHOP)).getLongValue("code"));
	}

	/** A job type added to the company's dictionary, listed, deleted */
	@Test
	public void dictionaryJobTypes() throws Exception {
		// The name is made unique with the staff mobile, so the list check cannot match another
		// run's entry.
		String name = "保洁" + staff.mobile;
		assertEquals(0L, post("/dic/job/type/save", body("name", name)).getLongValue("code"));
		assertTrue(post("/dic/job/type/findlist", body()).getJSONArray("data").toJSONString().contains(name));
		assertEquals(0L, post("/dic/job/type/delete", body("name", name)).getLongValue("code"));
		assertTrue(!post("/dic/job/type/findlist", body()).getJSONArray("data").toJSONString().contains(name));
		// A save with no name answers -20.
		assertEquals(-20L, post("/dic/job/type/save", body()).getLongValue("code"));
	}

	/** An SMS template saved, audited and used to send through the gateway; a work-order ticket opened and listed */
	@Test
	public void smsTemplateSendAndWorkOrder() throws Exception {
		// Templates, sends and tickets are scoped to a new shop, passed as `shopId` in the query
		// string for the SMS endpoints.
		ShopInfoEntity shop = shop();
		JSONObject template = body("name", "finished", "type", 1, "content", "您的订单{0}已完成");
		// Assumes that the save returns `data.id`, which is then used both as the template to
		// check and as the `templateId` to send with.
		Long id = post("/sms/templates/save?shopId=" + shop.getId(), template).getJSONObject("data").getLong("id");
		// The recipient is "138" followed by the staff mobile from its fourth character on.
		String mobile = "138" + staff.mobile.substring(3);
		JSONObject sms = body("mobile", mobile, "content", "您的订单A100已完成");
		String send = "/sms/sendsms?shopId=" + shop.getId() + "&templateId=" + id;
		// The content fills the template's {0} with "A100". Before the audit the send is refused
		// with -31.
		assertEquals(-31L, post(send, sms).getLongValue("code")); // not audited yet
		// `check_state` 1 audits the template, which is re-sent with its id. After this the same
		// send succeeds.
		assertEquals(0L, post("/sms/templates/check", template.fluentPut("id", id).fluentPut("check_state", 1)).getLongValue("code"));
		assertEquals(0L, post(send, sms).getLongValue("code"));
		assertEquals(0L, post(send, sms).getLongValue("code")); // the shop's monthly count read back
		// The send must have reached the outside server as a request whose line contains "/sms"
		// and the recipient's number.
		assertTrue(outside.requests().stream().anyMatch(r -> r.contains("/sms") && r.contains(mobile)));
		// Text that does not fit the audited template is refused with -41.
		assertEquals(-41L, post(send, body("mobile", mobile, "content", "other text")).getLongValue("code"));

		// Code 0 when the ticket has a title, content and the shop's org.
		assertEquals(0L, post("/workorder/newOrder", body("title", "printer", "content", "broken", "orgId", shop.getId())).getLongValue("code"));
		JSONObject list = post("/workorder/getlist", body("orgId", shop.getId(), "pageNum", 0));
		assertEquals(1L, list.getLongValue("count"));
		assertEquals("printer", list.getJSONArray("data").getJSONObject(0).getString("title"));
		assertNotNull(list.getJSONArray("data").getJSONObject(0).getLong("createTime"));
		// Content and org are left out, and the save is refused with -10.
		assertEquals(-10L, post("/workorder/newOrder", body("title", "no content")).getLongValue("code"));
		// a ticket and its reply written by another user are listed under that user's name
		WebApiFixture other = new WebApiFixture("sys.workmsg.edit");
		// `other` has only the work-message edit permission, and its token is used for a ticket
		// and a reply.
		String otherToken = other.login();
		Long asked = WebApiFixture.post("/workorder/newOrder", otherToken, body("title", "scanner", "content", "jammed", "orgId", shop.getId()))
				.getJSONObject("data").getLong("id");
		assertEquals(0L, WebApiFixture.post("/workorder/answerOrder?msgId=" + asked, otherToken, body("title", "re", "content", "again", "orgId", shop.getId()))
				.getLongValue("code"));
		// Index 0 is expected to be the ticket `other` opened last, listed with that user's
		// display name rather than the company user's.
		JSONObject listed = post("/workorder/getlist", body("orgId", shop.getId(), "pageNum", 0)).getJSONArray("data").getJSONObject(0);
		assertEquals("admin " + other.mobile, listed.getString("createUserName"));
		JSONObject replies = post("/workorder/getSubMsglist?msgId=" + asked, body("orgId", shop.getId(), "pageNum", 0));
		assertEquals("admin " + other.mobile, replies.getJSONArray("data").getJSONObject(0).getString("createUserName"));
	}

	/** A WeChat account and its menu saved and listed; publishing needs the component ticket WeChat pushes to the wechat program */
	@Test
	public void wechatAccountAndMenu() throws Exception {
		// The app id carries the staff mobile, so each run saves a new account.
		String appId = "wxt" + staff.mobile;
		JSONObject account = body("name", "mp", "weixinId", appId, "qrurl", "http://127.0.0.1/qr.png");
		assertEquals(0L, post("/wechat/account/save", account).getLongValue("code"));
		// The saved account belongs to the caller's company, although the body names no org.
		assertEquals(staff.corpId, WebApiFixture.get(IWeixinAccountLogic.class).getByAppId(appId, false).getOrgId());
		// The same app id saved again is refused with -100.
		assertEquals(-100L, post("/wechat/account/save", account).getLongValue("code"));

		assertEquals(0L, post("/wechat/menu/save", body("weixinid", appId, "menuName", "shop", "menuType", 1)).getLongValue("code"));
		JSONObject menus = post("/wechat/menu/findlist", body("weixinId", appId, "pageNum", 0));
		assertEquals(1L, menus.getLongValue("count"));
		assertEquals("shop", menus.getJSONArray("data").getJSONObject(0).getString("menuName"));
		// An app id with no account is refused with -20 before any publishing is attempted.
		assertEquals(-20L, post("/wechat/menu/publish", body("weixinid", "wxnone" + staff.mobile)).getLongValue("code"));
		// no component ticket here: nothing is published
		assertNotEquals(0L, post("/wechat/menu/publish", body("weixinid", appId)).getLongValue("code"));
		// The id is read back through the logic bean, since the save's answer is not used for it.
		Long accountId = WebApiFixture.get(IWeixinAccountLogic.class).getByAppId(appId, false).getId();
		assertEquals(0L, post("/wechat/account/delete", body("id", accountId)).getLongValue("code"));
		assertNull(WebApiFixture.get(IWeixinAccountLogic.class).get(accountId));
	}

	/** The repair tools re-link orders without coordinates to the customer's saved address and clear the caches */
	@Test
	public void mgrToolsRelinkAddress() throws Exception {
		// An address carrying coordinates. The order saved below points at it through
		// `customerAddressid` but has no coordinates of its own.
		UserAddressEntity address = new UserAddressEntity();
		address.setCorpId(staff.corpId);
		address.setLat(31200000L);
		address.setLng(121400000L);
		WebApiFixture.get(IUserAddressLogic.class).save(address);
		HouseServiceOrderEntity o = order(staff.corpId, CORP, 100, false);
		o.setCustomerAddressid(address.getId());
		WebApiFixture.get(IHouseServiceOrderLogic.class).update(o);

		assertEquals(0L, post("/mgr/tools/relinkAddress", body()).getLongValue("code"));
		// The relink runs after the endpoint has answered, so the order's longitude is polled
		// until it equals the address's 121400000.
		assertTrue(until(() -> Long.valueOf(121400000L).equals(WebApiFixture.get(IHouseServiceOrderLogic.class).get(o.getId()).getCustomerLng())));
		assertEquals(0L, post("/mgr/tools/delAllCache", body()).getLongValue("code"));
	}

	/**
	 * The repair tools change only the company's own orders and wallets, another company's (gone through first) keep theirs; the
	 * training list shows the company's trainings, not another company's asked for, and another company's trainings, their logs and
	 * attendees are neither read nor written
	 */
	@Test
	public void toolsAndTrainingsLeaveAnotherCompany() throws Exception {
		// A second company whose rows are saved alongside the company's. The tools below must
		// leave them unchanged.
		WebApiFixture other = new WebApiFixture();
		ITrainingInfoDBLogic trainings = WebApiFixture.get(ITrainingInfoDBLogic.class);
		IUserWalletInfoDBLogic wallets = WebApiFixture.get(IUserWalletInfoDBLogic.class);
		IHouseServiceOrderLogic orders = WebApiFixture.get(IHouseServiceOrderLogic.class);
		// A service product of the company with commission ratio 30. Orders point at it as their
		// goods, which gives the ratio that `resetCommissionRatio` is expected to copy.
		OrgPdServiceEntity pd = new OrgPdServiceEntity();
		pd.setOrgId(staff.corpId);
		pd.setOrgType(CORP);
		pd.setName("cleaning " + staff.mobile);
		pd.setNstatus(0);
		pd.setCommissionRatio(30);
		WebApiFixture.get(IOrgPdServiceLogic.class).save(pd);
		TrainingInfoEntity[] training = new TrainingInfoEntity[2];
		TrainingProcessLogEntity[] processLog = new TrainingProcessLogEntity[2];
		UserTrainingLogEntity[] attendee = new UserTrainingLogEntity[2];
		UserWalletInfoEntity[] wallet = new UserWalletInfoEntity[2];
		HouseServiceOrderEntity[] order = new HouseServiceOrderEntity[2];
		// Index 0 is always saved first, under the other company, so a tool that walks rows in id
		// order meets the other company's rows before the company's.
		for (int i = 0; i < 2; i++) { // [0] another company's, [1] the company's
			long corpId = i == 0 ? other.corpId : staff.corpId;
			training[i] = new TrainingInfoEntity();
			training[i].setTitle("training " + WebApiFixture.SEQ.incrementAndGet());
			training[i].setOrgId(corpId);
			training[i].setOrgType(CORP);
			training[i].setTrainerUserId(staff.userId);
			training[i].setTrainerUserType(UserTypeEnum.sys.getIndex());
			trainings.save(training[i]);
			processLog[i] = new TrainingProcessLogEntity();
			processLog[i].setTrainingId(training[i].getId());
			WebApiFixture.get(ITrainingProcessLogDBLogic.class).save(processLog[i]);
			attendee[i] = new UserTrainingLogEntity();
			attendee[i].setTrainingId(training[i].getId());
			attendee[i].setUserId(staff.userId);
			attendee[i].setUserType(UserTypeEnum.sys.getIndex());
			WebApiFixture.get(IUserTrainingLogDBLogic.class).save(attendee[i]);
			wallet[i] = new UserWalletInfoEntity();
			wallet[i].setUserId(WebApiFixture.SEQ.incrementAndGet());
			wallet[i].setUserType(UserTypeEnum.wechatUser4Org.getIndex());
			wallet[i].setOrgId(corpId);
			wallet[i].setOrgType(CORP);
			wallet[i].setPoints(100L);
			wallets.save(wallet[i]);
			// `order` saves under the staff company first. The update then sets the real company,
			// progress none, and the goods fields.
			order[i] = order(staff.corpId, CORP, 100, false);
			order[i].setCorpId(corpId);
			order[i].setOrderProgress(Order4ProgressEnum.none.getIndex());
			order[i].setGoodsType(GoodsTypeEnum.service.getIndex());
			order[i].setGoodsId(pd.getId());
			// Adding i gives distinct expiry times: YESTERDAY for index 0 and YESTERDAY+1 for
			// index 1.
			order[i].setGoodsExpirationTime(YESTERDAY + i);
			orders.update(order[i]);
		}

		// The request names the other company, yet only the company's training appears. The
		// token's company decides what is listed.
		String listed = post("/training/log/findlist", body("orgId", other.corpId, "orgType", CORP, "pageNum", 0)).getJSONArray("data").toJSONString();
		assertTrue(listed.contains(training[1].getTitle()));
		assertFalse(listed.contains(training[0].getTitle()));
		// a training's logs and attendees: the company's own read and written, another company's refused
		for (String list : new String[] { "/training/log/processlog/findlist", "/training/log/user/findlist" }) {
			// Each own training has exactly one process log and one attendee row saved above,
			// while the other company's is refused with -1.
			assertEquals(1, post(list, body("trainingId", training[1].getId(), "pageNum", 0)).getJSONArray("data").size());
			assertEquals(-1L, post(list, body("trainingId", training[0].getId(), "pageNum", 0)).getLongValue("code"));
		}
		// A new training whose body names the other company is refused. The same body with the own
		// company is saved.
		JSONObject newTraining = body("title", "training " + WebApiFixture.SEQ.incrementAndGet(), "orgId", other.corpId, "orgType", CORP, "trainerUserId",
				staff.userId, "trainerUserType", UserTypeEnum.sys.getIndex(), "readme", "r", "trainPayment", 0, "startTime", YESTERDAY, "endTime", YESTERDAY);
		assertEquals(-1L, post("/training/log/save", newTraining).getLongValue("code"));
		assertEquals(0L, post("/training/log/save", newTraining.fluentPut("orgId", staff.corpId)).getLongValue("code"));
		assertEquals(-1L, post("/training/log/processlog/save", body("trainingId", training[0].getId(), "comment", "c")).getLongValue("code"));
		assertEquals(0L, post("/training/log/processlog/save", body("trainingId", training[1].getId(), "comment", "c")).getLongValue("code"));
		// A process log is refused when it belongs to the other company, or when an own log is
		// moved onto the other company's training. Only the own log with no move is saved.
		assertEquals(-1L, post("/training/log/processlog/save", body("id", processLog[0].getId(), "comment", "c")).getLongValue("code"));
		assertEquals(-1L, post("/training/log/processlog/save", body("id", processLog[1].getId(), "trainingId", training[0].getId())).getLongValue("code"));
		assertEquals(0L, post("/training/log/processlog/save", body("id", processLog[1].getId(), "comment", "c")).getLongValue("code"));
		assertEquals(-1L, post("/training/log/processlog/dele", body("id", processLog[0].getId())).getLongValue("code"));
		assertEquals(-1L, post("/training/log/user/save", body("id", attendee[0].getId(), "isJoin", 1)).getLongValue("code"));
		assertEquals(-1L, post("/training/log/user/save", body("id", attendee[1].getId(), "trainingId", training[0].getId())).getLongValue("code"));
		assertEquals(0L, post("/training/log/user/save", body("id", attendee[1].getId(), "isJoin", 1)).getLongValue("code"));
		// `users` is changed in place. The unbind is refused because `trainingId` still points at
		// the other company's training, set on the bind just before.
		JSONObject users = body("userlist", new JSONObject[] { body("userId", staff.userId, "userType", UserTypeEnum.sys.getIndex()) });
		assertEquals(-1L, post("/training/log/user/bind", users.fluentPut("trainingId", training[0].getId())).getLongValue("code"));
		assertEquals(-1L, post("/training/log/user/unbind", users).getLongValue("code"));
		assertEquals(0L, post("/training/log/user/bind", users.fluentPut("trainingId", training[1].getId())).getLongValue("code"));
		// An own training cannot be moved to the other company through `orgId`.
		assertEquals(-1L, post("/training/log/save", body("id", training[1].getId(), "orgId", other.corpId)).getLongValue("code"));

		// The clearing runs on a server thread, so the company's wallet is polled until it reaches
		// 0 points. The other company's wallet keeps 100.
		assertEquals(0L, post("/mgr/tools/user/clearPoints", body()).getLongValue("code"));
		assertTrue(until(() -> Long.valueOf(0L).equals(wallets.get(wallet[1].getId()).getPoints())));
		assertEquals(Long.valueOf(100L), wallets.get(wallet[0].getId()).getPoints());

		// The company's order receives the product's 30 once the reset runs. The other company's
		// order is left with no ratio (null).
		assertEquals(0L, post("/mgr/tools/serviceorder/resetCommissionRatio", body()).getLongValue("code"));
		assertTrue(until(() -> Integer.valueOf(30).equals(orders.get(order[1].getId()).getCommissionRatio())));
		assertNull(orders.get(order[0].getId()).getCommissionRatio());

		// `expirationDay` 1 adds one day of milliseconds. The company's order goes from
		// YESTERDAY+1 to YESTERDAY+1+86400000, while the other's stays at YESTERDAY.
		assertEquals(0L, post("/mgr/tools/addServiceExpirationTime", body("expirationDay", 1)).getLongValue("code"));
		assertTrue(until(() -> Long.valueOf(YESTERDAY + 1 + TimeUnit.DAYS.toMillis(1)).equals(orders.get(order[1].getId()).getGoodsExpirationTime())));
		assertEquals(Long.valueOf(YESTERDAY), orders.get(order[0].getId()).getGoodsExpirationTime());
	}

	/** A contract of Gomertech's database (its stand-in, database gomertech) imported by its number, with its customer */
	@Test
	public void gomertechImportContract4One() throws Exception {
		// The id, phone and goods name all carry the staff mobile, so the external rows and the
		// records imported from them belong to this run only.
		String id = "GT" + staff.mobile, tel = "137" + staff.mobile.substring(3), goods = "clean " + id;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Rows are written straight into the external MySQL database that the import endpoint
		// reads. The finally block below removes them even when an assertion fails.
		try (Connection gomertech = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/gomertech", "hk", "hk")) {
			insert(gomertech, "BAS_USER_OBJ (OBJECT_ID, SYS_ACCOUNT, OBJECT_NAME, SEX, OBJECT_STATUS, CREATE_DT)", id, "LYJZ", "Li Si", "2", 2, now);
			insert(gomertech, "BAS_SRV_CATELOGUE (SRV_ID, SRV_NO, SRV_NAME, SYS_ACCOUNT, UNIT_NAME)", id, id, goods, "LYJZ", "次");
			insert(gomertech, "SRV_SHEET (SHEET_ID, SYS_ACCOUNT, ORDER_TYPE, CUST_ID, CUST_MOBILE, CUST_ADDR, ORG_NAME, BUSI_STATUS, SRV_START_DATE, "
					+ "SRV_CLOSE_DATE, SRV_PRICE, RECEIVABLE, PAIDUP)", id, "LYJZ", 2, id, tel, "锦江花园3栋", "shop " + id, "21", now, now, 100.0, 1000.0, 1000.0);
			// Two contract rows share CONT_NO id. The first counts 10 visits and totals 600.0, the
			// second 2 visits and 400.0. This is the data the summed payment and counts below are
			// checked against.
			insert(gomertech, "CONT_DETAIL (SSID, CONT_NO, SRV_NO, SHEET_ID, SYS_ACCOUNT, PERIOD, CONT_TIMES, FINISH_TIMES, SRV_AMOUNT, UNIT_PRICE, "
					+ "ONE_SUM, ALL_SUM, CREATE_DATE)", id, id, id, id, "LYJZ", "月", 10, 2, 1.0, 100.0, 600.0, 600.0, now);
			insert(gomertech, "CONT_DETAIL (SSID, CONT_NO, SYS_ACCOUNT, CONT_TIMES, FINISH_TIMES, ALL_SUM)", id + "b", id, "LYJZ", 2, 0, 400.0);
			try {
				// The import only starts the work, so the contract and its goods link are then
				// polled.
				assertEquals(0L, post("/gomertech/importContract4One", body("code", id, "keys", "<IMPORT_KEY>")).getLongValue("code"));
				IContractInfoDBLogic contracts = WebApiFixture.get(IContractInfoDBLogic.class);
				// the import saves the contract first and its goods link after
				assertTrue(until(() -> contracts.getContractInfoByCode(1L, id) != null
						&& !WebApiFixture.get(IContractGoodsLinkDBLogic.class).getGoodsList(contracts.getContractInfoByCode(1L, id).getId()).isEmpty()));
				ContractInfoEntity contract = contracts.getContractInfoByCode(1L, id);
				// payment and counts summed over the contract's rows; the product line from its catalogue row
				assertEquals(Long.valueOf(100000L), contract.getPayment());
				assertEquals(Integer.valueOf(12), contract.getTotalWorkTimes());
				assertEquals(goods, WebApiFixture.get(IContractGoodsLinkDBLogic.class).getGoodsList(contract.getId()).get(0).getGoodsName());
				OrgUser4TelEntity customer = WebApiFixture.get(IOrgUser4TelLogic.class).get(contract.getUserId());
				assertEquals(tel, customer.getTel());
				assertEquals("Li Si", customer.getUserName());
				assertEquals(UserStateEnum.signing.getIndex(), customer.getUserState().intValue());
				// Removes what the import created, in dependency order: goods links, contract,
				// customer, its address, its shop, then the product's prices and the product.
				WebApiFixture.get(IContractGoodsLinkDBLogic.class).deleteContractGoods(contract.getId());
				contracts.delete(contract);
				WebApiFixture.get(IOrgUser4TelLogic.class).delete(customer);
				WebApiFixture.get(IUserAddressLogic.class).delete(WebApiFixture.get(IUserAddressLogic.class).get(contract.getUserAddressId()));
				WebApiFixture.get(IShopLogic.class).delete(WebApiFixture.get(IShopLogic.class).get(customer.getOrgId()));
				OrgPdServiceEntity product = WebApiFixture.get(IOrgPdServiceLogic.class).getOrgProduct(1L, CORP, goods);
				WebApiFixture.get(IGoodsPriceLogic.class).delGoodsPrice(product.getId(), SERVICE);
				WebApiFixture.get(IOrgPdServiceLogic.class).delete(product);
			} finally {
				// Each table's key column is matched to the id. CONT_DETAIL is matched on CONT_NO,
				// which removes both contract rows.
				for (String table : new String[] { "BAS_USER_OBJ where OBJECT_ID", "BAS_SRV_CATELOGUE where SRV_ID", "SRV_SHEET where SHEET_ID",
						"CONT_DETAIL where CONT_NO" })
					update(gomertech, "delete from " + table + "=?", id);
			}
		}
	}

	/** Gomertech's workers imported, then imported again after a name changed there: the same worker, renamed */
	@Test
	public void gomertechImportHouseWorkerAgain() throws Exception {
		// The worker's mobile is "136" followed by the staff mobile from its fourth character on,
		// and the external id carries the staff mobile.
		String id = "GW" + staff.mobile, mobile = "136" + staff.mobile.substring(3);
		IHouseWorkerUserLogic workers = WebApiFixture.get(IHouseWorkerUserLogic.class);
		try (Connection gomertech = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/gomertech", "hk", "hk")) {
			// One worker row in the external database, found on import by its mobile.
			insert(gomertech, "BAS_USER_OBJ (OBJECT_ID, SYS_ACCOUNT, OBJECT_TYPE, OBJECT_NAME, MOBILE, ID_CARD, SEX)", id, "LYJZ", "1", "Wang Wu", mobile,
					"510100199001010011", "2");
			try {
				assertEquals(0L, post("/gomertech/importHouseWorker", body("keys", "<IMPORT_KEY>")).getLongValue("code"));
				assertTrue(until(() -> workers.getHouswWorkerByMobile(mobile) != null));
				// The name is changed only in the external row between the two imports. The second
				// import must update the existing worker rather than add one.
				update(gomertech, "update BAS_USER_OBJ set OBJECT_NAME=? where OBJECT_ID=?", "Wang Liu", id);
				assertEquals(0L, post("/gomertech/importHouseWorker", body("keys", "<IMPORT_KEY>")).getLongValue("code"));
				// a second worker with that mobile would make the lookup by mobile fail
				assertTrue(until(() -> "Wang Liu".equals(workers.getHouswWorkerByMobile(mobile).getUserName())));
				// Removes the imported worker so that a later run can import the same mobile
				// again.
				workers.delete(workers.getHouswWorkerByMobile(mobile));
			} finally {
				// Runs even when an assertion fails, leaving no external row behind.
				update(gomertech, "delete from BAS_USER_OBJ where OBJECT_ID=?", id);
			}
		}
	}

	/**
	 * Builds one "?" per value. At least one value is needed, since `repeat(-1)` throws
	 * `IllegalArgumentException`.
	 */
	static void insert(Connection db, String tableColumns, Object... values) throws Exception {
		update(db, "insert into " + tableColumns + " values (?" + ",?".repeat(values.length - 1) + ")", values);
	}

	static void update(Connection db, String sql, Object... values) throws Exception {
		try (PreparedStatement update = db.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1, so value i binds to position i+1.
			for (int i = 0; i < values.length; i++)
				update.setObject(i + 1, values[i]);
			update.executeUpdate();
		}
	}

	/** An app version saved and served as the latest, a file uploaded to storage, the operation log, a short URL */
	@Test
	public void appVersionUploadLogAndShortUrl() throws Exception {
		// `appversion` 201 on android for the company. A second save of the same body is refused
		// as a duplicate.
		JSONObject version = body("name", "worker app", "version", "2.0.1", "downloadUrl", "http://127.0.0.1/a.apk", "platform", "android",
				"appversion", 201, "type", 1, "orgType", CORP, "orgId", staff.corpId);
		assertEquals(0L, post("/app/save", version).getLongValue("code"));
		assertEquals("该版本已经存在", post("/app/save", version).getString("msg"));
		// The path names the company, its org type and the platform, and the answer's
		// `data.version` is the version just saved.
		assertEquals("2.0.1", post("/app/getApp/1/" + staff.corpId + "/" + CORP + "/android/version", null).getJSONObject("data").getString("version"));

		// The boundary carries the staff mobile. The part is built by hand: one file field named
		// "files" with filename logo.png and the body text PNGDATA.
		String boundary = "b" + staff.mobile;
		String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"logo.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n--"
				+ boundary + "--\r\n";
		HttpResponse<byte[]> up = send("/file/upload", "multipart/form-data; boundary=" + boundary, part.getBytes(StandardCharsets.UTF_8), token);
		// The upload answers with a map from each file name to its stored URL.
		String url = JSONObject.parseObject(new String(up.body(), StandardCharsets.UTF_8)).getJSONObject("data").getString("logo.png");
		assertNotNull(url);
		// The stored object is sent to the outside server as a PUT whose recorded text ends with
		// the file body.
		assertTrue(outside.requests().stream().anyMatch(r -> r.startsWith("PUT /upyun/") && r.endsWith("PNGDATA")));

		// the admin's login of start() in the company's operation log
		assertTrue(until(() -> post("/dolog/getlist", body("pageNum", 0)).getJSONArray("data").stream()
				.anyMatch(d -> "user_login".equals(((JSONObject) d).getString("reason")))));

		// Needs no token. The `keys` value is checked by the server, and a wrong one is answered
		// with -1.
		JSONObject shortUrl = WebApiFixture.post("/ip/getShortUrl", null, body("keys", "Yewqr;eqb^23ldsOHYUYewqlre", "longUrl", "http://127.0.0.1/x"));
		// The short URL is built on the short-link server's base address.
		assertTrue(shortUrl.getString("data").startsWith("http://127.0.0.1:18600/s/"));
		assertEquals(-1L, WebApiFixture.post("/ip/getShortUrl", null, body("keys", "wrong", "longUrl", "http://127.0.0.1/x")).getLongValue("code"));
	}

	/** One appversion of an app is added once for each platform */
	@Test
	public void appVersionAddedForEachPlatform() throws Exception {
		// The same app version is saved twice, changing only the platform. Both saves succeed, so
		// the duplicate check seen in `appVersionUploadLogAndShortUrl` is made per platform.
		JSONObject version = body("name", "worker app", "version", "1.0.0", "downloadUrl", "http://127.0.0.1/a.apk", "platform", "android",
				"appversion", 100, "type", 1, "orgType", CORP, "orgId", staff.corpId);
		assertEquals(0L, post("/app/save", version).getLongValue("code"));
		assertEquals(0L, post("/app/save", version.fluentPut("platform", "ios")).getLongValue("code"));
	}

	/** The Quartz jobs of quartz_jobs.xml are scheduled; the order-link job copies yesterday's audit to the worker links */
	@Test
	public void quartzJobsScheduledAndRun() throws Exception {
		// The scheduler must already be running, and each named job in group "webapi" must have a
		// trigger with a next fire time.
		Scheduler scheduler = WebApiFixture.get(Scheduler.class);
		assertTrue(scheduler.isStarted());
		for (String job : new String[] { "HouseOrderLinkUpdateJob", "RestBPLinkJob" }) {
			// `get(0)` throws when the job has no trigger, which fails the test.
			Trigger trigger = scheduler.getTriggersOfJob(new JobKey(job, "webapi")).get(0);
			assertNotNull(trigger.getNextFireTime());
		}
		// An audited order booked yesterday, with a worker link that starts with no audit state.
		HouseServiceOrderEntity o = order(staff.corpId, CORP, 100, true);
		HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
		link.setOrderId(o.getId());
		link.setOrderCode(o.getCode());
		link.setCorpId(staff.corpId);
		IHouseWorkerOrderLinkLogic links = WebApiFixture.get(IHouseWorkerOrderLinkLogic.class);
		links.save(link);

		// Fires the job at once rather than waiting for its schedule. The link's audit state is
		// polled until it reads Pass.
		scheduler.triggerJob(new JobKey("HouseOrderLinkUpdateJob", "webapi"));
		assertTrue(until(() -> Integer.valueOf(AuditStateEnum.Pass.getIndex()).equals(links.get(link.getId()).getAuditState())));
	}

	/** Events fired as the code fires them reach their listeners (contract refund, tip message) */
	@Test
	public void eventsReachListeners() throws Exception {
		// A contract whose actual payment (400) is below its payment (1000) and whose audit state
		// is Pass.
		ContractInfoEntity contract = new ContractInfoEntity();
		contract.setCorpId(staff.corpId);
		contract.setPayment(1000L);
		contract.setActualPayment(400L);
		contract.setAuditState(AuditStateEnum.Pass.getIndex());
		IContractInfoDBLogic contracts = WebApiFixture.get(IContractInfoDBLogic.class);
		contracts.save(contract);
		// After the event the contract's audit state is polled until it becomes Rejected.
		WebApiFixture.get(IMyAppService.class).fire(0x2005, true, contract.getId()); // as FinanceIOLogController after a refund
		assertTrue(until(() -> Integer.valueOf(AuditStateEnum.Rejected.getIndex()).equals(contracts.get(contract.getId()).getAuditState())));

		// A tip for the company, fired as an event. The notify list read back must show it first.
		TipMsgBean tip = new TipMsgBean();
		tip.setTitle("tip " + staff.mobile);
		tip.setOrgId(staff.corpId);
		tip.setOrgType(CORP);
		tip.setLevel(1);
		tip.setMsgType(1);
		WebApiFixture.get(IEventMgrService.class).fire(2, new Object[] { tip }); // as sendTipMsg of MyAppServiceImpl [090]
		// The list reads at once, without `until`, so the listener is expected to have saved the
		// tip before this call.
		JSONArray tips = post("/msg/notify/silas/getlist", body("orgId", staff.corpId, "orgType", CORP)).getJSONArray("data");
		assertEquals("tip " + staff.mobile, tips.getJSONObject(0).getString("title"));
	}

	/** no token, a non-company account, a missing permission */
	@Test
	public void refusals() throws Exception {
		// With no token, each endpoint answers -100000, whatever its permission.
		assertEquals(-100000L, WebApiFixture.post("/complaints/log/save", null, body("typeTitle", "t")).getLongValue("code"));
		assertEquals(-100000L, WebApiFixture.post("/mgr/tools/relinkAddress", null, body()).getLongValue("code"));
		// The body is a bare path string. With the company token the same call answers 0.
		assertEquals(-100000L, WebApiFixture.post("/file/huawei/signature", null, "photos/w.jpg").getLongValue("code"));
		assertEquals(0L, post("/file/huawei/signature", "photos/w.jpg").getLongValue("code"));
		// A fixture user with the interview permission but signed in through its own login, not
		// the company one. It is refused with the insufficient-permission message.
		WebApiFixture other = new WebApiFixture("org.interview.log.edit");
		String sysToken = other.login();
		assertEquals("您的权限不够", WebApiFixture.post("/interview/log/save", sysToken, body("typeTitle", "t")).getString("msg"));
		// The missing tool permission gives -200000.
		assertEquals(-200000L, WebApiFixture.post("/mgr/tools/relinkAddress", sysToken, body()).getLongValue("code"));
		// the address re-link permission alone runs no other tool
		String relinkOnly = new WebApiFixture("mgr.tools.worker.relinkAddress").login();
		// The relink permission alone gives -200000 on each of the other three tools.
		// `expirationDay` is sent to every tool so that only the permission check can fail.
		for (String tool : new String[] { "user/clearPoints", "serviceorder/resetCommissionRatio", "addServiceExpirationTime" })
			assertEquals(-200000L, WebApiFixture.post("/mgr/tools/" + tool, relinkOnly, body("expirationDay", 1)).getLongValue("code"));
	}
}
