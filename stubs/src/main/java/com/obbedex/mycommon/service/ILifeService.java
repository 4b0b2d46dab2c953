// Stand-in for the maker's framework: a named service with a Guava life cycle.
package com.obbedex.mycommon.service;

import com.google.common.util.concurrent.Service;

public interface ILifeService extends Service {

	String getName();
}
