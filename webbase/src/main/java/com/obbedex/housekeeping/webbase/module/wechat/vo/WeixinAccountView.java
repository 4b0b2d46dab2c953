/*
 * Moves a public-account configuration between the web layer and WeixinAccountEntity. The entity
 * constructor copies every field, including the BaseVO org fields and nstatus. toEntity builds a
 * new entity from the view but leaves nstatus unset, while update writes the view's editable
 * fields onto an existing entity and leaves its id, weixinId and nstatus untouched. Getters and
 * setters for orgId and orgType expose the fields inherited from BaseVO.
 */
package com.obbedex.housekeeping.webbase.module.wechat.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;

public class WeixinAccountView extends BaseVO {

    private Long id;
    private String name;//公众号名称
    private String weixinId;
    private String secret;//密钥
    private String secureDomain;//安全域名
    private String token;//微信公众号消息 接口 token
    private String aesKey;
    private String qrurl;
    private String iconUrl;
    private Integer type;
    private String desc1;
    /**
     * Read from the entity but written back by neither toEntity nor update, so a value set on the
     * view has no effect on the entity those methods produce.
     */
    private Integer nstatus;

    public WeixinAccountView() {
    }

    /**
     * Assumes a non-null entity; unlike the other view classes this one also copies orgId, orgType
     * and nstatus.
     */
    public WeixinAccountView(WeixinAccountEntity entity) {
        this.id=entity.getId();
        this.weixinId = entity.getWeixinId();
        this.name =entity.getName();
        this.secret =entity.getSecret();
        this.token =entity.getToken();
        this.aesKey =entity.getAesKey();
        this.type =entity.getType();
        this.desc1 =entity.getDesc1();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.nstatus = entity.getNstatus();
        this.qrurl = entity.getQrurl();
        this.iconUrl = entity.getIconUrl();
        this.secureDomain = entity.getSecureDomain();
    }

    /**
     * The new entity gets no nstatus, so it holds whatever WeixinAccountEntity initialises that
     * field to.
     */
    public WeixinAccountEntity toEntity() {
        WeixinAccountEntity entity = new WeixinAccountEntity();
        entity.setId(this.id);
        entity.setWeixinId(this.weixinId);
        entity.setName(this.name);
        entity.setSecret(this.secret);
        entity.setToken(this.token);
        entity.setAesKey(this.aesKey);
        entity.setType(this.type);
        entity.setDesc1(this.desc1);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setQrurl(this.qrurl);
        entity.setIconUrl(this.iconUrl);
        entity.setSecureDomain(this.secureDomain);
        return entity;
    }

    /**
     * A null entity is ignored. Otherwise every listed field is overwritten, including with null,
     * so a view that leaves a field unset clears that value on the target entity; id, weixinId and
     * nstatus keep their existing values.
     */
    public void update(WeixinAccountEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setName(this.name);
        entity.setSecret(this.secret);
        entity.setToken(this.token);
        entity.setAesKey(this.aesKey);
        entity.setType(this.type);
        entity.setDesc1(this.desc1);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setQrurl(this.qrurl);
        entity.setIconUrl(this.iconUrl);
        entity.setSecureDomain(this.secureDomain);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    /**
     * orgId and orgType live in BaseVO; these accessors expose them so both conversions can carry
     * them.
     */
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public String getQrurl() {
        return qrurl;
    }

    public void setQrurl(String qrurl) {
        this.qrurl = qrurl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSecureDomain() {
        return secureDomain;
    }

    public void setSecureDomain(String secureDomain) {
        this.secureDomain = secureDomain;
    }
}
