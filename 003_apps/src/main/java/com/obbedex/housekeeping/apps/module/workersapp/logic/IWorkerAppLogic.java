/*
 * Empty interface with no methods, bound to WorkerAppLogicImpl in WebServiceModule.
 */
package com.obbedex.housekeeping.apps.module.workersapp.logic;

public interface IWorkerAppLogic {

}
