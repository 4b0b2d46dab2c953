package com.obbedex.housekeeping.webbase.module.wechat;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinMenuInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinOauthView;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAuthLinkDBLogic;

import java.util.Map;

/**
 * 微信WEB管理层
 */
public interface IWechat4WebLogic {

    /**
     * Run once during the init stage by WebWechatModule.StageInit; an exception here ends the
     * process.
     */
    public void init() throws Exception;

    String getComponentAuthCode();

    void setComponentAuthCode(String authCode);

    IWeixinAuthLinkDBLogic getWeixinAuthLinkLogic();

    /**
     * 获取WeixinProxy
     * @param orgId 微信的originId
     * @param weixinMpId 微信公众号ID
     * @return
     */
    public WeixinProxy getMp(String orgId,String weixinMpId);

    /**
     * 查询微信公众号
     * @param id 微信公众号ID
     * @return
     */
    public WeixinAccountEntity getWeixinAccount(String id);

    /**
     * 获取微信公众号
     * @param orginId 微信公众的orginId
     * @return
     */
    public WeixinAccountEntity getAccountByOrginId(String orginId);

    /**
     * The isUpdate flag chooses between updating the given account and inserting it.
     */
    public WeixinAccountEntity saveOrupdate(WeixinAccountEntity acct,boolean isUpdate);


    public WeixinComponentProxy getComponentProxy();

    /**
     * 获取第三方微信公众账号
     * @return
     */
    public WeixinAccountEntity getComponentAccount();

    /**
     * 创建菜单
     * @param orgId
     * @param wxMpId
     * @param menus
     * @return
     */
    int updateMenu(String orgId, String wxMpId, WeixinMenuInfo[] menus);

    /**
     * 生成js签名
     * @param orgId
     * @param url
     * @return
     */
    Map<String,Object> createJSSingn(Long orgId, String url,String weixinMpId) throws WeixinException;

    /**
     * 验证微信授权
     * @param authCode 授权票据
     * @param stateKey 业务唯一标识
     * @param weixinMpId
     * @return
     * @throws WeixinException
     */
    WeixinOauthView checkWeixinOauth(String authCode,String stateKey,String weixinMpId)
            throws WeixinException;

    /**
     * Uploads a local file as media for the given public account and returns the result as a
     * string.
     */
    String uploadMediaFile(String weixinMpId, String mediaType, String filePath) throws Exception;

    /**
     * Sends a template message to one open id; the message data is passed as a string.
     */
    WechatResponse sendWechatTemplateMsg(String orgId, String toOpenId, String tmplId, String msgData)
            throws Exception;
}
