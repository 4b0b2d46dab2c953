/*
 * Drives the admin web routes over HTTP against a server listening locally, one JUnit test per
 * flow, and checks both the JSON replies and the rows they leave behind through the service logic
 * beans fetched with WebApiFixture.get. One staff fixture, logged in once before any test,
 * supplies the corp and the token that post and ok send with every request; further fixtures with
 * narrower permissions play the part of another company's admin or of an admin without a right.
 * Helpers create customers, services, contracts, workers and orders either through the routes or
 * by saving entities directly, and tests read them back. The static counter seq, advanced by tel
 * and several helpers, keeps names, codes and phone numbers distinct across tests that share the
 * one corp.
 */
package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.TimePeriodEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.bank.logic.IUserBankInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IUserTracksLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchCashLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin web over HTTP: contracts, finance, customers, addresses,
 * housekeepers, worker withdrawals and bank cards, salesmen; with their refusals.
 */
public class WebApiContractsFinanceUsersTest {

	/**
	 * Shared by every test and helper: its corpId is the company that corpOrg bodies and directly
	 * saved entities belong to, and its userId is the auditor the withdrawal audit is expected to
	 * record.
	 */
	static WebApiFixture staff;
	/**
	 * Set once in start and sent by post and ok on every call, so all tests act as the same
	 * logged-in staff user.
	 */
	static String token;
	/**
	 * Seeded from nanoTime modulo 10^8 so values differ between runs, then advanced by tel,
	 * wechatUser, finishedOrder and some tests; because it is shared and mutated, a value built
	 * from seq reflects the latest increment, not the value at the start of the test.
	 */
	static long seq = System.nanoTime() % 100000000L;

	@BeforeClass
	public static void start() throws Exception {
		// Grants the staff fixture the contract, finance, invoice, customer, address, worker,
		// withdrawal, bank card, salesman and category permissions the routes below need;
		// org.contract.deleteData is absent, which is why contractRulesAndRefusals expects -200000
		// from deleteContractData.
		staff = new WebApiFixture("org.contract.view", "org.contract.edit", "org.contract.audit", "org.contract.financialAudit",
				"org.finance.iolog.view", "org.finance.iolog.refund.contract", "org.houseservice.order.financialAudit",
				"org.financeInvoice.view", "org.financeInvoice.edit", "org.teluser.view", "org.teluser.edit", "org.teluser.mergeUsers", "org.teluser.export",
				"org.wechatUser.give.points", "org.wechatUser.view", "user.address.view", "user.address.edit", "org.houseworker.view",
				"org.houseworker.edit", "org.user.tracks.view", "org.user.attendance.view", "org.user.attendance.edit", "org.training.log.edit",
				"user.fetchCahsLog.view", "user.fetchCahsLog.audit", "user.bankinfo.view", "sales.user.view",
				"sales.user.wechat.bind", "sales.user.edit", "sales.user.area.view", "sales.user.area.edit",
				"sales.user.fetchLog", "product.category.edit");
		token = staff.login();
	}

	static JSONObject post(String path, Object body) throws Exception {
		// Sends the body with the shared token and returns the parsed reply without checking it,
		// for the asserts on refusal codes.
		return WebApiFixture.post(path, token, body);
	}

	static JSONObject ok(String path, Object body) throws Exception {
		JSONObject rsp = post(path, body);
		// Code 0 means success; the whole reply is passed as the failure message so a refusal
		// shows its code and msg in the test report.
		assertEquals(rsp.toJSONString(), 0L, rsp.getLongValue("code"));
		return rsp;
	}

	static JSONObject corpOrg() {
		// The org scope that most route bodies start from: the staff's corp with the corp org
		// type.
		return new JSONObject().fluentPut("orgId", staff.corpId).fluentPut("orgType", OrgTypeEnum.corp.getIndex());
	}

	static String tel() {
		// Builds an 11-digit number from the prefix and the counter padded to eight digits; the
		// modulo keeps it at eight, e.g. seq 42 gives 13800000042. Each call advances seq first,
		// so successive calls differ until the counter wraps past 10^8.
		return "138" + String.format("%08d", ++seq % 100000000L);
	}

	static JSONObject address(String community) {
		// Province, city, district and coordinates are fixed; only the community and the street
		// address built from it vary, so tests recognise an address by its community.
		return new JSONObject().fluentPut("province", "P").fluentPut("city", "C").fluentPut("district", "D")
				.fluentPut("community", community).fluentPut("address", community + " 1-101").fluentPut("lat", 31.2).fluentPut("lng", 121.4);
	}

	/** a phone customer of the corp with one address, saved by the route; its stored row */
	static JSONObject telUser(String name) throws Exception {
		// tel() runs here and advances seq, so the address below is named after the already
		// advanced counter.
		JSONObject body = corpOrg().fluentPut("userName", name).fluentPut("tel", tel());
		body.put("userAddress", new JSONArray().fluentAdd(address("Garden " + seq)));
		// The customer is saved with one contact, which is why
		// familyMemberAndContactSavedOnTheCustomer counts two contacts after adding one.
		body.put("contactUser", new JSONArray().fluentAdd(new JSONObject().fluentPut("contactUserTel", tel()).fluentPut("contactUserName", "Son")));
		// The data of the save reply is the stored row; callers read its id and tel from it.
		return ok("/user/teluser/save", body).getJSONObject("data");
	}

	static UserAddressEntity firstAddress(long userId) {
		// Finds the addresses by owner id and the phone-customer user type; get(0) needs at least
		// one row, which the single address from telUser provides.
		return WebApiFixture.get(IUserAddressLogic.class).findWhere(UserAddressEntity.class,
				Wheres.where().equal("userId", userId).equal("userType", UserTypeEnum.telUser4Org.getIndex()), null, null).get(0);
	}

