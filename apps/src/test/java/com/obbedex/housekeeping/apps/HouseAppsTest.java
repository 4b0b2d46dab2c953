/*
 * Runs HouseApps end to end against a real database and the outside services it calls. start
 * brings up OutsideStandIn and CmbBankStandIn, the center on its own thread and HouseApps from its
 * default args, then writes the corp and shop rows that the tests hang their data from. Each test
 * writes rows through insert, which records them in inserted, calls a route over HTTP with post or
 * http, and checks the response and the rows afterwards. Tokens and signatures come from the app's
 * own injected services, so get, db and the row helpers work only after start. stop deletes the
 * recorded rows and any row whose org_id or corp_id is CORP or SHOP.
 */
package com.obbedex.housekeeping.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.xml.ListsuffixResultDeserializer;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.WorkerOrderDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.center.app.HouseKeepCenterApp;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.mycommon.application.AppLauncher;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.standin.CmbBankStandIn;
import com.obbedex.standin.OutsideStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/**
 * Starts the center (Ice, for the jobs that call it) and HouseApps through their own launchers and default args, then
 * calls HouseApps' REST routes over HTTP on rows written to MariaDB. WeChat, WeChat Pay and SMS go to OutsideStandIn,
 * the CMB bank (through the center) to CmbBankStandIn.
 */
public class HouseAppsTest {

	/**
	 * All requests go here, so the HouseApps launched in start has to listen on this address.
	 */
	static final String BASE = "http://127.0.0.1:8080";
	static final String WX = "wx0000000000000001"; // the WeChat Pay account of wechat/wechatpay-servers.xml
	/**
	 * Class-load time in milliseconds, appended to codes, openids and names so rows from earlier
	 * runs against the same database never clash; phone numbers take RUN % 100000000, up to eight
	 * digits after a three-digit prefix.
	 */
	static final long RUN = System.currentTimeMillis();
	static final int CORP_TYPE = OrgTypeEnum.corp.getIndex(), SHOP_TYPE = OrgTypeEnum.shop.getIndex();
	static final int WECHAT_USER = UserTypeEnum.wechatUser4Org.getIndex();
	/**
	 * Each entry is "<table> <id>"; stop splits it on the space to delete the row.
	 */
	static final List<String> inserted = new ArrayList<>();
	static OutsideStandIn outside;
	static CmbBankStandIn bank;
	static JdbcTemplate db;
	/**
	 * Ids of the corp row and the shop row under it, written in start; most rows the tests insert
	 * point at one of them.
	 */
	static long CORP, SHOP;

	@BeforeClass
	public static void start() throws Exception {
		// Keeps trying to bind the port once a second; the check i > 60 lets 62 attempts run,
		// about a minute, before the last BindException is rethrown.
		for (int i = 0; outside == null; i++) {
			try {
				outside = OutsideStandIn.start(OutsideStandIn.PORT);
			} catch (BindException busy) { // another module's tests hold the port
				if (i > 60)
					throw busy;
				Thread.sleep(1000);
			}
		}
		bank = CmbBankStandIn.start(CmbBankStandIn.PORT);
		// The center goes up before HouseApps because jobs in HouseApps call it, and because the
		// booking tests talk to it directly through ZerocCenterRPCClient.
		startCenter();
		// DEFAULT_ARGS is read by reflection so HouseApps starts with exactly the arguments its
		// own launcher uses.
		Field args = HouseApps.class.getDeclaredField("DEFAULT_ARGS");
		args.setAccessible(true);
		// Setting _launcher is what makes get, and so db and the token helpers, reach the running
		// app's injector.
		HouseApps._launcher = new AppLauncher((String[]) args.get(null));
		HouseApps._launcher.run();
		// The JdbcTemplate wraps the app's own DataSource, so the tests read and write the same
		// database the routes use.
		db = new JdbcTemplate(get(DataSource.class));
		CORP = insert("t_org_corp", "name", "corp" + RUN, "nstatus", 1);
		SHOP = insert("t_org_shop", "name", "shop" + RUN, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "nstatus", 1);
	}

