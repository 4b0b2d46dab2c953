/*
 * Starts the OutsideStandIn gateway and builds one shared Guice injector, then runs every test
 * against it. The injector combines the database, Redis, schedule, basic, short URL and cloud
 * storage modules with every public Module field of CommonServiceModuleFactory. Each test calls a
 * service from the injector, then checks the result and, where it matters, the last raw request
 * the gateway recorded. Tests that change a gateway answer set a known answer again in a finally
 * block, because the gateway outlives each test. Values built from RUN keep rows and Redis keys of
 * separate runs apart.
 */
package com.obbedex.housekeeping.commonservice.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.model.Token;
import com.foxinmy.weixin4j.model.WeixinAccount;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.model.WeixinMpAccount;
import com.foxinmy.weixin4j.payment.mch.Redpacket;
import com.foxinmy.weixin4j.payment.mch.MchPayPackage;
import com.foxinmy.weixin4j.type.TradeType;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.util.Types;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.basicservice.module.eshop.points.dao.IUserPointsUsedLogDao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.commonservice.module.points.IPointsLogic;
import com.obbedex.housekeeping.commonservice.module.qr.IQRCodeService;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.commonservice.module.shorturl.ShortUrlModule;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.JSApiTicketCache;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.impl.WechatServiceImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.standin.OutsideStandIn;
import com.obbedex.standin.WeixinHosts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * commonservice's modules as the programs install them (CommonServiceModuleFactory, ShortUrlModule, CloudStorageModule),
 * on MariaDB and Redis (scripts/services.sh) with the outside services on the stand-in.
 */
public class CommonServiceModulesTest {

	/**
	 * Start time of the run in milliseconds. It is folded into open ids, corp ids, order codes,
	 * telephone numbers, paths and cache keys, so data left by earlier runs in the same database
	 * and Redis does not collide.
	 */
	static final long RUN = System.currentTimeMillis();
	/**
	 * Index of UserTypeEnum.wechatUser4Org, used as the user type for point events, wallet reads
	 * and point log rows.
	 */
	static final int WECHAT = UserTypeEnum.wechatUser4Org.getIndex();
	/**
	 * Runs each message passed to put at once on the calling thread; start and stop do nothing, so
	 * no processor thread has to be managed by the tests.
	 */
	static final IMsgProcessor NOW = new IMsgProcessor() {
		public void put(Runnable msg) { msg.run(); }
		public void start() {}
		public void stop() {}
	};
	/**
	 * I/O service built on NOW and handed to userPointsEvent together with it.
	 */
	static final IIoOperServ IO = new AsyncIoOperServImpl(NOW);

	static OutsideStandIn gateway;
	/**
	 * Built once in setUp and shared by every test in the class.
	 */
	static Injector injector;

	@BeforeClass
	public static void setUp() throws Exception {
		gateway = OutsideStandIn.start(OutsideStandIn.PORT);
		List<Module> modules = new ArrayList<Module>(List.of(DBModuleFactory.BASE_MODULE_DB_XML_CONF,
				DBModuleFactory.BASE_MODULE_DAL_SHARD, StaticModuleFactory.BASIC_MODULE_REDIS_CONF,
				StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE, new ScheduleServiceModule(), BasicModuleFactory.BASIC_MODULE_CORE_DB,
				BasicModuleFactory.BASIC_MODULE_CORE_SERVICE, BasicModuleFactory.BASIC_MODULE_USER_DB,
				BasicModuleFactory.BASIC_MODULE_USER_SERVICE, ShortUrlModule.MODULE_SERVICE,
				CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE,
				binder -> binder.bind(CacheStorager.class).annotatedWith(ServiceRedis.class).to(RedisCacheImpl.class),
				binder -> binder.bind(new TypeLiteral<ImmutableMap<String, String>>() {}).annotatedWith(Names.named("APP.GLOBAL.CONF"))
						.toInstance(ImmutableMap.of("shorturl.host", "http://127.0.0.1:18600/shorturl", "upyun.bucket", "hk",
								"upyun.domain.endpoint", "http://127.0.0.1:18600/upyun/hk", "upyun.api.domain", "127.0.0.1:18600/upyun",
								"wechat.jsapi.ticket.url", "http://127.0.0.1:18600/wx/cgi-bin/ticket/getticket?access_token=%s&type=jsapi"))));
		// Reads every public field with get(null), so each must be a static field holding a
		// Module; otherwise the read or the cast throws and setUp fails.
		for (Field f : CommonServiceModuleFactory.class.getFields()) {
			modules.add((Module) f.get(null));
		}
		injector = Guice.createInjector(modules);
		// Runs init once, after the injector exists and before any point test calls
		// userPointsEvent.
		injector.getInstance(IPointsLogic.class).init();
	}

