/*
 * Row of t_sms_content_template mapped through JPA column annotations on the getters, with its id
 * coming from AutoIdEntity. The check_state column is reached through getCheck_state and
 * setCheck_state, whose underscore names match the column while the field uses camel case.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A shop's SMS content template; it may be sent once check_state is 1 or more.
 */
@Entity
@Table(name = "t_sms_content_template")
public class SmsContentTemplateEntity extends AutoIdEntity {

    private Long shopId;
    private String name;
    private Integer type;
    private String content;
    private String desc1;
    private Integer checkState; // camel case: MyBatis (mapUnderscoreToCamelCase) fills it from the check_state column

    /**
     * The column is spelled shopId in camel case, unlike check_state below, so the annotation must
     * keep this exact spelling.
     */
    @Column(name = "shopId")
    public Long getShopId() {
        return shopId;
    }
    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    @Column(name = "name")
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "type")
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }

    @Column(name = "content")
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    @Column(name = "desc1")
    public String getDesc1() {
        return desc1;
    }
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * Because the accessors keep the underscore, bean-property mapping sees a property named
     * check_state rather than checkState; SmsContentTemplateView uses the same name.
     */
    @Column(name = "check_state")
    public Integer getCheck_state() {
        return checkState;
    }
    /**
     * No range check is made here; any Integer, including null, is stored as given.
     */
    public void setCheck_state(Integer check_state) {
        this.checkState = check_state;
    }
}
