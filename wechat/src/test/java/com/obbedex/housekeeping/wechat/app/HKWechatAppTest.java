/*
 * Runs the wechat application in the test's own JVM against MySQL (database housekeeping) and
 * Redis on loopback. Each check goes end to end over HTTP: signature checks, follower storage,
 * component ticket caching, authorizing a new account, staff openid binding and JS-API signing.
 * start seeds a corporation and the MP account, caches MP's authorizer token in Redis, launches
 * HKWechatApp.main on a daemon thread and waits for both ports. Each test tells outside what a
 * WeChat API path should return, posts to a port, then checks the reply, the database or Redis.
 * Openids and appids are built from the clock, so repeated runs do not meet rows from earlier
 * runs.
 */
package com.obbedex.housekeeping.wechat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.foxinmy.weixin4j.model.Token;
import com.foxinmy.weixin4j.util.MessageUtil;
import com.obbedex.mycommon.codec.util.HessianCodecUtil;
import com.obbedex.standin.OutsideStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * HKWechatApp started by its main on loopback: WeChat messages on its weixin4j server (9020), open-platform
 * callbacks on its REST server (9006); WeChat API calls answered by the stubs OutsideStandIn.
 */
public class HKWechatAppTest {

	/**
	 * Also the appid used to encrypt requests in componentPost and to decrypt the reply in
	 * forwardedMessageAnswered.
	 */
	static final String COMPONENT = "wx0000000000000000"; // weixin.conf.xml componentAppId, seeded by schema/wechat.sql
	/**
	 * Seeded in start with origin id gh_hktestmp, which subscribeXml uses as ToUserName.
	 */
	static final String MP = "wxhktestmp00001";
	/**
	 * Stored as MP's token; signedQuery signs direct posts to port 9020 with it so the signature
	 * check passes.
	 */
	static final String MP_TOKEN = "mptoken";
	/**
	 * Stored as MP's aes_key and used with COMPONENT for every component encryption and decryption
	 * in this class.
	 */
	static final String AES_KEY = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";

	/**
	 * Answers the application's WeChat API calls; a test sets the body for a path with answer
	 * before the call happens.
	 */
	static OutsideStandIn outside;

	@BeforeClass
	public static void start() throws Exception {
		// Started before the application so its outgoing API calls find it listening.
		outside = OutsideStandIn.start(OutsideStandIn.PORT);
		try (Connection c = db(); Statement st = c.createStatement()) {
			// INSERT IGNORE keeps corp 1 if an earlier run left it; the account and the shop test
			// both refer to id 1.
			st.executeUpdate("INSERT IGNORE INTO t_org_corp (id, name, nstatus, org_type) VALUES (1, 'hk corp', 0, 2)");
			// MP's account and follower rows are removed before the insert, so the account always
			// carries the token and key below.
			st.executeUpdate("DELETE FROM t_weixin_account WHERE weixin_id='" + MP + "'");
			st.executeUpdate("DELETE FROM t_org_user_wechat WHERE weixin_id='" + MP + "'");
			st.executeUpdate("INSERT INTO t_weixin_account (weixin_id, origin_id, secret, token, aes_key, name, org_id, org_type, type, nstatus)"
					+ " VALUES ('" + MP + "', 'gh_hktestmp', 's', '" + MP_TOKEN + "', '" + AES_KEY + "', 'test mp', 1, 2, 0, 0)");
		}
		// the authorizer token of MP under the component, as weixin4j keeps it in the project's Redis token cache
		cacheToken("weixin4j_mp_token_component_" + COMPONENT + "_" + MP + "_" + COMPONENT + "_" + MP, "standin-access-token");
		// Being a daemon, this thread does not keep the JVM alive after the tests end.
		Thread main = new Thread(() -> HKWechatApp.main(new String[0]), "HKWechatApp-main");
		main.setDaemon(true);
		main.start();
		// Polls up to 120 times at 500 ms, about a minute, until theApp is set and both ports
		// accept a connection.
		for (int i = 0; i < 120 && !(HKWechatApp.theApp != null && open(9006) && open(9020)); i++) {
			Thread.sleep(500);
		}
		assertTrue("HKWechatApp listening on 9006 and 9020", open(9006) && open(9020));
	}

	@AfterClass
	public static void stop() {
		// Null when OutsideStandIn.start threw, and then there is nothing to stop.
		if (outside != null) {
			outside.stop();
		}
	}

