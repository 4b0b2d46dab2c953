/*
 * IO operation whose doIo does no work and always returns 0.
 */
package com.obbedex.business.center.modules.dispatch.async;

import com.obbedex.mycommon.async.IIoOper;

public class CheckUnDispatchOrderAsynImpl implements IIoOper {

	@Override
	public int doIo() {
		return 0;
	}
}
