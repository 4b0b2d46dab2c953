/*
 * Integration tests that share one Guice injector, built as in OrderOrgServicesTest, to exercise
 * OrgUser4Wechat and phone org users, user tokens, wallets, coupons, user tracks and queued tip
 * messages against live stores. newWechatUser is the shared fixture: each call adds a new user
 * under org 7, type 1, weixin id wx_test, with a fresh open id. Data from earlier runs stays in
 * the stores, so tests key their rows on RUN or on newly created users.
 */
package com.obbedex.housekeeping.basicservice.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserTracksService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;

/**
 * User, wallet, coupon, tracks and tip message services on MariaDB and Redis (run scripts/services.sh first).
 */
public class UserWealthServicesTest {

	static Injector injector;
	/**
	 * RUN is read once at class load; it serves as the org id for phone users and tip messages,
	 * the user id for tracks, and the base of the coupon windows.
	 */
	static final long RUN = System.currentTimeMillis();

	@BeforeClass
	public static void setUp() {
		injector = Guice.createInjector(DBModuleFactory.BASE_MODULE_DB_XML_CONF, DBModuleFactory.BASE_MODULE_DAL_SHARD,
				StaticModuleFactory.BASIC_MODULE_REDIS_CONF, StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE,
				BasicModuleFactory.BASIC_MODULE_CORE_DB, BasicModuleFactory.BASIC_MODULE_CORE_SERVICE,
				BasicModuleFactory.BASIC_MODULE_USER_DB, BasicModuleFactory.BASIC_MODULE_USER_SERVICE, new ScheduleServiceModule(),
				binder -> binder.bind(new TypeLiteral<ImmutableMap<String, String>>() {}).annotatedWith(Names.named("APP.GLOBAL.CONF"))
						.toInstance(ImmutableMap.of()));
	}

	static OrgUser4WechatEntity newWechatUser(IOrgUser4WeixinService users) {
		OrgUser4WechatEntity user = new OrgUser4WechatEntity();
		user.setWeixinId("wx_test");
		// The open id joins RUN with System.nanoTime(), so two calls in one run, and calls in
		// different runs, get different open ids.
		user.setOpenId("open_" + RUN + "_" + System.nanoTime());
		user.setOrgId(7L);
		user.setOrgType(1);
		user.setCorpId(7L);
		user.setUserName("first");
		return users.add(user);
	}

	@Test
	public void wechatUserByIdIndexAndToken() {
		IOrgUser4WeixinService users = injector.getInstance(IOrgUser4WeixinService.class);
		OrgUser4WechatEntity user = newWechatUser(users);
		assertNotNull(user.getId());

		// getOrgUser finds the user by weixin id, open id, org id and org type together.
		assertEquals(user.getId(), users.getOrgUser("wx_test", user.getOpenId(), 7L, 1).getId());
		assertEquals("first", users.get(user.getId()).getUserName());

		user.setUserName("second");
		users.update2DB(user);
		assertEquals("second", users.get(user.getId()).getUserName());

		// A token from genUserToken maps back to the user until cleanUserToken removes it, after
		// which the lookup returns null.
		String token = users.genUserToken(user);
		assertEquals(user.getId(), users.getOrgUserByToken(token).getId());
		users.cleanUserToken(token);
		assertNull(users.getOrgUserByToken(token));
	}

	@Test
	public void wechatUserIsLookedUpPerOrg() {
		IOrgUser4WeixinService users = injector.getInstance(IOrgUser4WeixinService.class);
		OrgUser4WechatEntity first = newWechatUser(users);
		OrgUser4WechatEntity other = new OrgUser4WechatEntity();
		other.setWeixinId("wx_test");
		// other reuses first's weixin id and open id under org 8, so the two lookups below show
		// that the org is part of the key and the same open id gives a different user per org.
		other.setOpenId(first.getOpenId());
		other.setOrgId(8L);
		other.setOrgType(1);
		other = users.add(other);
		assertEquals(first.getId(), users.getOrgUser("wx_test", first.getOpenId(), 7L, 1).getId());
		assertEquals(other.getId(), users.getOrgUser("wx_test", first.getOpenId(), 8L, 1).getId());
	}

	@Test
	public void phoneUsersArePagedByPageNumber() {
		IOrgUser4TelService users = injector.getInstance(IOrgUser4TelService.class);
		for (int i = 0; i < 3; i++) {
			OrgUser4TelEntity user = new OrgUser4TelEntity();
			user.setOrgId(RUN);
			user.setOrgType(1);
			// Tels 13600000000 to 13600000002 are added under org RUN, so these three rows belong
			// to this run alone.
			user.setTel("1360000000" + i);
			users.add(user);
		}
		// Three rows with page 1 and size 2: read as a page number, 1 skips 2 rows and leaves 1;
		// read as a row offset it would skip 1 and return 2, so expecting 1 tells the two apart.
		assertEquals(1, users.findUser(RUN, 1, "", 1, 2).size());
	}

	@Test
	public void walletIsCreatedOnceAndPointsAreAdded() {
		OrgUser4WechatEntity user = newWechatUser(injector.getInstance(IOrgUser4WeixinService.class));
		IUserWalletService wallets = injector.getInstance(IUserWalletService.class);

		UserWalletInfoEntity wallet = wallets.createUserWallet(user);
		// A second createUserWallet for the same user returns the existing wallet, and
		// getUserWallet finds it under the wechatUser4Org type.
		assertEquals(wallet.getId(), wallets.createUserWallet(user).getId());
		assertEquals(wallet.getId(), wallets.getUserWallet(user.getId(), UserTypeEnum.wechatUser4Org.getIndex()).getId());

		wallets.updatePoints(wallet, 5);
		wallets.updatePoints(wallet, 3);
		// updatePoints adds rather than sets: a new wallet ends at 5 + 3 = 8.
		assertEquals(Long.valueOf(8), wallets.get(wallet.getId()).getPoints());
	}

