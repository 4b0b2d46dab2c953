/*
 * Carries one family-member link between the web layer and FamilyUserLinkEntity. The entity
 * constructor copies its seven fields in, and toEntity copies the same seven back out, so
 * converting an entity and back gives an entity with equal field values. The no-argument
 * constructor and the setters let a caller fill the object field by field before calling toEntity.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;

public class FamilyUserLinkVO {

    private Long id;
    private Long userId;
    private Integer userType;
    private Integer familyRelationType;
    private Integer isHouseHold;
    private String familyUserTel;
    private String familyUserName;

    public FamilyUserLinkVO() {
    }

    /**
     * The entity must not be null: its getters are called with no check, so a null argument throws
     * NullPointerException. Null field values are copied through as null.
     */
    public FamilyUserLinkVO(FamilyUserLinkEntity entity) {
        this.id = entity.getId();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.familyRelationType = entity.getFamilyRelationType();
        this.isHouseHold = entity.getIsHouseHold();
        this.familyUserTel = entity.getFamilyUserTel();
        this.familyUserName = entity.getFamilyUserName();
    }

    /**
     * Builds a new entity on every call, so later setter calls on the returned entity do not
     * change this object. Fields never set here, including id, stay null on the entity.
     */
    public FamilyUserLinkEntity toEntity() {
        FamilyUserLinkEntity entity = new FamilyUserLinkEntity();
        entity.setId(this.id);
        entity.setUserId(this.userId);
        entity.setUserType(this.userType);
        entity.setFamilyRelationType(this.familyRelationType);
        entity.setIsHouseHold(this.isHouseHold);
        entity.setFamilyUserTel(this.familyUserTel);
        entity.setFamilyUserName(this.familyUserName);
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getFamilyRelationType() {
        return familyRelationType;
    }

    public void setFamilyRelationType(Integer familyRelationType) {
        this.familyRelationType = familyRelationType;
    }

    public Integer getIsHouseHold() {
        return isHouseHold;
    }

    public void setIsHouseHold(Integer isHouseHold) {
        this.isHouseHold = isHouseHold;
    }

    public String getFamilyUserTel() {
        return familyUserTel;
    }

    public void setFamilyUserTel(String familyUserTel) {
        this.familyUserTel = familyUserTel;
    }

    public String getFamilyUserName() {
        return familyUserName;
    }

    public void setFamilyUserName(String familyUserName) {
        this.familyUserName = familyUserName;
    }
}
