/*
 * Ice Room servant that keeps logged-in users in a ConcurrentHashMap from user name to
 * MessageReceiverPrx. login, logout and sendMessage only read or change that map and write log
 * lines.
 */
package com.obbedex.housekeeping.kfchat.service.zeroc.rpc;

import com.obbedex.housekeeping.kfchat.zeroc.kfchat.MessageReceiverPrx;
import com.obbedex.housekeeping.kfchat.zeroc.kfchat.Room;
import com.zeroc.Ice.Current;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ice 聊天室：登录的用户及其消息接收代理
 */
public class ServicePoxyServiceImpl implements Room {
	private static final Logger logger = LoggerFactory.getLogger(ServicePoxyServiceImpl.class);

	// UserList  key: user
	private final Map<String, MessageReceiverPrx> _users = new ConcurrentHashMap<String, MessageReceiverPrx>();

	@Override
	public boolean login(String user, MessageReceiverPrx receiver, Current current) {
		// putIfAbsent makes the check-and-add one step. A name already present keeps its first
		// receiver, and login returns false.
		return _users.putIfAbsent(user, receiver) == null;
	}

	@Override
	public void logout(String user, Current current) {
		// Removing a name that is not logged in does nothing.
		_users.remove(user);
	}

	@Override
	public void sendMessage(String user, String message, Current current) {
		// Messages from users not logged in are logged as errors and dropped. For logged-in users
		// the message is only logged, and no receiver proxy is called.
		if (!_users.containsKey(user)) {
			logger.error("room user {} not logged in", user);
			return;
		}
		logger.info("room user {} msg: {}", user, message);
	}
}
