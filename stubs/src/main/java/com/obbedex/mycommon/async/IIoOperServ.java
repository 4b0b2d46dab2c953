// Stand-in for the maker's framework: runs IO operations asynchronously.
package com.obbedex.mycommon.async;

public interface IIoOperServ {

	void execute(IIoOper oper);

	void stop();
}