	/** The center's main on a thread whose resources come first from the center's jar (both programs ship global.conf.xml). */
	static void startCenter() throws Exception {
		// A loader over the center's own jar or classes directory with a null parent, so a lookup
		// through it finds only the center's resources.
		URLClassLoader center = new URLClassLoader(new URL[] { HouseKeepCenterApp.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		Thread main = new Thread(() -> HouseKeepCenterApp.main(new String[0]), "center-main");
		// Resources are looked up first in the center's code source and only then through the
		// normal context loader, so the center reads its own global.conf.xml rather than
		// HouseApps' copy.
		main.setContextClassLoader(new ClassLoader(Thread.currentThread().getContextClassLoader()) {
			@Override
			public URL getResource(String name) {
				URL own = center.getResource(name);
				return own != null ? own : super.getResource(name);
			}
		});
		// Daemon, so the center's thread does not keep the JVM alive after the tests end.
		main.setDaemon(true);
		main.start();
		// The center's main runs asynchronously; theApp being set is the sign that it has started.
		waitFor(() -> HouseKeepCenterApp.theApp != null);
	}

	@AfterClass
	public static void stop() throws Exception {
		HouseApps._launcher.getApplication().stopAsync();
		outside.stop();
		bank.stop();
		// Recorded rows are removed first, by table and id.
		for (String row : inserted) {
			db.update("delete from " + row.split(" ")[0] + " where id=" + row.split(" ")[1]);
		}
		// Then every table of the current schema that has an org_id or corp_id column is cleared
		// of rows pointing at CORP or SHOP, which also removes rows the app wrote itself and
		// insert never recorded.
		for (Map<String, Object> c : db.queryForList("select table_name t, column_name c from information_schema.columns "
				+ "where table_schema=database() and column_name in ('org_id','corp_id')")) {
			db.update("delete from " + c.get("t") + " where " + c.get("c") + " in (?,?)", CORP, SHOP);
		}
	}

	/**
	 * Returns an instance from HouseApps' injector; only valid after start has run the launcher.
	 */
	static <T> T get(Class<T> type) {
		return HouseApps._launcher.getInjector().getInstance(type);
	}

	/**
	 * Takes alternating column names and values. For insert("t", "a", 1, "b", 2) the SQL is
	 * "insert into t (a,b) values (?,?)", and the value at index i is bound at parameter i / 2 +
	 * 1, so index 1 goes to parameter 1 and index 3 to parameter 2. The generated id is returned
	 * and recorded in inserted for stop.
	 */
	static long insert(String table, Object... columnsAndValues) {
		StringBuilder columns = new StringBuilder(), marks = new StringBuilder();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			columns.append(i == 0 ? "" : ",").append(columnsAndValues[i]);
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "insert into " + table + " (" + columns + ") values (" + marks + ")";
		GeneratedKeyHolder key = new GeneratedKeyHolder();
		db.update(c -> {
			PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 1; i < columnsAndValues.length; i += 2) {
				ps.setObject(i / 2 + 1, columnsAndValues[i]);
			}
			return ps;
		}, key);
		long id = key.getKey().longValue();
		inserted.add(table + " " + id);
		return id;
	}

	/**
	 * Returns the first column of the first row; a query with no rows throws
	 * IndexOutOfBoundsException from get(0).
	 */
	static Object one(String sql, Object... args) {
		return db.queryForList(sql, args).get(0).values().iterator().next();
	}

	/**
	 * A WeChat customer of CORP under the account WX; the openid format "open-" + name + RUN is
	 * the one payNotice callers repeat so notices find this user.
	 */
	static long customer(String name) {
		return insert("t_org_user_wechat", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "weixin_id", WX,
				"openid", "open-" + name + RUN, "nick_name", name, "user_name", name, "delete_time", 0L);
	}

	/**
	 * The token is produced by the app's own user service, so it is accepted by the routes' token
	 * checks.
	 */
	static String token(long customer) {
		IOrgUser4WeixinService users = get(IOrgUser4WeixinService.class);
		return users.genUserToken(users.get(customer));
	}

	/**
	 * Workers belong to SHOP inside CORP, so data they create is filed under SHOP.
	 */
	static long worker(String mobile) {
		return insert("t_user_houseworker", "corp_id", CORP, "org_id", SHOP, "org_type", SHOP_TYPE, "user_name", "worker" + mobile,
				"mobile", mobile, "employee_type", 1, "delete_time", 0L);
	}

	static String workerToken(long worker) {
		return get(IHouseWorkerService.class).generateToken(worker);
	}

	/**
	 * Default columns for a house service order, with more appended after them. book_time starts
	 * at 0 and comment_score at -1, values tests check stay unchanged; customer_lat and
	 * customer_lng are the customer position workerFinishesOrder's worker coordinates are checked
	 * against. A key in more that repeats a default becomes a second column in the SQL, which is
	 * why bookSchedulesCountWechatBookings sets book_time with an update instead.
	 */
	static long serviceOrder(String code, long orgId, int orgType, int progress, Object... more) {
		Object[] kv = { "code", code, "corp_id", CORP, "org_id", orgId, "org_type", orgType, "order_progress", progress, "book_time", 0L,
				"payment", 10000L, "commission_ratio", 1000, "customer_lat", 30600000L, "customer_lng", 104060000L, "comment_score", -1 };
		Object[] all = new Object[kv.length + more.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		return insert("t_order_houseservice", all);
	}

	/**
	 * The ordered JSONObject keeps insertion order, which cmbNotice depends on for the text it
	 * signs.
	 */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/**
	 * Posts the body as UTF-8 JSON, adding Authorization only when a token is given. The 200
	 * assertion fails the test on any other status, so a route expected to answer with an error
	 * status needs its own connection.
	 */
	static String http(String path, Object body, String token) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json");
		if (token != null) {
			con.setRequestProperty("Authorization", token);
		}
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	static JSONObject post(String path, Object body, String token) throws Exception {
		return JSONObject.parseObject(http(path, body, token));
	}

	/**
	 * Code 0 means success; the whole response is the assertion message so a failure shows what
	 * came back.
	 */
	static JSONObject ok(JSONObject r) {
		assertEquals(r.toJSONString(), Long.valueOf(0), r.getLong("code"));
		return r;
	}

	/**
	 * code may be null for routes whose error answer carries no code at all.
	 */
	static void fails(Long code, String msg, JSONObject r) {
		assertEquals(r.toJSONString(), code, r.getLong("code"));
		assertEquals(msg, r.getString("msg"));
	}

	/**
	 * Polls every 100 ms for up to 600 rounds, about a minute, then checks once more so a timeout
	 * fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue("timed out", done.call());
	}

	/** A WeChat Pay notice for the trade, signed with the merchant key as WeChat signs it. */
	static String payNotice(String openId, String outTrade, long fee, String sign) throws Exception {
		// The fields are in name order and carry the fixed mch_id and the openid and trade number
		// given. With sign null, the notice is parsed into an Order and signed by the app's own
		// WechatPay for WX, so it carries the signature the callback expects; any other sign,
		// including "", is inserted unchanged.
		String body = "<appid>" + WX + "</appid><mch_id>1000000001</mch_id><nonce_str>n" + RUN + "</nonce_str><openid>" + openId
				+ "</openid><out_trade_no>" + outTrade + "</out_trade_no><result_code>SUCCESS</result_code><return_code>SUCCESS</return_code>"
				+ "<total_fee>" + fee + "</total_fee><trade_type>JSAPI</trade_type><transaction_id>t" + RUN + "</transaction_id>";
		if (sign == null) {
			Order order = (Order) ListsuffixResultDeserializer.deserialize("<xml>" + body + "</xml>", Order.class);
			sign = get(WechatPayService.class).getWechatPay(WX).getWeixinSignature(order);
		}
		return "<xml>" + body + "<sign>" + sign + "</sign></xml>";
	}

	/** A CMB pay notice of the fields (given in name order), signed by the bank stand-in as the bank signs it, or carrying sign when not null. */
	static String cmbNotice(JSONObject data, String sign) throws Exception {
		// The signed text joins the fields in insertion order as k=v pairs with "&", e.g.
		// obj("amount", "25.00", "branchNo", "0028") gives amount=25.00&branchNo=0028; the result
		// is a URL-encoded jsonRequestData form field.
		StringBuilder text = new StringBuilder();
		data.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
		return "jsonRequestData=" + URLEncoder.encode(obj("signType", "RSA", "sign", sign != null ? sign : bank.sign(text.toString()), "noticeData", data).toJSONString(), "UTF-8");
	}

	/**
	 * Canned unifiedorder answer registered with outside.answer; its prepay_id is what
	 * bookEshopOrder expects back as package "prepay_id=prepay-standin".
	 */
	static final String PREPAY = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><appid>" + WX
			+ "</appid><mch_id>1000000001</mch_id><nonce_str>standin</nonce_str><prepay_id>prepay-standin</prepay_id><trade_type>JSAPI</trade_type></xml>";

	/** A signed-in WeChat customer reads the profile saved in t_org_user_wechat. */
	@Test
	public void customerProfile() throws Exception {
		JSONObject r = ok(post("/wechateshop/user/getInfo", "{}", token(customer("Li Lei"))));
		assertEquals("Li Lei", r.getJSONObject("data").getString("nickName"));
	}

	/** A customer's address is not deleted at another customer's request. */
	@Test
	public void otherCustomersAddressStays() throws Exception {
		// The address is owned by one customer and the delete request carries another customer's
		// token.
		long address = insert("t_user_address", "corp_id", CORP, "user_id", customer("a1owner"), "user_type", WECHAT_USER, "address", "No. 1");
		fails(-1L, "参数错误", post("/wechateshop/user/address/del", obj("addressId", address), token(customer("a1other"))));
		// The row count shows the refusal left the address in place.
		assertEquals(1L, ((Number) one("select count(*) from t_user_address where id=?", address)).longValue());
	}

	/** A customer binds a phone with the code the SMS gateway carried; a wrong code is refused. */
	@Test
	public void bindPhoneBySmsCode() throws Exception {
		long user = customer("a2");
		// The phone number is unique per run so the SMS request can be found by it among all
		// requests OutsideStandIn received.
		String t = token(user), tel = "139" + RUN % 100000000;
		ok(post("/wechateshop/user2/send/checkCode", obj("tel", tel), t));
		// The SMS request's body is the JSON after its first "{", and the six-digit code is pulled
		// out of its msg field.
		String sms = outside.requests().stream().filter(r -> r.startsWith("POST /sms") && r.contains(tel)).findFirst().get();
		Matcher code = Pattern.compile("\\d{6}").matcher(JSONObject.parseObject(sms.substring(sms.indexOf('{'))).getString("msg"));
		assertTrue(code.find());
		// A wrong code is tried first; the right code afterwards still binds, so a failed attempt
		// does not spend the code.
		fails(-1L, "验证码不对，请重新输入", post("/wechateshop/user2/bindUserTel", obj("tel", tel, "checkCode", "x"), t));
		ok(post("/wechateshop/user2/bindUserTel", obj("tel", tel, "checkCode", code.group()), t));
		assertEquals(tel, one("select member_tel from t_org_user_wechat where id=?", user));
	}

	/** The shop's product groups come from t_org_group_info. */
	@Test
	public void groupList() throws Exception {
		insert("t_org_group_info", "org_id", CORP, "org_type", CORP_TYPE, "name", "Window cleaning", "nstatus", 0, "sort", 1);
		JSONObject r = ok(post("/wechateshop/org/group/getlist", obj("orgId", CORP, "orgType", CORP_TYPE), null));
		assertEquals("Window cleaning", r.getJSONArray("data").getJSONObject(0).getString("name"));
	}

	/** Only the shop's banners in state 1 are listed. */
	@Test
	public void bannerList() throws Exception {
		// One banner in state 1 and one in state 0, so the single expected entry proves the
		// filter.
		insert("t_activity_banner", "org_id", CORP, "org_type", CORP_TYPE, "img_url", "on.png", "nstate", 1);
		insert("t_activity_banner", "org_id", CORP, "org_type", CORP_TYPE, "img_url", "off.png", "nstate", 0);
		JSONArray data = ok(post("/wechateshop/activity/banner/wechat/getlist", obj("orgId", CORP, "orgType", CORP_TYPE), null)).getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals("on.png", data.getJSONObject(0).getString("imgUrl"));
	}

	/** An e-shop order is priced from t_goods_price, saved unpaid and handed to WeChat Pay for signing. */
	@Test
	public void bookEshopOrder() throws Exception {
		long user = customer("a5");
		long address = insert("t_user_address", "corp_id", CORP, "user_id", user, "user_type", WECHAT_USER, "user_name", "Han Meimei",
				"tel", "13800000005", "province", "Sichuan", "city", "Chengdu", "district", "Gaoxin", "community", "C1", "address", "No. 5",
				"settlement_area", 100L);
		long sofa = insert("t_org_pdservice", "org_id", CORP, "org_type", CORP_TYPE, "name", "Sofa cleaning", "nstatus", 1);
		// Count price of 5000 for one time; the expected order payment of 10000 is this price
		// taken for the two units of goodsValue.
		long price = insert("t_goods_price", "goods_id", sofa, "goods_type", GoodsTypeEnum.service.getIndex(), "org_id", CORP, "org_type", CORP_TYPE,
				"price", 5000L, "price_policy", PricePolicyEnum.count.getIndex(), "times", 1);
		// The WeChat Pay call goes to OutsideStandIn, which answers with PREPAY.
		outside.answer("/pay/pay/unifiedorder", PREPAY);
		JSONObject goods = obj("goodsId", sofa, "goodsType", GoodsTypeEnum.service.getIndex(), "goodsName", "Sofa cleaning", "goodsValue", 2,
				"priceId", price, "times", 1, "userWealthDoType", UserWealthDoTypeEnum.buy.getIndex());
		JSONObject r = ok(post("/wechateshop/org/eshopOrder/bookOrder", obj("userAddressId", address, "payType", PayTypeEnum.PAY_WEIXIN.getIndex(),
				"goodsList", new JSONObject[] { goods }), token(user)));
		assertEquals("prepay_id=prepay-standin", r.getJSONObject("data").getJSONObject("paySignInfo").getString("package"));
		Map<String, Object> order = db.queryForMap("select payment, pay_status, out_trade from t_eshop_org_order where customer_id=?", user);
		assertEquals(10000L, ((Number) order.get("payment")).longValue());
		assertEquals(OrderPayStatusEnum.PAY_NOTPAY.getIndex(), ((Number) order.get("pay_status")).intValue());
		// The unifiedorder request sent out carries the out_trade the app stored on the order.
		assertTrue(outside.requests().stream().anyMatch(q -> q.contains("/pay/pay/unifiedorder") && q.contains((String) order.get("out_trade"))));
	}

	/** A customer cannot cancel another customer's unpaid e-shop order; its owner can. */
	@Test
	public void cancelOnlyOwnEshopOrder() throws Exception {
		long owner = customer("a5own");
		String code = "A5C" + RUN;
		long order = insert("t_eshop_org_order", "code", code, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "customer_id", owner,
				"customer_type", WECHAT_USER, "payment", 2500L, "pay_status", OrderPayStatusEnum.PAY_NOTPAY.getIndex(), "delete_time", 0L);
		JSONObject cancel = obj("orderCode", code);
		// Another customer's cancel is refused with "order does not exist", and the row is still
		// there afterwards.
		fails(-1L, "订单不存在，无法取消", post("/wechateshop/org/eshopOrder/cancelBookOrder", cancel, token(customer("a5other"))));
		assertEquals(1L, ((Number) one("select count(*) from t_eshop_org_order where id=?", order)).longValue());
		ok(post("/wechateshop/org/eshopOrder/cancelBookOrder", cancel, token(owner)));
		// The owner's cancel removes the row altogether, so the count falls to 0.
		assertEquals(0L, ((Number) one("select count(*) from t_eshop_org_order where id=?", order)).longValue());
	}

	/** A customer cannot set the booking times of another customer's e-shop order's service orders; its owner can. */
	@Test
	public void setBookTimeOnlyOwnEshopOrder() throws Exception {
		long owner = customer("a5bown");
		String code = "A5B" + RUN;
		insert("t_eshop_org_order", "code", code, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "customer_id", owner,
				"customer_type", WECHAT_USER, "payment", 2500L, "pay_status", OrderPayStatusEnum.PAY_SUCCESS.getIndex(), "delete_time", 0L);
		// An arbitrary goods id unique per run; the scheduling entry names it so the setting
		// reaches this service order.
		long goodsId = 900000L + RUN % 100000;
		long order = serviceOrder("A5BS" + RUN, SHOP, SHOP_TYPE, Order4ProgressEnum.none.getIndex(), "eorderCode", code, "goods_id", goodsId,
				"goods_type", GoodsTypeEnum.service.getIndex(), "customer_user_id", owner, "customer_user_type", WECHAT_USER);
		JSONObject setting = obj("ecode", code, "scheduling", new JSONObject[] { obj("goodsId", goodsId, "goodsType", GoodsTypeEnum.service.getIndex(),
				"schedulingType", "week", "schedulingValue", "3") });
		fails(-1L, "订单不存在", post("/wechateshop/org/eshopOrder4bookTime/setBookTime", setting, token(customer("a5bother"))));
		// book_time is still 0 after the refused call; after the owner's call it lies after RUN,
		// in the future.
		assertEquals(0L, ((Number) one("select book_time from t_order_houseservice where id=?", order)).longValue());
		ok(post("/wechateshop/org/eshopOrder4bookTime/setBookTime", setting, token(owner)));
		assertTrue(((Number) one("select book_time from t_order_houseservice where id=?", order)).longValue() > RUN);
	}

	/** With count tiers of 1 and 5 times, 3 times are priced at the 5-times tier, the smallest that covers them. */
	@Test
	public void eshopPriceTakesSmallestCoveringTier() throws Exception {
		long user = customer("a5tier");
		long address = insert("t_user_address", "corp_id", CORP, "user_id", user, "user_type", WECHAT_USER, "tel", "13800000055", "province", "Sichuan",
				"settlement_area", 100L);
		long window = insert("t_org_pdservice", "org_id", CORP, "org_type", CORP_TYPE, "name", "Window cleaning", "nstatus", 1);
		insert("t_goods_price", "goods_id", window, "goods_type", GoodsTypeEnum.service.getIndex(), "org_id", CORP, "org_type", CORP_TYPE,
				"price", 5000L, "price_policy", PricePolicyEnum.count.getIndex(), "times", 1);
		long five = insert("t_goods_price", "goods_id", window, "goods_type", GoodsTypeEnum.service.getIndex(), "org_id", CORP, "org_type", CORP_TYPE,
				"price", 4000L, "price_policy", PricePolicyEnum.count.getIndex(), "times", 5);
		JSONObject goods = obj("goodsId", window, "goodsType", GoodsTypeEnum.service.getIndex(), "goodsName", "Window cleaning", "goodsValue", 1,
				"priceId", five, "times", 3, "userWealthDoType", UserWealthDoTypeEnum.buy.getIndex());
		JSONObject r = ok(post("/wechateshop/org/eshopOrder/computeBookMoney", obj("userAddressId", address, "goodsList", new JSONObject[] { goods }), token(user)));
		assertEquals(12000L, r.getJSONObject("data").getJSONObject("orderVO").getLongValue("payment"));
	}

	/** A customer books a time the center's schedule has room for; the order takes the time. */
	@Test
	public void bookServiceOrder() throws Exception {
		long user = customer("a6");
		// Schedule window of 8 * 60 to 12 * 60 with room for 10 orders; a worker in SHOP is added
		// before booking.
		insert("t_org_schedule_config", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "start_time", 8 * 60, "end_time", 12 * 60,
				"max_book_order_count", 10);
		worker("137" + RUN % 100000000);
		String code = "A6" + RUN;
		long order = serviceOrder(code, SHOP, SHOP_TYPE, Order4ProgressEnum.none.getIndex(), "customer_user_id", user, "customer_user_type", WECHAT_USER);
		// Two days ahead clears the 24 hours' notice that bookingTimeRules checks, and 09:00 falls
		// inside the window.
		long day = TimeUtils.getBeginOfDay(RUN + 2 * TimeUtils.DAY), bookTime = day + 9 * TimeUtils.HOUR;
		ZerocCenterRPCClient center = new ZerocCenterRPCClient();
		// The center's schedule for SHOP is rebuilt and the test waits until some slot of that day
		// reports canBook == 1 before booking.
		center.getBookServicePrx().resetBookScheduleInfo(SHOP, SHOP_TYPE);
		waitFor(() -> Arrays.stream(center.getBookServicePrx().getbookSceduleJobInfo(SHOP, SHOP_TYPE, day, day + TimeUtils.DAY)).anyMatch(s -> s.canBook == 1));
		ok(post("/wechateshop/org/serviceOrder/book", obj("serviceCode", code, "bookTime", bookTime, "desc", "ring twice"), token(user)));
		Map<String, Object> row = db.queryForMap("select book_time, desc1 from t_order_houseservice where id=?", order);
		assertEquals(bookTime, ((Number) row.get("book_time")).longValue());
		assertEquals("ring twice", row.get("desc1"));
	}

	/** A WeChat booking fills its slot in the day's schedule. */
	@Test
	public void bookSchedulesCountWechatBookings() throws Exception {
		long day = TimeUtils.getBeginOfDay(RUN + 5 * TimeUtils.DAY);
		long order = serviceOrder("A6S" + RUN, SHOP, SHOP_TYPE, Order4ProgressEnum.none.getIndex(), "book_from", PlatformTypeEnum.wechat.getIndex());
		// book_time is set by update because serviceOrder already writes it as 0, so passing it in
		// more would repeat the column.
		db.update("update t_order_houseservice set book_time=? where id=?", day + 10 * TimeUtils.HOUR, order);
		// The slot 600 to 660 matches the 10 * TimeUtils.HOUR booking when counted in minutes of
		// the day (10 * 60 = 600).
		JSONObject slot = ok(post("/wechateshop/org/serviceOrder2/bookSchedules", obj("orgId", SHOP, "orgType", SHOP_TYPE, "dayTime", day,
				"timeList", new JSONObject[] { obj("id", 1, "startTime", 600, "endTime", 660) }), token(customer("a6slots")))).getJSONArray("data").getJSONObject(0);
		assertEquals(1, slot.getIntValue("bookedOrderCount"));
	}

	/** A booking needs 24 hours' notice and a time between 07:00 and 21:30, checked before the center is asked. */
	@Test
	public void bookingTimeRules() throws Exception {
		long user = customer("a6rules");
		String code = "A6R" + RUN, t = token(user);
		serviceOrder(code, SHOP, SHOP_TYPE, Order4ProgressEnum.none.getIndex(), "customer_user_id", user, "customer_user_type", WECHAT_USER);
		long day = TimeUtils.getBeginOfDay(RUN + 2 * TimeUtils.DAY);
		// 22:00 two days ahead has enough notice but lies outside the allowed hours.
		fails(-1L, "预约时间应该在07:00-21:00之间", post("/wechateshop/org/serviceOrder/book", obj("serviceCode", code, "bookTime", day + 22 * TimeUtils.HOUR), t));
		// 10:00 today is less than 24 hours away, which gives code -25 instead of -1.
		fails(-25L, "请提前24小时以上进行预约", post("/wechateshop/org/serviceOrder/book", obj("serviceCode", code, "bookTime",
				TimeUtils.getBeginOfDay(RUN) + 10 * TimeUtils.HOUR), t));
		// Neither refusal changed book_time.
		assertEquals(0L, ((Number) one("select book_time from t_order_houseservice where code=?", code)).longValue());
	}

	/** The WeChat Pay account of WX, kept for later runs: its cached copy outlives the test. */
	static WeixinAccountEntity payAccount() {
		// The account row is inserted only when missing and is not recorded in inserted, so it
		// stays for later runs; it is read back through IWechatService to get the org it was
		// stored with.
		WeixinAccountEntity account = get(IWechatService.class).getWeixinAccount(WX);
		if (account == null) {
			db.update("insert into t_weixin_account (weixin_id, name, org_id, org_type, nstatus) values (?, 'pay account', 0, ?, 1)", WX, CORP_TYPE);
			account = get(IWechatService.class).getWeixinAccount(WX);
		}
		return account;
	}

	/** A customer of the pay account's organisation, the one its pay notices look up. */
	static long payCustomer(String name) {
		WeixinAccountEntity account = payAccount();
		// Same columns as customer, but under the pay account's org, which the pay notices use to
		// find the user by openid.
		return insert("t_org_user_wechat", "corp_id", CORP, "org_id", account.getOrgId(), "org_type", account.getOrgType(), "weixin_id", WX,
				"openid", "open-" + name + RUN, "nick_name", name, "user_name", name, "delete_time", 0L);
	}

	/** A customer neither sees nor books another customer's service order. */
	@Test
	public void otherCustomersOrderStaysHidden() throws Exception {
		String code = "A6O" + RUN, t = token(customer("a6other"));
		// The order belongs to one customer and both calls carry another customer's token.
		long order = serviceOrder(code, SHOP, SHOP_TYPE, Order4ProgressEnum.none.getIndex(), "customer_user_id", customer("a6owner"), "customer_user_type",
				WECHAT_USER);
		fails(-1L, "订单不存在", post("/wechateshop/org/serviceOrder/info", obj("id", order), t));
		fails(-3L, "服务订单不存在！", post("/wechateshop/org/serviceOrder/book", obj("serviceCode", code, "bookTime",
				TimeUtils.getBeginOfDay(RUN + 2 * TimeUtils.DAY) + 9 * TimeUtils.HOUR), t));
		assertEquals(0L, ((Number) one("select book_time from t_order_houseservice where id=?", order)).longValue());
	}

	/** A wallet recharge is sent to WeChat Pay under a trade number whose paid notice credits the wallet. */
	@Test
	public void rechargeWallet() throws Exception {
		long user = payCustomer("a7");
		WeixinAccountEntity account = payAccount();
		// Recharge activity of the pay account's org paying 10000 with a gift of 1000.
		long recharge = insert("t_activity_recharge", "org_id", account.getOrgId(), "org_type", account.getOrgType(), "cost_money", 10000L,
				"gift_money", 1000L, "nstate", 1);
		outside.answer("/pay/pay/unifiedorder", PREPAY);
		ok(post("/wechateshop/activity/recharge/wechat/wechat/pay", obj("rechargId", recharge), token(user)));
		// Before payment the recharge log has result 0, and its order_id is the trade number sent
		// to WeChat Pay.
		Map<String, Object> log = db.queryForMap("select id, order_id, result from t_user_wealth_recharge_log where user_id=? and user_type=?", user, WECHAT_USER);
		assertEquals(0, ((Number) log.get("result")).intValue());
		String outTrade = String.valueOf(log.get("order_id"));
		assertTrue(outside.requests().stream().anyMatch(q -> q.contains("/pay/pay/unifiedorder") && q.contains("<out_trade_no>" + outTrade + "</out_trade_no>")
				&& q.contains("<total_fee>10000</total_fee>")));

		// The signed notice's openid matches payCustomer's "open-a7" + RUN, and its trade number
		// and fee match the request just sent.
		String answer = http("/wechateshop/pay/calllback/recharge", payNotice("open-a7" + RUN, outTrade, 10000, null), null);
		assertTrue(answer, answer.contains("SUCCESS"));
		// The paid notice sets the log's result to 1 and credits both the paid 10000 and the gift
		// 1000 to the wallet.
		assertEquals(1, ((Number) one("select result from t_user_wealth_recharge_log where id=?", log.get("id"))).intValue());
		Map<String, Object> wallet = db.queryForMap("select cost_money, gift_money from t_user_wealth_wallet where user_id=? and user_type=?", user, WECHAT_USER);
		assertEquals(10000L, ((Number) wallet.get("cost_money")).longValue());
		assertEquals(1000L, ((Number) wallet.get("gift_money")).longValue());
	}

	/** A customer cannot recharge through another organisation's recharge activity. */
	@Test
	public void rechargeOtherOrgActivityRefused() throws Exception {
		// The activity belongs to SHOP while the customer belongs to CORP.
		long recharge = insert("t_activity_recharge", "org_id", SHOP, "org_type", SHOP_TYPE, "cost_money", 10000L, "gift_money", 5000L, "nstate", 1);
		fails(-1L, "充值活动不存在", post("/wechateshop/activity/recharge/wechat/wechat/pay", obj("rechargId", recharge), token(customer("a7other"))));
	}

	/** A signed recharge notice that reports the payment failed credits nothing and leaves the recharge open. */
	@Test
	public void failedRechargePaymentCreditsNothing() throws Exception {
		long user = payCustomer("a8fail");
		// An open recharge log whose order_id is RUN, the trade number the notice names.
		long log = insert("t_user_wealth_recharge_log", "user_id", user, "user_type", WECHAT_USER, "order_id", RUN, "order_type",
				OrderTypeEnum.wehatPay.getIndex(), "cost_money", 10000L, "gift_money", 1000L, "result", 0);
		// The empty sign is dropped and result_code turned to FAIL; the notice is then signed
		// again so its signature is valid, and only the FAIL result can be why nothing is
		// credited.
		String notice = payNotice("open-a8fail" + RUN, String.valueOf(RUN), 10000, "").replace("<result_code>SUCCESS", "<result_code>FAIL")
				.replace("<sign></sign>", "");
		Order order = (Order) ListsuffixResultDeserializer.deserialize(notice, Order.class);
		notice = notice.replace("</xml>", "<sign>" + get(WechatPayService.class).getWechatPay(WX).getWeixinSignature(order) + "</sign></xml>");
		String answer = http("/wechateshop/pay/calllback/recharge", notice, null);
		assertTrue(answer, answer.contains("FAIL"));
		assertEquals(0, ((Number) one("select result from t_user_wealth_recharge_log where id=?", log)).intValue());
		assertEquals(0L, ((Number) one("select count(*) from t_user_wealth_wallet where user_id=? and user_type=?", user, WECHAT_USER)).longValue());
	}

	/** WeChat Pay's signed notice marks the e-shop order paid; a notice with a wrong sign changes nothing. */
	@Test
	public void payCallbackMarksOrderPaid() throws Exception {
		WeixinAccountEntity account = payAccount();
		String openId = "open-a8" + RUN, outTrade = "trade" + RUN;
		insert("t_org_user_wechat", "corp_id", CORP, "org_id", account.getOrgId(), "org_type", account.getOrgType(), "weixin_id", WX, "openid", openId,
				"nick_name", "a8", "user_name", "a8", "delete_time", 0L);
		long order = insert("t_eshop_org_order", "code", "A8" + RUN, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "out_trade", outTrade,
				"payment", 2500L, "pay_type", PayTypeEnum.PAY_WEIXIN.getIndex(), "pay_status", OrderPayStatusEnum.PAY_NOTPAY.getIndex(), "delete_time", 0L);
		// A notice with a made-up sign is answered FAIL and leaves the order unpaid.
		String forged = http("/wechateshop/pay/calllback/buygoods", payNotice(openId, outTrade, 2500, "0123456789ABCDEF0123456789ABCDEF"), null);
		assertTrue(forged, forged.contains("FAIL"));
		assertEquals(OrderPayStatusEnum.PAY_NOTPAY.getIndex(), ((Number) one("select pay_status from t_eshop_org_order where id=?", order)).intValue());

		String answer = http("/wechateshop/pay/calllback/buygoods", payNotice(openId, outTrade, 2500, null), null);
		assertTrue(answer, answer.contains("SUCCESS"));
		Map<String, Object> row = db.queryForMap("select pay_status, actual_payment from t_eshop_org_order where id=?", order);
		assertEquals(OrderPayStatusEnum.PAY_SUCCESS.getIndex(), ((Number) row.get("pay_status")).intValue());
		assertEquals(2500L, ((Number) row.get("actual_payment")).longValue());
	}

	/** A bank card (CMB) notice without a serial number for an order already paid leaves it paid. */
	@Test
	public void cmbNoticeAfterPaymentKeepsOrderPaid() throws Exception {
		long user = customer("a8cmb");
		String code = "A8C" + RUN;
		long order = insert("t_eshop_org_order", "code", code, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "payment", 2500L,
				"pay_type", PayTypeEnum.pay_cmbchina_card.getIndex(), "pay_status", OrderPayStatusEnum.PAY_SUCCESS.getIndex(), "delete_time", 0L);
		// The notice has no bankSerialNo; merchantPara carries the user id and user type joined by
		// "|".
		String notice = cmbNotice(obj("amount", "25.00", "branchNo", "0028", "merchantNo", "000108", "merchantPara", user + "|" + WECHAT_USER, "orderNo", code), null);
		http("/wechateshop/cmb/callback/payh5/buygoods", notice, null);
		assertEquals(OrderPayStatusEnum.PAY_SUCCESS.getIndex(), ((Number) one("select pay_status from t_eshop_org_order where id=?", order)).intValue());
	}

	/** A CMB pay notice marks the order paid only when the bank's key signed it. */
	@Test
	public void cmbNoticeMarksPaidOnlyWhenBankSigned() throws Exception {
		long user = customer("a8cmbs");
		String code = "A8D" + RUN;
		long order = insert("t_eshop_org_order", "code", code, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "payment", 2500L,
				"pay_type", PayTypeEnum.pay_cmbchina_card.getIndex(), "pay_status", OrderPayStatusEnum.PAY_NOTPAY.getIndex(), "delete_time", 0L);
		JSONObject data = obj("amount", "25.00", "bankSerialNo", "b" + RUN, "branchNo", "0028", "merchantNo", "000108",
				"merchantPara", user + "|" + WECHAT_USER, "orderNo", code);
		// An empty sign and a genuine bank signature over different text must both be refused.
		// These answers have status 500, so the request is sent on its own connection, since http
		// asserts 200.
		for (String sign : new String[] { "", bank.sign("amount=0.01") }) { // unsigned, signed over other fields
			HttpURLConnection con = (HttpURLConnection) new URL(BASE + "/wechateshop/cmb/callback/payh5/buygoods").openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(cmbNotice(data, sign).getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(500, con.getResponseCode());
			assertEquals(OrderPayStatusEnum.PAY_NOTPAY.getIndex(), ((Number) one("select pay_status from t_eshop_org_order where id=?", order)).intValue());
		}

		// Only the notice signed over its own fields marks the order paid.
		http("/wechateshop/cmb/callback/payh5/buygoods", cmbNotice(data, null), null);
		Map<String, Object> row = db.queryForMap("select pay_status, actual_payment from t_eshop_org_order where id=?", order);
		assertEquals(OrderPayStatusEnum.PAY_SUCCESS.getIndex(), ((Number) row.get("pay_status")).intValue());
		assertEquals(2500L, ((Number) row.get("actual_payment")).longValue());
	}

	/** The CMB pay routes answer only a signed-in customer, and an order query only for his own order. */
	@Test
	public void cmbPayRoutesNeedTheCustomer() throws Exception {
		long user = customer("a8cmbq");
		String code = "A8Q" + RUN;
		insert("t_eshop_org_order", "code", code, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "customer_id", user,
				"customer_type", WECHAT_USER, "payment", 2500L, "pay_type", PayTypeEnum.pay_cmbchina_card.getIndex(), "delete_time", 0L);
		JSONObject query = obj("type", "A", "orderNo", code);
		// Without a token both CMB routes answer TOKEN_ERROR.
		fails(AppConstant.TOKEN_ERROR, "token error", post("/wechateshop/cmb/pay/test/querySingleOrder", query, null));
		fails(AppConstant.TOKEN_ERROR, "token error", post("/wechateshop/cmb/pay/test/payh5", obj("userID", "" + user, "returnUrl", "http://127.0.0.1/"), null));
		// Another customer's token gets "order does not exist"; only the owner's query succeeds.
		fails(-1L, "订单不存在", post("/wechateshop/cmb/pay/test/querySingleOrder", query, token(customer("a8cmbo"))));
		ok(post("/wechateshop/cmb/pay/test/querySingleOrder", query, token(user)));
	}

	/** The paid notice of an order of two service products makes service orders of both. */
	@Test
	public void paidOrderMakesServiceOrdersOfEachProduct() throws Exception {
		String openId = "open-a8s" + RUN, outTrade = "trade-s" + RUN, code = "A8S" + RUN;
		// Registers the customer whose openid is openId, under the pay account's org.
		payCustomer("a8s");
		long order = insert("t_eshop_org_order", "code", code, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "out_trade", outTrade,
				"payment", 2000L, "pay_type", PayTypeEnum.PAY_WEIXIN.getIndex(), "pay_status", OrderPayStatusEnum.PAY_NOTPAY.getIndex(), "delete_time", 0L);
		// Two service products are linked to the order at 1000 each, which makes up the order's
		// 2000 and the notice's fee.
		for (String name : new String[] { "Sofa cleaning", "Window cleaning" }) {
			long goods = insert("t_org_pdservice", "org_id", CORP, "org_type", CORP_TYPE, "name", name, "nstatus", 1);
			insert("t_order_product_link", "order_id", order, "order_type", OrderTypeEnum.eshop.getIndex(), "goods_id", goods, "goods_type",
					GoodsTypeEnum.service.getIndex(), "goods_name", name, "count", 1, "goods_value", 100L, "price", 1000L, "payment", 1000L);
		}
		String answer = http("/wechateshop/pay/calllback/buygoods", payNotice(openId, outTrade, 2000, null), null);
		assertTrue(answer, answer.contains("SUCCESS"));
		// Counting distinct goods_id shows one service order was made for each product.
		assertEquals(2L, ((Number) one("select count(distinct goods_id) from t_order_houseservice where eorderCode=?", code)).longValue());
	}

	/** A customer reviews a finished service order once; the order keeps the score. */
	@Test
	public void commentServiceOrder() throws Exception {
		long user = customer("a9");
		long order = serviceOrder("A9" + RUN, CORP, CORP_TYPE, Order4ProgressEnum.finished.getIndex(), "customer_user_id", user, "customer_user_type", WECHAT_USER);
		JSONObject comment = obj("orderId", order, "orderType", OrderTypeEnum.service.getIndex(), "score", 5, "comment", "spotless");
		String t = token(user);
		ok(post("/wechateshop/comment/wechat/order/comment", comment, t));
		assertEquals(5, ((Number) one("select comment_score from t_order_houseservice where id=?", order)).intValue());
		assertEquals("spotless", one("select comment from t_order_comment_log where order_id=? and order_type=?", order, OrderTypeEnum.service.getIndex()));
		// The same comment a second time is refused.
		fails(-1L, "您已经评价过", post("/wechateshop/comment/wechat/order/comment", comment, t));
	}

	/** The SMS link's token opens the phone customer's service order. */
	@Test
	public void orderFromSmsLink() throws Exception {
		IOrgUser4TelService users = get(IOrgUser4TelService.class);
		long user = insert("t_org_user_tel", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "tel", "13600000010", "user_name", "a10", "is_delete", 0);
		String code = "A10" + RUN;
		serviceOrder(code, CORP, CORP_TYPE, Order4ProgressEnum.none.getIndex(), "customer_user_id", user, "customer_user_type",
				UserTypeEnum.telUser4Org.getIndex(), "goods_name", "Deep clean");
		// The phone customer's token comes from IOrgUser4TelService and opens the order by code;
		// an unknown token is told the link has expired.
		JSONObject r = ok(post("/wechateshop/sms/order/info/" + code, "{}", users.genUserToken(users.get(user))));
		assertEquals("Deep clean", r.getJSONObject("data").getString("goodsName"));
		fails(-1L, "链接已实效", post("/wechateshop/sms/order/info/" + code, "{}", "no-such-token"));
	}

	/** Another phone customer's SMS link neither opens nor rebooks the order. */
	@Test
	public void otherCustomersSmsOrderRefused() throws Exception {
		IOrgUser4TelService users = get(IOrgUser4TelService.class);
		long owner = insert("t_org_user_tel", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "tel", "13600000011", "user_name", "a10own", "is_delete", 0);
		long other = insert("t_org_user_tel", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "tel", "13600000012", "user_name", "a10other", "is_delete", 0);
		String code = "A10O" + RUN, t = users.genUserToken(users.get(other));
		long order = serviceOrder(code, CORP, CORP_TYPE, Order4ProgressEnum.none.getIndex(), "customer_user_id", owner, "customer_user_type",
				UserTypeEnum.telUser4Org.getIndex());
		// The token belongs to another phone customer of the same org, and every route answers as
		// if the order did not exist.
		fails(-1L, "不存在的订单", post("/wechateshop/sms/order/info/" + code, "{}", t));
		fails(-1L, "不存在的订单", post("/wechateshop/sms/comment/workerOrder/" + code + "/comments", "{}", t));
		fails(-3L, "服务订单不存在！", post("/wechateshop/sms/order/modifyServiceTime/" + code, obj("newBookTime",
				TimeUtils.getBeginOfDay(RUN + 2 * TimeUtils.DAY) + 9 * TimeUtils.HOUR, "desc1", "moved"), t));
		// The refused reschedule left book_time at 0.
		assertEquals(0L, ((Number) one("select book_time from t_order_houseservice where id=?", order)).longValue());
	}

	/** A customer sees only the contracts in execution. */
	@Test
	public void myContracts() throws Exception {
		long user = customer("a11");
		// One contract in execution and one finished for the same customer; only the first is
		// listed.
		insert("t_contract_info", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "user_id", user, "user_type", WECHAT_USER, "code", "K1" + RUN,
				"title", "Weekly cleaning", "contract_state", ContractStateEnum.execute.getIndex(), "start_time", RUN);
		insert("t_contract_info", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "user_id", user, "user_type", WECHAT_USER, "code", "K2" + RUN,
				"title", "Old contract", "contract_state", ContractStateEnum.finished.getIndex(), "start_time", RUN);
		JSONObject r = ok(post("/wechateshop/org/contract/getlist", obj("pageNo", 0, "pageSize", 10), token(user)));
		assertEquals(1, r.getJSONArray("data").size());
		assertEquals("Weekly cleaning", r.getJSONArray("data").getJSONObject(0).getString("title"));
	}

	/** Points buy a coupon from the points shop until they run out. */
	@Test
	public void exchangePointsForCoupon() throws Exception {
		long user = customer("a12");
		// The wallet holds 100 points and the coupon costs 80.
		insert("t_user_wealth_wallet", "user_id", user, "user_type", WECHAT_USER, "org_id", CORP, "org_type", CORP_TYPE, "points", 100L,
				"cost_money", 0L, "gift_money", 0L);
		long coupon = insert("t_org_coupon", "org_id", CORP, "org_type", CORP_TYPE, "name", "10 off", "nstatus", 1, "money", 1000L,
				"start_time", 0L, "end_time", RUN + 30 * TimeUtils.DAY);
		long goods = insert("t_points_goods_link", "org_id", CORP, "org_type", CORP_TYPE, "goods_id", coupon, "goods_type", GoodsTypeEnum.coupon.getIndex(),
				"points", 80L, "limit_count", 0, "sale_count", 0, "nstatus", 1);
		String t = token(user);
		ok(post("/wechateshop/org/pointseshop/exchange", obj("pointGoodsId", goods), t));
		// 100 - 80 leaves 20 points, too few for a second exchange of 80, which is refused with
		// code -20.
		assertEquals(20L, ((Number) one("select points from t_user_wealth_wallet where user_id=? and user_type=?", user, WECHAT_USER)).longValue());
		assertEquals(1, ((Number) one("select count from t_user_wealth_coupon where user_id=? and coupon_id=?", user, coupon)).intValue());
		fails(-20L, "您的积分不够", post("/wechateshop/org/pointseshop/exchange", obj("pointGoodsId", goods), t));
	}

	/** A salesman's income is the commission on paid orders not yet withdrawn. */
	@Test
	public void salesmanIncome() throws Exception {
		long user = customer("a13");
		insert("t_sales_user_info", "corp_id", CORP, "user_id", user, "user_type", WECHAT_USER, "user_name", "a13", "code", "S" + RUN,
				"commission_ratio", 1500, "nstatus", 1, "is_can_fetch_cash", 1);
		// Three orders of 10000, two paid and one unpaid.
		for (int paid : new int[] { OrderPayStatusEnum.PAY_SUCCESS.getIndex(), OrderPayStatusEnum.PAY_SUCCESS.getIndex(), OrderPayStatusEnum.PAY_NOTPAY.getIndex() }) {
			insert("t_eshop_org_order", "code", "A13" + RUN + paid, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "salesman_user_id", user,
					"salesman_user_type", WECHAT_USER, "pay_status", paid, "pay_time", RUN, "actual_payment", 10000L, "payment", 10000L, "delete_time", 0L);
		}
		JSONObject data = ok(post("/wechateshop/salesman2/getIncome", "{}", token(user))).getJSONObject("data");
		// The expected 30.0 is 15.0 for each of the two paid orders, the same per-order amount
		// salesmanFetchCashUndoneWhenRedPacketFails expects for its one order.
		assertEquals(30.0, data.getDoubleValue("canFetchMoney"), 0.001);
		assertEquals(0.0, data.getDoubleValue("totalFetchMoney"), 0.001);
	}

	/** A withdrawal is paid as a WeChat red packet through the center; when the red packet fails it leaves no fetch log. */
	@Test
	public void salesmanFetchCashUndoneWhenRedPacketFails() throws Exception {
		long user = customer("a13fetch");
		insert("t_sales_user_info", "corp_id", CORP, "user_id", user, "user_type", WECHAT_USER, "user_name", "a13fetch", "code", "SF" + RUN,
				"commission_ratio", 1500, "nstatus", 1, "is_can_fetch_cash", 1);
		insert("t_eshop_org_order", "code", "A13F" + RUN, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "salesman_user_id", user,
				"salesman_user_type", WECHAT_USER, "pay_status", OrderPayStatusEnum.PAY_SUCCESS.getIndex(), "pay_time", RUN, "actual_payment", 10000L, "delete_time", 0L);
		String t = token(user);
		// The call still answers code 0, but the red packet sent through the center fails, so no
		// fetch log remains.
		ok(post("/wechateshop/salesman3/fetchCash", "{}", t));
		assertEquals(0L, ((Number) one("select count(*) from t_salesman_fetch_log where user_id=? and user_type=?", user, WECHAT_USER)).longValue());
		// The 15.0 of the one paid order is still there to withdraw.
		assertEquals(15.0, ok(post("/wechateshop/salesman2/getIncome", "{}", t)).getJSONObject("data").getDoubleValue("canFetchMoney"), 0.001);
	}

	/** A salesman sees the orders of his own withdrawal, not of another's. */
	@Test
	public void salesmanFetchLogOrders() throws Exception {
		long user = customer("a13log");
		long order = insert("t_eshop_org_order", "code", "A13L" + RUN, "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "payment", 10000L, "delete_time", 0L);
		long own = insert("t_salesman_fetch_log", "corp_id", CORP, "user_id", user, "user_type", WECHAT_USER, "fetch_money", 1500L);
		// A fetch log of another user, user + 1, linked to the same order as the user's own log.
		long other = insert("t_salesman_fetch_log", "corp_id", CORP, "user_id", user + 1, "user_type", WECHAT_USER, "fetch_money", 1500L);
		for (long log : new long[] { own, other }) {
			insert("t_salesman_fetch_order_link", "fetch_log_id", log, "order_id", order, "order_type", OrderTypeEnum.eshop.getIndex(), "fetch_money", 1500L);
		}
		String t = token(user);
		JSONArray data = ok(post("/wechateshop/salesman2/getFetchLogOrder", obj("fetchLogId", own, "pageNo", 0, "pageSize", 10), t)).getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals(order, data.getJSONObject(0).getLongValue("orderId"));
		// Asking for the other user's log returns no orders.
		assertEquals(0, ok(post("/wechateshop/salesman2/getFetchLogOrder", obj("fetchLogId", other, "pageNo", 0, "pageSize", 10), t)).getJSONArray("data").size());
	}

	/**
	 * A worker at the customer's address finishes the order; the service order follows; too far away is refused.
	 * The order finished leaves its contract one visit, so the contract's owner gets the SMS.
	 */
	@Test
	public void workerFinishesOrder() throws Exception {
		String mobile = "135" + RUN % 100000000, code = "A14" + RUN, contract = "K18" + RUN, tel = "128" + RUN % 100000000;
		// The contract's owner is a phone customer whose phone number is unique per run, so the
		// SMS to him can be found.
		long owner = insert("t_org_user_tel", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "tel", tel, "user_name", "a18", "is_delete", 0);
		insert("t_contract_info", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "user_id", owner, "user_type", UserTypeEnum.telUser4Org.getIndex(),
				"code", contract, "contract_state", ContractStateEnum.execute.getIndex(), "start_time", RUN);
		// Besides the working order, the contract has one finished and one pending order, so
		// finishing the working one leaves one visit open.
		serviceOrder("A18F" + RUN, CORP, CORP_TYPE, Order4ProgressEnum.finished.getIndex(), "contract_no", contract);
		serviceOrder("A18N" + RUN, CORP, CORP_TYPE, Order4ProgressEnum.none.getIndex(), "contract_no", contract);
		long worker = worker(mobile);
		long order = serviceOrder(code, CORP, CORP_TYPE, Order4ProgressEnum.working.getIndex(), "contract_no", contract);
		long link = insert("t_order_houseworker_link", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "order_id", order, "order_code", code,
				"houseworker_id", worker, "houseworker_mobile", mobile, "order_progress", Order4ProgressEnum.working.getIndex(), "chief", 1, "devided_ratio", 1000);
		String t = workerToken(worker);
		int finish = WorkerOrderDoTypeEnum.finish.getIndex();
		// Latitude 31.6 is a whole degree, about 111 km, north of the customer's position, so the
		// finish is refused.
		fails(-1L, "需要在客户地址的有效范围内操作", post("/homekeepapp/app/houseworkerorder/houseworker/do", obj("type", finish, "id", link, "lat", 31.6, "lng", 104.06), t));
		ok(post("/homekeepapp/app/houseworkerorder/houseworker/do", obj("type", finish, "id", link, "lat", 30.6001, "lng", 104.0601, "address", "No. 14"), t));
		// The worker link is finished at once; the service order and the SMS follow
		// asynchronously, hence the waits.
		assertEquals(Order4ProgressEnum.finished.getIndex(), ((Number) one("select order_progress from t_order_houseworker_link where id=?", link)).intValue());
		waitFor(() -> ((Number) one("select order_progress from t_order_houseservice where id=?", order)).intValue() == Order4ProgressEnum.finished.getIndex());
		waitFor(() -> outside.requests().stream().anyMatch(r -> r.startsWith("POST /sms") && r.contains(tel)));
	}

	/** A worker comments for the customer only on an order he is linked to. */
	@Test
	public void workerCommentsOnlyLinkedOrder() throws Exception {
		String mobile = "127" + RUN % 100000000, own = "A19" + RUN, other = "A19O" + RUN;
		long worker = worker(mobile), telUser = UserTypeEnum.telUser4Org.getIndex();
		long user = insert("t_org_user_tel", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "tel", "13600000019", "user_name", "a19", "is_delete", 0);
		long ownOrder = serviceOrder(own, CORP, CORP_TYPE, Order4ProgressEnum.finished.getIndex(), "customer_user_id", user, "customer_user_type", telUser);
		long otherOrder = serviceOrder(other, CORP, CORP_TYPE, Order4ProgressEnum.finished.getIndex(), "customer_user_id", user, "customer_user_type", telUser);
		insert("t_order_houseworker_link", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "order_id", ownOrder, "order_code", own,
				"houseworker_id", worker, "houseworker_mobile", mobile, "order_progress", Order4ProgressEnum.finished.getIndex(), "chief", 1, "work_complete_time", RUN);
		String t = workerToken(worker);
		int service = OrderTypeEnum.service.getIndex();
		// The worker has no link to otherOrder, so the comment is refused with -2 and the score
		// stays -1.
		fails(-2L, "不是您的订单", post("/homekeepapp/comment/user/order/comment", obj("orderId", otherOrder, "orderType", service, "score", 5, "comment", "fine"), t));
		assertEquals(-1, ((Number) one("select comment_score from t_order_houseservice where id=?", otherOrder)).intValue());
		ok(post("/homekeepapp/comment/user/order/comment", obj("orderId", ownOrder, "orderType", service, "score", 5, "comment", "fine"), t));
		assertEquals(5, ((Number) one("select comment_score from t_order_houseservice where id=?", ownOrder)).intValue());
	}

	/** A worker saves a new phone customer with an address; the same phone again is refused. */
	@Test
	public void workerSavesPhoneCustomer() throws Exception {
		// The worker belongs to SHOP, so the saved customer is looked up with org_id SHOP.
		String t = workerToken(worker("134" + RUN % 100000000)), tel = "133" + RUN % 100000000;
		JSONObject customer = obj("userName", "a15", "tel", tel, "contactUser", new JSONArray(), "familyUser", new JSONArray(),
				"userAddress", new JSONObject[] { obj("province", "Sichuan", "city", "Chengdu", "district", "Gaoxin", "community", "C15",
						"address", "No. 15", "lat", 30600000L, "lng", 104060000L, "constructionArea", 90L, "buildPrivateArea", 0L, "givenArea", 10L) });
		ok(post("/homekeepapp/app/teluser/save", customer, t));
		long user = ((Number) one("select id from t_org_user_tel where tel=? and org_id=?", tel, SHOP)).longValue();
		assertEquals("No. 15", one("select address from t_user_address where user_id=? and user_type=?", user, UserTypeEnum.telUser4Org.getIndex()));
		// The same payload again is refused because the phone number already exists in the org.
		fails(-1L, "客户已经存在", post("/homekeepapp/app/teluser/save", customer, t));
	}

	/** A phone customer saved without contacts or family members is kept. */
	@Test
	public void workerSavesPhoneCustomerWithoutContacts() throws Exception {
		String t = workerToken(worker("157" + RUN % 100000000)), tel = "156" + RUN % 100000000;
		// Same save without the contactUser and familyUser keys.
		ok(post("/homekeepapp/app/teluser/save", obj("userName", "a15c", "tel", tel, "userAddress", new JSONObject[] { obj("province", "Sichuan",
				"city", "Chengdu", "district", "Gaoxin", "community", "C15", "address", "No. 15c", "lat", 30600000L, "lng", 104060000L,
				"constructionArea", 90L, "buildPrivateArea", 0L, "givenArea", 10L) }), t));
		assertEquals(1L, ((Number) one("select count(*) from t_org_user_tel where tel=? and org_id=?", tel, SHOP)).longValue());
	}

	/** The comment link a worker sends by SMS carries the phone customer's token, which opens the order's comments. */
	@Test
	public void commentLinkBySms() throws Exception {
		String code = "A15S" + RUN;
		long user = insert("t_org_user_tel", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "tel", "13600000015", "user_name", "a15s", "is_delete", 0);
		serviceOrder(code, CORP, CORP_TYPE, Order4ProgressEnum.finished.getIndex(), "customer_user_id", user, "customer_user_type",
				UserTypeEnum.telUser4Org.getIndex(), "customer_telephone", "13600000015");
		ok(post("/homekeepapp/app/teluser/tips/sms/commentOrder", obj("code", code), workerToken(worker("130" + RUN % 100000000))));
		// The link sent to the short-link service carries the order code; after URL decoding, its
		// token parameter is taken up to the next "&", whitespace or quote.
		String link = outside.requests().stream().filter(r -> r.contains("/shorturl/apis/urls/add") && r.contains(code)).findFirst().get();
		Matcher token = Pattern.compile("token=([^&\\s\"]+)").matcher(URLDecoder.decode(link, StandardCharsets.UTF_8));
		assertTrue(link, token.find());
		// The token from the link opens the order's comments on the WeChat e-shop route.
		ok(post("/wechateshop/sms/comment/serviceOrder/" + code + "/comments", "{}", token.group(1)));
	}

	/** A worker corrects an order's areas; the address's settlement area follows them. */
	@Test
	public void workerModifiesOrderAreas() throws Exception {
		String mobile = "129" + RUN % 100000000, code = "A15A" + RUN;
		long worker = worker(mobile);
		// Settlement area 5000 before the change; the expected 10000 afterwards shows it is
		// recomputed from the posted areas.
		long address = insert("t_user_address", "corp_id", CORP, "user_id", worker, "user_type", UserTypeEnum.telUser4Org.getIndex(), "address", "No. 15",
				"construction_area", 5000L, "build_private_area", 0L, "given_area", 0L, "settlement_area", 5000L);
		long order = serviceOrder(code, CORP, CORP_TYPE, Order4ProgressEnum.sured.getIndex(), "customer_addressid", address, "can_modify_goods_value", 1,
				"actual_price", 100);
		long link = insert("t_order_houseworker_link", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "order_id", order, "order_code", code,
				"houseworker_id", worker, "houseworker_mobile", mobile, "order_progress", Order4ProgressEnum.sured.getIndex(), "chief", 1);
		ok(post("/homekeepapp/app/teluser/modifyAddressByOrder", obj("houseWorkerOrderId", link, "constructionArea", 80, "buildPrivateArea", 5,
				"givenArea", 15), workerToken(worker)));
		assertEquals(10000L, ((Number) one("select settlement_area from t_user_address where id=?", address)).longValue());
	}

	/** A worker asks to withdraw exactly what the finished orders earned; a second request waits for the first. */
	@Test
	public void workerFetchCash() throws Exception {
		long worker = worker("132" + RUN % 100000000);
		int pass = AuditStateEnum.Pass.getIndex();
		long order = serviceOrder("A16" + RUN, CORP, CORP_TYPE, Order4ProgressEnum.finished.getIndex(), "audit_state", pass, "financial_audit_state", pass,
				"financial_verification_state", pass);
		insert("t_order_houseworker_link", "corp_id", CORP, "org_id", CORP, "org_type", CORP_TYPE, "order_id", order, "order_code", "A16" + RUN,
				"houseworker_id", worker, "order_progress", Order4ProgressEnum.finished.getIndex(), "work_complete_time", RUN, "devided_ratio", 1000);
		insert("t_user_bank_info", "user_id", worker, "user_type", UserTypeEnum.houseworker.getIndex(), "user_name", "a16", "bank_name", "CMB",
				"card_no", "6225" + RUN, "nstate", 1);
		String t = workerToken(worker);
		// canFetchMoney is a decimal amount, and the request and the stored fetch_money are in
		// hundredths of it.
		double canFetch = ok(post("/homekeepapp/app/fetchcash/getCanFetchCash", "{}", t)).getJSONObject("data").getDoubleValue("canFetchMoney");
		assertTrue(canFetch > 0);
		// asking for exactly what the orders earned takes them all
		JSONObject request = obj("cardNo", "6225" + RUN, "fetchMoney", Math.round(canFetch * 100));
		ok(post("/homekeepapp/app/fetchcash/request/fetchCash", request, t));
		assertEquals(Math.round(canFetch * 100), ((Number) one("select fetch_money from t_user_fetch_cash_log where user_id=? and user_type=?",
				worker, UserTypeEnum.houseworker.getIndex())).longValue());
		// A second request while the first is still unprocessed is refused.
		fails(-1L, "当前还有没有处理的提现", post("/homekeepapp/app/fetchcash/request/fetchCash", request, t));
	}

	/** The app version check reads the organisation's latest version. */
	@Test
	public void appVersion() throws Exception {
		insert("t_app_version", "org_id", CORP, "org_type", CORP_TYPE, "type", 7, "platform", 1, "name", "worker app", "version", "2.3.4",
				"app_version", 20304, "forced", 0);
		// The path carries the type, org id, org type and platform name of the version row
		// inserted above.
		JSONObject r = ok(post("/homekeepapp/api/common/7/" + CORP + "/" + CORP_TYPE + "/android/version", "", null));
		assertEquals("2.3.4", r.getJSONObject("data").getString("version"));
	}

	/** The Huawei OBS upload form is signed here with the configured secret key, for a signed-in user only. */
	@Test
	public void huaweiUploadSignature() throws Exception {
		// Without a token the Huawei signature route answers TOKEN_ERROR.
		assertEquals(AppConstant.TOKEN_ERROR, post("/homekeepapp/file/huawei/signature", "photos/a17.jpg", null).getLong("code"));
		String t = workerToken(worker("126" + RUN % 100000000));
		// data is a JSON string, so it is parsed again to get the policy and its signature.
		JSONObject form = JSONObject.parseObject(ok(post("/homekeepapp/file/huawei/signature", "photos/a17.jpg", t)).getString("data"));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("hk".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// The signature must equal Base64 of HmacSHA1 over the policy text under the key "hk".
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(form.getString("policy").getBytes(StandardCharsets.UTF_8))), form.getString("signature"));
	}

	/** Calls with an unknown customer or worker token are refused. */
	@Test
	public void badTokens() throws Exception {
		// An unknown token is refused on a customer route and on two worker routes.
		assertEquals(AppConstant.TOKEN_ERROR, post("/wechateshop/user/getInfo", "{}", "no-such-token").getLong("code"));
		assertEquals(AppConstant.TOKEN_ERROR, post("/homekeepapp/app/fetchcash/getCanFetchCash", "{}", "no-such-token").getLong("code"));
		assertEquals(AppConstant.TOKEN_ERROR, post("/homekeepapp/app/houseworkerorder/houseworker/do", obj("type", 3, "id", 1), "no-such-token").getLong("code"));
	}

	/** The debug login hands out no token. */
	@Test
	public void debugLoginClosed() throws Exception {
		// A plain GET is used here because the route is called with a query parameter and no body.
		try (InputStream in = new URL(BASE + "/wechateshop/user/debugLogin?weixinId=" + WX).openStream()) {
			fails(-1L, "接口已关闭", JSONObject.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8)));
		}
	}

	/** Calls missing a field the controller checks are refused before any work. */
	@Test
	public void missingFields() throws Exception {
		String t = token(customer("missing"));
		fails(-1L, "请求参数错误", post("/wechateshop/user2/bindUserTel", obj("tel", "13900000000"), t));
		// This route's answer carries no code, so the code expected is null.
		fails(null, "请求参数错误", post("/wechateshop/activity/banner/wechat/getlist", obj("orgType", CORP_TYPE), null));
		fails(-1L, "请选择预约时间", post("/wechateshop/org/serviceOrder/book", obj("serviceCode", "X"), t));
		fails(-1L, "请求参数错误", post("/wechateshop/org/eshopOrder/bookOrder", obj("payType", 1), t));
		fails(-1L, "请选择提现的银行", post("/homekeepapp/app/fetchcash/request/fetchCash", obj("fetchMoney", 1), workerToken(worker("131" + RUN % 100000000))));
	}
}
