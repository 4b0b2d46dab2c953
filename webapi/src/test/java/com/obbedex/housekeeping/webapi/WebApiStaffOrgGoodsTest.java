/*
 * Drives the admin web endpoints over HTTP and checks each JSON reply, mostly by its numeric code,
 * where 0 means success. The class logs in one WebApiFixture administrator once and shares its
 * fixture and token across all tests. Helpers build rows such as roles, staff, contracts and
 * partners directly through logic beans fetched with WebApiFixture.get. Tests then call the
 * endpoints as the admin, or as new staff logged in through their own org's login path. Names,
 * mobiles and codes are built from mobile() or admin.mobile, so repeated runs and tests do not
 * clash on uniqueness checks.
 */
package com.obbedex.housekeeping.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.standin.OutsideStandIn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin web over HTTP: staff log in/out, roles and permissions, companies and departments, org settings,
 * business partners with their communities and portal, goods and service products with prices.
 */
public class WebApiStaffOrgGoodsTest {

	/**
	 * Index values of the org types, used as orgType in request bodies and entities; BP is the
	 * business-partner type.
	 */
	static final int SYS = OrgTypeEnum.sys.getIndex(), SHOP = OrgTypeEnum.shop.getIndex(), CORP = OrgTypeEnum.corp.getIndex(),
			BP = OrgTypeEnum.businessPartners.getIndex();
	/**
	 * Shared by every test; its corpId, userId and mobile identify the company and admin that the
	 * other rows hang off.
	 */
	static WebApiFixture admin;
	/**
	 * Admin session token from one login in start(), passed as the caller of most admin requests.
	 */
	static String token;

	@BeforeClass
	public static void start() throws Exception {
		// The admin's role is granted exactly these permissions, so endpoints needing any other
		// permission are reached through staff() users instead.
		admin = new WebApiFixture("sys.user.view", "sys.user.edit", "sys.role.view", "sys.role.edit", "sys.permission.view", "sys.permission.edit",
				"sys.companyuser.edit", "corp.company.view", "corp.company.edit", "org.department.view", "org.department.edit",
				"pay.corp.company.view", "pay.corp.company.edit", "org.config.schedule.view", "org.config.schedule.edit",
				"org.holidays.view", "org.holidays.edit", "org.bpartners.view", "org.bpartners.edit", "org.bpartners.user.edit", "org.bpartners.user.role.bind", "org.bpartners.user.role.del",
				"org.link.community.view", "org.link.community.edit", "bpmgr.contract.modify.salesman", "product.service.edit", "sys.shopuser.view");
		// Runs once before any test, so every test sees the same token.
		token = admin.login();
	}

	/** POST of key/value pairs as one JSON object */
	static JSONObject post(String path, String token, Object... kv) throws Exception {
		// Arguments alternate key, value, key, value; an odd count makes kv[i + 1] overrun the
		// array, and a non-String key fails the cast.
		JSONObject body = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			body.put((String) kv[i], kv[i + 1]);
		// A null token sends the request with no caller, as the login calls do.
		return WebApiFixture.post(path, token, body);
	}

	/**
	 * getLongValue yields 0 when "code" is absent, so a reply without a code reads as success
	 * here.
	 */
	static long code(JSONObject rsp) {
		return rsp.getLongValue("code");
	}

	static String mobile() {
		// Builds an 11-digit number from a shared counter: if SEQ becomes 42, the result is "136"
		// + "00000042" = "13600000042". The modulo keeps the suffix at eight digits, so numbers
		// repeat only after 100000000 calls.
		return "136" + String.format("%08d", WebApiFixture.SEQ.incrementAndGet() % 100000000L);
	}

	/**
	 * Saves a role of the admin's company for the given org type, then links each permission to
	 * it; with no permissions it is an empty role.
	 */
	static PlatformRoleEntity role(int orgType, String... permissions) {
		PlatformRoleEntity role = new PlatformRoleEntity();
		// A fresh mobile() suffix keeps the role name unique, since the role save endpoint refuses
		// duplicate names (code -100 below).
		role.setName("role " + mobile());
		role.setOrgType(orgType);
		role.setCorpId(admin.corpId);
		role.setNstatus(0);
		WebApiFixture.get(IPlatformRoleLogic.class).save(role);
		for (String permission : permissions) {
			PlatformRolePermissionLinkEntity p = new PlatformRolePermissionLinkEntity();
			// Uses the id that save assigned to the role, so the link must come after the save.
			p.setRoleId(role.getId());
			p.setPermission(permission);
			WebApiFixture.get(IPlatformPermissionLogic.class).saveRolePermissionLink(p);
		}
		return role;
	}

