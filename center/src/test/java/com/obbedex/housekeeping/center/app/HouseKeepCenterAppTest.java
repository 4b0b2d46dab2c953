/*
 * End-to-end tests of the center application. The tests start HouseKeepCenterApp.main on a
 * background thread, with two local HTTP servers for the bank and for outside calls, and then call
 * the center over Ice through ZerocCenterRPCClient. Entities are created through the addEntity
 * RPC, and results are checked either in MariaDB through a JdbcTemplate on the app's own
 * DataSource or in the requests the two servers recorded. Work the center does asynchronously is
 * checked with waitFor, which polls, and the remind logic is triggered by direct calls instead of
 * waiting for its timer. RUN makes names, phone numbers and order numbers distinct for each run.
 */
package com.obbedex.housekeeping.center.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.model.Token;
import com.google.inject.Injector;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPk;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.center.modules.remind.IServiceOrderRemindLogic;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.mycommon.codec.util.HessianCodecUtil;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.standin.CmbBankStandIn;
import com.obbedex.standin.OutsideStandIn;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;

/** The center started by HouseKeepCenterApp.main, called over Ice on loopback by ZerocCenterRPCClient; data in MariaDB. */
public class HouseKeepCenterAppTest {
	/**
	 * Captured once when the class loads. It serves as a unique suffix and as the reference time
	 * for booking times.
	 */
	private static final long RUN = System.currentTimeMillis();
	/**
	 * These servers and the client are static, so every test shares one started center.
	 */
	private static CmbBankStandIn bank;
	private static OutsideStandIn outside;
	private static ZerocCenterRPCClient client;
	private static Injector injector;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void startCenter() throws Exception {
		// The two HTTP servers start before the center, so that calls the center makes on startup
		// or in the tests find their ports open.
		bank = CmbBankStandIn.start(CmbBankStandIn.PORT);
		outside = OutsideStandIn.start(OutsideStandIn.PORT);
		// Runs main on a daemon thread so that it cannot keep the JVM alive after the tests end.
		Thread main = new Thread(() -> HouseKeepCenterApp.main(new String[0]), "center-main");
		main.setDaemon(true);
		main.start();
		// Blocks until main has set theApp. _launcher and its injector are used only after that
		// point.
		waitFor(() -> HouseKeepCenterApp.theApp != null);
		injector = HouseKeepCenterApp._launcher.getInjector();
		// The JdbcTemplate uses the center's own DataSource, so the checks see the same database
		// the center writes to.
		jdbc = new JdbcTemplate(injector.getInstance(DataSource.class));
		client = new ZerocCenterRPCClient();
	}

	@AfterClass
	public static void stopStandIns() {
		if (bank != null)
			bank.stop();
		if (outside != null)
			outside.stop();
	}

	/**
	 * Calls done up to 600 times with a 100 ms sleep between calls, about 60 seconds in all. It
	 * then asserts one last call, so a timeout fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue("timed out", done.call());
	}

	/**
	 * Sends the entity as JSON together with its class name. The RPC answers with the stored
	 * entity as JSON, including its new id, and a null answer fails the test.
	 */
	static <T extends IEntity> T add(T entity) {
		String json = client.getRPC().addEntity(entity.getClass().getName(), JSONUtil.obj2Json(entity));
		assertNotNull("addEntity " + entity.getClass().getSimpleName(), json);
		@SuppressWarnings("unchecked")
		T added = (T) JSONUtil.json2Obj(json, entity.getClass());
		return added;
	}

	/**
	 * Each order gets a fresh code from genOrderCode. The shop is the order's org, and the phone
	 * user is the customer.
	 */
	static HouseServiceOrderEntity order(CorpInfoEntity corp, ShopInfoEntity shop, OrgUser4TelEntity user, long bookTime, int progress) {
		HouseServiceOrderEntity o = new HouseServiceOrderEntity();
		o.setCode(client.getRPC().genOrderCode());
		o.setCorpId(corp.getId());
		o.setOrgId(shop.getId());
		o.setOrgType(OrgTypeEnum.shop.getIndex());
		o.setBookTime(bookTime);
		o.setBookSureTime(RUN);
		o.setOrderProgress(progress);
		o.setCustomerUserId(user.getId());
		o.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
		o.setCustomerTelephone(user.getTel());
		o.setCustomerName("客户" + RUN);
		o.setGoodsName("日常保洁");
		// Two workers per order, which the booking schedule test counts as unDispatchWorkerCount.
		o.setWorkersCount(2);
		return add(o);
	}

