// Stand-in for the outside HTTP services commonservice calls (WeChat API and Pay, QQ cloud SMS gateway, UpYun, 0x3.me short URLs) on 127.0.0.1.
package com.obbedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths as the shipped settings name them: /wx (WeChat API), /open (WeChat sign-in pages), /pay (WeChat Pay),
 * /sms, /upyun, /shorturl. Sign-in answers not authorised and pay answers not paid, unless a test sets an
 * answer for the path with {@link #answer}.
 */
public class OutsideStandIn {

	public static final int PORT = 18600;

	private final HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final AtomicInteger seq = new AtomicInteger();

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

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] in = ex.getRequestBody().readAllBytes();
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(in, StandardCharsets.UTF_8));
		int status = 200;
		byte[] out;
		String answer = answers.get(path);
		if (answer != null) {
			out = bytes(answer);
		} else if (path.startsWith("/sms")) {
			out = bytes("{\"result\":0,\"errmsg\":\"OK\",\"ext\":\"\",\"sid\":\"standin-" + seq.incrementAndGet() + "\",\"fee\":1}");
		} else if (path.equals("/wx/cgi-bin/ticket/getticket")) {
			out = bytes("{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"standin-ticket-" + seq.incrementAndGet() + "\",\"expires_in\":7200}");
		} else if (path.startsWith("/wx/") || path.startsWith("/open/")) {
			status = path.startsWith("/open/") ? 401 : 200;
			out = bytes("{\"errcode\":40001,\"errmsg\":\"not authorised\"}");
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