	/** login data (token, mobile) of a staff member of the given org holding a role with the permissions */
	static JSONObject staff(int orgType, long orgId, String loginPath, String... permissions) throws Exception {
		// Creates an enabled, official employee of the given org directly in the store, binds a
		// new role to them, and logs in through loginPath.
		PlatformUserEntity user = new PlatformUserEntity();
		user.setMobile(mobile());
		user.setUserName("staff " + user.getMobile());
		// Stores the hash of the password plus the fixture's salt; the login below sends the plain
		// "secret" and relies on the server hashing it the same way.
		user.setPassword(SHAUtil.encode("secret" + WebApiFixture.SALT));
		user.setOrgId(orgId);
		user.setOrgType(orgType);
		user.setCorpId(admin.corpId);
		user.setEmployeeType(EmployeeTypeEnum.official.getIndex());
		user.setNstatus(1);
		WebApiFixture.get(IPlatformUserLogic.class).save(user);
		PlatformUserRoleLinkEntity link = new PlatformUserRoleLinkEntity();
		link.setUserId(user.getId());
		link.setRoleId(role(orgType, permissions).getId());
		WebApiFixture.get(IPlatformRoleLogic.class).saveRoleUser(link);
		// The login must succeed, and the full reply becomes the failure message; the returned
		// data carries at least token, mobile, orgName and role, which the tests read.
		JSONObject rsp = post(loginPath, null, "mobile", user.getMobile(), "password", "secret");
		assertEquals(rsp.toJSONString(), 0L, code(rsp));
		return rsp.getJSONObject("data");
	}

	/**
	 * Saves a contract for the admin's company in the given community; a null bpId leaves it
	 * unassigned so a later community link can claim it.
	 */
	static ContractInfoEntity contract(Long bpId, String community) {
		ContractInfoEntity contract = new ContractInfoEntity();
		// "C" plus a fresh mobile keeps contract codes unique, so they can serve as the contractNo
		// key in requests.
		contract.setCode("C" + mobile());
		contract.setCorpId(admin.corpId);
		contract.setBpId(bpId);
		contract.setCountry("中国");
		contract.setProvince("P");
		contract.setCity("C");
		contract.setDistrict("D");
		contract.setCommunity(community);
		return WebApiFixture.get(IContractInfoDBLogic.class).save(contract);
	}

	/**
	 * Saves an already-enabled business partner owned by the admin's company, ready for partner
	 * staff to log in.
	 */
	static BPartnersInfoEntity partner() {
		BPartnersInfoEntity bp = new BPartnersInfoEntity();
		bp.setName("bp portal " + mobile());
		bp.setOrgId(admin.corpId);
		bp.setOrgType(CORP);
		bp.setNstatus(1);
		return WebApiFixture.get(IBPartnersInfoDBLogic.class).save(bp);
	}

	@Test
	public void staffLogInAndOut() throws Exception {
		// Logging out answers with the session's user, here the admin's mobile.
		JSONObject out = post("/user/mgr/logout", token);
		assertEquals(0L, code(out));
		assertEquals(admin.mobile, out.getJSONObject("data").getString("mobile"));
		// An unknown token is rejected with code -10.
		assertEquals(-10L, code(post("/user/mgr/logout", "no-such-token")));

		ShopInfoEntity shop = new ShopInfoEntity();
		shop.setName("shop " + admin.mobile);
		shop.setCorpId(admin.corpId);
		shop.setOrgId(admin.corpId);
		shop.setOrgType(CORP);
		shop.setNstatus(0);
		WebApiFixture.get(IShopLogic.class).save(shop);
		// A shop staff member's orgName comes from the company owning the shop, not from the shop
		// itself.
		JSONObject shopStaff = staff(SHOP, shop.getId(), "/shop/user/mgr/login");
		assertNotNull(shopStaff.getString("token"));
		assertEquals("test corp " + admin.mobile, shopStaff.getString("orgName"));
		// the shop's user list counts all its users, not the page
		staff(SHOP, shop.getId(), "/shop/user/mgr/login");
		// With pageSize 1 only one row comes back, but count still reports both users created
		// above.
		JSONObject shopUsers = post("/sys/shop/user/findlist", token, "orgId", shop.getId(), "orgType", SHOP, "pageNum", 0, "pageSize", 1);
		assertEquals(1, shopUsers.getJSONArray("data").size());
		assertEquals(2L, shopUsers.getLongValue("count"));

		// shop staff may not use the company platform, a system admin not the shop one, a wrong password none
		assertEquals(-20L, code(post("/company/user/mgr/login", null, "mobile", shopStaff.getString("mobile"), "password", "secret")));
		// The admin's fixture password is evidently not "secret", so this -1 also covers a user of
		// another org type at the shop login.
		assertEquals(-1L, code(post("/shop/user/mgr/login", null, "mobile", admin.mobile, "password", "secret")));
		assertEquals(-1L, code(post("/user/mgr/login", null, "mobile", admin.mobile, "password", "wrong")));
		// A missing password fails the same way as a wrong one.
		assertEquals(-1L, code(post("/user/mgr/login", null, "mobile", admin.mobile)));
	}

