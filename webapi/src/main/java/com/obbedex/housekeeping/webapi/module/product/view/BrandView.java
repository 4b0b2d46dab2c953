/*
 * Converts brand records between the BrandEntity storage form and a view object for the web layer.
 * The constructor copies fields from an entity, putting orgId and orgType into fields inherited
 * from BaseVO. toEntity builds a fresh entity from the same set of fields. headimgJson and
 * corpinfo take part in neither direction, so they hold only what callers set through their
 * setters.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;

public class BrandView extends BaseVO {
    private Long id;

    private String name;

    private String headImg;

    /**
     * This field is never read from or written to the entity here, so it stays null unless
     * setHeadimgJson is called.
     */
    private String headimgJson;

    private String desc1;

    private Integer sort;

    /**
     * Passed through unchanged in both directions, null included, with no default applied.
     */
    private Integer nstatus;

    //用户查询对象
    private CorpInfoView corpinfo;

    public BrandView() {
    }

    /**
     * Expects a non-null entity. Every field is read straight from it, so a null argument fails on
     * the first getter call.
     */
    public BrandView(BrandEntity entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.orgType = entity.getOrgType();
        this.orgId = entity.getOrgId();
        this.headImg = entity.getHeadImg();
        this.desc1 = entity.getDesc1();
        this.sort = entity.getSort();
        this.nstatus = entity.getNstatus();
    }

    /**
     * Builds a new entity on each call and applies no defaults, so null view fields arrive as
     * nulls on the entity.
     */
    public BrandEntity toEntity() {
        BrandEntity entity = new BrandEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setHeadImg(this.headImg);
        entity.setDesc1(this.desc1);
        entity.setSort(this.sort);
        entity.setNstatus(this.nstatus);
        return entity;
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

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadimgJson() {
        return headimgJson;
    }

    public void setHeadimgJson(String headimgJson) {
        this.headimgJson = headimgJson;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public CorpInfoView getCorpinfo() {
        return corpinfo;
    }

    public void setCorpinfo(CorpInfoView corpinfo) {
        this.corpinfo = corpinfo;
    }
}
