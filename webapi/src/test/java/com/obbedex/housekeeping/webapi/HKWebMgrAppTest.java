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

	static WebApiFixture staff;
	static Injector injector;
	static String mobile;
	static Long corpId;

	@BeforeClass
	public static void start() {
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