	@Test
	public void startsServantsAndTimers() throws Exception {
		Scheduler scheduler = injector.getInstance(Scheduler.class);
		assertTrue(scheduler.isStarted());
		// Exactly one trigger must be registered for OrderRemindJob in group center.
		assertEquals(1, scheduler.getTriggersOfJob(JobKey.jobKey("OrderRemindJob", "center")).size());
		String a = client.getRPC().genOrderCode(), b = client.getRPC().genOrderCode();
		// Two consecutive codes must consist only of digits and must differ.
		assertTrue(a.matches("\\d+"));
		assertNotEquals(a, b);
	}

	@Test
	public void entitiesAndPointsOverIce() throws Exception {
		String cls = OrgUser4WechatEntity.class.getName();
		OrgUser4WechatEntity user = new OrgUser4WechatEntity();
		user.setWeixinId("wx0000000000000001");
		user.setOpenId("open" + RUN);
		user.setNickName("before");
		user = add(user);
		assertNotNull(user.getId());
		user.setNickName("after");
		// updateEntity returns true, and reading the entity back over Ice shows the new nickname.
		assertTrue("updateEntity answers the update", client.getRPC().updateEntity(cls, JSONUtil.obj2Json(user)));
		assertEquals("after", ((OrgUser4WechatEntity) JSONUtil.json2Obj(client.getRPC().getEntity(user.getId(), cls), OrgUser4WechatEntity.class)).getNickName());

		final long userId = user.getId();
		final int type = UserTypeEnum.wechatUser4Org.getIndex();
		// Points are granted asynchronously, so the test polls the wallet row until it reads 10.
		client.getRPC().userPointsEvent(userId, type, "FollowWechat", 10);
		String points = "select points from t_user_wealth_wallet where user_id=? and user_type=?";
		waitFor(() -> Long.valueOf(10).equals(jdbc.queryForList(points, Long.class, userId, type).stream().findFirst().orElse(null)));
		// The same event is sent again, and after a one second wait the balance is still 10, which
		// shows this event pays points only once.
		client.getRPC().userPointsEvent(userId, type, "FollowWechat", 10);
		Thread.sleep(1000);
		assertEquals("follow points are given once", Long.valueOf(10), jdbc.queryForObject(points, Long.class, userId, type));
	}

	@Test
	public void bookScheduleCountsShopOrders() throws Exception {
		CorpInfoEntity corp = new CorpInfoEntity();
		corp.setName("corp" + RUN);
		corp = add(corp);
		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setName("shop" + RUN);
		shop.setOrgId(corp.getId());
		shop.setOrgType(OrgTypeEnum.corp.getIndex());
		shop.setCorpId(corp.getId());
		shop = add(shop);
		OrgScheduleConfigEntity slot = new OrgScheduleConfigEntity();
		slot.setOrgId(corp.getId());
		slot.setOrgType(OrgTypeEnum.corp.getIndex());
		slot.setCorpId(corp.getId());
		// Start and end times are minutes of the day, so the slot is 480 to 720, that is 8:00 to
		// 12:00. At most 10 orders may be booked in it.
		slot.setStartTime(8 * 60);
		slot.setEndTime(12 * 60);
		slot.setMaxBookOrderCount(10);
		slot = add(slot);
		OrgUser4TelEntity user = new OrgUser4TelEntity();
		user.setTel("139" + (RUN % 100000000));
		user = add(user);
		// The day starts two days after RUN, so all three orders lie in the future.
		long day = TimeUtils.getBeginOfDay(RUN + 2 * TimeUtils.DAY);
		// Orders are placed at 9, 10 and 15 hours. The first two fall in the 8 to 12 slot, and the
		// 15 hour order falls outside it.
		order(corp, shop, user, day + 9 * TimeUtils.HOUR, Order4ProgressEnum.none.getIndex());
		order(corp, shop, user, day + 10 * TimeUtils.HOUR, Order4ProgressEnum.sured.getIndex());
		order(corp, shop, user, day + 15 * TimeUtils.HOUR, Order4ProgressEnum.none.getIndex());

		final long shopId = shop.getId();
		// resetBookScheduleInfo recomputes the schedule without waiting for it, so the test polls
		// until one slot appears with one dispatched order.
		client.getBookServicePrx().resetBookScheduleInfo(shopId, OrgTypeEnum.shop.getIndex());
		waitFor(() -> client.getBookServicePrx().getbookSceduleJobInfo(shopId, OrgTypeEnum.shop.getIndex(), day, day + TimeUtils.DAY).length == 1
				&& client.getBookServicePrx().getbookSceduleJobInfo(shopId, OrgTypeEnum.shop.getIndex(), day, day + TimeUtils.DAY)[0].haveDispatchOrderCount == 1);
		ScheduleBookInfo4ICE info = client.getBookServicePrx().getbookSceduleJobInfo(shopId, OrgTypeEnum.shop.getIndex(), day, day + TimeUtils.DAY)[0];
		assertEquals(day, info.dayTime);
		assertEquals(8 * 60, info.startTime);
		// The none order at 9 gives unDispatchOrderCount 1 and, with two workers,
		// unDispatchWorkerCount 2. The sured order at 10 was counted as dispatched above.
		assertEquals(1, info.unDispatchOrderCount);
		assertEquals(2, info.unDispatchWorkerCount);
	}

