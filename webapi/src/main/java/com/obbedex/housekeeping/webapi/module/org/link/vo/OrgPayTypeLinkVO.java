/*
 * Moves an organization's pay-type link between the web layer and OrgPayTypeLinkEntity: the entity
 * constructor copies id, orgId, orgType and payType in, toEntity copies the same four into a fresh
 * entity, and update writes onto an entity that already exists.
 */
package com.obbedex.housekeeping.webapi.module.org.link.vo;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;

public class OrgPayTypeLinkVO {
    private Long id;
    //公司ID
    private Long orgId;
    //OrgTypeEnum
    private Integer orgType;
    private Integer payType;

    public OrgPayTypeLinkVO() {
    }

    /**
     * Reads the entity with no null check, so a null argument fails with a NullPointerException.
     */
    public OrgPayTypeLinkVO(OrgPayTypeLinkEntity entity) {
        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.payType = entity.getPayType();
    }

    public OrgPayTypeLinkEntity toEntity() {
        OrgPayTypeLinkEntity entity = new OrgPayTypeLinkEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setPayType(this.payType);
        return entity;
    }

    /**
     * Only payType changes on the target, so id, orgId and orgType of a stored link are kept; a
     * null target is skipped.
     */
    public void update(OrgPayTypeLinkEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setPayType(this.payType);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }
}