	@Test
	public void companyStaffResetsPasswordWithSmsCode() throws Exception {
		// A company clerk with an empty role; its own token is enough to request an SMS code and
		// reset the password.
		JSONObject clerk = staff(CORP, admin.corpId, "/company/user/mgr/login");
		String mobile = clerk.getString("mobile"), clerkToken = clerk.getString("token");
		// The object returned by WebApiMarketingOrdersTest.outside() records outgoing requests;
		// the SMS text is found as the first recorded request containing the clerk's mobile.
		OutsideStandIn outside = WebApiMarketingOrdersTest.outside();
		String sms;
		try {
			assertEquals(0L, code(post("/user/plate/sms/sendCheckCode", clerkToken, "userMobile", mobile)));
			sms = outside.requests().stream().filter(r -> r.contains(mobile)).findFirst().get();
		} finally {
			// Stopped in finally, so the recorder is released even when sending or finding the SMS
			// fails.
			outside.stop();
		}
		// Captures the digit run that follows the fixed prefix in the message text; find() failing
		// prints the whole SMS.
		Matcher smsCode = Pattern.compile("验证码为：(\\d+)").matcher(sms);
		assertTrue(sms, smsCode.find());
		// A wrong code is refused with -130, and the password stays unchanged.
		assertEquals(-130L, code(post("/company/user/mgr/reset/pasword", clerkToken, "verificatCode", "x", "password", "renewed")));
		assertEquals(0L, code(post("/company/user/mgr/reset/pasword", clerkToken, "verificatCode", smsCode.group(1), "password", "renewed")));
		// After the reset the old password no longer works and only the new one does.
		assertEquals(-1L, code(post("/company/user/mgr/login", null, "mobile", mobile, "password", "secret")));
		assertEquals(0L, code(post("/company/user/mgr/login", null, "mobile", mobile, "password", "renewed")));
	}

	@Test
	public void adminGrantsRoleWithPermissionToNewCompanyUser() throws Exception {
		String roleName = "corp role " + admin.mobile;
		// Saving the same role name twice in one company gives -100 the second time.
		assertEquals(0L, code(post("/sys/role/save", token, "name", roleName, "orgType", CORP, "corpId", admin.corpId)));
		assertEquals(-100L, code(post("/sys/role/save", token, "name", roleName, "orgType", CORP, "corpId", admin.corpId)));
		// The name filter must match exactly the one role just saved.
		JSONArray roles = post("/sys/role/findlist", token, "name", roleName, "corpId", admin.corpId).getJSONArray("data");
		assertEquals(1, roles.size());
		Long roleId = roles.getJSONObject(0).getLong("id");

		// the permissions of the routes are listed from the controllers' annotations at start
		JSONArray permissions = post("/sys/permission/findlist", token, "permission", "center.shop.view").getJSONArray("data");
		// The bind body nests a JSONArray of permission ids, so it is built by hand and sent with
		// WebApiFixture.post rather than the key/value helper.
		JSONObject ids = new JSONObject().fluentPut("roleId", roleId).fluentPut("permissionList",
				new JSONArray().fluentAdd(permissions.getJSONObject(0).getLong("id")));
		assertEquals(0L, code(WebApiFixture.post("/sys/permission/role/bind", token, ids)));

		String mobile = mobile();
		// The clerk is created through the endpoint with a plain password, then found by mobile
		// among enabled users to get its id.
		assertEquals(0L, code(post("/sys/company/user/save", token, "name", "clerk", "userName", "clerk " + mobile, "mobile", mobile,
				"password", "pw1", "orgId", admin.corpId, "orgType", CORP, "employeeType", EmployeeTypeEnum.official.getIndex())));
		JSONArray users = post("/sys/user/findlist", token, "mobile", mobile, "nstatus", 1).getJSONArray("data");
		assertEquals(1, users.size());
		assertEquals(0L, code(post("/sys/user/user/bind", token, "roleId", roleId, "userId", users.getJSONObject(0).getLong("id"))));

		JSONObject login = post("/company/user/mgr/login", null, "mobile", mobile, "password", "pw1");
		assertEquals(login.toJSONString(), 0L, code(login));
		// The login data reports the role bound above.
		assertEquals(roleName, login.getJSONObject("data").getJSONObject("role").getString("name"));
		String clerk = login.getJSONObject("data").getString("token");
		// The role's single permission opens the shop list; the company list, not granted, gives
		// -200000.
		assertEquals(0L, code(post("/shop/findlist", clerk, "orgType", CORP)));
		assertEquals(-200000L, code(post("/company/findlist", clerk)));
		// the mobile is taken now
		assertEquals(-100L, code(post("/sys/user/save", token, "name", "again", "mobile", mobile, "password", "pw", "orgId", admin.corpId,
				"orgType", CORP)));
	}

	@Test
	public void platformUserSavedWithPasswordSignsIn() throws Exception {
		// Declares two strings: the clerk's token, and a fresh mobile for the user the clerk
		// creates.
		String clerk = staff(CORP, admin.corpId, "/company/user/mgr/login", "org.plate.edit").getString("token"), mobile = mobile();
		// The idCard is derived from the mobile so it does not clash between runs.
		JSONObject saved = post("/user/plate/save", clerk, "userName", "new " + mobile, "mobile", mobile, "password", "pw1", "orgId", admin.corpId,
				"orgType", CORP, "employeeType", EmployeeTypeEnum.official.getIndex(), "idCard", "3201" + mobile);
		assertEquals(0L, code(saved));
		// An empty CORP role is bound to the new user before the login below.
		assertEquals(0L, code(post("/sys/user/user/bind", token, "roleId", role(CORP).getId(), "userId", saved.getJSONObject("data").getLong("id"))));
		assertEquals(0L, code(post("/company/user/mgr/login", null, "mobile", mobile, "password", "pw1")));
	}