	@Test
	public void remindPicksTomorrowsUnstartedOrders() throws Exception {
		CorpInfoEntity corp = new CorpInfoEntity();
		corp.setName("remind" + RUN);
		corp.setWechatAppId("wx0000000000000001");
		corp = add(corp);
		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setName("remindshop" + RUN);
		shop.setOrgId(corp.getId());
		shop.setOrgType(OrgTypeEnum.corp.getIndex());
		shop.setCorpId(corp.getId());
		shop = add(shop);
		OrgUser4TelEntity user = new OrgUser4TelEntity();
		user.setTel("138" + (RUN % 100000000));
		user.setCorpId(corp.getId());
		user = add(user);
		long tomorrow = TimeUtils.getBeginOfDay(RUN + TimeUtils.DAY);
		// Of the four orders only due should trigger a reminder. started has progress sured, later
		// is a day too late, and expired carries an expiration time before RUN.
		HouseServiceOrderEntity due = order(corp, shop, user, tomorrow + 10 * TimeUtils.HOUR, Order4ProgressEnum.none.getIndex());
		HouseServiceOrderEntity started = order(corp, shop, user, tomorrow + 11 * TimeUtils.HOUR, Order4ProgressEnum.sured.getIndex());
		HouseServiceOrderEntity later = order(corp, shop, user, tomorrow + TimeUtils.DAY + 10 * TimeUtils.HOUR, Order4ProgressEnum.none.getIndex());
		HouseServiceOrderEntity expired = order(corp, shop, user, tomorrow + 12 * TimeUtils.HOUR, Order4ProgressEnum.none.getIndex());
		// The expiration time can only be set after add, so it is written back through
		// updateEntity.
		expired.setGoodsExpirationTime(RUN - TimeUtils.DAY);
		client.getRPC().updateEntity(HouseServiceOrderEntity.class.getName(), JSONUtil.obj2Json(expired));

		// Calls the daily check directly, and it finishes before the asserts. Each reminded order
		// gets exactly one t_order_log row.
		injector.getInstance(IServiceOrderRemindLogic.class).checkTomorrowOrder4BookTime();
		String logs = "select count(*) from t_order_log where order_id=?";
		assertEquals(1, (int) jdbc.queryForObject(logs, Integer.class, due.getId()));
		for (HouseServiceOrderEntity o : new HouseServiceOrderEntity[] { started, later, expired }) {
			assertEquals(o.getCode(), 0, (int) jdbc.queryForObject(logs, Integer.class, o.getId()));
		}
		String tel = user.getTel();
		// The reminder also reaches the outside server as an SMS request carrying the customer's
		// phone number.
		assertTrue(outside.requests().stream().anyMatch(r -> r.startsWith("POST /sms") && r.contains(tel)));
	}

