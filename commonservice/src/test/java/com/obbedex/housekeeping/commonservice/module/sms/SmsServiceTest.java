/*
 * Builds an injector from only the Redis and SMS modules and takes the ISMS registered as
 * ISMS.SMS_DEFAULT under @ServiceSms. The tests check verification codes and refusals against the
 * requests the gateway records. gatewayRefusalIsReported changes the /sms answer and sets the
 * success answer again in finally, since the gateway and ISMS are shared by both tests.
 */
package com.obbedex.housekeeping.commonservice.module.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.util.Types;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.standin.OutsideStandIn;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SMS verification codes through commonservice's own modules (sms/sms-servers.xml), sent to the gateway stand-in
 * and kept in Redis.
 */
public class SmsServiceTest {

	private static OutsideStandIn gateway;
	private static ISMS sms;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void setUp() throws Exception {
		gateway = OutsideStandIn.start(OutsideStandIn.PORT);
		Injector injector = Guice.createInjector(StaticModuleFactory.BASIC_MODULE_REDIS_CONF,
				StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE, CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF,
				CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);
		INameResourceService<ISMS> service = (INameResourceService<ISMS>) injector.getInstance(
				Key.get(Types.newParameterizedType(INameResourceService.class, ISMS.class), ServiceSms.class));
		// One lookup by the default name; both tests use this same ISMS.
		sms = service.get(ISMS.SMS_DEFAULT);
	}

	@AfterClass
	public static void tearDown() {
		gateway.stop();
	}

	@Test
	public void codeIsSentToGatewayAndValidOnce() {
		String tel = "13800000001";
		// Asks for a code of length 6. The last recorded request must be a POST to /sms carrying
		// both the tel and that code.
		String code = sms.sendVerificationCode(tel, 6);
		assertNotNull(code);
		assertEquals(6, code.length());
		List<String> requests = gateway.requests();
		String sent = requests.get(requests.size() - 1);
		assertTrue(sent, sent.startsWith("POST /sms?") && sent.contains(tel) && sent.contains(code));

		// Validation rejects a different code, accepts the sent one once, then rejects it on
		// reuse.
		assertFalse(sms.smsValidate(tel, "x" + code));
		assertTrue(sms.smsValidate(tel, code));
		assertFalse("a code is used once", sms.smsValidate(tel, code));
	}

	@Test
	public void gatewayRefusalIsReported() throws Exception {
		// After a result 1016 refusal, sendMsg reports false and sendVerificationCode returns null
		// instead of a code.
		gateway.answer("/sms", "{\"result\":1016,\"errmsg\":\"mobile format error\"}");
		try {
			assertFalse(sms.sendMsg("123", "hello", null));
			assertNull(sms.sendVerificationCode("13800000002", 6));
		} finally {
			gateway.answer("/sms", "{\"result\":0,\"errmsg\":\"OK\"}");
		}
	}
}
