/*
 * Implements the empty condition-script interface with an empty body, adding no state or behavior.
 */
package com.obbedex.housekeeping.commonservice.module.condition.script;

import com.obbedex.housekeeping.commonservice.module.condition.IConditionScript;

public class MoneyCondScriptImpl implements  IConditionScript {



}