	@Test
	public void remindSkipsOnlyOrdersWithoutCorpOrCustomer() throws Exception {
		CorpInfoEntity corp = new CorpInfoEntity();
		corp.setName("skip" + RUN);
		corp.setWechatAppId("wx0000000000000001");
		corp = add(corp);
		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setName("skipshop" + RUN);
		shop.setOrgId(corp.getId());
		shop.setOrgType(OrgTypeEnum.corp.getIndex());
		shop.setCorpId(corp.getId());
		shop = add(shop);
		OrgUser4TelEntity user = new OrgUser4TelEntity();
		user.setTel("136" + (RUN % 100000000));
		user.setCorpId(corp.getId());
		user = add(user);
		// noCorp and noUser are never saved. Their ids of -RUN point at no stored row.
		CorpInfoEntity noCorp = new CorpInfoEntity();
		noCorp.setId(-RUN);
		OrgUser4TelEntity noUser = new OrgUser4TelEntity();
		noUser.setId(-RUN);
		noUser.setTel(user.getTel());
		// soon lies 150 minutes ahead, inside the two-to-three-hour window that
		// checkServiceOrder4BookTime(2) scans. tomorrow is 9:00 of the next day.
		long soon = System.currentTimeMillis() + 150 * TimeUtils.MIN, tomorrow = TimeUtils.getBeginOfDay(RUN + TimeUtils.DAY) + 9 * TimeUtils.HOUR;
		HouseServiceOrderEntity dueSoon = order(corp, shop, user, soon, Order4ProgressEnum.none.getIndex());
		HouseServiceOrderEntity dueTomorrow = order(corp, shop, user, tomorrow, Order4ProgressEnum.none.getIndex());
		// made last, so the scans (newest first) meet them first
		order(noCorp, shop, user, soon, Order4ProgressEnum.none.getIndex());
		order(corp, shop, noUser, tomorrow, Order4ProgressEnum.none.getIndex());

		IServiceOrderRemindLogic logic = injector.getInstance(IServiceOrderRemindLogic.class);
		logic.checkTomorrowOrder4BookTime();
		// The method is reached by reflection on the concrete class, with setAccessible, because
		// it is not exposed through the interface.
		Method check = logic.getClass().getDeclaredMethod("checkServiceOrder4BookTime", int.class);
		check.setAccessible(true);
		check.invoke(logic, 2);
		String logs = "select count(*) from t_order_log where order_id=?";
		// dueTomorrow still gets exactly one log even though the scan meets the orders with no
		// corp or customer first, so those orders are skipped without stopping the scan.
		assertEquals(1, (int) jdbc.queryForObject(logs, Integer.class, dueTomorrow.getId()));
		// The hourly check logs asynchronously, so the test polls until dueSoon has at least one
		// log row.
		waitFor(() -> jdbc.queryForObject(logs, Integer.class, dueSoon.getId()) >= 1);
	}

	@Test
	public void hourlyRemindWechatsOrdersTwoToThreeHoursAhead() throws Exception {
		// mp is an app id unique to this run. The follower below ties the customer's phone number
		// to an open id under mp.
		String mp = "wxremind" + RUN, openId = "open-remind" + RUN, component = "wx0000000000000000"; // global.conf.xml componentAppId
		CorpInfoEntity corp = new CorpInfoEntity();
		corp.setName("hourly" + RUN);
		corp.setWechatAppId(mp);
		corp = add(corp);
		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setName("hourlyshop" + RUN);
		shop.setOrgId(corp.getId());
		shop.setOrgType(OrgTypeEnum.corp.getIndex());
		shop.setCorpId(corp.getId());
		shop = add(shop);
		OrgUser4TelEntity user = new OrgUser4TelEntity();
		user.setTel("137" + (RUN % 100000000));
		user.setCorpId(corp.getId());
		user = add(user);
		OrgUser4WechatEntity follower = new OrgUser4WechatEntity();
		follower.setCorpId(corp.getId());
		follower.setWeixinId(mp);
		follower.setOpenId(openId);
		follower.setMemberTel(user.getTel());
		add(follower);
		// The template row is inserted straight into the database, so the reminder of type
		// bookServiceRemind resolves to the template id tmpl-remind for mp.
		jdbc.update("insert into t_wechat_tip_tmpl_msg_link (weixin_id, tip_msg_type, templateid) values (?, ?, 'tmpl-remind')", mp,
				WechatTipMsgTypeEnum.bookServiceRemind.getName());
		// the authorizer token of mp under the component, as weixin4j keeps it in the project's Redis token cache
		String key = "weixin4j_mp_token_component_" + component + "_" + mp + "_" + component + "_" + mp;
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// The token is Hessian-encoded under the same key weixin4j reads, so the send uses
			// this cached token.
			jedis.set(key.getBytes(StandardCharsets.UTF_8), HessianCodecUtil.encode(new Token("standin-access-token", 7200000L)));
		}
		long now = System.currentTimeMillis();
		// Only the first order qualifies. The second is at the same time but already sured, and
		// the third is 5 hours away, outside the window.
		HouseServiceOrderEntity due = order(corp, shop, user, now + 150 * TimeUtils.MIN, Order4ProgressEnum.none.getIndex());
		order(corp, shop, user, now + 150 * TimeUtils.MIN, Order4ProgressEnum.sured.getIndex());
		order(corp, shop, user, now + 5 * TimeUtils.HOUR, Order4ProgressEnum.none.getIndex());

