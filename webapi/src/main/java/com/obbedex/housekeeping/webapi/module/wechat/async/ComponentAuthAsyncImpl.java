/*
 * Records a WeChat third-party platform authorization in the background, given the component app
 * id, an optional platform user session token and the authorizer token from the code exchange.
 * doIo runs updateAuthApp and then updateAuthLink. The first step creates or refreshes the
 * authorized account record. The second creates or refreshes the link between the component and
 * the authorized app. An exception in the first step skips the second, and every exception is only
 * logged, with 0 returned either way.
 */
package com.obbedex.housekeeping.webapi.module.wechat.async;

import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.model.ComponentAuthorizer;
import com.foxinmy.weixin4j.mp.model.ComponentAuthorizerToken;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.wechat.IWechat4WebLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAuthLinkDBLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentAuthAsyncImpl extends AbstractBindTaskOper{
	private static final Logger logger = LoggerFactory
			.getLogger(ComponentAuthAsyncImpl.class);

	final String _componetAppId;
	final String _authAppId;
	final String _platformUserSessionId;
	final ComponentAuthorizerToken _msg;
	IWechat4WebLogic _wechatLogic;
	IPlatformUserLogic _platformUserService;
	GlobalServiceImpl _globalService;
	Injector _injector;
	
	/**
	 * Resolves the services from the injector once, up front. The authorized app id is read from
	 * the token, so msg must not be null.
	 */
	public ComponentAuthAsyncImpl(Injector injector,String componetAppId,String sessionId , ComponentAuthorizerToken msg) {
		this._injector = injector;
		_wechatLogic = _injector.getInstance(IWechat4WebLogic.class);
		_componetAppId = componetAppId;
		_authAppId = msg.getAppId();
		_platformUserSessionId = sessionId;
		
		_msg = msg;
			
		_platformUserService = _injector.getInstance(IPlatformUserLogic.class);
		
		_globalService = _injector.getInstance(GlobalServiceImpl.class);
	}

	@Override
	public String getBindTaskID() {
		// The authorized app id doubles as the bind task id.
		return _authAppId;
	}
	/**
	 * The owner org comes from the platform user when the session resolves to one, otherwise from
	 * the component account. Profile data is fetched from WeChat, and the QR code image is
	 * re-hosted through the global upload service.
	 */
	private void updateAuthApp() throws Exception{
		WeixinComponentProxy _componentProxy = _wechatLogic.getComponentProxy();
		WeixinAccountEntity componetAccount = _wechatLogic.getWeixinAccount(_componetAppId);
		// An unknown component account throws IllegalArgumentException, which reaches doIo and
		// also prevents the link from being written.
		Preconditions.checkArgument(componetAccount != null);
		PlatformUserEntity platformUser = null;
		// Session ids of four characters or fewer skip the lookup, for example the default "10"
		// that the router endpoint substitutes when no session is given.
		if (StringUtils.isNoneBlank(_platformUserSessionId)&& _platformUserSessionId.length()>4) {
			platformUser = _platformUserService.getUserByToken(_platformUserSessionId);
		}
		
		boolean isnewAuthWeixin = false;
		
		WeixinAccountEntity authWeixinAcccount = _wechatLogic.getWeixinAccount(_authAppId);
		if (authWeixinAcccount == null) {
			authWeixinAcccount = new WeixinAccountEntity();
			// Records that this is a new account, so saveOrupdate is told to insert rather than
			// update.
			isnewAuthWeixin = true;
			authWeixinAcccount.setWeixinId(_authAppId);
		}
		if (platformUser!= null) {
			authWeixinAcccount.setOrgType(platformUser.getOrgType());
			authWeixinAcccount.setOrgId(platformUser.getOrgId());
		}
		else {
			authWeixinAcccount.setOrgId(componetAccount.getOrgId());
			authWeixinAcccount.setOrgType(componetAccount.getOrgType());
			logger.info("platformUser is null, usersessionId: {}",_platformUserSessionId);
		}
		ComponentAuthorizer authInfo = _componentProxy.component()
				.getAuthorizerInfo(_authAppId);
		// Type and nstatus are forced to 0 on every run, overwriting whatever an existing record
		// held.
		authWeixinAcccount.setType(0);
		
		String qrurl = authInfo.getQrcodeUrl();
		// The stored QR URL becomes the uploaded copy only if the download succeeds and the upload
		// returns a non-blank URL. In every other case it stays the WeChat URL.
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			boolean isok = HomeKeepingUtils.downloadFile(qrurl,outStream, null);
			if (isok) {
				String newurl = _globalService.uploadFileFile(outStream.toByteArray());
				if (StringUtils.isNoneBlank(newurl)) {
					qrurl = newurl;
				}
				logger.info("图片下载成功{}",newurl);
			}
			else {
				logger.error("图片下载失败{}",qrurl);
			}
		}
		catch(Exception e) {
			// Any exception during download or upload falls back to the URL WeChat returned.
			qrurl = authInfo.getQrcodeUrl();
			logger.error(e.getMessage(),e);
		}
		
		authWeixinAcccount.setQrurl(qrurl);
		authWeixinAcccount.setIconUrl(authInfo.getHeadImg());
		authWeixinAcccount.setName(authInfo.getNickName());
		authWeixinAcccount.setServiceTypeInfo(authInfo.getServiceType());
		authWeixinAcccount.setVerifyTypeInfo(authInfo.getVerifyType());
		authWeixinAcccount.setOriginId(authInfo.getUserName());
		authWeixinAcccount.setPrincipalName(authInfo.getPrincipalName());
		// Business capability flags are stored as integers, 1 for true and 0 for false.
		authWeixinAcccount.setIsOpenCard(authInfo.getBusinessInfo().isOpenCard()?1:0);
		authWeixinAcccount.setIsOpenPay(authInfo.getBusinessInfo().isOpenPay()?1:0);
		authWeixinAcccount.setIsOpenScan(authInfo.getBusinessInfo().isOpenScan()?1:0);;
		authWeixinAcccount.setIsOpenShake(authInfo.getBusinessInfo().isOpenShake()?1:0);;
		authWeixinAcccount.setIsOpenStore(authInfo.getBusinessInfo().isOpenStore()?1:0);;
		authWeixinAcccount.setNstatus(0);
		
		_wechatLogic.saveOrupdate(authWeixinAcccount, isnewAuthWeixin);
		logger.info("authInfo: {} {}",isnewAuthWeixin,JSONUtil.obj2Json(authWeixinAcccount));
	}
	/**
	 * Creates or refreshes the component-to-authorized-app link with the freshly exchanged tokens,
	 * the expiry and the granted privileges, using the link lookup to choose between save and
	 * update.
	 */
	private void updateAuthLink() {
		IWeixinAuthLinkDBLogic authLinkService = _wechatLogic.getWeixinAuthLinkLogic();
		WeixinAuthLinkEntity authLink = authLinkService.getAuthLink(_componetAppId, _authAppId);
		PlatformUserEntity platformUser = null;
		if (StringUtils.isNoneBlank(_platformUserSessionId)&& _platformUserSessionId.length()>4) {
			platformUser = _platformUserService.getUserByToken(_platformUserSessionId);
			
		}
		boolean isnewLink = false;
		if (authLink == null) {
			authLink = new WeixinAuthLinkEntity();
			authLink.setWeixinAppId(_authAppId);
			// New links start with corp id 1. A resolved platform user replaces it below, while
			// existing links keep their stored corp when no user is found.
			authLink.setCorpId(1L);
			authLink.setComponetAppId(_componetAppId);
			
			isnewLink = true;
		}
		// The authorizer access token is stored in the openAuthCode field, together with the
		// expiry the token reports.
		authLink.setOpenAuthCode(_msg.getAccessToken());
		authLink.setOpenAuthCodeExpiredTime(_msg.getExpires());
		if (platformUser!= null) {
			authLink.setCorpId(platformUser.getCorpId());
		}
		if (_msg.getPrivileges() != null) {
			// Privileges are joined with commas, so [1, 2, 3] becomes "1,2,3". A null list leaves
			// the previous value in place.
			authLink.setFuncInfo(Joiner.on(",").join(_msg.getPrivileges()));
		}
		// The auth time is in epoch milliseconds.
		authLink.setAuthTime(System.currentTimeMillis());
		authLink.setRefreshToken(_msg.getRefreshToken());
		
		if (isnewLink) {
			_wechatLogic.getWeixinAuthLinkLogic().save(authLink);
		}
		else {
			_wechatLogic.getWeixinAuthLinkLogic().update(authLink);
		}
	}

	@Override
	public int doIo() {
		try {
			updateAuthApp();
			updateAuthLink();
		}catch(Exception ex) {
			logger.error(ex.getMessage(),ex);
		}
		return 0;
	}	
}
