/*
 * Converts between the SMS template entity and the shape the admin web reads and posts. The entity
 * constructor copies every stored column and leaves shopName for the caller to fill. toEntity
 * builds a new entity from the posted fields but never sets shopId, and the view has no setShopId,
 * so the shop on the returned entity must be set by the caller.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.view;

import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsContentTemplateEntity;

/**
 * An SMS content template as the admin web reads and posts it.
 */
public class SmsContentTemplateView {

    private Long id;
    private Long shopId;
    private String shopName;
    private String name;
    private Integer type;
    private String content;
    private String desc1;
    /**
     * Named check_state to match the entity's accessor names, so both sides use the same property
     * name.
     */
    private Integer check_state;

    /**
     * The no-argument constructor and setters let a mapper bind the view from a posted body.
     */
    public SmsContentTemplateView() {
    }

    /**
     * shopName stays null here, because the entity carries only the shop id.
     */
    public SmsContentTemplateView(SmsContentTemplateEntity entity) {
        this.id = entity.getId();
        this.shopId = entity.getShopId();
        this.name = entity.getName();
        this.type = entity.getType();
        this.content = entity.getContent();
        this.desc1 = entity.getDesc1();
        this.check_state = entity.getCheck_state();
    }

    /**
     * Returns a fresh entity on each call; copying id lets it address an existing row, while
     * shopId stays null.
     */
    public SmsContentTemplateEntity toEntity() {
        SmsContentTemplateEntity entity = new SmsContentTemplateEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setType(this.type);
        entity.setContent(this.content);
        entity.setDesc1(this.desc1);
        entity.setCheck_state(this.check_state);
        return entity;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getShopId() {
        return shopId;
    }
    public String getShopName() {
        return shopName;
    }
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getDesc1() {
        return desc1;
    }
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }
    public Integer getCheck_state() {
        return check_state;
    }
    public void setCheck_state(Integer check_state) {
        this.check_state = check_state;
    }
}