	@Test
	public void adminSavesHiddenEntryWithItsPermission() throws Exception {
		String permission = "test.hidden." + mobile();
		// isShow 0 saves a menu entry that stays hidden; parentId 0 places it at the top level.
		assertEquals(0L, code(post("/sys/permission/menu/save", token, "name", "hidden " + permission, "orgType", CORP, "parentId", 0,
				"isShow", 0, "permission", permission)));
		// The list filtered by the new permission finds exactly that one entry.
		assertEquals(1L, post("/sys/permission/menu/findlist", token, "permission", permission).getLongValue("count"));
	}

	@Test
	public void companyStaffListTheirCompanyRoles() throws Exception {
		JSONObject clerk = staff(CORP, admin.corpId, "/company/user/mgr/login", "sys.companyrole.view");
		// Filters by the clerk's own role name, which must be listed for the clerk's company.
		String roleName = clerk.getJSONObject("role").getString("name");
		JSONObject roles = post("/sys/company/role/findlist", clerk.getString("token"), "orgId", admin.corpId, "orgType", CORP, "name", roleName);
		assertEquals(roles.toJSONString(), 1L, roles.getLongValue("count"));
	}

	@Test
	public void adminSavesCompanyAndDepartmentWhoseRoleStaffGet() throws Exception {
		// A company needs an address and coordinates; a save without them gives -10.
		JSONObject corp = post("/company/save", token, "name", "corp " + admin.mobile, "code", "K" + admin.mobile, "address", "2 Road",
				"province", "P", "city", "C", "district", "D", "lat", 31.2, "lng", 121.4);
		assertEquals(corp.toJSONString(), 0L, code(corp));
		// The new company's id comes back in data and keys the lookups and departments below.
		Long corpId = corp.getJSONObject("data").getLong("id");
		assertEquals("corp " + admin.mobile, post("/company/get", token, "id", corpId).getJSONObject("data").getString("name"));
		assertEquals(-10L, code(post("/company/save", token, "name", "no address", "code", "K1")));

		// An empty role that the department hands on to its users.
		PlatformRoleEntity role = role(CORP);
		JSONObject dept = post("/department/save", token, "orgId", corpId, "orgType", CORP, "name", "Sales", "roleId", role.getId());
		assertEquals(dept.toJSONString(), 0L, code(dept));
		// A second department with the same name in the same company gives -30.
		assertEquals(-30L, code(post("/department/save", token, "orgId", corpId, "orgType", CORP, "name", "Sales", "roleId", role.getId())));
		JSONObject depts = post("/department/findlist", token, "orgId", corpId, "orgType", CORP);
		assertEquals(1L, depts.getLongValue("count"));

		// a user of the department logs in with the department's role
		String mobile = mobile();
		// officeId puts the user in the department; no role is bound to the user directly.
		assertEquals(0L, code(post("/sys/user/save", token, "name", "seller", "mobile", mobile, "password", "pw2", "orgId", corpId,
				"orgType", CORP, "officeId", dept.getJSONObject("data").getLong("id"), "employeeType", EmployeeTypeEnum.official.getIndex())));
		JSONObject login = post("/company/user/mgr/login", null, "mobile", mobile, "password", "pw2");
		assertEquals(login.toJSONString(), 0L, code(login));
		// The login role is the department's role saved above.
		assertEquals(role.getName(), login.getJSONObject("data").getJSONObject("role").getString("name"));
	}

	@Test
	public void shopListNamesTheCompanyOwningTheShop() throws Exception {
		ShopInfoEntity shop = new ShopInfoEntity();
		// The unique name lets the list filter find only this shop.
		shop.setName("listed shop " + mobile());
		shop.setCorpId(admin.corpId);
		shop.setOrgId(admin.corpId);
		shop.setOrgType(CORP);
		shop.setNstatus(0);
		WebApiFixture.get(IShopLogic.class).save(shop);
		String clerk = staff(CORP, admin.corpId, "/company/user/mgr/login", "center.shop.view").getString("token");
		JSONArray shops = post("/shop/findlist", clerk, "orgType", CORP, "name", shop.getName()).getJSONArray("data");
		assertEquals(1, shops.size());
		// The listed shop's orgName is the owning company's name.
		assertEquals("test corp " + admin.mobile, shops.getJSONObject(0).getString("orgName"));
	}

