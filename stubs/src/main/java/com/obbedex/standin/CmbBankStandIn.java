// Stand-in for the CMB (China Merchants Bank) pay servers the center posts to (cmb.pay.url) on 127.0.0.1.
package com.obbedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the form field jsonRequestData ({..., reqData:{...}}) and answers {rspData:{rspCode,...}} for the
 * public key (DoBusiness.ashx, FBPK), single-order query, refund and refund list; bind card answers a page.
 * Orders are not paid unless a test calls {@link #setPaid}. It keeps its key pair so that a test can sign a notice
 * as the bank does ({@link #sign}).
 */
public class CmbBankStandIn {

	public static final int PORT = 18700;

	private static final ObjectMapper JSON = new ObjectMapper();

	private final HttpServer server;
	private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final String fbPubKey;
	private final KeyPair keys;

	private CmbBankStandIn(int port) throws IOException, NoSuchAlgorithmException {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keys = gen.generateKeyPair();
		fbPubKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException, NoSuchAlgorithmException {
		start(PORT);
	}

	public static CmbBankStandIn start(int port) throws IOException, NoSuchAlgorithmException {
		return new CmbBankStandIn(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The bank answers this order as paid from now on. */
	public void setPaid(String orderNo) {
		paidOrders.add(orderNo);
	}

	/** "uri jsonRequestData" of each request received, in order. */
	public List<String> requests() {
		return requests;
	}

	public String getFbPubKey() {
		return fbPubKey;
	}

	/** Base64 of the SHA1withRSA signature of the text (UTF-8) with the key whose public half is fbPubKey. */
	public String sign(String text) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(keys.getPrivate());
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private void handle(HttpExchange ex) throws IOException {
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String json = "{}";
		for (String pair : form.split("&")) {
			if (pair.startsWith("jsonRequestData=")) {
				json = URLDecoder.decode(pair.substring("jsonRequestData=".length()), "UTF-8");
			}
		}
		String uri = ex.getRequestURI().toString();
		requests.add(uri + " " + json);
		JsonNode req = JSON.readTree(json).path("reqData");
		String orderNo = req.path("orderNo").asText();
		boolean paid = paidOrders.contains(orderNo);
		Map<String, Object> rsp = new LinkedHashMap<String, Object>();
		String body = null;
		if (uri.endsWith("DoBusiness.ashx") && "FBPK".equals(req.path("txCode").asText())) {
			rsp.put("rspCode", "SUC0000");
			rsp.put("fbPubKey", fbPubKey);
		} else if (uri.endsWith("?QuerySingleOrder") || uri.endsWith("?DoRefund")) {
			rsp.put("rspCode", paid ? "SUC0000" : "MX8002");
			rsp.put("rspMsg", paid ? "" : "not paid");
			rsp.put("orderNo", orderNo);
			if (paid) {
				rsp.put(uri.endsWith("?DoRefund") ? "refundSerialNo" : "orderStatus",
						uri.endsWith("?DoRefund") ? req.path("refundSerialNo").asText() : "0");
			}
		} else if (uri.endsWith("?QueryRefundByDate")) {
			rsp.put("rspCode", "SUC0000");
			rsp.put("dataCount", "0");
			rsp.put("nextKeyValue", "");
		} else if (uri.endsWith("NP_BindCard.aspx")) {
			body = "<html><body>bind card</body></html>";
		} else {
			rsp.put("rspCode", "MX0001");
			rsp.put("rspMsg", "unknown request");
		}
		if (body == null) {
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			all.put("version", "1.0");
			all.put("charset", "UTF-8");
			all.put("rspData", rsp);
			body = JSON.writeValueAsString(all);
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
