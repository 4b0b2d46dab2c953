// Stand-in for the maker's framework: one worker thread running queued messages in FIFO order.
package com.obbedex.mycommon.msg;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueMsgProcessor implements IMsgProcessor {

	private static final Logger logger = LoggerFactory.getLogger(QueueMsgProcessor.class);

	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	private final Thread worker;
	private volatile boolean running = true;

	public QueueMsgProcessor(String threadName) {
		worker = new Thread(this::loop, threadName);
		worker.setDaemon(true);
	}

	@Override
	public void put(Runnable msg) {
		queue.add(msg);
	}

	/** Messages put before start() wait in the queue. */
	@Override
	public synchronized void start() {
		if (worker.getState() == Thread.State.NEW) {
			worker.start();
		}
	}

	@Override
	public void stop() {
		running = false;
		worker.interrupt();
	}

	public int getQueueLength() {
		return queue.size();
	}

	private void loop() {
		while (running) {
			Runnable msg;
			try {
				msg = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				msg.run();
			} catch (Throwable t) {
				logger.error(worker.getName() + " message failed", t);
			}
		}
	}
}