	@Test
	public void adminConfiguresPayTypesScheduleAndHolidays() throws Exception {
		assertEquals(0L, code(post("/corp/settings/paytype/save", token, "orgId", admin.corpId, "orgType", CORP, "name", "POS")));
		// A second pay type with the same name in the same org gives -10.
		assertEquals(-10L, code(post("/corp/settings/paytype/save", token, "orgId", admin.corpId, "orgType", CORP, "name", "POS")));
		assertEquals(1L, post("/corp/settings/paytype/findlist", token, "orgId", admin.corpId, "orgType", CORP).getLongValue("count"));

		assertEquals(0L, code(post("/orgConfig/schedule/save", token, "orgId", admin.corpId, "orgType", CORP, "startTime", 480,
				"endTime", 720, "maxBookOrderCount", 3)));
		// The same request with startTime 5 instead of 480 is refused with -10, so only one
		// schedule exists afterwards.
		assertEquals(-10L, code(post("/orgConfig/schedule/save", token, "orgId", admin.corpId, "orgType", CORP, "startTime", 5,
				"endTime", 720, "maxBookOrderCount", 3)));
		JSONObject schedules = post("/orgConfig/schedule/findlist", token, "orgId", admin.corpId, "orgType", CORP);
		assertEquals(1L, schedules.getLongValue("count"));
		// The saved schedule keeps its maxBookOrderCount.
		assertEquals(3, schedules.getJSONArray("data").getJSONObject(0).getIntValue("maxBookOrderCount"));

		// One day is 86400000 ms; the holidays start 30 days ahead, so start to start + 2 days
		// touches three days.
		long day = 24 * 3600 * 1000L, start = System.currentTimeMillis() + 30 * day;
		// every day the range touches, once
		assertEquals(0L, code(post("/holidays/addMoreHolidy", token, "title", "Spring", "startTime", start, "endTime", start + 2 * day)));
		// Posting the same range again adds no days, so the list still counts 3.
		assertEquals(0L, code(post("/holidays/addMoreHolidy", token, "title", "Spring", "startTime", start, "endTime", start + 2 * day)));
		assertEquals(3L, post("/holidays/getlist", token).getLongValue("count"));
	}

	@Test
	public void scheduleStaysWhenAnotherCompanyDeletesIt() throws Exception {
		BPartnersInfoEntity bp = partner();
		// The schedule belongs to a partner org, saved by the admin.
		assertEquals(0L, code(post("/orgConfig/schedule/save", token, "orgId", bp.getId(), "orgType", BP, "startTime", 480, "endTime", 720,
				"maxBookOrderCount", 2)));
		JSONObject schedules = post("/orgConfig/schedule/findlist", token, "orgId", bp.getId(), "orgType", BP);
		Long id = schedules.getJSONArray("data").getJSONObject(0).getLong("id");
		// A second fixture is another company's admin, holding only the schedule delete
		// permission.
		String other = new WebApiFixture("org.config.schedule.del").login();
		// Deleting a schedule of an org outside the caller's company gives -111 and leaves it in
		// place.
		assertEquals(-111L, code(post("/orgConfig/schedule/delete", other, "id", id)));
		assertEquals(1L, post("/orgConfig/schedule/findlist", token, "orgId", bp.getId(), "orgType", BP).getLongValue("count"));
	}

	@Test
	public void adminLinksPartnerToCommunityAndPartnerStaffLogIn() throws Exception {
		String name = "bp " + admin.mobile;
		// The same pairs are sent twice; the second save of an identical partner gives -30.
		Object[] bp = { "orgId", admin.corpId, "orgType", CORP, "name", name, "address", "3 Road", "province", "P", "city", "C",
				"district", "D", "lat", 31.2, "lng", 121.4 };
		JSONObject saved = post("/bpartners/save", token, bp);
		assertEquals(saved.toJSONString(), 0L, code(saved));
		Long bpId = saved.getJSONObject("data").getLong("id");
		assertEquals(-30L, code(post("/bpartners/save", token, bp)));

		String community = "Garden" + admin.mobile;
		// A contract in the community with no partner yet.
		ContractInfoEntity contract = contract(null, community);
		Object[] link = { "orgId", bpId, "orgType", BP, "province", "P", "city", "C", "district", "D", "community", community };
		assertEquals(0L, code(post("/orglink/community/save", token, link)));
		// Linking the same community to the same partner again gives -30.
		assertEquals(-30L, code(post("/orglink/community/save", token, link)));
		assertEquals(1L, post("/orglink/community/findlist", token, "orgId", bpId, "orgType", BP).getLongValue("count"));
		// Linking the community also assigned the earlier unassigned contract to this partner.
		assertEquals(bpId, WebApiFixture.get(IContractInfoDBLogic.class).get(contract.getId()).getBpId());

		// a user of the partner with a partner role logs in once the partner is opened
		String mobile = mobile();
		// A user of the partner, saved through the partner user endpoint with a plain password.
		JSONObject user = post("/bpartners2/user/save", token, "name", "partner", "userName", "partner " + mobile, "mobile", mobile,
				"password", "pw3", "orgId", bpId, "orgType", BP);
		assertEquals(user.toJSONString(), 0L, code(user));
		Long userId = user.getJSONObject("data").getLong("id");
		// Only roles of the partner org type may be bound: a CORP role gives -1, a BP role
		// succeeds.
		assertEquals(-1L, code(post("/bpartners3/user/role/bind", token, "roleId", role(CORP).getId(), "userId", userId)));
		assertEquals(0L, code(post("/bpartners3/user/role/bind", token, "roleId", role(BP).getId(), "userId", userId)));
		// The partner was saved without nstatus, so its users cannot log in yet (-22).
		assertEquals(-22L, code(post("/bpartners3/user/login", null, "mobile", mobile, "password", "pw3")));
		// Saving by id with nstatus 1 opens the partner; the coordinates are sent again along with
		// it.
		assertEquals(0L, code(post("/bpartners/save", token, "id", bpId, "nstatus", 1, "lat", 31.2, "lng", 121.4)));
		JSONObject login = post("/bpartners3/user/login", null, "mobile", mobile, "password", "pw3");
		assertEquals(login.toJSONString(), 0L, code(login));
		// Partner staff see the partner's name as orgName.
		assertEquals(name, login.getJSONObject("data").getString("orgName"));
	}

