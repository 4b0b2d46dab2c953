/*
 * Serves the WeChat open-platform component endpoints under /wechatproxy/wechat. authrouter
 * redirects a user to WeChat's authorization page with a callback that carries the user session as
 * state. authorizationCallBack exchanges the returned code for an authorizer token and queues
 * ComponentAuthAsyncImpl with that state. event verifies and decrypts the platform's push events
 * (verify tickets, grants, revocations). msg verifies, decrypts and dispatches messages for
 * authorized accounts, then returns the dispatcher's reply and refreshes the sender's user record
 * in the background. Most failure paths still answer 200 with "success".
 */
package com.obbedex.housekeeping.wechat.modules.component.controller;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.component.ComponentMessage;
import com.foxinmy.weixin4j.mp.model.ComponentAuthorizerToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.SingleResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.socket.WeixinMessageTransfer;
import com.foxinmy.weixin4j.type.EncryptType;
import com.foxinmy.weixin4j.util.AesToken;
import com.foxinmy.weixin4j.util.MessageUtil;
import com.foxinmy.weixin4j.util.ServerToolkits;
import com.foxinmy.weixin4j.xml.EncryptMessageHandler;
import com.foxinmy.weixin4j.xml.MessageTransferHandler;
import com.foxinmy.weixin4j.xml.XmlStream;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.wechat.common.controller.BaseController;
import com.obbedex.housekeeping.wechat.common.utils.wechat.AesException;
import com.obbedex.housekeeping.wechat.common.utils.wechat.WXBizMsgCrypt;
import com.obbedex.housekeeping.wechat.modules.component.async.ComponentAuthAsyncImpl;
import com.obbedex.housekeeping.wechat.modules.component.logic.IWechatMsgDispatchLogic;
import com.obbedex.housekeeping.wechat.modules.component.logic.impl.WechatMsgDispatchLogicImpl;
import com.obbedex.housekeeping.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.housekeeping.wechat.service.common.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.io.StringReader;
import java.net.URI;
import java.text.MessageFormat;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Path("/wechatproxy/wechat")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class ComponentController extends BaseController {
	protected static final Logger logger = LoggerFactory
			.getLogger(ComponentController.class);

	@Inject
	IWechatMsgDispatchLogic _wechatMsgDispatchLogic;

	@Inject
	IPlatformUserService _platformUserService;

	@Inject
	Injector _injector;

	/**
	 * Returns the text of the first element named tagName anywhere under the root. Any failure
	 * yields null: a parse error, or a missing tag, where item(0) is null and the resulting
	 * exception is caught.
	 */
	private static String getWeixinAppId(String xmltext, String tagName)
			throws AesException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// incoming XML is untrusted, so DOCTYPE declarations are refused
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader sr = new StringReader(xmltext);
			InputSource is = new InputSource(sr);
			Document document = db.parse(is);

			Element root = document.getDocumentElement();
			NodeList nodelist2 = root.getElementsByTagName(tagName);
			String appId = nodelist2.item(0).getTextContent();

			return appId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The callback URL is built from the component app id and the session. A null session becomes
	 * "1", so the callback carries state=1, which ComponentAuthAsyncImpl later treats as having no
	 * user.
	 */
	@GET
	@Path("{componetAppId}/authrouter")
	@Produces(MediaType.APPLICATION_JSON)
	public Response authrouter(@Context final HttpRequest request,
			@PathParam("componetAppId") final String componetAppId,
			@QueryParam("userSession") final String sessionId,
			@Context final HttpResponse response) {

		try {
			String callbackFormat = "http://open.component.example/wechat/authorization/{0}/callback?state={1}";

			String userSessionId = sessionId;
			if (userSessionId == null) {
				userSessionId = "1";
			}
			String callBack = MessageFormat.format(callbackFormat, componetAppId,
					userSessionId);

			String authURL = _wechatLogic.getComponentProxy()
					.getComponentAuthorizationURL(componetAppId,
							callBack, "1");

			logger.info("{} -- {}", sessionId, authURL);
			// On success the browser is sent on with a 307 redirect. Any exception instead falls
			// through to a plain 200 response with body "test".
			return Response.temporaryRedirect(new URI(authURL)).build();
		} catch (Exception er) {
			logger.error(er.getMessage(), er);
		}
		return Response.ok("test").build();

	}

	/**
	 * Component push events carry an AppId tag. Other messages are matched through ToUserName,
	 * which is looked up as an origin id, and the app id is then taken from the stored account. An
	 * unknown account is answered "success" without any processing.
	 */
	@POST
	@Path("event")
	@Produces(MediaType.APPLICATION_ATOM_XML)
	public Response event(@Context final HttpRequest request,
			@QueryParam("nonce") final String nonce,
			@QueryParam("timestamp") final String timestamp,
			@QueryParam("signature") final String signature,
			@QueryParam("msg_signature") final String msgSignature,
			String componentMessage, @Context final HttpResponse response) {

		try {
			// 消息是否可信
			boolean isValid = true;
			WeixinAccountEntity accountEntity = null;
			String tagId = getWeixinAppId(componentMessage, "AppId");
			String componetAppId = tagId;
			if (StringUtils.isBlank(tagId)) {
				tagId = getWeixinAppId(componentMessage, "ToUserName");
				accountEntity = _wechatLogic.getAccountByOrginId(tagId);
				if (accountEntity != null) {
					componetAppId = accountEntity.getWeixinId();
				}
			} else {
				accountEntity = _wechatLogic.getWeixinAccount(componetAppId);
			}
			if (accountEntity == null) {
				GlobalServiceImpl.ErrorLogger.error("{} 没有找到公众号or第3方公号平台信息", componetAppId);
				return Response.ok("success").build();
			}

			// The expected signature is computed from the account token, timestamp and nonce. A
			// missing or different signature query parameter rejects the message.
			String sign = MessageUtil.signature(accountEntity.getToken(),
					timestamp, nonce);
			if (StringUtils.isEmpty(signature) || !sign.equals(signature)) {
				isValid = false;
			}

			if (!isValid) {
				GlobalServiceImpl.ErrorLogger.error("{} 第3方平台公号消息事件认证失败", componetAppId);
				return Response.ok("success").build();
			}

			// tagId is handed to the decryptor as the app id; in the ToUserName case that is the
			// origin id, not the app id.
			WXBizMsgCrypt pc = new WXBizMsgCrypt(accountEntity.getToken(),
					accountEntity.getAesKey(), tagId);

			String xml = pc.decryptMsg(msgSignature, timestamp, nonce,
					componentMessage);
			ComponentMessage msg = (ComponentMessage) XmlStream
					.fromXML(xml, ComponentMessage.class);
			// A verify ticket is cached per component app id. A grant stores its auth code. A
			// revocation deletes only the link for the named app, leaving the account entity in
			// place. An update event changes nothing.
			if (msg.getEventType().equals("component_verify_ticket")) {
				// 保存ticket
				_wechatLogic.getComponentProxy().cacheComponentTicket(
						componetAppId, msg.getVerifyTicket());

				logger.info("{}  appid:{} cachingticket: {} ",
						msg.getEventType(), componetAppId,
						msg.getVerifyTicket());
			} else if (msg.getEventType().equals("authorized")) {
				// 更新 authCode
				_wechatLogic.setComponentAuthCode(msg.getAuthCode());
			} else if (msg.getEventType().equals("unauthorized")) {
				// 取消授权

				WeixinAuthLinkEntity authLink = _wechatLogic
						.getWeixinAuthLinkService().getAuthLink(componetAppId,
								msg.getAuthAppId());

				if (authLink != null) {
					_wechatLogic.getWeixinAuthLinkService().delete(
							authLink.getId());
				}
			} else if (msg.getEventType().equals("updateauthorized")) {
				// 授权更新

			}

			logger.info(JSONUtil.obj2Json(msg));
		} catch (Exception er) {
			logger.error(er.getMessage(), er);
			logger.error(componentMessage);
		}
		// The response is "success" even after an exception, which is only logged together with
		// the raw body.
		return Response.ok("success").build();
	}
 

	/**
	 * The component account is looked up with a null argument, not by APPID, and its token checks
	 * the signature. APPID selects only the AES token for the request and the account used for the
	 * user lookup.
	 */
	@POST
	@Path("msg/{APPID}/callback")
	@Produces(MediaType.APPLICATION_JSON)
	public Response msg(@Context final HttpRequest request,
			@PathParam("APPID") final String APPID,
			@QueryParam("encrypt_type") final String encrypt_type,
			@QueryParam("nonce") final String nonce,
			@QueryParam("timestamp") final String timestamp,
			@QueryParam("signature") final String signature,
			@QueryParam("msg_signature") final String msgSignature,
			@QueryParam("openid") final String openid, String msg,
			@Context final HttpResponse response) {

		String messageContent = "";
		try {

			if (StringUtils.isBlank(APPID)) {
				log(request);
				GlobalServiceImpl.ErrorLogger.error("错误 callback APPID");
				return Response.ok("success").build();
			}


			WeixinAccountEntity componentAccount = _wechatLogic.getComponentAccount(null);

			if (componentAccount == null) {
				GlobalServiceImpl.ErrorLogger.error("{} 没有找到公众号or第3方公号平台信息", APPID);
				return Response.ok("success").build();
			}
			final String componetAppId = componentAccount.getWeixinId();

			boolean isValid = true;

			String sign = MessageUtil.signature(componentAccount.getToken(),
					timestamp, nonce);
			if (StringUtils.isEmpty(signature) || !sign.equals(signature)) {
				isValid = false;
			}

			if (!isValid) {
				GlobalServiceImpl.ErrorLogger.error("第3方平台公号消息事件认证失败 {}", componetAppId);
				return Response.ok("success").build();
			}

			messageContent = msg;
			if (!ServerToolkits.isBlank(msg)) {
				// Only "aes" triggers decryption, using the component's app id and key. Otherwise
				// messageContent stays the raw body. A null encrypt_type throws here and ends in
				// the catch.
				if (encrypt_type.equals("aes")) {
					if (ServerToolkits.isBlank(componentAccount.getAesKey())) {
						throw new RuntimeException(
								"EncodingAESKey not be empty in safety(AES) mode");
					}
					EncryptMessageHandler encryptHandler = EncryptMessageHandler
							.parser(msg);
					String encryptContent = encryptHandler.getEncryptContent();
					messageContent = MessageUtil.aesDecrypt(componetAppId,
							componentAccount.getAesKey(), encryptContent);
				}
			}

			// The parameter is upper-cased before the enum lookup, e.g. "aes" becomes AES. An
			// unknown value throws IllegalArgumentException and the request ends with "success".
			EncryptType encryptType = EncryptType.valueOf(encrypt_type
					.toUpperCase());
			WeixinRequest weixinRequest = new WeixinRequest(null, null, "",
					encryptType, "", timestamp, nonce, signature, msgSignature,
					messageContent, msg,
					_wechatLogic.getAesToken(APPID) );

			WeixinMessageTransfer msgTransfer = MessageTransferHandler
					.parser(weixinRequest);
			
			// The message is dispatched before the transfer's null check. No reply or no parsed
			// transfer means a bare "success".
			final WeixinResponse resp = _wechatMsgDispatchLogic.dispatch(
					weixinRequest, msgTransfer);

			if (msgTransfer == null) {
				logger.info("msgTransfer is null");
			}

			if (resp == null || msgTransfer == null) {
				return Response.ok("success").build();
			}

			// The reply is encrypted with the component's AES token, whereas the request was built
			// with APPID's token.
			final AesToken aesToken = _wechatLogic.getAesToken(componetAppId);

			// The user refresh runs on a separate executor, so the reply below does not wait for
			// it. It fetches the sender by open id through the proxy for the component and APPID
			// pair, then queues a user update under the component's org. Failures are only logged.
			GlobalServiceImpl.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						WeixinProxy weixinProxy = _wechatLogic.getMp(
								componentAccount.getWeixinId(), APPID);
						User user = weixinProxy.getUser(msgTransfer.getFromUserName());
						WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(
								_injector, APPID, user, "",
								componentAccount.getOrgId(), componentAccount.getOrgType());
						GlobalServiceImpl.getIoOperationService().execute(
								weixinUserOper);

					} catch (Exception er) {
						logger.error(er.getMessage(), er);
					}
				}
			});

			String content = "";
			String mediaType = "";

			// A SingleResponse goes back as plain text. Any other reply is encoded as XML together
			// with the transfer and the AES token.
			if (resp instanceof SingleResponse) {
				content = resp.toContent();
				mediaType = MediaType.TEXT_PLAIN;
			} else {
				content = WechatMsgDispatchLogicImpl.encode(resp, msgTransfer,
						aesToken);
				mediaType = MediaType.APPLICATION_XML;
			}

			return Response.ok(content, mediaType).build();

		} catch (Exception er) {
			logger.error(er.getMessage(), er);
			logger.info(messageContent);
		}
		return Response.ok("success").build();
	}


	/**
	 * Returns "success" without acting when auth_code or expires_in is missing. expires_in is only
	 * checked for presence and is otherwise unused.
	 */
	@GET
	@Path("authorization/{componetAppId}/callback")
	@Produces(MediaType.APPLICATION_JSON)
	public Response authorizationCallBack(@Context final HttpRequest request,
			@QueryParam("auth_code") final String auth_code,
			@QueryParam("expires_in") final Integer expires_in,
			@PathParam("componetAppId") final String componetAppId,
			@QueryParam("state") final String state,
			@Context final HttpResponse response) {

		try {
			if (auth_code == null || expires_in == null) {
				log(request);
				return Response.ok("success").build();
			}

			logger.info("authorization callback APPID:{} - authCode: {} state:{}",
					componetAppId, auth_code, state);

			// The cached pre-authorization code for this component is evicted, so a later
			// authorization URL has no cached code to reuse.
			_wechatLogic.getComponentProxy().component(componetAppId)
					.getPreCodeManager().evictCache();
			ComponentAuthorizerToken cat = _wechatLogic.getComponentProxy()
					.component(componetAppId)
					.exchangeAuthorizerToken(auth_code);

			// state is passed as the session id, so it is the value authrouter put into the
			// callback. The account update runs on the IO queue after this method returns.
			ComponentAuthAsyncImpl impl = new ComponentAuthAsyncImpl(_injector,
					componetAppId, state, cat);
			GlobalServiceImpl.getIoOperationService().execute(impl);

			logger.info("cat appId: {}", cat.getAppId());
		} catch (Exception er) {
			// An exception from the exchange or queueing returns "failed", the only non-"success"
			// body this endpoint sends.
			logger.error(er.getMessage(), er);
			return Response.ok("failed").build();
		}

		return Response.ok("success").build();
	}
}
