// Hook for the WeChat hosts weixin4j writes in its own code (URLConsts: component, authorizer and client-credential
// tokens, JS ticket, pre-auth code, component login page): sent to the hosts its weixin.properties names instead.
package com.obbedex.standin;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.http.AbstractHttpClient;
import com.foxinmy.weixin4j.http.HttpClient;
import com.foxinmy.weixin4j.http.HttpClientException;
import com.foxinmy.weixin4j.http.HttpParams;
import com.foxinmy.weixin4j.http.HttpRequest;
import com.foxinmy.weixin4j.http.HttpResponse;
import com.foxinmy.weixin4j.http.factory.HttpClientFactory;
import com.foxinmy.weixin4j.model.Token;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.model.WeixinMpAccount;

import java.util.ResourceBundle;

/**
 * https://api.weixin.qq.com and https://mp.weixin.qq.com/cgi-bin become weixin4j-mp's api_base_url and mp_base_url
 * (its own defaults are those hosts; commonservice's com/foxinmy/weixin4j/mp/api/weixin.properties sets them).
 */
public class WeixinHosts extends HttpClientFactory {

	private static final ResourceBundle MP = ResourceBundle.getBundle("com/foxinmy/weixin4j/mp/api/weixin");

	private final HttpClientFactory inner;

	private WeixinHosts(HttpClientFactory inner) {
		this.inner = inner;
	}

	/** Hands weixin4j this factory around its own, once per JVM. */
	public static synchronized void install() {
		if (!(getDefaultFactory() instanceof WeixinHosts)) {
			setDefaultFactory(new WeixinHosts(getDefaultFactory()));
		}
	}

	/** The address with the WeChat hosts replaced by the configured ones. */
	public static String rewrite(String url) {
		return url.replace("https://api.weixin.qq.com", MP.getString("api_base_url"))
				.replace("https://mp.weixin.qq.com/cgi-bin", MP.getString("mp_base_url"));
	}

	@Override
	public HttpClient newInstance(HttpParams params) {
		HttpClient client = inner.newInstance(params);
		return new AbstractHttpClient() {
			@Override
			public HttpResponse execute(HttpRequest request) throws HttpClientException {
				HttpRequest to = new HttpRequest(request.getMethod(), rewrite(request.getURI().toString()));
				to.setEntity(request.getEntity());
				to.setHeaders(request.getHeaders());
				return client.execute(to);
			}
		};
	}

	/** The component proxy whose login page (a browser address, not fetched by weixin4j) is on the configured host. */
	public static class ComponentProxy extends WeixinComponentProxy {

		public ComponentProxy(WeixinMpAccount account, CacheStorager<Token> cache) {
			super(account, cache);
		}

		@Override
		public String getComponentAuthorizationURL(String componentId, String redirectUri, String state) throws WeixinException {
			return rewrite(super.getComponentAuthorizationURL(componentId, redirectUri, state));
		}
	}
}
