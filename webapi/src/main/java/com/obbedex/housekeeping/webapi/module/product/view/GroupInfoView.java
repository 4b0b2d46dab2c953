/*
 * Maps a product group record between GroupInfoEntity and a view for the web layer, with orgId and
 * orgType held in fields inherited from BaseVO. The constructor fills the view from an entity,
 * toEntity builds a new entity for saving, and update changes selected fields on an existing one.
 * Both write paths stamp updateTime with the current clock time. Both pass showStyle through
 * HomeKeepingUtils.trimString with a limit of 32.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;

public class GroupInfoView extends BaseVO {
    private Long id;

    private String name;
    private Integer sort;
    private String desc1;
    private Long createTime;
    private Long updateTime;
    private String iconURL;

    //查询字段
    private Long productCount;

    /**
     * No method here copies nstatus to or from the entity, so only its setter fills it.
     */
    private Integer nstatus;
    private String showStyle;

    /**
     * The view starts with productCount 0 rather than null.
     */
    public GroupInfoView() {
        this.productCount = 0l;
    }

    /**
     * Expects a non-null entity. nstatus is not copied, and productCount is reset to 0 rather than
     * taken from the entity.
     */
    public GroupInfoView(GroupInfoEntity entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.desc1 = entity.getDesc1();
        this.createTime = entity.getCreateTime();
        this.updateTime = entity.getUpdateTime();
        this.sort = entity.getSort();
        this.iconURL = entity.getIconURL();
        this.productCount = 0l;
        this.showStyle = entity.getShowStyle();
    }

    /**
     * createTime is not passed to the entity. The view's updateTime is ignored in favour of
     * System.currentTimeMillis().
     */
    public GroupInfoEntity toEntity() {
        GroupInfoEntity entity = new GroupInfoEntity();
        entity.setId(this.id);
        entity.setIconURL(this.iconURL);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setName(this.name);
        entity.setDesc1(this.desc1);
        entity.setSort(this.sort);
        entity.setUpdateTime(System.currentTimeMillis());
        entity.setShowStyle(HomeKeepingUtils.trimString(this.showStyle,32));
        return entity;
    }

    /**
     * Leaves id, name, orgId and orgType on the entity untouched, so this path cannot change a
     * group's name or owning organization. A null entity is ignored.
     */
    public void update(GroupInfoEntity entity) {
        if (entity == null)
            return;
        entity.setIconURL(this.iconURL);
        entity.setDesc1(this.desc1);
        entity.setSort(this.sort);
        entity.setUpdateTime(System.currentTimeMillis());
        entity.setShowStyle(HomeKeepingUtils.trimString(this.showStyle,32));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getProductCount() {
        return productCount;
    }

    public void setProductCount(Long productCount) {
        this.productCount = productCount;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }
}