	@AfterClass
	public static void tearDown() {
		// Runs after every test in the class, so one gateway serves the whole class.
		gateway.stop();
	}

	@Test
	public void everyFactoryModuleInstalls() throws Exception {
		// Elements lists what each factory module declares. Every Binding key must resolve to a
		// non-null instance in the shared injector, with the assertion message naming the factory
		// field. Elements that are not bindings get a null key and are skipped.
		for (Field f : CommonServiceModuleFactory.class.getFields()) {
			for (Element e : Elements.getElements((Module) f.get(null))) {
				Key<?> key = e instanceof Binding ? ((Binding<?>) e).getKey() : null;
				// multibinder entries carry a fresh internal annotation per getElements call: their sets are checked instead
				if (key != null && (key.getAnnotationType() == null || !key.getAnnotationType().getName().startsWith("com.google.inject.internal"))) {
					assertNotNull(f.getName(), injector.getInstance(key));
				}
			}
		}
	}

	// ---- points: one rule per script ----

	static OrgUser4WechatEntity newUser(String tel) {
		OrgUser4WechatEntity user = new OrgUser4WechatEntity();
		user.setWeixinId("wx_points");
		// RUN plus System.nanoTime gives each call its own open id, so several users made in one
		// run don't clash.
		user.setOpenId("open_" + RUN + "_" + System.nanoTime());
		user.setOrgId(9L);
		user.setOrgType(1);
		user.setCorpId(RUN);
		user.setMemberTel(tel);
		// Returns the object that add gives back; the point events use its id, so add must have
		// set it.
		return injector.getInstance(IOrgUser4WeixinService.class).add(user);
	}

	static long event(OrgUser4WechatEntity user, String name, int points) {
		// NOW runs each message it receives at once on this thread, so the wallet read below
		// follows the event's work. A user with no wallet yet counts as 0 points.
		injector.getInstance(IPointsLogic.class).userPointsEvent(user.getId(), WECHAT, name, points, NOW, IO);
		UserWalletInfoEntity wallet = injector.getInstance(IUserWalletService.class).getUserWallet(user.getId(), WECHAT);
		return wallet == null ? 0 : wallet.getPoints();
	}

	@Test
	public void bindTelAndFollowRewardOnceShareOncePerDay() {
		OrgUser4WechatEntity user = newUser(null);
		// BindTel pays only the first time: 0 → 1000, and a second BindTel leaves 1000.
		// FollowWechat likewise adds 50 once, 1000 → 1050 → 1050.
		assertEquals(1000, event(user, "BindTel", 1000));
		assertEquals(1000, event(user, "BindTel", 1000));
		assertEquals(1050, event(user, "FollowWechat", 50));
		assertEquals(1050, event(user, "FollowWechat", 50));

		// A ShareWechat give log dated one day (86400000 ms) before RUN checks that a share on an
		// earlier day does not block today's. The next share adds 100 (1050 → 1150), and a second
		// share on the same day adds nothing.
		UserPointsUsedLogEntity yesterday = new UserPointsUsedLogEntity();
		yesterday.setUserId(user.getId());
		yesterday.setUserType(WECHAT);
		yesterday.setUserDoType(UserWealthDoTypeEnum.give.getIndex());
		yesterday.setEventName("ShareWechat");
		yesterday.setLogTime(RUN - 86400000L);
		injector.getInstance(IUserPointsUsedLogDao.class).save(yesterday);
		assertEquals(1150, event(user, "ShareWechat", 100));
		assertEquals(1150, event(user, "ShareWechat", 100));
	}

