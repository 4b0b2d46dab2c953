/*
 * Abstract base class that holds one final Param, built either empty or from the constructor's
 * arguments.
 */
package com.obbedex.housekeeping.basicservice.core;

import com.obbedex.mycommon.Param;

public abstract class PortPulseQueue {

	public final Param param;
	
	public PortPulseQueue(){
		param=new Param();
	}

	public PortPulseQueue(Object ... params){
		param=new Param(params);
	}
}
