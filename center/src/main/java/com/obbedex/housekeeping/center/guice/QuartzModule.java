/*
 * Builds one Quartz scheduler per injector from the properties resource named by QUARTZ_CONF, lets
 * Guice construct every job instance, and starts the scheduler only when the init stage runs its
 * registered action. Static injection registers that action while the injector is created, and the
 * Provider means the singleton is fetched only when the action runs.
 */
package com.obbedex.housekeeping.center.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * quartz模块: scheduler from classpath quartz/quartz.properties (jobs and triggers in the file it names),
 * jobs built by Guice, started in the init stage.
 */
public class QuartzModule extends AbstractModule {
	public static final String QUARTZ_CONF = "quartz/quartz.properties";

	@Override
	protected void configure() {
		// Without this request Guice never calls the static @Inject method below, so the start
		// action would not be registered and the scheduler would never start.
		requestStaticInjection(QuartzModule.class);
	}

	@Provides
	@Singleton
	Scheduler scheduler(final Injector injector) throws SchedulerException {
		Scheduler scheduler = new StdSchedulerFactory(QUARTZ_CONF).getScheduler();
		// On each firing the injector is asked for the job class, so jobs can take @Inject
		// dependencies; the Scheduler argument of the factory is not used.
		scheduler.setJobFactory((bundle, s) -> injector.getInstance(bundle.getJobDetail().getJobClass()));
		return scheduler;
	}

	@Inject
	static void applyQuartzInitHandler(@InitStage IStageActionRegistry startupRegistry, final Provider<Scheduler> scheduler) {
		startupRegistry.addAction(() -> {
			try {
				scheduler.get().start();
			} catch (SchedulerException e) {
				// A start failure is rethrown unchecked, so the init-stage action fails instead of
				// the error being swallowed.
				throw new IllegalStateException("quartz start error", e);
			}
		});
	}
}