	@Test
	public void bindTelOfCustomerWithOrdersGetsBonus() {
		// RUN % 100000000 keeps at most eight digits. For example, RUN 123456789012 leaves
		// 56789012, giving the tel 13956789012; a remainder with leading zeros gives a shorter
		// number.
		String tel = "139" + (RUN % 100000000);
		// An order in corp RUN, the same corp newUser sets, whose customer telephone equals the
		// new user's tel makes the BindTel event yield 2000 instead of the 1000 passed in.
		HouseServiceOrderEntity order = new HouseServiceOrderEntity();
		order.setCorpId(RUN);
		order.setCode("p" + RUN);
		order.setCustomerTelephone(tel);
		injector.getInstance(IHouseServiceOrderService.class).add(order);
		assertEquals(2000, event(newUser(tel), "BindTel", 1000));
	}

	@Test
	public void buyAndCommentRewardEveryTimeUnknownEventNothing() {
		OrgUser4WechatEntity user = newUser(null);
		// BuyGoods and CommentServiceOrder pay on every call: 1, 2, then 102, 202. An event name
		// with no rule leaves the balance at 202.
		assertEquals(1, event(user, "BuyGoods", 1));
		assertEquals(2, event(user, "BuyGoods", 1));
		assertEquals(102, event(user, "CommentServiceOrder", 100));
		assertEquals(202, event(user, "CommentServiceOrder", 100));
		assertEquals(202, event(user, "NoSuchEvent", 100));
	}

	// ---- WeChat pay ----