	@Test
	public void partnerRoleDeleteLeavesCompanyStaffRoles() throws Exception {
		// A company staff member, who holds exactly one role from staff().
		String mobile = staff(CORP, admin.corpId, "/company/user/mgr/login").getString("mobile");
		Long userId = WebApiFixture.get(IPlatformUserLogic.class).getUserByMobile(mobile).getId();
		// The partner role delete refuses a user outside the partner org type with -1, and the
		// user keeps that one role.
		assertEquals(-1L, code(post("/bpartners3/user/role/delete", token, "userId", userId)));
		assertEquals(1, WebApiFixture.get(IPlatformUserLogic.class).findUserRoles(userId).size());
	}

	@Test
	public void adminSavesPartnerCommunityAndListsIt() throws Exception {
		BPartnersInfoEntity bp = new BPartnersInfoEntity();
		bp.setName("bp link " + admin.mobile);
		bp.setOrgId(admin.corpId);
		bp.setOrgType(CORP);
		bp.setNstatus(1);
		// Saved directly so the partner exists before its community link is posted.
		WebApiFixture.get(IBPartnersInfoDBLogic.class).save(bp);
		String path = "/bpartnersLink/community/";
		JSONObject saved = post(path + "save", token, "bpId", bp.getId(), "province", "P", "city", "C", "district", "D", "community", "Lake");
		assertEquals(saved.toJSONString(), 0L, code(saved));
		// The save answers with the partner's id, not the link row's id.
		assertEquals(bp.getId(), saved.getJSONObject("data").getLong("id"));
		// A link lacking city, district and community gives -122.
		assertEquals(-122L, code(post(path + "save", token, "bpId", bp.getId(), "province", "P")));
		JSONObject list = post(path + "findlist", token, "bpId", bp.getId());
		assertEquals(list.toJSONString(), 1L, list.getLongValue("count"));
		// No country is sent, yet the listed link carries the value asserted here.
		assertEquals("中国", list.getJSONArray("data").getJSONObject(0).getString("country"));
	}

	@Test
	public void adminRenamesPartner() throws Exception {
		BPartnersInfoEntity bp = partner();
		// Saving by id with only a name changes the stored name.
		assertEquals(0L, code(post("/bpartners/save", token, "id", bp.getId(), "name", "renamed " + bp.getName())));
		assertEquals("renamed " + bp.getName(), WebApiFixture.get(IBPartnersInfoDBLogic.class).get(bp.getId()).getName());
	}

