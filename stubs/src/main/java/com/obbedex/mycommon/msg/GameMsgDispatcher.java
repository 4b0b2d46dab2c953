// Stand-in for the maker's framework: routes each message to the processor registered for its type, else to the main one.
package com.obbedex.mycommon.msg;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameMsgDispatcher<P extends IMsgProcessor> implements IMsgProcessor {

	private final P mainProcessor;
	private final Map<Class<?>, IMsgProcessor> processors = new LinkedHashMap<>();

	public GameMsgDispatcher(P mainProcessor) {
		this.mainProcessor = mainProcessor;
	}

	public synchronized void registerMessageProcessor(Class<?> msgType, IMsgProcessor processor) {
		processors.put(msgType, processor);
	}

	public P getMainProcessor() {
		return mainProcessor;
	}

	@Override
	public synchronized void start() {
		mainProcessor.start();
		for (IMsgProcessor p : processors.values()) {
			p.start();
		}
	}

	@Override
	public synchronized void stop() {
		for (IMsgProcessor p : processors.values()) {
			p.stop();
		}
		mainProcessor.stop();
	}

	@Override
	public void put(Runnable msg) {
		route(msg).put(msg);
	}

	private synchronized IMsgProcessor route(Runnable msg) {
		for (Map.Entry<Class<?>, IMsgProcessor> e : processors.entrySet()) {
			if (e.getKey().isInstance(msg)) {
				return e.getValue();
			}
		}
		return mainProcessor;
	}
}
