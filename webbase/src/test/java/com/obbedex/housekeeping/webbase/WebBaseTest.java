package com.obbedex.housekeeping.webbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBannerActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.entity.WechatNotifyMsgEntity;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatNotifyMsgLogic;
import com.obbedex.mycommon.application.AppLauncher;
import com.obbedex.mycommon.orm.IEntity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The webbase modules as webapi installs them, on MariaDB and Redis (scripts/services.sh): the
 * ShiroFilter of the REST server, and one mapper-backed logic of each family.
 */
public class WebBaseTest {

	static AppLauncher launcher;
	static Injector injector;

	@BeforeClass
	public static void start() {
		// app_class selects WebBaseTestApp, and both config files are passed comma-separated in
		// one app_conf argument.
		launcher = new AppLauncher(new String[] { "--app_class=" + WebBaseTestApp.class.getName(),
				"--app_conf=webbase-test.conf.xml,redis/redis.conf.xml" });
		launcher.run();
		// Read only after run() returns, so it is the injector of the launched application.
		injector = launcher.getInjector();
	}

	@AfterClass
	public static void stop() {
		// stopAsync followed by awaitTerminated blocks until the application service reaches its
		// terminated state.
		launcher.getApplication().stopAsync().awaitTerminated();
	}

	static HttpResponse<String> get(String token) throws Exception {
		// Every call targets the same /test/secure route.
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:19181/test/secure"));
		// A null token sends no Authorization header at all, which is a different case from
		// sending an unknown token.
		if (token != null)
			req.header("Authorization", token);
		// Builds a new HttpClient for each call and reads the body as a string; the status is left
		// to the caller to check.
		return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void shiroFilterChecksTokenAndPermission() throws Exception {
		// allowed gets a role holding test.secure.view, while other gets no role, so other is
		// signed in but lacks the permission.
		IPlatformUserLogic users = injector.getInstance(IPlatformUserLogic.class);
		IPlatformRoleLogic roles = injector.getInstance(IPlatformRoleLogic.class);
		PlatformUserEntity allowed = new PlatformUserEntity();
		allowed.setMobile("13800000001");
		// save must fill the entity's id, because the link entities below read it.
		users.save(allowed);
		PlatformUserEntity other = new PlatformUserEntity();
		other.setMobile("13800000002");
		users.save(other);
		PlatformRoleEntity role = new PlatformRoleEntity();
		role.setName("tester");
		roles.save(role);
		PlatformUserRoleLinkEntity userRole = new PlatformUserRoleLinkEntity();
		userRole.setUserId(allowed.getId());
		userRole.setRoleId(role.getId());
		roles.saveRoleUser(userRole);
		PlatformRolePermissionLinkEntity rolePermission = new PlatformRolePermissionLinkEntity();
		rolePermission.setRoleId(role.getId());
		rolePermission.setPermission("test.secure.view");
		injector.getInstance(IPlatformPermissionLogic.class).saveRolePermissionLink(rolePermission);

		// A token for the permitted user reaches the resource, which answers 200 with {"ok":1}.
		HttpResponse<String> ok = get(users.generateToken(allowed.getId()));
		assertEquals(200, ok.statusCode());
		assertEquals("{\"ok\":1}", ok.body());
		// -100000 comes back both with no header and with a token that was never issued, so both
		// count as not signed in.
		assertTrue(get(null).body().contains("-100000"));
		assertTrue(get("no-such-token").body().contains("-100000"));
		// A valid token without the permission yields -200000, a different code from the
		// not-signed-in one.
		assertTrue(get(users.generateToken(other.getId())).body().contains("-200000"));
	}

	@Test
	public void shiroFilterRequiresEveryListedPermission() throws Exception {
		// Same setup as the previous test, with a fresh user and role.
		IPlatformUserLogic users = injector.getInstance(IPlatformUserLogic.class);
		IPlatformRoleLogic roles = injector.getInstance(IPlatformRoleLogic.class);
		PlatformUserEntity user = new PlatformUserEntity();
		user.setMobile("13800000003");
		users.save(user);
		PlatformRoleEntity role = new PlatformRoleEntity();
		role.setName("viewer");
		roles.save(role);
		PlatformUserRoleLinkEntity userRole = new PlatformUserRoleLinkEntity();
		userRole.setUserId(user.getId());
		userRole.setRoleId(role.getId());
		roles.saveRoleUser(userRole);
		PlatformRolePermissionLinkEntity rolePermission = new PlatformRolePermissionLinkEntity();
		rolePermission.setRoleId(role.getId());
		rolePermission.setPermission("test.secure.view");
		injector.getInstance(IPlatformPermissionLogic.class).saveRolePermissionLink(rolePermission);

		// holds only the first of the two permissions the route lists
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:19181/test/secure/both"))
				.header("Authorization", users.generateToken(user.getId())).build();
		// The response still carries -200000, so the route grants access only when every listed
		// permission is held; only the body is checked.
		assertTrue(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body().contains("-200000"));
	}

	/** save, read back by id and by a Wheres condition, update, read fresh, delete */
	static <T extends IEntity> void roundTrip(IEntityLogic<T> logic, Class<T> type, T entity, String key, Object value,
			BiConsumer<T, Object> set, Function<T, Object> read, Object changed) {
		// The value is set before save so the stored row has it, and key must be the property name
		// Wheres uses for that same field.
		set.accept(entity, value);
		assertNotNull(logic.save(entity));
		// The id is read from the same instance, so save must write the new id back into the
		// entity it was given.
		assertNotNull(entity.getId());
		assertEquals(value, read.apply(logic.get(entity.getId())));
		// The extra id condition pins the match to this one row, so leftover rows with the same
		// value cannot change the expected count of 1.
		List<T> found = logic.findWhere(type, Wheres.where().equal(key, value).equal("id", entity.getId()), 0, 10);
		assertEquals(1, found.size());
		set.accept(entity, changed);
		// update gets the same instance, now holding the changed value and the saved id, and must
		// report one affected row.
		assertEquals(1, logic.update(entity));
		// The entity is fetched fresh, so the check sees the stored value rather than the local
		// one.
		assertEquals(changed, read.apply(logic.get(entity.getId())));
		assertEquals(1, logic.delete(entity));
		// get must return null for a deleted id rather than throw.
		assertNull(logic.get(entity.getId()));
	}

	@Test
	public void mapperLogicsReadAndWriteMariaDB() {
		// IEntityLogic<T> and Class<T> tie each logic, entity class and entity to one type at
		// compile time; each call uses a string field with two distinct values so the update can
		// be observed.
		roundTrip(injector.getInstance(IContractInfoDBLogic.class), ContractInfoEntity.class, new ContractInfoEntity(), "title", "c1",
				(e, v) -> e.setTitle((String) v), ContractInfoEntity::getTitle, "c2");
		roundTrip(injector.getInstance(IHouseServiceOrderLogic.class), HouseServiceOrderEntity.class, new HouseServiceOrderEntity(), "code", "o1",
				(e, v) -> e.setCode((String) v), HouseServiceOrderEntity::getCode, "o2");
		roundTrip(injector.getInstance(IOrgProductLogic.class), OrgProductEntity.class, new OrgProductEntity(), "specs", "s1",
				(e, v) -> e.setSpecs((String) v), OrgProductEntity::getSpecs, "s2");
		roundTrip(injector.getInstance(IBannerActivityDBLogic.class), BannerActivityEntity.class, new BannerActivityEntity(), "imgUrl", "i1",
				(e, v) -> e.setImgUrl((String) v), BannerActivityEntity::getImgUrl, "i2");
		roundTrip(injector.getInstance(IUserAddressLogic.class), UserAddressEntity.class, new UserAddressEntity(), "province", "p1",
				(e, v) -> e.setProvince((String) v), UserAddressEntity::getProvince, "p2");
		roundTrip(injector.getInstance(IUserCouponDBLogic.class), UserCouponEntity.class, new UserCouponEntity(), "couponCode", "k1",
				(e, v) -> e.setCouponCode((String) v), UserCouponEntity::getCouponCode, "k2");
		roundTrip(injector.getInstance(IFinanceIOLogDBLogic.class), FinanceIOLogEntity.class, new FinanceIOLogEntity(), "ioStyle", "f1",
				(e, v) -> e.setIoStyle((String) v), FinanceIOLogEntity::getIoStyle, "f2");
		// The WeChat entity, whose columns use underscore names, is saved with only name set and
		// all its other fields null.
		roundTrip(injector.getInstance(IWechatNotifyMsgLogic.class), WechatNotifyMsgEntity.class, new WechatNotifyMsgEntity(), "name", "w1",
				(e, v) -> e.setName((String) v), WechatNotifyMsgEntity::getName, "w2");
	}
}