	@Test
	public void subscribeSavesFollowerAndAnswersWelcome() throws Exception {
		// A clock-based openid cannot match an existing row, so finding the follower shows that
		// this post stored it.
		String openid = "o-hk-" + System.currentTimeMillis();
		// Profile returned for the user/info call; its nickname is what the stored follower must
		// carry.
		outside.answer("/wx/cgi-bin/user/info", "{\"subscribe\":1,\"openid\":\"" + openid + "\",\"nickname\":\"hk follower\",\"sex\":1,"
				+ "\"city\":\"Shenzhen\",\"province\":\"Guangdong\",\"country\":\"CN\",\"headimgurl\":\"\",\"subscribe_time\":1500000000}");
		// Signed with MP's token and naming the account in weixin_id; the follower row must
		// already exist when the response arrives.
		String[] rsp = post("http://127.0.0.1:9020/" + signedQuery(MP_TOKEN) + "&weixin_id=" + MP, subscribeXml(openid));
		assertEquals("200", rsp[0]);
		assertTrue(rsp[1], rsp[1].contains("欢迎关注"));
		assertEquals("hk follower", follower(openid));
	}

	@Test
	public void badSignatureRefused() throws Exception {
		String openid = "o-hk-bad-" + System.currentTimeMillis();
		// The signature 0000 cannot match, so the reply must be 403 and no follower row may
		// appear.
		String[] rsp = post("http://127.0.0.1:9020/?signature=0000&timestamp=1&nonce=2&weixin_id=" + MP, subscribeXml(openid));
		assertEquals("403", rsp[0]);
		assertEquals(null, follower(openid));
	}

