package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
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

	static final String SALT = "2&32@13dUehfadfdds;dfaf";
	static Injector injector;
	static String mobile = "139" + (System.nanoTime() % 100000000L);
	static Long corpId;

	@BeforeClass
	public static void start() {
		HKWebMgrApp._launcher = new AppLauncher(new String[] { "--app_class=" + HKWebMgrApp.class.getName(),
				"--app_conf=global.conf.xml,redis/redis.conf.xml" });
		HKWebMgrApp._launcher.run();
		injector = HKWebMgrApp._launcher.getInjector();

		CorpInfoEntity corp = new CorpInfoEntity();
		corp.setName("test corp " + mobile);
		corp.setNstatus(0);
		corpId = injector.getInstance(ICorpInfoLogic.class).save(corp).getId();
		PlatformUserEntity admin = new PlatformUserEntity();
		admin.setMobile(mobile);
		admin.setUserName("admin " + mobile);
		admin.setPassword(SHAUtil.encode("secret" + SALT));
		admin.setOrgId(0L);
		admin.setOrgType(OrgTypeEnum.sys.getIndex());
		admin.setCorpId(corpId);
		injector.getInstance(IPlatformUserLogic.class).save(admin);
		IPlatformRoleLogic roles = injector.getInstance(IPlatformRoleLogic.class);
		PlatformRoleEntity role = new PlatformRoleEntity();
		role.setName("shop admin");
		role.setNstatus(0);
		roles.save(role);
		PlatformUserRoleLinkEntity link = new PlatformUserRoleLinkEntity();
		link.setUserId(admin.getId());
		link.setRoleId(role.getId());
		roles.saveRoleUser(link);
		for (String permission : new String[] { "center.shop.edit", "center.shop.view" }) {
			PlatformRolePermissionLinkEntity p = new PlatformRolePermissionLinkEntity();
			p.setRoleId(role.getId());
			p.setPermission(permission);
			injector.getInstance(IPlatformPermissionLogic.class).saveRolePermissionLink(p);
		}
	}

	@AfterClass
	public static void stop() {
		HKWebMgrApp._launcher.getApplication().stopAsync();
	}

	static JSONObject post(String path, String token, Object body) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr" + path))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSONObject.toJSONString(body)));
		if (token != null)
			req.header("Authorization", token);
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, rsp.statusCode());
		return JSONObject.parseObject(rsp.body());
	}

	static String login(String password) throws Exception {
		JSONObject rsp = post("/user/mgr/login", null, new JSONObject().fluentPut("mobile", mobile).fluentPut("password", password));
		return rsp.getLongValue("code") == 0 ? rsp.getJSONObject("data").getString("token") : null;
	}

	@Test
	public void adminSavesAndListsShop() throws Exception {
		String token = login("secret");
		assertNotNull(token);
		JSONObject shop = new JSONObject().fluentPut("name", "shop " + mobile).fluentPut("address", "1 Road").fluentPut("province", "P")
				.fluentPut("city", "C").fluentPut("district", "D").fluentPut("lat", 31.2).fluentPut("lng", 121.4);
		assertEquals(0L, post("/shop/save", token, shop).getLongValue("code"));

		JSONObject list = post("/shop/findlist", token, new JSONObject().fluentPut("orgType", OrgTypeEnum.corp.getIndex()).fluentPut("pageNum", 0));
		assertEquals(0L, list.getLongValue("code"));
		assertEquals(1L, list.getLongValue("count"));
		JSONArray data = list.getJSONArray("data");
		assertEquals("shop " + mobile, data.getJSONObject(0).getString("name"));
		ShopInfoEntity stored = injector.getInstance(IShopLogic.class).get(data.getJSONObject(0).getLong("id"));
		assertEquals(corpId, stored.getCorpId());
		assertEquals(Long.valueOf(121400000L), stored.getLng());
	}

	@Test
	public void refusals() throws Exception {
		assertEquals(null, login("wrong"));
		JSONObject query = new JSONObject().fluentPut("orgType", OrgTypeEnum.corp.getIndex());
		// no token: the controller's login check
		assertEquals(-100000L, post("/shop/findlist", null, query).getLongValue("code"));
		// no token / no permission: the ShiroFilter on a permission-guarded route
		assertEquals(-100000L, post("/product/coupon/findlist", null, query).getLongValue("code"));
		assertEquals(-200000L, post("/product/coupon/findlist", login("secret"), query).getLongValue("code"));
	}
}
