// Stand-in for the maker's framework: Guava service base that runs execStart/execStop.
package com.obbedex.mycommon.service;

import com.google.common.util.concurrent.AbstractService;

public abstract class LifeServiceSupport extends AbstractService {

	public abstract String getName();

	protected abstract void execStart();

	protected abstract void execStop();

	@Override
	protected void doStart() {
		execStart();
		notifyStarted();
	}

	@Override
	protected void doStop() {
		execStop();
		notifyStopped();
	}
}