	@Test
	public void componentCallbackStoresTicket() throws Exception {
		String ticket = "ticket@@@" + System.currentTimeMillis();
		String plain = "<xml><AppId><![CDATA[" + COMPONENT + "]]></AppId><CreateTime>1500000000</CreateTime>"
				+ "<InfoType><![CDATA[component_verify_ticket]]></InfoType><ComponentVerifyTicket><![CDATA[" + ticket
				+ "]]></ComponentVerifyTicket></xml>";
		// Besides Encrypt, an event carries only AppId, which is what the component event route
		// receives here.
		String[] rsp = componentPost("event?", "AppId", COMPONENT, plain);
		assertEquals("200", rsp[0]);
		// success is the acknowledgement body for an accepted component event.
		assertEquals("success", rsp[1]);
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// The ticket is read back as a Hessian-encoded Token stored under the third-party
			// ticket key, with the ticket text in accessToken.
			byte[] data = jedis.get(("weixin4j_third_party_ticket_" + COMPONENT).getBytes(StandardCharsets.UTF_8));
			assertEquals(ticket, ((Token) HessianCodecUtil.decode(data)).getAccessToken());
		}
	}

	@Test
	public void forwardedMessageAnswered() throws Exception {
		String xml = "<xml><ToUserName><![CDATA[gh_3c884a361561]]></ToUserName><FromUserName><![CDATA[o-hk-tester]]></FromUserName>"
				+ "<CreateTime>1500000000</CreateTime><MsgType><![CDATA[text]]></MsgType>"
				+ "<Content><![CDATA[TESTCOMPONENT_MSG_TYPE_TEXT]]></Content><MsgId>2</MsgId></xml>";
		// encrypt_type=aes makes the reply come back encrypted, so it is decrypted before the
		// check.
		String[] rsp = componentPost("msg/" + MP + "/callback?encrypt_type=aes&", "ToUserName", "gh_3c884a361561", xml);
		assertEquals("200", rsp[0]);
		// Extracts the Encrypt CDATA from the reply; (?s) lets .* span line breaks.
		String encrypt = rsp[1].replaceAll("(?s).*<Encrypt><!\\[CDATA\\[(.*?)]]>.*", "$1");
		// The reply to the test text must contain the same text plus _callback, decrypted with
		// COMPONENT and AES_KEY as the component would.
		assertTrue(rsp[1], MessageUtil.aesDecrypt(COMPONENT, AES_KEY, encrypt).contains("TESTCOMPONENT_MSG_TYPE_TEXT_callback"));
	}

	@Test
	public void forwardedMessageSenderStoredUnderItsAccount() throws Exception {
		String openid = "o-hk-fwd-" + System.currentTimeMillis();
		outside.answer("/wx/cgi-bin/user/info", "{\"subscribe\":1,\"openid\":\"" + openid + "\",\"nickname\":\"fwd sender\",\"sex\":1,"
				+ "\"city\":\"Shenzhen\",\"province\":\"Guangdong\",\"country\":\"CN\",\"headimgurl\":\"\",\"subscribe_time\":1500000000}");
		String xml = "<xml><ToUserName><![CDATA[gh_3c884a361561]]></ToUserName><FromUserName><![CDATA[" + openid + "]]></FromUserName>"
				+ "<CreateTime>1500000000</CreateTime><MsgType><![CDATA[text]]></MsgType>"
				+ "<Content><![CDATA[TESTCOMPONENT_MSG_TYPE_TEXT]]></Content><MsgId>3</MsgId></xml>";
		assertEquals("200", componentPost("msg/" + MP + "/callback?encrypt_type=aes&", "ToUserName", "gh_3c884a361561", xml)[0]);
		String name = null;
		// The row may appear only after the response, so it is polled up to 50 times at 100 ms,
		// about five seconds.
		for (int i = 0; i < 50 && name == null; i++, Thread.sleep(100)) {
			name = follower(openid);
		}
		assertEquals("fwd sender", name);
	}

	@Test
	public void subscribeAnswersWhenUserLookupFails() throws Exception {
		// An error body for user/info leaves the application without a profile for the new
		// follower.
		outside.answer("/wx/cgi-bin/user/info", "{\"errcode\":40001,\"errmsg\":\"not authorised\"}");
		String openid = "o-hk-nolookup-" + System.currentTimeMillis();
		String[] rsp = post("http://127.0.0.1:9020/" + signedQuery(MP_TOKEN) + "&weixin_id=" + MP, subscribeXml(openid));
		assertEquals("200", rsp[0]);
		// With the lookup failed, the answer is the bare acknowledgement, not the welcome, and no
		// follower is stored.
		assertEquals("success", rsp[1]);
		assertEquals(null, follower(openid));
	}

	@Test
	public void accountAuthorizedWhileRunningIsServed() throws Exception {
		// The clock modulo 10^8 gives a new appid on each run; for example, 1700000123456 gives
		// wxhknew123456.
		String appid = "wxhknew" + System.currentTimeMillis() % 100000000, openid = "o-hk-new-" + System.currentTimeMillis();
		// Caches a component token under the key weixin4j reads, so api_query_auth can be called
		// without first fetching one.
		cacheToken("weixin4j_mp_component_token_" + COMPONENT, "standin-component-token");
		// Replies for exchanging the auth_code, for the new account's profile and for its
		// follower's profile, in the order the authorization needs them.
		outside.answer("/wx/cgi-bin/component/api_query_auth", "{\"authorization_info\":{\"authorizer_appid\":\"" + appid
				+ "\",\"authorizer_access_token\":\"standin-access-token\",\"expires_in\":7200,\"authorizer_refresh_token\":\"r\",\"func_info\":[]}}");
		outside.answer("/wx/cgi-bin/component/api_get_authorizer_info", "{\"authorizer_info\":{\"nick_name\":\"new mp\",\"user_name\":\"gh_hknew\","
				+ "\"service_type_info\":{\"id\":2},\"verify_type_info\":{\"id\":0},\"business_info\":{\"open_store\":0,\"open_scan\":0,"
				+ "\"open_pay\":0,\"open_card\":0,\"open_shake\":0}},\"authorization_info\":{\"func_info\":[]}}");
		outside.answer("/wx/cgi-bin/user/info", "{\"subscribe\":1,\"openid\":\"" + openid + "\",\"nickname\":\"new follower\",\"sex\":1,"
				+ "\"city\":\"Shenzhen\",\"province\":\"Guangdong\",\"country\":\"CN\",\"headimgurl\":\"\",\"subscribe_time\":1500000000}");
		// Authorization callback carrying auth_code c1, which the application exchanges through
		// api_query_auth.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:9006/wechatproxy/wechat/authorization/" + COMPONENT
				+ "/callback?auth_code=c1&expires_in=3600&state=1").openConnection();
		assertEquals("success", new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// the open platform forwards the new account's subscribe, signed with the component's token
		String timestamp = "1500000001", nonce = "n" + System.nanoTime(), answer = "success";
		String url = "http://127.0.0.1:9006/wechatproxy/wechat/msg/" + appid + "/callback?encrypt_type=raw&timestamp=" + timestamp + "&nonce="
				+ nonce + "&signature=" + MessageUtil.signature("hktoken", timestamp, nonce);
		// Reposts every 100 ms, up to 50 times, while the reply is still the bare success; the
		// welcome shows the new account is being served.
		for (int i = 0; i < 50 && answer.equals("success"); i++, Thread.sleep(100)) {
			answer = post(url, subscribeXml(openid))[1];
		}
		assertTrue(answer, answer.contains("欢迎关注"));
		// The follower is looked up under the new appid, not MP.
		assertEquals("new follower", follower(appid, openid));
		try (Connection c = db(); Statement st = c.createStatement()) {
			// Removes the new account's follower, auth link and account rows.
			st.executeUpdate("DELETE FROM t_org_user_wechat WHERE weixin_id='" + appid + "'");
			st.executeUpdate("DELETE FROM t_weixin_auth_link WHERE weixin_app_id='" + appid + "'");
			st.executeUpdate("DELETE FROM t_weixin_account WHERE weixin_id='" + appid + "'");
		}
	}

	@Test
	public void staffBindStoresOpenid() throws Exception {
		long corpId, userId;
		try (Connection c = db(); Statement st = c.createStatement()) {
			// A new corporation with MP as wechat_appid; the generated ids link the staff user to
			// it.
			st.executeUpdate("INSERT INTO t_org_corp (name, nstatus, org_type, wechat_appid) VALUES ('bind corp', 0, 2, '" + MP + "')",
					Statement.RETURN_GENERATED_KEYS);
			corpId = generatedKey(st);
			// corp_id and org_id both point at the new corporation.
			st.executeUpdate("INSERT INTO t_platform_user (corp_id, org_id, org_type, name, nstatus) VALUES (" + corpId + ", " + corpId
					+ ", 2, 'staff', 0)", Statement.RETURN_GENERATED_KEYS);
			userId = generatedKey(st);
		}
		String bind = "http://127.0.0.1:9006/wechatproxy/user/platformUser/" + userId + "/bind";
		HttpURLConnection con = (HttpURLConnection) new URL(bind).openConnection();
		// Redirects are not followed, so the 307 and its Location header can be checked.
		con.setInstanceFollowRedirects(false);
		assertEquals(307, con.getResponseCode());
		// Location must carry MP as appid and the bind URL itself, URL-encoded, as redirect_uri.
		assertTrue(con.getHeaderField("Location"), con.getHeaderField("Location").contains("appid=" + MP + "&redirect_uri="
				+ URLEncoder.encode(bind, "UTF-8")));
		// Reply to the OAuth code exchange naming openid o-hk-staff, which the second visit must
		// write to the user row.
		outside.answer("/wx/sns/oauth2/component/access_token", "{\"access_token\":\"a\",\"expires_in\":7200,\"openid\":\"o-hk-staff\"}");
		// Second visit, shaped like the return from WeChat's redirect, with a code and state.
		con = (HttpURLConnection) new URL(bind + "?code=c1&state=STATE").openConnection();
		assertEquals("band is ok", new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		try (Connection c = db(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT open_id FROM t_platform_user WHERE id=" + userId)) {
			rs.next();
			assertEquals("o-hk-staff", rs.getString(1));
			// Removes the user before its corporation.
			st.executeUpdate("DELETE FROM t_platform_user WHERE id=" + userId);
			st.executeUpdate("DELETE FROM t_org_corp WHERE id=" + corpId);
		}
	}

	@Test
	public void releaseTestTextAnswered() throws Exception {
		String xml = "<xml><ToUserName><![CDATA[gh_3c884a361561]]></ToUserName><FromUserName><![CDATA[o-hk-tester]]></FromUserName>"
				+ "<CreateTime>1500000000</CreateTime><MsgType><![CDATA[text]]></MsgType>"
				+ "<Content><![CDATA[TESTCOMPONENT_MSG_TYPE_TEXT]]></Content><MsgId>1</MsgId></xml>";
		String[] rsp = post("http://127.0.0.1:9020/" + signedQuery(MP_TOKEN) + "&weixin_id=" + MP, xml);
		assertEquals("200", rsp[0]);
		assertTrue(rsp[1], rsp[1].contains("TESTCOMPONENT_MSG_TYPE_TEXT_callback"));
	}

	@Test
	public void shopJsSignAnswers() throws Exception {
		long shopId;
		try (Connection c = db(); Statement st = c.createStatement()) {
			// Shop under corp 1 with MP as wechat_appid; the reply must name MP as its appid.
			st.executeUpdate("INSERT INTO t_org_shop (name, corp_id, nstatus, wechat_appid) VALUES ('hk shop', 1, 0, '" + MP + "')",
					Statement.RETURN_GENERATED_KEYS);
			ResultSet rs = st.getGeneratedKeys();
			rs.next();
			shopId = rs.getLong(1);
		}
		// Route segment singn as the application serves it; the page url is percent-encoded.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:9006/wechatproxy/wechat/" + shopId
				+ "/jsticket/singn?url=http%3A%2F%2F127.0.0.1%2Fshop").openConnection();
		String body = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Checked after reading the body; getInputStream would already have thrown IOException for
		// an error status.
		assertEquals(200, con.getResponseCode());
		assertTrue(body, body.contains("\"appid\":\"" + MP + "\"") && body.contains("\"signature\""));
	}

	/** POSTs plain, AES-encrypted and signed as the open platform does, to a component route of the REST server. */
	static String[] componentPost(String route, String tag, String tagValue, String plain) throws Exception {
		// Encrypted with COMPONENT as appid and AES_KEY, the same pair the reply is decrypted
		// with.
		String encrypt = MessageUtil.aesEncrypt(COMPONENT, AES_KEY, plain);
		String timestamp = "1500000001", nonce = "n" + System.nanoTime();
		// signature covers timestamp and nonce with hktoken; msg_signature also covers the cipher
		// text, as the decrypt check requires.
		String query = "timestamp=" + timestamp + "&nonce=" + nonce + "&signature=" + MessageUtil.signature("hktoken", timestamp, nonce)
				+ "&msg_signature=" + MessageUtil.signature("hktoken", timestamp, nonce, encrypt);
		// tag and tagValue supply the one plain element beside Encrypt: AppId for events,
		// ToUserName for forwarded messages.
		String body = "<xml><" + tag + "><![CDATA[" + tagValue + "]]></" + tag + "><Encrypt><![CDATA[" + encrypt + "]]></Encrypt></xml>";
		// route ends with ? or &, so the query is appended directly, e.g. event? followed by
		// timestamp=....
		return post("http://127.0.0.1:9006/wechatproxy/wechat/" + route + query, body);
	}

	static void cacheToken(String key, String token) {
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// Encoded with HessianCodecUtil, the same codec the ticket test decodes with; 7200000
			// is passed as the Token's expiry argument.
			jedis.set(key.getBytes(StandardCharsets.UTF_8), HessianCodecUtil.encode(new Token(token, 7200000L)));
		}
	}

	static long generatedKey(Statement st) throws Exception {
		// Reads the key generated by the last RETURN_GENERATED_KEYS insert on this statement and
		// closes the result set.
		try (ResultSet rs = st.getGeneratedKeys()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	static String subscribeXml(String openid) {
		// ToUserName is MP's origin id; the empty EventKey makes it a plain follow event.
		return "<xml><ToUserName><![CDATA[gh_hktestmp]]></ToUserName><FromUserName><![CDATA[" + openid + "]]></FromUserName>"
				+ "<CreateTime>1500000000</CreateTime><MsgType><![CDATA[event]]></MsgType><Event><![CDATA[subscribe]]></Event>"
				+ "<EventKey><![CDATA[]]></EventKey></xml>";
	}

	static String signedQuery(String token) {
		// Seconds timestamp and a unique nonce, signed over token, timestamp and nonce so the
		// server can recompute the signature.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000), nonce = "n" + System.nanoTime();
		return "?signature=" + MessageUtil.signature(token, timestamp, nonce) + "&timestamp=" + timestamp + "&nonce=" + nonce;
	}

	static String follower(String openid) throws Exception {
		return follower(MP, openid);
	}

	static String follower(String weixinId, String openid) throws Exception {
		try (Connection c = db(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT nick_name FROM t_org_user_wechat WHERE weixin_id='" + weixinId + "' AND openid='" + openid + "'")) {
			// Null when no row matches, which tests use to assert that nothing was stored.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/housekeeping", "hk", "hk");
	}

	static boolean open(int port) {
		// True as soon as a TCP connection succeeds; the socket is closed at once.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String[] post(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		// 5 s to connect and 30 s to read, so a hung server fails the test instead of blocking it.
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = con.getResponseCode();
		// For status 400 and above, getInputStream throws, so the error stream is read; a null
		// stream yields empty text.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// Status as text at index 0 and body at index 1.
		return new String[] { String.valueOf(status), text };
	}
}
