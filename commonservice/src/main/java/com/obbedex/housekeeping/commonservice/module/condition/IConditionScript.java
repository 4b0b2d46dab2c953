/*
 * Declares an empty interface with no methods, so implementing it adds nothing.
 */
package com.obbedex.housekeeping.commonservice.module.condition;

public interface IConditionScript {



}
