// Stand-in for the maker's hand-written Ice client of the center (adapter 32codeCenterAdapter); endpoints from system property zeroc.center.endpoints.
package com.obbedex.data.poxy.client;

import com.obbedex.data.center.zeroc.core.centerCore.coreOrderPoxyPrx;
import com.obbedex.data.poxy.zeroc.service.bookService.bookServiceProxyPrx;
import com.obbedex.data.poxy.zeroc.service.comService.comServicePoxyPrx;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPayPoxyPrx;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.ObjectPrx;
import com.zeroc.Ice.Util;

public class ZerocCenterRPCClient {
	public static final String ENDPOINTS_PROPERTY = "zeroc.center.endpoints";
	public static final String DEFAULT_ENDPOINTS = "tcp -h 127.0.0.1 -p 10050";

	private Communicator _communicator;

	private synchronized ObjectPrx proxy(String identity) {
		if (_communicator == null) {
			_communicator = Util.initialize();
		}
		return _communicator.stringToProxy(identity + ":" + System.getProperty(ENDPOINTS_PROPERTY, DEFAULT_ENDPOINTS));
	}

	public comServicePoxyPrx getRPC() {
		return comServicePoxyPrx.uncheckedCast(proxy("mumuCenterPoxyService"));
	}

	public bookServiceProxyPrx getBookServicePrx() {
		return bookServiceProxyPrx.uncheckedCast(proxy("bookPoxyService"));
	}

	public cmbPayPoxyPrx getCmbPayPrx() {
		return cmbPayPoxyPrx.uncheckedCast(proxy("payPoxyService"));
	}

	public coreOrderPoxyPrx getCoreOrderPrx() {
		return coreOrderPoxyPrx.uncheckedCast(proxy("coreOrderPoxyService"));
	}
}
