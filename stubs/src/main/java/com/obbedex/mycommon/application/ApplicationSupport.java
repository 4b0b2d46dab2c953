// Stand-in for the maker's framework: base class of an application started by AppLauncher.
package com.obbedex.mycommon.application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.util.concurrent.AbstractService;
import com.google.inject.Module;
import com.obbedex.mycommon.service.IStageActionRegistry;

public abstract class ApplicationSupport extends AbstractService {

	final List<Module> modules = new ArrayList<>();

	private final List<Runnable> initActions = new CopyOnWriteArrayList<>();

	/** Bound under @InitStage by AppLauncher; its actions run in doStart(). */
	final IStageActionRegistry initStage = initActions::add;

	protected void addModule(Module module) {
		modules.add(module);
	}

	@Override
	protected void doStart() {
		for (Runnable action : initActions) {
			action.run();
		}
		notifyStarted();
	}

	@Override
	protected void doStop() {
		notifyStopped();
	}
}
