/*
 * Boots KFChatApp once through its main method on a background thread, then drives it the way
 * clients would: over socket.io on port 9092 as an agent and a customer, and through the Ice room
 * proxy on port 10060. Test data is seeded through the running app's own injector. Each agent user
 * is saved, and its token is written into Redis where the server looks it up. Each customer is
 * saved and gets a generated token. The helpers connect, emit and poll make the asynchronous
 * socket.io flow step-wise: emit blocks until the server acks, events are queued, and poll waits
 * for a named event. All tests share the one app instance and use System.nanoTime values to keep
 * their users, corps and tokens apart.
 */
package com.obbedex.housekeeping.kfchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.PlatformUserServiceImpl;
import com.obbedex.housekeeping.kfchat.zeroc.kfchat.MessageReceiverPrx;
import com.obbedex.housekeeping.kfchat.zeroc.kfchat.RoomPrx;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Util;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts KFChatApp as main does (MariaDB and Redis on 127.0.0.1) and talks to it over socket.io and Ice. */
public class KFChatAppTest {
	/**
	 * Taken from the running app, so the seeded users and Redis keys live in the same services and
	 * stores the server reads.
	 */
	static Injector injector;
	/**
	 * A client-side communicator, separate from the app's; it is used only by iceRoomAnswers and
	 * destroyed after all tests.
	 */
	static Communicator ice;

