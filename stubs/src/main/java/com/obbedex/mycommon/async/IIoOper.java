// Stand-in for the maker's framework: an IO operation run by IIoOperServ.
package com.obbedex.mycommon.async;

public interface IIoOper {

	int doIo();
}
