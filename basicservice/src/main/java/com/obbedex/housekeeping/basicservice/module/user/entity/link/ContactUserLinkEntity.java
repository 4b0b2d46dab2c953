/*
 * Maps one contact person recorded for a user onto a row of table t_user_contact_info, with the id
 * inherited from AutoIdEntity and the column names and widths declared on the getters rather than
 * on the fields.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.link;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p>
 *  用户联系信息
 * </p>
 *
 */
@Entity
@Table(name = "t_user_contact_info")
public class ContactUserLinkEntity extends AutoIdEntity{
    /**
     * Id of the user this contact belongs to; nothing here enforces that it refers to an existing
     * user.
     */
    private Long userId;
    /**
     * 用户类型
     */
    private Integer userType;
    /**
     * 联系人关系类型
     */
    private Integer contactRelationType;
    /**
     * 联系人手机号
     */
    private String contactUserTel;
    /**
     * 联系人姓名
     */
    private String contactUserName;

    /**
     * No nullable=false is given, so the mapping lets a contact row be stored without an owning
     * user.
     */
    @Column(name = "user_id")
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Column(name = "user_type")
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Column(name = "contact_relation_type")
    public Integer getContactRelationType() {
        return contactRelationType;
    }

    public void setContactRelationType(Integer contactRelationType) {
        this.contactRelationType = contactRelationType;
    }

    /**
     * A length of 32 sizes the column when the schema is generated from this mapping; longer
     * numbers would not fit.
     */
    @Column(name = "contact_user_tel", length = 32)
    public String getContactUserTel() {
        return contactUserTel;
    }

    public void setContactUserTel(String contactUserTel) {
        this.contactUserTel = contactUserTel;
    }

    /**
     * Names are limited to 64 characters by the same rule.
     */
    @Column(name = "contact_user_name", length = 64)
    public String getContactUserName() {
        return contactUserName;
    }

    public void setContactUserName(String contactUserName) {
        this.contactUserName = contactUserName;
    }

}
