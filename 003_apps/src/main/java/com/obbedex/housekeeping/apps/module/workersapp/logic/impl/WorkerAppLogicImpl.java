/*
 * Empty implementation of IWorkerAppLogic that WebServiceModule binds as its service.
 */
package com.obbedex.housekeeping.apps.module.workersapp.logic.impl;

import com.obbedex.housekeeping.apps.module.workersapp.logic.IWorkerAppLogic;

public class WorkerAppLogicImpl implements IWorkerAppLogic {
}
