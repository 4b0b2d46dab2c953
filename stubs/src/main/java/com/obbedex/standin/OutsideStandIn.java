// Stand-in for the outside HTTP services commonservice calls (WeChat API and Pay, QQ cloud SMS gateway, UpYun, 0x3.me short URLs) on 127.0.0.1.
package com.obbedex.standin;

import com.foxinmy.weixin4j.util.MessageUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths as the shipped settings name them: /wx (WeChat API), /open (WeChat sign-in pages), /pay (WeChat Pay),
 * /sms, /upyun, /shorturl. The WeChat API issues tokens, tickets and pre-auth codes, takes messages and menus,
 * and answers authorizations and users for the codes and openids asked about; sign-in hands out a code and
 * answers an openid for it; pay answers not paid, unless a test sets an answer for the path with {@link #answer}.
 * Run alone (scripts/start.sh), it also pushes the component_verify_ticket to the wechat program as WeChat does.
 */
public class OutsideStandIn {

	private static final ObjectMapper JSON = new ObjectMapper();

	public static final int PORT = 18600;

	private final HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final AtomicInteger seq = new AtomicInteger();

	/**
	 * Pushes component_verify_tickets for the component that wechat/src/main/resources/schema/wechat.sql seeds
	 * (system properties standin.component.* change it) to the wechat program's component event address.
	 */
	public static void main(String[] args) throws IOException {
		start(PORT).pushTickets(Executors.newSingleThreadScheduledExecutor(),
				System.getProperty("standin.component.event", "http://127.0.0.1:9006/wechatproxy/wechat/event"),
				System.getProperty("standin.component.appid", "wx0000000000000000"), System.getProperty("standin.component.token", "hktoken"),
				System.getProperty("standin.component.aeskey", "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG"));
	}

	private OutsideStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static OutsideStandIn start(int port) throws IOException {
		return new OutsideStandIn(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers the path (without query) with body from now on. */
	public void answer(String path, String body) {
		answers.put(path, body);
	}

	/** "METHOD uri body" of each request received, in order. */
	public List<String> requests() {
		return requests;
	}

	/** As WeChat: every ten minutes, and every minute until the event address has taken one. */
	private void pushTickets(ScheduledExecutorService timer, String event, String appId, String token, String aesKey) {
		boolean taken = false;
		try {
			String plain = "<xml><AppId><![CDATA[" + appId + "]]></AppId><CreateTime>" + System.currentTimeMillis() / 1000
					+ "</CreateTime><InfoType><![CDATA[component_verify_ticket]]></InfoType><ComponentVerifyTicket><![CDATA["
					+ token("ticket@@@") + "]]></ComponentVerifyTicket></xml>";
			String encrypt = MessageUtil.aesEncrypt(appId, aesKey, plain), timestamp = "" + System.currentTimeMillis() / 1000, nonce = token("");
			HttpURLConnection con = (HttpURLConnection) new URL(event + "?timestamp=" + timestamp + "&nonce=" + nonce + "&signature="
					+ MessageUtil.signature(token, timestamp, nonce) + "&msg_signature=" + MessageUtil.signature(token, timestamp, nonce, encrypt)).openConnection();
			con.setDoOutput(true);
			con.getOutputStream().write(bytes("<xml><AppId><![CDATA[" + appId + "]]></AppId><Encrypt><![CDATA[" + encrypt + "]]></Encrypt></xml>"));
			taken = con.getResponseCode() == 200;
		} catch (IOException e) {
			// the wechat program is not up yet
		}
		timer.schedule(() -> pushTickets(timer, event, appId, token, aesKey), taken ? 10 : 1, TimeUnit.MINUTES);
	}

	private String token(String kind) {
		return kind + "standin" + seq.incrementAndGet() + "x" + System.currentTimeMillis();
	}

	/** The WeChat API call's answer, or null for a call the code doesn't make. */
	private String wechat(String api, Map<String, String> q, JsonNode body) {
		String appId = body.has("authorizer_appid") ? body.path("authorizer_appid").asText() : "wx" + body.path("authorization_code").asText();
		String funcs = "\"func_info\":[{\"funcscope_category\":{\"id\":1}}]";
		// No case checks the access_token or component token in the query, so a made-up or expired
		// token still gets an answer here. WeChat answers such a call with an error code instead.
		switch (api) {
		case "/cgi-bin/token":
			return "{\"access_token\":\"" + token("mp") + "\",\"expires_in\":7200}";
		case "/cgi-bin/component/api_component_token":
			// Any non-empty ticket gets a component token, not only one that pushTickets sent.
			// WeChat answers a ticket it did not push with the 61006 error shown here.
			return body.path("component_verify_ticket").asText().isEmpty() ? "{\"errcode\":61006,\"errmsg\":\"component ticket is invalid\"}"
					: "{\"component_access_token\":\"" + token("component") + "\",\"expires_in\":7200}";
		case "/cgi-bin/component/api_create_preauthcode":
			return "{\"pre_auth_code\":\"" + token("preauth") + "\",\"expires_in\":600}";
		case "/cgi-bin/component/api_authorizer_token":
			return "{\"authorizer_access_token\":\"" + token("authorizer") + "\",\"expires_in\":7200,\"authorizer_refresh_token\":\""
					+ body.path("authorizer_refresh_token").asText() + "\"}";
		case "/cgi-bin/component/api_query_auth":
			return "{\"authorization_info\":{\"authorizer_appid\":\"" + appId + "\",\"authorizer_access_token\":\"" + token("authorizer")
					+ "\",\"expires_in\":7200,\"authorizer_refresh_token\":\"" + token("refresh") + "\"," + funcs + "}}";
		case "/cgi-bin/component/api_get_authorizer_info":
			return "{\"authorizer_info\":{\"nick_name\":\"" + appId + "\",\"head_img\":\"\",\"service_type_info\":{\"id\":2},"
					+ "\"verify_type_info\":{\"id\":0},\"user_name\":\"gh_" + appId + "\",\"principal_name\":\"" + appId + "\",\"alias\":\"\","
					+ "\"qrcode_url\":\"\",\"business_info\":{\"open_store\":0,\"open_scan\":0,\"open_pay\":0,\"open_card\":0,\"open_shake\":0}},"
					+ "\"authorization_info\":{\"authorizer_appid\":\"" + appId + "\"," + funcs + "}}";
		case "/cgi-bin/ticket/getticket":
			return "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"" + token("jsapi") + "\",\"expires_in\":7200}";
		case "/cgi-bin/message/template/send":
			return "{\"errcode\":0,\"errmsg\":\"ok\",\"msgid\":" + seq.incrementAndGet() + "}";
		case "/cgi-bin/message/custom/send":
		case "/cgi-bin/menu/create":
			return "{\"errcode\":0,\"errmsg\":\"ok\"}";
		case "/cgi-bin/qrcode/create":
			String ticket = token("qr");
			return "{\"ticket\":\"" + ticket + "\",\"expire_seconds\":" + body.path("expire_seconds").asInt(0) + ",\"url\":\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/wx/q/" + ticket + "\"}";
		// Every openid comes back as a subscribed user with subscribe 1. WeChat answers subscribe
		// 0, with no profile, for a user who does not follow the account.
		case "/cgi-bin/user/info":
			return "{\"subscribe\":1,\"openid\":\"" + q.get("openid") + "\",\"nickname\":\"" + q.get("openid") + "\",\"sex\":0,"
					+ "\"language\":\"zh_CN\",\"city\":\"\",\"province\":\"\",\"country\":\"\",\"headimgurl\":\"\",\"subscribe_time\":"
					+ System.currentTimeMillis() / 1000 + "}";
		case "/sns/oauth2/component/access_token":
			return "{\"access_token\":\"" + token("sns") + "\",\"expires_in\":7200,\"refresh_token\":\"" + token("snsrefresh")
					+ "\",\"openid\":\"o" + q.get("code") + "\",\"scope\":\"snsapi_base\"}";
		default:
			return null;
		}
	}

	/** Sign-in pages: the user signs in at once and WeChat sends the browser back with a code. */
	private String redirect(String page, Map<String, String> q) {
		String back = q.getOrDefault("redirect_uri", "");
		back += back.contains("?") ? "&" : "?";
		if (page.equals("/wx/cgi-bin/componentloginpage")) {
			return back + "auth_code=" + token("auth") + "&expires_in=3600";
		}
		return page.equals("/open/connect/oauth2/authorize") ? back + "code=" + token("code") + "&state=" + q.getOrDefault("state", "") : null;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] in = ex.getRequestBody().readAllBytes();
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(in, StandardCharsets.UTF_8));
		int status = 200;
		byte[] out;
		String answer = answers.get(path);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String to = redirect(path, q);
		if (answer != null) {
			out = bytes(answer);
		} else if (path.startsWith("/sms")) {
			out = bytes("{\"result\":0,\"errmsg\":\"OK\",\"ext\":\"\",\"sid\":\"standin-" + seq.incrementAndGet() + "\",\"fee\":1}");
		} else if (to != null) {
			ex.getResponseHeaders().set("Location", to);
			status = 302;
			out = new byte[0];
		} else if (path.startsWith("/wx/")) {
			String wx = wechat(path.substring(3), q, JSON.readTree(in.length > 0 && in[0] == '{' ? new String(in, StandardCharsets.UTF_8) : "{}"));
			status = wx == null ? 404 : 200;
			out = bytes(wx == null ? "{\"errcode\":48001,\"errmsg\":\"api unauthorized\"}" : wx);
		} else if (path.startsWith("/pay/")) {
			out = bytes("<xml><return_code>FAIL</return_code><return_msg>NOTPAY</return_msg></xml>");
		} else if (path.startsWith("/upyun/")) {
			if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
				files.put(path, in);
				out = new byte[0];
			} else {
				out = files.get(path);
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			}
		} else if (path.equals("/shorturl/apis/authorize/getCode")) {
			out = bytes("{\"status\":1,\"info\":\"ok\",\"data\":\"standin-code\"}");
		} else if (path.equals("/shorturl/apis/authorize/getAccessToken")) {
			long expire = System.currentTimeMillis() + 3600000L;
			out = bytes("{\"status\":1,\"info\":\"ok\",\"data\":{\"access_token\":\"standin-token\",\"expire_time\":\""
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expire)) + "\",\"expire_timestamp\":" + expire / 1000 + "}}");
		} else if (path.equals("/shorturl/apis/urls/add")) {
			out = bytes("{\"status\":1,\"info\":\"ok\",\"data\":{\"short_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/s/"
					+ seq.incrementAndGet() + "\"}}");
		} else {
			status = 404;
			out = new byte[0];
		}
		if (path.startsWith("/pay/"))
			ex.getResponseHeaders().set("Content-Type", "text/plain");
		else if (out.length > 0 && out[0] == '{')
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
