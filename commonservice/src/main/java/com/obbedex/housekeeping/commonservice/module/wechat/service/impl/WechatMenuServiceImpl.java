/*
 * Stores WeChat menu rows through the base entity data service with Redis caching, and turns one
 * account's rows into a two-level button menu sent through a WeixinProxy. Rows with a null or
 * non-positive pid are top-level; the others are grouped under the top-level row whose id equals
 * their pid. Both levels are sorted by menuPos. Type 0 becomes a view button, type 1 a click
 * button, and any other type is dropped.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service.impl;

import com.beust.jcommander.internal.Lists;
import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.model.Button;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.type.ButtonType;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWechatMenuDao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatMenuService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信菜单
 *
 */
public class WechatMenuServiceImpl extends BaseEntityDataService<WechatMenuEntity> implements IWechatMenuService {
	protected static final Logger logger = LoggerFactory.getLogger(WechatMenuServiceImpl.class);
	@Inject
	private IWechatMenuDao _wechatMenuDao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Prefix on every cache key; changing it makes new keys, so entries under the old prefix are
	 * no longer read.
	 */
	static final String VERSION = "hk.v1.2.3_";
	public static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private static final String CACHE_PRE_KEY = VERSION + "wechat_menu";
	/**
	 * Format for the per-entity cache key, with %s as the placeholder for the entity key.
	 */
	private static final String CACHE_KEY = VERSION + "wechat_menu_cache_%s";

	@Inject
	public WechatMenuServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, WechatMenuEntity.class);
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	protected IDao<WechatMenuEntity> getDao() {
		return _wechatMenuDao;
	}

	/**
	 * Name of the Redis group that getCacheClient resolves through CacheUtils.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Override
	protected String[] getSubKeys(WechatMenuEntity entity) {
		return new String[] {};
	}

	@Override
	public List<WechatMenuEntity> findMenusByWeixin(String appid) {
		WechatMenuEntity param = new WechatMenuEntity();
		param.setWeixinid(appid);
		// Rows come back in id order; createWechatMenu re-sorts them by menuPos.
		return _wechatMenuDao.find2(param, " id asc ", null, null);
	}

	public static ApiResult createWechatMenu(List<WechatMenuEntity> menus, String weixinId, WeixinProxy mp)
			throws Exception {
		// An empty row list or a missing proxy is rejected with a WeixinException instead of
		// sending an empty menu.
		if (menus == null || menus.size() < 1 || mp == null) {
			throw new WeixinException("没有内容");
		}
		Map<Long, List<WechatMenuEntity>> childMap = Maps.newHashMap();
		List<WechatMenuEntity> parentMenuList = Lists.newArrayList();
		for (WechatMenuEntity menu : menus) {
			// Example: pid null or 0 makes the row a top-level menu; pid 12 puts it in childMap
			// under key 12.
			if (menu.getPid() == null || menu.getPid() < 1) {
				parentMenuList.add(menu);
				continue;
			}
			List<WechatMenuEntity> childs = childMap.get(menu.getPid());
			if (childs == null) {
				childs = Lists.newArrayList();
				childMap.put(menu.getPid(), childs);
			}
			childs.add(menu);
		}

		// Top-level buttons are sent in ascending menuPos order.
		Collections.sort(parentMenuList, new WeixinMenuComparator());

		List<Button> btnList = Lists.newArrayList();
		for (WechatMenuEntity menu : parentMenuList) {
			Button button = null;
			if (menu.getMenuType() == 0) {
				button = new Button(menu.getMenuName(), menu.getMenuContent(), ButtonType.view);
			} else if (menu.getMenuType() == 1) {
				button = new Button(menu.getMenuName(), menu.getMenuContent(), ButtonType.click);
			}
			// A top-level row of an unknown type is dropped, and its children are dropped with it
			// because they are looked up only under a built parent.
			if (button == null) {
				continue;
			}
			// 添加子菜单
			List<WechatMenuEntity> subs = childMap.get(menu.getId());
			if (subs != null && !subs.isEmpty()) {
				Collections.sort(subs, new WeixinMenuComparator());
				for (WechatMenuEntity smenu : subs) {
					Button sub = null;
					if (smenu.getMenuType() == 0) {
						sub = new Button(smenu.getMenuName(), smenu.getMenuContent(), ButtonType.view);
					} else if (smenu.getMenuType() == 1) {
						sub = new Button(smenu.getMenuName(), smenu.getMenuContent(), ButtonType.click);
					}
					if (sub == null) {
						continue;
					}
					button.pushSub(sub);
				}
			}
			btnList.add(button);
		}
		// If every row was dropped, an empty ApiResult is returned and WeChat is not called.
		if (btnList.isEmpty()) {
			return new ApiResult();
		}

		ApiResult apiResult = mp.createMenu(btnList);
		return apiResult;
	}

	@Override
	public ApiResult createWechatMenu(String weixinId, WeixinProxy mp) throws Exception {
		// Loads this account's rows and checks them the same way as the static overload before
		// building and sending the menu.
		List<WechatMenuEntity> menus = findMenusByWeixin(weixinId);
		if (menus == null || menus.size() < 1 || mp == null) {
			throw new WeixinException("没有内容");
		}
		return createWechatMenu(menus, weixinId, mp);
	}

	/**
	 * Orders menu rows ascending by menuPos: positions 1 and 3 give 1 - 3 = -2, so position 1
	 * comes first.
	 */
	public static class WeixinMenuComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			WechatMenuEntity s1 = (WechatMenuEntity) o1;
			WechatMenuEntity s2 = (WechatMenuEntity) o2;
			return s1.getMenuPos() - s2.getMenuPos();
		}
	}

}
