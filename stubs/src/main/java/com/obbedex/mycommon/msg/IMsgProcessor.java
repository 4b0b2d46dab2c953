// Stand-in for the maker's framework: a queue that runs messages on its own thread.
package com.obbedex.mycommon.msg;

public interface IMsgProcessor {

	void put(Runnable msg);

	void start();

	void stop();
}
