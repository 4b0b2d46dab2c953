// Stand-in for the maker's framework: an IO operation bound to a task ID; operations with the same ID run in the order added.
package com.obbedex.mycommon.async;

public abstract class AbstractBindTaskOper implements IIoOper {

	public abstract String getBindTaskID();
}
