/*
 * Converts app version records between AppVersionEntity and a display form. In that form, type
 * also gets a readable typeName, and platform travels as a name string instead of its stored
 * index. The constructor maps codes to names through AppTypeEnum and AppPlatformEnum, while
 * toEntity and updateEntity map the platform name back to an index; typeName is never written
 * back. A platform therefore survives a round trip only if AppPlatformEnum.valueOf(String) accepts
 * the text that getName() produced.
 */
package com.obbedex.housekeeping.webbase.module.app.view;

import com.obbedex.housekeeping.basicservice.common.enums.AppPlatformEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.webbase.common.constant.AppTypeEnum;

import org.apache.commons.lang3.StringUtils;

public class AppVersionView extends BaseVO {

    private Long id;

    private Integer type;
    //版本名称
    private String name;

    /**
     * Filled only by the entity constructor; toEntity and updateEntity ignore it, so setting it
     * has no effect on saved data.
     */
    private String typeName;

    /**
     * Numeric version code. AppVersionLogicImpl sorts on this value to find the newest version and
     * matches on it when looking one up by code; the version field below is a separate string.
     */
    private Long appversion;

    private String version;
    //下载地址
    private String downloadUrl;

    private Integer forced;
    //平台
    private String platform;


    public AppVersionView() {

    }
    /**
     * The entity must be non-null. When an enum lookup returns null, typeName or platform is left
     * null rather than failing.
     */
    public AppVersionView(AppVersionEntity entity){

        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();

        this.type = entity.getType();
        if(this.type != null) {

            AppTypeEnum appType = AppTypeEnum.valueOf(this.type.intValue());

            if(appType != null) {
                this.typeName = appType.getName();
            }
        }



        this.name = entity.getName();
        this.appversion = entity.getAppversion();
        this.version = entity.getVersion();
        this.downloadUrl = entity.getDownloadUrl();

        if(entity.getPlatform() != null) {
            AppPlatformEnum appPlatform = AppPlatformEnum.valueOf(entity.getPlatform().intValue());
            if(appPlatform != null) {
                this.platform = appPlatform.getName();
            }
        } else {
            this.platform = null;
        }
        this.forced = entity.getForced();
    }

    /**
     * Builds a new entity that includes id and the BaseVO organisation fields. A null or empty
     * platform, or a name for which the lookup returns null, leaves the entity's platform unset.
     */
    public AppVersionEntity toEntity(){

        AppVersionEntity entity = new AppVersionEntity();

        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);

        entity.setDownloadUrl(this.downloadUrl);
        entity.setForced(this.forced);

        entity.setName(this.name);
        entity.setVersion(this.version);
        entity.setType(this.type);

        if(StringUtils.isNotEmpty(platform)) {
             AppPlatformEnum platformEnum =  AppPlatformEnum.valueOf(this.platform);
             if(platformEnum != null) {
                 entity.setPlatform(platformEnum.getIndex());
             }
        }

        entity.setAppversion(this.appversion);


        return entity;
    }

    /**
     * Writes the editable fields onto an existing entity, leaving id, organisation and type as
     * stored. Platform is overwritten only when a non-empty name resolves, so a blank platform
     * keeps the stored index. In contrast, a null downloadUrl, forced, name, version or appversion
     * does overwrite the stored value.
     */
    public void updateEntity(AppVersionEntity entity){

        entity.setDownloadUrl(this.downloadUrl);
        entity.setForced(this.forced);

        entity.setName(this.name);
        entity.setVersion(this.version);


        if(StringUtils.isNotEmpty(platform)) {
            AppPlatformEnum platformEnum =  AppPlatformEnum.valueOf(this.platform);
            if(platformEnum != null) {
                entity.setPlatform(platformEnum.getIndex());
            }
        }

        entity.setAppversion(this.appversion);
    }

    public Long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Integer getForced() {
        return forced;
    }

    public void setForced(Integer forced) {
        this.forced = forced;
    }

    public Long getAppversion() {
        return appversion;
    }

    public void setAppversion(Long appversion) {
        this.appversion = appversion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
