/*
 * Contract for the WeChat service layer. It covers account lookup and persistence, weixin4j
 * proxies, payment and auth-link sub-services, menu updates, incoming message and event callbacks,
 * JS signing, OAuth checks, user records and template messages. It extends InitializeRequired, so
 * implementations also take on that type's initialization contract.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.logic;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.util.AesToken;
import com.obbedex.housekeeping.basicservice.common.InitializeRequired;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinMenuInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinOauthView;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IWechatHandle;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAuthLinkService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;

import java.util.Map;

public abstract interface IWechatService extends InitializeRequired {
	/**
	 * Getter for the one stored component authorization code string, paired with the setter below.
	 */
	public abstract String getComponentAuthCode();

	public abstract void setComponentAuthCode(String paramString);

	public abstract WeixinProxy getMp(String paramString1, String paramString2);

	public abstract AesToken getAesToken(String accountId);

	public abstract WechatPayService getPayService();

	public abstract IWeixinAuthLinkService getWeixinAuthLinkService();

	public abstract WeixinAccountEntity getWeixinAccount(String paramString);

	public abstract WeixinAccountEntity getAccountByOrginId(String paramString);

	/**
	 * The installAccount flag is passed in with the entity, and the saved or updated entity is
	 * returned.
	 */
	public abstract WeixinAccountEntity saveOrupdate(WeixinAccountEntity paramWeixinAccountEntity, boolean installAccount);

	public abstract WeixinComponentProxy getComponentProxy();

	public abstract WeixinAccountEntity getComponentAccount(Long componentId);

	/**
	 * Receives both the raw weixin4j request and the parsed menu event, and returns the reply to
	 * send back.
	 */
	public abstract WeixinResponse eventCmdExcute(WeixinRequest paramWeixinRequest, MenuEventMessage menuEvent);

	/**
	 * Takes the organization id, the account id and the whole menu array in a single call, and
	 * returns an int.
	 */
	public abstract int updateMenu(String orgnizaId, String accountId, WeixinMenuInfo[] paramArrayOfWeixinMenuInfo);

	/**
	 * Registers a handler object of the IWechatHandle type from the script package.
	 */
	public abstract void regWechatHandle(IWechatHandle paramIWechatHandle);

	/**
	 * Each callback receives a string, the weixin4j User and, for text or image messages, the
	 * parsed message.
	 */
	public abstract void OnSubscribe(String paramString1, User paramUser, String paramString2);

	public abstract void OnTextMsg(String paramString1, User paramUser, TextMessage paramTextMessage);

	public abstract void OnImgMsg(String paramString1, User paramUser, ImageMessage paramImageMessage);

	/**
	 * Returns the JS signing values as a name-to-value map, and may throw WeixinException.
	 */
	public abstract Map<String, Object> createJSSingn(Long paramLong, String paramString1, String paramString2) throws WeixinException;

	public abstract WeixinOauthView checkWeixinOauth(String paramString1, String paramString2, String paramString3) throws WeixinException;

    /**
     * Builds an OrgUser4WechatEntity from the account, user type, name, photo, type and mobile
     * fields, together with the weixin4j User.
     */
    public abstract OrgUser4WechatEntity createWeixinUser(Long accountId, Integer userType, String userName, String photoUrl,
            User wxUser, Integer type, String mobile);

    /**
     * Refreshes an existing OrgUser4WechatEntity from a weixin4j User.
     */
    public abstract void updateWeixinUser(OrgUser4WechatEntity weixinUser, User wxUser);

    public abstract String uploadMediaFile(String mediaType, String url, String ext) throws Exception;

    /**
     * The template data arrives as a single string, and the result comes back as a WechatResponse.
     */
    public abstract WechatResponse sendWechatTemplateMsg(String accountId, String openId, String templateId, String data) throws Exception;

}
