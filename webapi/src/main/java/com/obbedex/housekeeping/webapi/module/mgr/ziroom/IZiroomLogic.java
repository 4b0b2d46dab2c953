/*
 * Declares no methods, so implementing it adds no behaviour or contract.
 */
package com.obbedex.housekeeping.webapi.module.mgr.ziroom;

public interface IZiroomLogic {
}
