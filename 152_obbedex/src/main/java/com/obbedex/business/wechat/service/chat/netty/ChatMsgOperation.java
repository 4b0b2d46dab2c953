/*
 * Maps chat operation codes to handler classes and hands out instances built by the injector. init
 * scans a package, skips abstract types and interfaces, and for each remaining IMsgHandler
 * implementation creates a throwaway instance only to read its op code. find then asks the Guice
 * injector for that class, so the handler it returns has its injected fields filled. init must run
 * before find.
 */
package com.obbedex.business.wechat.service.chat.netty;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obbedex.business.wechat.service.chat.constants.Constants;
import com.obbedex.business.wechat.service.chat.netty.msghandle.IMsgHandler;
import com.obbedex.walnut.basicservice.common.utils.PackageUtil;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

@Singleton
public class ChatMsgOperation {

	@Inject
	Injector _injector;
	
	private Map<Integer, Class<IMsgHandler>> ops = Maps.newConcurrentMap();

	public IMsgHandler find(Integer op) {
		Class<IMsgHandler> handlerClass = ops.get(op);
		return _injector.getInstance((handlerClass));
	}

	public void init() throws Exception {
		Set<Class<?>> classSet =PackageUtil.getPackageClasses(Constants.CHAT_SCAN_PACKAGE, null);
		
		for (Class<?> clazz : classSet) {
			if (Modifier.isAbstract(clazz.getModifiers()) || clazz.isInterface()) {
                continue;
            }
			if (Modifier.isAbstract(clazz.getModifiers())) {
				continue;
			}
			if (!IMsgHandler.class.isAssignableFrom(clazz)) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<IMsgHandler> msgclass = (Class<IMsgHandler>) clazz;
            // The class needs a no-argument constructor; this instance receives no injection and
            // is discarded once op() is read.
            IMsgHandler msgInstance = msgclass.newInstance();
			// If two handlers return the same code, whichever the scan yields last replaces the
			// other.
			ops.put(msgInstance.op(), msgclass);
		}
		
	}
}