	@Test
	public void couponIsGivenAndUsed() {
		OrgUser4WechatEntity user = newWechatUser(injector.getInstance(IOrgUser4WeixinService.class));
		int userType = UserTypeEnum.wechatUser4Org.getIndex();
		OrgCouponEntity coupon = new OrgCouponEntity();
		coupon.setOrgId(7L);
		coupon.setOrgType(1);
		coupon.setName("coupon " + RUN);
		// The window runs from a minute before RUN to an hour after it, so the coupon is current
		// while the test runs.
		coupon.setStartTime(RUN - 60000L);
		coupon.setEndTime(RUN + 3600000L);
		coupon = injector.getInstance(IOrgCouponService.class).add(coupon);

		IUserCouponService coupons = injector.getInstance(IUserCouponService.class);
		MsgResponse msg = new MsgResponse();
		coupons.giveUserCoupon(user.getId(), userType, coupon.getId(), null, 2, msg);
		UserCouponEntity userCoupon = coupons.giveUserCoupon(user.getId(), userType, coupon.getId(), null, 1, msg);
		// Two gives of the same coupon to the same user land on one row, 2 + 1 = 3, and the second
		// give returns that row.
		assertEquals(Integer.valueOf(3), coupons.getUserCoupon(user.getId(), userType, coupon.getId()).getCount());

		// Using 1 of 3 leaves 2 and returns a saved log that carries the coupon's name.
		CouponUsedLogEntity log = coupons.usedCoupon(user, userCoupon.getId(), 1, UserWealthDoTypeEnum.deductible, msg);
		assertNotNull(log.getId());
		assertEquals("coupon " + RUN, log.getCouponName());
		assertEquals(Integer.valueOf(2), coupons.get(userCoupon.getId()).getCount());

		// An id of -1 matches no held coupon, so usedCoupon returns null and sets the response
		// code to -1.
		assertNull(coupons.usedCoupon(user, -1L, 1, UserWealthDoTypeEnum.deductible, msg));
		assertEquals(Long.valueOf(-1), msg.getCode());
	}

	@Test
	public void couponUseBeyondTheCountHeldIsRefused() {
		OrgUser4WechatEntity user = newWechatUser(injector.getInstance(IOrgUser4WeixinService.class));
		int userType = UserTypeEnum.wechatUser4Org.getIndex();
		OrgCouponEntity coupon = new OrgCouponEntity();
		coupon.setOrgId(7L);
		coupon.setOrgType(1);
		coupon.setName("open coupon " + RUN);
		coupon.setStartTime(RUN - 60000L);
		coupon.setEndTime(0L); // no end
		coupon = injector.getInstance(IOrgCouponService.class).add(coupon);

		IUserCouponService coupons = injector.getInstance(IUserCouponService.class);
		MsgResponse msg = new MsgResponse();
		UserCouponEntity userCoupon = coupons.giveUserCoupon(user.getId(), userType, coupon.getId(), null, 2, msg);
		// Using 3 with 2 held is refused with null and leaves the count at 2; using exactly 2 is
		// then allowed, so a use equal to the count held passes.
		assertNull(coupons.usedCoupon(user, userCoupon.getId(), 3, UserWealthDoTypeEnum.deductible, msg));
		assertEquals(Integer.valueOf(2), coupons.get(userCoupon.getId()).getCount());
		assertNotNull(coupons.usedCoupon(user, userCoupon.getId(), 2, UserWealthDoTypeEnum.deductible, msg));
	}

	@Test
	public void tracksOlderThanTheGivenTimeAreDeleted() {
		IUserTracksService tracks = injector.getInstance(IUserTracksService.class);
		long userId = RUN;
		// i runs 3, 2, 1, giving times RUN - 3000, RUN - 2000 and RUN - 1000.
		for (int i = 3; i > 0; i--) {
			UserTracksEntity t = new UserTracksEntity();
			t.setUserId(userId);
			t.setUserType(3);
			t.setTime(RUN - i * 1000L);
			tracks.addTracks(t);
		}
		// The cutoff RUN - 1500 lies between the second and third times, so the two earlier tracks
		// go and deleteTracks returns 2; only RUN - 1000 is left.
		assertEquals(2, tracks.deleteTracks(userId, 3, RUN - 1500L));
		List<UserTracksEntity> left = tracks.getTracks(userId, 3, 10);
		assertEquals(1, left.size());
		assertEquals(Long.valueOf(RUN - 1000L), left.get(0).getTime());
	}

	@Test
	public void tipMessagesAreQueuedPerOrg() {
		ITipMsgService tips = injector.getInstance(ITipMsgService.class);
		long orgId = RUN;
		TipMsgBean noType = new TipMsgBean();
		noType.setOrgId(orgId);
		noType.setOrgType(1);
		tips.push(noType);
		// A message with no msgType set is not handed out by popMsg, which returns null.
		assertNull(tips.popMsg(orgId, 1));

		TipMsgBean tip = new TipMsgBean();
		tip.setOrgId(orgId);
		tip.setOrgType(1);
		tip.setMsgType(2);
		tip.setTitle("new order");
		tips.push(tip);
		// getMsgs sees only the typed message and doesn't remove it; popMsg then returns it and
		// removes it, so the next pop is null.
		assertEquals(1, tips.getMsgs(orgId, 1, null, null).size());
		assertEquals("new order", tips.popMsg(orgId, 1).getTitle());
		assertNull(tips.popMsg(orgId, 1));
	}
}
