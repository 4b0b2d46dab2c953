/*
 * Keeps a weixin account's menus as rows and moves them to and from the platform. createLocalMenu
 * turns the buttons of a fetched Menu into top-level rows plus child rows that point at their
 * parent's id. findMenusByWeixin reads those rows back, and the two-argument createWechatMenu
 * sends them through a WeixinProxy. delLocalMenu removes every row of one weixin id, and the
 * one-argument createWechatMenu hands the whole job to a remote service.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic;

import com.beust.jcommander.internal.Lists;
import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.model.Button;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.Menu;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WechatMenuServiceImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWeixinMenuMapper;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinMenuLogicImpl extends MapperDao<WechatMenuEntity> implements IWeixinMenuLogic {
    protected static final Logger logger = LoggerFactory.getLogger(WeixinMenuLogicImpl.class);
    /**
     * Field-injected mapper that delLocalMenu uses for the bulk delete by weixin id.
     */
    @Inject
    IWeixinMenuMapper _dao;
    /**
     * RPC client whose remote service does all the work of the one-argument createWechatMenu.
     */
    @Inject
    ZerocCenterRPCClient _zerocCoreService;
    @Inject
    public WeixinMenuLogicImpl(IWeixinMenuMapper mapper) {
        super(mapper, WechatMenuEntity.class);
    }

    /**
     * Delegates entirely to the remote service; its boolean is returned as is, and any failure
     * there surfaces as the thrown exception.
     */
    @Override
    public boolean createWechatMenu(String weixinid) throws Exception {
        return _zerocCoreService.getRPC().createWechatMenu(weixinid);
    }

    /**
     * Returns true only when at least one row was deleted. An id with no stored menu gives false,
     * as does an empty id, and so does a failed delete, which is logged.
     */
    @Override
    public boolean delLocalMenu(String weixinId) {
        if (StringUtils.isEmpty(weixinId))
            return false;
        try {
            long ncount = _dao.deleteWhere(WechatMenuEntity.class, Wheres.where().equal("weixinid", weixinId));
            return ncount > 0;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return false;
    }

    /**
     * An empty id short-circuits to an empty list; otherwise rows matching the weixin id are read
     * from offset 0, at most 100 of them.
     */
    @Override
    public List<WechatMenuEntity> findMenusByWeixin(String weixinId) {
        if (StringUtils.isEmpty(weixinId)) {
            return Lists.newArrayList();
        }
        WechatMenuEntity param = new WechatMenuEntity();
        param.setWeixinid(weixinId);
        return find(param, null, 0, 100);
    }

    /**
     * Builds the platform menu from this weixin id's stored rows and sends it with the given
     * proxy, so the local rows must already be in place, for example through createLocalMenu.
     */
    @Override
    public boolean createWechatMenu(String weixinId, WeixinProxy mp) throws Exception {
        List<WechatMenuEntity> lists = findMenusByWeixin(weixinId);
        ApiResult result = WechatMenuServiceImpl.createWechatMenu(lists, weixinId, mp);
        if (result == null) {
            return false;
        }
        // Only a zero return code yields true; a null result or a non-zero code reports false.
        if (result.getReturnCode().equalsIgnoreCase("0")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean createLocalMenu(String weixinId, List<Menu> menuList) {
        // Only the first Menu in the list is used; its buttons become the rows.
        if (menuList == null || menuList.isEmpty()) {
            return false;
        }
        List<Button> btsList = menuList.get(0).getButtons();
        try {
            List<WechatMenuEntity> localSubMenulist = Lists.newArrayList();
            // Top-level positions are 1-based in button order: three buttons get menuPos 1, 2 and
            // 3.
            int index = 1;
            for (Button menu : btsList) {
                WechatMenuEntity localMenu = new WechatMenuEntity();
                localMenu.setWeixinid(weixinId);
                localMenu.setMenuName(menu.getName());
                localMenu.setMenuPos(index++);
                int menutype = 1;
                // A button with no subs becomes type 0; with at least one sub it becomes type 1,
                // and its subs are written as child rows.
                if (menu.getSubs() == null || menu.getSubs().size() < 1) {
                    menutype = 0;
                } else {
                    localMenu.setMenuContent("");
                }
                localMenu.setMenuType(menutype);
                localMenu.setPid(null);
                localMenu.setCreateTime(System.currentTimeMillis());
                localMenu.setMenuContent(menu.getContent());
                // Each top-level row is saved on its own, and the returned entity is kept so that
                // its id can serve as the pid of its subs.
                localMenu = save(localMenu);

                //插入子菜单
                if (menutype == 1) {
                    // Sub positions restart at 1 under each parent, and every sub is stored as
                    // type 0, with no deeper nesting.
                    int subIndex = 1;
                    for (Button sub : menu.getSubs()) {
                        WechatMenuEntity subMenu = new WechatMenuEntity();
                        subMenu.setMenuName(sub.getName());
                        subMenu.setWeixinid(weixinId);
                        subMenu.setCreateTime(System.currentTimeMillis());
                        subMenu.setMenuPos(subIndex++);
                        subMenu.setPid(localMenu.getId());
                        subMenu.setMenuContent(sub.getContent());
                        subMenu.setMenuType(0);
                        localSubMenulist.add(subMenu);
                    }
                }
            }
            logger.error("{}", JSONUtil.obj2Json(localSubMenulist));
            // All subs are written in a single savelist call once every parent exists; if no
            // button had subs, no batch is written.
            if (localSubMenulist.size() > 0)
                savelist(localSubMenulist);
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return false;
    }
}
