// Stand-in for the maker's framework: a named resource (Redis group, SMS account, ...) looked up by name.
package com.obbedex.basicservcie;

public interface INameResourceService<T> {

	T get(String name) throws Exception;
}
