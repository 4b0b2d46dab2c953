// Stand-in for the maker's framework: the process-wide default message queue.
package com.obbedex.mycommon.msg;

public class MainMsgProcessor implements IMsgProcessor {

	private static final MainMsgProcessor INSTANCE = new MainMsgProcessor();

	private final QueueMsgProcessor queue = new QueueMsgProcessor("MainMsgProcessor");

	private MainMsgProcessor() {
	}

	public static MainMsgProcessor theInstance() {
		return INSTANCE;
	}

	@Override
	public void put(Runnable msg) {
		queue.put(msg);
	}

	@Override
	public void start() {
		queue.start();
	}

	@Override
	public void stop() {
		queue.stop();
	}

	public int getQueueLength() {
		return queue.getQueueLength();
	}
}
