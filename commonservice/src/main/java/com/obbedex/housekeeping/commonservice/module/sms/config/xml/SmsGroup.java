/*
 * Maps an XML configuration document to SMS server entries keyed by account id, for JAXB binding.
 * On read, the adapter turns the wrapper holding repeated server elements into a map, which the
 * loader later queries by key. On write, the map is flattened back into that list. The map is the
 * only state and starts empty.
 */
package com.obbedex.housekeeping.commonservice.module.sms.config.xml;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "root")
public class SmsGroup {
  
	/**
	 * Intermediate JAXB shape: each server child element becomes one list entry, and the adapter
	 * converts between this list and the map.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
    public static class ServerConfigType {


        @XmlElement(name = "server")
        private List<SmsElement> servers;


        public List<SmsElement> getServers() {
            return servers;
        }

        public void setServers(List<SmsElement> servers) {
            this.servers = servers;
        }
    }

    public static final class ServerMapAdapter extends XmlAdapter<ServerConfigType, Map<String, SmsElement>> {


        @Override
        public Map<String, SmsElement> unmarshal(ServerConfigType serverConfig) throws Exception {

            Map<String, SmsElement> serverMap = Maps.newHashMap();
            // Each key comes from the element's account id. A second element with the same id
            // fails checkArgument with IllegalArgumentException rather than replacing the first;
            // for example, two servers with id a give "Duplicate key a".
            for (SmsElement server : serverConfig.getServers()) {
                Preconditions.checkArgument(
                        !serverMap.containsKey(server.getAccountId()),
                        "Duplicate key %s",
                        server.getAccountId()
                );
                serverMap.put(server.getAccountId(), server);
            }
            return serverMap;
        }


        @Override
        public ServerConfigType marshal(Map<String, SmsElement> serverMap) throws Exception {

            List<SmsElement> servers = Lists.newArrayList();
            Set<Map.Entry<String, SmsElement>> entries = serverMap.entrySet();
            // Only values are written, because each element carries its own account id; list order
            // follows HashMap iteration, not the order the file was read in.
            for (Iterator<Map.Entry<String, SmsElement>> it = entries.iterator(); it.hasNext(); ) {
                Map.Entry<String, SmsElement> entry = it.next();
                servers.add(entry.getValue());
            }
            ServerConfigType serverConfig = new ServerConfigType();
            serverConfig.setServers(servers);
            return serverConfig;
        }
    }

    @XmlJavaTypeAdapter(ServerMapAdapter.class)
    private Map<String, SmsElement> servers = Maps.newHashMap();

    public Map<String, SmsElement> getServers() {
        return servers;
    }

    public void setServers(Map<String, SmsElement> servers) {
        this.servers = servers;
    }

}
