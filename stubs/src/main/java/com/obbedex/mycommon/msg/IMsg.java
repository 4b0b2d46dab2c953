// Stand-in for the maker's framework: a message run by a message processor.
package com.obbedex.mycommon.msg;

public interface IMsg extends Runnable {

	void execute();
}
