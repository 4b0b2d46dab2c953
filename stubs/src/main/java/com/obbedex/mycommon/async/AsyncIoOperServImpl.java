// Stand-in for the maker's framework: queues IO operations as IoOperMsg on a message processor.
package com.obbedex.mycommon.async;

import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;

/**
 * Each operation goes to the processor as an IoOperMsg; a processor runs its queue on one thread,
 * so operations (and those sharing a bind task ID) run in the order they were added.
 * After stop() nothing more is queued: operations run at once on the caller's thread.
 */
public class AsyncIoOperServImpl implements IIoOperServ {

	private final IMsgProcessor processor;
	private volatile boolean stopped;

	public AsyncIoOperServImpl(IMsgProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void execute(final IIoOper oper) {
		if (stopped) {
			oper.doIo();
			return;
		}
		processor.put(new IoOperMsg() {
			@Override
			public void execute() {
				oper.doIo();
			}
		});
	}

	@Override
	public void stop() {
		stopped = true;
	}
}
