/*
 * Converts a public-account menu item between the web layer and WechatMenuEntity, with pid linking
 * a child item to its parent. The entity constructor and toEntity copy the same fields in opposite
 * directions. jumpURL exists only in the view and is carried by neither conversion, and the
 * inherited org fields are not copied either.
 */
package com.obbedex.housekeeping.webbase.module.wechat.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;

public class WeixinMenuView extends BaseVO {

    private Long id;
    /** 0 为顶级  其他为子类 **/
    private Long pid;
    private String weixinid;
    private String menuName;//菜单名称
    private Integer menuType;// 1 类型(按钮内容  其他为类别) 0
    private String menuContent;//菜单内容
    /** 跳转链接 **/
    private String jumpURL;
    /** 菜单位置 **/
    private Integer menuPos;
    private Long createTime;

    public WeixinMenuView() {
    }

    /**
     * Assumes a non-null entity; jumpURL and the org fields stay unset after this constructor.
     */
    public WeixinMenuView(WechatMenuEntity entity) {
        this.id=entity.getId();
        this.pid = entity.getPid();
        this.weixinid = entity.getWeixinid();
        this.menuName = entity.getMenuName();
        this.menuType =entity.getMenuType();
        this.menuContent = entity.getMenuContent();
        this.menuPos = entity.getMenuPos();
        this.createTime = entity.getCreateTime();
    }

    /**
     * Copies the same fields the constructor reads, so a round trip keeps them but drops any
     * jumpURL set on the view.
     */
    public WechatMenuEntity toEntity() {
        WechatMenuEntity entity = new WechatMenuEntity();
        entity.setId(this.id);
        entity.setPid(this.pid);
        entity.setWeixinid(this.weixinid);
        entity.setMenuName(this.menuName);
        entity.setMenuContent(this.menuContent);
        entity.setMenuType(this.menuType);
        entity.setMenuPos(this.menuPos);
        entity.setCreateTime(this.createTime);
        return entity;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getWeixinid() {
        return weixinid;
    }

    public void setWeixinid(String weixinid) {
        this.weixinid = weixinid;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Integer getMenuType() {
        return menuType;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }

    public String getMenuContent() {
        return menuContent;
    }

    public void setMenuContent(String menuContent) {
        this.menuContent = menuContent;
    }

    public String getJumpURL() {
        return jumpURL;
    }

    public void setJumpURL(String jumpURL) {
        this.jumpURL = jumpURL;
    }

    public Integer getMenuPos() {
        return menuPos;
    }

    public void setMenuPos(Integer menuPos) {
        this.menuPos = menuPos;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
