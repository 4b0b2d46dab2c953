/*
 * Carries one housework category setting between the web API and its entity, holding the increase
 * rate as a fraction while the entity stores it as a whole-number percentage. The entity
 * constructor divides by 100, while toEntity and updateEntity multiply by 100 and round, so a
 * value converted in and back out keeps its percentage.
 */
package com.obbedex.housekeeping.webapi.module.user.houseworker.view;

import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;

public class HouseWorkerCategoryConfigVO {
    private Long id;
    private Long corpId;
    private String category;
    private Float increaseRate;

    public HouseWorkerCategoryConfigVO() {
    }

    public HouseWorkerCategoryConfigVO(HouseWorkerCategoryConfigEntity entity) {
        this.id = entity.getId();
        this.corpId = entity.getCorpId();
        this.category = entity.getCategory();

        if (entity.getIncreaseRate() != null) {
            // Multiplying by 1.0f makes the division floating-point, so a stored 15 becomes 0.15f
            // instead of being truncated to 0.
            this.increaseRate = (entity.getIncreaseRate() * 1.0f) / 100;
        } else {
            // A missing rate reads as zero, so API callers never see null here.
            this.increaseRate = 0f;
        }
    }

    public HouseWorkerCategoryConfigEntity toEntity() {
        HouseWorkerCategoryConfigEntity entity = new HouseWorkerCategoryConfigEntity();

        entity.setId(id);
        entity.setCategory(HomeKeepingUtils.trimString(category, 32));
        if (increaseRate != null) {
            // Math.round rounds halves upward: 0.125f becomes 12.5 and is stored as 13.
            entity.setIncreaseRate(Math.round(increaseRate * 100f));
        } else {
            // A null rate is stored as 0, matching the constructor's null-to-zero reading.
            entity.setIncreaseRate(0);
        }

        return entity;
    }

    /**
     * Only the increase rate is copied onto the existing entity. A null entity is ignored, and a
     * null rate leaves the entity's current rate unchanged, unlike toEntity, which writes 0.
     */
    public void updateEntity(HouseWorkerCategoryConfigEntity entity) {
        if (entity == null) {
            return;
        }

        if (this.increaseRate != null) {
            entity.setIncreaseRate(Math.round(this.increaseRate * 100f));
        }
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Float getIncreaseRate() {
        return increaseRate;
    }

    public void setIncreaseRate(Float increaseRate) {
        this.increaseRate = increaseRate;
    }
}