	/** a service product of the corp with a contract price of 100.00 per hour */
	static OrgPdServiceEntity service() {
		OrgPdServiceEntity pd = new OrgPdServiceEntity();
		pd.setOrgId(staff.corpId);
		pd.setOrgType(OrgTypeEnum.corp.getIndex());
		pd.setName("cleaning " + seq);
		pd.setCategory("clean");
		pd.setNstatus(0);
		pd.setCommissionRatio(30);
		WebApiFixture.get(IOrgPdServiceLogic.class).save(pd);
		GoodsPriceEntity price = new GoodsPriceEntity();
		price.setOrgId(staff.corpId);
		price.setOrgType(OrgTypeEnum.corp.getIndex());
		price.setGoodsId(pd.getId());
		price.setGoodsType(GoodsTypeEnum.service.getIndex());
		price.setTimes(1);
		price.setPerunit("hour");
		price.setSpecs("2h");
		price.setPricePolicy(PricePolicyEnum.hour.getIndex());
		// Two prices are stored in cents: 120.00 as the price and 100.00 as the contract price.
		price.setPrice(12000);
		// The contract payment follows this contract price: 2 days of 2 hours at 10000 gives the
		// 40000 asserted in contractSavedWithOrdersAuditedAndFinanceAudited.
		price.setContractPrice(10000);
		// Saved after the product so the price can carry the product's generated id as goodsId.
		WebApiFixture.get(IGoodsPriceLogic.class).save(price);
		return pd;
	}