	@Test
	public void payOrderIsCreatedAndSignedForThePage() throws Exception {
		// A SUCCESS unified order answer carrying prepay id wx_prepay_1, which the service must
		// turn into the page's package value prepay_id=wx_prepay_1.
		gateway.answer("/pay/pay/unifiedorder", "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>"
				+ "<appid>wx0000000000000001</appid><mch_id>1000000001</mch_id><nonce_str>n0nce</nonce_str>"
				+ "<trade_type>JSAPI</trade_type><prepay_id>wx_prepay_1</prepay_id></xml>");
		try {
			WechatResponse r = injector.getInstance(WechatPayService.class).weixinpayAction(payPackage(), "wx0000000000000001", "open_1");
			assertTrue(r.getMessage(), r.isOK());
			WXPaySignInfo s = r.getSign();
			assertEquals("prepay_id=wx_prepay_1", s.getPackageInfo());
			// Rebuilds the page signature string: appId, nonceStr, package, signType and timeStamp
			// in that order, then the merchant key. Its MD5 over UTF-8, in uppercase hex, must
			// equal getPaySign.
			String signed = "appId=" + s.getAppId() + "&nonceStr=" + s.getNonceStr() + "&package=" + s.getPackageInfo()
					+ "&signType=MD5&timeStamp=" + s.getTimeStamp() + "&key=standinpaysignkey000000000000001";
			assertEquals(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))),
					s.getPaySign());
			// The last recorded request is the unified order. payPackage's 30.0 must go out as
			// total_fee 3000, i.e. multiplied by 100, with out_trade_no o followed by RUN.
			String sent = gateway.requests().get(gateway.requests().size() - 1);
			assertTrue(sent, sent.contains("<out_trade_no>o" + RUN + "</out_trade_no>") && sent.contains("<total_fee>3000</total_fee>"));
		} finally {
			// Sets the FAIL/NOTPAY answer that payRefusedOrUnknownAccountFails relies on without
			// setting it itself.
			gateway.answer("/pay/pay/unifiedorder", "<xml><return_code>FAIL</return_code><return_msg>NOTPAY</return_msg></xml>");
		}
	}

	@Test
	public void payRefusedOrUnknownAccountFails() throws Exception {
		WechatPayService pay = injector.getInstance(WechatPayService.class);
		// With the NOTPAY answer the call returns a failed response whose message carries the
		// gateway's return_msg.
		WechatResponse unpaid = pay.weixinpayAction(payPackage(), "wx0000000000000001", "open_1");
		assertFalse(unpaid.isOK());
		assertTrue(unpaid.getMessage(), unpaid.getMessage().contains("NOTPAY"));
		// An app id with no configured account gives a failed response, while an empty app id
		// makes weixinpayAction return null rather than a response.
		assertFalse(pay.weixinpayAction(payPackage(), "wx_unknown", "open_1").isOK());
		assertNull(pay.weixinpayAction(payPackage(), "", "open_1"));
		// a red packet goes with the merchant certificate to the pay stand-in, which refuses it
		assertFalse(pay.sendRedpack("wx0000000000000001", new Redpacket("r" + RUN, "open_1", "hk", 1.0, 1, "w", "127.0.0.1", "a", "r")).isOK());
		assertTrue(gateway.requests().get(gateway.requests().size() - 1).contains("/mmpaymkttransfers/sendredpack"));
	}

	// ---- WeChat tokens ----

	@Test
	public void authorizerTokenIsFetchedFromTheStandInAndCached() throws Exception {
		WeixinHosts.install(); // as AppLauncher does
		// Component and authorizer ids unique to the run keep this test's Redis keys apart from
		// earlier runs.
		String component = "wxc" + RUN, mp = "wxm" + RUN;
		// The same @ServiceRedis cache the injector binds to RedisCacheImpl, so tickets and tokens
		// live in Redis.
		CacheStorager<Token> cache = injector.getInstance(Key.get(CacheStorager.class, ServiceRedis.class));
		WeixinComponentProxy proxy = new WeixinComponentProxy(new WeixinMpAccount(component, "s", List.of(new WeixinAccount(component, "s"))), cache);
		proxy.cacheComponentTicket(component, "ticket" + RUN); // as the wechat program on WeChat's push
		proxy.component(component).getRefreshTokenManager(mp).cachingTicket("refresh" + RUN); // as WechatProxyService.initAuthLink
		try {
			// The first call has only the cached component ticket and refresh token, so it must
			// ask the gateway for an authorizer token. The second call must return the same token
			// from the cache. Exactly one api_authorizer_token request carrying refresh+RUN proves
			// the second call made no request.
			String token = proxy.getWeixinProxy(component, mp).getTokenManager().getAccessToken();
			assertTrue(token, token.startsWith("authorizer"));
			assertEquals(token, proxy.getWeixinProxy(component, mp).getTokenManager().getAccessToken());
			assertEquals(1, gateway.requests().stream().filter(r -> r.contains("/wx/cgi-bin/component/api_authorizer_token")
					&& r.contains("refresh" + RUN)).count());
		} finally {
			// Evicts the authorizer token, component token, component ticket and refresh token, so
			// no entry from this test stays in Redis.
			proxy.getWeixinProxy(component, mp).getTokenManager().evictCache();
			proxy.component(component).getTokenManager().evictCache();
			cache.evict(proxy.component(component).getTicketManager().getCacheKey());
			cache.evict(proxy.component(component).getRefreshTokenManager(mp).getCacheKey());
		}
	}

	@Test
	public void jsTicketErrorIsNotCached() throws Exception {
		WechatServiceImpl wechat = (WechatServiceImpl) injector.getInstance(IWechatService.class);
		String appid = "wxj" + RUN;
		// An errcode -1 answer must come back as a JSApiTicketCache carrying that errcode.
		gateway.answer("/wx/cgi-bin/ticket/getticket", "{\"errcode\":-1,\"errmsg\":\"system error\"}");
		try {
			assertEquals(Integer.valueOf(-1), ((JSApiTicketCache) wechat.getTicketCache(appid, "t")).getErrcode());
		} finally {
			// Sets a success answer with ticket jsapi+RUN before the second lookup.
			gateway.answer("/wx/cgi-bin/ticket/getticket", "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"jsapi" + RUN + "\",\"expires_in\":7200}");
		}
		// Same appid again: receiving the new ticket shows the error result was not cached, since
		// a cached error would return errcode -1 again.
		assertEquals("jsapi" + RUN, ((JSApiTicketCache) wechat.getTicketCache(appid, "t")).getTicket());
	}

	static MchPayPackage payPackage() {
		// Amount 30.0 is what test 306 expects as total_fee 3000, and o+RUN as out_trade_no. It is
		// a JSAPI trade for open id open_1, with the last three arguments null.
		return new MchPayPackage("goods", "o" + RUN, 30.0, "http://127.0.0.1/notify", "127.0.0.1", TradeType.JSAPI, "open_1",
				null, null, null);
	}

	// ---- QR / bar codes ----

	static String decode(byte[] png) throws Exception {
		// Reads the PNG, feeds its ARGB pixels through HybridBinarizer and lets MultiFormatReader
		// look for any supported code format. decode throws NotFoundException when no code is
		// found, which fails the calling test.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		int w = img.getWidth(), h = img.getHeight();
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))))).getText();
	}

	@Test
	public void qrAndBarCodesDecodeBackToTheirContent() throws Exception {
		IQRCodeService qr = injector.getInstance(IQRCodeService.class);
		BufferedImage logo = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		// A QR code with a caption and a 20x20 image must still decode to its URL, query string
		// included. The bar code must decode to its text, and empty QR content must throw
		// IllegalArgumentException.
		assertEquals("http://127.0.0.1/shop/7?a=1", decode(qr.encode("店铺 7", 300, 2, "http://127.0.0.1/shop/7?a=1", logo).toByteArray()));
		assertEquals("HK20240001", decode(qr.encode4bar(null, 300, 80, 10, "HK20240001", null).toByteArray()));
		try {
			qr.encode(null, 300, 2, "", null);
			fail("empty content");
		} catch (IllegalArgumentException expected) {
		}
	}

	// ---- short URL ----

	@Test
	public void shortUrlIsMadeOrNullWhenRefused() throws Exception {
		IShortUrlService urls = injector.getInstance(IShortUrlService.class);
		String longUrl = "http://127.0.0.1/order?code=" + RUN;
		String shortUrl = urls.getShortUrl(longUrl);
		assertTrue(shortUrl, shortUrl.startsWith("http://127.0.0.1:18600/s/"));
		String sent = gateway.requests().get(gateway.requests().size() - 1);
		assertTrue(sent, sent.startsWith("POST /shorturl/apis/urls/add") && sent.endsWith("longurl=" + URLEncoder.encode(longUrl, "UTF-8")));

		// A status 0 answer must make getShortUrl return null rather than throw.
		gateway.answer("/shorturl/apis/urls/add", "{\"status\":0,\"info\":\"refused\"}");
		try {
			assertNull(urls.getShortUrl(longUrl));
		} finally {
			// Sets the status 1 answer with a short_url again, so later calls in the run get a
			// short URL.
			gateway.answer("/shorturl/apis/urls/add", "{\"status\":1,\"info\":\"ok\",\"data\":{\"short_url\":\"http://127.0.0.1:18600/s/x\"}}");
		}
	}

	// ---- cloud storage ----

	@Test
	public void storageWritesAndReadsBackUnknownBackendRefused() throws Exception {
		// The storage registry is bound as the generic INameResourceService<IStorageProcesser>
		// under @CloudStorage. The key is therefore built with Types.newParameterizedType, and the
		// unchecked cast restores the type.
		@SuppressWarnings("unchecked")
		INameResourceService<IStorageProcesser> storages = (INameResourceService<IStorageProcesser>) injector.getInstance(
				Key.get(Types.newParameterizedType(INameResourceService.class, IStorageProcesser.class), CloudStorage.class));
		IStorageProcesser upyun = CloudStorageModule.getCacheService(storages, IStorageProcesser._UPYUN_NAME);
		String path = "/t/" + RUN + ".txt";
		// Upload returns upyun.domain.endpoint followed by the path. Reading the path back returns
		// the text written, and a path never written returns null.
		assertEquals("http://127.0.0.1:18600/upyun/hk" + path, upyun.uploadFile(path, "hello " + RUN));
		assertEquals("hello " + RUN, upyun.readFile(path));
		assertNull(upyun.readFile("/t/missing-" + RUN));
		try {
			// A backend name the registry does not serve makes getCacheService throw a
			// RuntimeException.
			CloudStorageModule.getCacheService(storages, IStorageProcesser._QQ_NAME);
			fail("qcloud is not served");
		} catch (RuntimeException expected) {
		}
	}
}
