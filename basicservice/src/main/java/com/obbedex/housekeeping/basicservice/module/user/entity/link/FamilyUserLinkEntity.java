/*
 * Maps one family member recorded for a user onto a row of table t_user_family_info, alongside the
 * separate contact table, adding a household flag to the relation type, phone and name. The id
 * comes from AutoIdEntity and every column is declared on a getter.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.link;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p>
 *  用户家庭成员信息
 * </p>
 *
 */
@Entity
@Table(name = "t_user_family_info")
public class FamilyUserLinkEntity extends AutoIdEntity{
    /**
     * Id of the owning user; no column on this entity is marked non-null, so any field may be
     * saved empty.
     */
    private Long userId;
    /**
     * 用户类型
     */
    private Integer userType;
    /**
     * 家庭成员关系类型
     */
    private Integer familyRelationType;
    /**
     * 是否同户
     */
    private Integer isHouseHold;
    /**
     * 联系人手机号
     */
    private String familyUserTel;
    /**
     * 联系人姓名
     */
    private String familyUserName;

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

    @Column(name = "family_relation_type")
    public Integer getFamilyRelationType() {
        return familyRelationType;
    }

    public void setFamilyRelationType(Integer familyRelationType) {
        this.familyRelationType = familyRelationType;
    }

    /**
     * Stored as an Integer rather than a boolean, so the column also accepts null and values other
     * than a yes or no code; nothing here restricts the range.
     */
    @Column(name = "is_house_hold")
    public Integer getIsHouseHold() {
        return isHouseHold;
    }

    public void setIsHouseHold(Integer isHouseHold) {
        this.isHouseHold = isHouseHold;
    }

    /**
     * The phone column is 32 characters wide and the name column below is 64, matching the contact
     * table.
     */
    @Column(name = "family_user_tel", length = 32)
    public String getFamilyUserTel() {
        return familyUserTel;
    }

    public void setFamilyUserTel(String familyUserTel) {
        this.familyUserTel = familyUserTel;
    }

    @Column(name = "family_user_name", length = 64)
    public String getFamilyUserName() {
        return familyUserName;
    }

    public void setFamilyUserName(String familyUserName) {
        this.familyUserName = familyUserName;
    }

}
