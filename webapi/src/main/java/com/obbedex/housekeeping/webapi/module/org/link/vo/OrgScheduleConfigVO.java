/*
 * Carries an organization's booking schedule window between the web layer and
 * OrgScheduleConfigEntity. The entity constructor and toEntity map the same seven values both
 * ways, with orgId and orgType held in fields inherited from BaseVO rather than declared here.
 * update applies only the editable part of a request to an entity that is already loaded.
 */
package com.obbedex.housekeeping.webapi.module.org.link.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;

public class OrgScheduleConfigVO extends BaseVO {
    private Long id;
    // 公司id
    private Long corpId;
    // 配置起始时间
    private Integer startTime;
    // 配置结束时间
    private Integer endTime;
    /**
     * Copied through unchanged on every path; no range or sign check is made in this class.
     */
    private Integer maxBookOrderCount;


    public OrgScheduleConfigVO() {
    }

    /**
     * Reads the entity without a null check, so a null argument throws NullPointerException.
     */
    public OrgScheduleConfigVO(OrgScheduleConfigEntity entity) {
        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.corpId = entity.getCorpId();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.maxBookOrderCount = entity.getMaxBookOrderCount();
    }

    public OrgScheduleConfigEntity toEntity() {
        OrgScheduleConfigEntity entity = new OrgScheduleConfigEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setCorpId(this.corpId);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setMaxBookOrderCount(this.maxBookOrderCount);
        return entity;
    }

    /**
     * Rewrites startTime, endTime and maxBookOrderCount, nulls included, while id, orgId, orgType
     * and corpId on the target stay as stored; a null target is ignored.
     */
    public void update(OrgScheduleConfigEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setMaxBookOrderCount(this.maxBookOrderCount);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getMaxBookOrderCount() {
        return maxBookOrderCount;
    }

    public void setMaxBookOrderCount(Integer maxBookOrderCount) {
        this.maxBookOrderCount = maxBookOrderCount;
    }
}
