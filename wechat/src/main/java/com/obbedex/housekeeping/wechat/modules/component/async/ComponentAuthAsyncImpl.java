/*
 * Runs as a queued background task that records an authorization a WeChat account has granted to a
 * third-party component. The constructor takes the component app id, a user session id and the
 * authorizer token, and pulls its services from the Guice injector. doIo first runs updateAuthApp,
 * which fills the authorized account's entity from WeChat's authorizer info and saves it. It then
 * runs updateAuthLink, which stores the token data on the component-to-account link. If the first
 * step throws, the link is not written; every exception is only logged.
 */
package com.obbedex.housekeeping.wechat.modules.component.async;

import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.model.ComponentAuthorizer;
import com.foxinmy.weixin4j.mp.model.ComponentAuthorizerToken;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAuthLinkService;
import com.obbedex.housekeeping.wechat.modules.wechat.WechatServer;
import com.obbedex.housekeeping.wechat.service.common.GlobalServiceImpl;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentAuthAsyncImpl extends AbstractBindTaskOper {
	private static final Logger logger = LoggerFactory.getLogger(ComponentAuthAsyncImpl.class);

	/**
	 * App id of the component the authorization was granted to; both update steps use it as a
	 * lookup key.
	 */
	final String  _componetAppId;
	/**
	 * Copied from the token in the constructor, so msg must not be null.
	 */
	final String _authAppId;
	final String _platformUserSessionId;
	final ComponentAuthorizerToken _msg;
	
    IWechatService _wechatLogic;
    IPlatformUserService _platformUserService;
    GlobalServiceImpl _globalService;
    Injector _injector;
    /**
     * Services are resolved here once, so every later step works on the same instances.
     */
    public ComponentAuthAsyncImpl(Injector injector,String componetAppId,String sessionId,ComponentAuthorizerToken msg){
    	_injector = injector;
    	_wechatLogic = _injector.getInstance(IWechatService.class);
    	_componetAppId = componetAppId;
    	_authAppId = msg.getAppId();
    	_platformUserSessionId = sessionId;
    	_msg = msg;
    	_platformUserService = _injector.getInstance(IPlatformUserService.class);
    	_globalService = _injector.getInstance(GlobalServiceImpl.class);
    }
	@Override
	public String getBindTaskID() {
		return _authAppId;
	}
	
	/**
	 * Throws IllegalArgumentException when the component account is unknown, before anything is
	 * written. Without a resolvable user session, the new account's org comes from the component
	 * account.
	 */
	private void updateAuthApp() throws Exception{
		
		WeixinComponentProxy _componentProxy = _wechatLogic.getComponentProxy();
		
		WeixinAccountEntity componetAccount = _wechatLogic.getWeixinAccount(_componetAppId);
		Preconditions.checkArgument(componetAccount != null);
		
		PlatformUserEntity platformUser = null;
		// Sessions of four characters or fewer are skipped. For example, the "1" that
		// ComponentController.authrouter substitutes for a missing session never reaches
		// getUserByToken, so the component's org is used.
		if (StringUtils.isNoneBlank(_platformUserSessionId) && _platformUserSessionId.length() > 4) {
			platformUser = _platformUserService.getUserByToken(_platformUserSessionId);
		}

		boolean isnewAuthWeixin = false;
		WeixinAccountEntity authWeixinAcccount = _wechatLogic.getWeixinAccount(_authAppId);
		// The new-entity flag travels to saveOrupdate so that it can choose between insert and
		// update.
		if (authWeixinAcccount==null){
			authWeixinAcccount = new WeixinAccountEntity();
			isnewAuthWeixin = true;
			authWeixinAcccount.setWeixinId(_authAppId);
		}

		// the authorized account belongs to the logged-in user's org, otherwise to the component's org
		if (platformUser != null){
			authWeixinAcccount.setOrgId(platformUser.getOrgId());
			authWeixinAcccount.setOrgType(platformUser.getOrgType());
		}else{
			authWeixinAcccount.setOrgId(componetAccount.getOrgId());
			authWeixinAcccount.setOrgType(componetAccount.getOrgType());
			
			logger.info("platformUser is null, usersessionId: {}", _platformUserSessionId);
		}
		// This is a remote call through the component proxy; a failure here aborts the task before
		// any save.
		ComponentAuthorizer authInfo = _componentProxy.component().getAuthorizerInfo(_authAppId);
		
		// Type and nstatus are forced to 0 on every authorization, overwriting whatever an
		// existing account held.
		authWeixinAcccount.setType(0);
		String qrurl = authInfo.getQrcodeUrl();
		authWeixinAcccount.setQrurl(qrurl);
        authWeixinAcccount.setIconUrl(authInfo.getHeadImg());
        authWeixinAcccount.setName(authInfo.getNickName()); 
        authWeixinAcccount.setServiceTypeInfo(authInfo.getServiceType() );
        authWeixinAcccount.setVerifyTypeInfo(authInfo.getVerifyType());
        authWeixinAcccount.setOriginId(authInfo.getUserName());
        authWeixinAcccount.setPrincipalName(authInfo.getPrincipalName());
        // Each business capability is stored as 1 or 0 rather than a boolean.
        authWeixinAcccount.setIsOpenCard(authInfo.getBusinessInfo().isOpenCard() ? 1:0);
        authWeixinAcccount.setIsOpenPay(authInfo.getBusinessInfo().isOpenPay() ? 1:0);
        authWeixinAcccount.setIsOpenScan(authInfo.getBusinessInfo().isOpenScan() ? 1:0);
        authWeixinAcccount.setIsOpenShake(authInfo.getBusinessInfo().isOpenShake() ? 1:0);
        authWeixinAcccount.setIsOpenStore(authInfo.getBusinessInfo().isOpenStore() ? 1:0);
        authWeixinAcccount.setNstatus(0);
        
        _wechatLogic.saveOrupdate(authWeixinAcccount,isnewAuthWeixin);
        _injector.getInstance(WechatServer.class).resetWechatAesToken(_authAppId);
        
        logger.info("{}" , JSONUtil.obj2Json(authInfo));
	}
	
	/**
	 * The link is keyed by the pair (component app id, authorized app id). It is created if
	 * missing, then overwritten with the latest token data.
	 */
	private void updateAuthLink(){
		IWeixinAuthLinkService authLinkService = _wechatLogic.getWeixinAuthLinkService();
	    WeixinAuthLinkEntity authLink =authLinkService.getAuthLink(_componetAppId, _authAppId);
	    boolean isnewLink = false;
	    if (authLink==null){
	    	authLink = new WeixinAuthLinkEntity();
	    	authLink.setComponetAppId(_componetAppId);
	    	authLink.setWeixinAppId(_authAppId);
	    	isnewLink = true;
	    }
	    authLink.setOpenAuthCode(_msg.getAccessToken());
	    authLink.setOpenAuthCodeExpiredTime(_msg.getExpires());
	    // Privileges are joined with commas, e.g. [1, 15, 4] becomes "1,15,4". When they are null,
	    // an existing link keeps its old funcInfo.
	    if (_msg.getPrivileges()!=null){
	    	authLink.setFuncInfo(Joiner.on(",").join(_msg.getPrivileges()) );
	    }
	    // The authorization time is stored as epoch milliseconds.
	    authLink.setAuthTime(System.currentTimeMillis());
	    authLink.setRefreshToken(_msg.getRefreshToken());
	    
	    if (isnewLink){
	    	_wechatLogic.getWeixinAuthLinkService().add(authLink);
	    }else{
	    	_wechatLogic.getWeixinAuthLinkService().update(authLink);
	    }
	    
	}
	
	@Override
	public int doIo() {
		 try{
			 updateAuthApp();
			 updateAuthLink();
		 }catch(Exception er){
			 logger.error("component auth update failed, componentAppId: {}, authAppId: {}", _componetAppId, _authAppId, er);
	
		 }
		return 0;
	}

}
