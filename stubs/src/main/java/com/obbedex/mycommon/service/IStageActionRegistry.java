// Stand-in for the maker's framework: registry of actions run when the application starts (bound under @InitStage).
package com.obbedex.mycommon.service;

public interface IStageActionRegistry {

	void addAction(Runnable action);
}
