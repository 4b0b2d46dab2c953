// Stand-in for the maker's framework: a message doing IO work, routed to the IO processor.
package com.obbedex.mycommon.msg;

public abstract class IoOperMsg implements IMsg {

	@Override
	public void run() {
		execute();
	}
}
