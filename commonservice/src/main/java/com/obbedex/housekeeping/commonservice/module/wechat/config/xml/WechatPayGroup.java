/*
 * JAXB model of a root element that holds several payment configurations. On read,
 * ServerMapAdapter turns the repeated server elements into a map keyed by each element's account
 * id. On write, it turns the map values back into that list.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.config.xml;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 多支付配置的节点信息
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "root")
public class WechatPayGroup {

	/**
	 * Keys are account ids, and the adapter's map replaces this default on unmarshal.
	 */
	@XmlJavaTypeAdapter(ServerMapAdapter.class)
	private Map<String, WechatPayElement> servers=Maps.newHashMap();

	public Map<String, WechatPayElement> getServers() {
		return servers;
	}
	public void setServers(Map<String, WechatPayElement> servers) {
		this.servers = servers;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ServerConfigType {
		@XmlElement(name = "server")
		private List<WechatPayElement> servers;

		public List<WechatPayElement> getServers() {
			return servers;
		}

		public void setServers(List<WechatPayElement> servers) {
			this.servers = servers;
		}
	}

	public final static class ServerMapAdapter extends
			XmlAdapter<ServerConfigType, Map<String, WechatPayElement>> {

		@Override
		public Map<String, WechatPayElement> unmarshal(ServerConfigType v)
				throws Exception {
			// Builds a fresh map. An account id that appears twice makes Preconditions throw
			// IllegalArgumentException naming that id, so duplicate servers are never silently
			// merged.
			Map<String, WechatPayElement> map = Maps.newHashMap();
			for (WechatPayElement p : v.getServers()) {
				Preconditions.checkArgument(!map.containsKey(p.getAccountId()),
						"Duplicate key %s", p.getAccountId());
				map.put(p.getAccountId(), p);
			}
			return map;
		}

		@Override
		public ServerConfigType marshal(Map<String, WechatPayElement> v)
				throws Exception {
			// Element order follows the map's iteration order, which for the HashMap built on
			// unmarshal is unspecified.
			List<WechatPayElement> list = Lists.newArrayList();
			Set<Map.Entry<String, WechatPayElement>> entrys = v.entrySet();
			for (Map.Entry<String, WechatPayElement> entry : entrys) {
				list.add(entry.getValue());
			}
			ServerConfigType conf = new ServerConfigType();
			conf.setServers(list);
			return conf;
		}
	}

}