	@BeforeClass
	public static void start() throws Exception {
		// A daemon thread lets the test thread go on to poll for startup, and the JVM does not
		// wait for this thread at exit.
		Thread main = new Thread(() -> KFChatApp.main(new String[0]), "kfchat-main");
		main.setDaemon(true);
		main.start();
		// Polls every 100 ms, up to 600 times, so the app has about 60 seconds to set theApp
		// before the assert fails.
		for (int i = 0; i < 600 && KFChatApp.theApp == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("KFChatApp did not start", KFChatApp.theApp);
		injector = KFChatApp._launcher.getInjector();
		ice = Util.initialize();
	}

	@AfterClass
	public static void stop() {
		// ice stays null if start failed before Util.initialize. Only the communicator is
		// destroyed; the app's daemon thread ends with the JVM.
		if (ice != null) {
			ice.destroy();
		}
	}

	@Test
	public void iceRoomAnswers() {
		// checkedCast contacts the server to confirm the object's type, so an unreachable or wrong
		// endpoint fails here rather than at login.
		RoomPrx room = RoomPrx.checkedCast(ice.stringToProxy("kfchatRoom:tcp -h 127.0.0.1 -p 10060"));
		// uncheckedCast sends nothing, so no receiver has to listen on port 10061 for login to
		// accept the proxy.
		MessageReceiverPrx receiver = MessageReceiverPrx.uncheckedCast(ice.stringToProxy("receiver:tcp -h 127.0.0.1 -p 10061"));
		// A fresh name on each run, so a login left over from an earlier run cannot make the first
		// login return false.
		String user = "u" + System.nanoTime();
		assertTrue(room.login(user, receiver));
		// A second login of the same name must be refused. After logout at the next line, the same
		// name is accepted again.
		assertFalse(room.login(user, receiver));
		room.logout(user);
		assertTrue(room.login(user, receiver));
	}

	/** Agent token and customer token of a new corp, the agent signed in in Redis as the admin web does. */
	static String[] agentAndCustomer() throws Exception {
		// The corp id is unique per call, so each test gets its own agent and customer and sees no
		// other test's history.
		long corpId = System.nanoTime();
		PlatformUserEntity kf = new PlatformUserEntity();
		kf.setCorpId(corpId);
		kf.setUserName("agent");
		kf = injector.getInstance(IPlatformUserService.class).add(kf);
		String kfToken = "kf" + System.nanoTime();
		INameResourceService<IRedis> redis = injector.getInstance(Key.get(new TypeLiteral<INameResourceService<IRedis>>() {}, ServiceRedis.class));
		// Stores the agent's id under the token key built from TOKEN_USER_NAME, with a 600-second
		// lifetime. The server resolves kf/login tokens through this key.
		redis.get("core_cache_group_entity_0").set(String.format(PlatformUserServiceImpl.TOKEN_USER_NAME, kfToken), "" + kf.getId(), 600);
		IOrgUser4WeixinService wxService = injector.getInstance(IOrgUser4WeixinService.class);
		OrgUser4WechatEntity customer = new OrgUser4WechatEntity();
		customer.setCorpId(corpId);
		customer.setUserName("customer");
		customer = wxService.add(customer);
		// Index 0 is the agent token and index 1 the customer token; the tests rely on this order.
		return new String[] { kfToken, wxService.genUserToken(customer) };
	}

	@Test
	public void agentAndCustomerExchangeMessages() throws Exception {
		String[] tokens = agentAndCustomer();
		String kfToken = tokens[0], userToken = tokens[1];
		BlockingQueue<Object> kfEvents = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> userEvents = new LinkedBlockingQueue<Object>();
		Socket kfSocket = connect(kfEvents, "msg", "msg_user_state", "msg_user_msgs_list");
		Socket userSocket = connect(userEvents, "msg");
		try {
			// Waiting for the login ack first means the agent is registered before the customer's
			// message arrives, so that message is routed to this socket.
			emit(kfSocket, "kf/login", kfToken);
			emit(userSocket, "user/msg", userToken, "hello agent");
			// The state event is a JSON string. Its userId is how the agent addresses this
			// customer in kf/2cmsg and in the history request.
			String state = (String) poll(kfEvents, "msg_user_state");
			String userId = JSONObject.parseObject(state).getString("userId");
			assertEquals("customer", JSONObject.parseObject(state).getString("userName"));
			assertEquals("hello agent", poll(kfEvents, "msg"));

			emit(kfSocket, "kf/2cmsg", kfToken, userId, "hello customer");
			assertEquals("hello customer", poll(userEvents, "msg"));

			// The trailing arguments 0 and 10 are the start and page size. The two entries
			// expected are the customer's message and the agent's reply.
			emit(kfSocket, "kf/history/msglist", kfToken, userId, 0, 10);
			JSONArray history = (JSONArray) poll(kfEvents, "msg_user_msgs_list");
			assertEquals(2, history.length());
		} finally {
			kfSocket.close();
			userSocket.close();
		}
	}

	@Test
	public void historyKeepsMessagesSentWithNoAgentAndPagesBySize() throws Exception {
		String[] tokens = agentAndCustomer();
		BlockingQueue<Object> kfEvents = new LinkedBlockingQueue<Object>();
		// The customer socket listens for no events; it only sends.
		Socket kfSocket = connect(kfEvents, "msg_user_state", "msg_user_msgs_list"), userSocket = connect(new LinkedBlockingQueue<Object>());
		try {
			// This message is sent before any agent has logged in, yet it still counts in the
			// history: two entries with size 10, one with size 1.
			emit(userSocket, "user/msg", tokens[1], "anyone there?");
			emit(kfSocket, "kf/login", tokens[0]);
			emit(userSocket, "user/msg", tokens[1], "hello");
			String userId = JSONObject.parseObject((String) poll(kfEvents, "msg_user_state")).getString("userId");
			emit(kfSocket, "kf/history/msglist", tokens[0], userId, 0, 10);
			assertEquals(2, ((JSONArray) poll(kfEvents, "msg_user_msgs_list")).length());
			emit(kfSocket, "kf/history/msglist", tokens[0], userId, 0, 1);
			assertEquals(1, ((JSONArray) poll(kfEvents, "msg_user_msgs_list")).length());
		} finally {
			kfSocket.close();
			userSocket.close();
		}
	}

	@Test
	public void reconnectedAgentAndCustomerKeepChatting() throws Exception {
		String[] tokens = agentAndCustomer();
		BlockingQueue<Object> kfEvents = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> userEvents = new LinkedBlockingQueue<Object>();
		// The old sockets stay open while the same agent and customer connect again. The
		// assertions check that traffic reaches the newer sockets.
		Socket kfOld = connect(new LinkedBlockingQueue<Object>()), userOld = connect(new LinkedBlockingQueue<Object>());
		Socket kfSocket = connect(kfEvents, "msg_user_state", "msg"), userSocket = connect(userEvents, "msg");
		try {
			emit(kfOld, "kf/login", tokens[0]);
			emit(userOld, "user/msg", tokens[1], "first");
			emit(kfSocket, "kf/login", tokens[0]);
			emit(userSocket, "user/msg", tokens[1], "again");
			String userId = JSONObject.parseObject((String) poll(kfEvents, "msg_user_state")).getString("userId");
			assertEquals("again", poll(kfEvents, "msg"));
			emit(kfSocket, "kf/2cmsg", tokens[0], userId, "answer");
			assertEquals("answer", poll(userEvents, "msg"));
		} finally {
			for (Socket s : new Socket[] { kfOld, userOld, kfSocket, userSocket })
				s.close();
		}
	}

	@Test
	public void badTokenGetsTipAndIsDisconnected() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		// Listening for the disconnect event lets the test observe the server closing the
		// connection.
		Socket socket = connect(events, "tip", Socket.EVENT_DISCONNECT);
		try {
			// Sent without an ack, unlike emit(). The test depends only on the tip and disconnect
			// events.
			socket.emit("kf/login", "no-such-token");
			// Compares the server's tip text exactly, so any change to that text breaks this
			// assertion.
			assertEquals("登陆失败", poll(events, "tip"));
			assertNotNull(poll(events, Socket.EVENT_DISCONNECT));
		} finally {
			socket.close();
		}
	}