		// as the hourly IScheduleService task (MyScheduleThread) does
		IServiceOrderRemindLogic logic = injector.getInstance(IServiceOrderRemindLogic.class);
		Method check = logic.getClass().getDeclaredMethod("checkServiceOrder4BookTime", int.class);
		check.setAccessible(true);
		check.invoke(logic, 2);
		// Matches template sends to the outside server that are addressed to this follower's open
		// id.
		Predicate<String> sent = r -> r.startsWith("POST /wx/cgi-bin/message/template/send") && r.contains(openId);
		waitFor(() -> outside.requests().stream().anyMatch(sent));
		// After the first send appears, a one second pause lets any duplicate arrive before the
		// count is checked.
		Thread.sleep(1000);
		List<String> msgs = outside.requests().stream().filter(sent).collect(Collectors.toList());
		assertEquals(1, msgs.size());
		// The one message must name tmpl-remind and a link path ending in the due order's id
		// followed by /index.
		assertTrue(msgs.get(0), msgs.get(0).contains("tmpl-remind") && msgs.get(0).contains("_" + due.getId() + "/index"));
	}

	@Test
	public void cmbPayOverIceAgainstTheBankStandIn() {
		cmbPk pk = new cmbPk();
		pk.branchNo = "0028";
		pk.merchantNo = "630149";
		// Prefixing RUN with 9 gives an order number that is new for each run, and the date is
		// RUN's day with its dashes removed.
		pk.orderNo = "9" + RUN;
		pk.amount = 12.5;
		pk.date = TimeUtils.formatYMDTime(RUN).replace("-", "");
		pk.dateTime = pk.date + "120000";
		// paybyH5 answers JSON that echoes the order number and carries a 64-character sign.
		JSONObject pay = JSONObject.parseObject(client.getCmbPayPrx().paybyH5(pk));
		assertEquals(pk.orderNo, pay.getString("orderNo"));
		assertEquals(64, pay.getString("sign").length());

		// The public key the center reports must be the one the bank server hands out.
		assertEquals(bank.getFbPubKey(), JSONObject.parseObject(client.getCmbPayPrx().getfbPubKey("0028", "630149")).getString("fbPubKey"));
		// Before the bank server marks the order paid the query answers MX8002, and after setPaid
		// it answers SUC0000.
		assertEquals("MX8002", JSONObject.parseObject(client.getCmbPayPrx().querySingleOrder(pk)).getString("rspCode"));
		bank.setPaid(pk.orderNo);
		JSONObject paid = JSONObject.parseObject(client.getCmbPayPrx().querySingleOrder(pk));
		assertEquals("SUC0000", paid.getString("rspCode"));
		List<String> sent = bank.requests();
		// The last request recorded by the bank server carries this order number in its JSON body.
		assertTrue(sent.get(sent.size() - 1).contains("\"orderNo\":\"" + pk.orderNo + "\""));
		// a refund names the day the order was placed, not today
		pk.date = TimeUtils.formatYMDTime(RUN - 86400000L).replace("-", "");
		pk.refundSerialNo = "R" + RUN;
		// doRefund must send the date the caller gives, one day before RUN, as the last request
		// shows.
		client.getCmbPayPrx().doRefund(pk);
		assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("\"date\":\"" + pk.date + "\""));
	}
}