	@Test
	public void partnerSeesCommunitiesAndReassignsContractSalesman() throws Exception {
		BPartnersInfoEntity bp = partner();
		// Partner staff whose role lets them list their communities and change a contract's
		// salesman.
		String partner = staff(BP, bp.getId(), "/bpartners3/user/login", "bpmgr.community.view", "bpmgr.contract.modify.salesman")
				.getString("token");

		// The community link is saved directly for the partner, so the partner's list must show
		// it.
		OrgCommunityLinkEntity community = new OrgCommunityLinkEntity();
		community.setOrgId(bp.getId());
		community.setOrgType(BP);
		community.setCorpId(admin.corpId);
		community.setProvince("P");
		community.setCity("C");
		community.setDistrict("D");
		community.setCommunity("Park " + admin.mobile);
		WebApiFixture.get(IOrgCommunityLinkDBLogic.class).save(community);
		JSONObject communities = post("/bpmgr/community/getCommunityList", partner);
		assertEquals(1L, communities.getLongValue("count"));
		assertEquals("Park " + admin.mobile, communities.getJSONArray("data").getJSONObject(0).getString("community"));

		ContractInfoEntity contract = contract(bp.getId(), "Park " + admin.mobile);
		// The order carries the contract's code as contractNo, which is how the salesman change
		// reaches it.
		HouseServiceOrderEntity order = new HouseServiceOrderEntity();
		order.setCode("O" + mobile());
		order.setCorpId(admin.corpId);
		order.setContractNo(contract.getCode());
		order.setBpId(bp.getId());
		IHouseServiceOrderLogic orders = WebApiFixture.get(IHouseServiceOrderLogic.class);
		orders.save(order);
		// The admin becomes the salesman, given as a SYS user.
		assertEquals(0L, code(post("/bpmgr/contract/modifyContractSalesman", partner, "contractNo", contract.getCode(), "newSalesmanUserId",
				admin.userId, "newSalesmanUserType", SYS)));
		ContractInfoEntity changed = WebApiFixture.get(IContractInfoDBLogic.class).get(contract.getId());
		assertEquals(admin.userId, changed.getSalesmanUserId());
		// The contract also stores the salesman's user name, taken from the admin's record.
		assertEquals("admin " + admin.mobile, changed.getSalesmanUserName());
		// The order of the contract gets the same salesman.
		assertEquals(admin.userId, orders.get(order.getId()).getSalesmanUserId());

		// another partner's contract, an unknown salesman, and a caller who is no partner are refused
		String other = contract(bp.getId() + 100000, "Park").getCode();
		assertEquals(-100L, code(post("/bpmgr/contract/modifyContractSalesman", partner, "contractNo", other, "newSalesmanUserId",
				admin.userId, "newSalesmanUserType", SYS)));
		// Salesman id 0 matches no user and gives -200.
		assertEquals(-200L, code(post("/bpmgr/contract/modifyContractSalesman", partner, "contractNo", contract.getCode(),
				"newSalesmanUserId", 0, "newSalesmanUserType", SYS)));
		// The admin token belongs to no partner, so the request gives -2 before any other field is
		// checked.
		assertEquals(-2L, code(post("/bpmgr/contract/modifyContractSalesman", token, "contractNo", contract.getCode())));
	}

	@Test
	public void partnerStatsCountEshopOrders() throws Exception {
		BPartnersInfoEntity bp = partner();
		// Partner staff allowed to read the partner statistics.
		String partner = staff(BP, bp.getId(), "/bpartners3/user/login", "bpmgr.serviceOrder.modify.salesman", "mgr.stats.bp.stats")
				.getString("token");
		long now = System.currentTimeMillis();
		// A paid e-shop order of the partner, paid now, with actualPayment 1234.
		OrgElectricalOrderEntity eorder = new OrgElectricalOrderEntity();
		eorder.setCode("E" + mobile());
		eorder.setCorpId(admin.corpId);
		eorder.setBpId(bp.getId());
		eorder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
		eorder.setPayTime(now);
		eorder.setActualPayment(1234L);
		eorder.setCustomerCommunity("Park");
		WebApiFixture.get(IOrgElectricalOrderDBLogic.class).save(eorder);
		// A finished service order linked to the e-shop order through eorderCode, with
		// actualPayment 500.
		HouseServiceOrderEntity order = new HouseServiceOrderEntity();
		order.setCode("O" + mobile());
		order.setCorpId(admin.corpId);
		order.setBpId(bp.getId());
		order.setEorderCode(eorder.getCode());
		order.setGoodsCategory("clean");
		order.setOrderProgress(Order4ProgressEnum.finished.getIndex());
		order.setActualPayment(500L);
		order.setCustomerCommunity("Park");
		WebApiFixture.get(IHouseServiceOrderLogic.class).save(order);

		// Runs with no category and with "clean"; the e-shop figures must match either way.
		for (String category : new String[] { null, "clean" }) {
			// The window of one minute either side of now contains the pay time set above.
			JSONObject stats = post("/bpmgr/stats1/baseStats", partner, "minTime", now - 60000, "maxTime", now + 60000, "goodsCategory", category)
					.getJSONObject("data");
			assertEquals(stats.toJSONString(), 1L, stats.getLongValue("eshopCount"));
			// The stored 1234 comes back as 12.34, one hundredth of the stored amount.
			assertEquals(12.34, stats.getDoubleValue("eshopPayment"), 0.001);
		}
		JSONArray rows = post("/mgr/stats/bp/order/stats1", partner, "startTime", now - 60000, "endTime", now + 60000).getJSONArray("data");
		// The last row holds the 500 paid on the finished service order linked to an e-shop order.
		assertEquals(rows.toJSONString(), 500L, rows.getJSONObject(rows.size() - 1).getLongValue("orderPayment4Finished4eorder"));
	}

