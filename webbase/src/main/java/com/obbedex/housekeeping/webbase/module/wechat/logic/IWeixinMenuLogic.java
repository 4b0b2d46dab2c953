/*
 * Manages menus per weixin id: stores them locally as menu rows, reads them back, deletes them,
 * copies them in from platform Menu objects, and pushes them to the platform either remotely by id
 * or through a given WeixinProxy.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.Menu;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IWeixinMenuLogic extends IEntityLogic<WechatMenuEntity> {

    boolean createWechatMenu(String weixinid) throws Exception;

    boolean delLocalMenu(String weixinId);

    List<WechatMenuEntity> findMenusByWeixin(String weixin);

    boolean createWechatMenu(String weixinId, WeixinProxy mp) throws Exception;

    boolean createLocalMenu(String weixinId, List<Menu> menuList);
}
