/*
 * Names the kinds of promotional activity by a fixed integer index and a display name, and sorts
 * activity entities, or their classes, into those indexes. Lookups use a static list built once
 * from values(). Both getType overloads return 0, the none index, for null or unmatched input.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum ActivityTypeEnum implements IndexedEnum {
	// 定义：index 从 0 开始
	none(0, "无"),
	banner(1, "banner活动"),
	recharge(2, "充值活动"),
	buygive(3, "买送活动"),
	fullgive(4, "满送活动"),
	limitBuy(5, "限购活动");

	private Integer index;
	private String name;
	private static final List<ActivityTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private ActivityTypeEnum(int index, String name) {
		this.index = index;
		this.name = name;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	// 通过Index返回具体Enum
	public static ActivityTypeEnum valueOf(int index) {
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	/**
	 * Compares display names exactly. A null name never matches because equals(null) is false, so
	 * it returns null like any unknown name.
	 */
	public static ActivityTypeEnum valueOfName(String name) {
		for (ActivityTypeEnum type : _values) {
			if (type != null && type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The first instanceof match wins, e.g. a BuyGiveActivityEntity gives 3. recharge (2) is never
	 * returned here.
	 */
	public static int getType(ActivityInfoEntity info) {
		if (info == null) {
			return 0;
		} else if (info instanceof BuyGiveActivityEntity) {
			return buygive.index;
		} else if (info instanceof FullGiveActivityEntity) {
			return fullgive.index;
		} else if (info instanceof BannerActivityEntity) {
			return banner.index;
		}else if (info instanceof LimitBuyActivityEntity) {
			return limitBuy.index;
		}
		return 0;
	}

	/**
	 * The argument is the receiver of isAssignableFrom, so a branch matches when entityClass is
	 * the listed class or any supertype of it. A broader class takes the first branch it covers.
	 */
	public static int getType(Class<? extends ActivityInfoEntity> entityClass) {
		if (entityClass == null) {
			return 0;
		} else if (entityClass.isAssignableFrom(BuyGiveActivityEntity.class)) {
			return buygive.index;
		} else if (entityClass.isAssignableFrom(FullGiveActivityEntity.class)) {
			return fullgive.index;
		} else if (entityClass.isAssignableFrom(BannerActivityEntity.class)) {
			return banner.index;
		} else if(entityClass.isAssignableFrom(LimitBuyActivityEntity.class)) {
			return limitBuy.index;
		}
		return 0;
	}
}
