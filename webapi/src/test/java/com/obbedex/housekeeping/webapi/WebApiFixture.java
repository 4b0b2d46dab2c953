/*
 * Builds test data and talks to the running app for the web API tests. The static start launches
 * the application once and keeps its injector in a static field shared by every instance. Each
 * constructor calls start first, then saves a corp, an admin user, a role, the user-role link and
 * one permission link per name. They go in that order because each step needs the id the previous
 * save produced. post and login are the HTTP side, sending JSON to the app and returning the
 * parsed body.
 */
package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.mycommon.application.AppLauncher;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.atomic.AtomicLong;

/**
 * HKWebMgrApp started once per test JVM by its launcher with its shipped config (port 8090), on
 * MariaDB and Redis (scripts/services.sh), and staff of a fresh company for each test class.
 */
public class WebApiFixture {

	/**
	 * The admin's stored password is SHAUtil.encode of "secret" followed by this value, while
	 * login sends the plain password.
	 */
	static final String SALT = "2&32@13dUehfadfdds;dfaf";
	/**
	 * Seeded from nanoTime modulo 10,000,000 so separate runs start from different numbers;
	 * incrementAndGet gives each fixture its own value even across threads.
	 */
	static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 10000000L);
	static Injector injector;

	/**
	 * Three fixed digits plus eight zero-padded ones, e.g. sequence value 1234568 gives
	 * 13901234568; the modulo keeps the suffix at eight digits.
	 */
	public final String mobile = "139" + String.format("%08d", SEQ.incrementAndGet() % 100000000L);
	public final Long corpId;
	public final Long userId;

	/** a company and an admin of it (org type sys) holding the given permissions */
	public WebApiFixture(String... permissions) {
		start();
		CorpInfoEntity corp = new CorpInfoEntity();
		corp.setName("test corp " + mobile);
		corp.setNstatus(0);
		corpId = injector.getInstance(ICorpInfoLogic.class).save(corp).getId();
		PlatformUserEntity admin = new PlatformUserEntity();
		admin.setMobile(mobile);
		admin.setUserName("admin " + mobile);
		admin.setPassword(SHAUtil.encode("secret" + SALT));
		// orgId 0 with the sys org type; the link to the company is carried only by corpId.
		admin.setOrgId(0L);
		admin.setOrgType(OrgTypeEnum.sys.getIndex());
		admin.setCorpId(corpId);
		userId = injector.getInstance(IPlatformUserLogic.class).save(admin).getId();
		IPlatformRoleLogic roles = injector.getInstance(IPlatformRoleLogic.class);
		PlatformRoleEntity role = new PlatformRoleEntity();
		role.setName("role " + mobile);
		role.setNstatus(0);
		roles.save(role);
		PlatformUserRoleLinkEntity link = new PlatformUserRoleLinkEntity();
		link.setUserId(userId);
		link.setRoleId(role.getId());
		roles.saveRoleUser(link);
		// Passing no permissions leaves the role with no links at all.
		for (String permission : permissions) {
			PlatformRolePermissionLinkEntity p = new PlatformRolePermissionLinkEntity();
			p.setRoleId(role.getId());
			p.setPermission(permission);
			injector.getInstance(IPlatformPermissionLogic.class).saveRolePermissionLink(p);
		}
	}

	/**
	 * synchronized so fixtures built on several threads launch the app once; injector is assigned
	 * only after run returns, so a non-null injector means the launch finished.
	 */
	static synchronized void start() {
		if (injector != null)
			return;
		HKWebMgrApp._launcher = new AppLauncher(new String[] { "--app_class=" + HKWebMgrApp.class.getName(),
				"--app_conf=global.conf.xml,redis/redis.conf.xml" });
		HKWebMgrApp._launcher.run();
		injector = HKWebMgrApp._launcher.getInjector();
	}

	/**
	 * Works only after a fixture has called start; before that injector is null.
	 */
	public static <T> T get(Class<T> type) {
		return injector.getInstance(type);
	}

	/** POST of a JSON body to /homekeepingmgr + path, with the token in Authorization when given */
	public static JSONObject post(String path, String token, Object body) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/homekeepingmgr" + path))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSONObject.toJSONString(body)));
		// Without a token no Authorization header is sent, which is how the tests reach the
		// not-logged-in refusals.
		if (token != null)
			req.header("Authorization", token);
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
		// Refusals arrive as codes inside a 200 response body, so any other status fails the test
		// here.
		assertEquals(200, rsp.statusCode());
		return JSONObject.parseObject(rsp.body());
	}

	/** the token of this admin, or null when the login is refused */
	public String login(String password) throws Exception {
		JSONObject rsp = post("/user/mgr/login", null, new JSONObject().fluentPut("mobile", mobile).fluentPut("password", password));
		return rsp.getLongValue("code") == 0 ? rsp.getJSONObject("data").getString("token") : null;
	}

	public String login() throws Exception {
		return login("secret");
	}
}