	/** Each event arrives in the queue as {name, first argument}. */
	static Socket connect(BlockingQueue<Object> events, String... names) throws Exception {
		IO.Options opts = new IO.Options();
		// forceNew gives each call its own connection instead of a shared manager. With
		// reconnection off, a dropped link stays dropped, which the disconnect test depends on.
		opts.forceNew = true;
		opts.reconnection = false;
		Socket socket = IO.socket("http://127.0.0.1:9092", opts);
		for (String name : names) {
			// An event with no arguments queues "" instead of null, so poll still returns a
			// non-null value for it.
			socket.on(name, args -> events.add(new Object[] { name, args.length > 0 ? args[0] : "" }));
		}
		// All listeners are registered before connect, so no event sent right after connecting is
		// missed.
		CountDownLatch connected = new CountDownLatch(1);
		socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
		socket.connect();
		assertTrue("socket.io did not connect", connected.await(10, TimeUnit.SECONDS));
		return socket;
	}

	/** Emits and waits for the server's ack, sent once its handler has run. */
	static void emit(Socket socket, String event, Object... args) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The Ack is appended as the last argument, which socket.io-client treats as the ack
		// callback. For example, emit(s, "kf/login", tok) sends [tok] plus the callback.
		Object[] withAck = java.util.Arrays.copyOf(args, args.length + 1);
		withAck[args.length] = (Ack) ackArgs -> done.countDown();
		socket.emit(event, withAck);
		// Returning only after the ack means the server handler has run, so the next step sees its
		// effects.
		assertTrue(event + " not acknowledged", done.await(10, TimeUnit.SECONDS));
	}

	static Object poll(BlockingQueue<Object> events, String name) throws InterruptedException {
		while (true) {
			// Each wait allows 10 seconds of silence. Events with other names are taken off the
			// queue and dropped, so a later poll cannot find them.
			Object[] e = (Object[]) events.poll(10, TimeUnit.SECONDS);
			assertNotNull("no " + name + " event", e);
			if (name.equals(e[0])) {
				return e[1];
			}
		}
	}
}
