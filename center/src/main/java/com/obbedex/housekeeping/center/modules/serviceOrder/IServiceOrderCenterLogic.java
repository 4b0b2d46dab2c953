/*
 * Declares no methods, so implementing it adds only this type.
 */
package com.obbedex.housekeeping.center.modules.serviceOrder;

public interface IServiceOrderCenterLogic {
}