	@Test
	public void companySavesGoodsAndServiceProductsWithPrices() throws Exception {
		// A clerk holding the category, service, goods and price permissions used below.
		String clerk = staff(CORP, admin.corpId, "/company/user/mgr/login", "product.category.edit", "product.category.view",
				"product.service.edit", "product.service.view", "product.goods.view", "product.goods.edit", "goods.price.edit").getString("token");
		Object[] category = { "orgId", admin.corpId, "orgType", CORP, "goodsType", 0, "name", "Cleaning" };
		assertEquals(0L, code(post("/productCategory/save", clerk, category)));
		// The same category saved again gives -1.
		assertEquals(-1L, code(post("/productCategory/save", clerk, category)));
		assertEquals(1L, post("/productCategory/getlist", clerk, "orgId", admin.corpId, "orgType", CORP).getLongValue("count"));

		// One price entry, nested in the service body under goodsprice.
		JSONObject price = new JSONObject().fluentPut("pricePolicy", 1).fluentPut("times", 1).fluentPut("price", 45.5)
				.fluentPut("businessPrice", 40).fluentPut("contractPrice", 42);
		JSONObject service = new JSONObject().fluentPut("name", "Deep clean").fluentPut("category", "Cleaning").fluentPut("orgId", admin.corpId)
				.fluentPut("orgType", CORP).fluentPut("goodsprice", new JSONArray().fluentAdd(price));
		JSONObject saved = WebApiFixture.post("/serviceproduct/save", clerk, service);
		assertEquals(saved.toJSONString(), 0L, code(saved));
		// The same service saved again gives -20.
		assertEquals(-20L, code(WebApiFixture.post("/serviceproduct/save", clerk, service)));
		JSONObject services = post("/serviceproduct/findlist", clerk, "orgId", admin.corpId, "orgType", CORP);
		assertEquals(1L, services.getLongValue("count"));
		JSONObject listed = services.getJSONArray("data").getJSONObject(0);
		assertEquals("Deep clean", listed.getString("name"));
		// The list returns the service's prices with it.
		assertEquals(45.5, listed.getJSONArray("goodsprice").getJSONObject(0).getDoubleValue("price"), 0.001);
		// only company staff, an existing category and a price make a service product
		assertEquals(-1L, code(WebApiFixture.post("/serviceproduct/save", token, service)));
		// fluentPut changes the shared service object itself, so the next request must set the
		// category back to Cleaning.
		assertEquals(-1L, code(WebApiFixture.post("/serviceproduct/save", clerk, service.fluentPut("category", "Gardening"))));
		// A new name with an empty price list gives -21.
		assertEquals(-21L, code(WebApiFixture.post("/serviceproduct/save", clerk,
				service.fluentPut("category", "Cleaning").fluentPut("name", "Window clean").fluentPut("goodsprice", new JSONArray()))));

		JSONObject goods = post("/goods/save", clerk, "name", "Mop", "category", "Tools", "orgId", admin.corpId, "orgType", CORP);
		assertEquals(goods.toJSONString(), 0L, code(goods));
		Long goodsId = goods.getJSONObject("data").getLong("id");
		// A goods price is saved separately, keyed by the goods id returned above.
		assertEquals(0L, code(post("/goodsprice/save", clerk, "goodsId", goodsId, "goodsType", 1, "perunit", "piece", "pricePolicy", 2,
				"times", 1, "price", 19.9, "businessPrice", 18, "contractPrice", 17)));
		// A price of 0 is refused with -1 even though the other fields are valid.
		assertEquals(-1L, code(post("/goodsprice/save", clerk, "goodsId", goodsId, "goodsType", 1, "perunit", "piece", "pricePolicy", 2,
				"times", 1, "price", 0, "businessPrice", 18, "contractPrice", 17)));
		JSONObject info = post("/goods/info", clerk, "id", goodsId).getJSONObject("data");
		assertEquals("Mop", info.getString("name"));
		// The goods info lists its saved prices under priceVOList.
		assertEquals(19.9, info.getJSONArray("priceVOList").getJSONObject(0).getDoubleValue("price"), 0.001);
	}

	@Test
	public void goodsViewerMayNotSaveGoods() throws Exception {
		String viewer = staff(CORP, admin.corpId, "/company/user/mgr/login", "product.goods.view").getString("token");
		// View permission alone does not allow saving goods; the reply is -200000.
		assertEquals(-200000L, code(post("/goods/save", viewer, "name", "Broom", "category", "Tools", "orgId", admin.corpId, "orgType", CORP)));
	}

	@Test
	public void giftBagWithUnknownGoodsIsNotKept() throws Exception {
		String clerk = staff(CORP, admin.corpId, "/company/user/mgr/login", "product.giftbag.edit").getString("token");
		String name = "bag " + mobile();
		// goodsId 0 names no goods, so the bag refers to an unknown item.
		JSONObject goods = new JSONObject().fluentPut("goodsId", 0).fluentPut("goodsType", GoodsTypeEnum.orgProduct.getIndex())
				.fluentPut("goodsName", "none").fluentPut("pricePolicy", 2).fluentPut("times", 1).fluentPut("price", 10);
		JSONObject bag = new JSONObject().fluentPut("name", name).fluentPut("orgId", admin.corpId).fluentPut("orgType", CORP)
				.fluentPut("goodsList", new JSONArray().fluentAdd(goods));
		// Saving a bag with an unknown item gives -24.
		assertEquals(-24L, code(WebApiFixture.post("/giftbag/save", clerk, bag)));
		// Looking the bag up by company, org type and name finds nothing, so no partial bag was
		// stored.
		assertNull(WebApiFixture.get(IGiftbagProductInfoDBLogic.class).getGiftBag(admin.corpId, CORP, name));
	}
}