	/** a contract of a new phone customer: two days, daily at 09:00, 2 hours of the service */
	static JSONObject contractBody() throws Exception {
		JSONObject user = telUser("contract customer");
		OrgPdServiceEntity pd = service();
		// Rounds the current time down to a whole day in epoch milliseconds and adds two days, so
		// the contract starts at a day boundary in the future; e.g. a time 1.5 days into epoch day
		// N becomes the start of day N+2.
		long start = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1) * TimeUnit.DAYS.toMillis(1) + TimeUnit.DAYS.toMillis(2);
		// A goodsValue of 2.0 hours, once per day at 09:00, makes each day of the contract one
		// order of 2 hours.
		JSONObject goods = new JSONObject().fluentPut("goodsId", pd.getId()).fluentPut("goodsType", GoodsTypeEnum.service.getIndex())
				.fluentPut("goodsName", pd.getName()).fluentPut("goodsValue", 2.0).fluentPut("specs", "2h")
				.fluentPut("pricePolicy", PricePolicyEnum.hour.getIndex()).fluentPut("timePeriodType", TimePeriodEnum.day.getIndex())
				.fluentPut("periodTimes", 1).fluentPut("intentionTimes", "09:00");
		// endTime is start plus two days minus 1 ms, so the contract covers exactly two whole days
		// and yields two orders; contractModifiedKeepsOneSetOfOrdersAndFinishedKeepsEndTime
		// shortens it the same way to one day.
		return new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("userType", UserTypeEnum.telUser4Org.getIndex())
				.fluentPut("userAddressId", firstAddress(user.getLong("id")).getId()).fluentPut("startTime", start)
				.fluentPut("endTime", start + TimeUnit.DAYS.toMillis(2) - 1).fluentPut("goodsLinkList", new JSONArray().fluentAdd(goods));
	}

	static JSONObject audit(String code, int state, Double money) {
		// actualPayment is a decimal amount stored times 100, e.g. 300.0 reads back as 30000; the
		// finance audits pass null for it.
		return new JSONObject().fluentPut("contractNo", code).fluentPut("auditState", state).fluentPut("actualPayment", money)
				.fluentPut("settlementMethod", "cash").fluentPut("auditReson", "ok");
	}

	/** a saved contract put into execution and paid 300.00 */
	static ContractInfoEntity paidContract() throws Exception {
		// The save, the change to execute and the manager audit run in this order because a
		// manager audit of a contract not yet executed is refused with -10, as
		// contractRulesAndRefusals shows.
		JSONObject saved = ok("/contract/save", contractBody()).getJSONObject("data");
		ok("/contract/changeState", new JSONObject().fluentPut("id", saved.getLong("id")).fluentPut("contractState", ContractStateEnum.execute.getIndex()));
		ok("/contract/mgr/audit/contract", audit(saved.getString("code"), AuditStateEnum.Pass.getIndex(), 300.0));
		// Reread through the DB logic so the returned entity carries the amounts the audit stored,
		// not those of the save reply.
		return WebApiFixture.get(IContractInfoDBLogic.class).get(saved.getLong("id"));
	}

	static OrgUser4WechatEntity wechatUser() {
		OrgUser4WechatEntity user = new OrgUser4WechatEntity();
		user.setCorpId(staff.corpId);
		user.setOrgId(staff.corpId);
		user.setOrgType(OrgTypeEnum.corp.getIndex());
		user.setUserName("wechat " + seq);
		user.setWeixinId("wx-test");
		// A fresh counter value in the open id makes each call a distinct wechat customer.
		user.setOpenId("open-" + ++seq);
		user.setMemberTel(tel());
		// A deleteTime of 0 marks a live row, the same value a revived phone customer gets back in
		// deletedTelCustomerRevivedWhenSavedAgain.
		user.setDeleteTime(0L);
		// Returns the saved entity, whose id the tests use as the wechat user id.
		return WebApiFixture.get(IOrgUser4WechatLogic.class).save(user);
	}

	@Test
	public void contractSavedWithOrdersAuditedAndFinanceAudited() throws Exception {
		ContractInfoEntity contract = paidContract();
		// Payment 40000 is two orders of 2 hours at the 10000 contract price; two work times are
		// one visit per day for two days; the actual payment 30000 is the 300.0 given to the
		// manager audit.
		assertEquals(Long.valueOf(40000L), contract.getPayment());
		assertEquals(Integer.valueOf(2), contract.getTotalWorkTimes());
		assertEquals(Long.valueOf(30000L), contract.getActualPayment());
		// The orders made by the save are found by the contract code; each carries half the
		// payment, 20000.
		List<HouseServiceOrderEntity> orders = WebApiFixture.get(IHouseServiceOrderLogic.class).findWhere(HouseServiceOrderEntity.class,
				Wheres.where().equal("contractNo", contract.getCode()), null, null);
		assertEquals(2, orders.size());
		assertEquals(Long.valueOf(20000L), orders.get(0).getPayment());

		// The finance audit passes once the manager audit has; no actual payment is sent with it.
		ok("/contract/financial/audit/contract", audit(contract.getCode(), AuditStateEnum.Pass.getIndex(), null));
		// Filtered by the code and the state value 7, the list holds this contract after the
		// finance audit.
		JSONObject list = ok("/contract/findlist", new JSONObject().fluentPut("code", contract.getCode()).fluentPut("contractState", 7));
		assertEquals(1L, list.getLongValue("count"));
		assertEquals(contract.getId(), list.getJSONArray("data").getJSONObject(0).getLong("id"));
		// A second finance audit of the same contract is refused with -10.
		assertEquals(-10L, post("/contract/financial/audit/contract", audit(contract.getCode(), AuditStateEnum.Pass.getIndex(), null)).getLongValue("code"));
	}

	/** a service order of the corp, finished and booked at the given time */
	static HouseServiceOrderEntity finishedOrder(long corpId, String contractNo, long bookTime) {
		HouseServiceOrderEntity order = new HouseServiceOrderEntity();
		// The counter keeps each order code distinct.
		order.setCode("S" + ++seq);
		order.setCorpId(corpId);
		order.setContractNo(contractNo);
		order.setBookTime(bookTime);
		// Finished progress matters: the finance audit of a service order is refused with -10
		// until the order is finished, as contractRefundedAndServiceOrderPaidAtFinance shows.
		order.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		return WebApiFixture.get(IHouseServiceOrderLogic.class).save(order);
	}

	@Test
	public void oldContractAndServiceOrderDataDeleted() throws Exception {
		// A separate fixture holding only the two delete permissions; the rows below are saved
		// under its corpId, apart from the staff's data.
		WebApiFixture cleaner = new WebApiFixture("org.contract.deleteData", "org.contract.deleteServiceOrderData");
		String cleanerToken = cleaner.login();
		long old = 1483228800000L; // 2017-01-01, before the cutoff
		ContractInfoEntity contract = new ContractInfoEntity();
		contract.setCode("C" + ++seq);
		contract.setCorpId(cleaner.corpId);
		contract.setEndTime(old);
		// Saved as finished with the old end time so the contract falls under the deletion.
		contract.setContractState(ContractStateEnum.finished.getIndex());
		IContractInfoDBLogic contracts = WebApiFixture.get(IContractInfoDBLogic.class);
		contracts.save(contract);
		// One old order tied to the contract, one old order without a contract and one booked now:
		// the asserts expect the first two gone and the last kept.
		HouseServiceOrderEntity contractOrder = finishedOrder(cleaner.corpId, contract.getCode(), old);
		HouseServiceOrderEntity oldOrder = finishedOrder(cleaner.corpId, null, old);
		HouseServiceOrderEntity newOrder = finishedOrder(cleaner.corpId, null, System.currentTimeMillis());

		JSONObject keys = new JSONObject().fluentPut("keys", "ADMIN_KEY_PLACEHOLDER");
		// Both delete routes have to answer 0 before the rows are checked.
		assertEquals(0L, WebApiFixture.post("/contract3/deleteContractData", cleanerToken, keys).getLongValue("code"));
		assertEquals(0L, WebApiFixture.post("/contract3/deleteServiceOrderData", cleanerToken, keys).getLongValue("code"));
		IHouseServiceOrderLogic orders = WebApiFixture.get(IHouseServiceOrderLogic.class);
		// Polls up to 100 times at 100 ms, about ten seconds, until the contract and the old order
		// are gone, so the asserts also hold when rows disappear only after the replies.
		for (int i = 0; i < 100 && (contracts.get(contract.getId()) != null || orders.get(oldOrder.getId()) != null); i++)
			Thread.sleep(100);
		assertNull(contracts.get(contract.getId()));
		// The contract's order goes with the contract.
		assertNull(orders.get(contractOrder.getId()));
		assertNull(orders.get(oldOrder.getId()));
		// The order booked now is kept.
		assertNotNull(orders.get(newOrder.getId()));
	}

	@Test
	public void contractRefundedAndServiceOrderPaidAtFinance() throws Exception {
		ContractInfoEntity contract = paidContract();
		JSONObject refund = new JSONObject().fluentPut("contractNo", contract.getCode()).fluentPut("money", 100.0).fluentPut("ioStyle", "cash");
		// Refunding 100.0 of the 300.0 paid leaves 20000 in cents.
		ok("/finance/iolog/contract/refund", refund);
		assertEquals(Long.valueOf(20000L), WebApiFixture.get(IContractInfoDBLogic.class).get(contract.getId()).getActualPayment());
		// 200.01 is more than the 200.00 left, so the refund is refused with -1 and adds no log.
		assertEquals(-1L, post("/finance/iolog/contract/refund", refund.fluentPut("money", 200.01)).getLongValue("code"));
		JSONObject logs = ok("/finance/iolog/findlist/contract", new JSONObject().fluentPut("contractId", contract.getId()));
		// Two io logs for the contract: the payment from the manager audit and the refund.
		assertEquals(2L, logs.getLongValue("count"));

		IHouseServiceOrderLogic orders = WebApiFixture.get(IHouseServiceOrderLogic.class);
		// The first order the contract save produced; it is not finished yet.
		HouseServiceOrderEntity order = orders.findWhere(HouseServiceOrderEntity.class, Wheres.where().equal("contractNo", contract.getCode()), null, null).get(0);
		String taxCode = "TX" + seq;
		// Asks for an invoice of 200.0 under a tax code unique to this run, so the invoice list
		// below finds only this one.
		JSONObject pay = new JSONObject().fluentPut("orderCode", order.getCode()).fluentPut("auditState", AuditStateEnum.Pass.getIndex())
				.fluentPut("actualPayment", 200.0).fluentPut("settlementMethod", "cash").fluentPut("isInvoice", 1).fluentPut("invoiceMoney", 200.0)
				.fluentPut("corpName", "Buyer Ltd").fluentPut("taxCode", taxCode);
		// Refused with -10 while the order is not finished.
		assertEquals(-10L, post("/finance/order/financial/audit/serviceOrder", pay).getLongValue("code"));
		order.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		orders.update(order);
		// The cache is cleared after the direct update so the route reads the order as finished.
		orders.delAllCache();
		ok("/finance/order/financial/audit/serviceOrder", pay);
		HouseServiceOrderEntity paid = orders.get(order.getId());
		// 200.0 is stored as 20000, and the financial verification state is Pass.
		assertEquals(Long.valueOf(20000L), paid.getActualPayment());
		assertEquals(Integer.valueOf(AuditStateEnum.Pass.getIndex()), paid.getFinancialVerificationState());
		JSONObject invoices = ok("/finance/invoice/findlist", corpOrg().fluentPut("taxCode", taxCode));
		// The audit with isInvoice 1 left exactly one invoice under the tax code.
		assertEquals(1L, invoices.getLongValue("count"));
		// a new invoice needs its bank account as well as the bank's name
		JSONObject invoice = corpOrg().fluentPut("taxCode", "TB" + seq).fluentPut("corpName", "Buyer Ltd").fluentPut("bankName", "CMB");
		// The reply's msg is compared literally; adding bankAccount to the same body makes the
		// next save pass.
		assertEquals("请填写银行账户", post("/finance/invoice/edit", invoice).getString("msg"));
		ok("/finance/invoice/edit", invoice.fluentPut("bankAccount", "6225" + seq));
	}

	@Test
	public void telCustomerSavedReadAndWechatCustomerGivenPoints() throws Exception {
		JSONObject user = telUser("Ms Li");
		JSONObject info = ok("/user/teluser/info", corpOrg().fluentPut("tel", user.getString("tel"))).getJSONObject("data");
		// The info route returns the name, the one address and the one contact that telUser saved.
		assertEquals("Ms Li", info.getString("userName"));
		assertEquals(1, info.getJSONArray("userAddress").size());
		assertEquals(1, info.getJSONArray("contactUser").size());
		// Saving a second customer with a tel already on file in the corp is refused with -1.
		assertEquals(-1L, post("/user/teluser/save", corpOrg().fluentPut("userName", "Again").fluentPut("tel", user.getString("tel"))).getLongValue("code"));

		OrgUser4WechatEntity wechat = wechatUser();
		ok("/user/wechat2/give/points", new JSONObject().fluentPut("userId", wechat.getId()).fluentPut("addPoints", 50));
		ok("/user/wechat2/give/points", new JSONObject().fluentPut("userId", wechat.getId()).fluentPut("addPoints", 25));
		// Two grants add up: 50 + 25 gives 75 points in the wallet of the wechat user type.
		assertEquals(Long.valueOf(75L), WebApiFixture.get(IUserWalletInfoDBLogic.class).getUserWallet(wechat.getId(), UserTypeEnum.wechatUser4Org.getIndex()).getPoints());
		// A single grant of 20000 points is refused with -1.
		assertEquals(-1L, post("/user/wechat2/give/points", new JSONObject().fluentPut("userId", wechat.getId()).fluentPut("addPoints", 20000)).getLongValue("code"));
	}

	@Test
	public void mergedCustomerHandsAddressesToTarget() throws Exception {
		JSONObject target = telUser("target"), other = telUser("other");
		// Merges other into target; each had one address from telUser, so target ends with two and
		// other's phone-customer row is gone.
		ok("/user/teluser2/business/mergeUsers", new JSONObject().fluentPut("targetUserId", target.getLong("id"))
				.fluentPut("userList", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", other.getLong("id")).fluentPut("userName", "other"))));
		assertEquals(2, WebApiFixture.get(IUserAddressLogic.class).findWhere(UserAddressEntity.class,
				Wheres.where().equal("userId", target.getLong("id")).equal("userType", UserTypeEnum.telUser4Org.getIndex()), null, null).size());
		assertEquals(null, WebApiFixture.get(IOrgUser4TelLogic.class).get(other.getLong("id")));
	}

	@Test
	public void deletedTelCustomerRevivedWhenSavedAgain() throws Exception {
		JSONObject user = telUser("Mr Wang");
		IOrgUser4TelLogic users = WebApiFixture.get(IOrgUser4TelLogic.class);
		OrgUser4TelEntity deleted = users.get(user.getLong("id"));
		// Soft-deletes the customer directly by setting deleteTime.
		deleted.setDeleteTime(System.currentTimeMillis());
		users.update(deleted);
		// Saving again under the same tel brings back the same row instead of being refused as a
		// duplicate, unlike the live customer in telCustomerSavedReadAndWechatCustomerGivenPoints.
		ok("/user/teluser/save", corpOrg().fluentPut("userName", "Mr Wang again").fluentPut("tel", user.getString("tel")));
		OrgUser4TelEntity revived = users.get(user.getLong("id"));
		// The revived row keeps its id, gets deleteTime 0 again and takes the new name.
		assertEquals(Long.valueOf(0L), revived.getDeleteTime());
		assertEquals("Mr Wang again", revived.getUserName());
	}

	@Test
	public void familyMemberAndContactSavedOnTheCustomer() throws Exception {
		JSONObject user = telUser("Ms Zhao");
		// One family member and one more contact are added to the customer by id.
		ok("/user/teluser/family/save", new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("familyUserName", "Daughter"));
		ok("/user/teluser/contact/save", new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("contactUserName", "Nephew")
				.fluentPut("contactUserTel", tel()));
		JSONObject info = ok("/user/teluser/info", corpOrg().fluentPut("tel", user.getString("tel"))).getJSONObject("data");
		assertEquals(1, info.getJSONArray("familyUser").size());
		// One family member, and two contacts: the one telUser saved plus the one added here.
		assertEquals(2, info.getJSONArray("contactUser").size());
	}

	@Test
	public void telCustomersExportedWithAddressWithoutSettlementArea() throws Exception {
		JSONObject user = telUser("export customer");
		// Built by hand because the export replies with a file rather than JSON; the tel in the
		// body narrows the export to the customer just saved.
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr/user/teluser2/export"))
				.header("Content-Type", "application/json").header("Authorization", token)
				.POST(HttpRequest.BodyPublishers.ofString(corpOrg().fluentPut("tel", user.getString("tel")).toJSONString())).build();
		HttpResponse<byte[]> rsp = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofByteArray());
		// Status 200 alone does not tell a file from a JSON body, hence the first-byte check
		// below.
		assertEquals(200, rsp.statusCode());
		assertEquals((byte) 0xD0, rsp.body()[0]); // an xls workbook
	}

	/** the first byte of the phone-customer export for the token: 0xD0 for an xls workbook, '{' for a refusal */
	static byte exportFirstByte(String exportToken, long corpId) throws Exception {
		// Scoped to the fixture's own corp, so between the two calls in
		// telCustomerExportTakesTheExportPermission only the permission differs.
		JSONObject body = new JSONObject().fluentPut("orgId", corpId).fluentPut("orgType", OrgTypeEnum.corp.getIndex());
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr/user/teluser2/export"))
				.header("Content-Type", "application/json").header("Authorization", exportToken)
				.POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build();
		// Reads the whole body as bytes and returns its first byte.
		return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofByteArray()).body()[0];
	}

	@Test
	public void telCustomerExportTakesTheExportPermission() throws Exception {
		WebApiFixture merger = new WebApiFixture("org.teluser.mergeUsers");
		// A fixture with the merge permission but not the export one gets a JSON refusal.
		assertEquals((byte) '{', exportFirstByte(merger.login(), merger.corpId));
		WebApiFixture exporter = new WebApiFixture("org.teluser.export");
		// The export permission alone is enough for the workbook.
		assertEquals((byte) 0xD0, exportFirstByte(exporter.login(), exporter.corpId));
	}

	@Test
	public void bankCardsKeptToTheirCompany() throws Exception {
		JSONObject worker = houseWorker();
		UserBankInfoEntity card = new UserBankInfoEntity();
		card.setUserId(worker.getLong("id"));
		card.setUserType(UserTypeEnum.houseworker.getIndex());
		card.setBankName("ICBC");
		card.setCardNo("6223" + seq);
		// Saved straight through the DB logic for the worker of the staff corp.
		WebApiFixture.get(IUserBankInfoDBLogic.class).save(card);
		// an admin of another company gets no card of this company's worker
		String otherToken = new WebApiFixture("user.bankinfo.view").login();
		// The other company is refused with -1 rather than given an empty list.
		assertEquals(-1L, WebApiFixture.post("/user/bankinfo/getlist", otherToken, new JSONObject().fluentPut("userId", worker.getLong("id"))
				.fluentPut("userType", UserTypeEnum.houseworker.getIndex())).getLongValue("code"));
	}

	/** an admin of another company gets no wechat or phone customer, no family member or contact, no worker tracks and no address of this company; tracks need a user of the company */
	@Test
	public void customersAndTracksOfAnotherCompanyRefused() throws Exception {
		// Another company's admin that holds wechat, tracks and phone-customer permissions, so the
		// refusals below are checked against a token that has these rights.
		WebApiFixture other = new WebApiFixture("org.wechatUser.view", "org.user.tracks.view", "org.teluser.edit", "org.teluser.view");
		String otherToken = other.login();

		OrgUser4WechatEntity wechat = wechatUser();
		JSONObject wechatQuery = new JSONObject().fluentPut("userId", wechat.getId());
		// The same query succeeds for the staff's token just below, so the -1 is tied to the other
		// company.
		assertEquals(-1L, WebApiFixture.post("/user/wechat/info", otherToken, wechatQuery).getLongValue("code"));
		assertEquals(wechat.getUserName(), ok("/user/wechat/info", wechatQuery).getJSONObject("data").getString("userName"));

		JSONObject worker = houseWorker();
		UserTracksEntity track = new UserTracksEntity();
		track.setUserId(worker.getLong("id"));
		track.setUserType(UserTypeEnum.houseworker.getIndex());
		track.setTime(System.currentTimeMillis());
		WebApiFixture.get(IUserTracksLogic.class).save(track);
		JSONObject otherOrg = new JSONObject().fluentPut("orgId", other.corpId).fluentPut("orgType", OrgTypeEnum.corp.getIndex());
		// The other company is refused both without a user and with the staff corp's worker named.
		assertEquals(-1L, WebApiFixture.post("/user/tracks/findlist", otherToken, otherOrg).getLongValue("code"));
		assertEquals(-1L, WebApiFixture.post("/user/tracks/findlist", otherToken, otherOrg.fluentPut("userId", worker.getLong("id"))
				.fluentPut("userType", UserTypeEnum.houseworker.getIndex())).getLongValue("code"));
		// Even the staff corp is refused when no userId names whose tracks to list.
		assertEquals(-1L, post("/user/tracks/findlist", corpOrg()).getLongValue("code"));
		// With the worker named, the one track saved above is listed.
		assertEquals(1L, ok("/user/tracks/findlist", corpOrg().fluentPut("userId", worker.getLong("id"))
				.fluentPut("userType", UserTypeEnum.houseworker.getIndex())).getLongValue("count"));

		// an address of this company's customer stored without a company
		JSONObject user = telUser("address owner");
		UserAddressEntity own = firstAddress(user.getLong("id"));
		// Saved directly with no corpId, as the assert after the refused calls confirms.
		UserAddressEntity bare = new UserAddressEntity();
		bare.setUserId(user.getLong("id"));
		bare.setUserType(UserTypeEnum.telUser4Org.getIndex());
		bare.setProvince("P");
		bare.setCity("C");
		bare.setDistrict("D");
		bare.setCommunity("Bare " + seq);
		bare.setAddress("Bare 1-101");
		IUserAddressLogic addresses = WebApiFixture.get(IUserAddressLogic.class);
		addresses.save(bare);
		// Deleting or overwriting that address from the other company are both refused with -1.
		assertEquals(-1L, WebApiFixture.post("/user/teluser/address/dele", otherToken, new JSONObject().fluentPut("id", bare.getId())).getLongValue("code"));
		assertEquals(-1L, WebApiFixture.post("/user/teluser/address/save", otherToken, address("Taken " + seq).fluentPut("id", bare.getId())
				.fluentPut("userId", user.getLong("id")).fluentPut("userType", UserTypeEnum.telUser4Org.getIndex())).getLongValue("code"));
		// The refused save left the corpId unset.
		assertNull(addresses.get(bare.getId()).getCorpId());
		// The staff's own token may edit its customer's address, and the community changes.
		ok("/user/teluser/address/save", address("Own " + seq).fluentPut("id", own.getId()).fluentPut("userId", user.getLong("id"))
				.fluentPut("userType", UserTypeEnum.telUser4Org.getIndex()));
		assertEquals("Own " + seq, addresses.get(own.getId()).getCommunity());

		// the customer, its family member and contact refused to the other company, which has a customer of its own
		ok("/user/teluser/family/save", new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("familyUserName", "Daughter"));
		// Info now lists the family member just saved and the contact from telUser; their ids feed
		// the refusals below.
		JSONObject info = ok("/user/teluser/info", corpOrg().fluentPut("tel", user.getString("tel"))).getJSONObject("data");
		long familyId = info.getJSONArray("familyUser").getJSONObject(0).getLongValue("id");
		long contactId = info.getJSONArray("contactUser").getJSONObject(0).getLongValue("id");
		// The other company saves a customer of its own, giving it a user id to move rows to.
		long otherUserId = WebApiFixture.post("/user/teluser/save", otherToken, new JSONObject().fluentPut("orgId", other.corpId)
				.fluentPut("orgType", OrgTypeEnum.corp.getIndex()).fluentPut("userName", "Other " + seq).fluentPut("tel", tel()))
				.getJSONObject("data").getLongValue("id");
		// Reading this company's customer by tel is refused to the other token.
		assertEquals(-1L, WebApiFixture.post("/user/teluser/info", otherToken, corpOrg().fluentPut("tel", user.getString("tel"))).getLongValue("code"));
		// Filing a new customer under this company's corp is refused as well.
		assertEquals(-1L, WebApiFixture.post("/user/teluser/save", otherToken, corpOrg().fluentPut("userName", "Filed " + seq).fluentPut("tel", tel()))
				.getLongValue("code"));
		// Renaming this customer by id is refused with -20, a different code from the -1 of the
		// other refusals.
		assertEquals(-20L, WebApiFixture.post("/user/teluser/save", otherToken, new JSONObject().fluentPut("id", user.getLong("id")).fluentPut("userName", "Taken")).getLongValue("code"));
		// Adding an address, a family member or a contact to this customer is refused to the other
		// company.
		assertEquals(-1L, WebApiFixture.post("/user/teluser/address/save", otherToken, address("Added " + seq).fluentPut("userId", user.getLong("id"))
				.fluentPut("userType", UserTypeEnum.telUser4Org.getIndex())).getLongValue("code"));
		assertEquals(-1L, WebApiFixture.post("/user/teluser/family/save", otherToken, new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("familyUserName", "Added")).getLongValue("code"));
		// Moving the existing family member to the other company's customer, or deleting it, is
		// refused.
		assertEquals(-1L, WebApiFixture.post("/user/teluser/family/save", otherToken, new JSONObject().fluentPut("id", familyId).fluentPut("userId", otherUserId).fluentPut("familyUserName", "Taken")).getLongValue("code"));
		assertEquals(-1L, WebApiFixture.post("/user/teluser/family/dele", otherToken, new JSONObject().fluentPut("id", familyId)).getLongValue("code"));
		assertEquals(-1L, WebApiFixture.post("/user/teluser/contact/save", otherToken, new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("contactUserName", "Added")
				.fluentPut("contactUserTel", tel())).getLongValue("code"));
		// The same holds for the existing contact.
		assertEquals(-1L, WebApiFixture.post("/user/teluser/contact/save", otherToken, new JSONObject().fluentPut("id", contactId).fluentPut("userId", otherUserId).fluentPut("contactUserName", "Taken")
				.fluentPut("contactUserTel", tel())).getLongValue("code"));
		assertEquals(-1L, WebApiFixture.post("/user/teluser/contact/dele", otherToken, new JSONObject().fluentPut("id", contactId)).getLongValue("code"));
		// The staff's own token deletes both, so the refused calls had left them in place.
		ok("/user/teluser/family/dele", new JSONObject().fluentPut("id", familyId));
		ok("/user/teluser/contact/dele", new JSONObject().fluentPut("id", contactId));
	}

	/** a housekeeper of the corp saved by the route; its listed row */
	static JSONObject houseWorker() throws Exception {
		String mobile = tel();
		// Saved with a new counter-based mobile so the lookup below finds only this worker.
		ok("/user/homeworker/save", corpOrg().fluentPut("mobile", mobile).fluentPut("userName", "Aunt " + seq).fluentPut("idCard", "11010519491231002X")
				.fluentPut("employeeType", EmployeeTypeEnum.official.getIndex()));
		JSONObject list = ok("/user/homeworker/findlist", corpOrg().fluentPut("mobile", mobile));
		// Count 1 holds because each mobile is new.
		assertEquals(1L, list.getLongValue("count"));
		// The listed row, not the save reply, supplies the worker's id.
		return list.getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void addressSavedAndLinkedToWorker() throws Exception {
		JSONObject user = telUser("address customer");
		// A second address added through the route; the customer already had one from telUser,
		// hence count 2 below.
		JSONObject saved = ok("/user/address/userAddress/save", address("Lake " + seq).fluentPut("userId", user.getLong("id"))
				.fluentPut("userType", UserTypeEnum.telUser4Org.getIndex())).getJSONObject("data");
		JSONObject list = ok("/user/address/findlist", new JSONObject().fluentPut("userId", user.getLong("id")).fluentPut("userType", UserTypeEnum.telUser4Org.getIndex()));
		assertEquals(2L, list.getLongValue("count"));
		// The body carried no tel, yet the stored address has the customer's tel.
		assertEquals(user.getString("tel"), WebApiFixture.get(IUserAddressLogic.class).get(saved.getLong("id")).getTel());

		JSONObject link = new JSONObject().fluentPut("addressId", saved.getLong("id")).fluentPut("userId", houseWorker().getLong("id"))
				.fluentPut("userType", UserTypeEnum.houseworker.getIndex());
		// Links the address to a new worker; linking the same worker to the same address again is
		// refused with -1.
		ok("/user/address/workerlink/edit", link);
		assertEquals(-1L, post("/user/address/workerlink/edit", link).getLongValue("code"));
		JSONObject links = ok("/user/address/workerlink/findlist", new JSONObject().fluentPut("addressId", saved.getLong("id")));
		// Only the one link is listed.
		assertEquals(1L, links.getLongValue("count"));
	}

	@Test
	public void addressEditedWithNewTel() throws Exception {
		JSONObject user = telUser("tel change customer");
		UserAddressEntity stored = firstAddress(user.getLong("id"));
		String newTel = tel();
		// Same id and community with a tel given: the stored tel becomes the new one instead of
		// the customer's.
		ok("/user/address/userAddress/save", address(stored.getCommunity()).fluentPut("id", stored.getId()).fluentPut("userId", user.getLong("id"))
				.fluentPut("userType", UserTypeEnum.telUser4Org.getIndex()).fluentPut("tel", newTel));
		assertEquals(newTel, WebApiFixture.get(IUserAddressLogic.class).get(stored.getId()).getTel());
	}

	@Test
	public void productCategoryEditedInPlace() throws Exception {
		// The counter is advanced first so both names below carry the same new value.
		String name = "glass " + ++seq;
		JSONObject category = corpOrg().fluentPut("goodsType", GoodsTypeEnum.service.getIndex()).fluentPut("name", "windows " + seq);
		long id = ok("/productCategory/save", category).getJSONObject("data").getLong("id");
		// Saving again with the id renames the category instead of adding a second one.
		ok("/productCategory/save", category.fluentPut("id", id).fluentPut("name", name));
		ProductCategoryEntity param = new ProductCategoryEntity();
		param.setOrgId(staff.corpId);
		// Queried by the staff corp alone; exactly one row means the second save created none,
		// which relies on no other test saving categories in this corp.
		List<ProductCategoryEntity> categories = WebApiFixture.get(IPdCategoryLogic.class).find(param, null, null, null);
		assertEquals(1, categories.size());
		assertEquals(name, categories.get(0).getName());
	}

	@Test
	public void houseWorkerSavedAndAttendanceEdited() throws Exception {
		JSONObject worker = houseWorker();
		// A second worker with only a mobile and an id card is refused with -1.
		assertEquals(-1L, post("/user/homeworker/save", corpOrg().fluentPut("mobile", tel()).fluentPut("idCard", "110105194912310021")).getLongValue("code"));
		long day = System.currentTimeMillis();
		// attendanceType 1 on the current day; the list over one day either side returns it.
		JSONObject leave = new JSONObject().fluentPut("userId", worker.getLong("id")).fluentPut("userType", UserTypeEnum.houseworker.getIndex())
				.fluentPut("attendanceType", 1).fluentPut("dayTime", day);
		ok("/user/attendance/info/edit", leave);
		JSONObject list = ok("/user/attendance/info/findlist", corpOrg().fluentPut("userId", worker.getLong("id"))
				.fluentPut("startTime", day - TimeUnit.DAYS.toMillis(1)).fluentPut("endTime", day + TimeUnit.DAYS.toMillis(1)));
		assertEquals(1L, list.getLongValue("count"));
		assertEquals(1, list.getJSONArray("data").getJSONObject(0).getIntValue("attendanceType"));
		// Moved two days on with a start 50 hours after now and an end 49 hours after, so the
		// start lies after the end, which is refused with -10.
		assertEquals(-10L, post("/user/attendance/info/edit", leave.fluentPut("dayTime", day + TimeUnit.DAYS.toMillis(2))
				.fluentPut("startTime", day + TimeUnit.HOURS.toMillis(50)).fluentPut("endTime", day + TimeUnit.HOURS.toMillis(49))).getLongValue("code"));

		IUserTracksLogic tracks = WebApiFixture.get(IUserTracksLogic.class);
		UserTracksEntity track = null;
		// Two tracks, two days ago and now; after the loop, track holds the later one.
		for (long time : new long[] { day - TimeUnit.DAYS.toMillis(2), day }) {
			track = new UserTracksEntity();
			track.setUserId(worker.getLong("id"));
			track.setUserType(UserTypeEnum.houseworker.getIndex());
			track.setTime(time);
			tracks.save(track);
		}
		// A start one day back keeps only the later track, so the count is 1 and its id matches.
		JSONObject trackList = ok("/user/tracks/findlist", corpOrg().fluentPut("userId", worker.getLong("id"))
				.fluentPut("userType", UserTypeEnum.houseworker.getIndex()).fluentPut("startTime", day - TimeUnit.DAYS.toMillis(1)));
		assertEquals(1L, trackList.getLongValue("count"));
		assertEquals(track.getId(), trackList.getJSONArray("data").getJSONObject(0).getLong("id"));
		// a sys admin may not set up trainings, which belong to a company
		assertEquals(-1L, post("/training/log/save", new JSONObject().fluentPut("title", "t")).getLongValue("code"));
	}

	@Test
	public void withdrawalAuditedOnceAndBankCardsListed() throws Exception {
		JSONObject worker = houseWorker();
		UserFetchCashLogEntity log = new UserFetchCashLogEntity();
		log.setCorpId(staff.corpId);
		log.setUserId(worker.getLong("id"));
		log.setUserType(UserTypeEnum.houseworker.getIndex());
		log.setFetchMoney(5000L);
		log.setFetchTime(System.currentTimeMillis());
		log.setBankCardNo("6222" + seq);
		log.setAuditState(AuditStateEnum.None.getIndex());
		// A pending withdrawal of 5000 saved directly in the staff corp.
		WebApiFixture.get(IUserFetchCashLogDBLogic.class).save(log);
		JSONObject auditBody = new JSONObject().fluentPut("id", log.getId()).fluentPut("auditState", AuditStateEnum.Pass.getIndex()).fluentPut("auditMsg", "paid");
		// The first audit passes; a second audit of the now audited log is refused with -1.
		ok("/user/fetchcashlog/auditFetchCashLog", auditBody);
		assertEquals(-1L, post("/user/fetchcashlog/auditFetchCashLog", auditBody).getLongValue("code"));
		JSONObject logs = ok("/user/fetchcashlog/getlist", new JSONObject().fluentPut("userId", worker.getLong("id"))
				.fluentPut("auditState", AuditStateEnum.Pass.getIndex()));
		assertEquals(1L, logs.getLongValue("count"));
		// The auditor recorded is the staff user whose token made the call.
		assertEquals(staff.userId, logs.getJSONArray("data").getJSONObject(0).getLong("auditUser"));

		HouseServiceOrderEntity order = finishedOrder(staff.corpId, null, System.currentTimeMillis());
		order.setPayment(10000L);
		order.setCommissionRatio(30);
		order.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
		// A finished order of 10000, commission ratio 30, with its finance audit passed.
		WebApiFixture.get(IHouseServiceOrderLogic.class).update(order);
		HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
		link.setOrderId(order.getId());
		link.setOrderCode(order.getCode());
		link.setCorpId(staff.corpId);
		link.setHouseWorkerId(worker.getLong("id"));
		link.setDividedRatio(50);
		link.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		// Links the order to the worker with a divided ratio of 50.
		WebApiFixture.get(IHouseWorkerOrderLinkLogic.class).save(link);
		FetchOrderLinkEntity fetched = new FetchOrderLinkEntity();
		fetched.setUserFetchId(log.getId());
		// The fetch link's orderId takes the id of the worker-order link row saved above.
		fetched.setOrderId(link.getId());
		fetched.setOrderType(OrderTypeEnum.houseworker.getIndex());
		WebApiFixture.get(IFetchOrderLinkDBLogic.class).save(fetched);
		JSONObject fetchOrders = ok("/user/fetchcashlog/getOrderList4FetchLog", new JSONObject().fluentPut("fetchCashLogId", log.getId()));
		// The full reply is the failure message when the list size differs from one.
		assertEquals(fetchOrders.toJSONString(), 1, fetchOrders.getJSONArray("data").size());

		UserBankInfoEntity card = new UserBankInfoEntity();
		card.setUserId(worker.getLong("id"));
		card.setUserType(UserTypeEnum.houseworker.getIndex());
		card.setBankName("ICBC");
		card.setCardNo("6222" + seq);
		WebApiFixture.get(IUserBankInfoDBLogic.class).save(card);
		JSONObject cards = ok("/user/bankinfo/getlist", new JSONObject().fluentPut("userId", worker.getLong("id")).fluentPut("userType", UserTypeEnum.houseworker.getIndex()));
		assertEquals(1L, cards.getLongValue("count"));
		// The same route that refused the other company in bankCardsKeptToTheirCompany lists this
		// card for the staff.
		assertEquals("6222" + seq, cards.getJSONArray("data").getJSONObject(0).getString("cardNo"));
	}

	@Test
	public void salesmanBoundEditedWithAreaAndFetchLogsListed() throws Exception {
		OrgUser4WechatEntity wechat = wechatUser();
		// Binding the wechat user makes a salesman whose row is returned; binding the same user
		// again is refused with -1.
		JSONObject sales = ok("/sales/user/bindWechatUser", new JSONObject().fluentPut("id", wechat.getId())).getJSONObject("data");
		assertEquals(-1L, post("/sales/user/bindWechatUser", new JSONObject().fluentPut("id", wechat.getId())).getLongValue("code"));
		// commissionRatio is sent as a fraction, 0.05, which the list returns unchanged.
		ok("/sales/user/edit", new JSONObject().fluentPut("id", sales.getLong("id")).fluentPut("userName", "Seller").fluentPut("tel", wechat.getMemberTel())
				.fluentPut("nstatus", 0).fluentPut("commissionRatio", 0.05).fluentPut("isCanFetchCash", 1));
		// The area is keyed by the wechat user id and type, and appears once in the salesman row's
		// areaList.
		ok("/sales/area/edit", new JSONObject().fluentPut("userId", wechat.getId()).fluentPut("userType", UserTypeEnum.wechatUser4Org.getIndex())
				.fluentPut("province", "P").fluentPut("city", "C").fluentPut("district", "D").fluentPut("community", "Garden"));
		JSONObject list = ok("/sales/user/findlist", new JSONObject().fluentPut("userId", wechat.getId()));
		assertEquals(1L, list.getLongValue("count"));
		JSONObject row = list.getJSONArray("data").getJSONObject(0);
		assertEquals("Seller", row.getString("userName"));
		assertEquals(0.05, row.getDoubleValue("commissionRatio"), 0.0001);
		assertEquals(1, row.getJSONArray("areaList").size());

		SalesmanFetchLogEntity log = new SalesmanFetchLogEntity();
		log.setCorpId(staff.corpId);
		log.setUserId(wechat.getId());
		log.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
		log.setTel(wechat.getMemberTel());
		log.setFetchMoney(1000L);
		log.setFetchTime(System.currentTimeMillis());
		log.setPayType(0);
		// A fetch log of 1000 saved directly under the salesman's tel.
		WebApiFixture.get(ISalesmanFetchLogDBLogic.class).save(log);
		// Listing by tel finds it and attaches the salesman view.
		JSONObject logs = ok("/sales/fetchLog/findlist", new JSONObject().fluentPut("tel", wechat.getMemberTel()));
		assertEquals(1L, logs.getLongValue("count"));
		assertNotNull(logs.getJSONArray("data").getJSONObject(0).get("salesmanVo"));
	}

	@Test
	public void contractRulesAndRefusals() throws Exception {
		JSONObject body = contractBody();
		// no address / end before start
		assertEquals(-1L, post("/contract/save", ((JSONObject) body.clone()).fluentPut("userAddressId", null)).getLongValue("code"));
		assertEquals(-1L, post("/contract/save", ((JSONObject) body.clone()).fluentPut("endTime", body.getLong("startTime"))).getLongValue("code"));
		JSONObject saved = ok("/contract/save", body).getJSONObject("data");
		// a contract not yet executed is neither paid nor audited at finance
		assertEquals(-10L, post("/contract/mgr/audit/contract", audit(saved.getString("code"), AuditStateEnum.Pass.getIndex(), 1.0)).getLongValue("code"));
		assertEquals(-10L, post("/contract/financial/audit/contract", audit(saved.getString("code"), AuditStateEnum.Pass.getIndex(), null)).getLongValue("code"));
		// no token; no permission
		assertEquals(-100000L, WebApiFixture.post("/contract/save", null, body).getLongValue("code"));
		// The staff fixture lacks org.contract.deleteData, so this route is refused with the
		// permission code.
		assertEquals(-200000L, post("/contract3/deleteContractData", new JSONObject().fluentPut("contractNo", saved.getString("code"))).getLongValue("code"));
	}

	@Test
	public void contractModifiedKeepsOneSetOfOrdersAndFinishedKeepsEndTime() throws Exception {
		JSONObject body = contractBody();
		long id = ok("/contract/save", body).getJSONObject("data").getLong("id");
		// one day instead of two: the orders of the save are replaced, and the work times follow
		ok("/contract/modify", body.fluentPut("id", id).fluentPut("endTime", body.getLong("startTime") + TimeUnit.DAYS.toMillis(1) - 1));
		IContractInfoDBLogic contracts = WebApiFixture.get(IContractInfoDBLogic.class);
		// Counted within the staff corp by the contract code: one order, not the two of the first
		// save plus one.
		assertEquals(1, WebApiFixture.get(IHouseServiceOrderLogic.class).findWhere(HouseServiceOrderEntity.class,
				Wheres.where().equal("corpId", staff.corpId).equal("contractNo", contracts.get(id).getCode()), null, null).size());
		// The total work times follow the shorter span, two down to one.
		assertEquals(Integer.valueOf(1), contracts.get(id).getTotalWorkTimes());

		ok("/contract/changeState", new JSONObject().fluentPut("id", id).fluentPut("contractState", ContractStateEnum.execute.getIndex()));
		ok("/contract/changeState", new JSONObject().fluentPut("id", id).fluentPut("contractState", ContractStateEnum.finished.getIndex()));
		// The contract is moved to execute and then to finished; the finished state leaves an
		// actualEndTime set.
		assertNotNull(contracts.get(id).getActualEndTime());
	}
}
