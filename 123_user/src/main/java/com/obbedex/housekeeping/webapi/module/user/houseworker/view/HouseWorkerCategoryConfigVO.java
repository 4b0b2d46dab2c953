/*
 * Converts a worker category's increase rate between its stored integer form and a fractional view
 * form. The entity constructor divides the stored rate by 100, and toEntity and updateEntity
 * multiply by 100 and round, so a round trip keeps two decimal places.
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
        // A stored 150 becomes 1.5f; the float multiply makes the division fractional rather than
        // integer.
        this.increaseRate = entity.getIncreaseRate() * 1.0f/100;
    }

    public HouseWorkerCategoryConfigEntity toEntity() {
        HouseWorkerCategoryConfigEntity entity = new HouseWorkerCategoryConfigEntity();
        entity.setId(id);
        // Category passes through HomeKeepingUtils.trimString with a limit of 32; corpId is not
        // set on the new entity.
        entity.setCategory(HomeKeepingUtils.trimString(category, 32));
        // Math.round on a float gives an int, so 1.5f becomes 150 and 0.125f becomes 12.5, which
        // rounds to 13.
        entity.setIncreaseRate(Math.round(increaseRate * 100));
        return entity;
    }

    public void updateEntity(HouseWorkerCategoryConfigEntity entity) {
        if (entity == null) {
            return;
        }
        // Only the rate is written onto the existing entity; its id, corpId and category stay as
        // loaded.
        entity.setIncreaseRate(Math.round(increaseRate * 100));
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
